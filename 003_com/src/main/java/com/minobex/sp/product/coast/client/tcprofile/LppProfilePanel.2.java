package com.minobex.sp.product.coast.client.tcprofile;

import com.jalririx.ls.tdfutil.TdfCsvAttr;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;
import java.awt.event.ActionListener;
import javax.swing.JPanel;

/**
 * Swing panel for a profile whose test data comes from two embedded CSV data files, one shaped by
 * csvAttr and one by alternateCsvAttr. The class is final, so nothing can subclass it to change
 * the column specs or drop-down lists.
 */
public final class LppProfilePanel extends JPanel implements ActionListener
{
    /**
     * csvAttr and alternateCsvAttr are static and not final, and each is shared by every panel
     * instance. Changing a field on either one at runtime affects all panels and both file
     * attributes that reference it.
     */
    private static TdfCsvAttr csvAttr = new TdfCsvAttr();
    private static TdfCsvAttr alternateCsvAttr = new TdfCsvAttr();

    static
    {
        // These fields are filled before the columns array. The spec is only complete after this
        // static block finishes.
        csvAttr.name = "LPP Subscribers";
        csvAttr.multiplierLabel = "Sessions";
        // masterListId 107 is the key for this column set. It must stay different from the
        // alternate spec's 120 so the two specs remain distinct.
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
        // The alternate spec reuses the same display name and multiplier label as csvAttr.
        // masterListId (120 here, 107 there) is the field that tells the two apart in this class.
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
     * lppClientAttr is tied to csvAttr further down. The two data-file specs are separate objects,
     * so a change to one leaves the other as it is.
     */
    private static final TestDataFilePane.Attr lppClientAttr = new TestDataFilePane.Attr();
    private static final TestDataFilePane.Attr lppServerAttr = new TestDataFilePane.Attr();
    static
    {
        // With canBeBinary and canBeText both false and notCsv false, CSV is the only format these
        // settings leave open, so csvSpec must be set.
        lppClientAttr.canBeBinary = false;
        lppClientAttr.canBeText = false;
        lppClientAttr.notCsv = false;
        lppClientAttr.allowNew = true;
        // embedded and allowNew are set the same way on both attributes. Only csvSpec differs
        // between the client and server settings.
        lppClientAttr.embedded = true;
        // This line must run after the earlier static block has filled csvAttr. Java runs static
        // initializers in textual order, so moving this block above that one would hand over a
        // spec whose name, masterListId and columns are still unset.
        lppClientAttr.csvSpec = csvAttr;

        lppServerAttr.canBeBinary = false;
        lppServerAttr.canBeText = false;
        lppServerAttr.notCsv = false;
        lppServerAttr.allowNew = true;
        lppServerAttr.embedded = true;
        // The server side gets the alternate column set, with masterListId 120. Swapping this spec
        // with the client's would give each file the other's headers.
        lppServerAttr.csvSpec = alternateCsvAttr;
    }

    // <editor-fold defaultstate="collapsed" desc="DEFINE OPTIONS DROP DOWNS">
    private static final NVPair coordinateTypeDefault = new NVPair("Ellipsoid Point", "1");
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
     * Here the NVPair values are integers, while the coordinate-type options use strings ("1" to
     * "7"). Code that reads back a selection has to expect whichever type the list it used holds.
     * Several labels in this list end with a trailing space, and that space is part of the label.
     */
    private static final NVPair[] failureCauses = {new NVPair("Undefined", 0),
        new NVPair("Requested Method Not Supported", 1),
        new NVPair("Position Method Failure ", 2),
        new NVPair("Periodic Location Measurements Not Available ", 3)
    };

    /**
     * Velocity-type codes run from 1 to 4, and there is no 0 entry.
     */
    private static final NVPair[] velocityTypes = {
        new NVPair("Horizontal Velocity", 1),
        new NVPair("Horizontal With Vertical Velocity", 2),
        new NVPair("Horizontal Velocity With Uncertainty", 3),
        new NVPair("Horizontal With Vertical Velocity And Uncertainty", 4)
    };

    /**
     * The vertical direction codes 0 and 1 are integers. The latitude-sign and altitude-direction
     * lists below use the same 0/1 codes as strings.
     */
    private static final NVPair[] verticalDirections = {
        new NVPair("upward", 0),
        new NVPair("downward", 1)
    };
    /**
     * Latitude sign is coded as "0" for north and "1" for south.
     */
    private static final NVPair[] latitudeSigns = {
        new NVPair("north", "0"),
        new NVPair("south", "1")
    };
    /**
     * Altitude direction is coded as "0" for height and "1" for depth.
     */
    private static final NVPair[] altitudeDirections = {
        new NVPair("height", "0"),
        new NVPair("depth", "1")
    };
    /**
     * These are the choices for the number of polygon points, from 3 to 15 inclusive, which gives
     * 13 entries.
     */
    private static final Integer[] pointCounts = {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

    // </editor-fold>
    
}
