/*
 * A Swing action that saves the options of a StringPatternIncrementerPanel as a multi-fill string
 * template. actionPerformed always opens a shared save dialog that offers only the template
 * filter. The panel fills a fresh Properties object through saveProperties. That object is stored
 * in the chosen file, with the file's name as the header comment. OpenMultiFillOptionsAction reads
 * these files back.
 */
package com.jalririx.ls.tdfutil;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFileChooser;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public final class SaveMultiFillOptionsAction extends AbstractAction
{
   private final StringPatternIncrementerPanel panel;
   /**
    * Set to the file last passed to saveToFile.
    */
   private File file;

   private static SSEJFileChooser fileChooser;

   public SaveMultiFillOptionsAction(StringPatternIncrementerPanel panel)
   {
      super("Open");
      this.panel = panel;
   }

   public final void actionPerformed(ActionEvent e)
   {
      ClientLog.log("SMFT.actionPerformed");
      browse();
   }

   public final void browse()
   {
      System.gc();

      if (fileChooser == null)
      {
         // Built once and kept in a static field, with a DefaultApprover configured with "mft".
         fileChooser = SSEJFileChooser.NewInstance(panel, new SSEJFileChooser.DefaultApprover("mft"));

         fileChooser.setDialogTitle("Save a Multi-Fill String Template");
         fileChooser.setAcceptAllFileFilterUsed(false);
         fileChooser.setApproveButtonText("Save");
         fileChooser.setApproveButtonToolTipText("Save the Multi-Fill String Template");

         fileChooser.addChoosableFileFilter(TdfCsvFileFilter.TemplateFileInstance());
      }

      // If we are hidden/closing for some reason, don't try to show the dialog
      if (!panel.isVisible())
      {
         ClientLog.log("SMFT.canceled");
         // No dialog is shown while the panel is hidden, and the attempt is only logged.
         return;
      }

      if (JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog(panel))
      {
         final File fd = fileChooser.getSelectedFile();
         saveToFile(fd);
      }
   }

   private final void saveToFile(final File file)
   {
      System.gc();

      this.file = file;
      ClientLog.log("SMFT.save " + this.file.getAbsolutePath());

      // A new Properties object is filled on each save, so only the keys the panel writes now end
      // up in the file.
      final Properties props = new Properties();
      panel.saveProperties(props);

      try
      {
         final FileOutputStream fos = new FileOutputStream(this.file);
         // Properties.store writes the name as a comment line, then a timestamp comment, then
         // escaped key=value lines.
         props.store(fos, this.file.getName());
         fos.close();
         ClientLog.log("SMFT.SAVED");
      }
      catch (Exception e)
      {
         // Any failure, from opening the stream through storing, is logged and shown, and nothing
         // is rethrown.
         ClientLog.log("SMFT.exception " + e);
         e.printStackTrace();
         Dialogs.ShowErrorDialog(panel, "Failed to save, " + e);
      }
   }
}
