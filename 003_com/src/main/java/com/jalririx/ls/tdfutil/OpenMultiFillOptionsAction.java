/*
 * A Swing action that loads a saved multi-fill string template into a
 * StringPatternIncrementerPanel. actionPerformed always shows a shared chooser that offers only
 * the template filter. The chosen file is read as java.util.Properties and handed to
 * panel.loadProperties. SaveMultiFillOptionsAction writes the files this action reads.
 */
package com.jalririx.ls.tdfutil;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFileChooser;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public final class OpenMultiFillOptionsAction extends AbstractAction
{
   private final StringPatternIncrementerPanel panel;
   /**
    * Holds the file last passed to openFile.
    */
   private File file;

   /**
    * Static, so all instances share one chooser that is built on first use.
    */
   private static SSEJFileChooser fileChooser;

   public OpenMultiFillOptionsAction(StringPatternIncrementerPanel panel)
   {
      super("Open");
      this.panel = panel;
   }

   public final void actionPerformed(ActionEvent e)
   {
      ClientLog.log("OMFT.actionPerformed");
      browse();
   }

   public final void browse()
   {
      System.gc();

      if (fileChooser == null)
      {
         fileChooser = SSEJFileChooser.NewInstance(panel);

         fileChooser.setDialogTitle("Open a Multi-Fill String Template");
         fileChooser.setAcceptAllFileFilterUsed(false);
         fileChooser.setApproveButtonText("Open");
         fileChooser.setApproveButtonToolTipText("Open a Multi-Fill String Template");

         fileChooser.addChoosableFileFilter(TdfCsvFileFilter.TemplateFileInstance());
      }

      // If we are hidden/closing for some reason, don't try to show the dialog
      if (!panel.isVisible())
      {
         // Unlike the table actions, this one returns silently and writes no log entry.
         return;
      }

      if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(panel))
      {
         final File fd = fileChooser.getSelectedFile();
         openFile(fd);
      }
   }

   private final void openFile(final File file)
   {
      ClientLog.log("OMFT.opening " + file.getAbsolutePath());
      System.gc();

      this.file = file;
      try
      {
         // FileReader decodes with the platform default charset, and Properties.load reads
         // key=value lines from it.
         final FileReader reader = new FileReader(file);
         final Properties props = new Properties();
         props.load(reader);
         reader.close();
         
         // The panel receives the properties only after the whole file has loaded, so an
         // IOException leaves the panel's settings unchanged.
         panel.loadProperties(props);
         ClientLog.log("OMFT.OPENED");
      }
      catch (IOException e)
      {
         ClientLog.log("OMFT.exception: " + e);
         e.printStackTrace();
         Dialogs.ShowErrorDialog(panel, "Failed to open, " + e);
      }
   }
}
