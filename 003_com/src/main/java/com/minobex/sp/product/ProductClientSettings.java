package com.minobex.sp.product;

import com.minobex.sp.client.framework.ProductSettingsInterface;
import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.ClientSettingsFrame;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.client.DefaultLibraryPanel;
import com.minobex.sp.product.coast.client.apps.runscr.TestSessionSettingsPanel;

import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Client-side product settings: library panels and the test session panel, plus the last-used and
 * startup library per type.
 */
public class ProductClientSettings implements ProductSettingsInterface
{
    /**
     * One panel per entry of libraries, filled in addProductClientSettings;
     * saveProductClientSettings runs into null if that method was not called first.
     */
    private final DefaultLibraryPanel[] libraryPanels = new DefaultLibraryPanel[ProductClientSettings.libraries.length];
	private TestSessionSettingsPanel sessionPanel;

	/**
	 * Lazy singleton with no synchronization; setProductClient passes this field, so getInstance
	 * must be called first.
	 */
	private static ProductClientSettings instance = null;

	private static com.minobex.sp.comm.xml.system.NameValuePair testSessionLibrary = new com.minobex.sp.comm.xml.system.NameValuePair("TS", "Default Test Session Library.");
	private static com.minobex.sp.comm.xml.system.NameValuePair testCaseLibrary = new com.minobex.sp.comm.xml.system.NameValuePair("TC", "Default Test Case Library.");
	private static com.minobex.sp.comm.xml.system.NameValuePair dmfLibrary = new com.minobex.sp.comm.xml.system.NameValuePair("DMF", "Default DMF Library.");
	private static com.minobex.sp.comm.xml.system.NameValuePair meLibrary = new com.minobex.sp.comm.xml.system.NameValuePair("ME", "Default ME Library.");
	private static com.minobex.sp.comm.xml.system.NameValuePair tcsLibrary = new com.minobex.sp.comm.xml.system.NameValuePair("TCS", "Default TC Command Sequence Template Library.");
    private static com.minobex.sp.comm.xml.system.NameValuePair tcTemplateLibrary = new com.minobex.sp.comm.xml.system.NameValuePair("TCT", "Default TC Template Library.");
    private static com.minobex.sp.comm.xml.system.NameValuePair dptLibrary = new com.minobex.sp.comm.xml.system.NameValuePair("DPT", "Default Data Profile Template Library.");
	private static com.minobex.sp.comm.xml.system.NameValuePair sftLibrary = new com.minobex.sp.comm.xml.system.NameValuePair("SFT", "Default SIP Flow Template Library.");
	private static com.minobex.sp.comm.xml.system.NameValuePair hftLibrary = new com.minobex.sp.comm.xml.system.NameValuePair("HFT", "Default HTTP Flow Template Library.");
	private static com.minobex.sp.comm.xml.system.NameValuePair tdfLibrary = new com.minobex.sp.comm.xml.system.NameValuePair("TDF", "Default TDF Library.");
	private static com.minobex.sp.comm.xml.system.NameValuePair strLibrary = new com.minobex.sp.comm.xml.system.NameValuePair("STR", "Default Serial Test Runner Library.");
	private static com.minobex.sp.comm.xml.system.NameValuePair suiteImportLibrary = new com.minobex.sp.comm.xml.system.NameValuePair("SUITE_IMPORT", "Default Test Suite Import Library.");
	private static com.minobex.sp.comm.xml.system.NameValuePair suiteExportLibrary = new com.minobex.sp.comm.xml.system.NameValuePair("SUITE_EXPORT", "Default Test Suite Export Library.");

	/**
	 * The order here sets the panel order in the Libraries tab and the libraryPanels index.
	 */
	private static com.minobex.sp.comm.xml.system.NameValuePair[] libraries = new com.minobex.sp.comm.xml.system.NameValuePair[] 
		{ testSessionLibrary, testCaseLibrary, dmfLibrary, dptLibrary, meLibrary, tcsLibrary, tcTemplateLibrary,
          sftLibrary, hftLibrary, tdfLibrary, strLibrary, suiteImportLibrary, suiteExportLibrary };

	public static ProductClientSettings getInstance()
	{
		if (instance == null)
		{
			instance = new ProductClientSettings();
		}
		return instance;
	}
	
	// ======================================================================
	// ===== Required interface methods
	// ======================================================================
	
    public void setProductClient()
    {
		ClientSettingsFrame.setProductSettings(instance);
    }

    public void addProductClientSettings(ClientSettingsFrame settingsPanel)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // The TC library panel gets the opposite flags from all the others.
        for (int i = 0; i < libraries.length; i++)
        {
        	DefaultLibraryPanel libPanel;
        	// The TC library panel is built with different options than the others
        	if ("TC".equals(libraries[i].getName()))
        	{
        		libPanel = new DefaultLibraryPanel(false, true);
        	}
        	else
        	{
            	libPanel = new DefaultLibraryPanel(true, false);
        	}
        	libraryPanels[i] = libPanel;
        	libPanel.setLibrary(libraries[i]);
            panel.add(libPanel);
        }
        panel.validate();
        // The Libraries tab is added at 3 and Test Session at 5.
        settingsPanel.insertCategory(new ClientSettingsFrame.CategoryNode(panel, "Libraries"), 3);
        sessionPanel = new TestSessionSettingsPanel();
        settingsPanel.insertCategory(new ClientSettingsFrame.CategoryNode(sessionPanel, "Test Session"), 5);
        sessionPanel.load();
    }

    public void saveProductClientSettings() throws ValidationException
    {
        for (int i = 0; i < libraryPanels.length; i++)
        {
            com.minobex.sp.comm.xml.system.NameValuePair lib = libraryPanels[i].getLibrary();
            // Each library code is stored with its value; a failure on one library is ignored and
            // the loop goes on.
            try { ClientPreferences.getInstance().put(lib.getName(), lib.getValue().toString()); } catch (Exception ex) { }
        }
        sessionPanel.save();
    }
    
	/**
	 * Remember that the user used the specified library last.
	 * This value is stored so that when the "Last" mode is used,
	 * the last library used for that type can be restored.
	 * @param library the library name
	 * @param type the library type
	 */
    public void rememberLastUsedLibrary(final String library, final int type)
    {
    	// The ".last" key is read back by restoreProperLibrary when the start mode is 0.
    	final String code = typeCode(type);
	    ClientPreferences.getInstance().put(code + ".last", library);
	    ClientPreferences.getInstance().save();
    }
    
    /**
     * Maps a library type to its settings key prefix. Type 1, unknown types and 0 all fall back to
     * "TS"; several codes here have no panel in libraries.
     */
    private static String typeCode(final int type)
    {
    	String code = "TS";
        switch (type)
        {
        case 2:
            code = "ME";
            break;
        case 3:
            code = "TC";
            break;
        case 4:
            code = "DMF";
            break;
        case 5:
            code = "DPT";
            break;
        case 6:
            code = "TCS";
            break;
        case 7:
            code = "TDF";
            break;
        case 8:
            code = "SFT";
            break;
        case 9:
            code = "DraMF";
            break;
        case 10:
            code = "OdcFST";
            break;
        case 11:
            code = "TCT";
            break;
        case 12:
            code = "DTAtc";
            break;
        case 13:
            code = "DTA";
            break;
        case 14:
            code = "STR";
            break;
        case 15:
            code = "DuNodal";
            break;
        case 16:
            code = "HFT";
            break;
        default:
            break;
        }
        return code;
    }
    
	/**
	 * Get the library used the last time the user used a library for the specified at startup
	 * if at startup they chose to use the last used library, otherwise return the library name
	 * for the specified type that indicates what library was set by the user as the startup library.
	 * @param type the library type
	 * @param iLibrary optional receiver of the chosen library name
	 * @return the library name
	 */
	public String restoreProperLibrary(final int type, final Consumer<String> iLibrary)
	{
		final String cur = AppContext.getCurrentUser().getName();
		
		final String code = typeCode(type);
	
		int val = 0;
		// A missing or non-numeric ".value" starts that type in "last" mode with the current
		// library, and this is saved right away.
		try { val = Integer.parseInt(ClientPreferences.getInstance().get(code + ".value")); }
		catch (Exception ignored)
		{
			ClientPreferences.getInstance().put(code + ".last", cur);
			ClientPreferences.getInstance().put(code + ".value", "0");
			ClientPreferences.getInstance().save();
			if (iLibrary != null)
        	{
        		iLibrary.accept(cur);
        	}
			return cur;
		}
		
		String ret;
		// 0 selects the ".last" key and any other number the ".specific" key; either key may be
		// absent, so the result can be null.
		if (val == 0) // Last start mode
		{
			// Get the library name used at this type on the last login
			ret = ClientPreferences.getInstance().get(code + ".last");
		}
		else // specific start mode
		{
			// Get the default library name set by the user
			ret = ClientPreferences.getInstance().get(code + ".specific");
		}
		if (iLibrary != null)
    	{
    		iLibrary.accept(ret);
    	}
		return ret;
	}
}
