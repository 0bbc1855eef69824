package com.minobex.sp.client.admin;

/**
 * Plain holder of what a dialog collected. The fields are read by the listeners: backup type,
 * local file path and options of a backup, the file chosen in an upload or license list, and the
 * old/new/confirmed passwords (fileFlags/filePath/backupType) of a password change.
 */
public final class DialogResult {
    public String backupType = "";
    public String filePath;
    public String fileFlags;
    String options = "";
    boolean saveLocal;
    boolean keepRemoteCopy;
}
