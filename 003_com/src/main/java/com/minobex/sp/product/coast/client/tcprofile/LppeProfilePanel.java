/*
 * Builds a Swing panel for editing one profile's LPPe settings. It is split into a client box and
 * a server box, and each box has an enable checkbox and two test data file rows, one for node data
 * and one for session data. A static initializer describes the CSV columns of the four file kinds
 * and wraps each description in a file-pane attribute, which the matching row receives when it is
 * constructed. loadProfile copies an LppeInfo into the widgets, saveProfile validates the rows and
 * writes them back, and updateEnabledState works out which controls are usable from the editable
 * and available flags. Every action event from the checkboxes or the rows passes through
 * actionPerformed, which ends by refreshing that enabled state.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.jalririx.ls.tdfutil.TdfCsvAttr;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.tcprofile.LppeInfo;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Acts as its own ActionListener. Both enable checkboxes register this in buildLayout, and each
 * file row is handed this through layoutIn, so one actionPerformed method handles every event the
 * panel's controls raise.
 */
public final class LppeProfilePanel extends JPanel implements ActionListener
{
    /**
     * CSV column layouts for the four kinds of test data file. They are static, so every panel
     * instance shares the same objects, and a change to one spec's public fields is seen by all
     * panels.
     */
    private static final TdfCsvAttr clientNodeSpec, serverNodeSpec, clientSessionSpec, serverSessionSpec;
    /**
     * File-pane attributes built from the four specs, one per row. The instance fields further
     * down read them while constructing their rows, which works because the static initializer
     * finishes before any instance field is initialized.
     */
    private static final TestDataFilePane.Attr clientSessionAttr, serverSessionAttr, clientNodeAttr, serverNodeAttr;

    /**
     * Assigns each static final field exactly once, as the language requires. The specs are filled
     * in first and the attrs are created at the end, so each attr refers to a complete spec from
     * the moment it exists.
     */
    static
    {
        // Every spec is set up in the same four steps: name, multiplier label, master list id, and
        // then the columns array.
        clientNodeSpec = new TdfCsvAttr();
        // Both node specs use this same display name. Code that needs to tell a client node file
        // from a server node file cannot rely on the name to do it.
        clientNodeSpec.name = "LPPe Node";
        clientNodeSpec.multiplierLabel = "LPPe Types";
        // Of the scalar settings, only this id differs from serverNodeSpec, which reuses this name
        // and multiplier label.
        clientNodeSpec.masterListId = 186;
        // Columns are kept in array order. Inserting, removing or moving an entry shifts the
        // position of every later column within the spec, so an edit here should keep the order
        // deliberate.
        clientNodeSpec.columns = new TdfCsvAttr.ColumnAttr[]
        {
                new TdfCsvAttr.ColumnAttr("LPPE Type"),
                new TdfCsvAttr.ColumnAttr("Vendor ID Type"),
                new TdfCsvAttr.ColumnAttr("Vendor Standard ID"),
                new TdfCsvAttr.ColumnAttr("Vendor Non-Standard ID"),
                new TdfCsvAttr.ColumnAttr("Vendor Map Format"),
                new TdfCsvAttr.ColumnAttr("Vendor Map Request"),
                new TdfCsvAttr.ColumnAttr("Ref Point ID"),
                new TdfCsvAttr.ColumnAttr("Ref Point Vendor ID"),
                new TdfCsvAttr.ColumnAttr("Ref Point Version"),
                new TdfCsvAttr.ColumnAttr("Loc Container ID"),
                new TdfCsvAttr.ColumnAttr("Loc Container Vendor ID"),
                new TdfCsvAttr.ColumnAttr("Loc Container Data"),
                new TdfCsvAttr.ColumnAttr("Assist Container ID"),
                new TdfCsvAttr.ColumnAttr("Assist Container Vendor ID"),
                new TdfCsvAttr.ColumnAttr("Assist Incl Sim Reqd"),
                new TdfCsvAttr.ColumnAttr("Assist Incl Check Update"),
                new TdfCsvAttr.ColumnAttr("Assist Incl Validity Time"),
                new TdfCsvAttr.ColumnAttr("Assist Incl Proprietary Parms"),
                new TdfCsvAttr.ColumnAttr("Assist Data Serial Num"),
                new TdfCsvAttr.ColumnAttr("Assist Check Latest"),
                new TdfCsvAttr.ColumnAttr("Assist Begin Alternate Time"),
                new TdfCsvAttr.ColumnAttr("Assist Validity Duration"),
                new TdfCsvAttr.ColumnAttr("Assist Proprietary Parms"),
                new TdfCsvAttr.ColumnAttr("GNSS ID"),
                new TdfCsvAttr.ColumnAttr("GNSS Mechanics Support"),
                new TdfCsvAttr.ColumnAttr("GNSS DCB Support"),
                new TdfCsvAttr.ColumnAttr("GNSS Nav Model Support"),
                new TdfCsvAttr.ColumnAttr("GNSS CCP Assist Support"),
                new TdfCsvAttr.ColumnAttr("GNSS Generic Assist Support"),
                new TdfCsvAttr.ColumnAttr("GNSS CCP Signal ID"),
                new TdfCsvAttr.ColumnAttr("GNSS Nav Model"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Wa ION Surface"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Mechanics"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl DCB"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Degradation"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl CCP"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Nav Model"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Nav Pref List"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Mech Mass"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Mech Reflect"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Mech PCO"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Mech Sv"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req DCB Ref"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req DCB Signal ID"),
                new TdfCsvAttr.ColumnAttr("GNSS DCB PD"),
                new TdfCsvAttr.ColumnAttr("AGNSS CCP Signal ID"),
                new TdfCsvAttr.ColumnAttr("AGNSS Nav PrefList Id"),
                new TdfCsvAttr.ColumnAttr("GNSS Signal ID"),
                new TdfCsvAttr.ColumnAttr("GNSS Signal HA"),
                new TdfCsvAttr.ColumnAttr("Signal GNSS"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element Sig ID"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element Int Code Phase"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element Sat ID"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element Int Code Phase Value"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element Code Phase"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element RMS err"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element Multipath"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element CNR"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element ADR"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element ADR RMS error"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element Lock"),
                new TdfCsvAttr.ColumnAttr("Fixed Cable"),
                new TdfCsvAttr.ColumnAttr("Fixed DSL"),
                new TdfCsvAttr.ColumnAttr("Fixed LAN"),
                new TdfCsvAttr.ColumnAttr("Fixed PSTN"),
                new TdfCsvAttr.ColumnAttr("Fixed Other"),
                new TdfCsvAttr.ColumnAttr("Wireless GSM"),
                new TdfCsvAttr.ColumnAttr("Wireless UTRA"),
                new TdfCsvAttr.ColumnAttr("Wireless LTE"),
                new TdfCsvAttr.ColumnAttr("Wireless WiMAX"),
                new TdfCsvAttr.ColumnAttr("Wireless Wifi"),
                new TdfCsvAttr.ColumnAttr("Wireless Other"),
                new TdfCsvAttr.ColumnAttr("Wlan Incl Relative Time"),
                new TdfCsvAttr.ColumnAttr("Wlan Service"),
                new TdfCsvAttr.ColumnAttr("Wlan Relative Time Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl SSID"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Sig2Noise"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Dev Type"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Phys Type"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Signal Strength"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Chan Freq"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Round Trip Delay"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Reported Location"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Transmit Power"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Antenna Gain"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Sig Strength Delta"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Sig2Noise Delta"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Sig2Noise Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Sig Strength Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Chan Freq Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Transmit Power Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Antenna Gain Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Sig Strength Delta Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Sig2Noise Delta Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Type"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Phys Type"),
                new TdfCsvAttr.ColumnAttr("Wlan Mac Address"),
                new TdfCsvAttr.ColumnAttr("Wlan SSID"),
                new TdfCsvAttr.ColumnAttr("Wlan Operating Class"),
                new TdfCsvAttr.ColumnAttr("Wlan Incl Operating Class"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Incl Transmit Power"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Incl Antenna Gain"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Incl Sig2Noise"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Incl Signal Strength"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Incl Sig Strength Delta"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Incl Sig2Noise Delta"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Transmit Power Value"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Antenna Gain Value"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Sig2Noise Value"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Sig Strength Value"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Sig Strength Delta Value"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Sig2Noise Delta Value"),
                new TdfCsvAttr.ColumnAttr("Wlan RTD Incl Accuracy"),
                new TdfCsvAttr.ColumnAttr("Wlan RTD Value"),
                new TdfCsvAttr.ColumnAttr("Wlan RTD Units"),
                new TdfCsvAttr.ColumnAttr("Wlan RTD Accuracy"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Latitude Res"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Latitude Integral"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Latitude Fractional"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Longitude Res"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Longitude Integral"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Longitude Fractional"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Altitude Type"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Altitude Res"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Altitude"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Datum"),
                new TdfCsvAttr.ColumnAttr("GNSS Time Frac Msec Incl"),
                new TdfCsvAttr.ColumnAttr("GNSS Time Leap Sec Notify Incl"),
                new TdfCsvAttr.ColumnAttr("GNSS Time Tow Assist Incl"),
                new TdfCsvAttr.ColumnAttr("GNSS Time ID"),
                new TdfCsvAttr.ColumnAttr("GNSS Time Day Number"),
                new TdfCsvAttr.ColumnAttr("GNSS Time of Day"),
                new TdfCsvAttr.ColumnAttr("GNSS Time Frac Msec Value"),
                new TdfCsvAttr.ColumnAttr("GNSS Time Leap Second"),
                new TdfCsvAttr.ColumnAttr("TOW Satellite ID"),
                new TdfCsvAttr.ColumnAttr("TOW tlmWord"),
                new TdfCsvAttr.ColumnAttr("TOW antiSpoof"),
                new TdfCsvAttr.ColumnAttr("TOW alert"),
                new TdfCsvAttr.ColumnAttr("TOW tlmRsvdBits")
        };

        // Server-side node spec. It is a separate object from clientNodeSpec, so changing one
        // leaves the other untouched.
        serverNodeSpec = new TdfCsvAttr();
        serverNodeSpec.name = "LPPe Node";
        serverNodeSpec.multiplierLabel = "LPPe Types";
        // This is the one scalar setting that separates the server node spec from the client node
        // spec.
        serverNodeSpec.masterListId = 189;
        // A fresh array with its own ColumnAttr objects. It does not share the client node spec's
        // array, so an edit to one list does not carry over to the other.
        serverNodeSpec.columns = new TdfCsvAttr.ColumnAttr[]
        {
                new TdfCsvAttr.ColumnAttr("LPPE Type"),
                new TdfCsvAttr.ColumnAttr("Vendor ID Type"),
                new TdfCsvAttr.ColumnAttr("Vendor Standard ID"),
                new TdfCsvAttr.ColumnAttr("Vendor Non-Standard ID"),
                new TdfCsvAttr.ColumnAttr("Vendor Map Format"),
                new TdfCsvAttr.ColumnAttr("Vendor Map Request"),
                new TdfCsvAttr.ColumnAttr("Ref Point ID"),
                new TdfCsvAttr.ColumnAttr("Ref Point Vendor ID"),
                new TdfCsvAttr.ColumnAttr("Ref Point Version"),
                new TdfCsvAttr.ColumnAttr("Loc Container ID"),
                new TdfCsvAttr.ColumnAttr("Loc Container Vendor ID"),
                new TdfCsvAttr.ColumnAttr("Loc Container Data"),
                new TdfCsvAttr.ColumnAttr("Assist Container ID"),
                new TdfCsvAttr.ColumnAttr("Assist Container Vendor ID"),
                new TdfCsvAttr.ColumnAttr("Assist Incl Sim Reqd"),
                new TdfCsvAttr.ColumnAttr("Assist Incl Check Update"),
                new TdfCsvAttr.ColumnAttr("Assist Incl Validity Time"),
                new TdfCsvAttr.ColumnAttr("Assist Incl Proprietary Parms"),
                new TdfCsvAttr.ColumnAttr("Assist Data Serial Num"),
                new TdfCsvAttr.ColumnAttr("Assist Check Latest"),
                new TdfCsvAttr.ColumnAttr("Assist Begin Alternate Time"),
                new TdfCsvAttr.ColumnAttr("Assist Validity Duration"),
                new TdfCsvAttr.ColumnAttr("Assist Proprietary Parms"),
                new TdfCsvAttr.ColumnAttr("GNSS ID"),
                new TdfCsvAttr.ColumnAttr("GNSS Mechanics Support"),
                new TdfCsvAttr.ColumnAttr("GNSS DCB Support"),
                new TdfCsvAttr.ColumnAttr("GNSS Nav Model Support"),
                new TdfCsvAttr.ColumnAttr("GNSS CCP Assist Support"),
                new TdfCsvAttr.ColumnAttr("GNSS Generic Assist Support"),
                new TdfCsvAttr.ColumnAttr("GNSS CCP Signal ID"),
                new TdfCsvAttr.ColumnAttr("GNSS Nav Model"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Wa ION Surface"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Mechanics"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl DCB"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Degradation"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl CCP"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Nav Model"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Nav Pref List"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Mech Mass"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Mech Reflect"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Mech PCO"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req Incl Mech Sv"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req DCB Ref"),
                new TdfCsvAttr.ColumnAttr("AGNSS Req DCB Signal ID"),
                new TdfCsvAttr.ColumnAttr("GNSS DCB PD"),
                new TdfCsvAttr.ColumnAttr("AGNSS CCP Signal ID"),
                new TdfCsvAttr.ColumnAttr("AGNSS Nav PrefList Id"),
                new TdfCsvAttr.ColumnAttr("GNSS Signal ID"),
                new TdfCsvAttr.ColumnAttr("GNSS Signal HA"),
                new TdfCsvAttr.ColumnAttr("Signal GNSS"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element Sig ID"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element Int Code Phase"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element Sat ID"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element Int Code Phase Value"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element Code Phase"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element RMS err"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element Multipath"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element CNR"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element ADR"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element ADR RMS error"),
                new TdfCsvAttr.ColumnAttr("GNSS Sig Element Lock"),
                new TdfCsvAttr.ColumnAttr("Fixed Cable"),
                new TdfCsvAttr.ColumnAttr("Fixed DSL"),
                new TdfCsvAttr.ColumnAttr("Fixed LAN"),
                new TdfCsvAttr.ColumnAttr("Fixed PSTN"),
                new TdfCsvAttr.ColumnAttr("Fixed Other"),
                new TdfCsvAttr.ColumnAttr("Wireless GSM"),
                new TdfCsvAttr.ColumnAttr("Wireless UTRA"),
                new TdfCsvAttr.ColumnAttr("Wireless LTE"),
                new TdfCsvAttr.ColumnAttr("Wireless WiMAX"),
                new TdfCsvAttr.ColumnAttr("Wireless Wifi"),
                new TdfCsvAttr.ColumnAttr("Wireless Other"),
                new TdfCsvAttr.ColumnAttr("Wlan Incl Relative Time"),
                new TdfCsvAttr.ColumnAttr("Wlan Service"),
                new TdfCsvAttr.ColumnAttr("Wlan Relative Time Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl SSID"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Sig2Noise"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Dev Type"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Phys Type"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Signal Strength"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Chan Freq"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Round Trip Delay"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Reported Location"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Transmit Power"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Antenna Gain"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Sig Strength Delta"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Incl Sig2Noise Delta"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Sig2Noise Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Sig Strength Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Chan Freq Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Transmit Power Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Antenna Gain Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Sig Strength Delta Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Sig2Noise Delta Value"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Type"),
                new TdfCsvAttr.ColumnAttr("Wlan AP Phys Type"),
                new TdfCsvAttr.ColumnAttr("Wlan Mac Address"),
                new TdfCsvAttr.ColumnAttr("Wlan SSID"),
                new TdfCsvAttr.ColumnAttr("Wlan Operating Class"),
                new TdfCsvAttr.ColumnAttr("Wlan Incl Operating Class"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Incl Transmit Power"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Incl Antenna Gain"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Incl Sig2Noise"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Incl Signal Strength"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Incl Sig Strength Delta"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Incl Sig2Noise Delta"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Transmit Power Value"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Antenna Gain Value"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Sig2Noise Value"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Sig Strength Value"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Sig Strength Delta Value"),
                new TdfCsvAttr.ColumnAttr("Wlan UE Sig2Noise Delta Value"),
                new TdfCsvAttr.ColumnAttr("Wlan RTD Incl Accuracy"),
                new TdfCsvAttr.ColumnAttr("Wlan RTD Value"),
                new TdfCsvAttr.ColumnAttr("Wlan RTD Units"),
                new TdfCsvAttr.ColumnAttr("Wlan RTD Accuracy"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Latitude Res"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Latitude Integral"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Latitude Fractional"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Longitude Res"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Longitude Integral"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Longitude Fractional"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Altitude Type"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Altitude Res"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Altitude"),
                new TdfCsvAttr.ColumnAttr("Wlan RL Datum"),
                new TdfCsvAttr.ColumnAttr("GNSS Time Frac Msec Incl"),
                new TdfCsvAttr.ColumnAttr("GNSS Time Leap Sec Notify Incl"),
                new TdfCsvAttr.ColumnAttr("GNSS Time Tow Assist Incl"),
                new TdfCsvAttr.ColumnAttr("GNSS Time ID"),
                new TdfCsvAttr.ColumnAttr("GNSS Time Day Number"),
                new TdfCsvAttr.ColumnAttr("GNSS Time of Day"),
                new TdfCsvAttr.ColumnAttr("GNSS Time Frac Msec Value"),
                new TdfCsvAttr.ColumnAttr("GNSS Time Leap Second"),
                new TdfCsvAttr.ColumnAttr("TOW Satellite ID"),
                new TdfCsvAttr.ColumnAttr("TOW tlmWord"),
                new TdfCsvAttr.ColumnAttr("TOW antiSpoof"),
                new TdfCsvAttr.ColumnAttr("TOW alert"),
                new TdfCsvAttr.ColumnAttr("TOW tlmRsvdBits")
        };

        // Client session spec. Its column names cover capability, assistance and location fields,
        // a different set from the node specs.
        clientSessionSpec = new TdfCsvAttr();
        clientSessionSpec.name = "LPPe Client Session";
        // The session specs use "Sessions" as their multiplier label, where both node specs use
        // "LPPe Types".
        clientSessionSpec.multiplierLabel = "Sessions";
        clientSessionSpec.masterListId = 187;
        // This initializer ends with a comma after its last entry. Java accepts that comma without
        // adding an element.
        clientSessionSpec.columns = new TdfCsvAttr.ColumnAttr[]
        {
                new TdfCsvAttr.ColumnAttr("Capability Incl IP"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Assist"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Loc Info"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Rel Loc"),
                new TdfCsvAttr.ColumnAttr("Capability Incl HA"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Ref Point"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Access"),
                new TdfCsvAttr.ColumnAttr("Capability Num Changes"),
                new TdfCsvAttr.ColumnAttr("Capability HA Position"),
                new TdfCsvAttr.ColumnAttr("Capability HA Velocity"),
                new TdfCsvAttr.ColumnAttr("Capability Ref Point Geo"),
                new TdfCsvAttr.ColumnAttr("Capability Ref Point Civic"),
                new TdfCsvAttr.ColumnAttr("Capability Ref Point Other"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Agnss Assist List"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Agnss Observe"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Ha Gnss"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Agnss Ion"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Agnss Trop"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Agnss Alt Assist"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Agnss Solar"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Agnss CCP"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Agnss Ion Klob"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Agnss Ion Storm"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Agnss WA Surface"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Agnss Trop Delay"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Agnss Trop SurfParms"),
                new TdfCsvAttr.ColumnAttr("Capability Agnss Trop MultiGrid Support"),
                new TdfCsvAttr.ColumnAttr("Capability Agnss CCP Area Support"),
                new TdfCsvAttr.ColumnAttr("Capability Agnss CCP Station Support"),
                new TdfCsvAttr.ColumnAttr("Capability Agnss Env Meas Tec"),
                new TdfCsvAttr.ColumnAttr("Capability Agnss Env Meas Zen"),
                new TdfCsvAttr.ColumnAttr("Capability Agnss Env Pressure Support"),
                new TdfCsvAttr.ColumnAttr("Capability Agnss Env Temp Support"),
                new TdfCsvAttr.ColumnAttr("Capability Agnss HA UeBased"),
                new TdfCsvAttr.ColumnAttr("Capability Agnss HA UeAssisted"),
                new TdfCsvAttr.ColumnAttr("Capability Agnss HA Pressure Support"),
                new TdfCsvAttr.ColumnAttr("Capability Agnss HA AntDesc"),
                new TdfCsvAttr.ColumnAttr("Capability Agnss HA AntOrien"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Wlan Types"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Wlan AP Capability"),
                new TdfCsvAttr.ColumnAttr("Capability Incl Wlan Ecid"),
                new TdfCsvAttr.ColumnAttr("Capability Wlan Ecid Meas"),
                new TdfCsvAttr.ColumnAttr("Capability Wlan Types"),
                new TdfCsvAttr.ColumnAttr("Capability Wlan Mac Addr"),
                new TdfCsvAttr.ColumnAttr("Capability Wlan AP Ad"),
                new TdfCsvAttr.ColumnAttr("Capability Wlan Addit Ecid Supported"),
                new TdfCsvAttr.ColumnAttr("Assist Incl Common"),
                new TdfCsvAttr.ColumnAttr("Assist Incl Agnss"),
                new TdfCsvAttr.ColumnAttr("Assist Incl Wlan"),
                new TdfCsvAttr.ColumnAttr("Assist Incl Approx Loc"),
                new TdfCsvAttr.ColumnAttr("Assist Incl Container"),
                new TdfCsvAttr.ColumnAttr("Assist Incl Ref Point"),
                new TdfCsvAttr.ColumnAttr("Assist Latitude Sign"),
                new TdfCsvAttr.ColumnAttr("Assist Latitude Degrees"),
                new TdfCsvAttr.ColumnAttr("Assist Longitude"),
                new TdfCsvAttr.ColumnAttr("Assist Altitude Direction"),
                new TdfCsvAttr.ColumnAttr("Assist Altitude"),
                new TdfCsvAttr.ColumnAttr("Assist UncertMajor"),
                new TdfCsvAttr.ColumnAttr("Assist UncertMinor"),
                new TdfCsvAttr.ColumnAttr("Assist Orientation Axis"),
                new TdfCsvAttr.ColumnAttr("Assist Uncert Altitude"),
                new TdfCsvAttr.ColumnAttr("Assist Confidence"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Incl Common"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Incl Generic"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Incl Ion"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Incl Trop"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Incl Altitude"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Incl Solar"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Incl CCP"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ion Incl BeginTime"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ion Incl Klobuchar"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ion Incl Storm"),
                new TdfCsvAttr.ColumnAttr("GNSS System Time"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ion Duration"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ion DurationLsb"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Trop Incl BeginTime"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Trop Incl Delay"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Trop Incl Surface"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Trop MultiGrid Support"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Trop Duration"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Trop DurationLsb"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Alt Incl BeginTime"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Alt Incl Duration"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Alt Duration"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Alt DurationLsb"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Incl Area"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Incl Neighbor"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Incl Duration"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Incl Rate"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Incl Station"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Duration"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp DurationLsb"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Rate"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Ref Station Type"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Incl StationCep"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Incl StationMaj"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Incl StationMin"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Incl Angle"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Incl HorizConf"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Incl VertConf"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Latitude"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Longitude"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Altitude"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Cep"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp UncertMaj"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp UncertMin"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp Angle"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp HorizConf"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp VertConf"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp UncertAlt"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp QoR"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp IdStations"),
                new TdfCsvAttr.ColumnAttr("Assist Agnss Ccp KillStations"),
                new TdfCsvAttr.ColumnAttr("Assist Wlan Requested AD"),
                new TdfCsvAttr.ColumnAttr("Assist Wlan Req Ap TypeList"),
                new TdfCsvAttr.ColumnAttr("Loc Incl HA 3D Position"),
                new TdfCsvAttr.ColumnAttr("Loc Incl HA 3D Velocity"),
                new TdfCsvAttr.ColumnAttr("Loc Incl Local Position"),
                new TdfCsvAttr.ColumnAttr("Loc Incl IP Address"),
                new TdfCsvAttr.ColumnAttr("Loc Incl Info Container"),
                new TdfCsvAttr.ColumnAttr("Loc Incl Access Types"),
                new TdfCsvAttr.ColumnAttr("Loc Incl Info Timestamp"),
                new TdfCsvAttr.ColumnAttr("Loc Incl Location Source"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos Incl CEP"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos Incl UncertMaj"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos Incl UncertMin"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos Incl Angle"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos Incl HorizConf"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos Incl VertConf"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos Latitude"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos Longitude"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos Altitude"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos Cep"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos UncerMaj"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos UncerMin"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos Angle"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos HorizConf"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos VertConf"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dpos Uncer Alt"),
                new TdfCsvAttr.ColumnAttr("Loc LP Incl Subject Location"),
                new TdfCsvAttr.ColumnAttr("Loc LP Ref Point"),
                new TdfCsvAttr.ColumnAttr("Loc LP Incl RL Units"),
                new TdfCsvAttr.ColumnAttr("Loc LP Incl RL ArcSec Units"),
                new TdfCsvAttr.ColumnAttr("Loc LP Incl RL Altitude"),
                new TdfCsvAttr.ColumnAttr("Loc LP Incl RL UncertHoriz"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL Units"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL Arc Second"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL North"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL East"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL Alt Incl Geo"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL Alt Incl Civic"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL Geo Incl Uncert"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL Geo HeigthDepth"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL Geo Uncert"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL Geo Incl Conf"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL Geo Conf"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL Civic Incl Uncert"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL Civic Floors"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL Civic Uncert"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL Civic Incl Conf"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL Civic Conf"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL HU Incl Conf"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL HU Conf"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL HU shape"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL HU circle"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL HU major"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL HU minor"),
                new TdfCsvAttr.ColumnAttr("Loc LP RL HU angle"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel Incl Enu"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel Incl NS east"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel Incl NS north"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel Incl NS up"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel Incl Cep"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel Incl UncertMaj"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel Incl UncertMin"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel Incl Angle"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel Incl ConfHoriz"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel Incl ConfUp"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel East"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel North"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel Up"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel Cep"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel UncertMaj"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel UncertMin"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel Angle"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel ConfHoriz"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel UncertUp"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel ConfUp"),
                new TdfCsvAttr.ColumnAttr("Loc 3Dvel Container"),
                new TdfCsvAttr.ColumnAttr("Loc Access Incl Type Unknown"),
                new TdfCsvAttr.ColumnAttr("Loc Access Incl Type Fixed"),
                new TdfCsvAttr.ColumnAttr("Loc Access Incl Type Wireless"),
                new TdfCsvAttr.ColumnAttr("Loc LS Incl Agnss"),
                new TdfCsvAttr.ColumnAttr("Loc LS Incl Wlan"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Incl HA Measure"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Incl Surface"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss HA MeasChoice"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss HA Incl Antenna"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss HA Duration"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss HA DurationLSB"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss HA Rate"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss HA Incl Ant SetupId"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss HA Incl AntSerial"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss HA Ant Name Type"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss HA IgsName"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss HA ProName"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss HA AntSetupId"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss HA AntSerial"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas Incl Position"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas Incl Pressure"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas Incl AntOrien"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas LatitudeSign"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas Latitude"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas Longitude"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas Alt Direction"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas Altitude"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas Alt UncertMaj"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas Alt UncertMin"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas Axis"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas UncertAlt"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas Confidence"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas Pressure"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas UncertPress"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas OrienAlpha"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas OrienBeta"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Meas OrienGamma"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss GNSS IDs"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion Incl TecPerSv"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion Incl TecAtZenith"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion LatitudeSign"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion Latitude"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion Longitude"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion Altitude"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion Alt Direction"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion Alt UncertMaj"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion Alt UncertMin"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion Axis"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion Alt Uncert"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion Confidence"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion Azimuth"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion Elevation"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion TecValue"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion TecUncert"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion ZenithValue"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Ion ZenithUncert"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Incl Temp"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Latitude Sign"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Latitude"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Longitude"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Altitude"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Alt Direction"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Alt UncertMaj"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Alt UncertMin"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Axis"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Alt Uncert"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Confidence"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Pressure"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf UncertPress"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Incl TempVal"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Incl TempUncert"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf Temp"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Surf UncertTemp"),
                new TdfCsvAttr.ColumnAttr("Loc Wlan Incl AP Combined"),
                new TdfCsvAttr.ColumnAttr("Loc Wlan Ap Indexes"),
        };

        // Server session spec. Its column names describe requests and provided values rather than
        // the Incl flags that dominate the client session spec.
        serverSessionSpec = new TdfCsvAttr();
        serverSessionSpec.name = "LPPe Server Session";
        serverSessionSpec.multiplierLabel = "Sessions";
        // This id differs from each of the other three specs' ids, so each of the four specs
        // carries its own master list id.
        serverSessionSpec.masterListId = 188;
        serverSessionSpec.columns = new TdfCsvAttr.ColumnAttr[]
        {
                new TdfCsvAttr.ColumnAttr("Capability Req IP"),
                new TdfCsvAttr.ColumnAttr("Capability Req Rel Loc"),
                new TdfCsvAttr.ColumnAttr("Capability Req HA"),
                new TdfCsvAttr.ColumnAttr("Capability Req Access"),
                new TdfCsvAttr.ColumnAttr("Capability Req Assist"),
                new TdfCsvAttr.ColumnAttr("Capability Req Loc Info"),
                new TdfCsvAttr.ColumnAttr("Capability Req Ref Point"),
                new TdfCsvAttr.ColumnAttr("Capability Req Agnss Assist List"),
                new TdfCsvAttr.ColumnAttr("Capability Req Agnss Observe"),
                new TdfCsvAttr.ColumnAttr("Capability Req Ha Gnss"),
                new TdfCsvAttr.ColumnAttr("Capability Req Wlan"),
                new TdfCsvAttr.ColumnAttr("Loc Req IP Address"),
                new TdfCsvAttr.ColumnAttr("Loc Req Info Container VendorID"),
                new TdfCsvAttr.ColumnAttr("Loc Req Relative Loc Change"),
                new TdfCsvAttr.ColumnAttr("Loc Req Local Position"),
                new TdfCsvAttr.ColumnAttr("Loc Req Pos Type"),
                new TdfCsvAttr.ColumnAttr("Loc Req Access Type"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Req Surface"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Req ION Tec"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Req ION Zen"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Req HA"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Req HA Duration"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Req HA DurationLsb"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Req HA Rate"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Req Ant Desc"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Req Ant Orien"),
                new TdfCsvAttr.ColumnAttr("Loc Agnss Req Pressure"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req AP Ssid"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req AP SN"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req AP Dev"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req AP Phy"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req AP Rssi"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req AP Chan"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req AP Rtd"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req UE Tp"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req UE Ag"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req AP Rep Loc"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req AP Non Serv"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req Hist"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req AP Tp"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req AP Ag"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req UE Sn"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req UE Rssi"),
                new TdfCsvAttr.ColumnAttr("Loc WLAN Req OC"),
                new TdfCsvAttr.ColumnAttr("Provide Assist Container"),
                new TdfCsvAttr.ColumnAttr("Provide Assist IncChkUpd"),
                new TdfCsvAttr.ColumnAttr("Provide Assist IncContErr"),
                new TdfCsvAttr.ColumnAttr("Provide Assist IncDataResult"),
                new TdfCsvAttr.ColumnAttr("Provide Assist ChkUpdError"),
                new TdfCsvAttr.ColumnAttr("Provide Contain Error"),
                new TdfCsvAttr.ColumnAttr("Provide Def Ref Point"),
                new TdfCsvAttr.ColumnAttr("Provide Assist Agnss Solar"),
                new TdfCsvAttr.ColumnAttr("Provide Assist Agnss GNSS"),
                new TdfCsvAttr.ColumnAttr("Provide Assist WLAN Error Source"),
                new TdfCsvAttr.ColumnAttr("Provide Assist WLAN Cause"),
                new TdfCsvAttr.ColumnAttr("Provide Assist WLAN Error Value")
        };

        // Each createFileAttr call returns a new Attr, so the four attrs are distinct objects.
        // They are configured the same way except for the spec each one carries.
        clientSessionAttr = createFileAttr(clientSessionSpec);
        serverSessionAttr = createFileAttr(serverSessionSpec);
        clientNodeAttr = createFileAttr(clientNodeSpec);
        serverNodeAttr = createFileAttr(serverNodeSpec);
    }

    /**
     * Wraps a CSV spec in a file-pane attribute. Every attribute built here differs only in
     * csvSpec. That spec is stored by reference, so later changes to the spec's public fields show
     * through the attr.
     */
    private static TestDataFilePane.Attr createFileAttr(TdfCsvAttr csvSpec)
    {
        // A new Attr is created on every call, so one row's attr can be adjusted after creation
        // without touching the others.
        TestDataFilePane.Attr attr = new TestDataFilePane.Attr();
        // Binary and plain text forms are both switched off and notCsv is left false. That leaves
        // the CSV spec as the format this attribute describes.
        attr.canBeBinary = false;
        attr.canBeText = false;
        attr.notCsv = false;
        // allowNew and embedded are set true for all four rows. To give one row different
        // settings, adjust its attr after creation rather than changing this shared helper.
        attr.allowNew = true;
        attr.embedded = true;
        attr.csvSpec = csvSpec;
        return attr;
    }

    /**
     * Client box holding the client enable checkbox and both client file rows. Its children are
     * positioned by exact bounds set up in buildLayout.
     */
    private final JPanel clientPanel = new JPanel();
    private final JCheckBox clientEnableBox = new JCheckBox("Enable Client LPPe");
    /**
     * Each row takes its attr from a static field, which is ready by the time these initializers
     * run. The first argument is the label text the row receives.
     */
    private final TestDataFileRow clientNodeFile = new TestDataFileRow("LPPe Node Test Data File", clientNodeAttr);
    private final TestDataFileRow clientSessionFile = new TestDataFileRow("LPPe Session Test Data File", clientSessionAttr);

    /**
     * Server box. It is laid out like the client box, with its own checkbox and rows.
     */
    private final JPanel serverPanel = new JPanel();
    private final JCheckBox serverEnableBox = new JCheckBox("Enable Server LPPe");
    private final TestDataFileRow serverNodeFile = new TestDataFileRow("LPPe Node Test Data File", serverNodeAttr);
    private final TestDataFileRow serverSessionFile = new TestDataFileRow("LPPe Sess Test Data File", serverSessionAttr);

    /**
     * BorderLayout for the panel itself. The scroll pane is added without a constraint, which
     * places it in the center so it fills the panel.
     */
    private final BorderLayout layout = new BorderLayout();
    private final JScrollPane scrollPane = new SSEJScrollPane();
    /**
     * Content panel inside the scroll pane. It stacks the client and server boxes vertically.
     */
    private final JPanel contentPanel = new JPanel();

    /**
     * available starts false. An updateEnabledState call made before setAvailable(true) therefore
     * disables both checkboxes and sets all four rows inactive.
     */
    private boolean editable = true, available = false;
    /**
     * Profile context passed on to every row's handleAction and load calls. The no-argument
     * constructor leaves it null, and this class passes it on as it is.
     */
    private final ProfileContext owner;

    /**
     * Builds an editable panel with no owner. Unlike the two-argument constructor, it ends by
     * calling updateEnabledState. available is still false at that point, so the checkboxes start
     * disabled.
     */
    public LppeProfilePanel()
    {
        editable = true;
        // owner is final, so each constructor must assign it exactly once; this one assigns null.
        owner = null;
        // Any Exception thrown while building or attaching is printed and swallowed. An Exception
        // therefore never escapes the constructor, but the returned panel may be only partly
        // built.
        try
        {
            // buildLayout runs first and positions each row inside its box. Each row is then
            // attached to the same box it was laid out in.
            buildLayout();
            clientNodeFile.attachTo(clientPanel);
            clientSessionFile.attachTo(clientPanel);
            serverNodeFile.attachTo(serverPanel);
            serverSessionFile.attachTo(serverPanel);
            // Brings the controls in line with the starting flags. With available false, both
            // checkboxes end up disabled and all four rows are set inactive.
            updateEnabledState();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the panel for a given profile context. Passing editable as false makes every later
     * updateEnabledState call switch the whole panel off instead of applying the availability
     * rules.
     */
    public LppeProfilePanel(ProfileContext owner, boolean editable)
    {
        this.editable = editable;
        this.owner = owner;
        try
        {
            // Uses the same build and attach order as the no-argument constructor, but returns
            // without calling updateEnabledState. The caller must call setAvailable and then
            // updateEnabledState before the controls reflect the flags.
            buildLayout();
            clientNodeFile.attachTo(clientPanel);
            clientSessionFile.attachTo(clientPanel);
            serverNodeFile.attachTo(serverPanel);
            serverSessionFile.attachTo(serverPanel);
        }
        catch (Exception ex)
        {
            // As in the other constructor, the failure is only printed, and the panel is returned
            // in whatever state it reached.
            ex.printStackTrace();
        }
    }

    /**
     * Only records the flag. Nothing on screen changes until updateEnabledState runs next, either
     * called directly or at the end of actionPerformed.
     */
    public final void setAvailable(boolean available)
    {
        this.available = available;
    }

    /**
     * Builds the fixed geometry of the panel: a scroll pane filling this panel, a vertically
     * stacked content panel inside it, and two boxes with null layouts whose children are placed
     * by exact bounds.
     */
    private void buildLayout() throws Exception
    {
        this.setLayout(layout);
        add(scrollPane);
        // Horizontal scrolling is turned off, so content wider than the viewport is clipped rather
        // than scrolled. Vertical scrolling is left to the scroll pane's own policy.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setViewportView(contentPanel);
        // The page axis stacks the boxes top to bottom in the order they are added, so the client
        // box is shown above the server box.
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
        // Sets the stacked content's minimum to 550 by 300, while each box below asks for a
        // preferred size of 480 by 100.
        contentPanel.setMinimumSize(new Dimension(550, 300));

        contentPanel.add(clientPanel);
        clientPanel.setBorder(StyleUtil.CreateTitledBorder("Client"));
        // A null layout means every child needs explicit bounds. The checkbox gets them here and
        // the rows get theirs in layoutIn. The preferred size is also set by hand, because no
        // layout manager computes it.
        clientPanel.setLayout(null);
        // The preferred height is fixed at 100. A row that layoutIn places lower than that falls
        // outside the box's preferred area unless this height is raised.
        clientPanel.setPreferredSize(new Dimension(480, 100));

        StyleUtil.Apply(clientEnableBox);
        // The checkbox sits at x 10 and y 20 and is 20 pixels high. It ends at y 40, just above
        // the first row at y 45.
        clientEnableBox.setBounds(10, 20, 344, 20);
        // Clicks on this checkbox reach actionPerformed. They match none of the rows, so the call
        // only runs updateEnabledState, which turns the client rows on or off with the box.
        clientEnableBox.addActionListener(this);
        // The tooltip text is wrapped by Strings.InBoldHtml and appears only on hover. Nothing in
        // this class checks the requirement it states.
        clientEnableBox.setToolTipText(Strings.InBoldHtml("Requires ULP Version is 3.0.0"));
        clientPanel.add(clientEnableBox);

        // Starting y for the first row, 5 pixels below the checkbox's bottom edge at 40.
        int nextY = 45;

        // layoutIn returns the y at which the next row should start, and that value feeds the
        // session row. The session row therefore sits directly below the node row, whatever height
        // the node row takes. For example, a node row starting at 45 that returned 75 would place
        // the session row at 75.
        nextY = clientNodeFile.layoutIn(10, nextY, clientPanel, this);
        // The session row's returned y is discarded, since nothing follows it in this box.
        clientSessionFile.layoutIn(10, nextY, clientPanel, this);

        contentPanel.add(serverPanel);
        serverPanel.setBorder(StyleUtil.CreateTitledBorder("Server"));
        serverPanel.setLayout(null);
        serverPanel.setPreferredSize(new Dimension(480, 100));

        // Reset for the server box. Its coordinates are relative to its own top-left corner, not
        // the client box's.
        nextY = 45;

        // Same chaining as the client box: the server session row starts wherever the server node
        // row says it ended.
        nextY = serverNodeFile.layoutIn(10, nextY, serverPanel, this);
        serverSessionFile.layoutIn(10, nextY, serverPanel, this);

        // The server checkbox is styled, placed and added after the rows, the reverse of the
        // client box's order. Its bounds match the client checkbox except for the width, so the
        // rows still start below it at y 45.
        StyleUtil.Apply(serverEnableBox);
        serverEnableBox.setBounds(10, 20, 379, 20);
        serverEnableBox.setToolTipText(Strings.InBoldHtml("Requires ULP Version is 3.0.0"));
        serverEnableBox.addActionListener(this);
        serverPanel.add(serverEnableBox);
    }

    /**
     * Dispatches by source. The first row whose isSource accepts the event's source handles it, so
     * at most one row is asked to act on each event.
     */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        // The checks run in a fixed order and stop at the first match. An event from either enable
        // checkbox matches no row and falls through to the refresh at the end.
        if (clientNodeFile.isSource(source))
        {
            // The row handles the action with the profile context. That context is null for panels
            // built with the no-argument constructor.
            clientNodeFile.handleAction(owner);
        }
        else if (clientSessionFile.isSource(source))
        {
            clientSessionFile.handleAction(owner);
        }
        else if (serverNodeFile.isSource(source))
        {
            serverNodeFile.handleAction(owner);
        }
        else if (serverSessionFile.isSource(source))
        {
            serverSessionFile.handleAction(owner);
        }
        // Runs for every event, whether a row matched or not. Toggling a checkbox or acting on a
        // row both leave the rows' active state consistent with the checkboxes and flags.
        updateEnabledState();
    }

    /**
     * Works out which controls are usable. A non-editable panel is switched off as a whole.
     * Otherwise both checkboxes follow available, and a side's rows are active only when its
     * checkbox is ticked, the checkbox is enabled, and available is true.
     */
    public final void updateEnabledState()
    {
        if (!editable)
        {
            // Passes the whole panel and false to SSEJFrame.EnableComps and returns. setActive is
            // not called on any row on this path.
            SSEJFrame.EnableComps(this, false);
            return;
        }
        // The checkboxes are enabled from available first, so the isEnabled test below gives the
        // same answer as available. For example, with available false a ticked client box gives
        // true && false && false, and the client rows go inactive.
        clientEnableBox.setEnabled(available);
        serverEnableBox.setEnabled(available);

        // Worked case: with available true, a ticked client box gives true && true && true, so
        // both client rows become active. Unticking it gives false, and both go inactive together.
        final boolean clientActive = clientEnableBox.isSelected() && clientEnableBox.isEnabled() && available;
        final boolean serverActive = serverEnableBox.isSelected() && serverEnableBox.isEnabled() && available;
        // This method gives a side's node and session rows the same flag, so here they are
        // switched on and off as a pair.
        clientNodeFile.setActive(clientActive);
        clientSessionFile.setActive(clientActive);
        serverNodeFile.setActive(serverActive);
        serverSessionFile.setActive(serverActive);
    }

    /**
     * Copies a profile into the widgets. Each checkbox takes the profile's enable flag, and only
     * an enabled side has its two rows loaded; a disabled side's rows keep whatever they held
     * before. prof must not be null, since its fields are read directly. This method does not call
     * updateEnabledState, so the caller refreshes the controls afterwards.
     */
    public final void loadProfile(final LppeInfo prof)
    {
        // setSelected on a JCheckBox does not fire an ActionEvent, so loading does not trigger
        // actionPerformed or its refresh.
        clientEnableBox.setSelected(prof.lppeClnEn);
        if (prof.lppeClnEn)
        {
            // The node and session file names come from separate profile fields. They are loaded
            // in node-then-session order, each with the owner context.
            clientNodeFile.load(prof.lppClnLppeNodeCfgFile, owner);
            clientSessionFile.load(prof.lppClnLppeSessionCfgFile, owner);
        }
        // The server side is handled independently of the client side, so either side can be on
        // without the other.
        serverEnableBox.setSelected(prof.lppeSrvEn);
        if (prof.lppeSrvEn)
        {
            serverNodeFile.load(prof.lppSrvLppeNodeCfgFile, owner);
            serverSessionFile.load(prof.lppSrvLppeSessionCfgFile, owner);
        }
    }

    /**
     * Writes the widgets back into a profile. Returns the first validation message, or null when
     * everything passed or the panel is not editable. Checks run in the order client node, client
     * session, server node, server session, and stop at the first message. Fields set before that
     * point stay set, so after a non-null return prof can hold a mix of new and old values.
     */
    public final String saveProfile(final LppeInfo prof)
    {
        String msg;
        if (!editable)
        {
            // A read-only panel leaves prof untouched, including both enable flags.
            return null;
        }
        // A ticked but disabled checkbox is saved as off. For example, after updateEnabledState
        // has run with available false, the box is disabled, so lppeClnEn becomes false whatever
        // the tick shows.
        prof.lppeClnEn = clientEnableBox.isSelected() && clientEnableBox.isEnabled();
        // File fields are written only for an enabled side. When a side is off, the profile's
        // stored file names are left as they were rather than cleared.
        if (prof.lppeClnEn)
        {
            // The null test here treats a non-null result from validate as a message to report and
            // null as a pass. The row's value is read only after validation passes.
            msg = clientNodeFile.validate();
            if (msg != null)  { return msg; }
            prof.lppClnLppeNodeCfgFile = clientNodeFile.getValue();
            // The session row is validated after the node value has already been written to prof,
            // so a session failure leaves the new node value in place.
            msg = clientSessionFile.validate();
            if (msg != null)  { return msg; }
            prof.lppClnLppeSessionCfgFile = clientSessionFile.getValue();
        }
        // The server side is evaluated even when the client side is off, as long as the client
        // checks returned no message.
        prof.lppeSrvEn = serverEnableBox.isSelected() && serverEnableBox.isEnabled();
        if (prof.lppeSrvEn)
        {
            msg = serverNodeFile.validate();
            // A message from the server node row stops the method before either server file field
            // is written.
            if (msg != null)  { return msg; }
            prof.lppSrvLppeNodeCfgFile = serverNodeFile.getValue();
            msg = serverSessionFile.validate();
            // A failure here leaves the new server node value already written to prof.
            if (msg != null)  { return msg; }
            prof.lppSrvLppeSessionCfgFile = serverSessionFile.getValue();
        }
        // Null is the success result. It is also the value returned for a non-editable panel, so
        // callers cannot tell the two cases apart from the result alone.
        return null;
    }
}
