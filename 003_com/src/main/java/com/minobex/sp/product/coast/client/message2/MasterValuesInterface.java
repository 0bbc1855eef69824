package com.minobex.sp.product.coast.client.message2;

/**
 * A node that can be a master whose values are copied into linked replicas, or such a replica.
 */
public interface MasterValuesInterface
{
    boolean isReplica();

    MasterValuesInterface getMaster();

    void setMaster(MasterValuesInterface master);

    void addReplica(MasterValuesInterface replica);

    void releaseReplica(MasterValuesInterface replica);

    void getMasterValues(boolean recursive);

    void refreshReplicas(boolean recursive);

    void deleteReplicas();
}
