/*
 * Adapts one test system's description and an optional phy reservation to the interfaces that
 * test-case editors call. It answers queries about SUTs, IP phys, WiFi, WWAN and UE nodes, named
 * objects and licenses, and opens repository dialogs for message editors, data message flows and
 * test data files. Calls that affect a running test are relayed through
 * TestSessionActionInterface, tagged with testCaseId. Session-related methods need an instance
 * made with the second constructor, because the first leaves script and sessionActions null.
 * Per-instance state is the repository item cache, filled by libraryItemExists, and the
 * selectedSuts value stored through setObject.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.client.message2.MessageEditorFrame;
import com.minobex.sp.product.coast.comm.me.MessageEditorInfo;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileElement;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryRspMessage;
import com.minobex.sp.product.coast.comm.xml.util.LicenseValues;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyReservationInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsUeInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsWiFiInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsWwanInfo;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.OtaNodePane;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.P_MessageEditor;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.Phy;
import com.minobex.sp.product.coast.testcase.TasInterface;
import com.minobex.sp.product.coast.testcase.TcCommandInfo;
import com.minobex.sp.product.coast.testcase.UeNodePane;
import com.minobex.sp.product.coast.testcase.WifiPhy;

import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A TAS interface class to the system for a test case context.
 */

public final class TestCaseSystem implements DmfController.DynamicVarInterface, TasInterface
{

    /**
     * The TsInfo object
     */
    final TsInfo tsInfo;
    /**
     * Null when the system requested license 0; otherwise the license looked up for that number.
     * getLicense reads its prefix and key index.
     */
    private TsLicenseInfo license;
    private ScriptInfo script;
    private TestSessionActionInterface sessionActions;
    /**
     * Passed as the first argument of every TestSessionActionInterface call, so the session knows
     * which test case is speaking.
     */
    private int testCaseId;

    /**
     * When non-null, getPhys builds its list from these reservations instead of from the system's
     * node IPs and label metadata.
     */
    private TsPhyReservationInfo phyReservation;

    /**
     * Keyed as libId_itemType_name. It holds the full item list returned by the server query and
     * is never cleared in this class.
     */
    private Map<String, Vector<RepositoryItemInfo>> repositoryItemCache = new HashMap<>();
    /**
     * Opaque value that setObject stores under "SelectedSuts" and getObject returns unchanged. It
     * is not otherwise read here.
     */
    private Object selectedSuts;
    /**
     * Passed to the metadata selector dialog. It is null for instances made with the first
     * constructor.
     */
    final TestDataFileRef metaDataInfo;

    /**
     * Create a new TestCaseSystem.
     *
     * @param v The TS information
     */
    public TestCaseSystem(TsInfo v, TsPhyReservationInfo r)
    {
        tsInfo = v;
        // For example, a requested license of 3 gives TsLicenseInfo.GetLicense(3), while 0 leaves
        // license null, so getLicense falls back to the application context alone.
        license = (tsInfo.getRequestedLicense() == 0) ? null : TsLicenseInfo.GetLicense(tsInfo.getRequestedLicense());
        script = null;
        sessionActions = null;
        testCaseId = 0;
        phyReservation = r;
        metaDataInfo = null;
    }

    /**
     * Session-bound constructor: script, session actions and test case id enable dynamic
     * variables, test case commands and parameter capture.
     */
    public TestCaseSystem(TsInfo tsInfo, ScriptInfo sd, TestSessionActionInterface sendRedirect, int testCaseId,
            TsPhyReservationInfo r, TestDataFileRef metaDataInfo)
    {
        this.tsInfo = tsInfo;
        this.license = (tsInfo.getRequestedLicense() == 0) ? null : TsLicenseInfo.GetLicense(tsInfo.getRequestedLicense());
        this.script = sd;
        sessionActions = sendRedirect;
        this.testCaseId = testCaseId;
        phyReservation = r;
        this.metaDataInfo = metaDataInfo;
    }

    /**
     * Returns a raw list holding the name of every SUT in the shared ConfigInfoCache, in the
     * cache's index order.
     */
    public final ArrayList getSuts()
    {
        ArrayList sutList = new ArrayList<>();
        ConfigInfoCache cache = ConfigInfoCache.getInstance();
        int num = cache.getSutCount();
        for(int i = 0; i < num; i++)
        {
            sutList.add(cache.getSut(i).getName());
        }
        return sutList;
    }

    /**
     * Get the IP address of a SUT
     *
     * @param name
     * @return The IP address of the device, or the input if no such device exists (it may already be an IP address).
     */
    public final String getSutIp(String name)
    {
        if(name != null)
        {
            // A name not found in the configuration is returned unchanged, so callers can pass
            // either a SUT name or a literal address.
            SutInfo sut = ConfigInfoCache.getInstance().getSutByName(name);
            if(sut != null)
            {
                return sut.getIp();
            }
            else
            {
                //sut wasn't found by name - assume host is already an ip
                return name;
            }
        }
        else
        {
            // A null name yields null.
            return name;
        }
    }

    /**
     * Get the available IP interfaces
     *
     * @return The available IP interfaces
     */
    @Override
    public final ArrayList<Phy> getPhys()
    {
        // Name/value metadata pairs, scanned below for phy-to-label mappings. It is only consulted
        // when no reservation exists.
        List<NVPair> p2l = tsInfo.getMetaData();
        ArrayList<Phy> phy = new ArrayList<>();
        if(phyReservation != null)
        {
            // Reserved phys are copied without labels.
            for(TsPhyInfo nodePhy : phyReservation.getReservations())
            {
                Phy y = new Phy(nodePhy.getName(), nodePhy.getBase(), nodePhy.getMask(), nodePhy.getNumIps());
                phy.add(y);
            }
        }
        else
        {
            // The labelled loop lets a labelled match skip the unlabelled fallback that follows
            // the inner loop.
            nodePhyloop:
            for(TsPhyInfo nodePhy : tsInfo.getNodeIps())
            {
                for(NVPair mi : p2l)
                {
                    // The key is the physical name plus ".label", compared case-insensitively
                    // against each metadata name. The first matching pair supplies the label.
                    String key = TsPhyInfo.GetPhysicalName(nodePhy.getName()) + ".label";
                    if(mi.name.equalsIgnoreCase(key))
                    {
                        // Has a Phy-To-Label mapping
                        Phy y = new Phy(nodePhy.getName(), mi.value, nodePhy.getBase(), nodePhy.getMask(), nodePhy.getNumIps());
                        phy.add(y);
                        continue nodePhyloop;
                    }
                }
                // Reached only when no metadata name matched, so each node IP produces exactly one
                // Phy.
                Phy y = new Phy(nodePhy.getName(), nodePhy.getBase(), nodePhy.getMask(), nodePhy.getNumIps());
                phy.add(y);
            }
        }
        return phy;
    }

    /**
     * Get the available WiFi interfaces
     *
     * @return The available WiFi interfaces
     */
    @Override
    public final ArrayList<WifiPhy> getWifiPhys()
    {
        ArrayList<WifiPhy> phy = new ArrayList<>();
        for(TsWiFiInfo nodePhy : tsInfo.getWifiNodes())
        {
            // One WifiPhy per WiFi node, carrying its name, 802.11 version and card version.
            WifiPhy y = new WifiPhy(nodePhy.getName(), nodePhy.get80211Version(), nodePhy.getCardVersion());
            phy.add(y);
        }
        return phy;
    }

    public final ArrayList<OtaNodePane.Wwan> getWwans()
    {
        ArrayList<OtaNodePane.Wwan> wwans = new ArrayList<>();
        for(TsWwanInfo nodeWwan : tsInfo.getWwans())
        {
            // Each WWAN node becomes a Wwan with name, technology, driver version, SIM adapter and
            // port, in node order.
            OtaNodePane.Wwan waa = new OtaNodePane.Wwan(nodeWwan.getName(), nodeWwan.getTechnology(),
                    nodeWwan.getDriverVersion(), nodeWwan.getSimAdapter(), nodeWwan.getPort());
            wwans.add(waa);
        }
        return wwans;
    }

    public final ArrayList<UeNodePane.Ue> getUes()
    {
        ArrayList<UeNodePane.Ue> ues = new ArrayList<>();
        for(TsUeInfo nodeUe : tsInfo.getUes())
        {
            // Conversion is delegated to TsUeInfo.toUe for each UE node.
            ues.add(nodeUe.toUe());
        }
        return ues;
    }

    /**
     * Get a named object
     *
     * @param name Name of the object
     * @return The object, or null if the name is unknown
     */
    public final Object getObject(String name)
    {
        // The first two names are matched ignoring case; the remaining names must match exactly.
        // Unknown names fall through to null.
        if("supportsVlan".equalsIgnoreCase(name))
        {
            return tsInfo.supportsVlan();
        }
        else
        if("ts.arch".equalsIgnoreCase(name))
        {
            return tsInfo.getArchitecture();
        }
        else
        if("SelectedSuts".equals(name))
        {
            return selectedSuts;
        }
        else
        if("supportsExtraDmfs".equals(name))
        {
            return true; // Always return true
        }
        // true if the TS has a Cavium IPSec accelerator board
        else if("hasCaviumIpSec".equals(name))
        {
            // String.matches requires the whole string to match, so "L-ACC-004" is true but
            // "L-ACC-0040" or "L-ACC-002" is false.
            return tsInfo.getIpSecAccelerator().matches("L-ACC-00[461]"); // "L-ACC-001", "L-ACC-004", "L-ACC-006" part numbers
        }
        else if("allowsSubflowRoles".equals(name))
        {
            // Allow specific roles with Sub-flows
            if("SSE".equals(AppContext.getValue("feat_export")))
            {
                return true; // SSE always has export
            }
            // When the export feature is not "SSE", the answer depends on whether the
            // subflow_roles context value counts as licensed.
            return Strings.IsLicensed(AppContext.getValue("subflow_roles")); // else use flag
        }
        else if("warningsSupported".equals(name))
        {
            return true; // true if warnings are supported via ts shared state
        }
        return null;
    }

    /**
     * Set a name to an object
     *
     * @param n The name to set
     * @param o The object to associate to the name
     * @return An error string
     */
    public final String setObject(String n, Object o)
    {
        // Only "SelectedSuts" is stored. Any other name is ignored.
        if("SelectedSuts".equals(n))
        {
            selectedSuts = o;
        }
        // Returned for every name, including after "SelectedSuts" has been stored.
        return "Unknown named object";
    }

    /**
     * @return null
     */
    public final AtmHolder[] getAtms()
    {
        return null;
    }

    /**
     * Show a help page.
     *
     * @param address The full URL of the help page to show.
     */
    public final void showHelp(String address)
    {
        // Opens the address in a new window through the main menu's web page loader.
        MainMenu.getInstance().loadWebPage(address, "_blank");
    }

    /**
     * Get the IPSec files.
     *
     * @return The IPSec files.
     */
    public final ArrayList getIpSecFiles()
    {
        // Returns a new list copied from the system's file collection, so callers can modify it
        // without touching tsInfo.
        return new ArrayList<>(tsInfo.getFiles());
    }

    /**
     * Get a license string. Checks client app context followed by global app context and returns the first match.
     *
     * @param s The feature name
     * @return The feature name string value
     */
    @Override
    public final String getLicense(String s)
    {
        String result = null;
        // The license-specific lookup runs only when a license exists with a positive prefix. A
        // license with a key index answers from its own values; otherwise the prefixed context
        // value is used.
        if(license != null && license.prefix > 0)
        {
            if(license.keyIndex != null)
            {
                result = license.getLicenseValue(s);
            }
            else
            {
                result = LicenseValues.merge(result, AppContext.getPrefixedValue(license.prefix, s));
            }
        }
        // Any feature left unresolved by the license, including when license is null, falls back
        // to the unprefixed application context value.
        if(result == null)
        {
            result = LicenseValues.merge(result, AppContext.getValue(s));
        }
        return result;
    }

    // Check if a library contains an item with the given name.
    // Note: Assumes item name is unique in the library!!
    public final boolean libraryItemExists(int libId, int itemType, String name)
    {
        // For example, libId 7, item type 2 and name "foo" give the key "7_2_foo". A different
        // name in the same library uses a separate cache entry and query.
        String key = libId + "_" + itemType + "_" + name;
        Collection<RepositoryItemInfo> items = repositoryItemCache.get(key);
        // On a cache hit no server request is made. The cached list is scanned for an exact,
        // case-sensitive name match.
        if(items != null)
        {
            for(RepositoryItemInfo item : items)
            {
                if(name.equals(item.getName()))
                {
                    return true;
                }
            }
        }
        else
        {
            QueryRepositoryReqMessage request = new QueryRepositoryReqMessage();
            QueryRepositoryRspMessage response = new QueryRepositoryRspMessage();
            request.setUid(libId);
            request.setType(Integer.valueOf(itemType));
            // Queries every item of the given type in the library, waiting up to 10000 ms for the
            // server's response.
            ServerResponse r = ServerConnection.getInstance().sendRequest(0, CoastRequestID.QUERY_REPOSITORY_REQUEST, "PRODUCT",
                    request.formatMessage(true), 10000L);
            if(r == null)
            {
                // A missing response is logged and yields false. Nothing is cached, so the next
                // call asks the server again.
                ClientLog.log("TCS.libraryItemExists Error sending request to the server: " + ServerConnection.getInstance().getLastError());
            }
            else if(r.getStatusCode() == 200)
            {
                if(!response.parseMessage(r.getBody()))
                {
                    ClientLog.log("TCS.libraryItemExists parse error: " + response.getErrorMessage());
                    // A parse failure returns false without caching anything.
                    return false;
                }
                items = response.getItems();
                // The list is cached even when the name is absent, so later calls with the same
                // key answer false without contacting the server.
                repositoryItemCache.put(key, response.getItems()); // cache items
                for(RepositoryItemInfo item : items)
                {
                    if(name.equals(item.getName()))
                    {
                        return true;
                    }
                }
            }
            else
            {
                // Non-200 status codes are logged and not cached.
                ClientLog.log("TCS.libraryItemExists error: " + r.getMessage());
            }
        }
        return false;
    }

    public final P_TestDataFile selectTestDataFile(P_TestDataFile tdf, Container c)
    {
        TestFileDiag.Selection tdb = new TestFileDiag.Selection();
        // The dialog starts from the current library and filename.
        tdb.file = new TestDataFileRef(tdf.library, tdf.filename);
        if(tdf.filename == null || tdf.filename.length() == 0)
        {
            // No filename set yet, preset a default file to present to the user.
            tdb.file.setName(AppContext.getSettings().getDefaultTestDataFile());
        }
        // The dialog writes the user's choice back into tdb.file, or sets it to null when
        // cancelled.
        TestFileDiag.ShowDialog(tdb, c);
        if(tdb.file == null)
        {
            // Returning the same instance on cancel or no change lets callers detect "nothing
            // changed" by identity.
            return tdf; // cancelled
        }
        // Built from the id and name chosen in the dialog, then compared by equals with the
        // original.
        P_TestDataFile tdftc = new P_TestDataFile(tdb.file.getId(), tdb.file.getName());
        if(tdftc.equals(tdf))
        {
            return tdf; // no change
        }
        return tdftc; // return new object
    }

    /**
     * Invoked when the test case used this call to send a command to the traffic node. Invoked from the test case
     * thread.
     *
     * @param cmd The command
     * @return The result of the command, or "Not Implemented" if no test session is running
     */
    public final String executeTcCommand(TcCommandInfo cmd)
    {
        // Commands are forwarded only while a session exists and reports itself running; otherwise
        // the fixed "Not Implemented" string is returned.
        if(sessionActions != null && sessionActions.isRunning())
        {
            return sessionActions.sendTcCommand(testCaseId, cmd);
        }
        else
        {
            return "Not Implemented";
        }
    }

    /**
     * Invoked when the test case used this call to pass parameter information to the test session.
     *
     * @return true on success, false otherwise
     */
    public final boolean captureParameterInfo(String data1, String data2, String data3, String data4)
    {
        // Without session actions nothing is forwarded and false is returned. The running state is
        // not checked here.
        if(sessionActions == null)
        {
            return false;
        }
        return sessionActions.captureParameterInfo(testCaseId, data1, data2, data3, data4);
    }

    public final P_MessageEditor selectMessageEditor(final String meta1, final boolean excludeMeta2)
    {
        // Meta2 value that counts as the default when filtering items and when presetting a new
        // editor.
        final String defaultMeta2 = "0";

        RepositoryItemDialog.ItemFilter itemFilter = new RepositoryItemDialog.ItemFilter() {
            @Override
            public final boolean accept(RepositoryItemInfo item)
            {
                boolean isMeta2Ok = true;
                if(!excludeMeta2)
                {
                    // When excludeMeta2 is false, only items whose meta2 is null or "0" pass. When
                    // it is true, meta2 is ignored.
                    isMeta2Ok = (item.getMeta2() == null || defaultMeta2.equals(item.getMeta2()));
                }
                else
                {
                    isMeta2Ok = true;
                }

                // A null meta1 accepts every item, bypassing the meta2 check too. Otherwise meta1
                // must match ignoring case and meta2 must pass.
                if(meta1 == null || (meta1.equalsIgnoreCase(item.getMeta1()) && isMeta2Ok))
                {
                    return true;
                }
                return false;
            }
        };

        // Shows repository items of type 2, filtered as above. A null result means the user
        // selected nothing.
        RepositoryItemInfo rip = RepositoryItemDialog.selectItemWithFilter(MainMenu.getMainMenu(),
                "Select Message Editor", 2, true, tsInfo, itemFilter);

        if(rip != null)
        {
            // The returned reference keeps meta1 and excludeMeta2 so the editor can later be
            // reopened with the same filtering.
            return new P_MessageEditor(rip.getUid(), rip.getName(), meta1, excludeMeta2);
        }
        else
        {
            return null;
        }
    }

    public final void openMessageEditor(P_MessageEditor me, boolean editable, Container parent,
            PropertyChangeListener updater,
            int p, String meta1, boolean excludeMeta2)
    {
        final String defaultMeta2 = "0", optimizedMeta2 = "1";

        // Nothing happens when the parent is not inside an SSEJInternalFrame.
        SSEJInternalFrame ijf = findInternalFrame(parent);
        MessageEditorFrame ijf2;

        if(ijf != null)
        {
            // An unsupported protocol only shows an error; the editor is still created afterwards.
            if(MessageEditorInfo.PROTO_ATTRS.get(p) == null)
            {
                Dialogs.ShowErrorDialog(ijf, "TAS does not support requested Message Editor protocol");
            }
            ijf2 = new MessageEditorFrame(ijf, p, editable, updater, excludeMeta2);
            MessageEditorInfo to = new MessageEditorInfo();
            if(me == null)
            {
                // A new message gets the requested protocol and counter type 0, and meta2 "0" when
                // excludeMeta2 is set.
                to.protocol = p;
                to.counterType = 0;
                if(excludeMeta2)
                {
                    to.common.setMeta2(defaultMeta2);
                }
                ijf2.loadEditor(to);
            }
            else
            {

                MessageSaver sp = new MessageSaver();

                // Loads the saved message into to, and success requires both status 200 and the
                // message "OK".
                ServerResponse response = sp.load(me.library, me.name, null, to);
                if(response.getStatusCode() == 200 && "OK".equals(response.getMessage()))
                {
                    //Set default to regular
                    to.counterType = 0;
                    //If excludeMeta2 then only meta2==1 is optimized, otherwise meta2==null or meta2==0 is functional
                    if(excludeMeta2)
                    {
                        //If meta2 is not-null and equals 1, set the optimization bit
                        if(to.common.getMeta2() != null && optimizedMeta2.equals(to.common.getMeta2()))
                        {
                            // Counter type 1 marks an optimized message, which is chosen only when
                            // excludeMeta2 is set and meta2 is exactly "1".
                            to.counterType = 1;
                        }
                    }
                    ijf2.loadEditor(to);
                }
                else
                {
                    // On load failure the user is told, and a blank editor opens instead of the
                    // requested message.
                    Dialogs.ShowErrorDialog(ijf, response.getMessage() + "\nOpening editor for new one");
                    ijf2.loadEditor(new MessageEditorInfo());
                }
            }

            // A new or unnamed message gets an empty title.
            if(me == null || me.name == null)
            {
                ijf2.setTitle("");
            }

            // Width and height are each capped by the desktop size minus a margin. For example, a
            // desktop 500 high with a taller default gives height 470; otherwise the default is
            // used.
            Dimension d = MainMenu.getInstance().getDesktopSize();
            if((d.height - 30) < MessageEditorFrame.DEFAULT_SIZE.height)
            {
                d.height = (d.height - 30);
            }
            else
            {
                d.height = MessageEditorFrame.DEFAULT_SIZE.height;
            }
            if((d.width - 10) < MessageEditorFrame.DEFAULT_SIZE.width)
            {
                d.width = (d.width - 10);
            }
            else
            {
                d.width = MessageEditorFrame.DEFAULT_SIZE.width;
            }
            ijf2.setSize(d);

            // The hourglass is set on the parent frame and the frame is made non-closable while
            // the editor is shown.
            ijf.setUpHourGlass();
            ijf.setClosable(false);
            MainMenu.getInstance().addInternalFrame(ijf2, null);
            ijf2.setVisible(true);
        }
    }

    public final P_DMF.Pair selectDmf(boolean forProxy)
    {
        // Shows repository items of type 4 without a filter.
        RepositoryItemInfo rip = RepositoryItemDialog.selectItem(MainMenu.getMainMenu(), "Select Data Message Flow",
                4, true, tsInfo);
        if(rip != null)
        {
            // IsLicensed returns null when the item may be used, or an error message that is shown
            // before null is returned.
            String err = LibraryInfo.IsLicensed(rip);
            if(err == null)
            {
                return new P_DMF.Pair(rip.getUid(), rip.getName(), rip.getMeta1());
            }
            Dialogs.ShowErrorDialog(MainMenu.getMainMenu(), err);
        }
        return null;
    }

    public final P_DMF.Pair selectDmf(final Object... filters)
    {
        RepositoryItemDialog.ItemFilter itemFilter = null;
        try
        {
            // filters[0] must be a Boolean and filters[1] a Collection of meta1 strings or null. A
            // bad cast or short array is caught and printed, leaving itemFilter null for the
            // dialog.
            final boolean allowAllDmfs = (Boolean)filters[0];
            final boolean allowLiteOnly = !allowAllDmfs;
            @SuppressWarnings("unchecked") final Collection<String> allowedMeta1 = (Collection<String>)filters[1];
            itemFilter = new RepositoryItemDialog.ItemFilter() {
                @Override
                public final boolean accept(RepositoryItemInfo item)
                {
                    if(allowLiteOnly)
                    {
                        // In lite-only mode, an item needs meta1 "lite" and a meta2 that is not
                        // "Y". For example, lite/"N" passes but lite/"Y" and "full"/null are
                        // rejected.
                        if(!"lite".equals(item.getMeta1()) || (item.getMeta2() != null && item.getMeta2().equals("Y")))
                            return false;
                    }
                    // With an allowed meta1 collection, only items whose non-null meta1 is in it
                    // pass. Without one, every item that survived the lite check passes.
                    if(allowedMeta1 != null)
                    {
                        if(item.getMeta1() != null && allowedMeta1.contains(item.getMeta1()))
                            return true;
                        return false;
                    }
                    else
                        return true;
                }
            };
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        RepositoryItemInfo rip = RepositoryItemDialog.selectItemWithFilter(MainMenu.getMainMenu(),
                "Select Data Message Flow", 4, true, tsInfo, itemFilter);
        if(rip != null)
        {
            String err = LibraryInfo.IsLicensed(rip);
            if(err == null)
            {
                return new P_DMF.Pair(rip.getUid(), rip.getName(), rip.getMeta1());
            }
            Dialogs.ShowErrorDialog(MainMenu.getMainMenu(), err);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final P_DMF.Pair[] selectDmfs(Object... filters)
    {
        RepositoryItemDialog.ItemFilter itemFilter = null;
        try
        {
            final boolean allowAllDmfs = (Boolean)filters[0];
            final boolean allowLiteOnly = !allowAllDmfs;
            // The filter arguments follow the same rules as selectDmf(Object...), including the
            // caught-and-printed failure that leaves the filter null.
            final Collection<String> allowedMeta1 = (Collection<String>)filters[1];
            itemFilter = new RepositoryItemDialog.ItemFilter() {
                @Override
                public final boolean accept(RepositoryItemInfo item)
                {
                    if(allowLiteOnly)
                    {
                        if(!"lite".equals(item.getMeta1()) || (item.getMeta2() != null && item.getMeta2().equals("Y")))
                            return false;
                    }
                    if(allowedMeta1 != null)
                    {
                        if(item.getMeta1() != null && allowedMeta1.contains(item.getMeta1()))
                            return true;
                        return false;
                    }
                    else
                    {
                        // Without an allowed list, items with null meta1, the webauth, oauth and
                        // oidc types, and any meta1 starting with "fb_" are excluded.
                        if(item.getMeta1() == null || "webauth".equals(item.getMeta1()) || "oauth".equals(item.getMeta1())
                                || "oidc".equals(item.getMeta1()) || item.getMeta1().startsWith("fb_"))
                            return false;
                        return true;
                    }
                }
            };
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        RepositoryItemInfo rip = RepositoryItemDialog.selectItemWithFilter(MainMenu.getMainMenu(), "Select Data Message Flows",
                4, true, tsInfo, itemFilter);
        if(rip != null)
        {
            // rip only signals that a selection was made; the full multi-selection comes from the
            // dialog's last selected items.
            RepositoryItemInfo[] rips = RepositoryItemDialog.getLastSelectedItems();
            P_DMF.Pair[] pairs = new P_DMF.Pair[rips.length];
            for(int i = 0; i < pairs.length; ++i)
            {
                String err = LibraryInfo.IsLicensed(rips[i]);
                if(err == null)
                {
                    pairs[i] = new P_DMF.Pair(rips[i].getUid(), rips[i].getName(), rips[i].getMeta1());
                }
                else
                {
                    // One unlicensed item aborts the whole selection and returns null. A cancelled
                    // dialog instead returns an empty array.
                    Dialogs.ShowErrorDialog(MainMenu.getMainMenu(), err);
                    return null;
                }
            }
            return pairs;
        }
        return new P_DMF.Pair[0];
    }

    @Override
    public final P_DMF[] getSubflows(final P_DMF dmf)
    {
        ClientLog.log("TCS.getSubflows");
        // Subflow lists are cached per library and name
        Map<String, P_DMF.Pair[]> cache = new HashMap<>();
        P_DMF[] p2 = new P_DMF[dmf.list.length];
        for(int i = 0; i < dmf.list.length; ++i)
        {
            P_DMF.Pair dp1 = dmf.list[i];
            // The key joins library and name with "#$", for example library 5 and name "flowA"
            // give "5#$flowA".
            String key = dp1.library + "#$" + dp1.name;
            P_DMF.Pair[] pe = cache.get(key);
            if(pe != null)
            {
                // A cache hit gives a new P_DMF with the cached subflows, but targetHost is not
                // copied.
                p2[i] = new P_DMF(pe);
            }
            else
            {
                TcProfileInfo flow = retrieveDmfOrSubflows(dp1, true);
                // A failed retrieval leaves p2[i] null and caches nothing, so a later duplicate
                // entry tries the server again.
                if(flow != null)
                {
                    // If the flow is null, that could indicate a problem with
                    // retrieving the entire list of subflows...
                    P_DMF.Pair[] subflows = flow.getSubflows();
                    cache.put(key, subflows);
                    p2[i] = new P_DMF(subflows);
                    p2[i].targetHost = flow.targetHost;
                }
            }
        }
        return p2;
    }

    /**
     * Fetches the full data message flow, unlike the subflow-only request used by getSubflows.
     */
    public static final TcProfileInfo retrieveDmf(P_DMF.Pair dp)
    {
        return retrieveDmfOrSubflows(dp, false);
    }

    private static TcProfileInfo retrieveDmfOrSubflows(P_DMF.Pair dp, boolean subflowsOnly)
    {
        OpenRepositoryItemReqMessage request = new OpenRepositoryItemReqMessage();
        OpenRepositoryItemRspMessage response = new OpenRepositoryItemRspMessage();
        // Type 4 is the repository type used for data message flows by the dialogs in this class.
        RepositoryItemInfo rip = new RepositoryItemInfo(4);
        rip.setUid(dp.library);
        rip.setName(dp.name);
        if(subflowsOnly)
        {
            ClientLog.log("TCS.retrieveDmf-Subflow-list for " + dp.name);
            // since we don't have version info, set special version to "SUBFLOWS_ONLY"
            rip.setVersion("SUBFLOWS_ONLY");
        }
        else
        {
            ClientLog.log("TCS.retrieveDmf " + dp.name);
        }
        request.setRepositoryItemInfo(rip);
        // DMF requests wait up to 60000 ms, longer than the repository query in libraryItemExists.
        ServerResponse r = ServerConnection.getInstance().sendRequest(0, CoastRequestID.OPEN_DMF_REQUEST, "PRODUCT",
                request.formatMessage(true), 60000L);
        // Success needs a response, status 200, a parsable body and the message "OK".
        if(r != null && r.getStatusCode() == 200 && response.parseMessage(r.getBody()) && r.getMessage().equals("OK"))
        {
            // Return the DataMessageFlow, or if subflowsOnly==true, the mini-dmf that only contains the subflow list.
            TcProfileElement parser = new TcProfileElement();
            if(parser.parseElement(response.getEnclosedItem()))
            {
                // Side effect: the caller's pair receives the flow's data protocol.
                dp.protocol = parser.getInfo().getDataProtocol();
                return parser.getInfo();
            }
        }
        else
        {
            ClientLog.log("TCS.retrieveDmf error: " + r);
        }
        // Reached on any failure, including when the enclosed item fails to parse.
        return null;
    }

    @Override
    public final void openDmf(P_DMF.Pair dmf, boolean forProxy, Container parent, int editOnlyInForProxyIndex,
            String editOnlyWithName, final DmfUpdater dmfUpdater, Collection protocols)
    {
        // The adapter forwards add and update callbacks unchanged to the caller's dmfUpdater.
        DmfController.UpdateDmfInterface tcsUpdater = null;
        SSEJInternalFrame ijf = findInternalFrame(parent);
        if(ijf != null)
        {
            tcsUpdater = new DmfController.UpdateDmfInterface() {
                @Override
                public final void addDmf(P_DMF.Pair dmf)
                {
                    dmfUpdater.addDmf(dmf);
                }

                @Override
                public final void updateDmf(int index, P_DMF.Pair newDmf)
                {
                    dmfUpdater.updateDmf(index, newDmf);
                }
            };
            // The controller receives this object as its dynamic-variable source. Nothing opens if
            // the parent has no enclosing internal frame.
            DmfController bdc = new DmfController(ijf, this, editOnlyWithName, forProxy, editOnlyInForProxyIndex,
                    tcsUpdater, tsInfo, protocols);
            // A null pair starts a new flow; otherwise the given flow is opened.
            if(dmf == null)
            {
                bdc.createNew();
            }
            else
            {
                bdc.open(dmf);
            }
        }
    }

    @Override
    public final String getDynamicVar(String varName)
    {
        // Returns null when the script has no dynamic variable map yet, or when the name is
        // absent.
        if(null != script.getDynamicVars())
        {
            return script.getDynamicVars().get(varName);
        }
        else
        {
            return null;
        }
    }

    @Override
    public final boolean setDynamicVar(String varName, String varValue)
    {
        boolean success = false;
        // Variables are set only while the session is running. Otherwise nothing changes and false
        // is returned.
        if(sessionActions != null && sessionActions.isRunning())
        {
            // The map is created lazily on the first set, then the value is written into the live
            // map.
            if(script.getDynamicVars() == null)
            {
                script.setDynamicVars(new HashMap<>());
            }

            Map<String, String> newVars = script.getDynamicVars();
            newVars.put(varName, varValue);
            // since we are manipulating the dynamic variables map that's already in use,
            // we have to force this change into place immediately as the TS pull it as it
            // processes a manual redirect (and this is the start of one).
            Map<String, String> parameters = script.getP2Parameters();
            // The P2 parameters are replaced by an empty map only while the redirect is sent, then
            // the original map is restored.
            script.setP2Parameters(new HashMap<String, String>());
            sessionActions.sendManualRedirectMessage(testCaseId);
            script.setP2Parameters(parameters);
            // Success requires that the script still holds the same map instance after the
            // redirect, meaning it was not swapped out during the send.
            if(newVars == script.getDynamicVars())
            {
                success = true;
            }
        }
        return success;
    }

    public final String selectMetaData(Container c, Collection<String> allowedFileTypes)
    {
        // Passes this context's metadata reference, system and script to the selector dialog and
        // returns its result.
        return MetaDataSelectorDiag.ShowDialog(c, metaDataInfo, tsInfo, allowedFileTypes, script);
    }

    @Override
    public final void setSequencerStateUpdater(SequencerStateUpdater ssu)
    {
        // Requires session actions, since they are used without a null check.
        sessionActions.setSequencerStateUpdater(testCaseId, ssu);
    }

    @Override
    public final void commandTestCase(String command)
    {
        // Forwards the command text to the session, tagged with this test case's id.
        sessionActions.commandTestCase(testCaseId, command);
    }

    public final void scanWlan(Container c, String filter, String[][] networkInfo)
    {
        // Scans from this system through a new TsCommandSender, passing the filter and the
        // caller's network info array.
        TsWifiScanHandler.scan(c, tsInfo, filter, new TsCommandSender(), null, networkInfo);
    }

    /**
     * Get the SSEJInternalFrame for which the specified container is contained.
     *
     * @param parent The container.
     * @return The frame or null if does not exist
     */
    private static SSEJInternalFrame findInternalFrame(Container parent)
    {
        // Walks up the parent chain from the given container and returns the nearest
        // SSEJInternalFrame, including the container itself. Returns null when the chain ends with
        // no match.
        SSEJInternalFrame ijf = null;
        Container c = parent;
        while(c != null)
        {
            if(c instanceof SSEJInternalFrame)
            {
                ijf = (SSEJInternalFrame)c;
                break;
            }
            else
            {
                if(c instanceof Container)
                {
                    c = c.getParent();
                }
            }
        }
        return ijf;
    }

    /**
     * Implemented by the running test session. Every per-test-case call carries the test case id
     * that this class holds.
     */
    public interface TestSessionActionInterface
    {

        public void sendManualRedirectMessage(int testCaseId);

        public String sendTcCommand(int testCaseId, TcCommandInfo commandInfo);

        public boolean captureParameterInfo(int testCaseId, String data1, String data2, String data3, String data4);

        public void setSequencerStateUpdater(int testCaseId, SequencerStateUpdater ssu);

        public void commandTestCase(int testCaseId, String command);

        public boolean isRunning();
    }
}
