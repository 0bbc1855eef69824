package com.minobex.sp.product.coast.client;

/**
 * Told by TsUpgradeFrame how a test server upgrade ended.
 */
public interface UpgradeTsInterface
{
    void upgradeCancel();

    void upgradeComplete();
}
