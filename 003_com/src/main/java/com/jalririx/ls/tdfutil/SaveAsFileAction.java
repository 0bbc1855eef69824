/*
 * A Swing action that writes the table to a file the user picks, always asking where to save.
 * actionPerformed refuses an empty table. browse preselects the file shared through
 * OpenFileAction. saveToFile completes pending cell edits and validates the model. It then writes
 * the header and rows as comma-joined lines. After a successful write it points
 * OpenFileAction.file at the new file, enables that action's menu item and shows the new path, so
 * a later plain Save writes to the same file.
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

public final class SaveAsFileAction extends AbstractAction
{
   private final CsvTablePanel tablePanel;
   private final OpenFileAction openAction;
   /**
    * A static chooser, shared by every instance of this class and separate from the one
    * SaveFileAction uses.
    */
   private static SSEJFileChooser fileChooser;

   public SaveAsFileAction(CsvTablePanel csvTablePanel, OpenFileAction action)
   {
      super("Save As");
      tablePanel = csvTablePanel;
      openAction = action;
   }

   public final void actionPerformed(ActionEvent e)
   {
      ClientLog.log("SAF.actionPerformed");
      if (tablePanel.tableModel.getRowCount() > 0)
      {
         browse();
      }
      else
      {
         Dialogs.ShowErrorDialog(tablePanel, "Nothing to save");
      }
   }

   public final void browse()
   {
      System.gc();

      if (fileChooser == null)
      {
         // Unlike SaveFileAction's chooser, this one is created with a DefaultApprover configured
         // with "csv".
         fileChooser = SSEJFileChooser.NewInstance(tablePanel, new SSEJFileChooser.DefaultApprover("csv"));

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
         ClientLog.log("SAF.canceled");
         enabled = true;
         return;
      }

      // Preselects the file last opened or saved, so Save As starts from the current file.
      fileChooser.setSelectedFile(openAction.file);
      if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(tablePanel))
      {
         enabled = false;
         saveToFile(fileChooser.getSelectedFile());
      }
      enabled = true;
   }

   private final void saveToFile(final File file)
   {
      // Finishing an in-progress cell edit first makes the value being typed part of the saved
      // data.
      TableUtil.CompleteEdits(tablePanel.table);

      ClientLog.log("SAF.saveAs " + file.getAbsolutePath());

      FileWriter writer = null;
      String msg;
      
      // A non-null message from validateFormat means the model is rejected. The message is shown,
      // and no file is opened or written.
      if ((msg = tablePanel.tableModel.validateFormat()) != null)
      {
         Dialogs.ShowErrorDialog(tablePanel, msg);
      }
      else
      {
         try
         {
            writer = new FileWriter(file);

            // cnt marks whether a value has been written yet, so a comma goes before every value
            // except the first. Values are written as-is and a null becomes empty, so {"a", null,
            // "c"} becomes "a,,c".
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
            // Lines always end in '\n', whatever the platform.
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
            ClientLog.log("SAF.SAVED");
            // The shared file, the menu item and the displayed path change only after every row
            // has been written without an exception.
            openAction.file = file;
            openAction.menuItem.setEnabled(true);
            tablePanel.setFilePath(file.getAbsolutePath());
         }
         catch (Exception e)
         {
            ClientLog.log("SAF.exception " + e);
            Dialogs.ShowErrorDialog(tablePanel, "Failed to save, " + e);
         }
         finally
         {
            // The writer is closed in finally, so it is released on failure too. A failure to
            // close is only logged.
            try
            {
               if (writer != null)
               {
                  writer.close();
               }
            }
            catch (IOException e)
            {
               ClientLog.log("SAF.exception, Failed to close reader: " + e);
            }
         }
      }
   }
}
