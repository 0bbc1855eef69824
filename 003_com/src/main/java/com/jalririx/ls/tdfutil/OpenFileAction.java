/*
 * A Swing action that replaces the table panel's contents with a CSV/TDF file and passes its
 * header row to the column-fill wizard. actionPerformed first asks for confirmation when the table
 * holds real data. If the event source is a File and the command is "connectionListener" or
 * "recentFile", that file is opened directly; otherwise a shared file chooser is shown. openFile
 * parses the whole file before it touches the table model. The package-private file and menuItem
 * fields are also updated by SaveFileAction and SaveAsFileAction, so all three actions track one
 * current file.
 */
package com.jalririx.ls.tdfutil;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFileChooser;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

public final class OpenFileAction extends AbstractAction
{
   private final CsvTablePanel tablePanel;
   private final ColumnFillWizardPanel wizardPanel;
   /**
    * This menu item is enabled after a successful open. It is package-private so that
    * SaveAsFileAction can enable it after a save.
    */
   final JMenuItem menuItem;
   /**
    * The current file, which the save actions use as their default target. openFile sets it before
    * checking that the file exists, so even a failed open changes it.
    */
   File file;

   /**
    * Static, so one chooser with its filters is created on the first browse and shared by every
    * instance.
    */
   private static SSEJFileChooser fileChooser;

   public OpenFileAction(CsvTablePanel csvTablePanel, ColumnFillWizardPanel cfwPanel,
         JMenuItem menuItem)
   {
      super("Open");
      tablePanel = csvTablePanel;
      wizardPanel = cfwPanel;
      this.menuItem = menuItem;
   }

   public final void actionPerformed(ActionEvent e)
   {
      ClientLog.log("OFA.actionPerformed");

      // The user is asked to confirm only when the table has more than one column and more than one
      // row. In every other case the current table is replaced without asking.
      if (tablePanel.tableModel.columnNames.size() > 1 && tablePanel.tableModel.getRowCount() > 1)
      {
         final Boolean response = Dialogs.ShowYesNo("Are you sure you want to open a file?", "This will replace your currently viewed table!");
         // Comparing with Boolean.TRUE makes a null response, such as a dismissed dialog, count as
         // "no".
         if(!Boolean.TRUE.equals(response)) return;
      }
      
      // Assigning the inherited enabled field directly skips setEnabled, so no property change is
      // fired to bound components.
      enabled = false;

      if (e.getSource() instanceof File && "connectionListener".equals(e.getActionCommand()))
      {
         openFile((File) e.getSource());
      }
      else
      if (e.getSource() instanceof File && "recentFile".equals(e.getActionCommand()))
      {
         openFile((File) e.getSource());
      }
      else
      {
         browse();
      }
   }

   public final void browse()
   {
      System.gc();

      if (fileChooser == null)
      {
         fileChooser = SSEJFileChooser.NewInstance(tablePanel);

         fileChooser.setDialogTitle("Open a CSV/TDF file");
         fileChooser.setAcceptAllFileFilterUsed(false);
         fileChooser.setApproveButtonText("Open");
         fileChooser.setApproveButtonToolTipText("Open the selected CSV file");

         fileChooser.addChoosableFileFilter(TdfCsvFileFilter.CsvInstance());
         fileChooser.addChoosableFileFilter(TdfCsvFileFilter.AnyFileInstance());
         // The first filter, the CSV one, is selected by default.
         fileChooser.setFileFilter(fileChooser.getChoosableFileFilters()[0]);
      }

      // If we are hidden/closing for some reason, don't try to show the dialog
      if (!tablePanel.isVisible())
      {
         ClientLog.log("OFA.canceled");
         enabled = true;
         return;
      }

      if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(tablePanel))
      {
         enabled = false;
         openFile(fileChooser.getSelectedFile());
      }
      // enabled is restored whether the dialog was approved or cancelled.
      enabled = true;
   }

   private final void openFile(File file)
   {
      ClientLog.log("OFA.opening " + file.getAbsolutePath());
      System.gc();

      this.file = file;
      if ((this.file != null) && this.file.exists() && this.file.isFile())
      {
         try
         {
            final CsvFileParser csvFileParser = new CsvFileParser(this.file, true,
                  Dialogs.getShowYesNoFunction());
            csvFileParser.parseFile();

            // The table is cleared only after parseFile returns, so a parse error leaves the
            // current table as it was.
            tablePanel.tableModel.clear();

            tablePanel.tableModel.setColumnNames(Arrays.asList(csvFileParser.data[0]));
            wizardPanel.setColumnNames(csvFileParser.data[0], -1);

            // Arrays.asList returns a fixed-size list, so the rows are copied into an ArrayList to
            // allow the header to be removed.
            ArrayList<String[]> list = new ArrayList<String[]>(Arrays.asList(csvFileParser.data));

            // This drops the header row; a file with three lines yields two table rows.
            list.remove(0);
            tablePanel.tableModel.setRows(list);
            tablePanel.toolbarPanel.enableButtons();
            tablePanel.setFilePath(this.file.getAbsolutePath());
            menuItem.setEnabled(true);
            ClientLog.log("OFA.OPENED");
         }
         catch (Exception e)
         {
            // Every exception is logged and shown to the user, and nothing is rethrown to the
            // caller.
            ClientLog.log("OFA.exception " + e);
            e.printStackTrace();
            Dialogs.ShowErrorDialog(tablePanel, "Failed to open, " + e);
         }
      }
      else
      {
         Dialogs.ShowErrorDialog(tablePanel, "No file to open: " + this.file);
         ClientLog.log("OFA.no file");
      }
   }
}
