/*
 * Builds the submenu for the wireless packet test system and carries out its actions: creating,
 * opening from the repository, and reconnecting to test sessions, serial test runners and, when
 * enabled, DU Nodal tests. New items go straight to OpenMasterSessionMenu,
 * OpenSerialTestRunnerMenu or OpenSimBoxMenu, which build the frame on the calling thread and add
 * it to the main desktop on the Swing event thread. Open items let the user pick a repository
 * item, then send an asynchronous open request from a worker thread with a
 * QueryRepositoryCallback; the HandleResponse methods take such a response, parse its enclosed
 * item and open the matching frame on a new thread. Reconnect items query the server synchronously
 * for disconnected runs, let the user pick some, and then handle the picked list one entry per
 * event-queue task. Server and parse errors are reported through DisplayError, which logs them and
 * shows a dialog.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.DesktopLayout;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.MenuWrapperInterface;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.ProgressDialog.ProgressDialogOptions;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.HttpResult;
import com.minobex.sp.common.Icons;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.client.apps.dunodal.DuNodalTestPanel;
import com.minobex.sp.product.coast.client.apps.dunodal.DuNodalTestPicker;
import com.minobex.sp.product.coast.client.apps.serialtestrunner.SerialTestPicker;
import com.minobex.sp.product.coast.client.apps.serialtestrunner.SerialTestRunner;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunscrRequestID;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.DuNodalQueryRequest;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.DuNodalQueryResponse;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.DuNodalRequest;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.TestSessionConfig;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.CommandSessionReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.QueryDisconnectedTestsReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.QueryDisconnectedTestsRspMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunSessionReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.str.SerialTestRunnerInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.str.QueryDisconnectedSerialTestsReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.str.QueryDisconnectedSerialTestsRspMessage;
import com.minobex.sp.product.coast.comm.xml.apps.str.SerialTestRunnerInfo;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemRspMessage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.net.HttpURLConnection;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Class to handle the RUNSCR Product Menu when a Product's MenuWrapper detects it has been selected
 */
public class RunscrMenuInit implements MenuWrapperInterface
{
	/**
	 * Passed as the timeout argument of every synchronous request in this class, including the
	 * reconnect-info and abort control requests, not only the disconnected-session queries.
	 */
	public static final int TIMEOUT_QUERY_DISCONNECTED = 240000;
	/**
	 * Used only for the asynchronous open-repository request sent by OpenRepositoryItem.
	 */
	public static final int TIMEOUT_OPEN_SESSION = 240000;

    /**
     * The Primary Menu Item
     */
    @Override
    public final String getMenuText() { return "Wireless Packet Test System"; }
    @Override
    public final String getMenuItemName() { return "Wireless Packet Test System"; }
    /**
     * No frame belongs to the top-level menu entry itself; both frame methods return null, and all
     * actions live in the submenu items.
     */
    @Override
    public final SSEJInternalFrame getMenuFrameInstance() { return null; }
    @Override
    public final SSEJInternalFrame createMenuFrameInstance() { return null; }
    
    @Override
    public ImageIcon getIcon() { return null; }
    @Override
    public char getMnemonic() { return KeyEvent.CHAR_UNDEFINED; }
    @Override
    public KeyStroke getAccelerator() { return null; }
    
    /**
     * The SubMenu items
     * @return - list of menus items
     */
    @Override
    public final JMenuItem[] getJMenuItems()
    {
        // The DU Nodal items appear when the a_du_nodal setting is exactly ON or feat_export is
        // SSE. Putting the constant first in equals means a missing (null) setting is treated as
        // off instead of throwing.
        final boolean du_nodal = "ON".equals(AppContext.getSettings().readValue("a_du_nodal"));
        final String export = AppContext.getSetting("feat_export");
       
        int pos = 0;
        // Six items are always built; the three DU Nodal items raise the size to nine. The same
        // condition guards this size bump and the block that fills the last three slots, so both
        // must change together or the array ends up with null slots or an index overflow.
        int i = 6;
        
        if (du_nodal || "SSE".equals(export)) {       
            i += 3;
        }
        
        final JMenuItem[] mnuItems = new JMenuItem[i];

        
        mnuItems[pos] = new JMenuItem();
        mnuItems[pos].setText("New Test Session");
        mnuItems[pos].setMnemonic(KeyEvent.VK_N);
        mnuItems[pos].setAccelerator(KeyStroke.getKeyStroke("control N"));
        mnuItems[pos].setIcon(Icons.NEW_SESSION_16);
        // The pos++ on the last call for each item moves to the next slot, so the menu order is
        // the order in which the items are built here.
        mnuItems[pos++].addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent e)
            {
                // The progress dialog uses NoCancelOptions and starts hidden; it is handed to the
                // frame constructor together with a blank MasterSessionInfo for the new session.
                final ProgressDialog dlg = new ProgressDialog(MainMenu.getInstance(), "Progress", "Opening Test Session", new NoCancelOptions());
                dlg.setVisible(false);
                OpenMasterSessionMenu(dlg, new MasterSessionInfo());
            }
        });

        mnuItems[pos] = new JMenuItem();
        mnuItems[pos].setText("Open Test Session");
        mnuItems[pos].setMnemonic(KeyEvent.VK_O);
        mnuItems[pos].setAccelerator(KeyStroke.getKeyStroke("control O"));
        mnuItems[pos].setIcon(Icons.OPEN_16);
        mnuItems[pos++].addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent e)
            {
                // Resource type 0 selects the test-session chooser title in
                // OpenSSEResourceFileChooser; the serial and DU Nodal items below pass 14 and 15.
                OpenSSEResourceFileChooser(0, "m");
            }
        });
        
        mnuItems[pos] = new JMenuItem();
        mnuItems[pos].setText("Reconnect Test Session");
        mnuItems[pos].setMnemonic(KeyEvent.VK_R);
        mnuItems[pos].setAccelerator(KeyStroke.getKeyStroke("control R"));
        mnuItems[pos].setIcon(Icons.RUN_ICON_16);
        mnuItems[pos++].addActionListener( new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent e)
            {
                OpenRunningTestDialog();
            }
        });
        
        mnuItems[pos] = new JMenuItem();
        mnuItems[pos].setText("New Serial Test Runner");
        mnuItems[pos].setIcon(Icons.NEW_STR_16);
        mnuItems[pos++].addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent e)
            {
                final ProgressDialog dlg = new ProgressDialog(MainMenu.getInstance(), "Progress", "Opening Serial Test Runner", new NoCancelOptions());
                dlg.setVisible(false);
                OpenSerialTestRunnerMenu(dlg, new SerialTestRunnerInfo());
            }
        });
        
        mnuItems[pos] = new JMenuItem();
        mnuItems[pos].setText("Open Serial Test Runner");
        mnuItems[pos].setIcon(Icons.OPEN_STR_16);
        mnuItems[pos++].addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent e)
            {
            	OpenSSEResourceFileChooser(14, "m");
            }
        });
        
        mnuItems[pos] = new JMenuItem();
        mnuItems[pos].setText("Reconnect Serial Test Runner");
        mnuItems[pos].setIcon(Icons.RECON_STR_16);
        mnuItems[pos++].addActionListener( new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent e)
            {
                OpenRunningSerialTestDialog();
            }
        });
        
        if (du_nodal || "SSE".equals(export)) {       
            mnuItems[pos] = new JMenuItem();
            mnuItems[pos].setText("New DU Nodal Test");
            mnuItems[pos].setIcon(Icons.NEW_DU_NODAL_16);
            mnuItems[pos++].addActionListener(new ActionListener()
            {
                @Override
                public final void actionPerformed(ActionEvent e)
                {
                	final ProgressDialog dlg = new ProgressDialog(MainMenu.getInstance(), "Progress", "Opening DU Nodal Test", new NoCancelOptions());
                    dlg.setVisible(false);
                    // A new DU Nodal test starts from a default config. The test activity of its
                    // first Simnovator is preset to "Capacity" before the frame is opened.
                    TestSessionConfig tsc = new TestSessionConfig(true);
                    // get(0) relies on the default config from new TestSessionConfig(true) holding
                    // at least one Simnovator; with an empty list it would throw.
                    tsc.simnovators.get(0).powerCycleConfigData.powerCycleConfig.testActivity = "Capacity"; 
                    dlg.setVisible(false);
                    OpenSimBoxMenu(dlg, tsc);
                    
                }
            });
            
            mnuItems[pos] = new JMenuItem();
            mnuItems[pos].setText("Open DU Nodal Test");
            mnuItems[pos].setIcon(Icons.OPEN_DU_NODAL_16);
            mnuItems[pos++].addActionListener(new ActionListener()
            {
                @Override
                public final void actionPerformed(ActionEvent e)
                {
                    OpenSSEResourceFileChooser(15, "s");
                }
            });

            mnuItems[pos] = new JMenuItem();
            mnuItems[pos].setText("Reconnect DU Nodal Test");
            mnuItems[pos].setIcon(Icons.RECON_DU_NODAL_16);
            mnuItems[pos++].addActionListener( new ActionListener()
            {
                @Override
                public final void actionPerformed(ActionEvent e)
                {
                    OpenRunningSimBoxTestDialog();
                }
            });
        } // du_nodal || export
        
    	return mnuItems;
    }

	/**
	 * Asks the server for this user's disconnected test sessions, shows them in TestSessionPicker
	 * and then either aborts or reconnects the selected ones. A null response, a non-200 status or
	 * an unparsable body each show an error and stop; an empty list shows an information dialog
	 * instead of the picker.
	 */
	public static void OpenRunningTestDialog()
    {
        ClientLog.log("RMI.ListRunningTests");
        QueryDisconnectedTestsReqMessage rq = new QueryDisconnectedTestsReqMessage();
    	QueryDisconnectedTestsRspMessage rp = new QueryDisconnectedTestsRspMessage();
    	
    	// This form of sendRequest returns the ServerResponse directly; a null return means the
    	// request could not be sent, and getLastError supplies the reason shown to the user.
    	ServerResponse sr = ServerConnection.getInstance().sendRequest(1, RunscrRequestID.QUERY_DISCONNECTED_TESTS_REQUEST, "runscr", rq.formatMessage(true), TIMEOUT_QUERY_DISCONNECTED);
    	if (sr == null)
    	{
    		RunscrMenuInit.DisplayError("Error sending Query Disconnected Tests request to the server: " + ServerConnection.getInstance().getLastError());
    		return;
    	}
    	else if (sr.getStatus() != HttpURLConnection.HTTP_OK)
    	{
    		RunscrMenuInit.ProcessFailure(sr);
    		return;
    	}
    	
    	if (!rp.parseMessage(sr.getBody()))
    	{
    		RunscrMenuInit.DisplayError("Error parsing query disconnected test response message");
    		return;
    	}
    	
    	if (rp.getMasterSessionInfos().size() == 0)
    	{
            JOptionPane.showMessageDialog(MainMenu.getInstance(), "No disconnected sessions found for User: " + AppContext.getCurrentUser().getName(), "No Sessions Found", JOptionPane.INFORMATION_MESSAGE);
            return;
    	}
        // The picker result is a pair: first holds the chosen action and second the array of
        // selected MasterSessionInfo objects. A null result or an empty selection does nothing,
        // and any action other than Abort means reconnect.
        HttpResult r = TestSessionPicker.pick(MainMenu.getInstance(), rp.getMasterSessionInfos(), true);
        if (r == null || r.second() == null || ((Object[]) r.second()).length <= 0) return;
        if ("Abort".equals(r.first()))
        	AbortMasterSession((Object[]) r.second(), 0);
        else 
    		ReconnectToMasterSession((Object[]) r.second(), 0);
    }
    
	/**
	 * Fetches the run request needed to reattach to a running session by sending a control request
	 * of type 20 for the given run id. It returns a parsed RunSessionReqMessage only when the HTTP
	 * status is 200 and the response message is OK; every other outcome shows an error dialog and
	 * returns null, so callers that add their own error after a null show a second dialog.
	 */
	public static RunSessionReqMessage GetTestReconnectInfo(int sessionId)
	{
        ClientLog.log("RMI.GetTestReconnectInfo");
        CommandSessionReqMessage rq = new CommandSessionReqMessage();
        rq.setRunId(sessionId);
        rq.setType(20);
    	
    	ServerResponse sr = ServerConnection.getInstance().sendRequest(1, RunscrRequestID.CONTROL_SESSION_REQUEST, "runscr", rq.formatMessage(true), TIMEOUT_QUERY_DISCONNECTED);
    	if (sr == null)
    	{
    		RunscrMenuInit.DisplayError("Error sending get test reconnect info request to the server: " + ServerConnection.getInstance().getLastError());
    		return null;
    	} else if (sr.getStatus() != HttpURLConnection.HTTP_OK)
    	{
    		RunscrMenuInit.ProcessFailure(sr);
    		return null;
    	}
    	
		// A 200 reply can still carry a message other than OK; that text is then shown to the user
		// through ProcessFailure.
		if ("OK".equals(sr.getMessage())) {
			RunSessionReqMessage rp = new RunSessionReqMessage();
			if (!rp.parseMessage(sr.getBody()))
			{
				RunscrMenuInit.DisplayError("Error parsing get test reconnect info response message");
				return null;
			} else
			{
				return rp;
			}
		}
		RunscrMenuInit.ProcessFailure(sr);
		return null;
	}

	/**
	 * Aborts the selected sessions one at a time, starting at index. Reconnect info is fetched
	 * first for each entry, and a null result shows an error and returns without scheduling the
	 * remaining entries. After the last entry, an info dialog points the user to status and logs,
	 * because the abort outcome is not shown here.
	 */
	static final void AbortMasterSession(final Object[] configs, final int index)
	{
		final MasterSessionInfo config = (MasterSessionInfo) configs[index];
		ClientLog.log("RMI.Abort " + PrettyName(config.getCommon()));
		RunSessionReqMessage ri = GetTestReconnectInfo(config.getRunId());
		if (ri == null) {
			DisplayError("Unable to retrieve information needed to reconnect");
			return;
		}
		
		CommandSessionReqMessage rq = new CommandSessionReqMessage();
		rq.setRunId(config.getRunId());
		// The abort is sent on the same message type as the info request. Only the response is
		// logged; the abort result is not checked here.
		rq.setType(CommandSessionReqMessage.TYPE_ABORT);

    	ServerResponse sr = ServerConnection.getInstance().sendRequest(1, RunscrRequestID.CONTROL_SESSION_REQUEST, "runscr", rq.formatMessage(true), TIMEOUT_QUERY_DISCONNECTED);
		ClientLog.log("RMI.response: " + sr);
		
		// Instead of a loop, the next entry runs in a new event-queue task, so events queued in
		// between are handled before the next blocking server call. With three selected sessions,
		// index 0 schedules 1, 1 schedules 2, and 2 shows the confirmation.
		final int nextIndex = index + 1;
		if (nextIndex < configs.length)
		{
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public final void run() {
					AbortMasterSession(configs, nextIndex);
				}
			});
		}
		else
		{
			Dialogs.ShowInfoDialog(null, "Check Status or Real-Time Logs for results", "Abort Confirmation");
		}
	}
	
	/**
	 * Reconnects the selected sessions one at a time. The frame is built with the fetched run
	 * request, and only a session in the CONNECTING state gets a connect command; on success its
	 * report collector is loaded from the session XML and the frame is shown and selected. A null
	 * frame means construction failed, and the method moves on to the next entry.
	 */
	static final void ReconnectToMasterSession(final Object[] configs, final int index)
	{
		final MasterSessionInfo config = (MasterSessionInfo) configs[index];
		
		ClientLog.log("RMI.Reconnect to " + PrettyName(config.getCommon()));
  		RunSessionReqMessage ri = GetTestReconnectInfo(config.getRunId());
		if (ri == null) {
			DisplayError("Unable to retrieve information needed to reconnect");
			return;
		}

        final ProgressDialog dlg = new ProgressDialog(MainMenu.getInstance(), "Title", "Opening Test Session", new NoCancelOptions());
    	MasterSessionMenu rm = OpenMasterSessionMenu(dlg, config, ri);    	
		if (rm != null)
		{
			if (rm.runConfig.getState() == MasterSessionMenu.STATE_CONNECTING)
			{
				// The connect command is sent to a connecting session. If it fails, the frame is
				// disposed instead of being shown.
				if (rm.sendRunCommand(CommandSessionReqMessage.TYPE_CONNECT) == false) {
					rm.dispose();
				} else 
				{
					// Go ahead and open the reconnect
					try 
					{
						rm.reportCollector.load(rm.runConfig.getSessionXml());
						rm.setVisible(true);
						rm.setSelected(true);
					} catch (Exception ex)
					{
						ex.printStackTrace();
						AppLogger.getInstance().error(AppLogger.format(ex));
					}
				}
			}
			else
			{
				rm.dispose();
				// Throwing ends this call before the next entry is scheduled, so later selected
				// sessions are not reconnected.
				throw new RuntimeException("Invalid run state, expected CONNECTING");
			}
		}
    	
		// This point is also reached after a failed connect command, because that path only
		// disposes the frame, so the chain continues with the next entry.
		final int nextIndex = index + 1;
		if (nextIndex < configs.length)
		{
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public final void run() {
					ReconnectToMasterSession(configs, nextIndex);
				}
			});
		}
	}

	/**
	 * Serial counterpart of OpenRunningTestDialog: the query carries the current user's name, the
	 * picker returns only the array of selected SerialTestRunnerInfo objects, and reconnect is the
	 * only action offered.
	 */
	public static void OpenRunningSerialTestDialog()
    {
        ClientLog.log("RMI.ListRunningSerialTests");
        QueryDisconnectedSerialTestsReqMessage rq = new QueryDisconnectedSerialTestsReqMessage();
        rq.setUser(AppContext.getCurrentUser().getName());
    	QueryDisconnectedSerialTestsRspMessage rp = new QueryDisconnectedSerialTestsRspMessage();
    	
    	ServerResponse sr = ServerConnection.getInstance().sendRequest(1, RunscrRequestID.QUERY_DISCONNECTED_SERIAL_TESTS_REQUEST, "runscr", rq.formatMessage(true), TIMEOUT_QUERY_DISCONNECTED);
    	if (sr == null)
    	{
    		RunscrMenuInit.DisplayError("Error sending Query Disconnected Serial Tests request to the server: " + ServerConnection.getInstance().getLastError());
    		return;
    	}
    	else if (sr.getStatus() != HttpURLConnection.HTTP_OK)
    	{
    		RunscrMenuInit.ProcessFailure(sr);
    		return;
    	}
    	
    	if (!rp.parseMessage(sr.getBody()))
    	{
    		RunscrMenuInit.DisplayError("Error parsing query disconnected test response message");
    		return;
    	}
    	
    	if (rp.getStrInfos().size() == 0)
    	{
            JOptionPane.showMessageDialog(MainMenu.getInstance(), "No disconnected serial tests found for User: " + AppContext.getCurrentUser().getName(), "No Serial Tests Found", JOptionPane.INFORMATION_MESSAGE);
            return;
    	}
    	Object[] configs = SerialTestPicker.pick(MainMenu.getInstance(), rp.getStrInfos(), true);
		if (configs == null || configs.length <= 0) return;
		ReconnectToSerialTestRunner(configs, 0);
    }
    
	/**
	 * DU Nodal counterpart: the query carries the current user's name, is built with toMessage and
	 * parsed with parse, and the selected TestSessionConfig objects are passed to
	 * ReconnectToDuNodalTest.
	 */
	public static void OpenRunningSimBoxTestDialog()
    {
        ClientLog.log("RMI.ListRunningSimBoxTests");
        DuNodalQueryRequest rq = new DuNodalQueryRequest();
        rq.setUserName(AppContext.getCurrentUser().getName());
    	DuNodalQueryResponse rp = new DuNodalQueryResponse();
    	
    	ServerResponse sr = ServerConnection.getInstance().sendRequest(1, 27, "runscr", rq.toMessage(true), TIMEOUT_QUERY_DISCONNECTED);
    	if (sr == null)
    	{
    		RunscrMenuInit.DisplayError("Error sending Query Disconnected DU Nodal Tests request to the server: " + ServerConnection.getInstance().getLastError());
    		return;
    	}
    	else if (sr.getStatus() != HttpURLConnection.HTTP_OK)
    	{
    		RunscrMenuInit.ProcessFailure(sr);
    		return;
    	}
    	
    	if (!rp.parse(sr.getBody()))
    	{
    		RunscrMenuInit.DisplayError("Error parsing query disconnected test response message");
    		return;
    	}
    	
    	if (rp.getSessions().size() == 0)
    	{
            JOptionPane.showMessageDialog(MainMenu.getInstance(), "No disconnected DU Nodal Tests found for User: " + AppContext.getCurrentUser().getName(), "No DU Nodal Tests Found", JOptionPane.INFORMATION_MESSAGE);
            return;
    	}

    	Object[] configs = DuNodalTestPicker.pick(MainMenu.getInstance(), rp.getSessions(), true);
    	
		if (configs == null || configs.length <= 0) return;
		
		ReconnectToDuNodalTest(configs, 0);
	}    	
    
    
	/**
	 * Opens a SerialTestRunner frame for each selected run and asks it to refresh its session
	 * state. The run id from the picker is left unchanged here, unlike the -1 set when a runner is
	 * opened from the repository.
	 */
	static final void ReconnectToSerialTestRunner(final Object[] configs, final int index)
	{
		final SerialTestRunnerInfo config = (SerialTestRunnerInfo) configs[index];
		
		ClientLog.log("RMI.Reconnect to " + PrettyName(config.getCommon()));
        final ProgressDialog dlg = new ProgressDialog(MainMenu.getInstance(), "Title", "Opening Serial Test Runner", new NoCancelOptions());
        SerialTestRunner rm = OpenSerialTestRunnerMenu(dlg, config);
		if (rm != null)
		{
			rm.refreshSessionState();
		}
    
		final int nextIndex = index + 1;
		if (nextIndex < configs.length)
		{
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public final void run() {
					ReconnectToSerialTestRunner(configs, nextIndex);
				}
			});
		}
	}
	
	/**
	 * Same chain for DU Nodal tests, where each opened panel is told to reconnect. A panel whose
	 * construction fails is skipped, and the chain still continues with the next entry.
	 */
	static final void ReconnectToDuNodalTest(final Object[] configs, final int index)
	{
		final TestSessionConfig config = (TestSessionConfig) configs[index];
		
		ClientLog.log("RMI.Reconnect to " + PrettyName(config.getInfo()));
        final ProgressDialog dlg = new ProgressDialog(MainMenu.getInstance(), "Title", "Opening DU Nodal Test", new NoCancelOptions());
        DuNodalTestPanel rm = OpenSimBoxMenu(dlg, config);
		if (rm != null)
		{
			rm.reconnect();
		}
    
		final int nextIndex = index + 1;
		if (nextIndex < configs.length)
		{
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public final void run() {
					ReconnectToDuNodalTest(configs, nextIndex);
				}
			});
		}
	}
	
	/**
	 * Both hooks return false, so every progress dialog built with these options reports that
	 * cancel and close are not allowed; the error paths in the HandleResponse methods switch the
	 * close operation to DISPOSE_ON_CLOSE before disposing the dialog.
	 */
	public static final class NoCancelOptions extends ProgressDialogOptions
	{
		@Override
		protected final boolean canCancel()
		{
			return false;
		}
		@Override
		protected final boolean canClose()
		{
			return false;
		}
	}
	
    /**
     * Shows the repository chooser for one resource type and, if an item is picked, opens it on a
     * new thread named OpenTest so OpenRepositoryItem does not run on the event thread. The
     * chooser title comes from the switch and stays empty for any id other than 0, 14 or 15.
     */
    public static final void OpenSSEResourceFileChooser(int resourceTypeId, String location)
    {
        ClientLog.log("RMI.OpenTestSession");
        String msg = "";
        switch(resourceTypeId)
        {
	        case 0:
	        	 msg = "Test Session Chooser";
	        	 break;
	        case 14:
	        	 msg = "Serial Test Runner Chooser";
	        	 break;
	        case 15:
	        	 msg = "DU Nodal Test Chooser";
	        	 break;
	        default:
	        	
        	
        }
        // When selectItem returns null, nothing is logged and no thread is started.
        final RepositoryItemInfo item = RepositoryItemDialog.selectItem(MainMenu.getInstance(), msg, resourceTypeId, true, null);
        if (item != null)
        {
            ClientLog.log("RMI." + msg + " " + PrettyName(item));
            Runnable task = new Runnable()
            {
                @Override
                public final void run()
                {
                	OpenRepositoryItem(item);
                }
            };
            Thread taskThread = new Thread(task, "OpenTest");
            taskThread.start();
        }//item != null
    }
    
    /**
     * Turns an open-repository response into a test session frame, and ignores a null response.
     * When the enclosed item parses as a MasterSessionInfoElement, the progress dialog is updated
     * and the frame is built on a new TestLoading thread. Otherwise the parse error is shown, the
     * raw XML is logged, the dialog is set to 100 and is then disposed on the event thread.
     */
    public static final void HandleResponse(final ProgressDialog progress, OpenRepositoryItemRspMessage rp)
    {
    	if (rp != null)
    	{
        	final MasterSessionInfoElement ts = new MasterSessionInfoElement();
    		if (ts.parseElement(rp.getEnclosedItem()))
        	{
            	progress.update("Test Session Data Received, Processing...");
                Runnable task = new Runnable()
                {
                    @Override
                    public final void run()
                    {
                    	ts.getSessionInfo().setRunId(-1); // We're not reconnecting
                    	OpenMasterSessionMenu(progress, ts.getSessionInfo());
                    }
                };
                Thread taskThread = new Thread(task, "TestLoading");
                taskThread.start();
        	}
        	else
        	{
        		DisplayError("Invalid Test Session XML: " + ts.getErrorMessage());
        		AppLogger.getInstance().error("Bad TestSessionXML: " + rp.getEnclosedItemString());
        		progress.update(100, "Invalid Test Session");
        		// The close operation is changed before dispose is queued, so the final update
        		// runs first and the dialog is then released.
        		progress.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        		SwingUtilities.invokeLater(new Runnable()
        		{
        			@Override
        			public void run()
        			{
        				progress.dispose();
        			}
        		});
        	}
    	}
    }
    
    /**
     * Serial Test Runner version of HandleResponse: the enclosed item is parsed as a
     * SerialTestRunnerInfoElement, and the runner is built on a SerialTestLoading thread.
     */
    public static final void HandleSerialTestRunnerResponse(final ProgressDialog progress, OpenRepositoryItemRspMessage rp)
    {
    	if (rp != null)
    	{
        	final SerialTestRunnerInfoElement rs = new SerialTestRunnerInfoElement();
    		if (rs.parseElement(rp.getEnclosedItem()))
        	{
            	progress.update("Serial Test Runner Data Received, Processing...");
                Runnable task = new Runnable()
                {
                    @Override
                    public final void run()
                    {
                    	rs.getSessionInfo().setRunId(-1); // We're not reconnecting
                    	OpenSerialTestRunnerMenu(progress, rs.getSessionInfo());
                    }
                };
                Thread taskThread = new Thread(task, "SerialTestLoading");
                taskThread.start();
        	}
        	else
        	{
        		DisplayError("Invalid Serial Test Runner XML: " + rs.getErrorMessage());
        		AppLogger.getInstance().error("Bad SerialTestRunnerXML: " + rp.getEnclosedItemString());
        		progress.update(100, "Invalid Serial Test Runner");
        		progress.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        		SwingUtilities.invokeLater(new Runnable()
        		{
        			@Override
        			public void run()
        			{
        				progress.dispose();
        			}
        		});
            }
        }
    }

    /**
     * DU Nodal version of HandleResponse: DuNodalRequest parses the enclosed item from its string
     * form, and the panel is built on a DuNodalLoading thread from the parsed session.
     */
    public static final void HandleSimBoxResponse(final ProgressDialog progress, OpenRepositoryItemRspMessage rp)
    {
    	if (rp != null)
    	{
        	final DuNodalRequest dnr = new DuNodalRequest();
    		if (dnr.parse(rp.getEnclosedItemString()))
        	{
            	progress.update("DU Nodal Data Received, Processing...");
                Runnable task = new Runnable()
                {
                    @Override
                    public final void run()
                    {
                    	dnr.getSession().setRunId(-1); // We're not reconnecting
                    	OpenSimBoxMenu(progress, dnr.getSession());
                    }
                };
                Thread taskThread = new Thread(task, "DuNodalLoading");
                taskThread.start();
        	}
        	else
        	{
        		DisplayError("Invalid DU NodalXML: " + dnr.getError());
        		AppLogger.getInstance().error("Bad DU NodalXML: " + rp.getEnclosedItemString());
        		progress.update(100, "Invalid Du Nodal");
        		progress.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        		SwingUtilities.invokeLater(new Runnable()
        		{
        			@Override
        			public void run()
        			{
        				progress.dispose();
        			}
        		});
        	}
    	}
    }
   
    /**
     * Sends an asynchronous open request for a repository item and returns at once. Both the
     * dialog text and the message type follow the item type: 0 gives 4, 14 gives 19 and 15 gives
     * 24, while any other type keeps 4 with empty dialog text. The returned response object is the
     * one passed to QueryRepositoryCallback, and this method parses nothing into it; if the send
     * fails with id -1, the dialog is closed, an error is shown and null is returned.
     */
    public static final OpenRepositoryItemRspMessage OpenRepositoryItem(RepositoryItemInfo repositoryItem)
    {
		OpenRepositoryItemReqMessage rq = new OpenRepositoryItemReqMessage();
		OpenRepositoryItemRspMessage rp = new OpenRepositoryItemRspMessage();

		rq.setRepositoryItemInfo(repositoryItem);
		String detail = "";
    	switch (repositoryItem.getType())
    	{
    	case 0:
    		detail = "Opening Test Session";
    		break;
    	case 14:
    		detail = "Opening Serial Test Runner";
    		break;
    	case 15:
    		detail = "Opening DU Nodal";
    		break;
    	}
        final ProgressDialog progress = new ProgressDialog(MainMenu.getInstance(), "Title", detail, new NoCancelOptions());

		// Dialog setup is queued on the event thread because, when called from the chooser, this
		// method runs on the OpenTest worker thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public final void run()
			{
				progress.init("Status", "");
				progress.update("Requesting Data from TAS");
			}
		});
		
        int messageType = 4;
    	switch (repositoryItem.getType())
    	{
    	case 0:
    		messageType = 4;
    		break;
    	case 14:
    		messageType = 19;
    		break;
    	case 15:
    		messageType = 24;
    		break;
    	}
		QueryRepositoryCallback callback = new QueryRepositoryCallback(progress, rp, repositoryItem);
		int id = ServerConnection.getInstance().sendRequest(0, messageType, "runscr", rq.formatMessage(true), callback, TIMEOUT_OPEN_SESSION);
		if (id == -1)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public final void run()
				{
					progress.close();
				}
			});
    		DisplayError("Error sending Query Repository request to the server: " + ServerConnection.getInstance().getLastError());
    		return null;
    	}
		return rp;
   }
   
    /**
     * Shows the server's message when there is one and a generic text otherwise; a null response
     * is accepted and gets the generic text.
     */
    static final void ProcessFailure(final ServerResponse sr)
    {
        if (sr != null && sr.getMessage() != null)
        {
        	DisplayError(sr.getMessage());
        }
        else
        {
        	DisplayError("Unable to Process Request");
        }
    }
    
    static final void DisplayError(String msg)
    {
    	ClientLog.log("RMI.error: " + msg);
    	Dialogs.ShowErrorDialog(null, msg);
    }

    /**
     * Builds a log label of the form library/name, with the library looked up by uid in
     * ConfigInfoCache; for example, library Lab and item Run1 give Lab/Run1.
     */
    private static final String PrettyName(RepositoryItemInfo ri)
    {
        String s = ConfigInfoCache.getInstance().getLibrary(ri.getUid()).toString();
        return s + "/" + ri.getName();
    }   




	/**
	 * Opens a test session frame without reconnect info; this path is used for new sessions and
	 * for sessions loaded from the repository.
	 */
	public static final MasterSessionMenu OpenMasterSessionMenu(final ProgressDialog progress, final MasterSessionInfo runInfo)
	{
		return OpenMasterSessionMenu(progress, runInfo, null);
	}
	
    /**
     * Builds the frame on the calling thread and returns it, while adding it to the desktop and
     * showing it are queued on the event thread, so callers get the frame before it is visible. If
     * construction throws, the stack trace is printed, the progress dialog is closed and null is
     * returned. The queued task skips a frame that is already closed and resizes it to fit unless
     * the desktop is in Maximize mode.
     */
    public static final MasterSessionMenu OpenMasterSessionMenu(final ProgressDialog progress, final MasterSessionInfo runInfo, final RunSessionReqMessage ri)
    {
		final MasterSessionMenu rm;
		try {
			rm = new MasterSessionMenu(progress, runInfo, ri);
		} catch (Throwable ex)
		{
			ex.printStackTrace();
			progress.close();
			return null;
		}
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public final void run()
            {
                if (rm.isClosed()) return;
                MainMenu.getInstance().addInternalFrame(rm, null);
                try {
                	rm.showChangedDataWarning();
                    rm.setSelected(true);
					rm.setVisible(true);
					if (MainMenu.getInstance().getWindowMode() != DesktopLayout.DesktopMode.Maximize) {
                		rm.resizeToFit();
                	}
                }
                catch (PropertyVetoException ex)
                {
                    AppLogger.getInstance().warn("Exception occurred in RunscrMainMenu: " + ex.toString());
                }
            }
        });
        return rm;
	}
	
    /**
     * Same pattern for serial test runners, with a fixed sizing rule after the frame is shown. For
     * a 1200x900 main window, h is 550 and w is 1000 capped to 850, so the frame becomes 850x550;
     * for 700x600, h is 500 and w is 600, and the second branch gives 600x500. In Maximize mode no
     * size is set.
     */
    public static final SerialTestRunner OpenSerialTestRunnerMenu(final ProgressDialog progress, final SerialTestRunnerInfo runInfo)
    {
		final SerialTestRunner rm;
		try {
			rm = new SerialTestRunner(progress, runInfo);
		} catch (Throwable ex)
		{
			ex.printStackTrace();
			progress.close();
			return null;
		}
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
			public final void run()
            {
                MainMenu.getInstance().addInternalFrame(rm, null);
                try
                {
                    rm.setSelected(true);
					rm.setVisible(true);
					if (MainMenu.getInstance().getWindowMode() == DesktopLayout.DesktopMode.Maximize) return;
					Dimension displaySize = MainMenu.getInstance().getSize();
					int h = (displaySize.height > 750) ? displaySize.height - 350 : 500;
					int w = (displaySize.width > 900) ? displaySize.width - 200 : 600;
					if (w > 850) w = 850;
					if (displaySize.width > 800 && displaySize.height > 650)
						rm.setSize(w, displaySize.height - 350);
					else if (displaySize.width > 100 && displaySize.height > 100)
						rm.setSize(w, h);
                }
                catch (PropertyVetoException ex)
                {
                    AppLogger.getInstance().warn("Exception occurred in OpenSerialTestRunnerMenu: " + ex.toString());
                }
            }
        });
        return rm;
    }

    /**
     * Same as OpenSerialTestRunnerMenu except for the width rule: any width above 850 becomes 975.
     * A 1200x900 main window therefore gives a 975x550 panel, and a 1000x700 window gives w 800
     * with a height of 700 minus 350, so 800x350.
     */
    public static final DuNodalTestPanel OpenSimBoxMenu(final ProgressDialog progress, final TestSessionConfig runInfo)
    {
		final DuNodalTestPanel rm;
		try {
			rm = new DuNodalTestPanel(progress, runInfo);
		} catch (Throwable ex)
		{
			ex.printStackTrace();
			progress.close();
			return null;
		}
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
			public final void run()
            {
                MainMenu.getInstance().addInternalFrame(rm, null);
                try
                {
                    rm.setSelected(true);
					rm.setVisible(true);
					if (MainMenu.getInstance().getWindowMode() == DesktopLayout.DesktopMode.Maximize) return;
					Dimension displaySize = MainMenu.getInstance().getSize();
					int h = (displaySize.height > 750) ? displaySize.height - 350 : 500;
					int w = (displaySize.width > 900) ? displaySize.width - 200 : 600;
					if (w > 850) w = 975;
					if (displaySize.width > 800 && displaySize.height > 650)
						rm.setSize(w, displaySize.height - 350);
					else if (displaySize.width > 100 && displaySize.height > 100)
						rm.setSize(w, h);
                }
                catch (PropertyVetoException ex)
                {
                    AppLogger.getInstance().warn("Exception occurred in OpenDUNodalTest: " + ex.toString());
                }
            }
        });
        return rm;
    }
}
