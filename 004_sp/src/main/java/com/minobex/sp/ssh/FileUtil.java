/*
 * Holds fixed POSIX permission sets as static HashSets and a helper that closes any number of
 * Closeables, logging close errors instead of throwing them. Each static block runs in textual
 * order right after its field is created, so every set is complete before any other code in the
 * class can read it.
 */
package com.minobex.sp.ssh;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;

public final class FileUtil {
    /**
     * attribute: rwxr-xr-x (755)
     */
    private static HashSet<PosixFilePermission> PERMS_755 = new HashSet<>();

    static {
        PERMS_755.add(PosixFilePermission.OWNER_EXECUTE);
        PERMS_755.add(PosixFilePermission.OWNER_READ);
        PERMS_755.add(PosixFilePermission.OWNER_WRITE);

        PERMS_755.add(PosixFilePermission.GROUP_EXECUTE);
        PERMS_755.add(PosixFilePermission.GROUP_READ);

        PERMS_755.add(PosixFilePermission.OTHERS_EXECUTE);
        PERMS_755.add(PosixFilePermission.OTHERS_READ);
    }

    private static HashSet<PosixFilePermission> PERMS_775 = new HashSet<>();

    static {
        PERMS_775.add(PosixFilePermission.OWNER_EXECUTE);
        PERMS_775.add(PosixFilePermission.OWNER_READ);
        PERMS_775.add(PosixFilePermission.OWNER_WRITE);

        PERMS_775.add(PosixFilePermission.GROUP_EXECUTE);
        PERMS_775.add(PosixFilePermission.GROUP_READ);
        PERMS_775.add(PosixFilePermission.GROUP_WRITE);

        PERMS_775.add(PosixFilePermission.OTHERS_EXECUTE);
        PERMS_775.add(PosixFilePermission.OTHERS_READ);
    }

    /**
     * rwxrwx---: no OTHERS_* entry is added, so others get no access at all.
     */
    private static HashSet<PosixFilePermission> PERMS_770 = new HashSet<>();

    static {
        PERMS_770.add(PosixFilePermission.OWNER_EXECUTE);
        PERMS_770.add(PosixFilePermission.OWNER_READ);
        PERMS_770.add(PosixFilePermission.OWNER_WRITE);

        PERMS_770.add(PosixFilePermission.GROUP_EXECUTE);
        PERMS_770.add(PosixFilePermission.GROUP_READ);
        PERMS_770.add(PosixFilePermission.GROUP_WRITE);
    }

    /**
     * rw-rw-r--: no EXECUTE permission is added for anyone.
     */
    private static HashSet<PosixFilePermission> PERMS_664 = new HashSet<>();

    static {
        PERMS_664.add(PosixFilePermission.OWNER_READ);
        PERMS_664.add(PosixFilePermission.OWNER_WRITE);
        PERMS_664.add(PosixFilePermission.GROUP_READ);
        PERMS_664.add(PosixFilePermission.GROUP_WRITE);
        PERMS_664.add(PosixFilePermission.OTHERS_READ);
    }

    /**
     * attribute: Default: rwxrwxr-x (775)
     */
    private static HashSet<PosixFilePermission> PERMS_775_DEFAULT = new HashSet<>();

    static {
        // Ends up with the same eight permissions as PERMS_775, so the two sets compare equal;
        // HashSet ignores the order of adds.
        PERMS_775_DEFAULT.add(PosixFilePermission.OWNER_READ);
        PERMS_775_DEFAULT.add(PosixFilePermission.OWNER_WRITE);
        PERMS_775_DEFAULT.add(PosixFilePermission.OWNER_EXECUTE);

        PERMS_775_DEFAULT.add(PosixFilePermission.GROUP_READ);
        PERMS_775_DEFAULT.add(PosixFilePermission.GROUP_WRITE);
        PERMS_775_DEFAULT.add(PosixFilePermission.GROUP_EXECUTE);

        PERMS_775_DEFAULT.add(PosixFilePermission.OTHERS_READ);
        PERMS_775_DEFAULT.add(PosixFilePermission.OTHERS_EXECUTE);
    }

    /**
     * Close each non-null closeable, logging any errors from close
     */
    public static void closeQuietly(Closeable... cs) {
        // Null entries are skipped, and an IOException from one close is logged before the loop
        // moves on, so later closeables are still closed; an unchecked exception from close is not
        // caught and ends the loop there.
        for (Closeable c : cs) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
                // The closeable's own toString names it in the severe entry, and the full stack
                // trace follows at warning level.
                DebugLogger.getInstance().severe("FU.Close() " + c + " exception");
                DebugLogger.getInstance().warning(DebugLogger.stackTraceToString(e));
            }
        }
    }
}
