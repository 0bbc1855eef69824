/*
 * Lets the user pick a JSON configuration file to load as text, or a path to save configuration
 * text to. Both dialogs share the same ".json" filter and log their steps through ClientLog.
 * OpenFile keeps reopening the chooser until the user cancels or chooses a file of at most 100
 * MiB, then returns that file's contents from StreamUtil.readFile. SaveFile adds a ".json" suffix
 * when the chosen name lacks one, and then writes the text to disk.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.FileChooserFactory;
import com.minobex.sp.common.StreamUtil;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class OranFileChoosers
{
	/**
	 * Directories are accepted so the user can browse into them. Files pass only when the name
	 * ends in ".json", and the match is case-sensitive, so "cfg.JSON" is hidden.
	 */
	private static FileFilter jsonFilter = new FileFilter()
	{
		public boolean accept(File f)
		{
			if (f.isDirectory())
			{
				return true;
			}
			if (f.isFile() && f.getName().endsWith(".json"))
			{
				return true;
			}
			return false;
		}
		public String getDescription()
		{
			return "Du Nodal Test Configuration File (*.json)";
		}
	};

	
	/**
	 * Returns null when the dialog is cancelled or closed. Each pass of the loop builds a fresh
	 * chooser.
	 */
	public static final String OpenFile(Component parent)
	{

		// display dialog and ask for filename
		while (true)
		{
			ClientLog.log("OFC.openFile");
			JFileChooser fileDialog = FileChooserFactory.createChooser(parent, null, new SSEJFileChooser.Approver()
			{
				@Override
				public boolean approve(JFileChooser chooser)
				{
					File f = chooser.getSelectedFile();
		            // A path that is neither a file nor a directory is refused with a message,
		            // which keeps the dialog open. A directory is made the chooser's current
		            // directory.
		            if (!f.isFile())
		            {
		                if (!f.isDirectory())
		                {
		                    JOptionPane.showMessageDialog(chooser, "File " + f.getName() + " not found.", "File Not Found", JOptionPane.OK_OPTION);
		                    return false;
		                }
		                chooser.setCurrentDirectory(f);
		            }
		            else if (f.length() > 100*1024*1024)
		            {
		            	JOptionPane.showMessageDialog(parent, "The system only supports files up to 100M");
		            	return false;
		            }
		            return true;
				}
			});

			fileDialog.setApproveButtonText("Open");
			fileDialog.setApproveButtonToolTipText("Select and open configuration");
			fileDialog.setSelectedFile(null);
			fileDialog.rescanCurrentDirectory();
			fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileDialog.setDialogTitle("Open Configuration");
			fileDialog.setAcceptAllFileFilterUsed(true);
			fileDialog.setFileFilter(jsonFilter);
			fileDialog.setSelectedFile(new File(""));
	
			if (fileDialog.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			{
				return null;
			}

			File selectedFile = fileDialog.getSelectedFile();
			// The size is checked again after the dialog closes. An oversized file is logged, and
			// continue reopens the dialog instead of returning.
			if (selectedFile.length() > 100*1024*1024)
			{
				ClientLog.log("OFC.error file too large " + selectedFile.getName() + ":" + selectedFile.length());
				JOptionPane.showMessageDialog(parent, "The system only supports files up to 100M");
				continue;
			}

			return StreamUtil.readFile(selectedFile);
		}
	}

	public static final void SaveFile(Component parent, String fileData)
	{
		// Null data opens no dialog and writes nothing.
		if (fileData == null)
		{
			ClientLog.log("OFC.save null file");
			return;
		}
		ClientLog.log("OFC.save");
		JFileChooser fileDialog = FileChooserFactory.createChooser(parent, null, SSEJFileChooser.OVERWRITE_APPROVER);
		fileDialog.setApproveButtonText("Save");
		fileDialog.setApproveButtonToolTipText("Save configuration to file");
		fileDialog.rescanCurrentDirectory();
		fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileDialog.setDialogTitle("Save Configuration");
		fileDialog.setAcceptAllFileFilterUsed(true);
		fileDialog.setFileFilter(jsonFilter);

		if (fileDialog.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
		{
			// Write selected file
			File selectedFile = fileDialog.getSelectedFile();
			String fileName = selectedFile.getAbsolutePath();
			// For example, "/tmp/cfg" becomes "/tmp/cfg.json". The chooser only saw the name
			// without the suffix, so the renamed file's existence is checked here, and declining
			// the warning cancels the save.
			if (!fileName.endsWith(".json"))
			{
				fileName += ".json";
				selectedFile = new File(fileName);
				if (selectedFile.exists() && !Dialogs.ShowFileExistsWarning(parent, selectedFile))
				{
					return;
				}
			}
			ClientLog.log("OFC.saving " + selectedFile.getAbsolutePath());
			StreamUtil.writeFile(selectedFile, fileData);
			// Logs the length of the file as it is on disk after the write.
			ClientLog.log("OFC.saved " + selectedFile.length() + " bytes");
		}
	}

}
