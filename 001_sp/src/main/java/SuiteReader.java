/*
 * Reads the test suite file named by the first argument through TestSuiteReader and exports its
 * contents as separate files under the working directory: derived test cases, DMFs, SIP flows,
 * sessions, test data files, roots and VSA templates and vendors. main runs every export in a
 * fixed order, and most steps are a private save method that parses one XML string and writes one
 * XML file per item into a subfolder. The static targetLibrary is set from the optional second
 * argument before any save method runs and changes their output. When it is set, sessions,
 * imported DMFs and their subflows and TDF references get that library as their uid, Tcl output is
 * skipped, and DMFs and TDFs go to different folders. Every file named from item data goes through
 * resolveInside, and TDF streams are copied with MoveData.
 */
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.FileUtil;
import com.minobex.sp.common.SPLogger;
import com.minobex.sp.product.coast.comm.sip.SipFlowInfo;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileElement;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptsElement;
import com.minobex.sp.product.coast.server.TestSuiteReader;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Node;

public class SuiteReader
{
    /**
     * Zero means no target library; any other value comes from Short.parseShort of the second
     * argument (e.g. "-520" gives -520). Every save method reads it, so main must set it before
     * calling them.
     */
    static int targetLibrary = 0;

    public static void main(String[] args)
    {
        // The closing "Press Return" pause is on unless the second argument is exactly "-x", so a
        // run with a library argument still pauses.
        boolean doPause = true;
        // "-x" is tested first, so it never reaches the library parse below, which would reject
        // it.
        if(args.length > 1 && "-x".equals(args[1]))
        {
            doPause = false;
        }
        // args[1] may be the target library for the sessions and DMFs
        else if(args.length > 1 && args[1].startsWith("-"))
        {
            try
            {
                // Any other dash argument must parse as a short, e.g. "-530" sets targetLibrary to
                // -530, while "-abc" throws and ends the run with exit code 3.
                targetLibrary = Short.parseShort(args[1]);
            }
            catch(Exception ex)
            {
                System.out.println("Second argument should be system library ID -510 to -550: "+ args[1]);
                System.exit(3);
            }
        }
        else if(args.length > 1)
        {
            // A second argument without a leading dash is also rejected with exit code 3; exit
            // code 2 is kept for an unreadable suite file.
            System.out.println("Second argument should be system library ID or -x: "+ args[1]);
            System.exit(3);
        }
        // args[0] is the suite path; it is checked with isFile and canRead before TestSuiteReader
        // opens it.
        final File f = new File(args[0]);
        if(!f.isFile() || !f.canRead())
        {
            System.out.println("File not found or not readable: "+ args[0]);
            System.exit(2);
        }
        try
        {
            // The .tas folder under the user's home is created first because SPLogger is
            // initialised to write there.
            new File(System.getProperty("user.home"), ".tas").mkdirs();
            SPLogger.Initialize(System.getProperty("user.home")+"/.tas", "SuiteReader");
            final TestSuiteReader ste = new TestSuiteReader(args[0]);
            System.out.println("Opened the Test Suite, reading the Test Sessions...");
            final OpenRepositoryItemRspMessage msg = new OpenRepositoryItemRspMessage();
            final ScriptsElement elem = new ScriptsElement();
            // The derived test case XML is set as the message's enclosed item, formatted to text
            // and parsed back, and ScriptsElement then parses the enclosed item of that parsed
            // message.
            msg.setEnclosedItem(ste.getDerivedTestCasesXML());
            System.out.println("Successfully read the test cases, parsing...");
            if(msg.parseMessage(msg.formatMessage(true)))
            {
                if(elem.parseElement(msg.getEnclosedItem()))
                {
                    System.out.println("Successfully parsed, removing the measurements/keywords....");
                    final List<?> list = elem.getScriptInfos();
                    // An empty script list writes neither derivedTCs.tcl nor derivedTCs.xml; a
                    // failed parse at either step also skips both without a message.
                    if(list.size() == 0)
                    {
                        System.out.println("No Derived Test Cases");
                    }
                    else
                    {
                        final StringWriter writer = new StringWriter(1000);
                        final PrintWriter pw = new PrintWriter(writer);
                        pw.println("Derived Test Cases");
                        pw.println("------------------------------------------------");
                        pw.println();
                        for(int i = 0; i < list.size(); i++)
                        {
                            final ScriptInfo scr = (ScriptInfo) list.get(i);
                            pw.println("TC Name: "+ scr.getName());
                            pw.println("Note: Using SuiteReader special characters are not escaped in String parameters");
                            pw.println();
                            // Measurements, keywords and filenames are cleared on the same
                            // ScriptInfo objects that elem.formatElement writes later, so
                            // derivedTCs.xml lacks them as well as the text listing.
                            scr.getMeasurements().clear();
                            scr.getKeywords().clear();
                            scr.getFilenames().clear();
                            // Each P2 parameter is written as key=value on its own line with no
                            // quoting, as the note printed above states.
                            for (Map.Entry get : (Set<Map.Entry>) scr.getP2Parameters().entrySet())
                            {
                                pw.print(get.getKey());
                                pw.print("=");
                                pw.println(get.getValue());
                            }
                            pw.println("------------------------------------------------");
                            pw.println();
                        }
                        // Both derived files are written to the current directory under fixed
                        // names, replacing any earlier run's files.
                        final FileWriter tclOut = new FileWriter("derivedTCs.tcl");
                        try
                        {
                           tclOut.write(writer.getBuffer().toString());
                        }
                        finally
                        {
                           tclOut.close();
                        }
                        System.out.println("Derived TCs TCL written to derivedTCs.tcl");
                        final FileWriter xmlOut = new FileWriter("derivedTCs.xml");
                        try
                        {
                           xmlOut.write(elem.formatElement());
                        }
                        finally
                        {
                           xmlOut.close();
                        }
                        System.out.println("Derived TCs written to derivedTCs.xml");
                    }
                }
            }

            // saveDerived gets a freshly fetched copy of the derived XML, so it parses and writes
            // every test case again into savedTCs, one file per case.
            saveDerived(ste.getDerivedTestCasesXML());
            System.out.println("Checking for DMFs");
            // The combined DMF XML may be null, which saveDMFs handles; each separate DMF file
            // from listDmfFiles is then written by saveDMF to the same folders.
            saveDMFs(ste.getDMFsXML());
            for (String dmf: ste.listDmfFiles())
            {
                saveDMF(ste.getDmfFile(dmf));
            }
            System.out.println("Checking for SipFlows");
            for (String sf: ste.listSipFlowFiles())
            {
                System.out.println("Loading SipFlow: "+sf);
                saveSipFlow(ste.getSipFlowFile(sf));
            }

            // saveSessions writes the per-session files into the sessions folder; the loop near
            // the end writes them a second time into the current directory.
            saveSessions(ste.getSessionTestCasesXML());
            System.out.println("Checking for TDFs");
            ste.listTestDataFiles();
            // Only unencrypted TDFs are exported; saveTDF closes each stream after copying it.
            for (String f1: (ArrayList<String>) ste.listUnencryptedTdfs())
            {
                final InputStream is = ste.getTestDataFileStream(f1);
                saveTDF(f1, is);
            }
            // Library TDFs go to a folder named from each pair's id rather than from
            // targetLibrary.
            for (IdNamePair np: ste.listUnencryptedLibraryTdfs())
            {
                final InputStream is = ste.getLibraryTdfStream(np);
                saveTDF(np, is);
            }

            // Roots.xml is only written for non-customer suites, and its own catch keeps a failure
            // here from stopping the exports that follow.
            if(!ste.isCustomerSuite())
            {
                try
                {
                   final FileWriter fw = new FileWriter("Roots.xml");
                   try
                   {
                      fw.write(ste.getRootTestCasesXML());
                   }
                   finally
                   {
                      fw.close();
                   }
                   fw.close();
                   System.out.println("Root test cases written to Roots.xml");
                }
                catch(Exception e)
                {
                    System.out.println("Unable to output Roots");
                    e.printStackTrace();
                }
            }
            System.out.println("Checking for AVPs/VSAs");
            // The VSA template and vendor XML go into a vsas folder; each has its own try so one
            // failing write does not prevent the other.
            final File d = new File("vsas"); d.mkdirs();
            try
            {
               FileWriter fw = new FileWriter(new File(d, "VsaTemplates.xml"));
               fw.write(ste.getVsaTemplatesXML());
               fw.close();
               System.out.println("VSA Templates written to VsaTemplates.xml");
            }
            catch(Exception e)
            {
                System.out.println("Unable to output VsaTemplates.xml");
                e.printStackTrace();
            }
            try
            {
               final FileWriter fw = new FileWriter(new File(d, "VsaVendors.xml"));
               try
               {
                  fw.write(ste.getVsaVendorsXML());
               }
               finally
               {
                  fw.close();
               }
               System.out.println("VSA Vendors written to VsaVendors.xml");
            }
            catch(Exception e)
            {
                System.out.println("Unable to output VsaVendors.xml");
                e.printStackTrace();
            }

            try
            {
               // Sessions.xml and SavedTCs.xml are raw copies of the reader's session and derived
               // XML, with no parsing or clearing.
               final FileWriter fw = new FileWriter("Sessions.xml");
               try
               {
                  fw.write(ste.getSessionTestCasesXML());
               }
               finally
               {
                  fw.close();
               }
               System.out.println("Sessions written to Sessions.xml");
            }
            catch(Exception e)
            {
                System.out.println("Unable to output Sessions.xml");
                e.printStackTrace();
            }

            try
            {
                FileWriter fw = new FileWriter("SavedTCs.xml");
                fw.write(ste.getDerivedTestCasesXML());
                fw.close();
                System.out.println("Saved Test Cases written to SavedTCs.xml");
            }
            catch(Exception e)
            {
                System.out.println("Unable to output SavedTCs.xml");
                e.printStackTrace();
            }
            // The session XML is wrapped in an open_repository_item_rsp element so parseMessage
            // accepts it, as saveSessions also does.
            if(msg.parseMessage("<open_repository_item_rsp>"+ste.getSessionTestCasesXML()+"</open_repository_item_rsp>"))
            {
                final Vector<MasterSessionInfo> sessionList = new Vector<MasterSessionInfo>();
                // ParseSessions fills sessionList and returns null on success; a non-null error
                // string skips all session output here with no message.
                final String err = MasterSessionInfoElement.ParseSessions(msg.getEnclosedItem(), sessionList);
                if(null == err)// Parsed all sessions - output them
                {
                    System.out.println("Succesfully parsed the sessions");
                    if(sessionList.size() == 0)System.out.println("No Sessions");
                    for(final MasterSessionInfo info: sessionList)
                    {
                        // The Tcl-style listing is only written when no target library is set,
                        // while the session XML below is written in both cases.
                        if(targetLibrary == 0)
                        {
                            final StringWriter writer = new StringWriter(1000);
                            final PrintWriter pw = new PrintWriter(writer);
                            pw.println("Test Session Name: "+ info.getCommon().getName());
                            pw.println();
                            final List<ScenarioInfo> tsList = info.getSessions();
                            for(int i = 0; i < tsList.size(); i++)
                            {
                                final ScenarioInfo scr = tsList.get(i);
                                // Each scenario is labelled by its index in the session, e.g.
                                // TS[0], TS[1].
                                pw.println("TS["+ i +"]");
                                pw.println();
                                final List<?> tcList = scr.getTestCases();
                                for(int j = 0; j < tcList.size(); j++)
                                {
                                    final ScriptInfo tc = (ScriptInfo) tcList.get(j);
                                    pw.println("TC Name: "+ tc.getName());
                                    pw.println();
                                    // As with derived cases, clearing these lists also changes the
                                    // session objects that sessionElem formats next.
                                    tc.getMeasurements().clear();
                                    tc.getKeywords().clear();
                                    tc.getFilenames().clear();
                                    for (Map.Entry get : (Set<Map.Entry>) tc.getP2Parameters().entrySet())
                                    {
                                        pw.print(get.getKey());
                                        pw.print("=");
                                        pw.println(get.getValue());
                                    }
                                    pw.println("------------------------------------------------");
                                    pw.println();
                                }
                            }
                            System.out.println("Writing out Test Session");
                            // An IOException from resolveInside here is not caught inside the
                            // loop, so it goes to the outer catch and ends all remaining
                            // processing.
                            final FileWriter tclOut = new FileWriter(resolveInside(new File("."), info.getCommon().getName()+".tcl"));
                            try
                            {
                               tclOut.write(writer.getBuffer().toString());
                            }
                            finally
                            {
                               tclOut.close();
                            }
                            System.out.println("Session written: "+info.getCommon().getName()+".tcl");
                        }

                        // A new element is used for each session and given that session before
                        // formatElement is called.
                        final MasterSessionInfoElement sessionElem = new MasterSessionInfoElement();
                        sessionElem.setSessionInfo(info);
                        final FileWriter writer = new FileWriter(resolveInside(new File("."), info.getCommon().getName()+".xml"));
                        try
                        {
                           writer.write(sessionElem.formatElement());
                        }
                        finally
                        {
                           writer.close();
                        }
                        System.out.println("Session written: "+info.getCommon().getName()+".xml");
                    }
                }
            }
            else System.out.println("Sessions parse issue: "+ msg.getErrorMessage());
        }
        catch(Exception e)
        {
            // Any exception not caught by an inner block skips every later export step, but the
            // pause below still runs.
            System.out.println("Issue processing STE");
            e.printStackTrace();
        }
        if(doPause)
        {
            System.out.println("Press Return Key to Continue");
            try
            {
                // Waits for a single byte from standard input before main returns.
                System.in.read();
            }
            catch(Exception e)
            {
                System.out.println("Failed to read input");
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the derived test case XML after wrapping it in a response element and writes each
     * case through formatScript to savedTCs/<name>.xml. A case that fails to write is logged and
     * the loop goes on to the next one, and a failed parse writes nothing.
     */
    private static void saveDerived(String derivedTcsXml)
    {
        final OpenRepositoryItemRspMessage msg = new OpenRepositoryItemRspMessage();
        final ScriptsElement elem = new ScriptsElement();
        System.out.println("Successfully read the test cases, parsing...");
        if(msg.parseMessage("<open_repository_item_rsp>"+derivedTcsXml+"</open_repository_item_rsp>"))
        {
            if(elem.parseElement(msg.getEnclosedItem()))
            {
                System.out.println("Successfully parsed");
                final List<?> list = elem.getScriptInfos();
                if(list.size() == 0)
                {
                    System.out.println("No Derived Test Cases");
                }
                else
                {
                    // The savedTCs folder is only created when at least one test case was parsed.
                    File d = new File("savedTCs"); d.mkdirs();
                    for(int i = 0; i < list.size(); i++)
                    {
                        final ScriptInfo scr = (ScriptInfo) list.get(i);
                        try
                        {
                            File infile = resolveInside(d, scr.getName()+".xml");
                            FileWriter fw = new FileWriter(infile);
                            fw.write(elem.formatScript(scr));
                            fw.close();
                        }
                        catch(Exception e)
                        {
                            System.out.println("Unable to save TC: "+scr.getName());
                            e.printStackTrace();
                        }
                        System.out.println("Derived TC "+scr.getName()+" written");
                    }
                }
            }
        }
    }


    /**
     * Parses the session XML and writes each session as sessions/<name>.xml, plus
     * sessions/<name>.tcl from asTcl when no target library is set. With a target library each
     * session is first given that uid, with id and save level reset to zero, and the DMF and TDF
     * references of its test cases are moved to the library.
     */
    private static void saveSessions(String sessionsXml)
    {

        final OpenRepositoryItemRspMessage msg = new OpenRepositoryItemRspMessage();
        // One element is shared by all sessions; setSessionInfo is called before each
        // formatElement so it always formats the current one.
        final MasterSessionInfoElement elem = new MasterSessionInfoElement();

        final Vector<MasterSessionInfo> sessionList = new Vector<MasterSessionInfo>();
        System.out.println("Successfully read the sessions, parsing...");
        if(msg.parseMessage("<open_repository_item_rsp>"+sessionsXml+"</open_repository_item_rsp>"))
        {
            final String err = MasterSessionInfoElement.ParseSessions(msg.getEnclosedItem(), sessionList);
            if(null == err)// Parsed all sessions - output them
            {
                System.out.println("Successfully parsed");
                if(sessionList.size() == 0)System.out.println("No Sessions");
                else
                {
                    File d = new File("sessions"); d.mkdirs();
                    // A single map is passed to every updateDMFsLibrary and updateTDFsLibrary call
                    // across all sessions and test cases in this run.
                    final HashMap<String, String> fileMapStore = new HashMap<String, String>();
                    for (int s =0; s< sessionList.size(); ++s)
                    {
                        MasterSessionInfo info = sessionList.get(s);
                        // With a target library of -530, each session gets uid -530, id 0 and save
                        // level 0 before its XML is formatted.
                        if(targetLibrary != 0)
                        {
                            info.getCommon().setUid(targetLibrary);
                            info.getCommon().setId(0);
                            info.getCommon().setSaveLevel(0);
                            for(final ScenarioInfo scr: (List<ScenarioInfo>) info.getSessions())
                            {
                                for(final ScriptInfo tc: scr.getTestCases())
                                {
                                    tc.updateDMFsLibrary(targetLibrary, fileMapStore);
                                    tc.updateTDFsLibrary(targetLibrary, fileMapStore);
                                }
                            }
                        }
                        try
                        {
                            File infile = resolveInside(d, info.getCommon().getName()+".xml");
                            FileWriter fw = new FileWriter(infile);
                            elem.setSessionInfo(info);
                            fw.write(elem.formatElement());
                            fw.close();
                        }
                        catch(Exception e)
                        {
                            System.out.println("Unable to save test: "+info.getCommon().getName());
                            e.printStackTrace();
                        }

                        // Throwable is caught so that an error raised by asTcl only skips this
                        // session's Tcl file.
                        if(targetLibrary == 0)
                        {
                            try
                            {
                                File tclFile = resolveInside(d, info.getCommon().getName()+".tcl");
                                FileWriter fw = new FileWriter(tclFile);
                                fw.write(info.asTcl());
                                fw.close();
                            }
                            catch(Throwable e)
                            {
                                System.out.println("Unable to save test: "+info.getCommon().getName());
                                e.printStackTrace();
                            }
                        }
                        System.out.println("Session "+info.getCommon().getName()+" written");
                    }
                }
            }
        }
    }

    /**
     * Parses the combined DMF XML into TcProfileInfo objects and writes each one as XML, and as
     * Tcl only when no target library is set. With a target library, DMFs whose uid is -3 or
     * within -505 to -500 stay unchanged in dmfs. All other DMFs are moved to targetLibrary and
     * written to sessiondmfs.
     */
    private static void saveDMFs(String dmfsXml)
    {
        final OpenRepositoryItemRspMessage msg = new OpenRepositoryItemRspMessage();
        final TcProfileElement elem = new TcProfileElement();
        final ArrayList<TcProfileInfo> list = new ArrayList<TcProfileInfo>();
        final HashMap<String, String> fileMapStore = new HashMap<String, String>();
        System.out.println("Successfully read the DMFs, parsing...");
        // A null XML string returns before parsing, after the read message has already been
        // printed.
        if (dmfsXml==null)
            return;
        if(msg.parseMessage(dmfsXml))
        {
            if(elem.parseList(msg.getEnclosedItem(), list))
            {
                System.out.println("Successfully parsed, writing...");
                if(list.size() == 0)System.out.println("No DMFs");
                else
                {
                    File d = new File("dmfs"); d.mkdirs();
                    // sessiondmfs is created up front whenever a target library is set, even if
                    // every DMF then keeps its uid.
                    if(targetLibrary != 0)
                    {
                        new File("sessiondmfs").mkdirs();
                    }
                    for(int i = 0; i < list.size(); i++)
                    {
                        File d2 = d;
                        final TcProfileInfo dmf = list.get(i);
                        if(targetLibrary != 0)
                        {
                            // For example, with targetLibrary -530 a DMF with uid -502 is written
                            // unchanged to dmfs, while one with uid -520 is given uid -530, id 0
                            // and save level 0 and is written to sessiondmfs.
                            if(dmf.getCommon().getUid() == -3
                                    || (dmf.getCommon().getUid() >= -505 && dmf.getCommon().getUid() <= -500))// normal creation
                            {

                            }
                            else // import
                            {
                                d2 = new File("sessiondmfs");
                                dmf.getCommon().setUid(targetLibrary);
                                dmf.getCommon().setId(0);
                                dmf.getCommon().setSaveLevel(0);
                                for(int s = 0; s < dmf.getSubflows().length; s++)
                                {
                                    // Subflow references use the same test: a library of -3 or
                                    // within -505 to -500 is kept, and any other library is
                                    // replaced.
                                    P_DMF.Pair p = dmf.getSubflows()[s];
                                    if(p.library == -3
                                            || (p.library >= -505 && p.library <= -500))// normal creation
                                    {

                                    }
                                    else
                                    {
                                        // The replacement pair keeps the name and protocol and is
                                        // stored back into the subflow array in place.
                                        dmf.getSubflows()[s] = new P_DMF.Pair(targetLibrary, p.name, p.protocol);
                                    }
                                }
                                // The map used here is new for each saveDMFs call, so it is shared
                                // only by the DMFs in this one list.
                                dmf.updateTDFsLibrary(targetLibrary, fileMapStore);
                            }
                        }
                        try
                        {
                            final File dmfxml = resolveInside(d2, dmf.getCommon().getName()+".xml");
                            FileWriter fw = new FileWriter(dmfxml);
                            fw.write(elem.formatElement(dmf));
                            fw.close();
                        }
                        catch(Exception e)
                        {
                            System.out.println("Unable to save DMF.xml: "+dmf.getCommon().getName());
                            e.printStackTrace();
                        }

                        if(targetLibrary == 0)// tcl only without a target library
                        {
                            try
                            {
                                final File dmftcl = resolveInside(d2, dmf.getCommon().getName()+".tcl");
                                FileWriter fw = new FileWriter(dmftcl);
                                fw.write(dmf.asTcl());
                                fw.close();
                            }
                            catch(Throwable e)
                            {
                                System.out.println("Unable to save DMF.tcl: "+dmf.getCommon().getName());
                                e.printStackTrace();
                            }
                        }
                        // d2.getName() reports whether this DMF went to dmfs or to sessiondmfs.
                        System.out.println("DMF "+dmf.getCommon().getName()+" written to "+ d2.getName());
                    }
                }
            }
        }
    }

    /**
     * Does the same for one DMF file: XMLHandler parses the text and parseProfile builds the
     * profile, and a null result writes nothing. The retargeting, folder choice and Tcl rule match
     * saveDMFs, but each call uses its own file map.
     */
    private static void saveDMF(String dmfsXml)
    {
        final TcProfileElement elem = new TcProfileElement();
        final HashMap<String, String> fileMapStore = new HashMap<String, String>();
        System.out.println("Successfully read the DMF, parsing...");
        final TcProfileInfo dmf = elem.parseProfile(XMLHandler.instance().parse(dmfsXml));
        if(dmf != null)
        {
            System.out.println("Successfully parsed, writing...");

            File d = new File("dmfs"); d.mkdirs();
            if(targetLibrary != 0)
            {
                new File("sessiondmfs").mkdirs();
            }
            File d2 = d;
            if(targetLibrary != 0)
            {
                // The same uid test as in saveDMFs, so a DMF listed both in the combined XML and
                // as a separate file ends up in the same folder.
                if(dmf.getCommon().getUid() == -3
                        || (dmf.getCommon().getUid() >= -505 && dmf.getCommon().getUid() <= -500))// normal creation
                {

                }
                else // import
                {
                    d2 = new File("sessiondmfs");
                    dmf.getCommon().setUid(targetLibrary);
                    dmf.getCommon().setId(0);
                    dmf.getCommon().setSaveLevel(0);
                    for(int s = 0; s < dmf.getSubflows().length; s++)
                    {
                        P_DMF.Pair p = dmf.getSubflows()[s];
                        if(p.library == -3
                                || (p.library >= -505 && p.library <= -500))// normal creation
                        {

                        }
                        else
                        {
                            dmf.getSubflows()[s] = new P_DMF.Pair(targetLibrary, p.name, p.protocol);
                        }
                    }
                    dmf.updateTDFsLibrary(targetLibrary, fileMapStore);
                }
            }
            try
            {
                final File dmfxml = resolveInside(d2, dmf.getCommon().getName()+".xml");
                FileWriter fw = new FileWriter(dmfxml);
                fw.write(elem.formatElement(dmf));
                fw.close();
            }
            catch(Exception e)
            {
                System.out.println("Unable to save DMF.xml: "+dmf.getCommon().getName());
                e.printStackTrace();
            }

            if(targetLibrary == 0)// tcl only without a target library
            {
                try
                {
                    final File dmftcl = resolveInside(d2, dmf.getCommon().getName()+".tcl");
                    FileWriter fw = new FileWriter(dmftcl);
                    fw.write(dmf.asTcl());
                    fw.close();
                }
                catch(Throwable e)
                {
                    System.out.println("Unable to save DMF.tcl: "+dmf.getCommon().getName());
                    e.printStackTrace();
                }
            }
            System.out.println("DMF "+dmf.getCommon().getName()+" written");
        }

    }

    /**
     * Copies one suite TDF stream into "tdfs", or into "tdfs" followed by targetLibrary when one
     * is set (e.g. -520 gives tdfs-520). The output stream is closed by try-with-resources, and
     * the input stream is closed in finally whether or not the copy worked.
     */
    private static void saveTDF(String tdfName, InputStream is)
    {
        System.out.println("Saving TDF " + tdfName);
        String d = "tdfs";
        if(targetLibrary != 0)d += targetLibrary;
        final File df = new File(d);
        df.mkdirs();
        try (FileOutputStream fos = new FileOutputStream(resolveInside(df, tdfName)))
        {
            MoveData(is, fos);
        }
        catch(Exception e)
        {
            System.out.println("Unable to save TDF: "+tdfName);
            e.printStackTrace();
        }
        finally
        {
            FileUtil.Close(is);
        }
    }
    /**
     * Copies one library TDF into "tdfs" followed by the pair's id, whatever targetLibrary is, and
     * closes the input stream in finally just like the other overload.
     */
    private static void saveTDF(IdNamePair tdf, InputStream is)
    {
        System.out.println("Saving Library TDF " + tdf.getId() + "/" + tdf.getName());
        final String d = "tdfs" + tdf.getId();
        final File df = new File(d);
        df.mkdirs();
        try (FileOutputStream fos = new FileOutputStream(resolveInside(df, tdf.getName())))
        {
            MoveData(is, fos);
        }
        catch(Exception e)
        {
            System.out.println("Unable to save TDF: "+tdf.getName());
            e.printStackTrace();
        }
        finally
        {
            FileUtil.Close(is);
        }
    }

    /**
     * Parses one SIP flow template into a new SipFlowInfo and writes it through format() to
     * sipflows/<name>.xml. A null parse node or a non-null error string from parse skips that flow
     * after printing a message.
     */
    private static void saveSipFlow(String sipFlowXml)
    {
        System.out.println("Successfully read the SIP Flow Template, parsing...");
        final SipFlowInfo sipFlow = new SipFlowInfo(new P_SipFlow());
        Node node = XMLHandler.instance().parse(sipFlowXml);
        if (node == null)
        {
            System.out.println("Failed parse, skipping...");
            return;
        }
        String err = sipFlow.parse(node);
        if (err != null)
        {
            System.out.println("Failed parse, skipping..."+err);
            return;
        }
        if(sipFlow != null)
        {
            System.out.println("Successfully parsed, writing...");

            File d = new File("sipflows"); d.mkdirs();
            try
            {
                final File dmfxml = resolveInside(d, sipFlow.getCommon().getName()+".xml");
                FileWriter fw = new FileWriter(dmfxml);
                fw.write(sipFlow.format());
                fw.close();
            }
            catch(Exception e)
            {
                System.out.println("Unable to save SipFlow.xml: "+sipFlow.getCommon().getName());
                e.printStackTrace();
            }

            System.out.println("SipFlow "+sipFlow.getCommon().getName()+" written");
        }

    }

    /**
     * Builds base/name and throws IOException unless its canonical path lies under base's
     * canonical path. For example, with base /w/dmfs the name "../x.xml" resolves to /w/x.xml and
     * is rejected. The separator added to basePath makes a sibling such as /w/dmfs2/a.xml fail the
     * prefix test as well.
     */
    private static File resolveInside(File base, String name) throws IOException
    {
        final File f = new File(base, name);
        String basePath = base.getCanonicalPath();
        if(!basePath.endsWith(File.separator)) basePath += File.separator;
        if(!f.getCanonicalPath().startsWith(basePath))
        {
            throw new IOException("File name outside of output folder: " + name);
        }
        return f;
    }

    /**
     * Copies the input to the output in chunks of up to 65535 bytes, each written from offset
     * zero, until read returns zero or -1. Neither stream is closed here; callers close both.
     */
    public static void MoveData(InputStream in, OutputStream out) throws IOException
    {
        byte[] buf = new byte[65535];
        int len = 0, ix = 0;
        while((len = in.read(buf)) > ix) // while we have data
        {
            out.write(buf, ix, len);
        }
    }

}
