/*
 * Immutable record of phy, base, numIps, nextHop and vlanId, with field-by-field equality and a
 * colon-separated text form.
 */
package com.minobex.sp.product.coast.testcase;

@Deprecated
public final class P_IpNode
{
   public final String phy;
   public final String base;
   public final int numIps;
   public final String nextHop;
   public final int vlanId;

   /**
    * Without a VLAN argument, vlanId is 0.
    */
   public P_IpNode(String phy, String base, int numIps, String nextHop)
   {
      this.phy = phy;
      this.base = base;
      this.nextHop = nextHop;
      this.numIps = numIps;
      this.vlanId = 0;
   }

   public P_IpNode(String phy, String base, int numIps, String nextHop, int vlanId)
   {
      this.phy = phy;
      this.base = base;
      this.nextHop = nextHop;
      this.numIps = numIps;
      this.vlanId = vlanId;
   }

   /**
    * For phy p, base b, numIps 3, nextHop n and vlanId 0 this gives "PHY: p:b:3:n:0".
    */
   public String toString()
   {
      return "PHY: " + phy + ":" + base + ":" + numIps + ":" + nextHop + ":" + vlanId;

   }

   /**
    * Compares all five fields, using equals for the strings.
    */
   public boolean equals(Object obj)
   {
      if (obj instanceof P_IpNode)
      {
         P_IpNode inode = (P_IpNode) obj;

         if (inode.phy.equals(phy) &&
             inode.base.equals(base) &&
             inode.nextHop.equals(nextHop) &&
             inode.numIps == numIps &&
             inode.vlanId == vlanId)
         {
            return true;
         }
      }
      return false;
   }

}
