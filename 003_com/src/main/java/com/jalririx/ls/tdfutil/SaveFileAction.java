/*
 * A Swing action that saves the table to its current file without asking when it can. If
 * OpenFileAction.file names an existing regular file and the table has rows, it writes there
 * directly. If the table has rows but no such file exists, it shows a chooser. An empty table only
 * produces an error dialog. The written format is the same as SaveAsFileAction's: a header line,
 * then one comma-joined line per row. A successful save records the file and its path, but unlike
 * Save As it does not change the menu item.
 */
package com.jalririx.ls.tdfutil;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.common.TableUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public final class SaveFileAction extends AbstractAction
{
   private final CsvTablePanel tablePanel;

   /**
    * The OpenFileAction whose file field acts as the current save target shared by both save
    * actions.
    */
   private final OpenFileAction openAction;

   /**
    * Its own static chooser, created without the approver that SaveAsFileAction's chooser uses.
    */
   private static SSEJFileChooser fileChooser;

   public SaveFileAction(CsvTablePanel csvTablePanel, OpenFileAction action)
   {
      super("Save");
      tablePanel = csvTablePanel;
      openAction = action;
   }

   public final void actionPerformed(ActionEvent e)
   {
      ClientLog.log("SF.actionPerformed");
      // enabled is cleared on entry; browse sets it back to true when its dialog closes.
      enabled = false;
      // All four conditions are needed for a direct save. For example, if the file was deleted
      // after it was opened, exists() is false and the user is asked for a location instead.
      if ((openAction.file != null) && openAction.file.exists() && openAction.file.isFile() && tablePanel.tableModel.getRowCount() > 0)
      {
         saveToFile(openAction.file);
      }
      else // No file
      if (tablePanel.tableModel.getRowCount() > 0)
      {
         browse();
      }
      else
      {
         // Reached only when the table has zero rows.
         Dialogs.ShowErrorDialog(tablePanel, "Nothing to save");
      }
   }

   public final void browse()
   {
      System.gc();

      if (fileChooser == null)
      {
         fileChooser = SSEJFileChooser.NewInstance(tablePanel);

         // Set properties
         fileChooser.setDialogTitle("Save CSV TDF file");
         fileChooser.setAcceptAllFileFilterUsed(false);
         fileChooser.setApproveButtonText("Save");
         fileChooser.setApproveButtonToolTipText("Save the CSV TDF");

         fileChooser.addChoosableFileFilter(TdfCsvFileFilter.CsvInstance());
         fileChooser.addChoosableFileFilter(TdfCsvFileFilter.AnyFileInstance());
         fileChooser.setFileFilter(fileChooser.getChoosableFileFilters()[0]);
      }

      // If we are hidden/closing for some reason, don't try to show the dialog
      if (!tablePanel.isVisible())
      {
         ClientLog.log("SF.canceled");
         enabled = true;
         return;
      }

      // Preselects the current file so the dialog opens on it.
      fileChooser.setSelectedFile(openAction.file);
      if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(tablePanel))
      {
         enabled = false;
         final File fd = fileChooser.getSelectedFile();
         saveToFile(fd);
      }
      enabled = true;
   }

   private final void saveToFile(final File file)
   {
      // Completes any pending cell edit so the value being typed is written.
      TableUtil.CompleteEdits(tablePanel.table);

      ClientLog.log("SF.save " + file.getAbsolutePath());

      FileWriter writer = null;

      // A non-null validation message stops the save before the file is opened, so the existing
      // file is left untouched.
      final String msg = tablePanel.tableModel.validateFormat();
      if (msg != null)
      {
         Dialogs.ShowErrorDialog(tablePanel, msg);
      }
      else
      {
         try
         {
            writer = new FileWriter(file);

            // The comma goes before every value except the first; null values are written as empty
            // fields.
            int cnt = 0;
            for (String c : tablePanel.tableModel.columnNames)
            {
               if (cnt != 0)
               {
                  writer.append(',');
               }
               cnt = 1;
               if (c != null)
               {
                  writer.append(c);
               }
            }
            writer.append('\n');
            writer.flush();

            for (String[] row : tablePanel.tableModel.rows)
            {
               cnt = 0;
               for (String c : row)
               {
                  if (cnt != 0)
                  {
                     writer.append(',');
                  }
                  cnt = 1;
                  if (c != null)
                  {
                     writer.append(c);
                  }
               }
               writer.append('\n');
            }
            writer.flush();
            ClientLog.log("SF.SAVED");
            // Recorded only after a successful write, so a failed save keeps the previous current
            // file.
            openAction.file = file;
            tablePanel.setFilePath(file.getAbsolutePath());
         }
         catch (Exception e)
         {
            ClientLog.log("SF.exception " + e);
            Dialogs.ShowErrorDialog(tablePanel, "Failed to save, " + e);
         }
         finally
         {
            try
            {
               // Closing happens in finally so the file handle is released even after an
               // exception; a close failure is only logged.
               if (writer != null)
               {
                  writer.close();
               }
            }
            catch (IOException e)
            {
               ClientLog.log("SF.exception, Failed to close reader: " + e);
            }
         }
      }
   }
}
