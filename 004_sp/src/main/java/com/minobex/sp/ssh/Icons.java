/*
 * Loads image resources from the classpath root into ImageIcons once, when the class is first
 * initialized, and exposes five of them as public constants. Everything happens in one static
 * block that uses a LongField instance only to reach a Class for getResource, so initializing
 * Icons also constructs that Swing component. Because the fields are static final, each is
 * assigned exactly once in that block, and reading any one of them runs the whole load.
 */
package com.minobex.sp.ssh;

import javax.swing.ImageIcon;

public final class Icons {
    public static final ImageIcon addIcon;
    public static final ImageIcon removeIcon;
    public static final ImageIcon helpIcon;
    public static final ImageIcon recycleIcon;
    public static final ImageIcon undockIcon;

    static {
        // The leading slash in every path makes getResource search from the root of LongField's
        // class loader, not from that class's package.
        final LongField t = new LongField();

        // Each ImageIcon constructor waits for its image to finish loading, so the cost of every
        // load in this block is paid on the first access to any field.
        ImageIcon icon = null;
        // Only this first load is inside a try: an exception here is printed and loading goes on.
        try {
            icon = new ImageIcon(t.getClass().getResource("/16x16__Add_Icon.png"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // From here on a missing resource makes getResource return null and the ImageIcon
        // constructor throw, which ends the static block; the class then fails with
        // ExceptionInInitializerError and later uses of Icons get NoClassDefFoundError.
        addIcon = new ImageIcon(t.getClass().getResource("/16x16__Add_Icon.png"));
        ImageIcon deleteIcon = new ImageIcon(t.getClass().getResource("/16x16__Delete_Icon.png"));
        removeIcon = new ImageIcon(t.getClass().getResource("/16x16__Remove_Icon.png"));
        ImageIcon copyIcon = new ImageIcon(t.getClass().getResource("/16x16__Copy_Icon.png"));
        ImageIcon cutIcon = new ImageIcon(t.getClass().getResource("/16x16__Cut_Icon.png"));
        ImageIcon pasteIcon = new ImageIcon(t.getClass().getResource("/16x16__Paste_Icon.png"));
        ImageIcon upArrowIcon = new ImageIcon(t.getClass().getResource("/16x16__UpArrow_Icon.png"));
        ImageIcon downArrowIcon = new ImageIcon(t.getClass().getResource("/16x16__DownArrow_Icon.png"));
        ImageIcon leftArrowIcon = new ImageIcon(t.getClass().getResource("/16x16__LeftArrow_Icon.png"));
        ImageIcon rightArrowIcon = new ImageIcon(t.getClass().getResource("/16x16__RightArrow_Icon.png"));
        ImageIcon leftEndArrowIcon = new ImageIcon(t.getClass().getResource("/16x16__LeftEndArrow_Icon.png"));
        ImageIcon rightEndArrowIcon = new ImageIcon(t.getClass().getResource("/16x16__RightEndArrow_Icon.png"));
        ImageIcon saveAsIcon = new ImageIcon(t.getClass().getResource("/16x16__SaveAs_Icon.png"));
        ImageIcon saveIcon = new ImageIcon(t.getClass().getResource("/16x16__Save_Icon.png"));
        ImageIcon openIcon = new ImageIcon(t.getClass().getResource("/16x16__Open_Icon.png"));
        ImageIcon newIcon = new ImageIcon(t.getClass().getResource("/16x16__New_Icon.png"));
        ImageIcon modifyIcon = new ImageIcon(t.getClass().getResource("/modify.gif"));
        // The public fields are set among the local loads, but no caller can read any of them
        // until the whole block has finished, so their position in the block does not affect
        // callers.
        helpIcon = new ImageIcon(t.getClass().getResource("/help_16x16.png"));
        ImageIcon quickListAdd = new ImageIcon(t.getClass().getResource("/quicklistadd.gif"));
        ImageIcon quickList = new ImageIcon(t.getClass().getResource("/quicklist.gif"));
        ImageIcon clipboardIcon = new ImageIcon(t.getClass().getResource("/copy_image_to_clipboard.gif"));
        ImageIcon saveIcon2 = new ImageIcon(t.getClass().getResource("/save_image_to_file.gif"));
        ImageIcon addIcon2 = new ImageIcon(t.getClass().getResource("/add_delta.gif"));
        ImageIcon removeIcon2 = new ImageIcon(t.getClass().getResource("/remove_delta.gif"));
        ImageIcon gridIcon = new ImageIcon(t.getClass().getResource("/grid_button.gif"));
        ImageIcon barsIcon = new ImageIcon(t.getClass().getResource("/zerovis.gif"));
        ImageIcon lineChartIcon = new ImageIcon(t.getClass().getResource("/chart_zoom_16.gif"));
        ImageIcon chartIcon1 = new ImageIcon(t.getClass().getResource("/graph_bar.gif"));
        ImageIcon chartIcon2 = new ImageIcon(t.getClass().getResource("/chart_16.gif"));

        ImageIcon add = new ImageIcon(t.getClass().getResource("/add.png"));
        ImageIcon del = new ImageIcon(t.getClass().getResource("/delete.png"));
        ImageIcon copy = new ImageIcon(t.getClass().getResource("/copy.png"));
        ImageIcon cut = new ImageIcon(t.getClass().getResource("/cut.png"));
        ImageIcon paste = new ImageIcon(t.getClass().getResource("/paste.png"));

        ImageIcon moveUp = new ImageIcon(t.getClass().getResource("/moveup.png"));
        ImageIcon moveDown = new ImageIcon(t.getClass().getResource("/movedown.png"));

        ImageIcon stop16 = new ImageIcon(t.getClass().getResource("/16x16__Stop_Icon.png"));
        ImageIcon autoIncrement = new ImageIcon(t.getClass().getResource("/16_AutoIncrementWiz.png"));
        ImageIcon configure = new ImageIcon(t.getClass().getResource("/16_Configure.png"));
        ImageIcon customLibs = new ImageIcon(t.getClass().getResource("/16_CustomLibs.png"));
        ImageIcon customizer = new ImageIcon(t.getClass().getResource("/16_Customizer.png"));
        ImageIcon debug = new ImageIcon(t.getClass().getResource("/16_Debug.png"));
        ImageIcon dock = new ImageIcon(t.getClass().getResource("/16_Dock.png"));
        ImageIcon export = new ImageIcon(t.getClass().getResource("/16_Export.png"));
        ImageIcon importIcon = new ImageIcon(t.getClass().getResource("/16_Import.png"));
        ImageIcon pause = new ImageIcon(t.getClass().getResource("/16_Pause.png"));
        recycleIcon = new ImageIcon(t.getClass().getResource("/16_Recycle.png"));
        ImageIcon redo = new ImageIcon(t.getClass().getResource("/16_Redo.png"));
        ImageIcon settings = new ImageIcon(t.getClass().getResource("/16_Settings.png"));
        ImageIcon subfolders = new ImageIcon(t.getClass().getResource("/16_Subfolders.png"));
        ImageIcon terminal = new ImageIcon(t.getClass().getResource("/16_Terminal.png"));
        ImageIcon undo = new ImageIcon(t.getClass().getResource("/16_Undo.png"));
        undockIcon = new ImageIcon(t.getClass().getResource("/16_Undock.png"));
        ImageIcon upgrade = new ImageIcon(t.getClass().getResource("/16_Upgrade.png"));

        ImageIcon logIcon = new ImageIcon(t.getClass().getResource("/logsicon_16x16.png"));
        ImageIcon run_16x16 = new ImageIcon(t.getClass().getResource("/16x16__Run_Icon.png"));
        ImageIcon kill_16x16 = new ImageIcon(t.getClass().getResource("/16x16__Stop_Icon.png"));
        ImageIcon abort_16x16 = new ImageIcon(t.getClass().getResource("/16x16__Abort_Icon.png"));
        ImageIcon searchlogs_16x16 = new ImageIcon(t.getClass().getResource("/searchlogs_16x16.png"));
        ImageIcon labIcon = new ImageIcon(t.getClass().getResource("/TestedWithJalririx1.jpg"));
        ImageIcon resultsIcon = new ImageIcon(t.getClass().getResource("/resultsicon_16x16.png"));
        ImageIcon metaDataIcon = new ImageIcon(t.getClass().getResource("/16_MetaData.png"));

        ImageIcon metaDataEditIcon = new ImageIcon(t.getClass().getResource("/16_MetaDataEdit.png"));
        ImageIcon metaDataAddIcon = new ImageIcon(t.getClass().getResource("/16_MetaDataAdd.png"));
        ImageIcon sysMsgIcon = new ImageIcon(t.getClass().getResource("/16_SystemMsg.png"));
        ImageIcon favoritesIcon = new ImageIcon(t.getClass().getResource("/16_Favorites.png"));
        ImageIcon favConfigIcon = new ImageIcon(t.getClass().getResource("/16_FavConfig.png"));
        ImageIcon favAddIcon = new ImageIcon(t.getClass().getResource("/16_FavAdd.png"));
        ImageIcon favDelIcon = new ImageIcon(t.getClass().getResource("/16_FavRemove.png"));

        ImageIcon plusOneIcon = new ImageIcon(t.getClass().getResource("/16_PlusOne.png"));
        ImageIcon plusTenIcon = new ImageIcon(t.getClass().getResource("/16_PlusTen.png"));
        ImageIcon minusOneIcon = new ImageIcon(t.getClass().getResource("/16_MinusOne.png"));
        ImageIcon minusTenIcon = new ImageIcon(t.getClass().getResource("/16_MinusTen.png"));
        ImageIcon editColsIcon = new ImageIcon(t.getClass().getResource("/16_EditColumns.png"));
        ImageIcon colFillIcon = new ImageIcon(t.getClass().getResource("/16_ColumnFill.png"));
        ImageIcon autoColIcon = new ImageIcon(t.getClass().getResource("/16_OptimizeColumns.png"));
        ImageIcon columnsIcon = new ImageIcon(t.getClass().getResource("/16x16__ColumnEditor_Icon.png"));
        ImageIcon tdfsIcon = new ImageIcon(t.getClass().getResource("/16_Tdfs.png"));
        ImageIcon crossRefIcon = new ImageIcon(t.getClass().getResource("/16_Xref.png"));
        ImageIcon tclHelpIcon = new ImageIcon(t.getClass().getResource("/16_TclHelp.png"));

        ImageIcon numicon = new ImageIcon(t.getClass().getResource("/16x16__Num_Icon.png"));
        ImageIcon lockCheck = new ImageIcon(t.getClass().getResource("/16x16__Lock_Icon.png"));
        ImageIcon unLockCheck = new ImageIcon(t.getClass().getResource("/16x16__Unlock_Icon.png"));

        ImageIcon pause_16x16 = new ImageIcon(t.getClass().getResource("/16x16_Pause.png"));
        ImageIcon resume_16x16 = new ImageIcon(t.getClass().getResource("/16x16_Resume.png"));
        ImageIcon aboutIcon16 = new ImageIcon(t.getClass().getResource("/ue_16x16.png"));
        ImageIcon aboutIcon24 = new ImageIcon(t.getClass().getResource("/ue_24x24.png"));
        ImageIcon seeStartIcon = new ImageIcon(t.getClass().getResource("/sseicon.gif"));
        ImageIcon logout_16x16 = new ImageIcon(t.getClass().getResource("/logout_16x16.png"));
        ImageIcon run_16x16Session = new ImageIcon(t.getClass().getResource("/run_16x16.png"));
        ImageIcon openSession_16x16 = new ImageIcon(t.getClass().getResource("/opensession_16x16.png"));
        ImageIcon newSession_16x16 = new ImageIcon(t.getClass().getResource("/newsession_16x16.png"));
        ImageIcon strIcon16x16 = new ImageIcon(t.getClass().getResource("/str-new-16.png"));
        ImageIcon strIcon16x16_2 = new ImageIcon(t.getClass().getResource("/str-open-16.png"));
        ImageIcon strIcon16x16_3 = new ImageIcon(t.getClass().getResource("/str-16.png"));
        ImageIcon nodalIcon16x16 = new ImageIcon(t.getClass().getResource("/du-nodal-new-16.png"));
        ImageIcon nodalIcon16x16_2 = new ImageIcon(t.getClass().getResource("/du-nodal-open-16.png"));
        ImageIcon nodalIcon16x16_3 = new ImageIcon(t.getClass().getResource("/du-nodal-16.png"));

        ImageIcon scanQR = new ImageIcon(t.getClass().getResource("/16_QrCode.png"));
        ImageIcon reboot = new ImageIcon(t.getClass().getResource("/16_Reboot.png"));

        ImageIcon location = new ImageIcon(t.getClass().getResource("/16_Location.png"));
        ImageIcon wifi = new ImageIcon(t.getClass().getResource("/16_Wifi.png"));
        ImageIcon wifiOff = new ImageIcon(t.getClass().getResource("/16_WifiOff.png"));

        ImageIcon userRemove = new ImageIcon(t.getClass().getResource("/16_UserRemove.png"));

        ImageIcon database = new ImageIcon(t.getClass().getResource("/16_Database.png"));
        ImageIcon appIcon = new ImageIcon(t.getClass().getResource("/simnovator_16x16.png"));
        ImageIcon appIcon2 = new ImageIcon(t.getClass().getResource("/simnovator_dark_16x16.png"));
    }
}
