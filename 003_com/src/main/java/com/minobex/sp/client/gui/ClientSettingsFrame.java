/*
 * Builds and runs a single shared Swing internal frame for editing client preferences, with a tree
 * of categories on the left whose selection swaps the matching panel into the right-hand scroll
 * pane. Construction runs guiInit to create the widgets and category tree, then loadSettings to
 * copy ClientPreferences into them, then lets an optional product hook add its own categories
 * through insertCategory. OK and Apply call saveSettings, which writes widget values into
 * ClientPreferences and pushes wallpaper and window mode to MainMenu, and then persistSettings,
 * which checks the product settings before saving the preferences. The Utilities buttons share
 * actionPerformed, which resets, measures, opens or clears the folder held in
 * TasAddressResolver.tasDir. The frame instance and the product hook are static, so every caller
 * shares them.
 */
package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientPrefKeys;
import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.client.framework.ProductSettingsInterface;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SettingCheckWidget;
import com.minobex.sp.client.widgets.SettingWidget;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.comm.xml.system.NameValue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@SuppressWarnings("serial")

public class ClientSettingsFrame extends SSEJInternalFrame implements ActionListener, TreeSelectionListener
{
    /**
     * Read by the constructor, so a hook set after the frame exists adds no categories to it,
     * although persistSettings reads it again on every call.
     */
    private static ProductSettingsInterface productSettings = null;
    /**
     * Cleared by dispose, so the next getInstance builds a new frame that reads the preferences
     * again.
     */
    private static ClientSettingsFrame instance = null;

    /**
     * Filled once by loadSettings from GROUP_LABEL_SETTINGS; saveSettings casts each raw entry
     * back to SettingWidget and stores its key and value.
     */
    private final ArrayList groupWidgets = new ArrayList();
    /**
     * Holds the confirmation, login and optional SSE confirmation widgets, plus optionWidget and
     * lowMemoryWidget, which are laid out on the Appearance panel but saved through this list.
     */
    private final ArrayList settingWidgets = new ArrayList();
    /**
     * Directory SettingCheckWidgets; saveSettings drops any exception raised while storing one
     * entry and carries on with the rest.
     */
    private final ArrayList checkBoxes = new ArrayList();
    /**
     * No shown method of this class assigns it; while it is null, browseWallpaper hands the work
     * to WallpaperChooserLoader instead of opening a dialog.
     */
    JFileChooser fileChooser = null;

    //Construct the frame
    private ClientSettingsFrame()
    {
        // guiInit must come before loadSettings, which adds widgets into the panels guiInit lays
        // out and selects items in combos it creates; the product hook runs last so its categories
        // sort among the six built-in ones. An exception is only printed, and getInstance still
        // returns the frame.
        try
        {
            guiInit();
            loadSettings();
            if (productSettings != null)
                productSettings.addProductClientSettings(this);
            // The detail panels are tall, so both wheel and arrow steps are made five times the
            // scroll bar's default.
            JScrollBar bar = detailScroll.getVerticalScrollBar();
            bar.setBlockIncrement(bar.getBlockIncrement() * 5);
            bar.setUnitIncrement(bar.getUnitIncrement() * 5);

            // getNextMatch matches row text by prefix from row 0; selecting the Appearance row
            // fires valueChanged, which shows its panel as the first view.
            TreePath atp = settingsTree.getNextMatch("Appearance", 0, Position.Bias.Forward);
            if (atp != null)
                settingsTree.setSelectionPath(atp);

            setHelpTopic("help/start/env/custom.htm", MainMenu.getInstance());
            setFrameIcon(Icons.SETTINGS_16);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Returns the same frame on every call until dispose clears the field, so each open category,
     * edit and selection persists between calls.
     */
    public static ClientSettingsFrame getInstance()
    {
        if (instance == null)
        {
            instance = new ClientSettingsFrame();
        }
        return instance;
    }


    public void dispose()
    {
        super.dispose();
        // Without this, a closed frame would be handed out again and Cancel would not throw away
        // unsaved edits, because the next open would not reload from the preferences.
        instance = null;
    }

    // ===================================================================================================================
    // UTILITIES TAB
    // ===================================================================================================================

    public void actionPerformed(ActionEvent e)
    {
        // The four utility buttons share this listener, so the branch is chosen by comparing the
        // event source by identity.
        Object source = e.getSource();
        // All four branches use this folder, read once per event.
        File tas_dir = TasAddressResolver.tasDir;

        if (source == resetButton)
        {
            ClientLog.log("Reset Client Settings");

            if (Dialogs.ShowOkCancel(this, "Reset Client Settings", null))
            {
                try
                {
                    // Writing an empty string truncates settings.pro to zero length rather than
                    // deleting it; FileWriter creates the file if it does not exist.
                    File tasDir = new File(tas_dir, "settings.pro");
                    FileWriter fw = new FileWriter(tasDir);
                    fw.write("");
                    fw.close();
                }
                catch (IOException  ex)
                {
                    ClientLog.log("Reset Client Settings failed: " + ex.getMessage());
                    Dialogs.ShowErrorDialog(this, "Reset Client Settings failed: " + ex.getMessage());
                }

                Dialogs.ShowInfoDialog(this, "Reset Client Settings succeeded. \n\n" + "Client Settings will be closed to complete the changes.", "Reset Client Settings");
                ClientLog.log("Reset Client Settings succeeded.");
                dispose();
            }
        }
        else if (source == deleteCacheButton)
        {
            ClientLog.log("Delete Cache/Temporary Files");

            // Collects a newline-prefixed name for each optional type left unticked, for the
            // result message and the log.
            String kept = "";
            JPanel inputPanel = new JPanel();
            boolean deleteQl, deleteSettings;

            JLabel lbl = new JLabel("Optional Items");
            JCheckBox qlBox = new JCheckBox("QuickLists (*.ql)");
            JCheckBox proBox = new JCheckBox("Client Settings (*.pro)");

            // BoxLayout stacks the label, spacers and two checkboxes in a column; the setBounds
            // calls below have no effect under it.
            inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));

            StyleUtil.Apply(lbl);
            StyleUtil.Apply(qlBox);
            StyleUtil.Apply(proBox);

            lbl.setBounds(15, 10, 100, 20);
            lbl.setBounds(15, 40, 100, 20);
            lbl.setBounds(15, 70, 100, 20);

            inputPanel.add(lbl);
            inputPanel.add(Box.createVerticalStrut(4));
            inputPanel.add(qlBox);
            inputPanel.add(Box.createVerticalStrut(4));
            inputPanel.add(proBox);

            // The checkbox states are read only after OK; Cancel leaves every file alone.
            if (Dialogs.ShowOkCancelInput(this, inputPanel, "Delete Cache/Temp Files", null))
            {
                // When the folder is missing nothing is deleted and no message is shown.
                if (tas_dir.exists() && tas_dir.isDirectory())
                {
                    deleteQl = qlBox.isSelected();
                    deleteSettings = proBox.isSelected();

                    // Traverse the subdirectories and remove their files, except the QuickLists and client settings being kept

                    File[] listOfFiles = tas_dir.listFiles();

                    // listFiles returns null on an I/O error, in which case nothing is deleted but
                    // the result message below is still shown.
                    if (listOfFiles != null)
                    {
                        // Each entry of the cache folder is passed in turn, except top-level TAS
                        // index (.idx) files that the launchers read the TAS address from. The cache
                        // folder itself is never given to deleteCacheFiles, so it is not removed.
                        for (File fileOrDirectory : listOfFiles)
                            if (fileOrDirectory.isDirectory() || !fileOrDirectory.getName().endsWith(".idx"))
                                deleteCacheFiles(fileOrDirectory, deleteQl, deleteSettings);
                    }

                    // Example: ticking only QuickLists leaves kept as "\nClient Settings (*.pro)";
                    // ticking both leaves it empty, so the message ends with "except for ".
                    if (!deleteQl)
                        kept += "\nQuickLists (*.ql)";

                    if (!deleteSettings)
                        kept += "\nClient Settings (*.pro)";

                    // Deleting .pro files removes the stored client settings, so the frame closes
                    // as the reset branch does.
                    if (deleteSettings)
                    {
                        Dialogs.ShowInfoDialog(this, "Files and folders deleted except for " + kept + "\n\nClient Settings will be closed to complete the changes.", "Delete Cache/Temp Files");
                        dispose();
                    }
                    else
                        Dialogs.ShowInfoDialog(this, "Files and folders deleted except for " + kept, "Delete Cache/Temp Files");

                    ClientLog.log("Files and folders deleted except for " + kept);
                }
            }
        }
        else if (source == cacheUsageButton)
        {
            ClientLog.log("Cache/Temporary Files Usage");

            String cacheSize;
            // A missing folder, or a path that is not a directory, sums to 0 and takes the "0"
            // branch without a unit.
            long size = getDirectorySize(tas_dir);

            if (size <= 0)
            {
                cacheSize = "0";
            }
            else
            {
                final String[] units = new String[] { "B", "KiB", "MiB", "GiB", "TiB" };
                // digitGroups is the whole part of log base 1024 of the size. Example: 5,000,000
                // bytes gives about 2.23, so 2, and 5,000,000 / 1,048,576 prints "4.77 MiB"; 1023
                // bytes gives 0 and prints "1023.00 B".
                int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
                // String.format uses the default locale, so the decimal separator follows the
                // user's locale.
                cacheSize = String.format("%.2f %s", size / Math.pow(1024, digitGroups), units[digitGroups]);
            }

            Dialogs.ShowInfoDialog(this, cacheSize, "Cache/Temp Files Usage");
        }
        else if (source == viewCacheButton)
        {
            try
            {
                ClientLog.log("View Cache/Temporary Files");

                // Desktop.open needs both desktop support and an existing folder; an IOException
                // from the platform is logged and shown instead of thrown.
                if (Desktop.isDesktopSupported() && tas_dir.exists())
                {
                    Desktop.getDesktop().open(tas_dir);
                    ClientLog.log("Opened folder: " + tas_dir.getAbsolutePath());
                }
                else
                {
                    ClientLog.log("Desktop not supported or folder does not exist.");
                    Dialogs.ShowErrorDialog(this, "Desktop not supported or folder does not exist.");
                }
            }
            catch (IOException e1)
            {
                ClientLog.log("Error opening folder: " + e1.getMessage());
                Dialogs.ShowErrorDialog(this, "Error opening folder: " + e1.getMessage());
            }
        }
    }

    /**
     * Recursively deletes a file, or the files under a directory, keeping .ql files when deleteQl
     * is false and .pro files when deleteSettings is false.
     */
    private static void deleteCacheFiles(File file, boolean deleteQl, boolean deleteSettings)
    {
        // Children are handled first, so a folder's delete is attempted only after everything
        // removable beneath it is gone.
        if (file.isDirectory())
        {
            File[] subFiles = file.listFiles();

            // A null listing from an I/O error skips the children; the delete below then fails on
            // a folder that is not empty.
            if (subFiles != null)
            {
                for (File subFileOrDir : subFiles)
                {
                    deleteCacheFiles(subFileOrDir, deleteQl, deleteSettings);
                }
            }

            // This also runs on the cache folder's own subfolders. A folder that still holds a
            // kept .ql or .pro file stays, because the delete fails silently on a folder that is
            // not empty.
            file.delete(); // Remove the directory itself; this only succeeds once it is empty
        }
        else if ((deleteQl || !file.getName().endsWith(".ql"))
                && (deleteSettings || !file.getName().endsWith(".pro")))
        {
            // Example with deleteQl false and deleteSettings true: "a.ql" fails the first test and
            // stays, while "b.pro" and "x.log" pass both and go. The boolean result of delete is
            // ignored, so a file that cannot be removed stays without notice.
            file.delete();
        }
    }

    /**
     * Adds up the lengths of the regular files beneath a folder recursively; a non-directory
     * argument returns 0, and entries that are neither file nor directory are skipped.
     */
    private static long getDirectorySize(File file)
    {
        long size = 0;

        if (file.isDirectory())
        {
            File[] subFiles = file.listFiles();

            if (subFiles != null)
            {
                for (File subFileOrDir : subFiles)
                {
                    if (subFileOrDir.isFile())
                    {
                        size += subFileOrDir.length();
                    }
                    else if (subFileOrDir.isDirectory())
                    {
                        size += getDirectorySize(subFileOrDir);
                    }
                }
            }
        }

        return size;
    }

    /**
     * Changes only the in-memory ClientPreferences; nothing reaches disk until persistSettings
     * calls save. The last four blocks each have their own try, so a failure in one is logged and
     * the later blocks still run.
     */
    public final void saveSettings()
    {
        ClientPreferences prefs = ClientPreferences.getInstance();

        //
        // Group Settings
        //
        for (int i = 0; i < groupWidgets.size(); i++)
        {
            // The value is stored as its toString text, the same form loadSettings and the widgets
            // read back.
            SettingWidget sw = (SettingWidget)groupWidgets.get(i);
            NameValue nv = sw.getSetting();
            prefs.set(nv.getKey(), nv.getValue().toString());
        }
        // Items come from AXIS_TICKS_OPTIONS and are stored as the chosen text under GRP.lblCount;
        // loadSettings falls back to "8" when the key is absent.
        Object selItem = axisTicksCombo.getSelectedItem();
        if (selItem != null)
            prefs.set("GRP.lblCount", (String) selItem);

        for (int i = 0; i < settingWidgets.size(); i++)
        {
            SettingWidget sw = (SettingWidget) settingWidgets.get(i);
            NameValue nv = sw.getSetting();

            prefs.set(nv.getKey(), nv.getValue().toString());
        }

        for (int i = 0; i < checkBoxes.size(); i++)
        {
            SettingCheckWidget ckBox = (SettingCheckWidget) checkBoxes.get(i);
            NameValue nv = ckBox.getSetting();
            try
            {
                prefs.set(nv.getKey(), nv.getValue().toString());
            }
            catch(Exception ex) {}
        }

        // originalLookAndFeel holds the key of the item selected at load, so the warning appears
        // only when the user picks a different entry.
        selItem = lookAndFeelCombo.getSelectedItem();
        if (selItem != null && !originalLookAndFeel.equals(((NameValue) selItem).getKey()))
        {
            String advice = "";
            // Names starting with "Metal" get no extra note; any other selection adds it.
            if (!((NameValue) selItem).getKey().startsWith("Metal"))
                advice = advice + "\nNote: Only the 'Metal' Look and Feel is fully tested.\n";
            Dialogs.ShowWarningDialog(this, "Look and Feel Change Requested: " + "A full restart of the client may be required to complete the Look And Feel change." + advice);
        }
        // With no selection the key is removed, and loadSettings then maps a null LnF to the
        // cross-platform look and feel.
        if (selItem == null)
            prefs.remove("LnF");
        else
            prefs.set("LnF", ((NameValue) selItem).getPayload());
        try
        {
            // Index 0 is the default and is stored as no key; loadSettings maps a missing WTree
            // back to WINDOW_TREE_OPTIONS[0], which is index 0, so the round trip holds.
            prefs.remove("WTree");
            if (windowTreeCombo.getSelectedIndex() > 0)
                prefs.set("WTree", ClientPrefKeys.WINDOW_TREE_OPTIONS[windowTreeCombo.getSelectedIndex()]);
        }
        catch (RuntimeException ex)
        {
            ClientLog.log("Client Settings Window Tree Failure: " + ex);
        }
        try
        {
            // The key is removed first so index 1 leaves it absent, which loadSettings maps back
            // to index 1.
            prefs.remove("MM.wallpaper");
            // Wallpaper combo indexes are 0 for NONE, 1 for default (key removed), 2 for Jalririx,
            // 3 for Network and 4 for a custom file path. loadSettings relies on the same mapping.
            if (wallpaperCombo.getSelectedIndex() == 0)
            {
                prefs.set("MM.wallpaper", "NONE");
            }
            else if (wallpaperCombo.getSelectedIndex() == 2)
            {
                prefs.set("MM.wallpaper", "Jalririx");
            }
            else if (wallpaperCombo.getSelectedIndex() == 3)
            {
                prefs.set("MM.wallpaper", "Network");
            }
            else if (wallpaperCombo.getSelectedIndex() == 4)
            {
                // The custom path is stored even when the field is empty.
                prefs.set("MM.wallpaper", wallpaperField.getText());
            }

            // The wallpaper is applied at once. Example: index 4 with an empty field matches none
            // of the first four tests and falls to the last branch, so MainMenu receives "NONE".
            if (wallpaperCombo.getSelectedIndex() == 4 && wallpaperField.getText().length() > 0)
                MainMenu.getMainMenu().setWallpaper(wallpaperField.getText());
            else if (wallpaperCombo.getSelectedIndex() == 1)
                MainMenu.getMainMenu().setWallpaper(null);
            else if (wallpaperCombo.getSelectedIndex() == 2)
                MainMenu.getMainMenu().setWallpaper("Jalririx");
            else if (wallpaperCombo.getSelectedIndex() == 3)
                MainMenu.getMainMenu().setWallpaper("Network");
            else
                MainMenu.getMainMenu().setWallpaper("NONE");
        }
        catch (RuntimeException ex)
        {
            ClientLog.log("Client Settings Wallpaper Failure: " + ex);
        }
        try
        {
            // Index 1 is the default here and is stored as no key; loadSettings maps a missing
            // RTL.startup to RTL_STARTUP_OPTIONS[1], the same index.
            prefs.remove("RTL.startup");
            if (rtStartupCombo.getSelectedIndex() != 1)
                prefs.set("RTL.startup", ClientPrefKeys.RTL_STARTUP_OPTIONS[rtStartupCombo.getSelectedIndex()]);
            prefs.remove("RTL.notify");
            // A ticked box means notifications are disabled, stored as "false"; loadSettings ticks
            // the box only when it reads exactly "false".
            if (rtNotifyCheckBox.isSelected())
                prefs.set("RTL.notify", "false");
            // Index 0 is the default and is stored as no key; loadSettings maps a missing value to
            // RTL_MAX_LOGS_OPTIONS[0].
            prefs.remove("RTL.maxLogs");
            if (rtMaxLogsCombo.getSelectedIndex() > 0)
                prefs.set("RTL.maxLogs", ClientPrefKeys.RTL_MAX_LOGS_OPTIONS[rtMaxLogsCombo.getSelectedIndex()]);
        }
        catch (Exception ex)
        {
            ClientLog.log("Client Settings Real-Time Log Failure: " + ex);
        }
        try
        {
            // Index 0, Cascade, is stored as no key, and loadSettings maps a missing or "Cascade"
            // value back to index 0.
            prefs.remove("DT.mode");
            if (autoWindowCombo.getSelectedIndex() == 1)
            {
                prefs.set("DT.mode", "Maximize");
            }
            else if (autoWindowCombo.getSelectedIndex() == 2)
            {
                prefs.set("DT.mode", "Tile");
            }

            // The mode is pushed to MainMenu straight away, so Apply takes effect without a
            // restart.
            if (autoWindowCombo.getSelectedIndex() == 1)
                MainMenu.getMainMenu().setWindowMode("Maximize");
            else if (autoWindowCombo.getSelectedIndex() == 2)
                MainMenu.getMainMenu().setWindowMode("Tile");
            else
                MainMenu.getMainMenu().setWindowMode("Cascade");
        }
        catch (RuntimeException ex)
        {
            ClientLog.log("Client Settings Window Mode Failure: " + ex);
        }
    }

    /**
     * Creates the widgets that depend on preference key lists and sets every control from
     * ClientPreferences. It runs once from the constructor; a second call would add duplicate
     * widgets to the panels and to the lists saveSettings walks.
     */
    private void loadSettings()
    {
        //
        // Group Settings
        //
        SettingWidget sw = null;
        // Each widget gets a 4-pixel strut above it in the vertical BoxLayout, and is kept in
        // groupWidgets for saving.
        for (int i = 0; i < ClientPrefKeys.GROUP_LABEL_SETTINGS.length; i++)
        {
            sw = new SettingWidget();
            StyleUtil.Apply(sw);
            sw.configure(ClientPrefKeys.GROUP_LABEL_SETTINGS[i]);
            groupsPanel.add(Box.createVerticalStrut(4));
            groupsPanel.add(sw);
            groupWidgets.add(sw);
        }
        // graphingPanel has a null layout, so the axis row is placed by hand just under
        // groupsPanel, which guiInit sizes to 100 pixels high.
        axisTicksLabel.setBounds(0, 100, 210, 20);
        axisTicksCombo.setBounds(215, 100, 40, 20);
        graphingPanel.add(axisTicksLabel);
        graphingPanel.add(axisTicksCombo);
        // A saved value missing from the list leaves the selection unchanged, because a
        // non-editable JComboBox ignores setSelectedItem for an item it does not hold.
        String svAsStr = ClientPreferences.getInstance().get("GRP.lblCount");
        if (svAsStr != null)
            axisTicksCombo.setSelectedItem(svAsStr);
        else
            axisTicksCombo.setSelectedItem("8");

        //
        // Confirmations
        //
        for (int i = 0; i < ClientPrefKeys.CONFIRMATION_SETTINGS.length; i++)
        {
            sw = new SettingWidget();
            sw.configure(ClientPrefKeys.CONFIRMATION_SETTINGS[i]);
            StyleUtil.Apply(sw);
            confirmationsPanel.add(Box.createVerticalStrut(4));
            confirmationsPanel.add(sw);
            settingWidgets.add(sw);
        }
        // Both widgets were configured in guiInit, which runs before this method, and are saved
        // with the confirmation widgets.
        settingWidgets.add(optionWidget);
        settingWidgets.add(lowMemoryWidget);

        //
        // Login
        //
        for (int i = 0; i < ClientPrefKeys.LOGIN_SETTINGS.length; i++)
        {
            sw = new SettingWidget();
            sw.configure(ClientPrefKeys.LOGIN_SETTINGS[i]);
            loginPanel.add(Box.createVerticalStrut(4));
            loginPanel.add(sw);
            settingWidgets.add(sw);
        }

        //
        // Directories
        //
        SettingCheckWidget ckw;
        // Directory settings use SettingCheckWidget and go into checkBoxes, the list saveSettings
        // stores with a per-entry try.
        for (int i = 0; i < ClientPrefKeys.DIRECTORY_SETTINGS.length; i++)
        {
            ckw = new SettingCheckWidget();
            ckw.configure(ClientPrefKeys.DIRECTORY_SETTINGS[i]);
            directoriesPanel.add(Box.createVerticalStrut(4));
            directoriesPanel.add(ckw);
            checkBoxes.add(ckw);
        }

        //
        // SSE Settings
        //
        String export = AppContext.getProperty("feat_export");
        // Only the exact value "SSE" adds the extra directory checkbox and confirmation widget;
        // null or any other value skips both.
        if (export != null && export.equals("SSE"))
        {
            ckw = new SettingCheckWidget();
            ckw.configure(ClientPrefKeys.SSE_DIRECTORY_SETTING);
            directoriesPanel.add(ckw);
            checkBoxes.add(ckw);

            sw = new SettingWidget();
            sw.configure(ClientPrefKeys.SSE_CONFIRMATION_SETTING);
            StyleUtil.Apply(sw);
            confirmationsPanel.add(Box.createVerticalStrut(4));
            confirmationsPanel.add(sw);
            confirmationsPanel.add(Box.createVerticalStrut(4));
            settingWidgets.add(sw);
        }

        //
        // Look and Feel
        //
        lookAndFeelCombo.removeAllItems();
        // The combo is rebuilt from the installed looks and feels every time this runs.
        String lnf = ClientPreferences.getInstance().get("LnF");
        UIManager.LookAndFeelInfo laf = null;
        // Cases: null or "false" gives the cross-platform class, "true" gives the system class,
        // and any other text is taken as a name with an empty class. The loop below fills in the
        // missing half.
        if (lnf == null || lnf.equals("false"))
            laf = new UIManager.LookAndFeelInfo("", UIManager.getCrossPlatformLookAndFeelClassName());
        else if (lnf.equals("true"))
            laf = new UIManager.LookAndFeelInfo("", UIManager.getSystemLookAndFeelClassName());
        else
            laf = new UIManager.LookAndFeelInfo(lnf, "");

        // Merge the info we have from the current PL with that from the preferences settings then recreate the PL object
        for (UIManager.LookAndFeelInfo plaf : UIManager.getInstalledLookAndFeels())
        {
            // Example: a stored name equal to an installed entry's name gets that entry's class;
            // with "true", the installed entry whose class is the system class supplies its name.
            if (plaf.getName().equals(laf.getName()))
                laf = new UIManager.LookAndFeelInfo(laf.getName(), plaf.getClassName());
            else if (plaf.getClassName().equals(laf.getClassName()))
                laf = new UIManager.LookAndFeelInfo(plaf.getName(), laf.getClassName());

            // Display text marks the cross-platform and system entries, while the value is always
            // the plain installed name, which the match below compares against.
            if (plaf.getClassName().equals(UIManager.getCrossPlatformLookAndFeelClassName()))
                lookAndFeelCombo.addItem(new NameValue(plaf.getName() + " (aka Java)", plaf.getName()));
            else if (plaf.getClassName().equals(UIManager.getSystemLookAndFeelClassName()))
                lookAndFeelCombo.addItem(new NameValue(plaf.getName() + " (System Default)", plaf.getName()));
            else
                lookAndFeelCombo.addItem(new NameValue(plaf.getName(), plaf.getName()) );
        }

        // Find item in combo with desired PL
        for (int i = 0; i < lookAndFeelCombo.getItemCount(); i++)
        {
            // The first item added to an empty combo is selected automatically, so with no match
            // that item stays selected and originalLookAndFeel stays "", which makes saveSettings
            // show the change warning.
            NameValue nv = (NameValue) lookAndFeelCombo.getItemAt(i);
            if (nv.getValue().equals(laf.getName()))
            {
                lookAndFeelCombo.setSelectedIndex(i);
                originalLookAndFeel = nv.getKey();
                break;
            }
        }

        // Matching ignores case and does not stop at the first hit, so the last matching option
        // wins; with no match the combo keeps its current index.
        String wtree = ClientPreferences.getInstance().get("WTree");
        if (wtree == null)
            wtree = ClientPrefKeys.WINDOW_TREE_OPTIONS[0];
        for (int i = 0; i < ClientPrefKeys.WINDOW_TREE_OPTIONS.length; i++)
        {
            if (ClientPrefKeys.WINDOW_TREE_OPTIONS[i].equalsIgnoreCase(wtree))
                windowTreeCombo.setSelectedIndex(i);
        }

        // Inverse of the wallpaper mapping in saveSettings. Each setSelectedIndex fires the combo
        // listener from guiInit, which enables the browse button only for index 4.
        String wpaper = ClientPreferences.getInstance().get("MM.wallpaper");
        if (wpaper == null)
            wallpaperCombo.setSelectedIndex(1);
        else if ("NONE".equals(wpaper))
            wallpaperCombo.setSelectedIndex(0);
        else if ("Jalririx".equals(wpaper))
            wallpaperCombo.setSelectedIndex(2);
        else if ("Network".equals(wpaper))
            wallpaperCombo.setSelectedIndex(3);
        else
        {
            wallpaperCombo.setSelectedIndex(4);
            wallpaperField.setText(wpaper);
        }

        // A missing value means index 1, matching saveSettings, which stores nothing for index 1.
        String rtStartup = ClientPreferences.getInstance().get("RTL.startup");
        if (rtStartup == null)
            rtStartup = ClientPrefKeys.RTL_STARTUP_OPTIONS[1];
        for (int i = 0; i < ClientPrefKeys.RTL_STARTUP_OPTIONS.length; i++)
        {
            if (ClientPrefKeys.RTL_STARTUP_OPTIONS[i].equalsIgnoreCase(rtStartup))
                rtStartupCombo.setSelectedIndex(i);
        }
        String rtNotify = ClientPreferences.getInstance().get("RTL.notify");
        rtNotifyCheckBox.setSelected("false".equals(rtNotify));

        String rtMaxLogs = ClientPreferences.getInstance().get("RTL.maxLogs");
        if (rtMaxLogs == null)
            rtMaxLogs = ClientPrefKeys.RTL_MAX_LOGS_OPTIONS[0];
        for (int i = 0; i < ClientPrefKeys.RTL_MAX_LOGS_OPTIONS.length; i++)
        {
            if (ClientPrefKeys.RTL_MAX_LOGS_OPTIONS[i].equalsIgnoreCase(rtMaxLogs))
                rtMaxLogsCombo.setSelectedIndex(i);
        }

        // Unknown values fall back to Cascade and are logged so the bad text can be seen.
        String wmode = ClientPreferences.getInstance().get("DT.mode");
        if (wmode == null || "Cascade".equals(wmode))
            autoWindowCombo.setSelectedIndex(0);
        else if ("Maximize".equals(wmode))
            autoWindowCombo.setSelectedIndex(1);
        else if ("Tile".equals(wmode))
            autoWindowCombo.setSelectedIndex(2);
        else
        {
            autoWindowCombo.setSelectedIndex(0);
            ClientLog.log("Client Settings Window Mode Unknown: " + wmode);
        }
    }

    /**
     * On the first call, when there is no chooser yet, the work is handed to WallpaperChooserLoader and this
     * call returns.
     */
    final void browseWallpaper()
    {
        // Without a chooser yet, the selection is handled on a separate thread
        if (fileChooser == null)
        {
            new WallpaperChooserLoader(this).start();
            return;
        }
        // Only regular files can be picked. Cancel keeps the current path; a selection that is not
        // an existing file clears it; any exception is dropped.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        try
        {
            if (fileChooser.showDialog(this, "Select") != JFileChooser.APPROVE_OPTION)
                return;
            File fc = fileChooser.getSelectedFile();
            if (fc == null || !fc.isFile())
            {
                wallpaperField.setText("");
                return;
            }
            // The field is not editable, so this and loadSettings are the only places its text is
            // set; saveSettings stores it when the wallpaper combo is at index 4.
            wallpaperField.setText(fc.getAbsolutePath());
        }
        catch (Exception ex) { }
    }


    /**
     * Must be set before the first getInstance for the hook's categories to be added, since only
     * the constructor calls addProductClientSettings.
     */
    public static final void setProductSettings(ProductSettingsInterface ps)
    {
        ClientSettingsFrame.productSettings = ps;
    }

    /**
     * A ValidationException from the product hook shows its message and returns before
     * ClientPreferences.save, so nothing is written to disk; values already set by saveSettings
     * stay in memory.
     */
    public final void persistSettings()
    {
        if (productSettings != null)
        {
            try
            {
                productSettings.saveProductClientSettings();
            }
            catch (ValidationException ex)
            {
                Dialogs.ShowErrorDialog(this, ex.getMessage());
                return;
            }
        }
        ClientPreferences.getInstance().save();
    }

    /**
     * Keeps the root's children sorted by placing the new node before the first child whose name
     * compares equal or greater with the case-sensitive String.compareTo. Example: among
     * Appearance, Confirmations, Directories, Graphing, Login and Utilities, "Export" first meets
     * "Graphing" and lands at index 3.
     */
    public final void insertCategory(MutableTreeNode category, int defaultPosition)
    {
        String name = category.toString();
        for (int i = 0; i < rootNode.getChildCount(); i++)
        {
            TreeNode tn = rootNode.getChildAt(i);
            int comp = tn.toString().compareTo(name);
            if (0 <= comp)
            {
                // insertNodeInto notifies the model's listeners, so the tree shows the new row at
                // once.
                treeModel.insertNodeInto(category, rootNode, i);
                return;
            }
        }
        // When no child sorts later, the category is added at defaultPosition if it falls strictly
        // inside the current children. Otherwise it is added at the end.
        if (defaultPosition > 0 && defaultPosition < rootNode.getChildCount())
            treeModel.insertNodeInto(category, rootNode, defaultPosition);
        else
            treeModel.insertNodeInto(category, rootNode, rootNode.getChildCount());
    }

    private final BorderLayout borderLayout8 = new BorderLayout();
    private final JPanel buttonPanel = new JPanel();
    private final JButton okButton = new JButton();
    private final JButton applyButton = new JButton();
    private final JButton cancelButton = new JButton();
    /**
     * Horizontal gaps of 8 pixels between the three buttons.
     */
    private Component leftStrut = Box.createHorizontalStrut(8);
    private Component rightStrut = Box.createHorizontalStrut(8);

    /**
     * Builds the frame, split pane, buttons and all fixed panels, and appends the six built-in
     * categories to the tree. It must run before loadSettings, which fills these panels.
     */
    private void guiInit()
    {
        this.setResizable(true);
        this.setTitle("Client Settings");
        // Starts at the minimum 495 height with a 600 width, while the preferred size asks for
        // 520.
        this.setMinimumSize(new Dimension(420, 495));
        this.setPreferredSize(new Dimension(600, 520));
        this.getContentPane().setLayout(borderLayout8);
        this.setClosable(true);
        this.setSize(new Dimension(600, 495));

        okButton.setText("OK");
        okButton.setMnemonic('O');
        // Order matters: preferences are written and saved before the frame closes, and
        // setLookAndFeel runs last so it sees the new LnF value.
        okButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                ClientLog.log("Client Settings Saved");
                saveSettings();
                persistSettings();
                dispose();
                MainMenu.setLookAndFeel();
            }
        });
        applyButton.setText("Apply");
        applyButton.setMnemonic('A');
        // Same save path as OK, but the frame stays open.
        applyButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                ClientLog.log("Client Settings Applied");
                saveSettings();
                persistSettings();
                MainMenu.setLookAndFeel();
                // A new renderer picks up the colors and icons of the look and feel just applied;
                // the leaf icon is cleared again as guiInit does.
                ClientSettingsFrame.this.cellRenderer = new DefaultTreeCellRenderer();
                ClientSettingsFrame.this.cellRenderer.setLeafIcon(null);
                ClientSettingsFrame.this.settingsTree.setCellRenderer(cellRenderer);
                ClientSettingsFrame.this.settingsTree.repaint();
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.setMnemonic('C');
        // Cancel is the default button, so Enter in the frame cancels rather than saves.
        this.getRootPane().setDefaultButton(cancelButton);
        cancelButton.addActionListener(new ActionListener()
        {
            // Only disposes; no preference is touched, and the next getInstance rebuilds the frame
            // from stored values.
            public final void actionPerformed(ActionEvent e)
            {
                ClientLog.log("Client Settings Cancelled");
                dispose();
            }
        });
        // Single selection means valueChanged always deals with one lead path.
        settingsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        settingsTree.addTreeSelectionListener(this);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(okButton, null);
        buttonPanel.add(rightStrut, null);
        buttonPanel.add(applyButton, null);
        buttonPanel.add(leftStrut, null);
        buttonPanel.add(cancelButton, null);
        this.getContentPane().add(splitPane);

        // The tree column starts 145 pixels wide.
        splitPane.setDividerLocation(145);
        splitPane.setLeftComponent(treeScroll);
        splitPane.setOneTouchExpandable(false);
        treeScroll.setViewportView(settingsTree);

        confirmationsPanel.setLayout(new BoxLayout(confirmationsPanel, BoxLayout.Y_AXIS));

        loginPanel.setLayout(new BoxLayout(loginPanel, BoxLayout.Y_AXIS));

        confirmationsLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        StyleUtil.Apply(confirmationsLabel);
        confirmationsLabel.setText("Please check which confirmations you would like displayed:");

        directoriesPanel.setLayout(new BoxLayout(directoriesPanel, BoxLayout.Y_AXIS));

        // graphingPanel and appearancePanel use null layouts, so every child is placed with
        // setBounds.
        graphingPanel.setLayout(null);

        groupsPanel.setLayout(new BoxLayout(groupsPanel, BoxLayout.Y_AXIS));

        StyleUtil.Apply(graphingLabel);
        graphingLabel.setText("Please select the default options for graphing:");

        appearancePanel.setLayout(null);
        StyleUtil.Apply(lookAndFeelLabel);
        StyleUtil.Apply(lookAndFeelCombo);
        lookAndFeelLabel.setText("Look and Feel");
        StyleUtil.Apply(windowTreeLabel);
        StyleUtil.Apply(windowTreeCombo);
        windowTreeLabel.setText("Window Tree (requires restart)");
        StyleUtil.Apply(rtStartupLabel);
        StyleUtil.Apply(rtMaxLogsLabel);
        StyleUtil.Apply(rtStartupCombo);
        StyleUtil.Apply(rtMaxLogsCombo);
        StyleUtil.Apply(rtNotifyCheckBox);
        rtStartupLabel.setText("Real-Time Logs Login State/Mode");
        rtMaxLogsLabel.setText("Number of real-time log messages in client");
        rtMaxLogsCombo.setToolTipText("Maximum number of real-time log messages stored/displayed in the client");
        rtNotifyCheckBox.setText("Disable Real-Time Log Error/Warning Visual Notifications");
        rtNotifyCheckBox.setToolTipText("Disables the button/toolbar notifications that occur when RT logs are minimized or hidden");
        StyleUtil.Apply(wallpaperLabel);
        StyleUtil.Apply(wallpaperCombo);
        StyleUtil.Apply(wallpaperField);
        StyleUtil.Apply(wallpaperBrowseButton);
        wallpaperLabel.setText("Wallpaper");
        wallpaperCombo.setToolTipText("What to display on Landslide desktop background");
        wallpaperBrowseButton.setText("...");
        wallpaperBrowseButton.setToolTipText("Browse to select local jpg or png file for wallpaper");
        wallpaperBrowseButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e) { browseWallpaper(); }
        });
        // Read-only, so a wallpaper path can only come from the browse dialog or from
        // loadSettings.
        wallpaperField.setEditable(false);
        wallpaperField.setBackground(Color.white);
        // Browsing only makes sense for the custom entry, index 4.
        wallpaperCombo.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                wallpaperBrowseButton.setEnabled(wallpaperCombo.getSelectedIndex() == 4);
            }
        });
        StyleUtil.Apply(autoWindowLabel);
        StyleUtil.Apply(autoWindowCombo);

        // APPEARANCE TAB
        appearancePanel.add(autoWindowLabel);
        autoWindowLabel.setText("Auto Window Mode");
        autoWindowLabel.setBounds(15, 65, 150, 20);
        appearancePanel.add(autoWindowCombo);
        autoWindowCombo.setBounds(15, 91, 106, 20);

        // These two widgets sit below the real-time log controls, whose last row ends at y 365.
        appearancePanel.add(optionWidget);
        optionWidget.setBounds(15, 375, 300, 20);
        StyleUtil.Apply(optionWidget);
        appearancePanel.add(lowMemoryWidget);
        lowMemoryWidget.setBounds(15, 400, 300, 20);
        StyleUtil.Apply(lowMemoryWidget);
        lowMemoryWidget.setToolTipText("Allow or prevent the low client memory popup warning dialog, first occurs at 90% memory used");

        //utilitiesPanel (In Order of initialization not layout...)
        utilitiesPanel.setLayout(null);
        StyleUtil.Apply(resetButton);
        resetButton.setBounds(15, 10, 200, 20);

        utilitiesPanel.add(Box.createVerticalStrut(4));
        resetButton.setToolTipText("Reset Client Settings to default values");
        utilitiesPanel.add(resetButton);
        // This frame listens for all four utility buttons, and actionPerformed tells them apart by
        // source.
        resetButton.addActionListener(this);

        utilitiesPanel.add(Box.createVerticalStrut(4));
        StyleUtil.Apply(cacheUsageButton);
        cacheUsageButton.setBounds(15, 40, 200, 20);
        cacheUsageButton.setToolTipText("Indicate how much space is being used by the Client (in USER_HOME/.tas directory)");
        utilitiesPanel.add(cacheUsageButton);
        cacheUsageButton.addActionListener(this);

        utilitiesPanel.add(Box.createVerticalStrut(4));
        StyleUtil.Apply(viewCacheButton);
        viewCacheButton.setBounds(15, 70, 200, 20);
        viewCacheButton.setToolTipText("View the files in USER_HOME/.tas directory");
        utilitiesPanel.add(viewCacheButton);
        viewCacheButton.addActionListener(this);

        utilitiesPanel.add(Box.createVerticalStrut(4));
        StyleUtil.Apply(deleteCacheButton);
        deleteCacheButton.setBounds(15, 100, 200, 20);
        deleteCacheButton.setToolTipText("Completely delete all the cached temporary files that the Client created, including Test Cases, QuickLists, Logs, etc...");
        utilitiesPanel.add(deleteCacheButton);
        deleteCacheButton.addActionListener(this);

        splitPane.setRightComponent(detailScroll);

        // Categories are appended in alphabetical order, which insertCategory's sorted search
        // relies on when product categories are added.
        treeModel.insertNodeInto(new CategoryNode(appearancePanel, "Appearance"), rootNode, rootNode.getChildCount());
        treeModel.insertNodeInto(new CategoryNode(confirmationsPanel, "Confirmations"), rootNode, rootNode.getChildCount());
        treeModel.insertNodeInto(new CategoryNode(directoriesPanel, "Directories"), rootNode, rootNode.getChildCount());
        treeModel.insertNodeInto(new CategoryNode(graphingPanel, "Graphing"), rootNode, rootNode.getChildCount());
        treeModel.insertNodeInto(new CategoryNode(loginPanel, "Login"), rootNode, rootNode.getChildCount());
        treeModel.insertNodeInto(new CategoryNode(utilitiesPanel, "Utilities"), rootNode, rootNode.getChildCount());

        confirmationsPanel.add(confirmationsLabel, null);

        // groupsPanel is fixed at 300 by 100 in graphingPanel; the heading goes in here first and
        // loadSettings appends the group widgets beneath it.
        groupsPanel.setBounds(0, 0, 300, 100);
        graphingPanel.add(groupsPanel);
        groupsPanel.add(graphingLabel);
        axisTicksLabel.setText("Requested # of axis ticks/labels");
        StyleUtil.Apply(axisTicksCombo);

        appearancePanel.add(lookAndFeelCombo);
        appearancePanel.add(lookAndFeelLabel);
        appearancePanel.add(windowTreeLabel);
        appearancePanel.add(windowTreeCombo);
        appearancePanel.add(wallpaperLabel);
        appearancePanel.add(wallpaperCombo);
        appearancePanel.add(wallpaperField);
        appearancePanel.add(wallpaperBrowseButton);
        appearancePanel.add(rtStartupLabel);
        appearancePanel.add(rtStartupCombo);
        appearancePanel.add(rtNotifyCheckBox);
        appearancePanel.add(rtMaxLogsLabel);
        appearancePanel.add(rtMaxLogsCombo);
        appearancePanel.add(autoWindowLabel);
        appearancePanel.add(autoWindowCombo);
        // These bounds are applied last and replace the earlier auto-window ones, so the Auto
        // Window controls end up at width 200 and 100.
        lookAndFeelCombo.setBounds(15, 30, 200, 20);
        lookAndFeelLabel.setBounds(15, 5, 100, 20);
        windowTreeLabel.setBounds(15, 125, 200, 20);
        windowTreeCombo.setBounds(15, 150, 120, 20);
        wallpaperLabel.setBounds(15, 185, 80, 20);
        wallpaperCombo.setBounds(100, 185, 100, 20);
        wallpaperField.setBounds(15, 210, 300, 20);
        wallpaperBrowseButton.setBounds(320, 210, 25, 20);
        rtStartupLabel.setBounds(15, 245, 200, 20);
        rtStartupCombo.setBounds(15, 270, 150, 20);
        rtNotifyCheckBox.setBounds(15, 295, 350, 20);
        rtMaxLogsLabel.setBounds(15, 320, 250, 20);
        rtMaxLogsCombo.setBounds(15, 345, 60, 20);
        autoWindowLabel.setBounds(15, 65, 200, 20);
        autoWindowCombo.setBounds(15, 91, 100, 20);

        settingsTree.expandRow(0);
        settingsTree.setShowsRootHandles(true);
        settingsTree.setScrollsOnExpand(true);
        // The root is hidden, so the categories show as the top rows that getNextMatch searches
        // from row 0.
        settingsTree.setRootVisible(false);
        // Category nodes are leaves, and this shows them without an icon.
        cellRenderer.setLeafIcon(null);
        settingsTree.setCellRenderer(cellRenderer);

        // Configured here so they are ready before loadSettings adds them to settingWidgets.
        optionWidget.configure(ClientPrefKeys.OPTION_SETTING);
        lowMemoryWidget.configure(ClientPrefKeys.LOW_MEMORY_SETTING);
    }

    /**
     * Right side of the split pane; valueChanged puts the selected category's panel in its
     * viewport.
     */
    private final JScrollPane detailScroll = new JScrollPane();

    private final JPanel confirmationsPanel = new JPanel();
    private final JPanel loginPanel = new JPanel();

    private final JPanel utilitiesPanel = new JPanel();
    private final JButton resetButton = new JButton("Reset Client Settings");
    private final JButton viewCacheButton = new JButton("View Cache/Temporary Files");
    private final JButton cacheUsageButton = new JButton("Cache/Temporary Files Usage");
    private final JButton deleteCacheButton = new JButton("Delete Cache/Temporary Files");
    private final JLabel confirmationsLabel = new JLabel();
    private final JPanel directoriesPanel = new JPanel();
    private final JPanel graphingPanel = new JPanel();
    private final JPanel groupsPanel = new JPanel();
    private final JLabel axisTicksLabel = new JLabel();
    private final JComboBox axisTicksCombo = new JComboBox(ClientPrefKeys.AXIS_TICKS_OPTIONS);
    private final JLabel graphingLabel = new JLabel();

    private final JPanel appearancePanel = new JPanel();
    private final JComboBox lookAndFeelCombo = new JComboBox();
    private final JLabel lookAndFeelLabel = new JLabel();
    /**
     * Key of the look-and-feel item selected at load, or "" if no item matched, which saveSettings
     * compares against to decide whether to warn.
     */
    private String originalLookAndFeel = "";

    private final SettingWidget optionWidget = new SettingWidget();

    private final JComboBox windowTreeCombo = new JComboBox(ClientPrefKeys.WINDOW_TREE_OPTIONS);
    private final JLabel windowTreeLabel = new JLabel();

    private final JLabel rtStartupLabel = new JLabel();
    private final JComboBox rtStartupCombo = new JComboBox(ClientPrefKeys.RTL_STARTUP_OPTIONS);
    private final JCheckBox rtNotifyCheckBox = new JCheckBox();
    private final JLabel rtMaxLogsLabel = new JLabel();
    private final JComboBox rtMaxLogsCombo = new JComboBox(ClientPrefKeys.RTL_MAX_LOGS_OPTIONS);

    private final JLabel wallpaperLabel = new JLabel();
    private final JComboBox wallpaperCombo = new JComboBox(ClientPrefKeys.WALLPAPER_OPTIONS);
    /**
     * Package-visible, unlike most controls here, so it can be reached from outside this class in
     * the same package.
     */
    final JTextField wallpaperField = new JTextField();
    private final JButton wallpaperBrowseButton = new JButton();
    private final JSplitPane splitPane = new JSplitPane();
    private final JScrollPane treeScroll = new JScrollPane();
    private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root", true);
    private final DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
    private final JTree settingsTree = new JTree(treeModel);
    /**
     * Replaced by Apply with a new renderer after a look-and-feel change.
     */
    DefaultTreeCellRenderer cellRenderer = new DefaultTreeCellRenderer();
    private final JLabel autoWindowLabel = new JLabel();
    private final JComboBox autoWindowCombo = new JComboBox(ClientPrefKeys.AUTO_WINDOW_OPTIONS);
    private final SettingWidget lowMemoryWidget = new SettingWidget();

    /**
     * Shows the panel of the selected CategoryNode. When the selection is cleared the new lead
     * path is null, the exception is dropped and the previous panel stays shown; a node that is
     * not a CategoryNode also leaves the view unchanged.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        try
        {
            TreePath path = e.getNewLeadSelectionPath();
            Object last = path.getLastPathComponent();
            if (last instanceof CategoryNode)
            {
                CategoryNode cn = (CategoryNode) last;
                detailScroll.setViewportView(cn.panel);
                detailScroll.repaint();
            }
        }
        catch (Exception ex) { }
    }

    /**
     * Pairs a tree label with the panel it shows. toString returns the name, which insertCategory
     * sorts by and getNextMatch searches.
     */
    public static final class CategoryNode extends DefaultMutableTreeNode
    {
        JComponent panel;

        public CategoryNode(JComponent panel, String name)
        {
            super(name);
            this.panel = panel;
        }
    }
}
