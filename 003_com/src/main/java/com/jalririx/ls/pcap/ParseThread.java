/*
 * Reads the chosen PCAP file into the wizard's loader on a background thread and turns any failure
 * into user-facing text appended to the shared result builder. It then posts a ParseResultShower
 * to the event thread so the outcome is handled there.
 */
package com.jalririx.ls.pcap;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.voytechs.jnetstream.io.StreamFormatException;

import java.io.File;

import javax.swing.SwingUtilities;

final class ParseThread extends Thread
{
	ParseThread(PcapImportWizard owner, File f, StringBuilder r, ProgressDialog d, WizardFrame w)
	{
		super();
		this.owner = owner;
		file = f;
		result = r;
		dialog = d;
		theWizard = w;
	}
	
	@Override
	public final void run()
    {
        try
        {
            owner.loader.readFlows(file, result, dialog);
        }
        catch (StreamFormatException e)
        {
        	// A format error that names the raw file format gets a short unsupported-content
        	// message; any other stream-format error appends a generic line plus the exception
        	// text.
        	if (e.getMessage().contains("capture format for stream: rawFileFormat"))
        	{
                result.append("PCAP file contains packets or format not supported by parser");
        		ClientLog.log("PcapIW.invalid file " + e);
        	}
        	else
        	{
                result.append("Exception occurred parsing file");
                // Rewrites "nknow " to "nknown " in the exception text before it reaches the user.
                result.append(e.toString().replace("nknow ", "nknown "));
        		ClientLog.log("PcapIW.exception " + e);
        	}
        }
        catch (OutOfMemoryError e)
        {
        	owner.loader.clear();
        	ClientLog.log("PcapIW.OutOfMemory");
        	throw e;
        }
        catch (Throwable t)
        {
        	t.printStackTrace();
            result.append("Exception occurred parsing file");
            result.append(t.toString().replace("nknow ", "nknown "));
            ClientLog.log("PcapIW.exception " + t);
        }
        finally
   	 	{
       		// Runs in every outcome, even while an OutOfMemoryError propagates after the loader
       		// has been cleared, so the wizard gets a result callback.
       		SwingUtilities.invokeLater(new ParseResultShower(this));
       	}
    }
	
	private File file;
    final StringBuilder result;
    final ProgressDialog dialog;
    final WizardFrame theWizard;
	final PcapImportWizard owner;
}
