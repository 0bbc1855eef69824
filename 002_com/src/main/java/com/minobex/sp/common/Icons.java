/*
 * Loads every icon the user interface shares into public static final ImageIcon constants, all at
 * once, the first time any member of the class is used. A LongTextField instance is created only
 * so that its class can look up image files on the classpath. Each name starting with "/" is an
 * absolute resource name, so files are looked up from the classpath root through that class's
 * loader, not from this package's folder. Every caller gets the same ImageIcon instance for a
 * given constant. Nothing is created per use.
 */
package com.minobex.sp.common;

import javax.swing.ImageIcon;

/**
 * Any read of a field, such as Icons.SAVE_ICON_16, makes the JVM run the static block below first.
 * The JVM runs that block once, and other threads that touch the class wait until it finishes.
 */
public class Icons
{
    /**
     * Each constant is final and has no initializer, so the static block must assign it exactly
     * once. A new field added here without a matching assignment below will not compile.
     */
    public static final ImageIcon NEW_ICON_16;
    public static final ImageIcon DELETE_ICON_16;
    public static final ImageIcon REMOVE_ICON_16;
    public static final ImageIcon COPY_ICON_16;
    public static final ImageIcon CUT_ICON_16;
    public static final ImageIcon PASTE_ICON_16;
    public static final ImageIcon UP_ICON_16;
    public static final ImageIcon DOWN_ICON_16;
    public static final ImageIcon LEFT_ICON_16;
    public static final ImageIcon RIGHT_ICON_16;
    public static final ImageIcon LEFT_END_ICON_16;
    public static final ImageIcon RIGHT_END_ICON_16;
    public static final ImageIcon EDIT_ICON_16;
    public static final ImageIcon HELP_ICON_16;
    public static final ImageIcon SAVE_ICON_16;
    public static final ImageIcon SIMNOVATOR_16;
    public static final ImageIcon SIMNOVATOR_DARK_16;
    public static final ImageIcon SAVE_AS_ICON_16;
    public static final ImageIcon OPEN_ICON_16;
    public static final ImageIcon ADDNEW_ICON_16;
    public static final ImageIcon QUICKLIST_ADD_16;
    public static final ImageIcon QUICKLIST_VIEW_16;
    /**
     * STOP_ICON_16 and STOP_16 load the same file, "/16x16__Stop_Icon.png", into two separate
     * instances, so changing the image of one does not change the other.
     */
    public static final ImageIcon STOP_ICON_16;

    public static final ImageIcon CHART_SAVE_TO_CLIPBOARD;
    public static final ImageIcon CHART_SAVE_TO_FILE;
    public static final ImageIcon CHART_ADD_DELTA;
    public static final ImageIcon CHART_REMOVE_DELTA;

    public static final ImageIcon CHART_GRID;
    public static final ImageIcon CHART_ZERO_VIS;
    public static final ImageIcon CHART_ZOOM;
    public static final ImageIcon CHART_BAR;
    public static final ImageIcon CHART;

    /**
     * The "_24" constants load files whose names carry no size. ImageIcon takes its width and
     * height from the image file itself, so nothing here forces 24 pixels.
     */
    public static final ImageIcon NEW_ICON_24;
    public static final ImageIcon DELETE_ICON_24;
    public static final ImageIcon COPY_ICON_24;
    public static final ImageIcon CUT_ICON_24;
    public static final ImageIcon PASTE_ICON_24;
    public static final ImageIcon UP_ICON_24;
    public static final ImageIcon DOWN_ICON_24;

    public static final ImageIcon AUTO_INCREMENT_WIZARD_16;
    public static final ImageIcon CONFIGURE_16;
    public static final ImageIcon CUSTOM_LIBS_16;
    public static final ImageIcon CUSTOMIZE_16;
    public static final ImageIcon DEBUG_16;
    public static final ImageIcon DOCK_16;
    public static final ImageIcon EXPORT_16;
    public static final ImageIcon IMPORT_16;
    /**
     * PAUSE_16 and PAUSE_ICON_16 are not duplicates: they load "/16_Pause.png" and
     * "/16x16_Pause.png", two different files.
     */
    public static final ImageIcon PAUSE_16;
    public static final ImageIcon RECYCLE_16;
    public static final ImageIcon REDO_16;
    public static final ImageIcon SETTINGS_16;
    public static final ImageIcon SUBFOLDERS_16;
    public static final ImageIcon TERMINAL_16;
    public static final ImageIcon UNDO_16;
    public static final ImageIcon UNDOCK_16;
    public static final ImageIcon UPGRADE_16;

    public static final ImageIcon LOGS_16;
    /**
     * RUN_16 and RUN_ICON_16 also load two different files, "/16x16__Run_Icon.png" and
     * "/run_16x16.png".
     */
    public static final ImageIcon RUN_16;
    public static final ImageIcon STOP_16;

    public static final ImageIcon ABORT_16;
    public static final ImageIcon LOG_SEARCH_16;
    /**
     * This constant loads a .jpg file, while the rest load .png or .gif files. ImageIcon accepts
     * all three formats through the AWT Toolkit.
     */
    public static final ImageIcon TESTED_WITH_JALRIRIX;

    public static final ImageIcon RESULTS_TABLE_16;
    public static final ImageIcon META_DATA_16;
    public static final ImageIcon META_DATA_EDIT_16;
    public static final ImageIcon META_DATA_ADD_16;

    public static final ImageIcon SYSTEM_MSG_16;

    public static final ImageIcon FAVORITES_16;
    public static final ImageIcon FAVORITES_EDIT_16;
    public static final ImageIcon FAVORITES_ADD_16;
    public static final ImageIcon FAVORITES_REMOVE_16;

    public static final ImageIcon PLUS_ONE_16;
    public static final ImageIcon PLUS_TEN_16;
    public static final ImageIcon MINUS_ONE_16;
    public static final ImageIcon MINUS_TEN_16;

    public static final ImageIcon COL_FILL_16;
    public static final ImageIcon COL_EDIT_16;
    public static final ImageIcon COL_OPTIMIZE_16;
    public static final ImageIcon COL_VIEW_16;

    public static final ImageIcon TDFS_16;

    public static final ImageIcon XREF_16;
    public static final ImageIcon TCL_HELP_16;

    public static final ImageIcon NUM_ICON_16;

    public static final ImageIcon LOCK_ICON_16;
    public static final ImageIcon UNLOCK_ICON_16;

    public static final ImageIcon PAUSE_ICON_16;
    public static final ImageIcon RESUME_ICON_16;

    public static final ImageIcon UE_ICON_16;
    public static final ImageIcon UE_ICON_24;

    public static final ImageIcon SSE_ICON_16;

    public static final ImageIcon LOGOUT_16;
    public static final ImageIcon RUN_ICON_16;
    public static final ImageIcon OPEN_16;
    public static final ImageIcon NEW_SESSION_16;
    public static final ImageIcon NEW_STR_16;
    public static final ImageIcon RECON_STR_16;
    public static final ImageIcon OPEN_STR_16;
    public static final ImageIcon NEW_DU_NODAL_16;
    public static final ImageIcon OPEN_DU_NODAL_16;
    public static final ImageIcon RECON_DU_NODAL_16;

    public static final ImageIcon QR_CODE_16;
    public static final ImageIcon REBOOT_16;
    public static final ImageIcon LOCATION_ON_16;
    public static final ImageIcon WIFI_ON_16;
    public static final ImageIcon WIFI_OFF_16;

    public static final ImageIcon OWNER_REM_16;
    public static final ImageIcon DATABASE_16;

    /**
     * The statements run top to bottom on the thread that first touched the class. If any
     * statement throws, the class fails to initialize: that first access gets
     * ExceptionInInitializerError, and every later access gets NoClassDefFoundError.
     */
    static
    {
        // Only the Class object of this component is used. getResource is resolved through the
        // class loader that loaded LongTextField, so every image below must be visible to that
        // loader.
        LongTextField anchor = new LongTextField();

        try
        {
            // getResource returns null when the file is not found, and the ImageIcon(URL)
            // constructor then throws NullPointerException when it reads the URL's external form.
            // This throwaway load catches that failure for the first icon, so a missing first
            // image is reported before the real assignments run.
            @SuppressWarnings("unused")
            ImageIcon probe = new ImageIcon(anchor.getClass().getResource("/16x16__Add_Icon.png"));
        }
        catch (Exception e)
        {
            // The failure goes only to standard error. The block keeps going afterwards, and the
            // loads below are not wrapped in any try.
            e.printStackTrace();
        }

        // From here on, each constructor loads its image and waits for it, so the whole block
        // takes longer as icons are added. Each icon's description is set to the text of its
        // resource URL.
        NEW_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Add_Icon.png"));
        DELETE_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Delete_Icon.png"));
        REMOVE_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Remove_Icon.png"));
        COPY_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Copy_Icon.png"));
        CUT_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Cut_Icon.png"));
        PASTE_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Paste_Icon.png"));
        UP_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__UpArrow_Icon.png"));
        DOWN_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__DownArrow_Icon.png"));
        LEFT_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__LeftArrow_Icon.png"));
        RIGHT_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__RightArrow_Icon.png"));
        LEFT_END_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__LeftEndArrow_Icon.png"));
        RIGHT_END_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__RightEndArrow_Icon.png"));

        SAVE_AS_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__SaveAs_Icon.png"));
        SAVE_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Save_Icon.png"));
        SIMNOVATOR_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Simnovator_Icon.png"));
        SIMNOVATOR_DARK_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Simnovator_Dark_Icon.png"));
        OPEN_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Open_Icon.png"));

        ADDNEW_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__New_Icon.png"));
        // Some lookups use plain names such as "/modify.gif" with no size prefix. The name passed
        // to getResource must match the file name exactly, including case, and a single mismatch
        // makes the whole class fail to initialize, as described above.
        EDIT_ICON_16 = new ImageIcon(anchor.getClass().getResource("/modify.gif"));
        HELP_ICON_16 = new ImageIcon(anchor.getClass().getResource("/help_16x16.png"));

        QUICKLIST_ADD_16 = new ImageIcon(anchor.getClass().getResource("/quicklistadd.gif"));
        QUICKLIST_VIEW_16 = new ImageIcon(anchor.getClass().getResource("/quicklist.gif"));

        CHART_SAVE_TO_CLIPBOARD = new ImageIcon(anchor.getClass().getResource("/copy_image_to_clipboard.gif"));
        CHART_SAVE_TO_FILE = new ImageIcon(anchor.getClass().getResource("/save_image_to_file.gif"));
        CHART_ADD_DELTA = new ImageIcon(anchor.getClass().getResource("/add_delta.gif"));
        CHART_REMOVE_DELTA = new ImageIcon(anchor.getClass().getResource("/remove_delta.gif"));
        CHART_GRID = new ImageIcon(anchor.getClass().getResource("/grid_button.gif"));
        CHART_ZERO_VIS = new ImageIcon(anchor.getClass().getResource("/zerovis.gif"));
        CHART_ZOOM = new ImageIcon(anchor.getClass().getResource("/chart_zoom_16.gif"));
        CHART_BAR = new ImageIcon(anchor.getClass().getResource("/graph_bar.gif"));
        CHART = new ImageIcon(anchor.getClass().getResource("/chart_16.gif"));

        NEW_ICON_24 = new ImageIcon(anchor.getClass().getResource("/add.png"));
        DELETE_ICON_24 = new ImageIcon(anchor.getClass().getResource("/delete.png"));
        COPY_ICON_24 = new ImageIcon(anchor.getClass().getResource("/copy.png"));
        CUT_ICON_24 = new ImageIcon(anchor.getClass().getResource("/cut.png"));
        PASTE_ICON_24 = new ImageIcon(anchor.getClass().getResource("/paste.png"));
        UP_ICON_24 = new ImageIcon(anchor.getClass().getResource("/moveup.png"));
        DOWN_ICON_24 = new ImageIcon(anchor.getClass().getResource("/movedown.png"));

        // Within this block, the order of assignments has no effect on the values. It only decides
        // which constants have been assigned when an earlier load throws, and by then the class as
        // a whole is already unusable.
        STOP_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Stop_Icon.png"));

        AUTO_INCREMENT_WIZARD_16 = new ImageIcon(anchor.getClass().getResource("/16_AutoIncrementWiz.png"));
        CONFIGURE_16 = new ImageIcon(anchor.getClass().getResource("/16_Configure.png"));
        CUSTOM_LIBS_16 = new ImageIcon(anchor.getClass().getResource("/16_CustomLibs.png"));
        CUSTOMIZE_16 = new ImageIcon(anchor.getClass().getResource("/16_Customizer.png"));
        DEBUG_16 = new ImageIcon(anchor.getClass().getResource("/16_Debug.png"));
        DOCK_16 = new ImageIcon(anchor.getClass().getResource("/16_Dock.png"));
        EXPORT_16 = new ImageIcon(anchor.getClass().getResource("/16_Export.png"));
        IMPORT_16 = new ImageIcon(anchor.getClass().getResource("/16_Import.png"));
        PAUSE_16 = new ImageIcon(anchor.getClass().getResource("/16_Pause.png"));
        RECYCLE_16 = new ImageIcon(anchor.getClass().getResource("/16_Recycle.png"));
        REDO_16 = new ImageIcon(anchor.getClass().getResource("/16_Redo.png"));
        SETTINGS_16 = new ImageIcon(anchor.getClass().getResource("/16_Settings.png"));
        SUBFOLDERS_16 = new ImageIcon(anchor.getClass().getResource("/16_Subfolders.png"));
        TERMINAL_16 = new ImageIcon(anchor.getClass().getResource("/16_Terminal.png"));
        UNDO_16 = new ImageIcon(anchor.getClass().getResource("/16_Undo.png"));
        UNDOCK_16 = new ImageIcon(anchor.getClass().getResource("/16_Undock.png"));
        UPGRADE_16 = new ImageIcon(anchor.getClass().getResource("/16_Upgrade.png"));

        LOGS_16 = new ImageIcon(anchor.getClass().getResource("/logsicon_16x16.png"));
        RUN_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Run_Icon.png"));
        // Same resource path as STOP_ICON_16, loaded again into its own instance.
        STOP_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Stop_Icon.png"));
        ABORT_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Abort_Icon.png"));

        LOG_SEARCH_16 = new ImageIcon(anchor.getClass().getResource("/searchlogs_16x16.png"));
        // The image file loaded here is a .jpg.
        TESTED_WITH_JALRIRIX = new ImageIcon(anchor.getClass().getResource("/TestedWithJalririx1.jpg"));

        RESULTS_TABLE_16 = new ImageIcon(anchor.getClass().getResource("/resultsicon_16x16.png"));
        META_DATA_16 = new ImageIcon(anchor.getClass().getResource("/16_MetaData.png"));
        META_DATA_EDIT_16 = new ImageIcon(anchor.getClass().getResource("/16_MetaDataEdit.png"));
        META_DATA_ADD_16 = new ImageIcon(anchor.getClass().getResource("/16_MetaDataAdd.png"));

        SYSTEM_MSG_16 = new ImageIcon(anchor.getClass().getResource("/16_SystemMsg.png"));

        FAVORITES_16 = new ImageIcon(anchor.getClass().getResource("/16_Favorites.png"));
        FAVORITES_EDIT_16 = new ImageIcon(anchor.getClass().getResource("/16_FavConfig.png"));
        FAVORITES_ADD_16 = new ImageIcon(anchor.getClass().getResource("/16_FavAdd.png"));
        FAVORITES_REMOVE_16 = new ImageIcon(anchor.getClass().getResource("/16_FavRemove.png"));

        PLUS_ONE_16 = new ImageIcon(anchor.getClass().getResource("/16_PlusOne.png"));
        PLUS_TEN_16 = new ImageIcon(anchor.getClass().getResource("/16_PlusTen.png"));
        MINUS_ONE_16 = new ImageIcon(anchor.getClass().getResource("/16_MinusOne.png"));
        MINUS_TEN_16 = new ImageIcon(anchor.getClass().getResource("/16_MinusTen.png"));

        COL_EDIT_16 = new ImageIcon(anchor.getClass().getResource("/16_EditColumns.png"));
        COL_FILL_16 = new ImageIcon(anchor.getClass().getResource("/16_ColumnFill.png"));
        COL_OPTIMIZE_16 = new ImageIcon(anchor.getClass().getResource("/16_OptimizeColumns.png"));
        COL_VIEW_16 = new ImageIcon(anchor.getClass().getResource("/16x16__ColumnEditor_Icon.png"));

        TDFS_16 = new ImageIcon(anchor.getClass().getResource("/16_Tdfs.png"));

        XREF_16 = new ImageIcon(anchor.getClass().getResource("/16_Xref.png"));
        TCL_HELP_16 = new ImageIcon(anchor.getClass().getResource("/16_TclHelp.png"));

        NUM_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Num_Icon.png"));

        LOCK_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Lock_Icon.png"));
        UNLOCK_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16__Unlock_Icon.png"));

        // This path uses a single underscore, "16x16_", unlike the "16x16__" files above, so
        // copying a neighbouring path when adding an icon must keep the exact file name.
        PAUSE_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16_Pause.png"));
        RESUME_ICON_16 = new ImageIcon(anchor.getClass().getResource("/16x16_Resume.png"));

        UE_ICON_16 = new ImageIcon(anchor.getClass().getResource("/ue_16x16.png"));
        // The 24 constant here comes from a file separate from its 16 counterpart on the line
        // before. Nothing scales one file into two sizes.
        UE_ICON_24 = new ImageIcon(anchor.getClass().getResource("/ue_24x24.png"));

        SSE_ICON_16 = new ImageIcon(anchor.getClass().getResource("/sseicon.gif"));

        LOGOUT_16 = new ImageIcon(anchor.getClass().getResource("/logout_16x16.png"));
        // RUN_ICON_16 loads "/run_16x16.png", a different file from RUN_16's
        // "/16x16__Run_Icon.png".
        RUN_ICON_16 = new ImageIcon(anchor.getClass().getResource("/run_16x16.png"));
        OPEN_16 = new ImageIcon(anchor.getClass().getResource("/opensession_16x16.png"));
        NEW_SESSION_16 = new ImageIcon(anchor.getClass().getResource("/newsession_16x16.png"));

        NEW_STR_16 = new ImageIcon(anchor.getClass().getResource("/newstr_16x16.png"));
        RECON_STR_16 = new ImageIcon(anchor.getClass().getResource("/str_16x16.png"));
        // The file names in this group mix hyphens and underscores, such as "str-open-16.png"
        // beside "newstr_16x16.png", and each must match its file on the classpath exactly.
        OPEN_STR_16 = new ImageIcon(anchor.getClass().getResource("/str-open-16.png"));
        NEW_DU_NODAL_16 = new ImageIcon(anchor.getClass().getResource("/du-nodal-new-16.png"));
        OPEN_DU_NODAL_16 = new ImageIcon(anchor.getClass().getResource("/du-nodal-open-16.png"));
        RECON_DU_NODAL_16 = new ImageIcon(anchor.getClass().getResource("/du-nodal-16.png"));

        QR_CODE_16 = new ImageIcon(anchor.getClass().getResource("/16_QrCode.png"));
        REBOOT_16 = new ImageIcon(anchor.getClass().getResource("/16_Reboot.png"));
        LOCATION_ON_16 = new ImageIcon(anchor.getClass().getResource("/16_Location.png"));

        WIFI_ON_16 = new ImageIcon(anchor.getClass().getResource("/16_Wifi.png"));
        WIFI_OFF_16 = new ImageIcon(anchor.getClass().getResource("/16_WifiOff.png"));

        OWNER_REM_16 = new ImageIcon(anchor.getClass().getResource("/16_UserRemove.png"));
        // This is the last assignment. Class initialization completes only once every constant
        // above has loaded without an exception.
        DATABASE_16 = new ImageIcon(anchor.getClass().getResource("/16_Database.png"));
    }
}
