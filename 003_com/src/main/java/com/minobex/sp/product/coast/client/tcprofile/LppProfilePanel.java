/*
 * Edits an LppInfo profile in Swing: client location, polygon, velocity, location error and
 * payload settings, server payloads, and a test data file per side. Static blocks fill two CSV
 * column specs used by the client and server file panes. The constructors wire the points table,
 * lay out widgets, then keep either the data file panes or the plain file fields, depending on
 * TasServicesFactory.Instance(). populate fills the widgets, actionPerformed handles Select
 * buttons and point count then re-derives enabled states, and save validates and writes back,
 * returning an error text or null.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.jalririx.ls.tdfutil.TdfCsvAttr;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.HexTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.tcprofile.LppInfo;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Stream;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * One panel edits both the LPP client and LPP server settings of a profile. This class is the
 * ActionListener for every checkbox, combo box and Select button that buildUi registers.
 */
// Panel with the coordinate and velocity settings of a location profile and the table of points,
// enabling or disabling the fields that depend on the selected coordinate and velocity types.
@SuppressWarnings("serial")
public final class LppProfilePanel extends JPanel implements ActionListener
{
    /**
     * Never added to any container; PointsTable.setEnabled reads its default foreground and
     * disabled text colours to tint the table header, so the header follows a plain text field's
     * look.
     */
    private static final JTextField blankField = new JTextField();

    /**
     * csvAttr and alternateCsvAttr are static and not final, and each is shared by every panel
     * instance. Changing a field on either one at runtime affects all panels and both file
     * attributes that reference it.
     * These two are static and not final, so a value assigned to them is shared by every
     * LppProfilePanel in the process.
     */
    private static TdfCsvAttr csvAttr = new TdfCsvAttr();
    private static TdfCsvAttr alternateCsvAttr = new TdfCsvAttr();

    /**
     * Static initializers run in textual order, so this block fills both column arrays before the
     * later block hands csvAttr and alternateCsvAttr to the two TestDataFilePane attributes as
     * csvSpec.
     */
    static
    {
        // Both specs use the same name and multiplier label; they differ only in masterListId and
        // in their column arrays.
        csvAttr.name = "LPP Subscribers";
        csvAttr.multiplierLabel = "Sessions";
        // A fixed numeric id for this spec; alternateCsvAttr gets a different one, and nothing in
        // this class reads either value back.
        csvAttr.masterListId = 107;

        // Column order is fixed: it is the CSV column order of the data file
        csvAttr.columns = new TdfCsvAttr.ColumnAttr[]
                {	
                        new TdfCsvAttr.ColumnAttr("Provide Capabilities"), //0
                        new TdfCsvAttr.ColumnAttr( "Request Assistance Data"), //1
                        new TdfCsvAttr.ColumnAttr( "Provide Location Info"), // 2
                        new TdfCsvAttr.ColumnAttr( "Cell ID"), //3
                        new TdfCsvAttr.ColumnAttr( "MCC"),  //4
                        new TdfCsvAttr.ColumnAttr( "MNC"),  //5 
                        new TdfCsvAttr.ColumnAttr( "Physical Cell ID"),  //6
                        new TdfCsvAttr.ColumnAttr( "Eutra Cell Access Enable"),  //7
                        new TdfCsvAttr.ColumnAttr( "Retransmission Time(in ms)"),  //8
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AGNSS Enabled"),  //9,   LPP Provide Capabilities
                        new TdfCsvAttr.ColumnAttr( "Provide Cap GNSS Support List Enabled"),  //10
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Assistance Data Support List Enabled"),  //11
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp sbas id present"),  //12
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp time models present"),  //13
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp diff corr present"),  //14
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp nav model present"),  //15
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp real time integ present"),  //16
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp databit assist present"),  //17
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp acq assist present"),  //18
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp almanac present"),  //19
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp utc model present"),  //20
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp aux info present"),  //21
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp gnss id"),  //22
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp sbas id"),  //23    
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp diff corr sig id gps present"),  //24
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp diff corr sig id galileo present"),  //25
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp diff corr sig id glonass present"),  //26
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp diff corr sig id sbas present"),  //27
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp diff corr sig id qzss present"),  //28
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp diff corr val time supported"),  //29
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp nav model clock model present"),  //30
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp nav model orbit model present"),  //31
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp nav model clock model 1 present"),//32
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp nav model clock model 2 present"),//33
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp nav model clock model 3 present"),//34
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp nav model clock model 4 present"),//35
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp nav model clock model 5 present"),  //36
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp nav model orbit model 1 present"),  //37
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp nav model orbit model 2 present"),  //38
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp nav model orbit model 3 present"),  //39
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp nav model orbit model 4 present"),  //40
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp nav model orbit model 5 present"),  //41
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp acq assist confidence present"),  //42
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp acq assist doppler uncertainty present"),  //43
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp almanac model 1 present"),    //44
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp almanac model 2 present"),    //45
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp almanac model 3 present"), //46
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp almanac model 4 present"), //47
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp almanac model 5 present"), //48
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp almanac model 6 present"), //49
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp utc model 1 present"), //50
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp utc model 2 present"), //51
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp utc model 3 present"), //52
                        new TdfCsvAttr.ColumnAttr( "Provide Cap AD supp utc model 4 present"),  //53  
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Location Types Enabled"),  //54,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Ellipsoid Point Enable"),  //55,  
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Ellipsoid Point With Uncertainty Circle Enable"), //56,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Ellipsoid Point With Uncertainty Ellipse Enable"), //57,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Polygon Enable"),  //58,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Ellipsoid Point With Altitude Enable"),  //59,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Ellipsoid Point With Altitude and Uncertainty Ellipsoid Enable"),  //60,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Ellipsoid Arc Enable"), //61,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Velocity Types Enabled"), //62,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Horizontal Velocity Enabled"), //63,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Horizontal with Vertical Velocity Enabled"), //64,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Horizontal Velocity with Uncertainty Enabled"), //65,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Horizontal with Vertical Velocity and Uncertainty Enabled"),  //66,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Reference Time Support present"), //67,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Gps GNSS System Time Supported"),  //68,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Sbas GNSS System Time Supported"), //69,    	
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Qzss GNSS System Time Supported"),//70,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Galileo GNSS System Time Supported"),//71,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Glonass GNSS System Time Supported"),// 72,	
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Fta Supported"), //73	,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Eutra Fta Access Supported"),  //74,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Utra Fta Access Supported"),  //75,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Gsm Fta Access Supported"),  //76,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Reference Location Support present"), //77,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Ionospheric Model Support present"), //78,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Klobuchar Ion Model Supported"),  //79,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap NeQuick Ion Model Supported"),  //80,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Earth Orientation Parameters Support present"),  //81,	
                        new TdfCsvAttr.ColumnAttr( "Provide Cap OTDOA Enabled"), //OTDOA Capabilities Enabled   82
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Supported Band List EUTRA Present"), //83,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Supported Band List EUTRA v9a0 Present"),  //84,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Inter Freq RSTD measurement r10 Present"),  //85,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap E-CID Enabled"), // ECID Capabilities Enabled   86
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Rsrp Supported"),  //87,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Rsrq Supported"),  //88,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Nrsrp Supported"),  //89,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Nrsrq Supported"), //90,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Ue Rx Tx Supported"),  //91,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap OTDOA Mode"), //92,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Dense PRS Config"), //93,
                        new TdfCsvAttr.ColumnAttr( "Provide Cap Idle State For Measurements"), //94, 
                        new TdfCsvAttr.ColumnAttr("Request AD Common IEs present"), // 95.  Request Assistance Data
                        new TdfCsvAttr.ColumnAttr("Request AD Agnss present"), //96,
                        new TdfCsvAttr.ColumnAttr("Request AD Gnss Common Assist Data present"), //97,
                        new TdfCsvAttr.ColumnAttr("Request AD Gnss Reference Time present"), //98,
                        new TdfCsvAttr.ColumnAttr("Request AD Gnss Reference Location present"), //99,
                        new TdfCsvAttr.ColumnAttr("Request AD Gnss Ionospheric Model present"), //100,
                        new TdfCsvAttr.ColumnAttr("Request AD Gnss Ionospheric Klobuchar present"), //101,
                        new TdfCsvAttr.ColumnAttr("Request AD Gnss Ionospheric NeQuick present"), //102,
                        new TdfCsvAttr.ColumnAttr("Request AD Gnss Earth Orientation Parameters present"), //103,	
                        new TdfCsvAttr.ColumnAttr("Request AD Gnss Generic Assist Data present"), //104,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD sbas id present"), //105,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD time models req present"), //106,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD diff corr req present"), //107,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model req present"), //108,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD real time integ req present"), //109,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD databit assist req present"), //110,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD acq assist req present"), //111,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD almanac req present"), //112,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD utc model req present"), //113,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD aux info req present"), //114,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD gnss id"), //115,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD sbas id"), //116,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD time model gnss to ids"), //117,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD time model delta t req"), //118,
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD diff corr gnss sig id 1"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD diff corr gnss sig id 2"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD diff corr gnss sig id 3"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD diff corr valid time req"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model choice"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model stored navlist satlist present"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model stored navlist week or day"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model stored navlist toe"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model stored navlist t toe limit"), 							
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model stored navlist satlist clock model present"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model stored navlist satlist orbit model present"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model stored navlist satlist svid"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model stored navlist satlist iod"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model stored navlist satlist clock id"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model stored navlist satlist orbit id"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model req navlist clock model present"),
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model req navlist orbit model present"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model req navlist sv req list"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model req navlist clock id"), 	
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model req navlist orbit id"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD nav model req navlist add nav param req"),
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD databit assist tod frac req present"),
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD databit assist databits req present"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD databit assist tod val"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD databit assist tod frac val"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD databit assist databit interval"),
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD databit assist signal type gnss id gps"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD databit assist signal type gnss id glonass"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD databit assist signal type gnss id galileo"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD databit assist signal type gnss id sbas"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD databit assist signal type gnss id qzss"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD databit assist databit req svid"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD acq assist sig id"),
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD almanac model id present"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD almanac model id val"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD utc model id present"), 
                        new TdfCsvAttr.ColumnAttr("Req AD Generic AD utc model id val"), 
                        new TdfCsvAttr.ColumnAttr("Request AD Otdoa present"), 
                        new TdfCsvAttr.ColumnAttr("Request AD Otdoa Ad Type"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Common IEs Present"), //LPP Provide Location Information - Common
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A gnss present"), //LPP Provide Location Information - AGNSS
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Otdoa present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Ecid present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Loc Estimate Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Velocity Estimate Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Loc Error Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Loc Estimate Chosen"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Velocity Estimate Chosen"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sig Measure Info present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Loc Info present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Error present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Sig Measure Config gnss TOD frac Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Sig Measure Config gnss TOD unc Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Sig Measure Config networkTime Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Sig Measure Config GnssId"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Sig Measure Config Network Time Choice"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Sig Measure Config Eutra Cell GlobalId Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Sig Measure Config UtraMode"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Sig Measure Config Utra Cell GlobalId Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Sig Measure Config Gsm Delta Tod Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Sig Measure Config Gsm Reference FNMSB Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Sig Measure Config Gsm Cell GlobalId Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Loc Measure Config gnss TOD frac Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Loc Measure Config gnss TOD unc Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Loc Measure Config networkTime Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Loc Measure Config GnssId"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Loc Measure Config Network Time Choice"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Loc Measure Config Eutra Cell GlobalId Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Loc Measure Config UtraMode"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Loc Measure Config Utra Cell GlobalId Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Loc Measure Config Gsm Delta Tod Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Loc Measure Config Gsm Reference FNMSB Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info A-GNSS Loc Measure Config Gsm Cell GlobalId Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Id gps"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Id sbas"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Id qzss"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Id galileo"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Id glonass"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Agnss Error Cause"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Agnss Target Error Fine Time Assist Measure Not Possible"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Agnss Target Error Adr Measure Not Possible"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Agnss Target Error Multi Frequency Measure Not Possible"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Otdoa Num Err Samples Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Cell GlobalId Ref Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info OTDOA Sig Measure Info earfcnRef Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Reference Quality Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info OTDOA Sig Measure Info earfcnRef v9a0 Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Otdoa Error Cause"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Otdoa Sig Measure Info Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Otdoa Sig Measure Info NB Present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info OTDOA otdoa Error Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Ecid Sig Measure Info Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Ecid Error Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Ecid Primary Cell Measured Results Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Ecid Is Eutra Cell Id"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Measured Results Element Cell GlobalId Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info System Frame Number Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Rsrp Result Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Rsrq Result Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Ue Rx Tx Time Diff Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info ArfcnEutra v9a0 Present"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Ecid Target Error Rsrp Measure Not Possible"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Ecid Target Error Rsrq Measure Not Possible"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Ecid Target Error Ue Rx Tx Measure Not Possible"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Loc Failure Cause"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Latitude Sign"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Degrees Latitude"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Degrees Longitude"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Uncertainty Factor"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Uncertainty Semi Major"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Uncertainty Semi Minor"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Orientation Major Axis"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Confidence"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Altitude Direction"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Altitude"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Inner Radius"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Uncertainty Radius"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Offset Angle"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Included Angle"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Uncertainty Altitude"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Bearing"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Horizontal Speed"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Vertical Direction"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Vertical Speed"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Uncertainty Speed"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Horizontal Uncertainty Speed"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Vertical Uncertainty Speed"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM GNSS Tod_Msec"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM GNSS Tod_Frac"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM GNSS Tod_Unc"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM Eutra Physical Cell Id"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM Eutra Cell Id"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM Utra Primary Cpich Info"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM Utra Cell Parameters"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM Utra SFN"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM Utra Cell Id"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM GSM BCCH Carrier"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM GSM Bsic"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM GSM Delta Tod"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM GSM Reference FNMSB"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM GSM Reference FN"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM GSM Cell Id"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info sM GSM LAC"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI Gnss Tod Msec"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI Gnss Tod Frac"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI Gnss Tod Unc"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI Eutra Physical Cell Id"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI Eutra Cell Id"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI Utra Primary Cpich Info"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI Utra Cell Parameters"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI Utra SFN"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI Utra Cell Id"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI GSM BCCH Carrier"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI GSM Bsic"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI GSM Delta Tod"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI GSM Reference FNMSB"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI GSM Reference FN"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI Gsm Cell Id"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info lI Gsm LAC"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info OTDOA Physical Cell Id Reference"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info OTDOA Cell Id"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info ODTA SFN"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info OTDOA Earfcn"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info OTDOA Earfcn V9a0"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info OTDOA Error Resolution"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info OTDOA Error Value"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info OTDOA Error Number Samples"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info ECID Physical Cell Id"), //LPP Provide Location Info ECID Measurement
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info ECID Arfcn"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info ECID Eutra Cell Id"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info ECID Utra Cell Id"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info ECID SFN"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info ECID Rsrp Result"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info ECID Rsrq Result"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info ECID UE Rx Tx Time Difference"), 
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info ECID Arfcn V9a0"), 
                        new TdfCsvAttr.ColumnAttr("Esmlc ue measure id"), 
                        new TdfCsvAttr.ColumnAttr("Enb ue measure id"), 
                        new TdfCsvAttr.ColumnAttr("Tac"),
                        new TdfCsvAttr.ColumnAttr("Eutran access point pos presence"),
                        new TdfCsvAttr.ColumnAttr("LPPa eNB Latitude sign"),
                        new TdfCsvAttr.ColumnAttr("LPPa eNB Latitude"),
                        new TdfCsvAttr.ColumnAttr("LPPa eNB Longitude"),
                        new TdfCsvAttr.ColumnAttr("LPPa eNB Direction of altitude"),
                        new TdfCsvAttr.ColumnAttr("LPPa eNB Altitude"),
                        new TdfCsvAttr.ColumnAttr("LPPa eNB Uncertainty semi major"),
                        new TdfCsvAttr.ColumnAttr("LPPa eNB Uncertainty semi minor"),
                        new TdfCsvAttr.ColumnAttr("LPPa eNB Orientation of major axis"),
                        new TdfCsvAttr.ColumnAttr("LPPa eNB Uncertainty altitude"),
                        new TdfCsvAttr.ColumnAttr("LPPa eNB Confidence"),                    
                        new TdfCsvAttr.ColumnAttr("Value angle of arrival"),	
                        new TdfCsvAttr.ColumnAttr("Value timing advance type1"),	
                        new TdfCsvAttr.ColumnAttr("Value timing advance type2"),	
                        new TdfCsvAttr.ColumnAttr("Earfcn"),	 
                        new TdfCsvAttr.ColumnAttr("Rsrp Value"),
                        new TdfCsvAttr.ColumnAttr("Rsrq Value"),	
                        new TdfCsvAttr.ColumnAttr("Cause choice"),
                        new TdfCsvAttr.ColumnAttr("Cause type"),
                        new TdfCsvAttr.ColumnAttr("Ecid Failure Indication Delay(in ms)"),
                        new TdfCsvAttr.ColumnAttr("Ecid Measured result Cell Present"),
                        new TdfCsvAttr.ColumnAttr("Ecid Measured result AoA Present"),
                        new TdfCsvAttr.ColumnAttr("Ecid Measured result Timing Advance1 Present"),
                        new TdfCsvAttr.ColumnAttr("Ecid Measured result Timing Advance2 Present"),
                        new TdfCsvAttr.ColumnAttr("Ecid Measured result RSRP Present"),
                        new TdfCsvAttr.ColumnAttr("Ecid Measured result RSRQ Present"),
                        new TdfCsvAttr.ColumnAttr("Delay Loc Info Time (in ms)"),
                        new TdfCsvAttr.ColumnAttr("Delay Ecid Resp Time (in ms)"),
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info PRS Bandwidth"), //Cell Information PRS Bandwidth
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info PRS Configuration Index"), //Prs Configuration Index
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info CP Length"), //Cp Length 
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info Number of DL Frames"), //NumDl Frames
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info Number of Antenna Ports"), //Antenna Port Configuration
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info PRS Muting Configuration Choice"), //Prs Muting Information 
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info PRS Muting Configuration Value"), //Prs Muting Information 
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info PRS ID"), //PRS ID
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info TP ID"), //TP ID
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info TP Type"), //TP Type
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info Number of DL Frames-Extended"), //Number of Dl Frames
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info CRS CP Length"), //CRS CP Length
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info Bitmaps for NPRS Subframes"), //NPRS Subframe NB
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info Bitmaps for NPRS Choice"), //NPRS Subframe NB
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info Number of NPRS Subframes in One Occasion"), //NPRS Subframe NB
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info Periodicity of NPRS"), //NPRS Subframe NB
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info Starting Subframe Offset of NPRS Occasion"), //NPRS Subframe NB
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info Offset of NB-IoT Channel Num to DL EARFCN"), //Offset of NB-IoT Channel Number to Downlink EARFCN
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info Operation Mode Info"), //OPERATION MODE INFO
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info NPRS ID"), //NPRS ID
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info DL Bandwidth"), //DL BANDWIDTH
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info PRS Occasion Group"), //Prs Cc Occasion Groups
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info Repetition Number of SIB1-NB"), //Repetition Number of SIB1-NB
                        new TdfCsvAttr.ColumnAttr("OTDOA Cell Info NPRS Sequence Info"), //nPRSSequenceInfo r14
                        new TdfCsvAttr.ColumnAttr("Enable MO-LR"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Polygon Point Num"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Polygon Point 1 Latitude Sign"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Polygon Point 1 Degree Latitude"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Polygon Point 1 Degree Longitude"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Polygon Point 2 Latitude Sign"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Polygon Point 2 Degree Latitude"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Polygon Point 2 Degree Longitude"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Polygon Point 3 Latitude Sign"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Polygon Point 3 Degree Latitude"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Polygon Point 3 Degree Longitude"),
                        new TdfCsvAttr.ColumnAttr("Provide CAP Payload"), //Payload 
                        new TdfCsvAttr.ColumnAttr("Req AD Payload"), //Payload
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Payload"), //Payload
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support List Element Num"), // GnssSupportList: List size
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 1 GNSS Id"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 1 SBAS IDs present"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 1 FTA MeasSupport present"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 1 SBAS IDs"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 1 A-GNSS Modes"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 1 GNSS Signals"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 1 FTA MeasSupport Cell Time"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 1 FTA MeasSupport Mode"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 1 ADR Support"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 1 Velocity Measurement Support"), //GnssSupportList: Gnss Support Element
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 2 GNSS Id"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 2 SBAS IDs present"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 2 FTA MeasSupport present"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 2 SBAS IDs"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 2 A-GNSS Modes"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 2 GNSS Signals"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 2 FTA MeasSupport Cell Time"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 2 FTA MeasSupport Mode"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 2 ADR Support"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 2 Velocity Measurement Support"), //GnssSupportList: Gnss Support Element
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 3 GNSS Id"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 3 SBAS IDs present"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 3 FTA MeasSupport present"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 3 SBAS IDs"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 3 A-GNSS Modes"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 3 GNSS Signals"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 3 FTA MeasSupport Cell Time"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 3 FTA MeasSupport Mode"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 3 ADR Support"), //GnssSupportList: Gnss Support Element 
                        new TdfCsvAttr.ColumnAttr("Provide Cap GNSS Support Element 3 Velocity Measurement Support"), //GnssSupportList: Gnss Support Element
                        new TdfCsvAttr.ColumnAttr("Request AD Gnss Time Req Pref List Gnss Id Num"),//GnssTimeReqPrefList Size
                        new TdfCsvAttr.ColumnAttr("Request AD Gnss Time Req Pref List Gnss Id 1"),//GnssTimeReqPrefList: GnssId
                        new TdfCsvAttr.ColumnAttr("Request AD Gnss Time Req Pref List Gnss Id 2"),//GnssTimeReqPrefList: GnssId
                        new TdfCsvAttr.ColumnAttr("Request AD Gnss Time Req Pref List Gnss Id 3"),//GnssTimeReqPrefList: GnssId
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sig Measure Gnss Id"), //Gnss Signal Measurement Info
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sgn Measure CodePhase Ambiguity present"), //Gnss Signal Measurement Info
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sgn Measure CodePhase Ambiguity"), //Gnss Signal Measurement Info
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sgn Measure Signal Id"), //Gnss Signal Measurement Info
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure List Element Num"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 1 Carrier Quality Ind present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 1 Integer Code Phase present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 1 Doppler present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 1 ADR present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 1 Sat Id"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 1 cNo"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 1 mpath Det"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 1 Code Phase RMS Error"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 1 Code Phase"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 1 Carrier Quality Ind"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 1 Integer Code Phase"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 1 Doppler"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 1 Adr"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 2 Carrier Quality Ind present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 2 Integer Code Phase present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 2 Doppler present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 2 ADR present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 2 Sat Id"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 2 cNo"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 2 mpath Det"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 2 Code Phase RMS Error"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 2 Code Phase"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 2 Carrier Quality Ind"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 2 Integer Code Phase"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 2 Doppler"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 2 Adr"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 3 Carrier Quality Ind present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 3 Integer Code Phase present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 3 Doppler present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 3 ADR present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 3 Sat Id"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 3 cNo"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 3 mpath Det"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 3 Code Phase RMS Error"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 3 Code Phase"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 3 Carrier Quality Ind"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 3 Integer Code Phase"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 3 Doppler"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 3 Adr"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 4 Carrier Quality Ind present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 4 Integer Code Phase present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 4 Doppler present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 4 ADR present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 4 Sat Id"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 4 cNo"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 4 mpath Det"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 4 Code Phase RMS Error"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 4 Code Phase"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 4 Carrier Quality Ind"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 4 Integer Code Phase"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 4 Doppler"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 4 Adr"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 5 Carrier Quality Ind present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 5 Integer Code Phase present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 5 Doppler present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 5 ADR present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 5 Sat Id"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 5 cNo"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 5 mpath Det"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 5 Code Phase RMS Error"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 5 Code Phase"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 5 Carrier Quality Ind"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 5 Integer Code Phase"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 5 Doppler"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 5 Adr"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 6 Carrier Quality Ind present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 6 Integer Code Phase present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 6 Doppler present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 6 ADR present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 6 Sat Id"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 6 cNo"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 6 mpath Det"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 6 Code Phase RMS Error"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 6 Code Phase"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 6 Carrier Quality Ind"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 6 Integer Code Phase"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 6 Doppler"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 6 Adr"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 7 Carrier Quality Ind present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 7 Integer Code Phase present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 7 Doppler present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 7 ADR present"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 7 Sat Id"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 7 cNo"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 7 mpath Det"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 7 Code Phase RMS Error"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 7 Code Phase"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 7 Carrier Quality Ind"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 7 Integer Code Phase"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 7 Doppler"),
                        new TdfCsvAttr.ColumnAttr("Provide Loc Info Gnss Sat Measure Element 7 Adr")
                };
        // Spec for the server data file: lppServerAttr takes it as csvSpec, so these columns
        // describe the file chosen through serverDataFilePane.
        alternateCsvAttr.name = "LPP Subscribers";
        alternateCsvAttr.multiplierLabel = "Sessions";
        alternateCsvAttr.masterListId = 120;

        // Column order is fixed: it is the CSV column order of the data file
        alternateCsvAttr.columns = new TdfCsvAttr.ColumnAttr[]
                {
                        new TdfCsvAttr.ColumnAttr("Request Capabilities"), //0
                        new TdfCsvAttr.ColumnAttr( "Provide Assistance Data"), //1
                        new TdfCsvAttr.ColumnAttr( "Request Location Info"), //2
                        new TdfCsvAttr.ColumnAttr( "AGNSS Request Capabilities"), //3
                        new TdfCsvAttr.ColumnAttr( "GNSS Support List Requested"),//4
                        new TdfCsvAttr.ColumnAttr( "Assistance Data Support List Requested"), //5
                        new TdfCsvAttr.ColumnAttr( "Location Velocity Types Requested"),//6
                        new TdfCsvAttr.ColumnAttr( "OTDOA Request Capabilities"),//7
                        new TdfCsvAttr.ColumnAttr( "E-CID Request Capabilities"), //8
                        new TdfCsvAttr.ColumnAttr( "Provide AD Common IEs Present"),//9
                        new TdfCsvAttr.ColumnAttr( "Provide AD Agnss Present"),//10
                        new TdfCsvAttr.ColumnAttr( "Provide AD Otdoa Present"),//11 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Gnss Common AD Present"),//12
                        new TdfCsvAttr.ColumnAttr( "Provide AD Gnss Generic AD Present"),//13
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Sbas id present"),//14
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Time models present"),//15
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Diff corr present"),//16
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model present"),//17
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Real time integ present"),//18
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Databit assist present"),//19
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist present"),//20
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac present"),//21
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model present"),//22
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info present"),//23 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Gnss id"),//24
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Sbas id"),//25 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Time model ta1 present"),//26 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Time model ta2 present"), //27
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Time model time model weeknumber present"),//28 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Time model deltat present"),//29
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Time model reftime val"),//30
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Time model ta0 val"),//31
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Time model ta1 val"),//32 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Time model ta2 val"),//33 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Time model gnss to id"),//34
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Time model week numb val"),//35
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Time model deltat val"),//36
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Diff corr dgnss ref time"),//37 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Diff corr gnss signal id"),//38 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Diff corr gnss status health"),//39
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Diff corr dgnss sat svid"),//40
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Diff corr dgnss sat iod"),//41
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Diff corr dgnss sat udre uncertainty"),//42
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Diff corr dgnss sat pseudo range cor"),//43
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Diff corr dgnss sat range rate cor"),//44
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Diff corr dgnss sat udre growth rate val"),//45 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Diff corr dgnss sat udre validity time val"),//46
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model non brcast ind flag"),//47
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list svid"),//48 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list sv health"),//49
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list iod"),//50
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model choice"),//51
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model stan clock tgd present"),//52
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model stan model id present"),//53
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model stan clock toc"),//54 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model stan clock af2"),//55 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model stan clock af1"), //56
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model stan clock af0"),//57 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model stan clock tgd val"),//58 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model stan model id val"),//59 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model nav model navtoc"),//60
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model nav model navaf2"),  //61
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model nav model navaf1"),  //62
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model nav model navaf0"),  //63
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model nav model navtgd"), //64
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnaviscl1cp present"),//65 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnaviscl1cd present"),//66
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnaviscl1ca present"),//67
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnaviscl2c present"),//68 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnaviscl5i5 present"),//69
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnaviscl5q5 present"),//70
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnavtoc"),//71 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnavtop"),//72
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnavura0"),//73
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnavura1"),//74
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnavura2"),//75
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnavaf2"),  //76
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnavaf1"),  //77
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnavaf0"),  //78
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnavtgd"), //79
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnaviscl1cp val"),//80
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnaviscl1cd val"),//81 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnaviscl1ca val"),//82 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnaviscl2c val"),//83
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnaviscl5i5 val"),//84
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model cnav model cnaviscl5q5 val"), //85
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model glonass model glodeltatau present"),//86
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model glonass model glotau"),//87
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model glonass model glogamma"),//88 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model glonass model glodeltatau val"),//89 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model sbas model sbasto"),//90 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model sbas model sbasagfo"), //91
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list clock model sbas model sbasagf1"), //92
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model choice"),//93
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set keplertoe"),//94
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set keplerw"),//95
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set keplerdeltan"),//96
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set keplerm0"),//97 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set kepleromegadot"),//98
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set keplere"),//99
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set kepleridot"), //100
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set keplerapowerhalf"),//101
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set kepleri0"),//102
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set kepleromega0"),//103
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set keplercrs"),//104 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set keplercis"),//105
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set keplercus"),//106 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set keplercrc"),//107 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set keplercic"),//108
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model keplerian set keplercuc"),//109
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset add nav param present"),//110
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navura"),//111
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navfitflag"),//112
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navtoe"),//113
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navomega"),//114
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navdeltan"),//115
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navm0"),//116
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navomegaadot"),//117
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset nave"),//118
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navidot"),//119
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navapowerhalf"),//120
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navi0"),//121
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navomegaa0"),//122
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navcrs"),//123
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navcis"),//124
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navcus"),//125
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navcrc"),//126
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navcic"),//127
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset navcuc"),//128
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset add nav ephemcodeonl2"), //129
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset add nav epheml2pflag"), //130
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset add nav ephemsf1rsvd reserved1"), //131
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset add nav ephemsf1rsvd reserved2"), //132
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset add nav ephemsf1rsvd reserved3"), //133
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset add nav ephemsf1rsvd reserved4"), //134
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model nav keplerianset add nav ephemaoda"), //135
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavtop"),//136
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavuraindex"),//137
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavdeltaa"),//138
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavadot"),//139
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavdeltano"), //140
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavdeltanodot"),//141 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavmo"),//142
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnave"),//143
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavomega"),//144
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavomega0"),//145 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavdeltaomegadot"),//146 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavio"),//147
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnaviodot"),//148
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavcis"),//149
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavcic"), //150
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavcrs"),//151 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavcrc"),//152 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavcus"),//153 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model cnav keplerianset cnavcuc"), //154
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model glonass ecef gloen"),//155
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model glonass ecef glop1"), //156
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model glonass ecef glop2"), //157
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model glonass ecef glom"), //158
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model glonass ecef glox"),//159 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model glonass ecef gloxdot"), //160
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model glonass ecef gloxdotdot"),//161 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model glonass ecef gloy"),//162 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model glonass ecef gloydot"), //163
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model glonass ecef gloydotdot"),//164 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model glonass ecef gloz"), //165 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model glonass ecef glozdot"), //166 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model glonass ecef glozdotdot"),//167 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model sbas ecef sbasto present"),//168 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model sbas ecef sbasto val"),//169 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model sbas ecef sbas accuracy"), //170
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model sbas ecef sbasxg"),//171
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model sbas ecef sbasyg"),//172
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model sbas ecef sbaszg"),//173
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model sbas ecef sbasxgdot"),//174
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model sbas ecef sbasygdot"), //175
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model sbas ecef sbaszgdot"), //176
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model sbas ecef sbasxgdotdot"),//177 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model sbas ecef sbagygdotdot"),//178 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Nav model sat list orbit model sbas ecef sbaszgdotdot"),//179 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Real time integ bad signal sig id present"),//180 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Real time integ bad signal svid"),//181
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Real time integ bad signal gps present"),//182
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Real time integ bad signal sbas present"), //183
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Real time integ bad signal qzss present"),//184
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Real time integ bad signal galileo present"),//185 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Real time integ bad signal glonass present"), //186
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Databit assist tod frac present"),//187 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Databit assist gnss tod"),//188
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Databit assist tod frac val"), //189
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Databit assist sat list svid"),//190 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Databit assist sat list sgn signal id"),//191 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Databit assist sat list sgn databits"),//192 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist confidence r10 present"),//193
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist signal id"),//194 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist confidence r10 val"),//195 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist list code phase1023 present"), //196
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist list doppler uncertainty ext r10 present"),//197 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist list svid"),//198 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist list doppler0"),//199 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist list doppler1"),//200
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist list doppler uncertainty val"),//201 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist list code phase"),//202 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist list int code phase"), //203
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist list code phase search window"),//204 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist list azimuth"),//205
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist list elevation"),//206 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist list code phase 1023 val"),//207 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Acq assist list doppler uncertainty ext r10 val"),//208
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac weeknumber present"),//209
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac toa present"),//210 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac ioda present"),//211
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac weeknumber val"),//212
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac toa val"),//213
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac ioda val"),//214 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac complete almanac provided"),//215
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list choice"),//216 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian almanacset svid"),//217
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian almanacset kepalmanace"),//218
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian almanacset kepalmanacdeltai"),//219
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian almanacset kepalmanacomegadot"),//220
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian almanacset kepsvhealth"),//221
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian almanacset kepalmanacapowerhalf"),//222 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian almanacset kepalmanacomega0"),//223 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian almanacset kepalmanacw"),//224 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian almanacset kepalmanacm0"),//225
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian almanacset kepalmanacaf0"),//226 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian almanacset kepalmanacaf1"),//227 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian nav almanac svid"),//228 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian nav almanac navalme"),//229 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian nav almanac navalmdeltai"), //230
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian nav almanac navalmomegadot"),//231
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian nav almanac navalmsvhealth"),//232
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian nav almanac navalmsqrta"),//233 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian nav almanac navalmomegao"),//234 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian nav almanac navalmomega"), //235
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian nav almanac navalmmo"),//236 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian nav almanac navalmaf0"),//237 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian nav almanac navalmaf1"),//238 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian reduced almanac svid"),//239 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian reduced almanac redalmdeltaa"), //240
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian reduced almanac redalmomega0"), //241
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian reduced almanac redalmphi0"), //242
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian reduced almanac redalml1health"),//243 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian reduced almanac redalml2health"),//244 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian reduced almanac redalml5health"), //245
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian midi almanac svid"),//246 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian midi almanac midialme"),//247 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian midi almanac midialmdeltai"),//248 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian midi almanac midialmomegadot"), //249
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian midi almanac midialmsqrta"),//250 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian midi almanac midialmomega0"),//251
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian midi almanac midialmomega"),//252 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian midi almanac midialmmo"),//253
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian midi almanac midialmaf0"),//254 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian midi almanac midialmaf1"),//255 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian midi almanac midialml1health"),//256 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian midi almanac midialml2health"), //257
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian midi almanac midialml5health"),//258 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian glonass gloalmma present"),//259
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian glonass gloalm na"),//260 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian glonass gloalmna"),//261
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian glonass gloalmha"),//262
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian glonass gloalmlambdaa"),//263
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian glonass gloalmtlambdaa"),//264 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian glonass gloalmdeltaia"),//265 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian glonass gloalmdeltata"), //266
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian glonass gloalmdeltatdota"),//267 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian glonass gloalmepsilona"),//268 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian glonass gloalmomegaa"),//269 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian glonass gloalmtaua"), //270
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian glonass gloalmca"),//271 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list keplerian glonass gloalmma val"),//272
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list ecef sbas almanac sbasalmdataid"),//273 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list ecef sbas almanac svid"),//274 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list ecef sbas almanac sbasalmhealth"), //275
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list ecef sbas almanac sbasalmxg"),//276
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list ecef sbas almanac sbasalmyg"),//277 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list ecef sbas almanac sbasalmzg"),//278 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list ecef sbas almanac sbasalmxgdot"), //279
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list ecef sbas almanac sbasalmygdot"), //280
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list ecef sbas almanac sbasalmzgdot"), //281
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Almanac list ecef sbas almanac sbasalmto"),//282
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model choice"),//283 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 1 gnss utc a1"),//284 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 1 gnss utc a0"),//285 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 1 gnss utc tot"),//286 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 1 gnss utc wnt"), //287
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 1 gnss utc deltatls"),//288 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 1 gnss utc wnlsf"),//289 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 1 gnss utc dn"),//290 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 1 gnss utc deltatlsf"), //291
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 2 utca0"),//292 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 2 utca1"),//293 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 2 utca2"), //294
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 2 utcdeltatls"),//295
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 2 utctot"),//296
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 2 utcwnot"), //297
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 2 utcwnlsf"),//298
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 2 utcdn"),//299 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 2 utcdeltatlsf"),//300
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 3 b1 present"),//301 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 3 b2 present"),//302 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 3 kp present"), //303
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 3 na"),//304
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 3 tauc"), //305
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 3 b1 val"), //306
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 3 b2 val"),//307 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 3 kp val"),//308 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 4 utca1wnt"),//309 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 4 utca0wnt"),//310 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 4 utctot"),//311 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 4 utcwnt"), //312
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 4 utcdeltatls"), //313
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 4 utcwnlsf"),//314
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 4 utcdn"), //315
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 4 utcdeltatlsf"),//316
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Utc model 4 utcstandardid"), //317
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info choice"),//318 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info gps list svid"),//319 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info gps list sig id gps present"), //320
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info gps list sig id sbas present"), //321
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info gps list sig id qzss present"),//322 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info gps list sig id galileo present"),//323 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info gps list sig id glonass present"),//324 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info glonass list svid"),//325 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info glonass list sig id gps present"), //326
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info glonass list sig id sbas present"), //327
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info glonass list sig id qzss present"),//328 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info glonass list sig id galileo present"),//329
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info glonass list sig id glonass present"),//330
                        new TdfCsvAttr.ColumnAttr( "Provide AD Generic AD Aux info glonass list channel no"),//331
                        new TdfCsvAttr.ColumnAttr( "Provide AD A GNSS gnss Error Present"),//332
                        new TdfCsvAttr.ColumnAttr( "Provide AD Gnss Ref Time Present"), //333
                        new TdfCsvAttr.ColumnAttr( "Provide AD Gnss Ref Location Present"), //334
                        new TdfCsvAttr.ColumnAttr( "Provide AD Gnss Ion Model Present"), //335
                        new TdfCsvAttr.ColumnAttr( "Provide AD Gnss Earth Orient Param Present"),//336
                        new TdfCsvAttr.ColumnAttr( "Provide AD Ref TimeUnc Present"), //337
                        new TdfCsvAttr.ColumnAttr( "Provide AD Gnss Ref Time For Cells Present"), //338
                        new TdfCsvAttr.ColumnAttr( "Provide AD Klobuchar Model Present"),//339 
                        new TdfCsvAttr.ColumnAttr( "Provide AD NeQuick Model Present"),//340
                        new TdfCsvAttr.ColumnAttr( "Provide AD Iono Storm Flag1 Present"),//341
                        new TdfCsvAttr.ColumnAttr( "Provide AD Iono Storm Flag2 Present"),//342
                        new TdfCsvAttr.ColumnAttr( "Provide AD Iono Storm Flag3 Present"),//343
                        new TdfCsvAttr.ColumnAttr( "Provide AD Iono Storm Flag4 Present"),//344
                        new TdfCsvAttr.ColumnAttr( "Provide AD Iono Storm Flag5 Present"),//345
                        new TdfCsvAttr.ColumnAttr( "Provide AD Otdoa Ref Cell Info Present"), //346
                        new TdfCsvAttr.ColumnAttr( "Provide AD Otdoa Neighbor Cell Info Present"),//347
                        new TdfCsvAttr.ColumnAttr( "Provide AD Otdoa Ref Cell Info NB Present"),//348 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Otdoa Neighbor Cell Info NB Present"),//349
                        new TdfCsvAttr.ColumnAttr( "Provide AD OTDOA Otdoa Error Present"), //350
                        new TdfCsvAttr.ColumnAttr( "Provide AD OTDOA Ref Cell Info CellGlobalId Present"),//351 
                        new TdfCsvAttr.ColumnAttr( "Provide AD OTDOA Ref Cell Info EarfcnRef Present"), //352
                        new TdfCsvAttr.ColumnAttr( "Provide AD OTDOA Ref Cell Info AntennaPortConfig Present"), //353
                        new TdfCsvAttr.ColumnAttr( "Provide AD OTDOA Ref Cell Info PrsInfo Present"), //354
                        new TdfCsvAttr.ColumnAttr( "Provide AD OTDOA Ref Cell Info EarfcnRef v9a0 Present"), //355
                        new TdfCsvAttr.ColumnAttr( "Provide AD A-GNSS Error Cause"), //356
                        new TdfCsvAttr.ColumnAttr( "Provide AD OTDOA Error Cause"), //357
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Common IEs Present"), //358
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info A_gnss Present"), //359
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Otdoa Present"), //360
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Ecid Present"), //361
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Otdoa Assistance Availability Req"), //362
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Triggered Reporting Present"), //363 
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Periodical Reporting Present"), //364
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Additional Info Present"), //365
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Qos Present"), //366
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Environment Present"), //367
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Common IEs location Coordinate Types Present"), //368
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Common IEs velocity Types Present"), //369
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Cell Changed"), //370
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Reporting Amount Present"), //371
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Horizontal Accuracy Present"), //372
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Vertical Accuracy Present"), //373
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Response Time Present"), //374
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Ellipsoid Point Present"), //375
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Ellipsoid Point With Uncertainty Circle Present"), //376 
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Ellipsoid Point With Uncertainty Ellipse Present"), //377
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Polygon Present"), //378
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Ellipsoid Point With Altitude Present"), //379
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Ellipsoid Point With Altitude And Uncertainty Ellipsoid Present"), //380 
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Ellipsoid Arc Present"), //381
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Horizontal Velocity Present"), //382
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Horizontal With Vertical Velocity Present"), //383
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Horizontal Velocity With Uncertainty Present"), //384 
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Horizontal With Vertical Velocity And Uncertainty Present"), //385 
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Gps GNSS Method Req"), //386
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Sbas GNSS Method Req"), //387
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Qzss GNSS Method Req"), //388
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Galileo GNSS Method Req"), //389
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Glonass GNSS Method Req"), //390
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Fine Time Assistance Meas Req"), //391
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Adr Meas Req"), //392
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Multi Freq Meas Req"), //393
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Assistance Availability Allowed"), //394
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Rsrp Req"), //395
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Rsrq Req"), //396
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info NRsrp Req"), //397
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info NRsrq Req"), //398
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Ue Rx Tx Req"), //399
                        new TdfCsvAttr.ColumnAttr( "Provide AD Reference Time Unc Value"), //400
                        new TdfCsvAttr.ColumnAttr( "Provide AD RefLocAD Degrees Latitude"), //401
                        new TdfCsvAttr.ColumnAttr( "Provide AD RefLocAD Degrees Longitude"), //402
                        new TdfCsvAttr.ColumnAttr( "Provide AD RefLocAD Altitude"), //403
                        new TdfCsvAttr.ColumnAttr( "Provide AD RefLocAD Uncertainty Semi Major"),//404 
                        new TdfCsvAttr.ColumnAttr( "Provide AD RefLocAD Uncertainty Semi Minor"),//405
                        new TdfCsvAttr.ColumnAttr( "Provide AD RefLocAD Orientation Major Axis"),//406
                        new TdfCsvAttr.ColumnAttr( "Provide AD RefLocAD Uncertainty Altitude"), //407
                        new TdfCsvAttr.ColumnAttr( "Provide AD RefLocAD Confidence"), //408
                        new TdfCsvAttr.ColumnAttr( "Provide AD Ion Data Alfa_0"), //409
                        new TdfCsvAttr.ColumnAttr( "Provide AD Ion Data Alfa_1"), //410
                        new TdfCsvAttr.ColumnAttr( "Provide AD Ion Data Alfa_2"), //411
                        new TdfCsvAttr.ColumnAttr( "Provide AD Ion Data Alfa_3"), //412
                        new TdfCsvAttr.ColumnAttr( "Provide AD Ion Data Beta_0"), //413
                        new TdfCsvAttr.ColumnAttr( "Provide AD Ion Data Beta_1"), //414
                        new TdfCsvAttr.ColumnAttr( "Provide AD Ion Data Beta_2"), //415
                        new TdfCsvAttr.ColumnAttr( "Provide AD Ion Data Beta_3"), //416
                        new TdfCsvAttr.ColumnAttr( "Provide AD Iono Storm Flag_1"), //417
                        new TdfCsvAttr.ColumnAttr( "Provide AD Iono Storm Flag_2"), //418
                        new TdfCsvAttr.ColumnAttr( "Provide AD Iono Storm Flag_3"), //419
                        new TdfCsvAttr.ColumnAttr( "Provide AD Iono Storm Flag_4"), //420
                        new TdfCsvAttr.ColumnAttr( "Provide AD Iono Storm Flag_5"), //421
                        new TdfCsvAttr.ColumnAttr( "Provide AD Ai_0_Value"), //422 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Ai_1_Value"), //423 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Ai_2_Value"), //424 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Teop_Value"), //425
                        new TdfCsvAttr.ColumnAttr( "Provide AD PmX_Value"), //426 
                        new TdfCsvAttr.ColumnAttr( "Provide AD PmX Dot Value"), //427 
                        new TdfCsvAttr.ColumnAttr( "Provide AD PmY Value"), //428
                        new TdfCsvAttr.ColumnAttr( "Provide AD PmY Dot Value"), //429 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Delta UT1"), //430 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Delta UT1 Dot"), //431
                        new TdfCsvAttr.ColumnAttr( "Provide AD Earfcn Reference"), //432
                        new TdfCsvAttr.ColumnAttr( "Provide AD MCC Value"), //433
                        new TdfCsvAttr.ColumnAttr( "Provide AD MNC Value"), //434
                        new TdfCsvAttr.ColumnAttr( "Provide AD Physical Cell Id"), //435
                        new TdfCsvAttr.ColumnAttr( "Retransmission Time(in ms)"), //436
                        new TdfCsvAttr.ColumnAttr( "Provide AD Earfcn Ref v9a0"),//437 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Prs Config Index"),// 438
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Reporting Duration"), //439
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Horizontal Accuracy"), //440
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Horizontal Confidence"), //441
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Vertical Accuracy"), //442
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Vertical Confidence"),// 443
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Response Time"),// 444
                        new TdfCsvAttr.ColumnAttr( "Provide AD Reference Location AD Latitude Sign"),//445
                        new TdfCsvAttr.ColumnAttr( "Provide AD Reference Location AD Alititude Direction"),//446 
                        new TdfCsvAttr.ColumnAttr( "Provide AD CP Length"),//447 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Antenna Port Config"),//448
                        new TdfCsvAttr.ColumnAttr( "Provide AD Prs Bandwidth"),//449 
                        new TdfCsvAttr.ColumnAttr( "Provide AD Number Of DL Frames"),// 450
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Reporting Amount"), //451
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Reporting Interval"), //452
                        new TdfCsvAttr.ColumnAttr( "Provide AD Prs Muting Information Chosen"), //453
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Location Information Type"), //454
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Additional Information"),//455 
                        new TdfCsvAttr.ColumnAttr( "Enable LPPa"), //456
                        new TdfCsvAttr.ColumnAttr( "Ecid Esmlc ue measure id"), //457
                        new TdfCsvAttr.ColumnAttr( "Ecid Enb ue measure id"), //458
                        new TdfCsvAttr.ColumnAttr( "Ecid Reporting characteristic"), //459
                        new TdfCsvAttr.ColumnAttr( "Ecid Reporting periodicity"),  //460
                        new TdfCsvAttr.ColumnAttr( "Ecid Measured quantity Cell ID Req"), //461
                        new TdfCsvAttr.ColumnAttr( "Ecid Measured quantity AoA Req"), //462
                        new TdfCsvAttr.ColumnAttr( "Ecid Measured quantity Timing Advance1 Req"),//463 
                        new TdfCsvAttr.ColumnAttr( "Ecid Measured quantity Timing Advance2 Req"), //464
                        new TdfCsvAttr.ColumnAttr( "Ecid Measured quantity RSRP Req"), //465
                        new TdfCsvAttr.ColumnAttr( "Ecid Measured quantity RSRQ Req"), //466
                        new TdfCsvAttr.ColumnAttr( "Enable OTDOA"), //467
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info PCI Req"),//468 
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info Cell ID Req"), //469
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info TAC Req"), //470
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info EARFCN Req"), //471
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info PRS Bandwidth Req"), //472
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info PRS Configuration Index Req"), //473
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info CP Length Req"), //474
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info Number of DL Frames Req"), //475
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info Number of Antenna Ports Req"),//476
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info SFN Init Time Req"), //477
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info E-UTRAN Access Point Position Req"), //478
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info PRS Muting Configuration Req"), //479
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info PRS ID Req"), //480
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info TP ID Req"), //481
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info TP TYPE Req"),//482 
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info CRS CP Length Req"), //483
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info NPRS Configuration Req"), //484
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info Offset of NB CN to DL EARFCN Req"),//485 
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info Operation Mode Info Req"), //486
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info NPRS ID Req"), //487
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info DL Bandwidth Req"), //488
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info PRS Occasion Group Req"), //489
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info Repetition Number of SIB1-NB Req"), //490
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info NPRS Sequence Info Req"), //491
                        new TdfCsvAttr.ColumnAttr( "OTDOA Cell Info NPRS Configuration Type2 Req"),//492 
                        new TdfCsvAttr.ColumnAttr( "Req CAP Payload"), //493
                        new TdfCsvAttr.ColumnAttr( "Provide AD Payload"), //494
                        new TdfCsvAttr.ColumnAttr( "Req Loc Info Payload") //495
                };
    }

    /**
     * Static and final, so every panel shares these two attribute objects, and each
     * TestDataFilePane a panel builds receives the same instance for its side.
     */
    private static final TestDataFilePane.Attr lppClientAttr = new TestDataFilePane.Attr();
    private static final TestDataFilePane.Attr lppServerAttr = new TestDataFilePane.Attr();
    static
    {
        // The client and server attributes set the same five flags to the same values, so csvSpec
        // is the only setting that tells the two attributes apart.
        lppClientAttr.canBeBinary = false;
        lppClientAttr.canBeText = false;
        lppClientAttr.notCsv = false;
        lppClientAttr.allowNew = true;
        lppClientAttr.embedded = true;
        // Points at csvAttr, whose first columns are the Provide Capabilities, Request Assistance
        // Data and Provide Location Info switches.
        lppClientAttr.csvSpec = csvAttr;

        lppServerAttr.canBeBinary = false;
        lppServerAttr.canBeText = false;
        lppServerAttr.notCsv = false;
        lppServerAttr.allowNew = true;
        lppServerAttr.embedded = true;
        // Points at alternateCsvAttr, whose first columns are Request Capabilities, Provide
        // Assistance Data and Request Location Info.
        lppServerAttr.csvSpec = alternateCsvAttr;
    }

    // <editor-fold defaultstate="collapsed" desc="DEFINE OPTIONS DROP DOWNS">
    private static final NVPair coordinateTypeDefault = new NVPair("Ellipsoid Point", "1");
    /**
     * Option values run from "1" to "7" in array order, so a combo index plus one equals an
     * option's value; populate and save use that index arithmetic and never read the NVPair value,
     * so reordering coordinateTypes would change which number is stored for a given label.
     */
    private static final NVPair ellipsoidPointCircleOption = new NVPair("Ellipsoid Point With Uncertainty Circle", "2");
    private static final NVPair ellipsoidPointEllipseOption = new NVPair("Ellipsoid Point With Uncertainty Ellipse", "3");
    private static final NVPair polygonOption = new NVPair("Polygon", "4");
    private static final NVPair ellipsoidPointAltitudeOption = new NVPair("Ellipsoid Point With Altitude", "5");
    private static final NVPair ellipsoidPointAltitudeEllipsoidOption = new NVPair("Ellipsoid Point With Altitude And Uncertainty Ellipsoid", "6");
    private static final NVPair ellipsoidArcOption = new NVPair("Ellipsoid Arc", "7");

    // Master coordinateType options list
    private static final  NVPair[] coordinateTypes = {
            coordinateTypeDefault,  
            ellipsoidPointCircleOption, 
            ellipsoidPointEllipseOption,
            polygonOption, 
            ellipsoidPointAltitudeOption, 
            ellipsoidPointAltitudeEllipsoidOption, ellipsoidArcOption
    };

    /**
     * populate and save pass failureCause straight through as the combo index, which lines up with
     * these values 0 to 3 only because they are listed in order.
     */
    private static final NVPair[] failureCauses = {new NVPair("Undefined", 0),
        new NVPair("Requested Method Not Supported", 1),
        new NVPair("Position Method Failure ", 2),
        new NVPair("Periodic Location Measurements Not Available ", 3)
    };

    /**
     * save stores velType as the selected index plus one, giving 1 for Horizontal Velocity up to 4
     * for the last entry, matching these values; setTypeFieldsEnabled uses the same numbering.
     */
    private static final NVPair[] velocityTypes = {
        new NVPair("Horizontal Velocity", 1),
        new NVPair("Horizontal With Vertical Velocity", 2),
        new NVPair("Horizontal Velocity With Uncertainty", 3),
        new NVPair("Horizontal With Vertical Velocity And Uncertainty", 4)
    };

    /**
     * Index 0 is upward and 1 downward; populate and save pass verticalDirection through as the
     * index.
     */
    private static final NVPair[] verticalDirections = {
        new NVPair("upward", 0),
        new NVPair("downward", 1)
    };
    /**
     * Shared by latitudeSignCombo, the table's cell editor combo and PointsModel.getValueAt. The
     * values are strings, so getValueAt converts the stored integer with String.valueOf before the
     * lookup and setValueAt parses a chosen value back to an Integer.
     */
    private static final NVPair[] latitudeSigns = {
        new NVPair("north", "0"),
        new NVPair("south", "1")
    };
    /**
     * Used only by altitudeDirectionCombo, whose index is stored as altitudeDirection: 0 for
     * height, 1 for depth.
     */
    private static final NVPair[] altitudeDirections = {
        new NVPair("height", "0"),
        new NVPair("depth", "1")
    };
    /**
     * Index i holds i plus 3, so populate selects polgonCount minus 3; for example 5 points select
     * index 2, and 15 points select the last index, 12.
     */
    private static final Integer[] pointCounts = {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

    // </editor-fold>

    private boolean editable = true;

    /**
     * Null when the no-argument constructor is used; the client Select branch and populate check
     * for that before calling into it.
     */
    private final ProfileContext context;

    /**
     * Starts with id -1 and an empty name, which save treats as no file chosen; only a Select
     * result with a non-empty name replaces it.
     */
    private IdNamePair clientConfig = new IdNamePair(-1, "");
    /**
     * Server counterpart of clientConfig: set by the server Select button or by populate, and
     * rejected by save while its name is empty.
     */
    private IdNamePair lppServerFile = new IdNamePair(-1, "");

    /**
     * Wraps contentPanel; buildUi turns off its horizontal scroll bar and leaves vertical
     * scrolling at its default.
     */
    private final JScrollPane mainScrollPane = new SSEJScrollPane();
    private final JPanel contentPanel        = new JPanel();

    private final BorderLayout borderLayout = new BorderLayout();

    /**
     * Uses a null layout, so every child is placed only by the bounds set in buildUi, and its
     * preferred size of 720 by 815 is what the enclosing BoxLayout sees.
     */
    private final JPanel clientPanel             = new JPanel();
    /**
     * When selected, save requires a client file and populate loads one; refreshEnabledStates
     * enables the client file widgets only while it is checked.
     */
    private final JCheckBox applyClientCheck     = new JCheckBox("Apply Test Data File to LPP Client");
    /**
     * Kept only when TasServicesFactory.Instance() is non-null; otherwise configureTestDataPanes
     * removes it and clientFileField with clientBrowseButton are used instead.
     */
    private final TestDataFilePane clientDataFilePane = new TestDataFilePane(LppProfilePanel.lppClientAttr);
    /**
     * Shows the display name of clientConfig; the pair itself is kept in clientConfig, not read
     * back from this text.
     */
    private final JTextField clientFileField     = new JTextField();
    /**
     * Its visibility is the switch for the file path: configureTestDataPanes hides it when the
     * data file pane is used, and populate and save test isVisible to choose between clientConfig
     * and clientDataFilePane.
     */
    private final JButton clientBrowseButton  = new JButton();

    private final JPanel serverPanel             = new JPanel();
    private final JCheckBox applyServerCheck     = new JCheckBox("Apply Test Data File to LPP Server");
    /**
     * Server counterpart of clientDataFilePane, built from lppServerAttr so it carries the
     * alternateCsvAttr columns.
     */
    private final TestDataFilePane serverDataFilePane = new TestDataFilePane(LppProfilePanel.lppServerAttr);
    private final JTextField serverFileField     = new JTextField();
    /**
     * Hidden when the data file pane is used; populate and save test its visibility the same way
     * as on the client side.
     */
    private final JButton serverBrowseButton     = new JButton();

    /**
     * Location Estimate box with a null layout: single-point fields in a left column with inputs
     * at x 180, point count and table in a right column starting at x 355.
     */
    private final JPanel locationPanel               = new JPanel();
    private final JCheckBox locationEstimateCheck    = new JCheckBox("Location Estimate");
    private final JLabel coordinateTypeLabel         = new JLabel("Coordinate Type");
    /**
     * Raw JComboBox over coordinateTypes; its action events reach actionPerformed, which re-runs
     * setCoordinateFieldsEnabled so the enabled field set follows the chosen type.
     */
    private final JComboBox coordinateTypeCombo      = new JComboBox<>(LppProfilePanel.coordinateTypes);
    private final JLabel latitudeSignLabel           = new JLabel("Latitude Sign");
    private final JComboBox latitudeSignCombo        = new JComboBox<>(LppProfilePanel.latitudeSigns);
    private final JLabel latitudeDegreeLabel         = new JLabel("Latitude Degree");
    /**
     * Built with the same arguments as latitudeEditorField in the points table, so single-point
     * and polygon latitude inputs behave alike; longitude pairs up the same way with (8, true).
     */
    private final LongTextField latitudeDegreeField  = new LongTextField(7, false);
    private final JLabel longitudeDegreeLabel        = new JLabel("Longitude Degree");
    private final LongTextField longitudeDegreeField = new LongTextField(8, true);
    private final JLabel altitudeDirectionLabel      = new JLabel("Altitude Direction");
    private final JComboBox altitudeDirectionCombo   = new JComboBox<>(LppProfilePanel.altitudeDirections);
    private final JLabel altitudeLabel               = new JLabel("Altitude (m)");
    private final LongTextField altitudeField        = new LongTextField(5, false);
    private final JLabel innerRadiusLabel            = new JLabel("Inner Radius");
    private final LongTextField innerRadiusField     = new LongTextField(5, false);
    private final JLabel uncertaintyLabel            = new JLabel("Uncertainty");
    private final LongTextField uncertaintyField     = new LongTextField(3, false);

    private final JLabel uncertaintySemiMajorLabel   = new JLabel("Uncertainty Semi Major");
    private final LongTextField uncertaintySemiMajorField = new LongTextField(3, false);
    private final JLabel uncertaintySemiMinorLabel   = new JLabel("Uncertainty Semi Minor");
    private final LongTextField uncertaintySemiMinorField = new LongTextField(3, false);
    private final JLabel uncertaintyAltitudeLabel    = new JLabel("Uncertainty Altitude");
    private final LongTextField uncertaintyAltitudeField  = new LongTextField(3, false);
    private final JLabel uncertaintyRadiusLabel    = new JLabel("Uncertainty Radius");
    private final LongTextField uncertaintyRadiusField  = new LongTextField(3, false);

    private final JLabel orientationLabel            = new JLabel("Orientation Major Axis (\u00B0)");
    private final LongTextField orientationField     = new LongTextField(3, false);
    private final JLabel offsetAngleLabel            = new JLabel("Offset Angle");
    private final LongTextField offsetAngleField     = new LongTextField(3, false);
    private final JLabel includedAngleLabel          = new JLabel("Included Angle");
    private final LongTextField includedAngleField   = new LongTextField(3, false);
    private final JLabel confidenceLabel             = new JLabel("Confidence (%)");
    private final LongTextField confidenceField      = new LongTextField(3, false);

    /**
     * A separate combo from latitudeSignCombo, so editing a table cell does not change the
     * single-point latitude sign selection.
     */
    private final JComboBox  latitudeSignEditorCombo = new JComboBox<>(LppProfilePanel.latitudeSigns);
    private final LongTextField latitudeEditorField   = new LongTextField(7, false);
    private final LongTextField longitudeEditorField  = new LongTextField(8, true);
    /**
     * One editor instance per column serves every row; PointsTable.getCellEditor returns these for
     * columns 1, 2 and 3.
     */
    private final DefaultCellEditor latitudeSignCellEditor = new DefaultCellEditor(latitudeSignEditorCombo);
    private final DefaultCellEditor latEditor = new DefaultCellEditor(latitudeEditorField);
    private final DefaultCellEditor lonEditor = new DefaultCellEditor(longitudeEditorField);

    /**
     * Holds the polygon rows; configureTable sets it on pointsTable before the table is placed in
     * the layout.
     */
    private final PointsModel pointsModel = new PointsModel();
    /**
     * Inner class instances, so they depend on the enclosing panel and read its cell editors and
     * blankField.
     */
    private final PointsTable pointsTable   = new PointsTable();
    private final JLabel pointsCountLabel   = new JLabel("# Of Points");
    /**
     * Selecting a count fires actionPerformed, which resizes pointsModel to that many rows.
     */
    private final JComboBox pointCountCombo = new JComboBox<>(LppProfilePanel.pointCounts);
    private final JScrollPane pointsScrollPane = new JScrollPane();
    /**
     * Holds the velocity estimate widgets under the title Velocity Estimate, placed directly under
     * the location box.
     */
    private final JPanel pointsPanel        = new JPanel();

    private final JCheckBox velocityEstimateCheck            = new JCheckBox("Velocity Estimate");
    private final JLabel velocityTypeLabel                   = new JLabel("Type");
    private final JComboBox velocityTypeCombo                = new JComboBox<>(LppProfilePanel.velocityTypes);
    private final JLabel bearingLabel                        = new JLabel("Bearing (\u00B0)");
    private final LongTextField bearingField                 = new LongTextField(3, false);
    private final JLabel horizontalSpeedLabel                = new JLabel("Horizontal Speed (km/h)");
    private final LongTextField horizontalSpeedField         = new LongTextField(4, false);
    private final JLabel verticalDirectionLabel              = new JLabel("Vertical Direction");
    private final JComboBox verticalDirectionCombo           = new JComboBox<>(LppProfilePanel.verticalDirections);
    private final JLabel verticalSpeedLabel                  = new JLabel("Vertical Speed (km/h)");
    private final LongTextField verticalSpeedField           = new LongTextField(3, false);
    private final JLabel speedUncertaintyLabel               = new JLabel("Uncertainty Speed (km/h)");
    private final LongTextField speedUncertaintyField        = new LongTextField(3, false);
    private final JLabel horizUncertSpeedLabel               = new JLabel("Horizontal Uncertainty Speed (km/h)");
    private final LongTextField horizontalSpeedUncertaintyField = new LongTextField(3, false);
    private final JLabel vertUncertSpeedLabel                = new JLabel("Vertical Uncertainty Speed (km/h)");
    private final LongTextField verticalSpeedUncertaintyField = new LongTextField(3, false);

    /**
     * Holds locationErrorCheck and failureCauseCombo; save refuses a profile with both the
     * location estimate and the location error selected.
     */
    private final JPanel locationErrorPanel         = new JPanel();
    private final JCheckBox locationErrorCheck      = new JCheckBox("Location Error");
    private final JLabel failureCauseLabel          = new JLabel("Failure Cause");
    private final JComboBox failureCauseCombo       = new JComboBox<>(LppProfilePanel.failureCauses);

    /**
     * Client payload box; buildUi casts its default FlowLayout and left-aligns it, so giving it
     * another layout would break that cast.
     */
    private final JPanel clientPayloadPanel    = new JPanel();
    /**
     * Server payload box with the three server payload checks and fields, placed at the top of
     * serverPanel.
     */
    private final JPanel payloadsRightPanel    = new JPanel();

    // Capabilities
    private final JCheckBox  provideCapabilitiesCheck     = new JCheckBox("Provide Capabilities Payload");
    /**
     * The 4096 matches the maximum length, prefix included, that applyToolTips shows; save
     * separately checks the text against LppInfo.HEX_0X_4096_PAT.
     */
    private final HexTextField capabilitiesPayloadField   = new HexTextField(true, 4096);

    // Assistance
    private final JCheckBox  requestAssistanceCheck     = new JCheckBox("Request Assistance Data Payload");
    private final HexTextField assistancePayloadField   = new HexTextField(true, 4096);

    /**
     * Client Provide Location Info payload switch; it maps to clnProvideLocInfoPayloadEn and
     * enables clientPayloadField.
     */
    private final JCheckBox  clientPayloadCheckA = new JCheckBox("Provide Location Info Payload");
    private final HexTextField clientPayloadField = new HexTextField(true, 4096);

    /**
     * These three map to srv profile fields: this one to srvProvideCapPayload,
     * assistanceDataPayloadCheck to srvReqAdPayload and locationInfoRequestPayloadCheck to
     * srvProvideLocInfoPayload, in both populate and save.
     */
    private final JCheckBox  capabilitiesRequestPayloadCheck = new JCheckBox("Request Capabilities Payload");
    private final HexTextField capabilitiesRequestPayloadField = new HexTextField(true, 4096);
    private final JCheckBox  assistanceDataPayloadCheck = new JCheckBox("Provide Assistance Data Payload");
    private final HexTextField assistanceDataPayloadField = new HexTextField(true, 4096);
    private final JCheckBox  locationInfoRequestPayloadCheck = new JCheckBox("Request Location Info Payload");
    private final HexTextField locationInfoRequestPayloadField = new HexTextField(true, 4096);

    /**
     * Editable panel with no ProfileContext, so the client Select button changes nothing and
     * populate shows raw file names.
     */
    public LppProfilePanel() {
        this.editable = true;
        this.editable = true;
        this.context = null;
        // Runs before buildUi so the table already has its model and column widths when it is put
        // into pointsScrollPane.
        this.configureTable();
        // An exception while building the layout is printed and swallowed, so the constructor
        // still returns a panel that may be only partly built.
        try {
            this.buildUi();
            this.configureTestDataPanes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * editable false makes refreshEnabledStates disable everything and save return null without
     * touching the profile.
     */
    public LppProfilePanel(final ProfileContext context, final boolean editable) {
        this.editable = editable;
        this.context = context;
        this.configureTable();
        try {
            this.buildUi();
            this.configureTestDataPanes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // With TAS services the data file panes are used; otherwise the plain file fields and Select buttons.
    private final void configureTestDataPanes() {
        // A non-null instance means the data file panes are used; the plain field and Select
        // button are removed, and the button is also hidden because populate and save read its
        // visibility to pick the file path.
        if (TasServicesFactory.Instance() != null) {
            this.clientPanel.remove(this.clientFileField);
            this.clientPanel.remove(this.clientBrowseButton);
            this.clientBrowseButton.setVisible(false);
            this.serverPanel.remove(this.serverFileField);
            this.serverPanel.remove(this.serverBrowseButton);
            this.serverBrowseButton.setVisible(false);
        } else {
            // Without the service only the plain fields remain; the Select buttons stay visible,
            // steering populate and save to clientConfig and lppServerFile.
            this.clientPanel.remove(this.clientDataFilePane);
            this.serverPanel.remove(this.serverDataFilePane);
        }
    }

    /**
     * Lays out every section with absolute bounds inside null-layout panels, registers this panel
     * as action listener on the switches, several combos and the Select buttons, and ends by
     * setting tooltips. Both file widgets of each side are added at overlapping bounds;
     * configureTestDataPanes removes one of them afterwards.
     */
    private void buildUi() throws Exception {
        // The scroll pane is added without a constraint, so BorderLayout puts it in the center and
        // it fills the panel.
        this.setLayout(this.borderLayout);
        this.add(this.mainScrollPane);
        // Content wider than the viewport is clipped, not scrolled.
        this.mainScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.mainScrollPane.setViewportView(this.contentPanel);
        // The client and server sections stack top to bottom.
        this.contentPanel.setLayout(new BoxLayout(this.contentPanel, BoxLayout.PAGE_AXIS));
        // The client box asks for a height of 815 and the server box 135, so the stacked content
        // wants about 950 pixels; a shorter viewport shows the vertical scroll bar.
        this.contentPanel.setMinimumSize(new Dimension(720, 800));
        this.contentPanel.add(this.clientPanel);
        this.clientPanel.setBorder(StyleUtil.CreateTitledBorder("Client"));
        // With a null layout, children appear only where setBounds places them; a widget added
        // without bounds stays zero-sized and invisible.
        this.clientPanel.setLayout(null);
        // 815 leaves room for the apply row at y 785 plus its 20-pixel height, that is 805, plus a
        // margin for the titled border.
        this.clientPanel.setPreferredSize(new Dimension(720, 815));
        this.clientPanel.add(this.applyClientCheck);
        StyleUtil.Apply(this.applyClientCheck);
        // The apply row sits below the stacked boxes: location from y 20 to 470, velocity 470 to
        // 650, location error 650 to 700 and payloads 700 to 780.
        this.applyClientCheck.setBounds(10, 785, 220, 20);
        // Registered so toggling it reaches actionPerformed and refreshEnabledStates enables or
        // disables the client file widgets.
        this.applyClientCheck.addActionListener(this);
        this.clientPanel.add(this.clientFileField);
        // The field spans x 243 to 648 and the Select button 648 to 728, the same row that
        // clientDataFilePane covers from 236 to 728; only one of the two sets survives
        // configureTestDataPanes.
        this.clientFileField.setBounds(243, 785, 405, 20);
        this.clientPanel.add(this.clientBrowseButton);
        this.clientBrowseButton.setText("Select..");
        this.clientBrowseButton.setBounds(648, 785, 80, 20);
        this.clientBrowseButton.addActionListener(this);
        this.clientPanel.add(this.clientDataFilePane);
        this.clientDataFilePane.setBounds(236, 785, 492, 20);
        this.clientPanel.add(this.locationPanel);
        // Height 450 ends at y 470, exactly where the velocity box starts.
        this.locationPanel.setBounds(10, 20, 718, 450);
        this.locationPanel.setBorder(StyleUtil.CreateTitledBorder("Location Estimate"));
        this.locationPanel.setLayout(null);
        this.locationPanel.add(this.locationEstimateCheck);
        StyleUtil.Apply(this.locationEstimateCheck);
        this.locationEstimateCheck.setBounds(10, 20, 141, 20);
        // Registered so toggling the location estimate reaches setCoordinateFieldsEnabled through
        // refreshEnabledStates.
        this.locationEstimateCheck.addActionListener(this);
        this.locationPanel.add(this.coordinateTypeLabel);
        StyleUtil.Apply(this.coordinateTypeLabel);
        this.coordinateTypeLabel.setBounds(15, 45, 120, 20);
        this.locationPanel.add(this.coordinateTypeCombo);
        StyleUtil.Apply(this.coordinateTypeCombo);
        this.coordinateTypeCombo.setBounds(180, 45, 320, 20);
        // A coordinate type change triggers refreshEnabledStates through actionPerformed, so the
        // enabled fields follow the selection at once.
        this.coordinateTypeCombo.addActionListener(this);
        this.locationPanel.add(this.latitudeSignLabel);
        StyleUtil.Apply(this.latitudeSignLabel);
        this.latitudeSignLabel.setBounds(15, 70, 120, 20);
        // latitudeSignCombo gets no listener; its selection matters only when save reads it.
        this.locationPanel.add(this.latitudeSignCombo);
        StyleUtil.Apply(this.latitudeSignCombo);
        this.latitudeSignCombo.setBounds(180, 70, 150, 20);
        this.locationPanel.add(this.latitudeDegreeLabel);
        StyleUtil.Apply(this.latitudeDegreeLabel);
        this.latitudeDegreeLabel.setBounds(15, 95, 120, 20);
        this.locationPanel.add(this.latitudeDegreeField);
        StyleUtil.Apply(this.latitudeDegreeField);
        this.latitudeDegreeField.setBounds(180, 95, 150, 20);
        this.locationPanel.add(this.longitudeDegreeLabel);
        StyleUtil.Apply(this.longitudeDegreeLabel);
        this.longitudeDegreeLabel.setBounds(15, 120, 120, 20);
        this.locationPanel.add(this.longitudeDegreeField);
        StyleUtil.Apply(this.longitudeDegreeField);
        this.longitudeDegreeField.setBounds(180, 120, 150, 20);
        this.locationPanel.add(this.altitudeDirectionLabel);
        StyleUtil.Apply(this.altitudeDirectionLabel);
        this.altitudeDirectionLabel.setBounds(15, 145, 120, 20);
        this.locationPanel.add(this.altitudeDirectionCombo);
        StyleUtil.Apply(this.altitudeDirectionCombo);
        this.altitudeDirectionCombo.setBounds(180, 145, 150, 20);
        this.locationPanel.add(this.altitudeLabel);
        StyleUtil.Apply(this.altitudeLabel);
        this.altitudeLabel.setBounds(15, 170, 120, 20);
        this.locationPanel.add(this.altitudeField);
        StyleUtil.Apply(this.altitudeField);
        this.altitudeField.setBounds(180, 170, 150, 20);
        this.locationPanel.add(this.innerRadiusLabel);
        StyleUtil.Apply(this.innerRadiusLabel);
        this.innerRadiusLabel.setBounds(15, 195, 120, 20);
        this.locationPanel.add(this.innerRadiusField);
        StyleUtil.Apply(this.innerRadiusField);
        this.innerRadiusField.setBounds(180, 195, 150, 20);
        this.locationPanel.add(this.uncertaintyLabel);
        StyleUtil.Apply(this.uncertaintyLabel);
        this.uncertaintyLabel.setBounds(15, 220, 120, 20);
        this.locationPanel.add(this.uncertaintyField);
        StyleUtil.Apply(this.uncertaintyField);
        this.uncertaintyField.setBounds(180, 220, 150, 20);
        this.locationPanel.add(this.uncertaintySemiMajorLabel);
        StyleUtil.Apply(this.uncertaintySemiMajorLabel);
        this.uncertaintySemiMajorLabel.setBounds(15, 245, 155, 20);
        this.locationPanel.add(this.uncertaintySemiMajorField);
        StyleUtil.Apply(this.uncertaintySemiMajorField);
        this.uncertaintySemiMajorField.setBounds(180, 245, 150, 20);
        this.locationPanel.add(this.uncertaintySemiMinorLabel);
        StyleUtil.Apply(this.uncertaintySemiMinorLabel);
        this.uncertaintySemiMinorLabel.setBounds(15, 270, 155, 20);
        this.locationPanel.add(this.uncertaintySemiMinorField);
        StyleUtil.Apply(this.uncertaintySemiMinorField);
        this.uncertaintySemiMinorField.setBounds(180, 270, 150, 20);
        this.locationPanel.add(this.uncertaintyAltitudeLabel);
        StyleUtil.Apply(this.uncertaintyAltitudeLabel);
        this.uncertaintyAltitudeLabel.setBounds(15, 295, 120, 20);
        this.locationPanel.add(this.uncertaintyAltitudeField);
        StyleUtil.Apply(this.uncertaintyAltitudeField);
        this.uncertaintyAltitudeField.setBounds(180, 295, 150, 20);
        this.locationPanel.add(this.uncertaintyRadiusLabel);
        StyleUtil.Apply(this.uncertaintyRadiusLabel);
        this.uncertaintyRadiusLabel.setBounds(15, 320, 120, 20);
        this.locationPanel.add(this.uncertaintyRadiusField);
        StyleUtil.Apply(this.uncertaintyRadiusField);
        this.uncertaintyRadiusField.setBounds(180, 320, 150, 20);
        this.locationPanel.add(this.orientationLabel);
        StyleUtil.Apply(this.orientationLabel);
        this.orientationLabel.setBounds(15, 345, 155, 20);
        this.locationPanel.add(this.orientationField);
        StyleUtil.Apply(this.orientationField);
        this.orientationField.setBounds(180, 345, 150, 20);
        this.locationPanel.add(this.offsetAngleLabel);
        StyleUtil.Apply(this.offsetAngleLabel);
        this.offsetAngleLabel.setBounds(15, 370, 120, 20);
        this.locationPanel.add(this.offsetAngleField);
        StyleUtil.Apply(this.offsetAngleField);
        this.offsetAngleField.setBounds(180, 370, 150, 20);
        this.locationPanel.add(this.includedAngleLabel);
        StyleUtil.Apply(this.includedAngleLabel);
        this.includedAngleLabel.setBounds(15, 395, 120, 20);
        this.locationPanel.add(this.includedAngleField);
        StyleUtil.Apply(this.includedAngleField);
        this.includedAngleField.setBounds(180, 395, 150, 20);
        this.locationPanel.add(this.confidenceLabel);
        StyleUtil.Apply(this.confidenceLabel);
        this.confidenceLabel.setBounds(15, 420, 120, 20);
        this.locationPanel.add(this.confidenceField);
        StyleUtil.Apply(this.confidenceField);
        this.confidenceField.setBounds(180, 420, 150, 20);
        this.locationPanel.add(this.pointsCountLabel);
        StyleUtil.Apply(this.pointsCountLabel);
        // The polygon controls sit in the right half of the location box, beside the single-point
        // fields.
        this.pointsCountLabel.setBounds(360, 70, 100, 20);
        this.locationPanel.add(this.pointCountCombo);
        StyleUtil.Apply(this.pointCountCombo);
        this.pointCountCombo.setBounds(535, 70, 168, 20);
        // Each change resizes pointsModel in actionPerformed; populate relies on this too, since
        // setSelectedIndex on a JComboBox fires the same action event.
        this.pointCountCombo.addActionListener(this);
        this.locationPanel.add(this.pointsScrollPane);
        StyleUtil.Apply(this.pointsScrollPane);
        // The table area is 350 by 345 inside the 718-wide location box, spanning x 355 to 705 and
        // y 95 to 440.
        this.pointsScrollPane.setBounds(355, 95, 350, 345);
        // Making the table the viewport view is what lets PointsTable.setEnabled find this scroll
        // pane by going up two parents.
        this.pointsScrollPane.setViewportView(this.pointsTable);
        StyleUtil.Apply(this.pointsPanel);
        this.pointsPanel.setLayout(null);
        // Starts at y 470 right under the location box and is 180 high, ending where the location
        // error box begins at 650.
        this.pointsPanel.setBounds(10, 470, 718, 180);
        this.pointsPanel.setBorder(StyleUtil.CreateTitledBorder("Velocity Estimate"));
        this.clientPanel.add(this.pointsPanel);
        // Under a null layout only the size and location set here count; the preferred sizes set
        // afterwards on these velocity widgets do not affect where they appear.
        this.velocityEstimateCheck.setSize(120, 20);
        this.velocityEstimateCheck.setLocation(10, 20);
        this.pointsPanel.add(this.velocityEstimateCheck);
        StyleUtil.Apply(this.velocityEstimateCheck);
        this.velocityEstimateCheck.setPreferredSize(new Dimension(250, 20));
        // Toggling the velocity estimate reaches refreshEnabledStates, which calls
        // setTypeFieldsEnabled.
        this.velocityEstimateCheck.addActionListener(this);
        this.velocityTypeLabel.setSize(80, 20);
        this.velocityTypeLabel.setLocation(15, 45);
        this.pointsPanel.add(this.velocityTypeLabel);
        StyleUtil.Apply(this.velocityTypeLabel);
        this.velocityTypeLabel.setPreferredSize(new Dimension(120, 20));
        this.velocityTypeCombo.setSize(330, 20);
        this.velocityTypeCombo.setLocation(165, 45);
        this.pointsPanel.add(this.velocityTypeCombo);
        StyleUtil.Apply(this.velocityTypeCombo);
        this.velocityTypeCombo.setPreferredSize(new Dimension(120, 20));
        // A type change re-runs setTypeFieldsEnabled so the vertical and uncertainty fields follow
        // the chosen velocity type.
        this.velocityTypeCombo.addActionListener(this);
        this.bearingLabel.setSize(140, 20);
        this.bearingLabel.setLocation(15, 70);
        this.pointsPanel.add(this.bearingLabel);
        StyleUtil.Apply(this.bearingLabel);
        this.bearingLabel.setPreferredSize(new Dimension(120, 20));
        this.bearingField.setSize(185, 20);
        this.bearingField.setLocation(165, 70);
        this.pointsPanel.add(this.bearingField);
        StyleUtil.Apply(this.bearingField);
        this.bearingField.setPreferredSize(new Dimension(120, 20));
        this.horizontalSpeedLabel.setSize(140, 20);
        this.horizontalSpeedLabel.setLocation(15, 95);
        this.pointsPanel.add(this.horizontalSpeedLabel);
        StyleUtil.Apply(this.horizontalSpeedLabel);
        this.horizontalSpeedLabel.setPreferredSize(new Dimension(120, 20));
        this.horizontalSpeedField.setSize(185, 20);
        this.horizontalSpeedField.setLocation(165, 95);
        this.pointsPanel.add(this.horizontalSpeedField);
        StyleUtil.Apply(this.horizontalSpeedField);
        this.horizontalSpeedField.setPreferredSize(new Dimension(120, 20));
        this.verticalDirectionLabel.setSize(140, 20);
        this.verticalDirectionLabel.setLocation(15, 120);
        this.pointsPanel.add(this.verticalDirectionLabel);
        StyleUtil.Apply(this.verticalDirectionLabel);
        this.verticalDirectionLabel.setPreferredSize(new Dimension(120, 20));
        this.verticalDirectionCombo.setSize(185, 20);
        this.verticalDirectionCombo.setLocation(165, 120);
        this.pointsPanel.add(this.verticalDirectionCombo);
        StyleUtil.Apply(this.verticalDirectionCombo);
        this.verticalDirectionCombo.setPreferredSize(new Dimension(120, 20));
        this.verticalSpeedLabel.setSize(140, 20);
        this.verticalSpeedLabel.setLocation(15, 145);
        this.pointsPanel.add(this.verticalSpeedLabel);
        StyleUtil.Apply(this.verticalSpeedLabel);
        this.verticalSpeedLabel.setPreferredSize(new Dimension(120, 20));
        this.verticalSpeedField.setSize(185, 20);
        this.verticalSpeedField.setLocation(165, 145);
        this.pointsPanel.add(this.verticalSpeedField);
        StyleUtil.Apply(this.verticalSpeedField);
        this.verticalSpeedField.setPreferredSize(new Dimension(120, 20));
        this.speedUncertaintyLabel.setSize(190, 20);
        // The uncertainty fields form a right column, labels at x 365 and inputs at x 575, on the
        // same rows 70, 95 and 120 as bearing, horizontal speed and vertical direction.
        this.speedUncertaintyLabel.setLocation(365, 70);
        this.pointsPanel.add(this.speedUncertaintyLabel);
        StyleUtil.Apply(this.speedUncertaintyLabel);
        this.speedUncertaintyLabel.setPreferredSize(new Dimension(120, 20));
        this.speedUncertaintyField.setSize(120, 20);
        this.speedUncertaintyField.setLocation(575, 70);
        this.pointsPanel.add(this.speedUncertaintyField);
        StyleUtil.Apply(this.speedUncertaintyField);
        this.speedUncertaintyField.setPreferredSize(new Dimension(120, 20));
        this.horizUncertSpeedLabel.setSize(200, 20);
        this.horizUncertSpeedLabel.setLocation(365, 95);
        this.pointsPanel.add(this.horizUncertSpeedLabel);
        StyleUtil.Apply(this.horizUncertSpeedLabel);
        this.horizUncertSpeedLabel.setPreferredSize(new Dimension(120, 20));
        this.horizontalSpeedUncertaintyField.setSize(120, 20);
        this.horizontalSpeedUncertaintyField.setLocation(575, 95);
        this.pointsPanel.add(this.horizontalSpeedUncertaintyField);
        StyleUtil.Apply(this.horizontalSpeedUncertaintyField);
        this.horizontalSpeedUncertaintyField.setPreferredSize(new Dimension(120, 20));
        this.vertUncertSpeedLabel.setSize(200, 20);
        this.vertUncertSpeedLabel.setLocation(365, 120);
        this.pointsPanel.add(this.vertUncertSpeedLabel);
        StyleUtil.Apply(this.vertUncertSpeedLabel);
        this.vertUncertSpeedLabel.setPreferredSize(new Dimension(120, 20));
        this.verticalSpeedUncertaintyField.setSize(120, 20);
        this.verticalSpeedUncertaintyField.setLocation(575, 120);
        this.pointsPanel.add(this.verticalSpeedUncertaintyField);
        StyleUtil.Apply(this.verticalSpeedUncertaintyField);
        this.verticalSpeedUncertaintyField.setPreferredSize(new Dimension(120, 20));
        this.clientPanel.add(this.locationErrorPanel);
        this.locationErrorPanel.setLayout(null);
        // 50 high from y 650, so it ends at 700 where the client payload box starts.
        this.locationErrorPanel.setBounds(10, 650, 718, 50);
        this.locationErrorPanel.setBorder(StyleUtil.CreateTitledBorder("Location Error"));
        StyleUtil.Apply(this.locationErrorPanel);
        this.locationErrorCheck.setSize(100, 20);
        this.locationErrorCheck.setLocation(10, 20);
        this.locationErrorPanel.add(this.locationErrorCheck);
        StyleUtil.Apply(this.locationErrorCheck);
        // Toggling it enables failureCauseCombo and its label in refreshEnabledStates.
        this.locationErrorCheck.addActionListener(this);
        this.failureCauseLabel.setSize(80, 20);
        this.failureCauseLabel.setLocation(116, 20);
        this.locationErrorPanel.add(this.failureCauseLabel);
        StyleUtil.Apply(this.failureCauseLabel);
        this.failureCauseCombo.setSize(380, 20);
        this.failureCauseCombo.setLocation(206, 20);
        this.locationErrorPanel.add(this.failureCauseCombo);
        StyleUtil.Apply(this.failureCauseCombo);
        // Changing the failure cause also triggers a refresh, though no enabled state depends on
        // its value.
        this.failureCauseCombo.addActionListener(this);
        // The server box stacks under the client box in contentPanel's vertical BoxLayout.
        this.contentPanel.add(this.serverPanel);
        this.serverPanel.setBorder(StyleUtil.CreateTitledBorder("Server"));
        this.serverPanel.setLayout(null);
        // Height 135 holds the payload box from y 20 to 100 and the apply row from 105 to 125,
        // with a margin for the border.
        this.serverPanel.setPreferredSize(new Dimension(240, 135));
        this.serverPanel.add(this.applyServerCheck);
        StyleUtil.Apply(this.applyServerCheck);
        // Server apply row: field from x 236 to 646, Select button 646 to 726, data file pane 230
        // to 726; configureTestDataPanes keeps one of the two sets.
        this.applyServerCheck.setBounds(10, 105, 220, 20);
        this.applyServerCheck.addActionListener(this);
        this.serverPanel.add(this.serverFileField);
        this.serverFileField.setBounds(236, 105, 410, 20);
        this.serverPanel.add(this.serverBrowseButton);
        this.serverBrowseButton.setText("Select..");
        this.serverBrowseButton.setBounds(646, 105, 80, 20);
        this.serverBrowseButton.addActionListener(this);
        this.serverPanel.add(this.serverDataFilePane);
        this.serverDataFilePane.setBounds(230, 105, 496, 20);
        // The cast holds because a JPanel built with no arguments uses FlowLayout.
        final FlowLayout clientPayloadLayout = (FlowLayout) this.clientPayloadPanel.getLayout();
        // Left alignment makes each checkbox and its hex field wrap in pairs from the left.
        clientPayloadLayout.setAlignment(FlowLayout.LEFT);
        this.clientPayloadPanel.setBorder(StyleUtil.CreateTitledBorder("Message Payload"));
        this.clientPayloadPanel.add(this.provideCapabilitiesCheck);
        StyleUtil.Apply(this.provideCapabilitiesCheck);
        // With FlowLayout's default 5-pixel gaps, two checkbox and field pairs need 5 + 210 + 5 +
        // 120 + 5 + 210 + 5 + 120 + 5 = 685 pixels, which fits the 718-wide box, so the third pair
        // wraps to a second row.
        this.provideCapabilitiesCheck.setPreferredSize(new Dimension(210, 20));
        this.provideCapabilitiesCheck.addActionListener(this);
        this.clientPayloadPanel.add(this.capabilitiesPayloadField);
        StyleUtil.Apply(this.capabilitiesPayloadField);
        this.capabilitiesPayloadField.setPreferredSize(new Dimension(120, 20));
        this.clientPayloadPanel.add(this.requestAssistanceCheck);
        StyleUtil.Apply(this.requestAssistanceCheck);
        this.requestAssistanceCheck.setPreferredSize(new Dimension(210, 20));
        this.requestAssistanceCheck.addActionListener(this);
        this.clientPayloadPanel.add(this.assistancePayloadField);
        StyleUtil.Apply(this.assistancePayloadField);
        this.assistancePayloadField.setPreferredSize(new Dimension(120, 20));
        this.clientPayloadPanel.add(this.clientPayloadCheckA);
        StyleUtil.Apply(this.clientPayloadCheckA);
        this.clientPayloadCheckA.setPreferredSize(new Dimension(210, 20));
        this.clientPayloadCheckA.addActionListener(this);
        this.clientPayloadPanel.add(this.clientPayloadField);
        StyleUtil.Apply(this.clientPayloadField);
        this.clientPayloadField.setPreferredSize(new Dimension(120, 20));
        // Same cast and left alignment for the server box, giving the same two-then-one
        // arrangement of pairs.
        final FlowLayout payloadsRightLayout = (FlowLayout) this.payloadsRightPanel.getLayout();
        payloadsRightLayout.setAlignment(FlowLayout.LEFT);
        this.payloadsRightPanel.add(this.capabilitiesRequestPayloadCheck);
        StyleUtil.Apply(this.capabilitiesRequestPayloadCheck);
        this.capabilitiesRequestPayloadCheck.setPreferredSize(new Dimension(210, 20));
        this.capabilitiesRequestPayloadCheck.addActionListener(this);
        this.payloadsRightPanel.add(this.capabilitiesRequestPayloadField);
        StyleUtil.Apply(this.capabilitiesRequestPayloadField);
        this.capabilitiesRequestPayloadField.setPreferredSize(new Dimension(120, 20));
        this.payloadsRightPanel.add(this.assistanceDataPayloadCheck);
        StyleUtil.Apply(this.assistanceDataPayloadCheck);
        this.assistanceDataPayloadCheck.setPreferredSize(new Dimension(210, 20));
        this.assistanceDataPayloadCheck.addActionListener(this);
        this.payloadsRightPanel.add(this.assistanceDataPayloadField);
        StyleUtil.Apply(this.assistanceDataPayloadField);
        this.assistanceDataPayloadField.setPreferredSize(new Dimension(120, 20));
        this.payloadsRightPanel.add(this.locationInfoRequestPayloadCheck);
        StyleUtil.Apply(this.locationInfoRequestPayloadCheck);
        this.locationInfoRequestPayloadCheck.setPreferredSize(new Dimension(210, 20));
        this.locationInfoRequestPayloadCheck.addActionListener(this);
        this.payloadsRightPanel.add(this.locationInfoRequestPayloadField);
        StyleUtil.Apply(this.locationInfoRequestPayloadField);
        this.locationInfoRequestPayloadField.setPreferredSize(new Dimension(120, 20));
        this.clientPanel.add(this.clientPayloadPanel);
        // Spans y 700 to 780, the last box before the client apply row at 785.
        this.clientPayloadPanel.setBounds(10, 700, 718, 80);
        StyleUtil.Apply(this.clientPayloadPanel);
        this.serverPanel.add(this.payloadsRightPanel);
        // Top of the server box, above the server apply row at y 105.
        this.payloadsRightPanel.setBounds(10, 20, 718, 80);
        this.payloadsRightPanel.setBorder(StyleUtil.CreateTitledBorder("Message Payload"));
        StyleUtil.Apply(this.payloadsRightPanel);
        this.applyToolTips();
    }

    /**
     * Each numeric tooltip is built by Strings.GTEandLTE from the label text and the same bounds
     * save passes to getGTEandLTE for that field; a bound changed in save has to be changed here
     * too to keep the hint in step.
     */
    private void applyToolTips() {
        this.latitudeDegreeField.setToolTipText(Strings.GTEandLTE(this.latitudeDegreeLabel.getText(), "0", "8388607"));
        // The polygon cell editors get the same hints as the single-point fields, matching the
        // bounds validateRow checks.
        this.latitudeEditorField.setToolTipText(Strings.GTEandLTE(this.latitudeDegreeLabel.getText(), "0", "8388607"));
        this.longitudeDegreeField.setToolTipText(Strings.GTEandLTE(this.longitudeDegreeLabel.getText(), "-8388608", "8388607"));
        this.longitudeEditorField.setToolTipText(Strings.GTEandLTE(this.longitudeDegreeLabel.getText(), "-8388608", "8388607"));
        this.altitudeField.setToolTipText(Strings.GTEandLTE(this.altitudeLabel.getText(), "0", "32767"));
        this.innerRadiusField.setToolTipText(Strings.GTEandLTE(this.innerRadiusLabel.getText(), "0", "65535"));
        this.uncertaintyField.setToolTipText(Strings.GTEandLTE(this.uncertaintyLabel.getText(), "0", "127"));
        this.uncertaintySemiMajorField.setToolTipText(Strings.GTEandLTE(this.uncertaintySemiMajorLabel.getText(), "0", "127"));
        this.uncertaintySemiMinorField.setToolTipText(Strings.GTEandLTE(this.uncertaintySemiMinorLabel.getText(), "0", "127"));
        this.uncertaintyAltitudeField.setToolTipText(Strings.GTEandLTE(this.uncertaintyAltitudeLabel.getText(), "0", "127"));
        this.uncertaintyRadiusField.setToolTipText(Strings.GTEandLTE(this.uncertaintyRadiusLabel.getText(), "0", "127"));
        this.orientationField.setToolTipText(Strings.GTEandLTE(this.orientationLabel.getText(), "0", "179"));
        this.offsetAngleField.setToolTipText(Strings.GTEandLTE(this.offsetAngleLabel.getText(), "0", "179"));
        this.includedAngleField.setToolTipText(Strings.GTEandLTE(this.includedAngleLabel.getText(), "0", "179"));
        this.confidenceField.setToolTipText(Strings.GTEandLTE(this.confidenceLabel.getText(), "0", "100"));
        this.bearingField.setToolTipText(Strings.GTEandLTE(this.bearingLabel.getText(), "0", "359"));
        this.horizontalSpeedField.setToolTipText(Strings.GTEandLTE(this.horizontalSpeedLabel.getText(), "0", "2047"));
        this.verticalSpeedField.setToolTipText(Strings.GTEandLTE(this.verticalSpeedLabel.getText(), "0", "255"));
        this.speedUncertaintyField.setToolTipText(Strings.GTEandLTE(this.speedUncertaintyLabel.getText(), "0", "255"));
        this.horizontalSpeedUncertaintyField.setToolTipText(Strings.GTEandLTE(this.horizUncertSpeedLabel.getText(), "0", "255"));
        this.verticalSpeedUncertaintyField.setToolTipText(Strings.GTEandLTE(this.vertUncertSpeedLabel.getText(), "0", "255"));
        // All six payload fields share one hint text; save's pattern check is what rejects text
        // that does not fit it.
        this.capabilitiesPayloadField.setToolTipText(Strings.InHtml("Hex starting with 0x. Maximum length: 4096(including the prefix 0x)"));
        this.assistancePayloadField.setToolTipText(Strings.InHtml("Hex starting with 0x. Maximum length: 4096(including the prefix 0x)"));
        this.clientPayloadField.setToolTipText(Strings.InHtml("Hex starting with 0x. Maximum length: 4096(including the prefix 0x)"));
        this.capabilitiesRequestPayloadField.setToolTipText(Strings.InHtml("Hex starting with 0x. Maximum length: 4096(including the prefix 0x)"));
        this.assistanceDataPayloadField.setToolTipText(Strings.InHtml("Hex starting with 0x. Maximum length: 4096(including the prefix 0x)"));
        this.locationInfoRequestPayloadField.setToolTipText(Strings.InHtml("Hex starting with 0x. Maximum length: 4096(including the prefix 0x)"));
    }

    /**
     * Treats the two Select buttons and the point count combo specially; every other registered
     * source only falls through to refreshEnabledStates, which runs for every event.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Sources are matched by identity against the widget fields.
        Object source = e.getSource();
        
        if (source == clientBrowseButton)
        {
            IdNamePair newFile;
            // The file is replaced only when the context exists, the chooser returns a pair and
            // its name is not empty; otherwise clientConfig and the shown text keep their previous
            // values.
            if (context != null && (newFile = context.selectTestDataFile(clientConfig)) != null && newFile.getName().length() > 0)
            {
                clientConfig = newFile;
                clientFileField.setText(context.getDisplayName(newFile));
            }
        }
        else if (source == serverBrowseButton)
        {
            IdNamePair newFile;
            // Same rule as the client branch: a null result or an empty name leaves lppServerFile
            // and its field unchanged.
            if ((newFile = context.selectTestDataFile(lppServerFile)) != null && newFile.getName().length() > 0)
            {
                lppServerFile = newFile;
                serverFileField.setText(context.getDisplayName(newFile));
            }
        }
        else if(source == pointCountCombo)
        {
            // Both checks guard the cast; the rows are resized to the selected Integer, so
            // choosing 6 on a 3-row table adds rows numbered 4, 5 and 6.
            if(pointCountCombo.getSelectedIndex() != -1 && pointCountCombo.getSelectedItem() != null)
                pointsModel.setRowCount((Integer)pointCountCombo.getSelectedItem());
        }

        // Runs after every event, Select results included, so enabled states reflect the current
        // switches.
        refreshEnabledStates();
    }
    
    /**
     * populate sets checkboxes with setSelected, which fires no action event, so after populate
     * the enabled states follow only the combo changes it made unless this is called.
     */
    public void refreshEnabledStates()
    {
        // A read-only panel disables every component through SSEJFrame.EnableComps and skips all
        // rules below, so no switch can re-enable a field.
        if (!editable)
        {
            SSEJFrame.EnableComps(this, false);
            return;
        }
        
        // The plain field, Select button and data file pane are all toggled; whichever set
        // configureTestDataPanes removed is toggled with no visible effect.
        clientFileField.setEnabled(applyClientCheck.isSelected());
        clientBrowseButton.setEnabled(applyClientCheck.isSelected());
        clientDataFilePane.setWidgetEnabled(applyClientCheck.isSelected());

        serverFileField.setEnabled(applyServerCheck.isSelected());
        serverBrowseButton.setEnabled(applyServerCheck.isSelected());
        serverDataFilePane.setWidgetEnabled(applyServerCheck.isSelected());

        // Delegates so the coordinate type decides, field by field, what the location switch
        // enables.
        setCoordinateFieldsEnabled(locationEstimateCheck.isSelected());
        setTypeFieldsEnabled(velocityEstimateCheck.isSelected());

        // The failure cause follows only its switch; save still stores the combo index when the
        // switch is off.
        failureCauseCombo.setEnabled(locationErrorCheck.isSelected());
        failureCauseLabel.setEnabled(locationErrorCheck.isSelected());
        
        // Each payload field follows its own checkbox; save commits only enabled fields, so a
        // disabled field keeps its last committed value.
        capabilitiesPayloadField.setEnabled(provideCapabilitiesCheck.isSelected());
        clientPayloadField.setEnabled(clientPayloadCheckA.isSelected());
        assistancePayloadField.setEnabled(requestAssistanceCheck.isSelected());
        
        // The server payload fields follow their checkboxes the same way.
        capabilitiesRequestPayloadField.setEnabled(capabilitiesRequestPayloadCheck.isSelected());
        locationInfoRequestPayloadField.setEnabled(locationInfoRequestPayloadCheck.isSelected());
        assistanceDataPayloadField.setEnabled(assistanceDataPayloadCheck.isSelected());
        
        // setCoordinateFieldsEnabled has just set this combo, so the table ends up enabled only
        // while the location estimate is on and coordinate type 4 is chosen.
        boolean pointCountEnabled = pointCountCombo.isEnabled();
        pointsTable.setEnabled(pointCountEnabled);
    }

    /**
     * Copies a profile into the widgets. Combos it sets fire action events into actionPerformed,
     * so enabled states and the point table size are refreshed as a side effect, while checkbox
     * changes fire none. Index-based combos need the stored numbers in range, since
     * setSelectedIndex rejects an index past the last item or below -1.
     */
    public void populate(LppInfo profile)
    {
        // setSelected fires no action event, so this line alone does not update the file widgets'
        // enabled state.
        applyClientCheck.setSelected(profile.clnOriginHostCfgFileEn);
        if (applyClientCheck.isSelected())
        {
            // A visible Select button means the plain field path is active, the same test save
            // uses.
            if (clientBrowseButton.isVisible())
            {
                // The profile's pair is stored as is, so a later save writes this same object back
                // unless Select replaces it.
                clientConfig = profile.clnOriginHostCfgFile;
                clientFileField.setText(clientConfig.getName());
                // Without a context, or with an empty name, the raw name from the profile stays in
                // the field.
                if (context != null && clientConfig.getName().length() > 0)
                {

                    clientFileField.setText(context.getDisplayName(clientConfig));
                }
            }
            else
            {
                // In data-file-pane mode the pair's id and name become a P_TestDataFile; save
                // converts back with library as id and filename as name.
                clientDataFilePane.set(new P_TestDataFile(profile.clnOriginHostCfgFile.getId(), profile.clnOriginHostCfgFile.getName()));
            }
        }

        // As on the client side, an unchecked switch leaves the existing file widgets as they were
        // rather than clearing them.
        applyServerCheck.setSelected(profile.srvOriginHostCfgFileEn);
        if (applyServerCheck.isSelected())
        {
            if (serverBrowseButton.isVisible())
            {
                lppServerFile = profile.srvOriginHostCfgFile;
                serverFileField.setText(lppServerFile.getName());
                if (context != null && lppServerFile.getName().length() > 0)
                {
                    serverFileField.setText(context.getDisplayName(lppServerFile));
                }
            }
            else
            {
                // Same conversion as for the client pane.
                serverDataFilePane.set(new P_TestDataFile(profile.srvOriginHostCfgFile.getId(), profile.srvOriginHostCfgFile.getName()));
            }
        }
        
        // The estimate flag is an int where only 1 counts as selected.
        locationEstimateCheck.setSelected(profile.locationEstimate == 1 );
        // coordinateType 1 to 7 maps to index 0 to 6; 0 gives -1, which clears the selection, and
        // values beyond that range make setSelectedIndex throw. The resulting action event
        // refreshes enabled states.
        coordinateTypeCombo.setSelectedIndex(profile.coordinateType - 1);
        // latitudeSign is used directly as the index, 0 north and 1 south; this combo has no
        // listener, so no refresh follows.
        latitudeSignCombo.setSelectedIndex(profile.latitudeSign);
        // Each int is widened to long; every numeric field is filled this way whatever the
        // coordinate type, so values of unused fields are shown too.
        latitudeDegreeField.setValue((long) profile.latitudeDegree);
        longitudeDegreeField.setValue((long) profile.longitudeDegree);
        altitudeDirectionCombo.setSelectedIndex(profile.altitudeDirection);
        altitudeField.setValue((long) profile.altitude);
        innerRadiusField.setValue((long) profile.innerRadius);
        uncertaintyField.setValue((long) profile.uncertainty);
        uncertaintySemiMajorField.setValue((long) profile.uncertaintySemiMajor);
        uncertaintySemiMinorField.setValue((long) profile.uncertaintySemiMinor);
        uncertaintyAltitudeField.setValue((long) profile.uncertaintyAltitude);
        confidenceField.setValue((long) profile.confidence);
        orientationField.setValue((long) profile.orientationMajorAxis);
        uncertaintyRadiusField.setValue((long) profile.uncertaintyRadius);
        offsetAngleField.setValue((long) profile.offsetAngle);
        includedAngleField.setValue((long) profile.includedAngle);
        // The point count combo starts at 3 points
        int count = profile.polgonCount - 3; 
        // polgonCount below 3 clears the selection with -1, and 3 to 15 select index 0 to 12. The
        // action event resizes pointsModel to the selected count, or leaves it as is when nothing
        // is selected.
        pointCountCombo.setSelectedIndex(count >= 0 ? count : -1);
        // Points are loaded only for coordinate type 4 with a valid count; for other types the
        // table keeps whatever rows it had after the combo event, values included.
        if(profile.coordinateType == 4 && count >= 0)
        {  
            // Repeats the resize the combo event already made; rows added by either call start
            // with zeros apart from their number in column 0.
            pointsModel.setRowCount(profile.polgonCount);
            // Reads polyPoints[0] through polyPoints[polgonCount - 1], so the array must hold at
            // least polgonCount points.
            for(int i = 0; i < profile.polgonCount; i++)
            {
                // Column 0, the point number, is not written; it keeps the number setRowCount gave
                // it. The Integers go through setValueAt's toString parse.
                pointsModel.setValueAt(profile.polyPoints[i].latitudeSign, i, 1);
                pointsModel.setValueAt(profile.polyPoints[i].latitudeDegree, i, 2);
                pointsModel.setValueAt(profile.polyPoints[i].longtitudeDegree, i, 3);
            }
        }
        // Same convention as the location estimate: only 1 counts as selected.
        velocityEstimateCheck.setSelected(profile.velocityEstimate == 1 );
        // velType 0 or below falls back to index 0; velType 1 to 4 selects index 0 to 3, and the
        // combo event re-runs setTypeFieldsEnabled.
        velocityTypeCombo.setSelectedIndex(profile.velType - 1 >= 0 ? profile.velType - 1 : 0);
        bearingField.setValue((long) profile.bearing); 
        horizontalSpeedField.setValue((long) profile.horizontalSpeed);
        // Used directly as the index: 0 upward, 1 downward.
        verticalDirectionCombo.setSelectedIndex(profile.verticalDirection);
        verticalSpeedField.setValue((long) profile.verticalSpeed);
        speedUncertaintyField.setValue((long) profile.UncertaintySpeed);
        horizontalSpeedUncertaintyField.setValue((long) profile.horizontalUncertaintySpeed);
        verticalSpeedUncertaintyField.setValue((long) profile.verticalUncertaintySpeed);
        
        // Only 1 counts as selected; the failure cause index is applied next either way.
        locationErrorCheck.setSelected(profile.locationError == 1);
        // failureCause 0 to 3 selects the matching entry; values out of range make
        // setSelectedIndex throw.
        failureCauseCombo.setSelectedIndex(profile.failureCause);
        
        // Client flags come from the cln fields and, below, server flags from the srv fields,
        // paired with the same checkboxes save writes from.
        provideCapabilitiesCheck.setSelected(profile.clnProvideCapPayloadEn);
        clientPayloadCheckA.setSelected(profile.clnProvideLocInfoPayloadEn);
        requestAssistanceCheck.setSelected(profile.clnReqAdPayloadEn);
        
        capabilitiesRequestPayloadCheck.setSelected(profile.srvProvideCapPayloadEn);
        locationInfoRequestPayloadCheck.setSelected(profile.srvProvideLocInfoPayloadEn);
        assistanceDataPayloadCheck.setSelected(profile.srvReqAdPayloadEn);
        
        // Payload texts are set regardless of their switches, so a disabled field can still show
        // stored text.
        capabilitiesPayloadField.setText(profile.clnProvideCapPayload);
        assistancePayloadField.setText(profile.clnReqAdPayload);
        clientPayloadField.setText(profile.clnProvideLocInfoPayload);
        
        capabilitiesRequestPayloadField.setText(profile.srvProvideCapPayload);
        assistanceDataPayloadField.setText(profile.srvReqAdPayload);
        locationInfoRequestPayloadField.setText(profile.srvProvideLocInfoPayload);
    }

    /**
     * Validates the widgets and writes them into the given profile, returning null on success or a
     * message. Steps run in order: commit edits, client file, server file, location estimate,
     * velocity, location error, six payloads, then a check that location estimate and location
     * error are not both on. Fields assigned before an early return stay assigned, so a failed
     * save can leave the profile partly updated; any exception in the body becomes its message.
     */
    public String save(LppInfo profile)
    {
        // Stays null unless a step stores a message.
        String error = null;
        
        // A read-only panel reports success and leaves the profile unchanged.
        if (!editable)
        {
            return error;
        }

        try 
        {
            {
                // A field whose text does not parse keeps its previous value; the ParseException
                // is only printed.
                Consumer<JFormattedTextField> consumer = f ->
                {
                    try
                    {
                        // commitEdit moves the text typed into a JFormattedTextField into its
                        // value.
                        f.commitEdit();
                    }
                    catch (ParseException ex)
                    {
                        ex.printStackTrace();
                    }
                };
                // Lists every LongTextField and HexTextField on the panel; a new formatted field
                // must be added here to be committed.
                Stream<JFormattedTextField> formattedTextFields = Stream.of(latitudeDegreeField, longitudeDegreeField, altitudeField,
                        innerRadiusField, uncertaintyField, uncertaintySemiMajorField,
                        uncertaintySemiMinorField, uncertaintyAltitudeField, uncertaintyRadiusField,
                        orientationField, offsetAngleField, includedAngleField, confidenceField,
                        bearingField, horizontalSpeedField, verticalSpeedField, speedUncertaintyField,
                        horizontalSpeedUncertaintyField, verticalSpeedUncertaintyField,
                        capabilitiesPayloadField, assistancePayloadField, clientPayloadField,
                        capabilitiesRequestPayloadField, assistanceDataPayloadField, locationInfoRequestPayloadField);
                // Disabled fields are skipped, so text typed into a field that was later disabled
                // is not committed.
                formattedTextFields.filter(f -> f.isEnabled()).forEach(consumer);
                // Runs before the table rows are read in the polygon branch below.
                TableUtil.CompleteEdits(pointsTable);
            }
            // The flag is stored first, so a switched-off file is saved as disabled while the
            // previously stored file pair stays in the profile.
            profile.clnOriginHostCfgFileEn = applyClientCheck.isSelected();
            if(profile.clnOriginHostCfgFileEn)
            {
                if (clientBrowseButton.isVisible())
                {
                    // A null pair or empty name, the initial pair with id -1 included, fails with
                    // the client file message and moves focus to the Select button.
                    if (clientConfig == null || clientConfig.getName().length() == 0)
                    {
                        clientBrowseButton.requestFocus();
                        error = "Invalid LPP Client Test Data File";
                        return error;
                    }
                    // Stores the same IdNamePair object that Select or populate set.
                    profile.clnOriginHostCfgFile = clientConfig;
                }
                else
                {
                    // A null result from validateInfo counts as invalid; the profile then keeps
                    // its earlier file pair.
                    P_TestDataFile tdf = clientDataFilePane.validateInfo();
                    if (tdf == null)
                    {
                        clientDataFilePane.requestFocus();
                        error = "Invalid LPP Client Test Data File";
                        return error;
                    }
                    // The pane's library becomes the pair's id and its filename the name,
                    // mirroring how populate built the P_TestDataFile.
                    profile.clnOriginHostCfgFile = new IdNamePair(tdf.library, tdf.filename);
                }
            }
            
            // The server file goes through the same steps as the client file, with its own message
            // and focus target.
            profile.srvOriginHostCfgFileEn = applyServerCheck.isSelected();
            if(profile.srvOriginHostCfgFileEn)
            {
                if (serverBrowseButton.isVisible())
                {
                    if (lppServerFile == null || lppServerFile.getName().length() == 0)
                    {
                        serverBrowseButton.requestFocus();
                        error = "Invalid LPP Server Test Data File";
                        return error;
                    }
                    profile.srvOriginHostCfgFile = lppServerFile;
                }
                else
                {
                    P_TestDataFile tdf = serverDataFilePane.validateInfo();
                    if (tdf == null)
                    {
                        serverDataFilePane.requestFocus();
                        error = "Invalid LPP Server Test Data File";
                        return error;
                    }
                    profile.srvOriginHostCfgFile = new IdNamePair(tdf.library, tdf.filename);
                }
            }
            
            // Stored as 1 or 0; coordinate settings below are written only while the switch is on,
            // so an unchecked estimate keeps the profile's previous coordinate values.
            profile.locationEstimate = locationEstimateCheck.isSelected() ? 1 : 0;
            if(locationEstimateCheck.isSelected())
            {
                // Index 0 to 6 gives types 1 to 7; with no selection the type is stored as 0 and
                // none of the branches below runs.
                profile.coordinateType = coordinateTypeCombo.getSelectedIndex()+1;

                // Each type branch writes only the fields that type uses, the same sets
                // setCoordinateFieldsEnabled enables; fields of other types keep their stored
                // values.
                if(profile.coordinateType ==  1)
                {
                    profile.latitudeSign = latitudeSignCombo.getSelectedIndex();
                    // latitudeDegree must lie in 0 to 8388607 and longitude in -8388608 to
                    // 8388607; intValue narrows each checked result to the int profile field.
                    profile.latitudeDegree = latitudeDegreeField.getGTEandLTE("Latitude Degree", 0, 8388607l).intValue();
                    profile.longitudeDegree = longitudeDegreeField.getGTEandLTE("Longitude Degree", -8388608l ,8388607l).intValue();
                    error = null; 
                }
                if(profile.coordinateType == 2)
                {
                    profile.latitudeSign = latitudeSignCombo.getSelectedIndex();
                    profile.latitudeDegree = latitudeDegreeField.getGTEandLTE("Latitude Degree", 0, 8388607l).intValue();
                    profile.longitudeDegree = longitudeDegreeField.getGTEandLTE("Longitude Degree", -8388608l ,8388607l).intValue();
                    profile.uncertainty = uncertaintyField.getGTEandLTE("Uncertainty", 0, 127l).intValue();
                    error = null; 
                }
                // Type 3 adds semi-major and semi-minor uncertainty, orientation and confidence;
                // the orientation check passes the label text, so its message carries the degree
                // sign.
                if(profile.coordinateType == 3)
                {
                    profile.latitudeSign = latitudeSignCombo.getSelectedIndex();
                    profile.latitudeDegree = latitudeDegreeField.getGTEandLTE("Latitude Degree", 0, 8388607l).intValue();
                    profile.longitudeDegree = longitudeDegreeField.getGTEandLTE("Longitude Degree", -8388608l ,8388607l).intValue();
                    profile.uncertaintySemiMajor = uncertaintySemiMajorField.getGTEandLTE("Uncertainty SemiMajor", 0, 127l).intValue();
                    profile.uncertaintySemiMinor = uncertaintySemiMinorField.getGTEandLTE("Uncertainty SemiMinor", 0, 127l).intValue();
                    profile.orientationMajorAxis = orientationField.getGTEandLTE(orientationLabel.getText(), 0, 179l).intValue();
                    profile.confidence = confidenceField.getGTEandLTE("Confidence", 0, 100l).intValue();
                    error = null;
                }
                // Type 4 writes no single-point fields; it stores the point count and fills
                // polyPoints from the table rows.
                if(profile.coordinateType == 4)
                {
                    // A polygon error is kept and the remaining settings are still stored
                    if(pointCountCombo.getSelectedIndex() == -1 && pointCountCombo.getSelectedItem() == null)
                    {
                        // With no count selected the message is set and focus moves, but
                        // polgonCount and polyPoints are not written.
                        pointCountCombo.requestFocus();
                        error = "# of Polygon points can only be great or equal to 3 or less than or equal to 15";
                    }
                    else
                    {
                        // Reads the selected Integer; a value outside 3 to 15 gets the same
                        // message as no selection.
                        Integer pointNum = (Integer)pointCountCombo.getSelectedItem();
                        if(pointNum < 3 || pointNum > 15)
                        {
                            pointCountCombo.requestFocus();
                            error = "# of Polygon points can only be great or equal to 3 or less than or equal to 15";
                        }
                        else
                        {
                            // Stored before the rows are checked, so the count is saved even when
                            // a row fails.
                            profile.polgonCount = pointNum;
                            
                            // Validate all the points; the first failure is reported
                            List<Integer[]> pts = pointsModel.getRows();
                            // The lambda forwards to validateRow, which writes each valid row into
                            // profile.polyPoints as it goes.
                            BiFunction<LppInfo, Integer[], String> validate = (p, pt) -> validateRow(p, pt);
                            error = null;
                            // validateRow takes the profile and one row; the loop stops
                            // at the first row that returns a message.
                            for (Integer[] pt2v: pts)
                            {
                                // Rows are checked in list order; rows before a failing one are
                                // already written, the failing row and later ones are not. With
                                // rows 1 and 2 valid and row 3 holding sign 2, points[0] and
                                // points[1] are updated and the message names row 2.
                                String emsg = validate.apply(profile, pt2v);
                                if (emsg != null)
                                {
                                    // The message is kept rather than returned; later steps still
                                    // run and can replace it through their own early return or the
                                    // final exclusion check.
                                    error = emsg;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Type 5 adds altitude direction and an altitude in 0 to 32767 to the point.
                if(profile.coordinateType == 5)
                {
                    profile.latitudeSign = latitudeSignCombo.getSelectedIndex();
                    profile.latitudeDegree = latitudeDegreeField.getGTEandLTE("Latitude Degree", 0, 8388607l).intValue();
                    profile.longitudeDegree = longitudeDegreeField.getGTEandLTE("Longitude Degree", -8388608l ,8388607l).intValue();
                    profile.altitudeDirection = altitudeDirectionCombo.getSelectedIndex();
                    profile.altitude = altitudeField.getGTEandLTE("Altitude", 0, 32767l).intValue();
                    error = null;
                }
                // Type 6 combines the altitude fields with ellipse uncertainty, altitude
                // uncertainty, orientation and confidence.
                if(profile.coordinateType == 6)
                {
                    profile.latitudeSign = latitudeSignCombo.getSelectedIndex();
                    profile.latitudeDegree = latitudeDegreeField.getGTEandLTE("Latitude Degree", 0, 8388607l).intValue();
                    profile.longitudeDegree = longitudeDegreeField.getGTEandLTE("Longitude Degree", -8388608l ,8388607l).intValue();
                    profile.altitudeDirection = altitudeDirectionCombo.getSelectedIndex();
                    profile.altitude = altitudeField.getGTEandLTE("Altitude", 0, 32767l).intValue();
                    profile.uncertaintySemiMajor = uncertaintySemiMajorField.getGTEandLTE("Uncertainty SemiMajor", 0, 127l).intValue();
                    profile.uncertaintySemiMinor = uncertaintySemiMinorField.getGTEandLTE("Uncertainty SemiMinor", 0, 127l).intValue();
                    profile.uncertaintyAltitude = uncertaintyAltitudeField.getGTEandLTE("Uncertainty Altitude", 0, 127l).intValue();
                    profile.orientationMajorAxis = orientationField.getGTEandLTE(orientationLabel.getText(), 0, 179l).intValue();
                    profile.confidence = confidenceField.getGTEandLTE("Confidence", 0, 100l).intValue();
                    error = null;
                }
                // Type 7 stores inner radius up to 65535, uncertainty radius up to 127, offset and
                // included angles up to 179 and confidence up to 100.
                if(profile.coordinateType == 7)
                {
                    profile.latitudeSign = latitudeSignCombo.getSelectedIndex();
                    profile.latitudeDegree = latitudeDegreeField.getGTEandLTE("Latitude Degree", 0, 8388607l).intValue();
                    profile.longitudeDegree = longitudeDegreeField.getGTEandLTE("Longitude Degree", -8388608l ,8388607l).intValue();
                    profile.innerRadius = innerRadiusField.getGTEandLTE("Inner Radius", 0, 65535l).intValue();
                    profile.uncertaintyRadius = uncertaintyRadiusField.getGTEandLTE("Uncertainty Radius", 0, 127l).intValue();
                    profile.offsetAngle = offsetAngleField.getGTEandLTE("Offset Angle", 0, 179l).intValue();
                    profile.includedAngle = includedAngleField.getGTEandLTE("Included Angle", 0, 179l).intValue();
                    profile.confidence = confidenceField.getGTEandLTE("Confidence", 0, 100l).intValue();
                    error = null;
                }
            }
            // Velocity fields are written only while the switch is on; otherwise the profile keeps
            // its previous velocity values.
            profile.velocityEstimate = velocityEstimateCheck.isSelected()  ? 1 : 0;
            if(profile.velocityEstimate == 1)
            {
                // Index 0 to 3 gives types 1 to 4; bearing (0 to 359) and horizontal speed (0 to
                // 2047) are read for every type.
                profile.velType = velocityTypeCombo.getSelectedIndex() + 1;
                profile.bearing = bearingField.getGTEandLTE("bearing", 0, 359l).intValue();
                profile.horizontalSpeed = horizontalSpeedField.getGTEandLTE("Horizontal Speed", 0, 2047l).intValue();
                // Types 2 and 4 carry vertical direction and speed, type 3 a single speed
                // uncertainty and type 4 separate horizontal and vertical uncertainties, matching
                // setTypeFieldsEnabled.
                if(profile.velType == 2 || profile.velType ==  4)
                {
                    profile.verticalDirection = verticalDirectionCombo.getSelectedIndex();
                    profile.verticalSpeed = verticalSpeedField.getGTEandLTE("verticalSpeed", 0, 255l).intValue();
                }
                if(profile.velType == 3)
                {
                    profile.UncertaintySpeed = speedUncertaintyField.getGTEandLTE("UncertaintySpeed", 0, 255l).intValue();
                }
                if(profile.velType == 4)
                {
                    profile.horizontalUncertaintySpeed = horizontalSpeedUncertaintyField.getGTEandLTE("horizontalUncertaintySpeed", 0, 255l).intValue();
                    profile.verticalUncertaintySpeed = verticalSpeedUncertaintyField.getGTEandLTE("verticalUncertaintySpeed", 0, 255l).intValue();
                }
            }
            
            // The location error flag and failure cause are written unconditionally; the cause is
            // the combo index 0 to 3, or -1 with no selection.
            profile.locationError = locationErrorCheck.isSelected() ? 1 : 0;
            profile.failureCause = failureCauseCombo.getSelectedIndex();
            
            // Each payload follows one pattern: store the switch, and if it is on, require the
            // text to match LppInfo.HEX_0X_4096_PAT or return at once with a message naming the
            // checkbox; when off, the stored payload text is left unchanged.
            profile.clnProvideCapPayloadEn = provideCapabilitiesCheck.isSelected();
            if(provideCapabilitiesCheck.isSelected())
            {
                // The match is made on the text as shown in the field.
                if(!LppInfo.HEX_0X_4096_PAT.matcher(capabilitiesPayloadField.getText()).matches())
                {
                    capabilitiesPayloadField.requestFocus();
                    error = provideCapabilitiesCheck.getText() + " must be HEX value starting with prefix 0x";
                    // Returning here skips the remaining payloads and the exclusion check, and
                    // replaces any polygon message set earlier.
                    return error;
                }
                profile.clnProvideCapPayload = capabilitiesPayloadField.getText();
            }
            
            profile.clnReqAdPayloadEn = requestAssistanceCheck.isSelected();
            if(requestAssistanceCheck.isSelected())
            {
                if(!LppInfo.HEX_0X_4096_PAT.matcher(assistancePayloadField.getText()).matches())
                {
                    assistancePayloadField.requestFocus();
                    error = requestAssistanceCheck.getText() + " must be HEX value starting with prefix 0x";
                    return error;
                }
                profile.clnReqAdPayload = assistancePayloadField.getText();
            }
            
            profile.clnProvideLocInfoPayloadEn = clientPayloadCheckA.isSelected();
            if(clientPayloadCheckA.isSelected())
            {
                if(!LppInfo.HEX_0X_4096_PAT.matcher(clientPayloadField.getText()).matches())
                {
                    clientPayloadField.requestFocus();
                    error = clientPayloadCheckA.getText() + " must be HEX value starting with prefix 0x";
                    return error;
                }
                profile.clnProvideLocInfoPayload = clientPayloadField.getText();
            }
            
            // The server checkboxes write srvProvideCapPayload, srvReqAdPayload and
            // srvProvideLocInfoPayload in that order, as populate reads them.
            profile.srvProvideCapPayloadEn = capabilitiesRequestPayloadCheck.isSelected();
            if(capabilitiesRequestPayloadCheck.isSelected())
            {
                if(!LppInfo.HEX_0X_4096_PAT.matcher(capabilitiesRequestPayloadField.getText()).matches())
                {
                    capabilitiesRequestPayloadField.requestFocus();
                    error = capabilitiesRequestPayloadCheck.getText() + " must be HEX value starting with prefix 0x";
                    return error;
                }
                profile.srvProvideCapPayload = capabilitiesRequestPayloadField.getText();
            }
            
            profile.srvReqAdPayloadEn = assistanceDataPayloadCheck.isSelected();
            if(assistanceDataPayloadCheck.isSelected())
            {
                if(!LppInfo.HEX_0X_4096_PAT.matcher(assistanceDataPayloadField.getText()).matches())
                {
                    assistanceDataPayloadField.requestFocus();
                    error = assistanceDataPayloadCheck.getText() + " must be HEX value starting with prefix 0x";
                    return error;
                }
                profile.srvReqAdPayload = assistanceDataPayloadField.getText();
            }
            
            profile.srvProvideLocInfoPayloadEn = locationInfoRequestPayloadCheck.isSelected();
            if(locationInfoRequestPayloadCheck.isSelected())
            {
                if(!LppInfo.HEX_0X_4096_PAT.matcher(locationInfoRequestPayloadField.getText()).matches())
                {
                    locationInfoRequestPayloadField.requestFocus();
                    error = locationInfoRequestPayloadCheck.getText() + " must be HEX value starting with prefix 0x";
                    return error;
                }
                profile.srvProvideLocInfoPayload = locationInfoRequestPayloadField.getText();
            }
            
            // Checked last against values already stored, so the profile holds both flags as 1
            // even when this message is returned.
            if(profile.locationEstimate == 1 && profile.locationError == 1)
            {
                locationEstimateCheck.requestFocus();
                // Replaces any polygon message set earlier.
                error = locationEstimateCheck.getText() + " And " + locationErrorCheck.getText() + " can not be selected at same time";
            }
        } 
        catch (Exception e)
        {
            // Any exception thrown in the body, a failed range read included, ends the save with
            // its message; if that message is null, save returns null, the same value it returns
            // on success.
            error = e.getMessage();
        }

        return error;
    }

  /**
   * JTable for the polygon points with fixed editors for columns 1 to 3, and an enabled state that
   * also greys the header, clears the selection and carries over to the enclosing scroll pane.
   */
  final class PointsTable extends JTable
  {
    @Override
    public final TableCellEditor getCellEditor(int row, int column)
    {
      // Column 1 edits the latitude sign with a combo over latitudeSigns; the chosen NVPair
      // reaches PointsModel.setValueAt, which stores its value as an Integer.
      if (column == 1) {
        return latitudeSignCellEditor;
      }
      // Columns 2 and 3 use the LongTextField editors whose tooltips show the bounds validateRow
      // checks.
      if (column == 2) {
        return latEditor;
      }
      if (column == 3) {
        return lonEditor;
      }
      // Only column 0 falls through here, and PointsModel makes it read-only.
      return super.getCellEditor(row, column);
    }

    /**
     * Each rendered cell copies the table's enabled state, so a disabled table draws all cells
     * greyed without changing the renderers themselves.
     */
    @Override
    public final Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column)
    {
      final Component c = super.prepareRenderer(renderer, row, column);
      c.setEnabled(isEnabled());
      return c;
    }

    @Override
    public final void setEnabled(boolean b)
    {
      // setCoordinateFieldsEnabled and refreshEnabledStates both call this, so it can run twice
      // per refresh with the same value.
      super.setEnabled(b);
      // Disabling also greys the header with blankField's disabled text colour and drops any
      // selection; enabling restores blankField's normal foreground.
      if (!b) {
        TableUtil.CompleteEdits(this);
        getTableHeader().setForeground(blankField.getDisabledTextColor());
        clearSelection();
      }
      else {
        getTableHeader().setForeground(blankField.getForeground());
      }
      Container c;
      // Walks up two parents: the table sits in a JViewport inside pointsScrollPane, so the scroll
      // pane's enabled state follows the table; a table outside a scroll pane skips this.
      if ((c = getParent()) instanceof JViewport) {
        if ((c = c.getParent()) instanceof JScrollPane) {
          ((JScrollPane) c).setEnabled(b);
        }
      }
    }
  }

  /**
   * Table model holding one Integer[4] per polygon point: point number, latitude sign, latitude
   * degree and longitude degree.
   */
  final class PointsModel extends TableUtil.DeletableRowsTableModel
  {
    /**
     * Column order matches the Integer[] layout of each row and the indexes used by getCellEditor
     * and validateRow.
     */
    private final String[] columnNames = new String[] { "#", "Latitude Sign", "Latitude Degree", "Longitude Degree"};
    /**
     * A LinkedList, so index access in getValueAt and setValueAt walks the list; the point count
     * combo keeps it to at most 15 rows.
     */
    private final List<Integer[]> rows = new LinkedList<>();

    @Override
    public final String getColumnName(int column)
    {
      // Indexes the array directly; a column past 3 throws ArrayIndexOutOfBoundsException.
      return columnNames[column];
    }

    @Override
    public final int getRowCount()
    {
      return rows.size();
    }

    @Override
    public final int getColumnCount()
    {
      return columnNames.length;
    }

    /**
     * Column 0 holds the point number, which validateRow uses to pick the slot in profile.polyPoints,
     * so it stays read-only.
     */
    @Override
    public final boolean isCellEditable(int row, int column)
    {
      // User can not edit row index
      return (column != 0);
    }

    @Override
    public final Object getValueAt(int row, int column)
    {
      // Column 1 is returned as the latitudeSigns entry found by its string value, so the renderer
      // and combo editor get the NVPair rather than the raw number.
      if (column == 1) {
        return NVPair.FindByValue(latitudeSigns, String.valueOf(rows.get(row)[column]));
      }
      // Other columns return the stored Integer; column 0 is the point number.
      return rows.get(row)[column];
    }

    /**
     * Stores every value as an Integer; no table event is fired here.
     */
    @Override
    public final void setValueAt(Object value, int row, int column)
    {
      Integer valueOut;
      // The combo editor delivers an NVPair, whose string value is parsed.
      if (value instanceof NVPair) {
        valueOut = Integer.parseInt(((NVPair) value).value);
      }
      else {
        // Text editors and populate's Integers go through toString; non-numeric text throws
        // NumberFormatException.
        valueOut = Integer.parseInt(value.toString());
      }
      // Writes into the live row array that getRows also exposes, so save sees the change
      // directly.
      rows.get(row)[column] = valueOut;
    }

    /**
     * Removes rows through TableUtil.DeleteRows, then tells the table the whole model changed.
     */
    public final void removeRows(int[] rowsToRemove)
    {
      TableUtil.DeleteRows(rowsToRemove, rows);
      fireTableDataChanged();
    }

    public final List<Integer[]> getRows()
    {
      // Returns the model's own list, so callers read, and could change, the rows directly.
      return rows;
    }

    /**
     * Grows or shrinks to exactly rowsToSet rows: new rows get the next numbers and zero for sign
     * and degrees, shrinking drops rows from the end and keeps the rest.
     */
    public final void setRowCount(int rowsToSet)
    {
      // New rows are numbered from the current size plus one; growing 3 rows to 5 adds {4,0,0,0}
      // and {5,0,0,0}.
      int i = rows.size() + 1;
      while (rowsToSet > rows.size()) {
        rows.add(new Integer[]{i++, 0, 0, 0});
      }
      // Shrinking 5 rows to 3 removes rows 5 and 4 and keeps the values typed into rows 1 to 3.
      while (rowsToSet < rows.size()) {
        rows.remove(rows.size() - 1);
      }
      // A full data change makes the table re-read the row count after either direction.
      fireTableDataChanged();
    }
  }

  /**
   * Called in both constructors before buildUi, attaching the model and fixing header and row
   * behaviour.
   */
  private final void configureTable()
  {
    pointsTable.setModel(pointsModel);
    // Blocking reordering keeps view columns aligned with the model indexes 1 to 3 that
    // getCellEditor tests.
    pointsTable.getTableHeader().setReorderingAllowed(false);
    pointsTable.getTableHeader().setResizingAllowed(false);
    // Row selection is turned off; PointsTable.setEnabled also clears any selection when disabled.
    pointsTable.setRowSelectionAllowed(false);
    pointsTable.setRowHeight(18);

    // Column 0 holds the point number and is kept narrow with a preferred width of 20 pixels.
    TableColumn column = pointsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(20);
    column.setMaxWidth(230);
  }

  /**
   * Enables location widgets by coordinate type; every field condition also requires the location
   * switch, so unchecking it disables all of them along with the combo and the table.
   */
  private final void setCoordinateFieldsEnabled(final boolean enabled)
  {
    coordinateTypeLabel.setEnabled(enabled);
    coordinateTypeCombo.setEnabled(enabled);
    // Index -1 gives 0, which fails every test below, so then only the combo and its label follow
    // the switch.
    int coordType = coordinateTypeCombo.getSelectedIndex() + 1;
    // Latitude and longitude are enabled for every type from 1 to 7 except 4, the polygon, whose
    // coordinates come from the table.
    latitudeSignLabel.setEnabled(enabled && (coordType > 0 && coordType < 8 && coordType != 4));
    latitudeSignCombo.setEnabled(enabled && (coordType > 0 && coordType < 8 && coordType != 4));
    latitudeDegreeLabel.setEnabled(enabled && (coordType > 0 && coordType < 8 && coordType != 4));
    latitudeDegreeField.setEnabled(enabled && (coordType > 0 && coordType < 8 && coordType != 4));
    longitudeDegreeLabel.setEnabled(enabled && (coordType > 0 && coordType < 8 && coordType != 4));
    longitudeDegreeField.setEnabled(enabled && (coordType > 0 && coordType < 8 && coordType != 4));
    // Altitude direction and altitude belong to types 5 and 6.
    altitudeDirectionLabel.setEnabled(enabled && (coordType == 5 || coordType == 6));
    altitudeDirectionCombo.setEnabled(enabled && (coordType == 5 || coordType == 6));
    altitudeLabel.setEnabled(enabled && (coordType == 5 || coordType == 6));
    altitudeField.setEnabled(enabled && (coordType == 5 || coordType == 6));
    // Inner radius, uncertainty radius, offset angle and included angle belong only to type 7.
    innerRadiusLabel.setEnabled(enabled && (coordType == 7));
    innerRadiusField.setEnabled(enabled && (coordType == 7));
    // The single uncertainty value belongs only to type 2.
    uncertaintyLabel.setEnabled(enabled && (coordType == 2));
    uncertaintyField.setEnabled(enabled && (coordType == 2));
    // The semi-axes and orientation belong to types 3 and 6, uncertainty altitude only to 6.
    uncertaintySemiMajorLabel.setEnabled(enabled && (coordType == 3 || coordType == 6));
    uncertaintySemiMajorField.setEnabled(enabled && (coordType == 3 || coordType == 6));
    uncertaintySemiMinorLabel.setEnabled(enabled && (coordType == 3 || coordType == 6));
    uncertaintySemiMinorField.setEnabled(enabled && (coordType == 3 || coordType == 6));
    uncertaintyAltitudeLabel.setEnabled(enabled && (coordType == 6));
    uncertaintyAltitudeField.setEnabled(enabled && (coordType == 6));
    uncertaintyRadiusLabel.setEnabled(enabled && (coordType == 7));
    uncertaintyRadiusField.setEnabled(enabled && (coordType == 7));
    orientationLabel.setEnabled(enabled && (coordType == 3 || coordType == 6));
    orientationField.setEnabled(enabled && (coordType == 3 || coordType == 6));
    offsetAngleLabel.setEnabled(enabled && (coordType == 7));
    offsetAngleField.setEnabled(enabled && (coordType == 7));
    includedAngleLabel.setEnabled(enabled && (coordType == 7));
    includedAngleField.setEnabled(enabled && (coordType == 7));
    // Confidence is shared by types 3, 6 and 7; type 6, for example, enables latitude, longitude,
    // altitude direction and altitude, both semi-axes, uncertainty altitude, orientation and
    // confidence, the same set save reads for it.
    confidenceLabel.setEnabled(enabled && (coordType == 3 || coordType == 6 || coordType == 7));
    confidenceField.setEnabled(enabled && (coordType == 3 || coordType == 6 || coordType == 7));
    // Polygon controls belong only to type 4; refreshEnabledStates later reads this combo's state
    // to set the table again.
    pointsCountLabel.setEnabled(enabled && (coordType == 4));
    pointCountCombo.setEnabled(enabled && (coordType == 4));
    pointsTable.setEnabled(enabled && (coordType == 4));
  }

  /**
   * Enables velocity widgets; type, bearing and horizontal speed follow the switch alone, the rest
   * also depend on the chosen velocity type.
   */
  private final void setTypeFieldsEnabled(final boolean enabled)
  {
    // These first six widgets depend on nothing but the switch.
    velocityTypeLabel.setEnabled(enabled);
    velocityTypeCombo.setEnabled(enabled);
    bearingLabel.setEnabled(enabled);
    bearingField.setEnabled(enabled);
    horizontalSpeedLabel.setEnabled(enabled);
    horizontalSpeedField.setEnabled(enabled);
    // Holds the velocity type, 1 to 4 from the combo index, or 0 with no selection, which leaves
    // only the first group enabled.
    final int coordType = velocityTypeCombo.getSelectedIndex() + 1;
    // Types 2 and 4 include vertical direction and speed.
    verticalDirectionLabel.setEnabled(enabled && (coordType == 2 || coordType == 4));
    verticalDirectionCombo.setEnabled(enabled && (coordType == 2 || coordType == 4));
    verticalSpeedLabel.setEnabled(enabled && (coordType == 2 || coordType == 4));
    verticalSpeedField.setEnabled(enabled && (coordType == 2 || coordType == 4));
    // Type 3 has one speed uncertainty; type 4 splits it into horizontal and vertical fields.
    speedUncertaintyLabel.setEnabled(enabled && coordType == 3);
    speedUncertaintyField.setEnabled(enabled && coordType == 3);
    horizUncertSpeedLabel.setEnabled(enabled && coordType == 4);
    horizontalSpeedUncertaintyField.setEnabled(enabled && coordType == 4);
    vertUncertSpeedLabel.setEnabled(enabled && coordType == 4);
    verticalSpeedUncertaintyField.setEnabled(enabled && coordType == 4);
  }

  /**
   * Checks one table row and, if valid, stores it into profile.polyPoints at the slot given by its
   * point number, returning null or a message. Later checks overwrite earlier ones, so with
   * several bad values the longitude message wins over the latitude degree message, which wins
   * over the sign message.
   */
  private String validateRow(LppInfo profile, final Integer[] row)
  {
    // Row numbers in the first column start at 1, so subtracting one gives the slot in
    // profile.polyPoints. A row numbered 3 fills points[2], and the same zero-based number appears in
    // the error text.
    int rowNum = row[0] - 1;
    // Values unbox from the row's Integer entries, all set by setRowCount or setValueAt.
    int latSign = row[1];
    int latDegree = row[2];
    int longDegree = row[3];

    // build error string for invalid data in row
    String s = null;

    // Only 0 and 1 pass; a sign of 2 produces the sign message.
    if (1 < latSign || latSign < 0) {
      s = "Error Occured on Row: " + rowNum + " Latitude Sign can only be either 1 or 0";
    }
    // Degree bounds match those used for the single-point fields and shown in the cell editor
    // tooltips.
    if (latDegree < 0 || latDegree > 8388607) {
      s = "Error Occured on Row: " + rowNum + " " + Strings.GTEandLTE("Latitude Degree", "0", "8388607");
    }
    if (longDegree < -8388608 || longDegree > 8388607) {
      s = "Error Occured on Row: " + rowNum + " " + Strings.GTEandLTE("Longitude Degree", "-8388608", "8388607");
    }

    // add the values if they are valid
    if (s != null) {
      // On failure focus moves to the table and nothing is written for this row.
      pointsTable.requestFocus();
    }
    else {
      // The point is stored only when all three checks pass. A rejected row leaves its earlier
      // slot in profile.polyPoints unchanged.
      profile.polyPoints[rowNum] = new LppInfo.PolyPoint(latSign, latDegree, longDegree);
    }
    // A non-null result stops save's loop at this row.
    return s;
  }
}
