/*
 * Keeps a per-server disk cache of test-case jars and their spec XML, loads launcher classes from
 * those jars, and hands them out by test-case type. initialize() creates the singleton, and both
 * the constructor and any later initialize() call start a background thread that walks the
 * repository items from ConfigInfoCache, downloads stale jars when loading on start is enabled,
 * and refills the shared cache map. loadTestCase serves callers on demand: it reuses a cached
 * launcher, reloads one whose launcher is null, or downloads the jar when versions differ.
 * Downloads run on their own thread, and downloadJar reads the outcome through the shared
 * downloadResult field.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientPrefKeys;
import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.client.framework.ClientSession;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressControllerInterface;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.JarClassLoader;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.XmlMessageParser;
import com.minobex.sp.product.coast.testcase.LauncherInterface;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.MenuComponent;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public final class TestCaseManager
{
    /**
     * Stays null until initialize() is first called, so getInstance returns null before that.
     */
    private static TestCaseManager instance = null;
    /**
     * Built from the session data dir and server address with colons replaced, e.g. "host:8080"
     * gives "testcases/host-8080"; every file name is checked against it by cacheFile.
     */
    private final File cacheDir;
    /**
     * Keyed by test-case type, which is the repository item name. loadAllTestCases clears and
     * refills it on the init thread while loadTestCase reads and writes it from the caller's
     * thread.
     */
    final HashMap<String, CachedTestCase> cache = new HashMap<>(25);
    /**
     * Written by TestCaseDownloader.run on the download thread and read by downloadJar after
     * waiting; null means the download failed, timed out or had an invalid name.
     */
    private ServerResponse downloadResult = null;
    /**
     * True only when the skip preference is exactly "false" and a GUI with a main menu exists; the
     * dialog's Skip button can clear it mid-run, which stops further downloads in
     * loadAllTestCases.
     */
    private boolean loadOnStart = false;
    /**
     * Set true before the init thread starts and false in that thread's finally block.
     */
    private boolean loading = false;
    /**
     * Evaluated once, when the singleton is constructed.
     */
    private final boolean guiAvailable = ClientSession.getInstance().isGuiEnabled() && !GraphicsEnvironment.isHeadless();
    private static final AppLogger log = AppLogger.getInstance();

    public static TestCaseManager getInstance()
    {
    	return instance;
    }
    
    /**
     * The first call builds the instance, whose constructor starts the async init; later calls
     * rerun startAsyncInit on the same instance, which clears and refills the cache.
     */
    public static void initialize() {
    	if(instance == null) {
    		instance = new TestCaseManager();
    	}
    	else {
    		instance.startAsyncInit();
    	}
    }
    
    private TestCaseManager()
    {
        cacheDir = new File(ClientSession.getInstance().getDataDir(), "testcases/" + ClientSession.getInstance().getServerAddress().replace(":", "-"));
        // The directory is created before the async init starts, since downloads and spec writes
        // go into it.
        if (cacheDir.exists() == false)
        {
            cacheDir.mkdirs();
        }
       	startAsyncInit();
    }

    public final boolean isLoading()
    {
    	return loading;
    }
    
    /**
     * Load a test case for a future OCM
     * @param progressController optional gui
     * @param tc the user's requested information
    */

    public final LauncherInterface loadTestCase(ProgressControllerInterface progressController, ScriptInfo tc)
    {
    	// Three outcomes: a cached entry with the same version but a null launcher is reloaded
    	// from the cached jar; a missing entry or a different version triggers a download; a
    	// cached entry with the same version and a launcher is returned as is. Example: cached
    	// version "2" and requested "3" fall into the download branch and log a mismatch.
    	if(tc == null) throw new NullPointerException("TC is null");
    	CachedTestCase cachedTestCase = this.cache.get(tc.getType());
    	boolean download = false,
    			reload = false;
    	
    	// check version
    	if(cachedTestCase != null && cachedTestCase.launcher == null && tc.getVersion().equals(cachedTestCase.repoItem.getVersion()))
    	{ 		
    		reload = true;
    	}
    	else if(cachedTestCase == null || !tc.getVersion().equals(cachedTestCase.repoItem.getVersion()))
    	{
    		if(cachedTestCase != null)
    		{
    			ClientLog.log("Test case " + tc.getType() + ":" + tc.getClassName() + " version mismatch: " + tc.getVersion() + "!=" + cachedTestCase.repoItem.getVersion());
    		}
    		else
    		{
    			ClientLog.log("Test case " + tc.getType() + ":" + tc.getClassName() + " not loaded");
    		}
    		download = true;
    	}

		if(reload)
    	{
    		ClientLog.log("Test case " + tc.getType() + ":" + tc.getClassName() + " being reloaded from cache for feature updates");
    	   	// On reload the class name comes from the cached item's meta2 value, which the
    	   	// download branch sets to the class name.
    	   	cachedTestCase.launcher = loadLauncher(cachedTestCase.repoItem.getMeta2(), tc.getType());
    		if(cachedTestCase.launcher == null)
    		{
    			// Dropping the entry means the next call finds no cached entry and takes the
    			// download branch instead.
    			cache.remove(tc.getType());  // forget about this one
    			return null;
    		}
    			
    		// now initialize this launcher
    		try
    		{
   	    		// The launcher is created and tested; test() returns an error text or null. If
   	    		// either throws, the failure is only logged and the launcher is still returned.
   	    		cachedTestCase.launcher.create(new TestCaseSystem(new TsInfo(), null));
   	    		String err = cachedTestCase.launcher.test();
   	    		if(err != null) ClientLog.log(err);
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			ClientLog.log("Warning: Failed to init test case: " + tc.getName() + ":" + cachedTestCase.launcher.test());
    		}
    	}

    	if(download)
    	{
    		// downloadJar has already logged the failure and shown any dialog, so the caller only
    		// gets null.
    		if(downloadJar(progressController, tc.getType()) == false)
    		{
    			return null;
    		}    		
    		// The new entry takes the request's repository item with name, version and meta2
    		// overwritten by type, version and class name, so the spec written as "<type>.xml"
    		// carries what loadAllTestCases later compares and loads.
    		cachedTestCase = new CachedTestCase();
    		cachedTestCase.repoItem = tc.getRepositoryItem();
    		cachedTestCase.repoItem.setName(tc.getType());
    		cachedTestCase.repoItem.setVersion(tc.getVersion());
    		cachedTestCase.repoItem.setMeta2(tc.getClassName()); 

    		// The spec is written before the launcher loads, so it stays on disk even when loading
    		// fails and nothing is added to the cache.
    		saveSpecXml(cachedTestCase.repoItem);
    		cachedTestCase.launcher = loadLauncher(tc.getClassName(), tc.getType());
    		if(cachedTestCase.launcher == null) return null;  // forget about this one

    		ClientLog.log("Test Case loaded to cache: " + tc.getType() + " - v" + cachedTestCase.repoItem.getVersion());
    		cache.put(tc.getType(), cachedTestCase);
    		saveSpecXml(tc.getRepositoryItem());
    		// Need to reload the config info cache repository items
    		ConfigInfoCache.getInstance().getRepositoryItems();
    		// now initialize this launcher
    		try
    		{
   	    		cachedTestCase.launcher.create(new TestCaseSystem(new TsInfo(), null));
   	    		String err = cachedTestCase.launcher.test();
   	    		if(err != null) ClientLog.log(err);
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			ClientLog.log("Warning: Failed to init test case: " + tc.getType() + ":" + cachedTestCase.launcher.test());
    		}
    	}
    		    	
    	// cachedTestCase is non-null here on every path: the reload branch, the download branch,
    	// or the up-to-date case that skipped both.
    	return cachedTestCase.launcher;
    }

    /**
     * Walks every script of every session, skipping ones without a class name or with a launcher
     * already attached. It stops at the first failure and returns its message, leaving earlier
     * scripts with their launchers; null means all needed launchers were attached. A null progress
     * controller lets the downloader open its own dialog.
     */
    public final String attachLaunchers(MasterSessionInfo si)
    {
    	for(ScenarioInfo psc : si.getSessions().toArray(new ScenarioInfo[]{}))
    	{
    		for(ScriptInfo tc : psc.getTestCases())
    		{
        		if(tc.getClassName() == null  || tc.getLauncher() != null) continue;
        		tc.setLauncher(loadTestCase(null, tc));
        		if(tc.getLauncher() == null) return "Unable to use test case '" + tc.getName() + "'"; 
    		}
    	}
    	return null;
    }

    /**
     * Resolves the name inside cacheDir and compares canonical paths, so a name like "../x.jar"
     * resolves outside the directory and raises FileNotFoundException instead of returning a file.
     */
    private File cacheFile(String name) throws FileNotFoundException
    {
        File file = new File(cacheDir, name);
        try
        {
            if (file.getCanonicalFile().toPath().startsWith(cacheDir.getCanonicalFile().toPath()))
            {
                return file;
            }
        }
        catch (IOException e)
        {
            throw new FileNotFoundException(file.getPath() + ": " + e);
        }
        throw new FileNotFoundException(file.getPath());
    }

    /**
     * Reads the whole "<type>.xml" file as text. A missing or rejected file is rethrown to the
     * caller; any other read error is logged and null is returned.
     */
    private final String readSpecXml(String tcType) throws FileNotFoundException
    {
        String path = cacheFile(tcType + ".xml").getAbsolutePath();
        String txt = null;
        try {
            FileReader fr = new FileReader(path);
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[1024];
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ( (len = fr.read(buf)) > 0) {
                sb.append(buf, 0, len);
            }
            fr.close();
            txt = sb.toString();
        } catch (FileNotFoundException e) {
            log.warn("TestCaseClassLoader: " + e);
            throw e;
        } catch (Exception e) {
            ClientLog.log("Can't open test case spec xml: " + tcType + ":" + e);
            log.warn("TestCaseClassLoader: " + e);
        }
        return txt;
    }

    /**
     * Writes the item's formatted XML to "<name>.xml" in the cache; any exception is printed and
     * false is returned, true only after the file is closed.
     */
    private final boolean saveSpecXml(RepositoryItemInfo item)
    {
    	RepositoryItemInfoElement tcXml = new RepositoryItemInfoElement();

    	boolean close = false;
    	PrintWriter out;
    	try
    	{
        	tcXml.setRepositoryItemInfo(item);
        	String path = cacheFile(item.getName() + ".xml").getAbsolutePath();
    		out = new PrintWriter(new FileWriter(path));
    		out.print(tcXml.formatElement());
    		out.flush();
    		out.close();
    		close = true;
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return close;
    }

    /**
     * Returns null when the spec file is missing, unreadable, fails formatting or fails parsing;
     * loadAllTestCases treats null as an out-of-date entry.
     */
    private final RepositoryItemInfo loadRepositoryItem(String tcType)
    {
    	XmlMessageParser itemResp = new XmlMessageParser();
    	RepositoryItemInfoElement tcXml = new RepositoryItemInfoElement();
    	
    	String xml;
        try
        {
            xml = readSpecXml(tcType);
        }
        catch(FileNotFoundException e)
        {
            String err = "Test case xml needed for " + tcType;
            log.warn("TestCaseClassLoader: " + err);
            return null;
        }
        if(xml == null)
        {
            ClientLog.log("Can't load test case spec xml file: " + tcType);
            String err = "Failed to load test case xml for " + tcType;
            log.warn("TestCaseClassLoader: " + err);
            return null;
        }
    	
        itemResp.setXml(xml);
		// The parser must accept its own formatted version of the text before the content is
		// parsed.
		if(itemResp.applyFormat(itemResp.format(true)) == false)
		{
			ClientLog.log("ERR in file " + xml + ": " + itemResp.getErrors());
			log.error("TestCaseClassLoader: Failed to format test case msg");
			return null;
		}
		
		// A null content is treated like a parse failure.
		if (null != itemResp.getContent() && tcXml.parseElement(itemResp.getContent()) == true)
        {
			return tcXml.getRepositoryItemInfo();
        }
		else 
		{
		    log.error("TestCaseClassLoader: Failed to parse test case");
		    return null;
		}
    }
    
    private final LauncherInterface loadLauncher(String className, String tcType)
    {
        // The class is expected in a package named by the lower-cased class name; Locale.ROOT
        // keeps the lower-casing independent of the user's locale. For example "Foo" becomes
        // com.minobex.sp.product.coast.testcase.foo.Foo.
        String fullClassName = "com.minobex.sp.product.coast.testcase." + className.toLowerCase(Locale.ROOT) + "." + className;
        // The jar is opened with the class loader that loaded LauncherInterface as the parent
        // argument; any error opening it returns null.
        final JarClassLoader jarClassLoader;
       	try
    	{
        	String path = cacheFile(tcType + ".jar").getAbsolutePath();
        	ClassLoader system = LauncherInterface.class.getClassLoader();
        	jarClassLoader = new JarClassLoader(path, system);
    	}
    	catch(Throwable re)
    	{
    		ClientLog.log("Failed to open jar from cache:" + tcType + ":" + className + ":" + re);
    		log.error("TestCaseClassLoader: " + AppLogger.getStackTrace(re));
    		return null;
    	}
    	
       	Class<?> loadClass;
        try 
        {
        	// The second argument asks the loader to resolve the class as it loads it.
        	loadClass = jarClassLoader.loadClass(fullClassName, true);
        }
        catch(ClassNotFoundException cnfe)
        {
        	ClientLog.log("Failed to load from cache:" + tcType + ":" + className + ":" + cnfe);
        	log.error("TestCaseClassLoader: " + AppLogger.getStackTrace(cnfe));
        	return null;
        }
        catch(Throwable re)
        {
        	ClientLog.log("Failed to load from cache:" + tcType + ":" + className + ":" + re);
    		log.error("TestCaseClassLoader: " + AppLogger.getStackTrace(re));
        	return null;
        }

        final Class<?> findClass = loadClass;
        // Only interfaces the class declares directly are checked, by name, so a class that gets
        // LauncherInterface through a superclass or a subinterface counts as not implementing it.
        Class<?>[] ifaces = findClass.getInterfaces();
        boolean found = false;
        LauncherInterface instance = null;
        for (int i = 0; i < ifaces.length; ++i)
        {
            if (ifaces[i].getName().equals(LauncherInterface.class.getName()))
            {
                found = true;
                try
                {
                    // A public no-argument constructor is required; any failure to instantiate
                    // returns null.
                    instance = (LauncherInterface) findClass.getDeclaredConstructor().newInstance();
                    break; 
                }
                catch (InstantiationException e)
                {
                	ClientLog.log("Failed to instantiate:" + tcType + ":" + className + ":" + e);
                	log.error(AppLogger.getStackTrace(e));
                	e.printStackTrace();
                    return null;
                }
                catch (IllegalAccessException e)
                {
                	ClientLog.log("Not allowed to instantiate:" + tcType + ":" + className + ":" + e);
                	log.error(AppLogger.getStackTrace(e));
                    e.printStackTrace();
                    return null;
                }
                catch (ClassCastException e)
                {
                	ClientLog.log("Invalid Class:" + tcType + ":" + className + ":" + e);
                	log.error(AppLogger.getStackTrace(e));
                    e.printStackTrace();
                    return null;
                }
                catch (Throwable e)
                {
                	ClientLog.log("Unknown error:" + tcType + ":" + className + ":" + e);
                	log.error(AppLogger.getStackTrace(e));
                    e.printStackTrace();
                    return null;                	
                }
            }        
        }

        // When no matching interface is found, instance is still null and null is returned.
        if (!found)
        {
        	ClientLog.log("Doesn't implement: " + LauncherInterface.class.getName());
            log.error("TestCaseClassLoader: Test Case " + tcType + " doesn't implement interface");
        }

        return instance;
    }

    /**
     * Download a test case on demand.
     * Called from GUI thread synchronously.
     * Called from non-GUI thread synchronously.
     * 
     */
    final class TestCaseDownloader implements Runnable
    {
        private String testCaseName;
    	/**
    	 * For type "abc" this becomes "repo/type3/uid-3/abc.jar" on the server.
    	 */
    	private String repoPath;
    	/**
    	 * Null when cacheFile rejects the name, in which case run logs and returns without setting
    	 * downloadResult.
    	 */
    	private String localPath;
    	private ProgressControllerInterface progress = null;
    	/**
    	 * Cleared under this object's lock at the end of run and read by downloadJar; downloadJar
    	 * also clears it on timeout so a late result is not stored.
    	 */
    	boolean running = true;

        TestCaseDownloader(ProgressControllerInterface progressController, String tcType)
        {
            testCaseName = tcType;
            repoPath = "repo/type3/uid-3/" + testCaseName + ".jar";
            if (cacheDir.exists() == false)
            {
                cacheDir.mkdirs();
            }
            try
            {
                localPath = cacheFile(tcType + ".jar").getAbsolutePath();
            }
            catch (FileNotFoundException e)
            {
                localPath = null;
            }
            progress = progressController;
        }

        public final void run()
        {
        	// Reset first so a result left from an earlier download is never read as this one's.
        	downloadResult = null;
            try
            {
                if(localPath == null)
                {
                    ClientLog.log("Invalid test case name: " + testCaseName);
                    return;
                }
                if(guiAvailable)
                {
                	MainMenu main = MainMenu.getInstance();
                	// With a GUI but no controller from the caller, the downloader opens its own
                	// progress dialog over the main menu.
                	if(progress == null && main != null)
                	{
                		progress = new ProgressDialog(main, "Download",
                						"Test case '" + testCaseName + "' being updated, please wait", 
                						new ProgressDialog.ProgressDialogOptions(false, false));
                	}
                }
        		
                ClientLog.log("--downloading from TAS");
            	if(progress != null) progress.init("Download Progress", "Downloading " + testCaseName);

                
            	ServerConnection sc = ServerConnection.getInstance();
				// Progress goes to the controller, the 30000 value is passed as the timeout
				// argument, and the jar is written to localPath.
				ServerResponse ds = sc.download(repoPath, localPath, 30000, progress);
   				// After downloadJar gave up and cleared running, the response is discarded, so
   				// downloadResult stays null.
   				if(this.running)
   				{
					downloadResult = ds;
				}
            }
            catch (Exception ex)
            {
            	log.error("TestCaseClassLoader: loader failed " + AppLogger.getStackTrace(ex));
            }
            finally {
                // Clearing the flag and notifying under the lock wakes a waiting downloadJar; the
                // progress controller is then closed whatever the outcome.
                synchronized (this) {
                    this.running = false;
                    this.notifyAll();
                }
                if (progress != null) {
                    progress.done();
                }
                progress = null;
            }
        }
    }

    /**
     * Synchronized on the manager, so only one download at a time passes through the shared
     * downloadResult. On the event dispatch thread the method pumps events itself so the GUI keeps
     * painting while it waits; other threads block for up to 60 seconds. Returns true only when
     * the download finished with status 200 and was not canceled.
     */
    private synchronized boolean downloadJar(ProgressControllerInterface progressController, String tcType)
    {
        try {
            TestCaseDownloader tcLoader = new TestCaseDownloader(progressController, tcType);
            Thread t = new Thread(tcLoader, "TCLoader-" + tcType);
            t.start();
            if (guiAvailable && SwingUtilities.isEventDispatchThread())
            {
                EventQueue evtQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                // getNextEvent blocks until an event arrives, so after the download ends the loop
                // exits on the next event it takes; this path has no timeout.
                while(tcLoader.running)
                {
                    Object source;
                    AWTEvent evt = evtQueue.getNextEvent();
                    source = evt.getSource();
                    // Events are dispatched the way the event queue would: active events run
                    // themselves, and component or menu events go to their source; others are
                    // logged and dropped.
                    if(evt instanceof ActiveEvent)
                    {
                        ((ActiveEvent)evt).dispatch();
                    }
                    else if (source instanceof Component)
                    {
                        ((Component)source).dispatchEvent(evt);
                    }
                    else if (source instanceof MenuComponent)
                    {
                        ((MenuComponent)source).dispatchEvent(evt);
                    }
                    else
                    {
                        ClientLog.log("Unable to dispatch: " + evt);
                    }
                }
            }
            else
            {
                synchronized (tcLoader)
                {
                    // Checking the flag under the lock before waiting means a notify that already
                    // happened is not missed.
                    if (tcLoader.running)
                    {
                        // After a 60000 ms timeout the flag is cleared so run will not store its
                        // result, and the thread is interrupted.
                        tcLoader.wait(60000);
                        if (tcLoader.running)
                        {
                            // Lock up, interrupt it 
                            tcLoader.running = false;
                            t.interrupt();
                            ClientLog.log("TC Loading locked up, interrupted");
                        }
                    }
                }
            }
        }
        catch (InterruptedException e)
        {
            ClientLog.log("TC Loading interrupted");
        }
        finally 
        {
            if (progressController != null) {
                progressController.done();
            }
        }

        // A canceled download returns false with a warning even if a result arrived.
        if (progressController != null && progressController.isCanceled()) 
        {
            Dialogs.ShowWarningDialog(MainMenu.getInstance(), "Test case download was canceled.");
            return false;
        }

        // A null result shows an error with the connection's status message, but only when a main
        // menu exists.
        if (downloadResult == null)
        {
            ClientLog.log("--failed to download");
            if(MainMenu.getInstance() != null)
            {
                Dialogs.ShowErrorDialog(MainMenu.getInstance(), "Error loading test case '" + tcType + "' from the server."
                        + ServerConnection.getInstance().getStatusMessage());
            }
            return false;
        }

        // Any status other than 200, e.g. 404, is a failure and its message is shown.
        if (downloadResult.getStatus() != 200)
        {
            ClientLog.log("--failed to download: " + downloadResult.getMessage());          
            if(MainMenu.getInstance()!=null){
                Dialogs.ShowErrorDialog(MainMenu.getInstance(), "Error loading test case '" + tcType + "' from the server. " + downloadResult.getMessage());
            }
            return false;
        }
        ClientLog.log("--downloaded");
       	return true;
    }
    
    public final void startBackgroundLoad()
    {
    	// Starts a separate TestCaseLoadThread given this manager; unlike startAsyncInit it does
    	// not set the loading flag.
    	new TestCaseLoadThread(this).start();
    }
    
    /**
     * Reads the skip preference and decides whether jars may be downloaded during init. A missing
     * preference reads as null, so "false".equals(null) is false and loading on start is skipped;
     * only the exact value "false" enables it, and a GUI with a main menu is also required. The
     * dialog is built here, after loadOnStart is set, because its constructor reads that flag.
     */
    final void startAsyncInit()
    {
		final ClientPreferences pref = ClientPreferences.getInstance();
		String loadKey = ClientPrefKeys.ALWAYS_SKIP_TC_LOADING.getKey();
		String skipLoading = pref.get(loadKey);
		String loadingTitle = "Initializing & Loading Test Cases";
		loadOnStart = "false".equals(skipLoading);
		if(!guiAvailable || MainMenu.getInstance() == null)
		{
			loadOnStart = false;
		}
					
		if(loadOnStart == false)
		{
			ClientLog.log("Skipping TC Update Jar Loading");
			loadingTitle = "Initializing Test Cases";
		}
		// The dialog exists only with a GUI and a main menu; with null, the loader runs without
		// progress display or downloads that need a dialog.
		final LoadProgressDialog lpd= guiAvailable && (MainMenu.getInstance() != null) ? new LoadProgressDialog(loadingTitle, loadKey, pref) : null;
					
		Thread t = new Thread("JarInitializerAndLoader")
		{
			public void run()
			{
				try 
				{
					loadAllTestCases(lpd);
				}
				catch(Exception ex)
				{
					ClientLog.log("Exception initializing test cases");
					ClientLog.log(AppLogger.getStackTrace(ex));
				}
				finally
				{
					// Cleared in finally so isLoading turns false even when loading throws.
					loading = false;
				}
			}
		};
		// Set before start, so isLoading is already true when this method returns.
		loading = true;
		t.start();
    }
    
    /**
     * Progress display for the init run: caseBar counts repository items through advance, while
     * detailBar shows download percentages through update and done. It never reports cancellation,
     * and its Skip button clears loadOnStart.
     */
    final class LoadProgressDialog implements ProgressControllerInterface
    {
    	private JPanel panel = new JPanel();
    	JProgressBar caseBar = new JProgressBar();
		JProgressBar detailBar = new JProgressBar();
    	private JLabel totalLabel = new JLabel();
		private JLabel caseLabel = new JLabel();
    	JDialog dialog;

  	  	public LoadProgressDialog(String prefix, final String prefKey, final ClientPreferences prefs)
  	  	{
  	  		try
  	  		{  	  			
  	  			// Sizes are fixed so the non-resizable dialog packs to the same layout every time.
  	  			panel.setPreferredSize(new Dimension(262, 115));
  	  			panel.setLayout(new FlowLayout());
  	  			totalLabel.setPreferredSize(new Dimension(254, 20));
  	  			totalLabel.setHorizontalAlignment(SwingConstants.CENTER);
  	  			totalLabel.setText("Total Progress");
  	  			panel.add(totalLabel);
  	  			detailBar.setPreferredSize(new Dimension(254, 20));
  	  			detailBar.setStringPainted(true);
  	  			panel.add(detailBar);
  	  			caseLabel.setPreferredSize(new Dimension(254, 20));
  	  			caseLabel.setHorizontalAlignment(SwingConstants.CENTER);
  	  			caseLabel.setText("Current Test Case");
  	  			panel.add(caseLabel);
  	  			caseBar.setPreferredSize(new Dimension(254, 20));
  	  			caseBar.setStringPainted(true);
  	  			panel.add(caseBar);
  	  			
  	  			JPanel bottomPanel = new JPanel();
  	  			
  		    	// A modal dialog over the main menu, blocking only windows in its own document; it
  		    	// is shown later by showDialog and only when a download is attempted.
  		    	dialog = new JDialog(MainMenu.getMainMenu(), prefix, true);
    	        dialog.getContentPane().setLayout(new BorderLayout());
    	        dialog.getContentPane().add(panel, BorderLayout.NORTH);
    	        dialog.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
    	        dialog.setResizable(false);
    	        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    	        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

    	        // The skip controls appear only when loading on start; the checkbox starts
    	        // unchecked because loadOnStart is true here.
    	        if(loadOnStart)
    	        {
	    	        final JCheckBox skipLoading = new JCheckBox("Always skip");
	    	        skipLoading.setToolTipText("Remember to not load test cases on login for this TAS");
	    	        skipLoading.setSelected(!loadOnStart);
	    	        final JButton skip = new JButton("Skip Loading");
	    	        skip.setToolTipText("Skip the loading of test cases, they will be loaded when used");
	    	        skip.addActionListener(new ActionListener()
	    	        {
						@Override
						public void actionPerformed(ActionEvent e)
						{
							// Clicking Skip swaps the controls for a notice and clears
							// loadOnStart, so later items in loadAllTestCases are not downloaded;
							// with "Always skip" checked it stores "true", so later runs of
							// startAsyncInit skip loading.
							bottomPanel.remove(skip);
							bottomPanel.remove(skipLoading);
							bottomPanel.add(new JLabel("Test cases won't be loaded until used"));
							dialog.getContentPane().validate();
							
							loadOnStart = false;
							if(skipLoading.isSelected()) 
							{
								ClientLog.log("Skip TC Jar Loading on Login Always");
								prefs.put(prefKey, "true");
								prefs.save();
							}
						}
	    	        	
	    	        });
	    	        bottomPanel.add(skipLoading);
	    	        bottomPanel.add(skip);
  	  			}
    	        else
    	        {
    	        	bottomPanel.add(new JLabel("Test cases won't be loaded until used"));
    	        }
    	        dialog.pack();
  	  		}  	  		
  	  		catch (Exception e)
  	  		{
  	  			e.printStackTrace();
  	  		}  	  		
  	    }

		@Override
		public void update(int percentage) {
			// A null detail leaves the bar's current text unchanged.
			update(percentage, null);
		}

		@Override
		public void update(final int percentage, final String detail) {
			// Swing changes go through invokeLater because these calls come from the loader and
			// download threads. A negative percentage leaves the value unchanged, e.g.
			// update(message) passes -1 and changes only the text.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (detail != null) {
						detailBar.setString(detail);
					}
					if (percentage >= 0) {
						detailBar.setValue(percentage);
					}
				}
			});
		}

		@Override
		public void update(String message) {
			update(-1, message);
		}

		@Override
		public void done() {
			// Runs after each download, so the detail bar reads "Complete" until the next download
			// updates it.
			detailBar.setValue(100);
			detailBar.setString("Complete");
		}

		@Override
		public boolean isCanceled() {
			// Always false, so downloadJar's cancel branch is never taken for this controller.
			return false;
		}

		@Override
		public void init(String title, String message) {
		}

		/**
		 * i is one-based, e.g. the third of ten items shows "3 of 10" with that item's name.
		 */
		public void advance(int i, String name) {
			caseBar.setValue(i);
			caseBar.setString(i + " of " + caseBar.getMaximum());
			caseLabel.setText(name);
		}
    }
    
	/**
	 * Shows the dialog on the event dispatch thread only if it exists and is not already visible;
	 * a run where every item is current never shows it.
	 */
	private static void showDialog(final LoadProgressDialog d)
	{
		if(d != null && d.dialog != null && d.dialog.isVisible() == false)
		{
			SwingUtilities.invokeLater(new LoadProgressDialogShower(d));
		}
	}

	/**
	 * Launcher may be null; repoItem's version is what loadTestCase compares with the requested
	 * version.
	 */
	final static class CachedTestCase
    {
        LauncherInterface launcher;
        RepositoryItemInfo repoItem;
    }

    /**
     * Rebuilds the cache from the repository items. Each item with a class name is checked against
     * its cached spec, downloaded when stale or when its jar will not load (only while
     * loadOnStart), then loaded, created, tested and stored. While this runs, loadTestCase on
     * another thread can find entries missing and take the download path.
     */
    private final void loadAllTestCases(LoadProgressDialog d)
    {
    	ClientLog.log("Loading TCs/Initializing TC cache");
    	// Clearing first means only items that load in this run end up in the cache.
    	cache.clear();
    	CachedTestCase cachedTestCase;
    	RepositoryItemInfo[] repoItems = ConfigInfoCache.getInstance().getRepositoryItems();
    	LoadProgressDialog lpd = d;
    	if(lpd != null)
    	{
    		// The item count sets caseBar's range so advance can show i of total.
    		lpd.caseBar.setMaximum(repoItems.length);
    	}
          for (int i = 0; i < repoItems.length; ++i) 
          {
			// With a GUI, a hidden or missing main menu together with a missing or dead server
			// connection ends the run early.
			if(guiAvailable && 
						(MainMenu.getMainMenu() == null || !MainMenu.getMainMenu().isVisible()) &&
						(ServerConnection.getInstance() == null || !ServerConnection.getInstance().isAlive()))
			{
            	ClientLog.log("TC Initialization aborted due to logout");
				return;
			}
        	if(d != null)
        	{
        		lpd.advance(i + 1, repoItems[i].getName());
        	}
        	// Items without a class name in meta2 are skipped and never cached.
        	if(repoItems[i].getMeta2() == null)
        	{
        		continue;
        	}
        	
        	RepositoryItemInfo cachedItem = loadRepositoryItem(repoItems[i].getName());
        	// A missing spec or a version that differs from the server's, e.g. "1.2" cached
        	// against "1.3", means the jar must be fetched first.
        	if(cachedItem == null || !cachedItem.getVersion().equals(repoItems[i].getVersion()))
        	{
        		// we want it but it's not up to date for this TAS
        		showDialog(d);
        		// With loadOnStart false, downloadJar is never called and the stale item is
        		// skipped.
        		if(loadOnStart && downloadJar(d, repoItems[i].getName()))
        		{
        			saveSpecXml(repoItems[i]);
        		}
        		else
        		{
        			ClientLog.log("Test case " + repoItems[i].getName() + " needs updating, not loaded to client");
        			continue;
        		}
        	}        	
        	
       		// Even with a current spec the jar may be missing or unloadable; then, while
       		// loadOnStart holds, it is downloaded once more and loading is retried.
       		LauncherInterface tcl = loadLauncher(repoItems[i].getMeta2(), repoItems[i].getName());
       		if(tcl == null && loadOnStart) 
       		{
               	showDialog(d);
       			if(downloadJar(d, repoItems[i].getName()))
       			{
	       			tcl = loadLauncher(repoItems[i].getMeta2(), repoItems[i].getName());
	       		}
       			else
       			{
            			ClientLog.log("Couldn't load test case from TAS: " + repoItems[i].getName());
        		}
       		}
       		
       		if(tcl != null)
       		{
	        	cachedTestCase = new CachedTestCase();
	        	cachedTestCase.launcher = tcl;
	        	cachedTestCase.repoItem = repoItems[i];
	        	
	        	// The entry stores the server's item, not the cached spec read from disk.
	        	cache.put(repoItems[i].getName(), cachedTestCase);
	    		
	    		// now initialize this launcher
	    		try
	    		{
	   	    		cachedTestCase.launcher.create(new TestCaseSystem(new TsInfo(), null));
	   	    		String err = cachedTestCase.launcher.test();
	   	    		if(err != null) ClientLog.log(err);
	   	    		else ClientLog.log("Test Case loaded to cache: " + cachedTestCase.repoItem.getName() + " - v" + cachedTestCase.repoItem.getVersion());
	    		}
	    		catch(Exception e)
	    		{
	    			e.printStackTrace();
	    			ClientLog.log("Warning: Failed to init test case: " + repoItems[i].getName() + ":" + e);
	    		}
       		}
       		else
       		{
       			ClientLog.log("Unable to initialize " + repoItems[i].getName());
       		}
        	
    		// give the Event Dispatch thread a chance
			Thread.yield();
    	  }
		ClientLog.log("Test Cases loaded/Cache initialized");
    	// The 500 ms pause happens only when the dialog is showing, so the final bar values stay
    	// on screen that long before it is hidden.
    	try {if(d != null && d.dialog.isVisible()) Thread.sleep(500);}catch(Exception es){}
    	if(d != null)
    	{
        	// The dialog is hidden and disposed after every completed run, whether or not it was
        	// ever shown.
        	d.dialog.setVisible(false);
        	d.dialog.dispose();
    	}
    }
}
