package com.minobex.sp.comm.xml.system;

import java.util.BitSet;

/**
 * The user privilege levels (0 super user .. 3 user) and the permission bits each level grants:
 * 6 user and server administration, 10 super user, 11 administrator, 17 SUT pools, 19 script
 * import/export, 23 status and test scheduler, 24 scheduler/TS assignment. A level holds the bits
 * of the levels below it.
 */
public final class BitFlags
{
    private static final String[] LEVEL_NAMES = {"Super User", "Administrator", "Power User", "User"};
    private static final int[][] LEVEL_BITS = {{10}, {6, 11}, {17, 19}, {23, 24}};
    private static final BitFlags instance = new BitFlags();

    public static BitFlags getInstance() { return instance; }

    public static boolean isSet(BitSet bits, int bit)
    {
        return bits != null && bits.get(bit);
    }

    /** The name of a privilege level, null for an unknown level. */
    public String getLevelName(int level)
    {
        return level >= 0 && level < LEVEL_NAMES.length ? LEVEL_NAMES[level] : null;
    }

    /** The level of a name, 3 (user) for an unknown name. */
    public int getLevel(String name)
    {
        for (int i = 0; i < LEVEL_NAMES.length; i++)
        {
            if (LEVEL_NAMES[i].equals(name)) return i;
        }
        return 3;
    }

    /** The permission bits of a level and of the levels below it. */
    public BitSet getPrivilegeBits(int level)
    {
        BitSet bits = new BitSet();
        for (int l = Math.max(level, 0); l < LEVEL_BITS.length; l++)
        {
            for (int b : LEVEL_BITS[l]) bits.set(b);
        }
        return bits;
    }
}
