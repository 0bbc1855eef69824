/*
 * Blocking request helpers that the export loaders call to talk to the server through the
 * connection from ServerConnection.getInstance(). Each request method builds a message and sends
 * it with a request id, a service name and a timeout. It then checks for a missing response, then
 * the status, then the parse result. Every method except checkResponse returns null on success and
 * an error text otherwise. Results come back either appended to a caller's list or stored in slot
 * 0 of a one-element array. exportTestSuite adds a second stage: once the server has built the
 * file, it starts its own thread to download it and reports the outcome in a dialog.
 */
package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.ProgressControllerInterface;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.BackgroundThread;
import com.minobex.sp.comm.xml.system.AdminMessageRequest;
import com.minobex.sp.comm.xml.system.FileInfo;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.vsa.VsaReqMessage;
import com.minobex.sp.product.coast.comm.vsa.VsaRspMessage;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.tcprofile.Stream2Parser;
import com.minobex.sp.product.coast.client.RepositoryClient;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunscrRequestID;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.DmfProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryQueryRequest;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.TestCaseParser;
import com.minobex.sp.product.coast.comm.xml.system.TestCaseQueryResponse;
import com.minobex.sp.product.coast.comm.xml.system.TestSuiteExportRequest;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import java.util.List;

public final class ExportServerClient {

    // A reference to the COAST's ServerConnection
    final ServerConnection serverClient = ServerConnection.getInstance();

    /**
     * Lists the test data files of library uid with an empty filter and appends them to list. Each
     * returned item is changed in place before it is added: the value the server put in uid moves
     * to id, uid becomes the library id, and version becomes the text FileInfo.GetSizeString gives
     * for that id. For example, a server item with uid 4096 queried in library 7 ends up with id
     * 4096, uid 7 and version set to GetSizeString(4096).
     */
    public final String queryTestDataFiles(int uid, List<RepositoryItemInfo> list) {
        ServerResponse r;
        AdminMessageRequest req = new AdminMessageRequest();
        QueryRepositoryRspMessage libResp = new QueryRepositoryRspMessage();
        req.setLibraryId(uid);
        req.setFilter("");
        // The request is an admin message, but its reply is parsed as a repository query response.
        r = serverClient.sendRequest(0, CoastRequestID.LIST_TEST_FILES, "PRODUCT", req.toXml(true), 10000);
        if (r == null) return "Error sending Query Test Data Files request to the server: " + serverClient.getLastError();
        if (r.getStatus() == 200) {
            if (!libResp.parseMessage(r.getBody())) return "Unable to parse response: " + libResp.getErrorMessage();
            List<RepositoryItemInfo> typeItems = libResp.getItems();
            for (RepositoryItemInfo item: typeItems) {
                RepositoryItemInfo nitem = item;
                nitem.setId(nitem.getUid());
                nitem.setUid(uid);
                nitem.setVersion(FileInfo.GetSizeString(nitem.getId()));
                list.add(nitem);
            }
            return null;
        } else {
            checkResponse(r);
            return "Error: " + r.getMessage();
        }
    }

    /**
     * Asks for the repository items of the given type under parent uid and appends every parsed
     * item to list. A parse failure returns before anything is added, and the list is never
     * cleared, so a reused list keeps its earlier entries.
     */
    public final String queryLibraryItems(int uid, int type, List<RepositoryItemInfo> list) {
        ServerResponse r;
        QueryRepositoryReqMessage req = new QueryRepositoryReqMessage();
        QueryRepositoryRspMessage libResp = new QueryRepositoryRspMessage();
        req.setType(type);
        req.setUid(uid);
        r = serverClient.sendRequest(0, CoastRequestID.QUERY_REPOSITORY_REQUEST, "PRODUCT", req.formatMessage(true), 10000);
        if (r == null) return "Error sending Query Library Items request to the server: " + serverClient.getLastError();
        if (r.getStatus() == 200) {
            if (!libResp.parseMessage(r.getBody())) return "Unable to parse response: " + libResp.getErrorMessage();
            list.addAll(libResp.getItems());
            return null;
        } else {
            checkResponse(r);
            return "Error: " + r.getMessage();
        }
    }

    /**
     * Opens a test session item and stores the parsed session in result[0]. Only items of type 0
     * with a positive id are accepted; anything else returns at once without contacting the
     * server. The reply goes through two parsers, first the query response envelope and then a
     * RepositoryClient over its data. A null session from that client counts as failure and leaves
     * result[0] untouched.
     */
    public final String retrieveTestSession(RepositoryItemInfo item, MasterSessionInfo[] result) {
        MasterSessionInfo testSession;
        ServerResponse r;
        RepositoryClient repoClient;
        RepositoryQueryRequest req;
        TestCaseQueryResponse resp;
        if (!((item.getType() == 0) && (item.getId() > 0))) {
            return "Invalid Item Requested";
        }
        req = new RepositoryQueryRequest();
        resp = new TestCaseQueryResponse();
        repoClient = new RepositoryClient();
        req.setItem(item);
        // Sent to the runscr service rather than PRODUCT, with a timeout of 60000 where the other
        // lookups use 10000.
        r = serverClient.sendRequest(0, RunscrRequestID.OPEN_MASTER_SESSIONS_REQUEST, "runscr", req.toXml(true), 60000);
        if (r == null) return "Error sending Retrieve Test Session request to the server: " + serverClient.getLastError();
        if (r.getStatus() == 200) {
            if (!resp.parse(r.getBody())) return "Error: " + resp.getError();
            if (!repoClient.parse(resp.getData())) return "Error: " + repoClient.getError();
            
            testSession = repoClient.getSessionInfo();
            if (testSession == null) return "Error: " + repoClient.getError();
            result[0] = testSession;    
            return null;
        } else {
            checkResponse(r);
            return "Error: " + r.getMessage();
        }
    }


    /**
     * Opens a test case item, which must be type 3 with a positive id, and parses its data into a
     * ScriptInfo for result[0]. Besides status 200, the reply message must be exactly OK.
     */
    public final String retrieveTestCase(RepositoryItemInfo item, ScriptInfo[] result) {
        ScriptInfo testCase;
        ServerResponse r;
        RepositoryQueryRequest req;
        TestCaseQueryResponse resp;
        TestCaseParser tcParser;
        if (!((item.getType() == 3) && (item.getId() > 0))) {
            return "Invalid Item Requested";
        }
        req = new RepositoryQueryRequest();
        resp = new TestCaseQueryResponse();
        tcParser = new TestCaseParser();
        req.setItem(item);
        r = serverClient.sendRequest(0, CoastRequestID.OPEN_TEST_CASE_REQUEST, "PRODUCT", req.toXml(true), 10000);
        if (r == null) return "Error sending Request Test Case request to the server: " + serverClient.getLastError();
        if (r.getStatus() == 200) {
            if (!r.getMessage().equals("OK")) return "Error: " + r.getMessage();
            if (!resp.parse(r.getBody()))
                return "Error: " + resp.getError();
            testCase = tcParser.parse(resp.getData());
            // result[0] is written before the null check, so when parsing fails the slot holds
            // null while the error text is returned.
            result[0] = testCase;
            if (testCase == null) return "Error: " + tcParser.getError();
            
            return null;
        } else {
            checkResponse(r);
            return "Error: " + r.getMessage();
        }
    }


    /**
     * Opens a DMF item and parses it with Stream2Parser into result[0]. Only the type is checked
     * (4), so any id is sent on. Success falls through to the shared return null at the end.
     */
    public final String retrieveDmf(RepositoryItemInfo item, TcProfileInfo[] result) {
        TcProfileInfo dmfProfile;
        ServerResponse r;
        RepositoryQueryRequest req;
        TestCaseQueryResponse resp;
        Stream2Parser dmfParser;
        if (item.getType() != 4) {
            return "Invalid Item Requested";
        }
        req = new RepositoryQueryRequest();
        resp = new TestCaseQueryResponse();
        dmfParser = new Stream2Parser();
        req.setItem(item);
        r = serverClient.sendRequest(0, CoastRequestID.OPEN_DMF_REQUEST, "PRODUCT", req.toXml(true), 10000);
        if (r == null) return "Error sending Retrieve DMF request to the server: " + serverClient.getLastError();
        if (r.getStatus() == 200) {
            if (!r.getMessage().equals("OK")) return "Error: " + r.getMessage();
            if (!resp.parse(r.getBody()))
                return "Error: " + resp.getError();
            dmfProfile = dmfParser.parse(resp.getData());
            // As in retrieveTestCase, the slot receives null when parsing fails.
            result[0] = dmfProfile;
            if (dmfProfile == null) return "Error: " + dmfParser.getError();
        } else {
            checkResponse(r);
            return "Error: " + r.getMessage();
        }
        return null;
    }

    /**
     * Opens a data profile item of type 5 through the generic repository item request.
     * DmfProfileInfo.parse reports failure as a non-null error string, and result[0] is filled
     * only after it returns null, so a failed parse leaves the slot as it was.
     */
    public final String retrieveDataProfile(RepositoryItemInfo item, DmfProfileInfo[] result) {
        DmfProfileInfo dataProfile;
        ServerResponse r;
        RepositoryQueryRequest req;
        TestCaseQueryResponse resp;
        if (item.getType() != 5) {
            return "Invalid Item Requested";
        }
        req = new RepositoryQueryRequest();
        resp = new TestCaseQueryResponse();
        dataProfile = new DmfProfileInfo();
        req.setItem(item);
        r = serverClient.sendRequest(0, CoastRequestID.OPEN_REPO_ITEM_REQUEST, "PRODUCT", req.toXml(true), 10000);
        if (r == null) return "Error sending Retrieve Data Profile request to the server: " + serverClient.getLastError();
        if (r.getStatus() == 200) {
            if (!r.getMessage().equals("OK")) return "Error: " + r.getMessage();
            if (!resp.parse(r.getBody())) return "Error: " + resp.getError();
            String err = dataProfile.parse(resp.getData());
            if (err != null) return "Error: " + err;
            result[0] = dataProfile;
        } else {
            checkResponse(r);
            return "Error: " + r.getMessage();
        }
        return null;
    }

    /**
     * Fetches vendor id and name pairs with VSA sub-request 0, which carries no VSA entry, and
     * appends them to list.
     */
    public final String queryVsaVendors(List<IdNamePair> list) {
        ServerResponse r;
        VsaReqMessage req = new VsaReqMessage();
        req.setSubRequest((short) 0);
        r = serverClient.sendRequest(0, CoastRequestID.VSA_REQUEST, "PRODUCT", req.formatMessage(true), 10000);
        if (r == null) return "Error sending Query VSA Vendor request to the server: " + serverClient.getLastError();
        if (r.getStatus() == 200) {
            VsaRspMessage avpResp = new VsaRspMessage();
            if (avpResp.parseMessage(r.getBody()) == false) return "Error parsing Query VSA Vendor response";
            list.addAll(avpResp.getIdNamePairs());
            return null;
        } else {
            checkResponse(r);
            return "Error: " + r.getMessage();
        }
    }

    public final String queryVsaTemplates(int vendor, List<VsaInfo> list) {
        // VSA templates use sub-request 5; the startup loader passes vendor 0.
        return queryTemplates((short) 5, vendor, list);
    }

    public final String queryAvpTemplates(int vendor, List<VsaInfo> list) {
        // AVP templates use the same query as VSA templates, with sub-request 7.
        return queryTemplates((short) 7, vendor, list);
    }

    /**
     * Sends a VSA request whose sub-request is the given type. Its single VSA entry carries only
     * the vendor id, type 0 and a fixed name. The returned VSA entries are appended to list.
     */
    private String queryTemplates(short type, int vendor, List<VsaInfo> list) {
        ServerResponse r;
        VsaReqMessage req = new VsaReqMessage();
        req.setSubRequest(type);
        VsaInfo qAvp = new VsaInfo();
        qAvp.setType((short) 0);
        qAvp.setName("gg  ");
        qAvp.vendorId = vendor;
        req.setVsa(qAvp);
        r = serverClient.sendRequest(0, CoastRequestID.VSA_REQUEST, "PRODUCT", req.formatMessage(true), 10000);
        if (r == null) return "Error sending Query VSA/AVP Templates request to the server: " + serverClient.getLastError();
        if (r.getStatus() == 200) {
            VsaRspMessage avpResp = new VsaRspMessage();
            if (avpResp.parseMessage(r.getBody()) == false) return "Error parsing Query VSA/AVP Templates response";
            list.addAll(avpResp.getVsas());
            return null;
        } else {
            checkResponse(r);
            return "Error: " + r.getMessage();
        }      
    }

    /**
     * Asks the server to build the export. On status 200 the reply message is taken as the
     * server-side file name to download into destination. The timeout grows by 20 per exported
     * item: 500 items give 60000 + 10000 = 70000. On success the method returns null as soon as
     * the download thread starts, so the download result reaches the user only through the dialogs
     * below.
     */
    final String exportTestSuite(final int itemCount, TestSuiteExportRequest req, final String destination, final SSEJInternalFrame frame, final ProgressControllerInterface progress) {
        ServerResponse r;
        r = serverClient.sendRequest(1, CoastRequestID.EXPORT_TEST_SUITE_REQUEST, "PRODUCT", req.toXml(true), (60000 + (itemCount * 20)));
        if (r == null) return "Error sending export test suite request response to client: " + serverClient.getLastError();
        if (r.getStatus() == 200) {
            final String remoteFile = r.getMessage();
            try {
                progress.update("Preparing to download test suite");
                // A one-second pause after the progress text; an interrupt just ends the pause
                // early and is otherwise ignored.
                Thread.sleep(1000);
            } catch (InterruptedException ex1) {
            }
            // Raised here and lowered by the download thread's finally block.
            frame.setUpHourGlass();
            BackgroundThread dt = new BackgroundThread("ExportDownloader") {
                
                private String destinationPath = destination;
                
                @Override
                public final void execute() {
                    try {
                        // r3 is final so the event-thread runnable can read it; a null r3 is
                        // reported with the connection's last error, and a non-200 status with the
                        // response message.
                        final ServerResponse r3 = serverClient.download(remoteFile, destinationPath, 60000, progress);
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // Progress is set to 100 before the outcome dialog, whichever
                                // branch runs.
                                progress.update(100, "Done");
                                if (r3 == null) {
                                    String msg = "Error transferring exported test suite file " + remoteFile + " from the server." + serverClient.getLastError();
                                    JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);     
                                } else if (r3.getStatus() != 200) {
                                    String msg = "Error transferring exported test suite file " + remoteFile + " from the server: " + r3.getMessage();
                                    JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);     
                                } else {
                                    JOptionPane.showMessageDialog(frame, "Test Suite successfully exported.", "Export Test Suite", JOptionPane.INFORMATION_MESSAGE);   
                                }
                            }
                        });
                        
                    } finally {
                        // Posted after the result runnable, so the event thread takes the dialog
                        // step first and then closes progress and clears the hourglass; it is
                        // posted even if download throws.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                progress.done();
                                frame.cleanUpHourGlass();
                            }
                        });               
                    }
                }
            };
            dt.start();
            return null;
        } else {
            return "Error: " + r.getMessage();
        }
    }

    /**
     * Maps a missing response, or one without a message, to a new 451 response; any other response
     * is returned unchanged.
     */
    private static ServerResponse checkResponse(ServerResponse response) {
        if ((response == null) || (response.getMessage() == null)) {
            return new ServerResponse(451, "Null Response or failed to send request");
        }
        if (response.getMessage() == null) {
            return new ServerResponse(451, "Invalid Response");
        }
        return response;
    }
}
