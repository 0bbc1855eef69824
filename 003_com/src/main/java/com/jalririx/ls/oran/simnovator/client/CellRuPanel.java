/*
 * Swing tab that edits the first CellRu held by a CellOru: VLAN IDs, MTU, option boxes, ID bit
 * widths, twelve min/max delay windows plus TCP Adv DL, extended antenna-carrier ID slots and
 * static compression. updateDisplay copies a model into the controls. For the delay and ID fields
 * it first resets each one to a constant and then applies the stored values. collectRu copies the
 * controls back into the model and returns null on success or an error string. enableFields
 * decides which controls are editable from the panel's own enabled flag, the RU flag from setRu
 * and the antenna counts from setAntennas, and six option boxes re-run it on every action. The RU
 * flag and the antenna counts also decide how much collectRu writes, so they should be set before
 * collecting.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.CellOru;
import com.jalririx.ls.oran.simnovator.info.CellRu;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.util.DecimalMath;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 *
 * Tab to add and model the CellRu class data.
 *
 */
class CellRuPanel extends JPanel implements ActionListener
{
    /**
     * Starts false, so until setRu(true) is called enableFields disables every listed control, and
     * collectRu returns null without touching the model.
     */
    private boolean ruEnabled = false;

    // Antenna counts
    private long ulAntennaCount;
    /**
     * These two counts start at 0 and are changed only by setAntennas. A count of 0 or less
     * exposes one ID slot, 1 exposes two, and 2 or more exposes all four. The same thresholds
     * control which fields are enabled and how many IDs collectRu writes.
     */
    private long dlAntennaCount;

    // Borders and panels
    private final TitledBorder delayWindowBorder = StyleUtil.CreateTitledBorder("Delay Window");
    /**
     * The three titled borders are attached in the constructor to the three boxed sub-panels on
     * the right-hand side. Each sub-panel, like contentPanel, uses absolute positioning.
     */
    private final TitledBorder ulEAxCIDsBorder = StyleUtil.CreateTitledBorder("UL Extended Antenna-Carrier IDs");
    private final TitledBorder dlEAxCIDsBorder = StyleUtil.CreateTitledBorder("DL Extended Antenna-Carrier IDs");
    /**
     * Holds every control at fixed pixel positions because its layout is set to null. It therefore
     * carries an explicit preferred size, since a null layout does not compute one from its
     * children.
     */
    private final JPanel contentPanel = new JPanel();
    private final JPanel delayWindowPanel = new JPanel();
    private final JPanel ulEAxCIDsPanel = new JPanel();
    private final JPanel dlEAxCIDsPanel = new JPanel();
    private final JScrollPane mainScrollPane = new SSEJScrollPane();
    private final JLabel cplaneVlanLabel = new JLabel();
    private final LongTextField cplaneVlanField = new LongTextField(false);
    private final JLabel uplaneVlanLabel = new JLabel();
    private final LongTextField uplaneVlanField = new LongTextField(false);
    private final JLabel mtuSizeLabel = new JLabel();
    private final LongTextField mtuSizeField = new LongTextField(false);
    private final JLabel byteOrderLabel = new JLabel();
    /**
     * Each option box is filled from a CellRu name-value array. collectRu stores the selected
     * item's toString(), and updateDisplay reselects an item by passing the same array and the
     * stored string to DecimalMath.selectNVItem.
     */
    private final JComboBox<NVPair> byteOrderBox = new JComboBox(CellRu.BYTE_ORDER_NV);
    private final JLabel delayMethodLabel = new JLabel();
    private final JComboBox<NVPair> delayMethodBox = new JComboBox(CellRu.DELAY_METHOD_NV);
    private final JLabel transmissionTypeLabel = new JLabel();
    private final JComboBox<NVPair> transmissionTypeBox = new JComboBox(CellRu.TRANSMISSION_TYPE_NV);
    private final JLabel couplingMethodLabel = new JLabel();
    private final JComboBox<NVPair> couplingMethodBox = new JComboBox(CellRu.COUPLING_METHOD_NV);
    private final JLabel mixedNumerologyLabel = new JLabel();
    /**
     * Four boxes share ENABLE_DISABLE_NV and so offer the same choices: this one, eCPRI
     * concatenation, SymInc support and static compression.
     */
    private final JComboBox<NVPair> mixedNumerologyBox = new JComboBox(CellRu.ENABLE_DISABLE_NV);
    private final JLabel maxRemaskLabel = new JLabel();
    private final LongTextField maxRemaskField = new LongTextField(false);
    private final JLabel ecpriConcatenationLabel = new JLabel();
    private final JComboBox<NVPair> ecpriConcatenationBox = new JComboBox(CellRu.ENABLE_DISABLE_NV);
    private final JLabel duPortIdLabel = new JLabel();
    private final LongTextField duPortIdField = new LongTextField(false);
    private final JLabel bandSectorIdLabel = new JLabel();
    private final LongTextField bandSectorIdField = new LongTextField(false);
    private final JLabel ccIdLabel = new JLabel();
    private final LongTextField ccIdField = new LongTextField(false);
    private final JLabel ruPortIdLabel = new JLabel();
    private final LongTextField ruPortIdField = new LongTextField(false);
    private final JLabel highestNumerologyLabel = new JLabel();
    private final LongTextField highestNumerologyField = new LongTextField(false);
    private final JLabel symincSupportLabel = new JLabel();
    private final JComboBox<NVPair> symincSupportBox = new JComboBox(CellRu.ENABLE_DISABLE_NV);
    private final JLabel t12Label = new JLabel();
    /**
     * Each of the twelve delay windows has a min field and a max field. collectRu stores the pair
     * as a two-element list [min, max], and updateDisplay reads index 0 into the min field and
     * index 1 into the max field.
     */
    private final LongTextField t12MinField = new LongTextField(false);
    private final LongTextField t12MaxField = new LongTextField(false);
    private final JLabel t2aUlCpLabel = new JLabel();
    private final LongTextField t2aUlCpMinField = new LongTextField(false);
    private final LongTextField t2aUlCpMaxField = new LongTextField(false);
    private final JLabel t2aDlCpLabel = new JLabel();
    private final LongTextField t2aDlCpMinField = new LongTextField(false);
    private final LongTextField t2aDlCpMaxField = new LongTextField(false);
    private final JLabel t2aDlUpLabel = new JLabel();
    private final LongTextField t2aDlUpMinField = new LongTextField(false);
    private final LongTextField t2aDlUpMaxField = new LongTextField(false);
    private final JLabel ta3Label = new JLabel();
    private final LongTextField ta3MinField = new LongTextField(false);
    private final LongTextField ta3MaxField = new LongTextField(false);
    private final JLabel t34Label = new JLabel();
    private final LongTextField t34MinField = new LongTextField(false);
    private final LongTextField t34MaxField = new LongTextField(false);
    private final JLabel t1aUlCpLabel = new JLabel();
    private final LongTextField t1aUlCpMinField = new LongTextField(false);
    private final LongTextField t1aUlCpMaxField = new LongTextField(false);
    private final JLabel t1aDlCpLabel = new JLabel();
    private final LongTextField t1aDlCpMinField = new LongTextField(false);
    private final LongTextField t1aDlCpMaxField = new LongTextField(false);
    private final JLabel t1aDlUpLabel = new JLabel();
    private final LongTextField t1aDlUpMinField = new LongTextField(false);
    private final LongTextField t1aDlUpMaxField = new LongTextField(false);
    private final JLabel ta4Label = new JLabel();
    private final LongTextField ta4MinField = new LongTextField(false);
    private final LongTextField ta4MaxField = new LongTextField(false);
    private final JLabel ta3125kHzLabel = new JLabel();
    private final LongTextField ta3125kHzMinField = new LongTextField(false);
    private final LongTextField ta3125kHzMaxField = new LongTextField(false);
    private final JLabel ta4125kHzLabel = new JLabel();
    private final LongTextField ta4125kHzMinField = new LongTextField(false);
    private final LongTextField ta4125kHzMaxField = new LongTextField(false);
    private final JLabel tcpAdvDlLabel = new JLabel();
    /**
     * The only delay entry with a single field. It maps to a scalar on the delay window rather
     * than to a list, and a blank field is stored as null.
     */
    private final LongTextField tcpAdvDlField = new LongTextField(false);

    // UL Extended Antenna-Carrier IDs
    private final JLabel ulSectionType1Label = new JLabel();
    /**
     * The four fields of a row are slots 0 to 3 of the matching list in ulEAxCIDs. Slot 0 is used
     * whenever the RU is enabled. ulAntennaCount decides whether slots 1 to 3 are enabled and
     * collected.
     */
    private final LongTextField ulSectionType1FirstField = new LongTextField(false);
    private final LongTextField ulSectionType1SecondField = new LongTextField(false);
    private final LongTextField ulSectionType1ThirdField = new LongTextField(false);
    private final LongTextField ulSectionType1FourthField = new LongTextField(false);
    private final JLabel ulSectionType3Label = new JLabel();
    private final LongTextField ulSectionType3FirstField = new LongTextField(false);
    private final LongTextField ulSectionType3SecondField = new LongTextField(false);
    private final LongTextField ulSectionType3ThirdField = new LongTextField(false);
    private final LongTextField ulSectionType3FourthField = new LongTextField(false);
    // DL Extended Antenna-Carrier IDs
    private final JLabel dlSectionType1Label = new JLabel();
    /**
     * Uses the same four-slot scheme as the UL rows, but it is gated by dlAntennaCount and written
     * to dlEAxCIDs.sectionType1. The DL side has only this one section type row.
     */
    private final LongTextField dlSectionType1FirstField = new LongTextField(false);
    private final LongTextField dlSectionType1SecondField = new LongTextField(false);
    private final LongTextField dlSectionType1ThirdField = new LongTextField(false);
    private final LongTextField dlSectionType1FourthField = new LongTextField(false);

    // Static Compression
    private final JLabel staticCompressionLabel = new JLabel();
    private final JComboBox<NVPair> staticCompressionBox = new JComboBox(CellRu.ENABLE_DISABLE_NV);
    private final JLabel staticIqBitWidthLabel = new JLabel();
    /**
     * On collect, a blank field stores null; otherwise the value is read through getGTEandLTE with
     * bounds 6 and 16. updateDisplay passes 16 as the constant next to the stored value.
     */
    private final LongTextField staticIqBitWidthField = new LongTextField(false);
    private final JLabel staticCompressionMethodLabel = new JLabel();
    private final JComboBox<NVPair> staticCompressionMethodBox = new JComboBox(CellRu.STATIC_COMPRESSION_METHOD_NV);


    /**
     * Initialize the panel.
     */
    CellRuPanel()
    {
        // Every step of the construction runs inside one try. If a step throws, the stack trace is
        // printed, the panel keeps whatever was added up to that point, and construction still
        // completes.
        try
        {
            // The outer panel uses BorderLayout only to host contentPanel in the centre. All the
            // visible controls are positioned absolutely inside contentPanel.
            setLayout(new BorderLayout());

            // Setup the panel layout
            contentPanel.setLayout(null);
            // 800x580 covers both columns: the left column runs from x 30 to 380, and the
            // right-hand boxes start at x 440 and are 340 wide, ending at 780. The lowest box ends
            // at y 510.
            contentPanel.setPreferredSize(new Dimension(800, 580));
            // Control Plane VLAN ID
            StyleUtil.Apply(cplaneVlanLabel);
            cplaneVlanLabel.setText("Control Plane VLAN ID");
            // Grid for the left column: labels start at x 30, fields at x 210 (written as 215 -
            // 5), and every control is 20 px high. Each row sits 25 px below the previous one,
            // starting at y 20.
            cplaneVlanLabel.setBounds(30, 20, 170, 20);
            contentPanel.add(cplaneVlanLabel);
            StyleUtil.Apply(cplaneVlanField);
            // Every field in this column is 170 px wide, so it ends at x 380, which leaves a 60 px
            // gap before the boxed panels at x 440.
            cplaneVlanField.setBounds(215 - 5, 20, 170, 20);
            contentPanel.add(cplaneVlanField);
            cplaneVlanField.setToolTipText("Identifies control traffic in a VLAN for network management.");
            // User Plane VLAN ID
            StyleUtil.Apply(uplaneVlanLabel);
            uplaneVlanLabel.setText("User Plane VLAN ID");
            // Label y values are written as 20 plus one 25 per row, while field y values are
            // written from 45 or 270. Both forms give the same coordinate; for example, row 2 is
            // 20 + 25 = 45 for the label and 45 for the field.
            uplaneVlanLabel.setBounds(30, 20 + 25, 170, 20);
            contentPanel.add(uplaneVlanLabel);
            StyleUtil.Apply(uplaneVlanField);
            uplaneVlanField.setBounds(215 - 5, 45, 170, 20);
            contentPanel.add(uplaneVlanField);
            uplaneVlanField.setToolTipText("Identifies user data in a VLAN for network communication.");
            // MTU Size (Bytes)
            StyleUtil.Apply(mtuSizeLabel);
            mtuSizeLabel.setText("MTU Size (bytes)");
            mtuSizeLabel.setBounds(30, 20 + 25 + 25, 170, 20);
            contentPanel.add(mtuSizeLabel);
            StyleUtil.Apply(mtuSizeField);
            mtuSizeField.setBounds(215 - 5, 45 + 25, 170, 20);
            contentPanel.add(mtuSizeField);
            mtuSizeField.setToolTipText("Max data bytes per packet without fragmentation in a network.");
            // Byte Order
            StyleUtil.Apply(byteOrderLabel);
            byteOrderLabel.setText("Byte Order");
            byteOrderLabel.setBounds(30, 20 + 25 + 25 + 25, 140, 20);
            contentPanel.add(byteOrderLabel);
            StyleUtil.Apply(byteOrderBox);
            byteOrderBox.setBounds(215 - 5, 45 + 25 + 25, 170, 20);
            contentPanel.add(byteOrderBox);
            byteOrderBox.setToolTipText("Byte arrangement in data, either little-endian or big-endian.");
            // Registering this panel makes every selection change in this box call actionPerformed
            // and so enableFields. Six boxes are wired this way: byte order, delay method,
            // transmission type, coupling method, mixed numerology and eCPRI concatenation. The
            // SymInc and static compression boxes are not.
            byteOrderBox.addActionListener(this);
            // Delay Method
            StyleUtil.Apply(delayMethodLabel);
            delayMethodLabel.setText("Delay Method");
            delayMethodLabel.setBounds(30, 20 + 25 + 25 + 25 + 25,140, 20);
            contentPanel.add(delayMethodLabel);
            StyleUtil.Apply(delayMethodBox);
            delayMethodBox.setBounds(215 - 5, 45 + 25 + 25 + 25, 170, 20);
            contentPanel.add(delayMethodBox);
            delayMethodBox.setToolTipText("Pauses or postpones actions for a specified duration.");
            delayMethodBox.addActionListener(this);
            // Transmission Type
            StyleUtil.Apply(transmissionTypeLabel);
            transmissionTypeLabel.setText("Transmission Type");
            transmissionTypeLabel.setBounds(30, 20 + 25 + 25 + 25 + 25 + 25, 140, 20);
            contentPanel.add(transmissionTypeLabel);
            StyleUtil.Apply(transmissionTypeBox);
            transmissionTypeBox.setBounds(215 - 5, 45 + 25 + 25 + 25 + 25, 170, 20);
            contentPanel.add(transmissionTypeBox);
            transmissionTypeBox.setToolTipText("Method of data transfer.");
            transmissionTypeBox.addActionListener(this);
            // Coupling Method
            StyleUtil.Apply(couplingMethodLabel);
            couplingMethodLabel.setText("Coupling Method");
            couplingMethodLabel.setBounds(30, 20 + 25 + 25 + 25 + 25 + 25 + 25, 140, 20);
            contentPanel.add(couplingMethodLabel);
            StyleUtil.Apply(couplingMethodBox);
            couplingMethodBox.setBounds(215 - 5, 45 + 25 + 25 + 25 + 25 + 25, 170, 20);
            contentPanel.add(couplingMethodBox);
            couplingMethodBox.setToolTipText("Linking approach for components in a system.");
            couplingMethodBox.addActionListener(this);
            // Mixed Numerology Support
            StyleUtil.Apply(mixedNumerologyLabel);
            mixedNumerologyLabel.setText("Mixed Numerology Support");
            mixedNumerologyLabel.setBounds(30, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 180, 20);
            contentPanel.add(mixedNumerologyLabel);
            StyleUtil.Apply(mixedNumerologyBox);
            mixedNumerologyBox.setBounds(215 - 5, 45 + 25 + 25 + 25 + 25 + 25 + 25, 170, 20);
            contentPanel.add(mixedNumerologyBox);
            mixedNumerologyBox.setToolTipText("Compatibility for various numeric systems or formats.");
            mixedNumerologyBox.addActionListener(this);
            // Max Remask
            StyleUtil.Apply(maxRemaskLabel);
            maxRemaskLabel.setText("Max Remask");
            maxRemaskLabel.setBounds(30, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 170, 20);
            contentPanel.add(maxRemaskLabel);
            StyleUtil.Apply(maxRemaskField);
            // The literal 220 equals the label's 20 + 8 × 25, which keeps label and field on the
            // ninth row.
            maxRemaskField.setBounds(215 - 5, 220, 170, 20);
            contentPanel.add(maxRemaskField);
            maxRemaskField.setToolTipText("Maximum subnet mask for network segmentation.");
            // eCPRI Concatenation Support
            StyleUtil.Apply(ecpriConcatenationLabel);
            ecpriConcatenationLabel.setText("eCPRI Concatenation Support");
            ecpriConcatenationLabel.setBounds(30, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 180, 20);
            contentPanel.add(ecpriConcatenationLabel);
            StyleUtil.Apply(ecpriConcatenationBox);
            // The literal 245 is 20 + 9 × 25, the tenth row, matching the label's summed y.
            ecpriConcatenationBox.setBounds(215 - 5, 245, 170, 20);
            contentPanel.add(ecpriConcatenationBox);
            ecpriConcatenationBox.setToolTipText("Capability to combine ECPRI elements for enhanced functionality.");
            ecpriConcatenationBox.addActionListener(this);
            // DU Port ID (Bits)
            StyleUtil.Apply(duPortIdLabel);
            duPortIdLabel.setText("DU Port ID (bits)");
            duPortIdLabel.setBounds(30, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 170, 20);
            contentPanel.add(duPortIdLabel);
            StyleUtil.Apply(duPortIdField);
            duPortIdField.setBounds(215 - 5, 270, 170, 20);
            contentPanel.add(duPortIdField);
            duPortIdField.setToolTipText("Binary digits designating port identification in a Distributed Unit(DU).");
            // Band Sector ID (Bits)
            StyleUtil.Apply(bandSectorIdLabel);
            bandSectorIdLabel.setText("Band Sector ID (bits)");
            bandSectorIdLabel.setBounds(30, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 170, 20);
            contentPanel.add(bandSectorIdLabel);
            StyleUtil.Apply(bandSectorIdField);
            // 270 + 25 = 295, which is 20 + 11 × 25. The field y values for the bit-width rows
            // count from 270 (row 11) while the labels count from 20.
            bandSectorIdField.setBounds(215 - 5, 270 + 25, 170, 20);
            contentPanel.add(bandSectorIdField);
            bandSectorIdField.setToolTipText("Binary digits representing sector identification within a frequency band.");
            // CC ID (Bits)
            StyleUtil.Apply(ccIdLabel);
            ccIdLabel.setText("CC ID (bits)");
            ccIdLabel.setBounds(30, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 170, 20);
            contentPanel.add(ccIdLabel);
            StyleUtil.Apply(ccIdField);
            ccIdField.setBounds(215 - 5,270 + 25 + 25, 170, 20);
            contentPanel.add(ccIdField);
            ccIdField.setToolTipText("Binary digits indicating Cell Identity in a wireless communication system.");
            // RU Port ID (Bits)
            StyleUtil.Apply(ruPortIdLabel);
            ruPortIdLabel.setText("RU Port ID (bits)");
            ruPortIdLabel.setBounds(30, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 170, 20);
            contentPanel.add(ruPortIdLabel);
            StyleUtil.Apply(ruPortIdField);
            ruPortIdField.setBounds(215 - 5,270 + 25 + 25 + 25, 170, 20);
            contentPanel.add(ruPortIdField);
            ruPortIdField.setToolTipText("Binary digits specifying Port Identification in a Radio Unit (RU).");
            // Highest Numerology Support
            StyleUtil.Apply(highestNumerologyLabel);
            highestNumerologyLabel.setText("Highest Numerology Support");
            // 20 + 14 × 25 = 370, which equals the field's 270 + 4 × 25. This is row 15 of the
            // left column.
            highestNumerologyLabel.setBounds(30, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 170, 20);
            contentPanel.add(highestNumerologyLabel);
            StyleUtil.Apply(highestNumerologyField);
            highestNumerologyField.setBounds(215 - 5,270 + 25 + 25 + 25 + 25, 170, 20);
            contentPanel.add(highestNumerologyField);
            highestNumerologyField.setToolTipText("Capability for the most advanced numeric systems in a communication protocol.");
            // SymInc Support
            StyleUtil.Apply(symincSupportLabel);
            symincSupportLabel.setText("SymInc Support");
            // From here the rows use literal coordinates that continue the 25 px step. The values
            // 395, 420, 445 and 470 are rows 16 to 19, so the last left-hand row ends at y 490.
            symincSupportLabel.setBounds(30, 395, 140, 20);
            contentPanel.add(symincSupportLabel);
            StyleUtil.Apply(symincSupportBox);
            symincSupportBox.setBounds(215 - 5, 395, 170, 20);
            contentPanel.add(symincSupportBox);
            symincSupportBox.setToolTipText("Synchronization support for maintaining system time coherence.");
            // Static Compression
            StyleUtil.Apply(staticCompressionLabel);
            staticCompressionLabel.setText("Static Compression");
            staticCompressionLabel.setBounds(30, 420, 140, 20);
            contentPanel.add(staticCompressionLabel);
            StyleUtil.Apply(staticCompressionBox);
            staticCompressionBox.setBounds(215 - 5, 420, 170, 20);
            contentPanel.add(staticCompressionBox);
            staticCompressionBox.setToolTipText("Enable or Disable the Static Compression");
            // Static IQ BIT Width
            StyleUtil.Apply(staticIqBitWidthLabel);
            staticIqBitWidthLabel.setText("Static IQ Bit Width");
            staticIqBitWidthLabel.setBounds(30, 445, 170, 20);
            contentPanel.add(staticIqBitWidthLabel);
            StyleUtil.Apply(staticIqBitWidthField);
            staticIqBitWidthField.setBounds(215 - 5, 445, 170, 20);
            contentPanel.add(staticIqBitWidthField);
            staticIqBitWidthField.setToolTipText("Fixed I/Q representation in bits.");
            // Static Compression Method
            StyleUtil.Apply(staticCompressionMethodLabel);
            staticCompressionMethodLabel.setText("Static Compression Method");
            staticCompressionMethodLabel.setBounds(30, 470, 180, 20);
            contentPanel.add(staticCompressionMethodLabel);
            StyleUtil.Apply(staticCompressionMethodBox);
            staticCompressionMethodBox.setBounds(215 - 5, 470, 170, 20);
            contentPanel.add(staticCompressionMethodBox);
            staticCompressionMethodBox.setToolTipText("Fixed technique for reducing data size.");
            // Delay Settings
            contentPanel.add(delayWindowPanel);
            // Right-hand boxed area of 340x350 at (440, 10). Its 13 rows at a 25 px step start at
            // y 20, and the last row (TCP Adv DL) sits at 20 + 12 × 25 = 320, ending at 340,
            // inside the 350 px height.
            delayWindowPanel.setBounds(440, 10, 340, 350);
            delayWindowPanel.setBorder(delayWindowBorder);
            // The box uses a null layout too, so the coordinates set below are relative to the
            // box's own top-left corner, not to contentPanel.
            delayWindowPanel.setLayout(null);
            // T12
            StyleUtil.Apply(t12Label);
            t12Label.setText("T12");
            t12Label.setBounds(20, 20, 130, 20);
            delayWindowPanel.add(t12Label);
            StyleUtil.Apply(t12MinField);
            // Inside the delay box, labels sit at x 20, min fields at x 110 and max fields at x
            // 160 (110 + 40 width + 10 gap). Each field is 40 px wide, so the max column ends at x
            // 200.
            t12MinField.setBounds(110, 20, 40, 20);
            delayWindowPanel.add(t12MinField);
            t12MinField.setToolTipText("T12 min is the minimum delay of the fastest path data can take to link the two eCPRI nodes");
            StyleUtil.Apply(t12MaxField);
            t12MaxField.setBounds(110 + 40 + 10, 20, 40, 20);
            delayWindowPanel.add(t12MaxField);
            t12MaxField.setToolTipText("T12 max is the maximum end to end one-way delay.");
            // T2a UL CP
            StyleUtil.Apply(t2aUlCpLabel);
            t2aUlCpLabel.setText("T2a UL CP");
            t2aUlCpLabel.setBounds(20, 20 + 25, 130, 20);
            delayWindowPanel.add(t2aUlCpLabel);
            StyleUtil.Apply(t2aUlCpMinField);
            t2aUlCpMinField.setBounds(110, 20 + 25, 40, 20);
            delayWindowPanel.add(t2aUlCpMinField);
            t2aUlCpMinField.setToolTipText("T2a min is the shortest time delay for uplink control plane activities.");
            StyleUtil.Apply(t2aUlCpMaxField);
            t2aUlCpMaxField.setBounds(110 + 40 + 10, 20 + 25, 40, 20);
            delayWindowPanel.add(t2aUlCpMaxField);
            t2aUlCpMaxField.setToolTipText("T2a max is the largest time delay for uplink control plane activities.");
            // T2a DL CP
            StyleUtil.Apply(t2aDlCpLabel);
            t2aDlCpLabel.setText("T2a DL CP");
            t2aDlCpLabel.setBounds(20, 20 + 25 + 25, 130, 20);
            delayWindowPanel.add(t2aDlCpLabel);
            StyleUtil.Apply(t2aDlCpMinField);
            t2aDlCpMinField.setBounds(110, 20 + 25 + 25, 40, 20);
            delayWindowPanel.add(t2aDlCpMinField);
            t2aDlCpMinField.setToolTipText("T2a min is the shortest time delay for downlink control plane activities.");
            StyleUtil.Apply(t2aDlCpMaxField);
            t2aDlCpMaxField.setBounds(110 + 40 + 10, 20 + 25 + 25, 40, 20);
            delayWindowPanel.add(t2aDlCpMaxField);
            t2aDlCpMaxField.setToolTipText("T2a max is the largest time delay for downlink control plane activities.");
            // T2a DL UP
            StyleUtil.Apply(t2aDlUpLabel);
            t2aDlUpLabel.setText("T2a DL UP");
            t2aDlUpLabel.setBounds(20, 20 + 25 + 25 + 25, 130, 20);
            delayWindowPanel.add(t2aDlUpLabel);
            StyleUtil.Apply(t2aDlUpMinField);
            t2aDlUpMinField.setBounds(110, 20 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(t2aDlUpMinField);
            t2aDlUpMinField.setToolTipText("T2a min is the shortest time delay for downlink user plane activities.");
            StyleUtil.Apply(t2aDlUpMaxField);
            t2aDlUpMaxField.setBounds(110 + 40 + 10, 20 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(t2aDlUpMaxField);
            t2aDlUpMaxField.setToolTipText("T2a max is the largest time delay for downlink user plane activities.");
            // Ta3
            StyleUtil.Apply(ta3Label);
            ta3Label.setText("Ta3");
            ta3Label.setBounds(20, 20 + 25 + 25 + 25 + 25, 130, 20);
            delayWindowPanel.add(ta3Label);
            StyleUtil.Apply(ta3MinField);
            ta3MinField.setBounds(110, 20 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(ta3MinField);
            ta3MinField.setToolTipText("Ta3 min is the minimum time Radio Unit process then send the IQ samples");
            StyleUtil.Apply(ta3MaxField);
            ta3MaxField.setBounds(110 + 40 + 10, 20 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(ta3MaxField);
            ta3MaxField.setToolTipText("Ta3 max is the maximum buffering" +
                    "\ntime of eRE in a way that the IQ sample packets will be buffered inside the radio before" +
                    "\nstarting its transmission to eREC.");
            // T34
            StyleUtil.Apply(t34Label);
            t34Label.setText("T34");
            t34Label.setBounds(20, 20 + 25 + 25 + 25 + 25 + 25, 130, 20);
            delayWindowPanel.add(t34Label);
            StyleUtil.Apply(t34MinField);
            t34MinField.setBounds(110, 20 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(t34MinField);
            t34MinField.setToolTipText("T34 max is the shortest end to end time delay.");
            StyleUtil.Apply(t34MaxField);
            t34MaxField.setBounds(110 + 40 + 10, 20 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(t34MaxField);
            t34MaxField.setToolTipText("T34 max is the maximum end to end time delay.");
            // T1a UL CP
            StyleUtil.Apply(t1aUlCpLabel);
            t1aUlCpLabel.setText("T1a UL CP");
            t1aUlCpLabel.setBounds(20, 20 + 25 + 25 + 25 + 25 + 25 + 25, 130, 20);
            delayWindowPanel.add(t1aUlCpLabel);
            StyleUtil.Apply(t1aUlCpMinField);
            t1aUlCpMinField.setBounds(110, 20 + 25 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(t1aUlCpMinField);
            t1aUlCpMinField.setToolTipText("T1aUlcp");
            StyleUtil.Apply(t1aUlCpMaxField);
            t1aUlCpMaxField.setBounds(110 + 40 + 10, 20 + 25 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(t1aUlCpMaxField);
            t1aUlCpMaxField.setToolTipText("T1aUlcp");
            // T1a DL CP
            StyleUtil.Apply(t1aDlCpLabel);
            t1aDlCpLabel.setText("T1a DL CP");
            t1aDlCpLabel.setBounds(20, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 130, 20);
            delayWindowPanel.add(t1aDlCpLabel);
            StyleUtil.Apply(t1aDlCpMinField);
            t1aDlCpMinField.setBounds(110, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(t1aDlCpMinField);
            t1aDlCpMinField.setToolTipText("T1aDlcp");
            StyleUtil.Apply(t1aDlCpMaxField);
            t1aDlCpMaxField.setBounds(110 + 40 + 10, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(t1aDlCpMaxField);
            t1aDlCpMaxField.setToolTipText("T1aDlcp");
            // T1a DL UP
            StyleUtil.Apply(t1aDlUpLabel);
            t1aDlUpLabel.setText("T1a DL UP");
            t1aDlUpLabel.setBounds(20, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 130, 20);
            delayWindowPanel.add(t1aDlUpLabel);
            StyleUtil.Apply(t1aDlUpMinField);
            t1aDlUpMinField.setBounds(110, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(t1aDlUpMinField);
            t1aDlUpMinField.setToolTipText("T1aDlup");
            StyleUtil.Apply(t1aDlUpMaxField);
            t1aDlUpMaxField.setBounds(110 + 40 + 10, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(t1aDlUpMaxField);
            t1aDlUpMaxField.setToolTipText("T1aDlup");
            // Ta4
            StyleUtil.Apply(ta4Label);
            ta4Label.setText("Ta4");
            ta4Label.setBounds(20, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 130, 20);
            delayWindowPanel.add(ta4Label);
            StyleUtil.Apply(ta4MinField);
            ta4MinField.setBounds(110, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(ta4MinField);
            ta4MinField.setToolTipText("Ta4 min represents" +
                    "\nthe minimum time delay scenario where the eRE buffering is near to zero.");
            StyleUtil.Apply(ta4MaxField);
            ta4MaxField.setBounds(110 + 40 + 10, 20 +25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(ta4MaxField);
            ta4MaxField.setToolTipText("Ta4 max can occur when the Radio module is at maximum" +
                    "\nbuffering.");
            // Ta3125kHz
            StyleUtil.Apply(ta3125kHzLabel);
            ta3125kHzLabel.setText("Ta3125kHz");
            ta3125kHzLabel.setBounds(20, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 130, 20);
            delayWindowPanel.add(ta3125kHzLabel);
            StyleUtil.Apply(ta3125kHzMinField);
            ta3125kHzMinField.setBounds(110, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(ta3125kHzMinField);
            ta3125kHzMinField.setToolTipText("Ta3125kHz");
            StyleUtil.Apply(ta3125kHzMaxField);
            ta3125kHzMaxField.setBounds(110 + 40 + 10, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(ta3125kHzMaxField);
            ta3125kHzMaxField.setToolTipText("Ta3125kHz");
            // Ta4125kHz
            StyleUtil.Apply(ta4125kHzLabel);
            ta4125kHzLabel.setText("Ta4125kHz");
            ta4125kHzLabel.setBounds(20, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 130, 20);
            delayWindowPanel.add(ta4125kHzLabel);
            StyleUtil.Apply(ta4125kHzMinField);
            ta4125kHzMinField.setBounds(110, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(ta4125kHzMinField);
            ta4125kHzMinField.setToolTipText("Ta4125kHz");
            StyleUtil.Apply(ta4125kHzMaxField);
            ta4125kHzMaxField.setBounds(110 + 40 + 10, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(ta4125kHzMaxField);
            ta4125kHzMaxField.setToolTipText("Ta4125kHz");
            // TCP Adv DL
            StyleUtil.Apply(tcpAdvDlLabel);
            tcpAdvDlLabel.setText("TCP Adv DL");
            tcpAdvDlLabel.setBounds(20, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 130, 20);
            delayWindowPanel.add(tcpAdvDlLabel);
            StyleUtil.Apply(tcpAdvDlField);
            // TCP Adv DL has a single field, placed in the min column at x 110. Nothing occupies
            // the max column on this row.
            tcpAdvDlField.setBounds(110, 20 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, 40, 20);
            delayWindowPanel.add(tcpAdvDlField);
            tcpAdvDlField.setToolTipText("TcpAdvDl");
            // UL Extended Antenna-Carrier IDs
            contentPanel.add(ulEAxCIDsPanel);
            // Placed at y 370, just below the delay box, which ends at 10 + 350 = 360. It is 80 px
            // tall to hold two rows, at y 20 and y 45.
            ulEAxCIDsPanel.setBounds(440, 370, 340, 80);
            ulEAxCIDsPanel.setBorder(ulEAxCIDsBorder);
            ulEAxCIDsPanel.setLayout(null);
            // Section Type 1
            StyleUtil.Apply(ulSectionType1Label);
            ulSectionType1Label.setText("Section Type1");
            ulSectionType1Label.setBounds(20, 20, 130, 20);
            ulEAxCIDsPanel.add(ulSectionType1Label);
            StyleUtil.Apply(ulSectionType1FirstField);
            // ID slots sit at x 110, 160, 210 and 260, which is 130 - 20 plus 50 per slot. Each
            // slot is 40 px wide, so the fourth ends at x 300, inside the 340 px box.
            ulSectionType1FirstField.setBounds(130 - 20, 20, 40, 20);
            ulEAxCIDsPanel.add(ulSectionType1FirstField);
            ulSectionType1FirstField.setToolTipText("Section Type1");
            StyleUtil.Apply(ulSectionType1SecondField);
            ulSectionType1SecondField.setBounds(130 + 50 - 20, 20, 40, 20);
            ulEAxCIDsPanel.add(ulSectionType1SecondField);
            ulSectionType1SecondField.setToolTipText("Section Type1");
            StyleUtil.Apply(ulSectionType1ThirdField);
            ulSectionType1ThirdField.setBounds(130 + 50 + 50 - 20, 20, 40, 20);
            ulEAxCIDsPanel.add(ulSectionType1ThirdField);
            ulSectionType1ThirdField.setToolTipText("Section Type1");
            StyleUtil.Apply(ulSectionType1FourthField);
            ulSectionType1FourthField.setBounds(130 + 50 + 50 + 50 - 20, 20, 40, 20);
            ulEAxCIDsPanel.add(ulSectionType1FourthField);
            ulSectionType1FourthField.setToolTipText("Section Type1");
            // Section Type 3
            StyleUtil.Apply(ulSectionType3Label);
            ulSectionType3Label.setText("Section Type3");
            ulSectionType3Label.setBounds(20, 20 + 25, 130, 20);
            ulEAxCIDsPanel.add(ulSectionType3Label);
            StyleUtil.Apply(ulSectionType3FirstField);
            ulSectionType3FirstField.setBounds(130 - 20, 20 + 25, 40, 20);
            ulEAxCIDsPanel.add(ulSectionType3FirstField);
            ulSectionType3FirstField.setToolTipText("Section Type3");
            StyleUtil.Apply(ulSectionType3SecondField);
            ulSectionType3SecondField.setBounds(130 + 50 - 20, 20 + 25, 40, 20);
            ulEAxCIDsPanel.add(ulSectionType3SecondField);
            ulSectionType3SecondField.setToolTipText("Section Type3");
            StyleUtil.Apply(ulSectionType3ThirdField);
            ulSectionType3ThirdField.setBounds(130 + 50 + 50 - 20, 20 + 25, 40, 20);
            ulEAxCIDsPanel.add(ulSectionType3ThirdField);
            ulSectionType3ThirdField.setToolTipText("Section Type3");
            StyleUtil.Apply(ulSectionType3FourthField);
            ulSectionType3FourthField.setBounds(130 + 50 + 50 + 50 - 20, 20 + 25, 40, 20);
            ulEAxCIDsPanel.add(ulSectionType3FourthField);
            ulSectionType3FourthField.setToolTipText("Section Type3");
            // DL Extended Antenna-Carrier IDs
            contentPanel.add(dlEAxCIDsPanel);
            // Only 50 px tall because it holds a single row. It starts at y 460, below the UL box,
            // which ends at 370 + 80 = 450.
            dlEAxCIDsPanel.setBounds(440, 460, 340, 50);
            dlEAxCIDsPanel.setBorder(dlEAxCIDsBorder);
            dlEAxCIDsPanel.setLayout(null);
            // Section Type 1
            StyleUtil.Apply(dlSectionType1Label);
            dlSectionType1Label.setText("Section Type1");
            dlSectionType1Label.setBounds(20, 20, 130, 20);
            dlEAxCIDsPanel.add(dlSectionType1Label);
            StyleUtil.Apply(dlSectionType1FirstField);
            dlSectionType1FirstField.setBounds(130 - 20, 20, 40, 20);
            dlEAxCIDsPanel.add(dlSectionType1FirstField);
            dlSectionType1FirstField.setToolTipText("Section Type1");
            StyleUtil.Apply(dlSectionType1SecondField);
            dlSectionType1SecondField.setBounds(130 + 50 - 20, 20, 40, 20);
            dlEAxCIDsPanel.add(dlSectionType1SecondField);
            dlSectionType1SecondField.setToolTipText("Section Type1");
            StyleUtil.Apply(dlSectionType1ThirdField);
            dlSectionType1ThirdField.setBounds(130 + 50 + 50 - 20, 20, 40, 20);
            dlEAxCIDsPanel.add(dlSectionType1ThirdField);
            dlSectionType1ThirdField.setToolTipText("Section Type1");
            StyleUtil.Apply(dlSectionType1FourthField);
            dlSectionType1FourthField.setBounds(130 + 50 + 50 + 50 - 20, 20, 40, 20);
            dlEAxCIDsPanel.add(dlSectionType1FourthField);
            dlSectionType1FourthField.setToolTipText("Section Type1");

            // Only contentPanel is added to this panel. Its children keep their fixed coordinates
            // whatever size the centre region gets.
            this.add(contentPanel, BorderLayout.CENTER);

        }
        catch (Exception e)
        {
            // Any failure while building the panel is only printed. The caller gets a panel that
            // may be missing the controls after the failing step.
            e.printStackTrace();
        }

    }

    /** Set if the RU is enabled or disabled. Used to disable the panel fields if there is no RU.
     * @param ruEnabled
     */
    public void setRu(boolean ruEnabled)
    {
        // Stores the flag and recomputes enablement straight away, so the caller does not need a
        // separate enableFields call.
        this.ruEnabled = ruEnabled;
        enableFields();
    }

    /**
     * Enable fields based on RU state, instance state, etc.
     */
    public void enableFields()
    {
        // The panel's own enabled state acts as a master switch. When the panel is disabled, ne
        // below is false, and every listed control is disabled whatever ruEnabled or the antenna
        // counts say.
        boolean ie = this.isEnabled();
        // This call comes before the per-control setEnabled calls below, so whatever it sets on
        // those controls is overwritten by them. It keeps its effect only on components that are
        // not in the list.
        SSEJFrame.EnableComps(this, ie);
        // ne is the effective flag, and because it already includes ie, the repeated '&& ie' below
        // changes no result. Panel enabled and RU enabled gives true; if either is false, the
        // result is false.
        boolean ne = ruEnabled && ie;
        cplaneVlanLabel.setEnabled(ne && ie);
        cplaneVlanField.setEnabled(ne && ie);
        uplaneVlanLabel.setEnabled(ne && ie);
        uplaneVlanField.setEnabled(ne && ie);
        mtuSizeLabel.setEnabled(ne && ie);
        mtuSizeField.setEnabled(ne && ie);
        byteOrderLabel.setEnabled(ne && ie);
        byteOrderBox.setEnabled(ne && ie);
        delayMethodLabel.setEnabled(ne && ie);
        delayMethodBox.setEnabled(ne && ie);
        transmissionTypeLabel.setEnabled(ne && ie);
        transmissionTypeBox.setEnabled(ne && ie);
        couplingMethodLabel.setEnabled(ne && ie);
        couplingMethodBox.setEnabled(ne && ie);
        mixedNumerologyLabel.setEnabled(ne && ie);
        mixedNumerologyBox.setEnabled(ne && ie);
        maxRemaskLabel.setEnabled(ne && ie);
        maxRemaskField.setEnabled(ne && ie);
        ecpriConcatenationLabel.setEnabled(ne && ie);
        ecpriConcatenationBox.setEnabled(ne && ie);
        duPortIdLabel.setEnabled(ne && ie);
        duPortIdField.setEnabled(ne && ie);
        bandSectorIdLabel.setEnabled(ne && ie);
        bandSectorIdField.setEnabled(ne && ie);
        ccIdLabel.setEnabled(ne && ie);
        ccIdField.setEnabled(ne && ie);
        ruPortIdLabel.setEnabled(ne && ie);
        ruPortIdField.setEnabled(ne && ie);
        highestNumerologyLabel.setEnabled(ne && ie);
        highestNumerologyField.setEnabled(ne && ie);
        symincSupportLabel.setEnabled(ne && ie);
        symincSupportBox.setEnabled(ne && ie);
        t12Label.setEnabled(ne && ie);
        t12MinField.setEnabled(ne && ie);
        t12MaxField.setEnabled(ne && ie);
        t2aUlCpLabel.setEnabled(ne && ie);
        t2aUlCpMinField.setEnabled(ne && ie);
        t2aUlCpMaxField.setEnabled(ne && ie);
        t2aDlCpLabel.setEnabled(ne && ie);
        t2aDlCpMinField.setEnabled(ne && ie);
        t2aDlCpMaxField.setEnabled(ne && ie);
        t2aDlUpLabel.setEnabled(ne && ie);
        t2aDlUpMinField.setEnabled(ne && ie);
        t2aDlUpMaxField.setEnabled(ne && ie);
        ta3Label.setEnabled(ne && ie);
        ta3MinField.setEnabled(ne && ie);
        ta3MaxField.setEnabled(ne && ie);
        t34Label.setEnabled(ne && ie);
        t34MinField.setEnabled(ne && ie);
        t34MaxField.setEnabled(ne && ie);
        t1aUlCpLabel.setEnabled(ne && ie);
        t1aUlCpMinField.setEnabled(ne && ie);
        t1aUlCpMaxField.setEnabled(ne && ie);
        t1aDlCpLabel.setEnabled(ne && ie);
        t1aDlCpMinField.setEnabled(ne && ie);
        t1aDlCpMaxField.setEnabled(ne && ie);
        t1aDlUpLabel.setEnabled(ne && ie);
        t1aDlUpMinField.setEnabled(ne && ie);
        t1aDlUpMaxField.setEnabled(ne && ie);
        ta4Label.setEnabled(ne && ie);
        ta4MinField.setEnabled(ne && ie);
        ta4MaxField.setEnabled(ne && ie);
        ta3125kHzLabel.setEnabled(ne && ie);
        ta3125kHzMinField.setEnabled(ne && ie);
        ta3125kHzMaxField.setEnabled(ne && ie);
        ta4125kHzLabel.setEnabled(ne && ie);
        ta4125kHzMinField.setEnabled(ne && ie);
        ta4125kHzMaxField.setEnabled(ne && ie);
        tcpAdvDlLabel.setEnabled(ne && ie);
        tcpAdvDlField.setEnabled(ne && ie);
        ulSectionType1Label.setEnabled(ne && ie);
        ulSectionType1FirstField.setEnabled(ne && ie);
        // The slot gates mirror collectRu. With ulAntennaCount 1, the first and second slots are
        // enabled and the third and fourth are disabled. With 2 or more, all four are enabled.
        // With 0 or a negative count, only the first is enabled.
        ulSectionType1SecondField.setEnabled(ulAntennaCount >= 1 && ne && ie);
        ulSectionType1ThirdField.setEnabled(ulAntennaCount >= 2 && ne && ie);
        ulSectionType1FourthField.setEnabled(ulAntennaCount >= 2 && ne && ie);
        ulSectionType3Label.setEnabled(ne && ie);
        ulSectionType3FirstField.setEnabled(ne && ie);
        ulSectionType3SecondField.setEnabled(ulAntennaCount >= 1 && ne && ie);
        ulSectionType3ThirdField.setEnabled(ulAntennaCount >= 2 && ne && ie);
        ulSectionType3FourthField.setEnabled(ulAntennaCount >= 2 && ne && ie);
        dlSectionType1Label.setEnabled(ne && ie);
        dlSectionType1FirstField.setEnabled(ne && ie);
        // The DL gates follow the same thresholds on dlAntennaCount. For example, a DL count of 2
        // with a UL count of 0 enables all four DL slots but only the first slot of each UL row.
        dlSectionType1SecondField.setEnabled(dlAntennaCount >= 1 && ne && ie);
        dlSectionType1ThirdField.setEnabled(dlAntennaCount >= 2 && ne && ie);
        dlSectionType1FourthField.setEnabled(dlAntennaCount >= 2 && ne && ie);
        // The static compression controls follow only the RU and panel state. The bit width and
        // method fields stay enabled whichever option is selected in the static compression box.
        staticCompressionLabel.setEnabled(ne && ie);
        staticCompressionBox.setEnabled(ne && ie);
        staticIqBitWidthLabel.setEnabled(ne && ie);
        staticIqBitWidthField.setEnabled(ne && ie);
        staticCompressionMethodLabel.setEnabled(ne && ie);
        staticCompressionMethodBox.setEnabled(ne && ie);
    }

    /**
     * Called by the six combo boxes registered in the constructor. The event is not inspected; it
     * only re-runs enableFields.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        enableFields();
    }

    /**
     * Set the UL and DL antenna counts used to enable the extended antenna-carrier ID fields.
     *
     * @param ulAntennaCount
     * @param dlAntennaCount
     */
    public void setAntennas(long ulAntennaCount, long dlAntennaCount)
    {
        // The counts are stored as given, with no range check. enableFields then runs so the ID
        // slots match the new counts at once. These values also decide how many IDs collectRu
        // writes, so they should be set before collecting.
        this.ulAntennaCount = ulAntennaCount;
        this.dlAntennaCount = dlAntennaCount;
        enableFields();
    }

    /**
     * Get the data in the fields and apply to the Oru object if all the fields are valid.
     *
     * @param oru
     * @return null if no error, error message if not valid.
     */
    final String collectRu(CellOru oru)
    {
        // Returns null both on success and when the RU is disabled. Any exception thrown while
        // reading the fields becomes the return value instead of propagating to the caller.
        try
        {
            // With the RU disabled, the model is not written at all and keeps its previous values.
            if (ruEnabled)
            {
                // Only the first RU in the list is edited. If this lookup throws, the generic
                // catch below turns that into the returned message.
                CellRu ru = oru.ru.get(0);

                // General Settings
                ru.vlanInfo.cplaneVlanId = cplaneVlanField.getGTEandLTE("Control Plane VLAN ID", 1, 4094);
                // Both VLAN IDs must be between 1 and 4094 inclusive, so entries of 0 or 4095 go
                // down the error path. The label string is passed to getGTEandLTE along with the
                // bounds.
                ru.vlanInfo.uplaneVlanId = uplaneVlanField.getGTEandLTE("User Plane VLAN ID", 1, 4094);
                // MTU size here and max remask below are read with getLong alone, without bounds.
                // Elsewhere in this method getLong is checked for null, so a blank field can store
                // null.
                ru.mtuSize = mtuSizeField.getLong();
                // Each option setting stores the selected item's toString() as a plain string.
                // updateDisplay later matches that string against the same NV array.
                ru.byteOrder = byteOrderBox.getSelectedItem().toString();
                ru.delayMethod = delayMethodBox.getSelectedItem().toString();
                ru.transmissionType = transmissionTypeBox.getSelectedItem().toString();
                ru.couplingMethod = couplingMethodBox.getSelectedItem().toString();
                ru.mixedNumerologySupport = mixedNumerologyBox.getSelectedItem().toString();
                ru.maxRemask = maxRemaskField.getLong();
                ru.ecpriConcatenationSupport = ecpriConcatenationBox.getSelectedItem().toString();
                // The four bit-width fields and highest numerology use the range 0 to
                // Integer.MAX_VALUE, which only rules out negative numbers.
                ru.duPortIdBits = duPortIdField.getGTEandLTE("DU Port ID (bits)",0, Integer.MAX_VALUE);
                ru.bandSectorIdBits = bandSectorIdField.getGTEandLTE("Band Sector ID (bits)",0,Integer.MAX_VALUE);
                ru.ccIdBits = ccIdField.getGTEandLTE("CC ID (bits)",0,Integer.MAX_VALUE);
                ru.ruPortIdBits = ruPortIdField.getGTEandLTE("RU Port ID (bits))",0,Integer.MAX_VALUE);
                ru.highestNumerologySupport = highestNumerologyField.getGTEandLTE("Highest Numerology Support",0,Integer.MAX_VALUE);
                ru.symincSupport = symincSupportBox.getSelectedItem().toString();

                // Delay settings
                Long min = null;
                // min and max are reused for every window and reset to null after each one. A
                // blank field leaves them untouched through the if-guards, so without the reset a
                // blank field would inherit the previous window's value.
                Long max = null;

                // t12
                if(t12MinField.getLong() != null)
                    min = t12MinField.getLong();
                if(t12MaxField.getLong() != null)
                    max = t12MaxField.getLong();
                // Each window list is cleared and refilled with exactly two entries, [min, max],
                // either of which may be null when its field is blank. For example, a min of 0
                // with a blank max gives [0, null]. Clearing first keeps the list at length two on
                // repeated collects.
                ru.delayWindow.t12.clear();
                ru.delayWindow.t12.add(min);
                ru.delayWindow.t12.add(max);
                min = null;
                max = null;


                //t2aUlcp
                if(t2aUlCpMinField.getLong() != null)
                    min = t2aUlCpMinField.getLong();
                if(t2aUlCpMaxField.getLong() != null)
                    max = t2aUlCpMaxField.getLong();
                ru.delayWindow.t2aUlcp.clear();
                ru.delayWindow.t2aUlcp.add(min);
                ru.delayWindow.t2aUlcp.add(max);
                min = null;
                max = null;

                //t2aDlcp
                if(t2aDlCpMinField.getLong() != null)
                    min = t2aDlCpMinField.getLong();
                if(t2aDlCpMaxField.getLong() != null)
                    max = t2aDlCpMaxField.getLong();
                ru.delayWindow.t2aDlcp.clear();
                ru.delayWindow.t2aDlcp.add(min);
                ru.delayWindow.t2aDlcp.add(max);
                min = null;
                max = null;

                //t2aDlup
                if(t2aDlUpMinField.getLong() != null)
                    min = t2aDlUpMinField.getLong();
                if(t2aDlUpMaxField.getLong() != null)
                    max = t2aDlUpMaxField.getLong();
                ru.delayWindow.t2aDlup.clear();
                ru.delayWindow.t2aDlup.add(min);
                ru.delayWindow.t2aDlup.add(max);
                min = null;
                max = null;

                //ta3
                if(ta3MinField.getLong()!= null)
                    min = ta3MinField.getLong();
                if(ta3MaxField.getLong() != null)
                    max = ta3MaxField.getLong();
                ru.delayWindow.ta3.clear();
                ru.delayWindow.ta3.add(min);
                ru.delayWindow.ta3.add(max);
                min = null;
                max = null;

                //t34
                if(t34MinField.getLong() != null)
                    min = t34MinField.getLong();
                if(t34MaxField.getLong() != null)
                    max = t34MaxField.getLong();
                ru.delayWindow.t34.clear();
                ru.delayWindow.t34.add(min);
                ru.delayWindow.t34.add(max);
                min = null;
                max = null;

                //t1aUlcp
                if(t1aUlCpMinField.getLong() != null)
                    min = t1aUlCpMinField.getLong();
                if(t1aUlCpMaxField.getLong() != null)
                    max = t1aUlCpMaxField.getLong();
                ru.delayWindow.t1aUlcp.clear();
                ru.delayWindow.t1aUlcp.add(min);
                ru.delayWindow.t1aUlcp.add(max);
                min = null;
                max = null;

                //t1aDlcp
                if(t1aDlCpMinField.getLong() != null)
                    min = t1aDlCpMinField.getLong();
                if(t1aDlCpMaxField.getLong() != null)
                    max = t1aDlCpMaxField.getLong();
                ru.delayWindow.t1aDlcp.clear();
                ru.delayWindow.t1aDlcp.add(min);
                ru.delayWindow.t1aDlcp.add(max);
                min = null;
                max = null;

                //t1aDlup
                min = t1aDlUpMinField.getLong();
                max = t1aDlUpMaxField.getLong();
                // Unlike the other windows, min and max were assigned above without the null
                // guard. The result is the same, because a null from getLong simply leaves the
                // entry null.
                ru.delayWindow.t1aDlup.clear();
                ru.delayWindow.t1aDlup.add(min);
                ru.delayWindow.t1aDlup.add(max);
                min = null;
                max = null;
                //ta4
                if(ta4MinField.getLong() != null)
                    min = ta4MinField.getLong();
                if(ta4MaxField.getLong() != null)
                    max = ta4MaxField.getLong();
                ru.delayWindow.ta4.clear();
                ru.delayWindow.ta4.add(min);
                ru.delayWindow.ta4.add(max);
                min = null;
                max = null;

                //ta3125kHz
                if(ta3125kHzMinField.getLong() != null)
                    min = ta3125kHzMinField.getLong();
                if(ta3125kHzMaxField.getLong() != null)
                    max = ta3125kHzMaxField.getLong();
                ru.delayWindow.ta3125kHz.clear();
                ru.delayWindow.ta3125kHz.add(min);
                ru.delayWindow.ta3125kHz.add(max);
                min = null;
                max = null;

                //ta4125kHz
                if(ta4125kHzMinField.getLong() != null)
                    min = ta4125kHzMinField.getLong();
                if(ta4125kHzMaxField.getLong() != null)
                    max = ta4125kHzMaxField.getLong();
                ru.delayWindow.ta4125kHz.clear();
                ru.delayWindow.ta4125kHz.add(min);
                ru.delayWindow.ta4125kHz.add(max);
                min = null;
                // After this reset, TCP Adv DL is read. A blank field stores null; otherwise the
                // value is read through getGTEandLTE with bounds 0 and Integer.MAX_VALUE.
                max = null;
                // tcpadv Dl
                ru.delayWindow.tcpAdvDl = tcpAdvDlField.getLong() == null ? null : tcpAdvDlField.getGTEandLTE("TCP Adv DL",0, Integer.MAX_VALUE);

                // UL extended antenna ids
                ru.ulEAxCIDs.sectionType1.clear();
                // Slot 0 is always collected here. Slot 1 is collected when ulAntennaCount is at
                // least 1, and slots 2 and 3 when it is at least 2. So counts of 0, 1 and 3 give
                // lists of length 1, 2 and 4. Every slot is read with bounds 0 and 65536.
                ru.ulEAxCIDs.sectionType1.add(ulSectionType1FirstField.getGTEandLTE("Section Type 1 : First Value", 0,65536));
                if(ulAntennaCount >= 1)
                    ru.ulEAxCIDs.sectionType1.add(ulSectionType1SecondField.getGTEandLTE("Section Type 1 : Second Value", 0,65536));
                if(ulAntennaCount >= 2)
                {
                    ru.ulEAxCIDs.sectionType1.add(ulSectionType1ThirdField.getGTEandLTE("Section Type 1 : Third Value", 0,65536));
                    ru.ulEAxCIDs.sectionType1.add(ulSectionType1FourthField.getGTEandLTE("Section Type 1 : Fourth Value", 0,65536));
                }
                // Section type 3 follows the same count rule and bounds as section type 1, reading
                // its own row of fields. Disabled slots are not read, so any text left in them
                // never reaches the model.
                ru.ulEAxCIDs.sectionType3.clear();
                ru.ulEAxCIDs.sectionType3.add(ulSectionType3FirstField.getGTEandLTE("Section Type 3 : First Value", 0,65536));
                if(ulAntennaCount >= 1)
                    ru.ulEAxCIDs.sectionType3.add(ulSectionType3SecondField.getGTEandLTE("Section Type 3 : Second Value", 0,65536));
                if(ulAntennaCount >= 2)
                {
                    ru.ulEAxCIDs.sectionType3.add(ulSectionType3ThirdField.getGTEandLTE("Section Type 3 : Third Value", 0,65536));
                    ru.ulEAxCIDs.sectionType3.add(ulSectionType3FourthField.getGTEandLTE("Section Type 3 : Fourth Value", 0,65536));
                }

                // DL extended antenna ids
                ru.dlEAxCIDs.sectionType1.clear();
                // The DL list uses dlAntennaCount with the same thresholds. Its error labels are
                // the same text as the UL section type 1 labels.
                ru.dlEAxCIDs.sectionType1.add(dlSectionType1FirstField.getGTEandLTE("Section Type 1 : First Value", 0,65536));
                if(dlAntennaCount >= 1)
                    ru.dlEAxCIDs.sectionType1.add(dlSectionType1SecondField.getGTEandLTE("Section Type 1 : Second Value", 0,65536));
                if(dlAntennaCount >= 2)
                {
                    ru.dlEAxCIDs.sectionType1.add(dlSectionType1ThirdField.getGTEandLTE("Section Type 1 : Third Value", 0,65536));
                    ru.dlEAxCIDs.sectionType1.add(dlSectionType1FourthField.getGTEandLTE("Section Type 1 : Fourth Value", 0,65536));
                }
                // static compression
                ru.staticCompression = staticCompressionBox.getSelectedItem().toString();
                // A blank field stores null. Otherwise the bit width is read with bounds 6 and 16,
                // so entries such as 4 or 24 go down the error path.
                ru.staticIqBitWidth = staticIqBitWidthField.getLong() == null ? null : staticIqBitWidthField.getGTEandLTE("Static IQ Bit Width",6, 16);
                ru.staticCompressionMethod = staticCompressionMethodBox.getSelectedItem().toString();

            }
            // Reached after a full collect or when the RU is disabled. Callers treat null as
            // success.
            return null;
        }
        catch (ValidationException e)
        {
            // The validation message is returned unchanged.
            return e.getMessage();
        }
        catch (Exception e)
        {
            // Other exceptions fall back to toString() when they carry no message, so this branch
            // never returns null and the caller cannot mistake the failure for success.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    /**
     * Update the display based on the provided CellOru Object
     *
     * @param  oru
     */
    public void updateDisplay(CellOru oru)
    {
        // Exceptions are printed and swallowed. A failure partway leaves the earlier controls
        // already updated and skips the closing enableFields call.
        try
        {
            // Nothing happens for a null CellOru, a null RU list or an empty one, and the controls
            // keep their current contents.
            if(oru != null && oru.ru != null && !oru.ru.isEmpty())
            {
                // Only the first RU is shown. Scalars are passed to DecimalMath.setValueOrDefault
                // as a two-element array of the stored value and a constant, for example 9000 for
                // MTU and 1 and 2 for the VLAN IDs. Option boxes are reselected through
                // selectNVItem with their NV array.
                CellRu ru = oru.ru.get(0);

                // General Settings
                // Control Plane VLAN ID
                DecimalMath.setValueOrDefault(cplaneVlanField, new Long[]{ru.vlanInfo.cplaneVlanId, 1L});
                // User Plane VLAN ID
                DecimalMath.setValueOrDefault(uplaneVlanField, new Long[]{ru.vlanInfo.uplaneVlanId, 2L});
                // MTU Size
                DecimalMath.setValueOrDefault(mtuSizeField, new Long[]{ru.mtuSize, 9000L});
                // Byte Order
                DecimalMath.selectNVItem(byteOrderBox,CellRu.BYTE_ORDER_NV,ru.byteOrder);
                // Delay Method
                DecimalMath.selectNVItem(delayMethodBox,CellRu.DELAY_METHOD_NV,ru.delayMethod);
                // Transmission Type
                DecimalMath.selectNVItem(transmissionTypeBox,CellRu.TRANSMISSION_TYPE_NV,ru.transmissionType);
                // Coupling Method
                DecimalMath.selectNVItem(couplingMethodBox,CellRu.COUPLING_METHOD_NV,ru.couplingMethod);
                // Mixed Numerology Support
                DecimalMath.selectNVItem(mixedNumerologyBox,CellRu.ENABLE_DISABLE_NV, ru.mixedNumerologySupport);
                // Max Remask
                DecimalMath.setValueOrDefault(maxRemaskField, new Long[]{ru.maxRemask, 1L});
                // eCPRI Concatenation Support
                DecimalMath.selectNVItem(ecpriConcatenationBox,CellRu.ENABLE_DISABLE_NV,ru.ecpriConcatenationSupport);
                // DU Port ID (Bits)
                DecimalMath.setValueOrDefault(duPortIdField, new Long[]{ru.duPortIdBits, 4L});
                // Band Sector ID (Bits)
                DecimalMath.setValueOrDefault(bandSectorIdField, new Long[]{ru.bandSectorIdBits, 4L});
                // CC ID (Bits)
                DecimalMath.setValueOrDefault(ccIdField, new Long[]{ru.ccIdBits, 4L});
                // RU Port ID (Bits)
                DecimalMath.setValueOrDefault(ruPortIdField, new Long[]{ru.ruPortIdBits, 4L});
                // Highest Numerology Support
                DecimalMath.setValueOrDefault(highestNumerologyField, new Long[]{ru.highestNumerologySupport, 30L});
                // SymInc Support
                DecimalMath.selectNVItem(symincSupportBox,CellRu.ENABLE_DISABLE_NV,ru.symincSupport);
                // T12
                t12MinField.setValue(0L);
                t12MaxField.setValue(160L);
                // Both T12 fields were just reset to constants (0 and 160), so values from a
                // previously displayed model do not carry over. The list below then overrides them
                // one entry at a time. An empty list leaves the reset values.
                if (!ru.delayWindow.t12.isEmpty())
                {
                    // Only indices 0 and 1 are used. For example, a list [null, 200] keeps the min
                    // at 0 and passes 200 for the max.
                    for (int i = 0; i < ru.delayWindow.t12.size(); i++)
                    {
                        // The null check must come before unboxing into the primitive long.
                        // Otherwise a null entry would throw a NullPointerException and, through
                        // the catch, stop the rest of updateDisplay.
                        if (ru.delayWindow.t12.get(i) != null)
                        {
                            long val = ru.delayWindow.t12.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(t12MinField, new Long[]{val, 0L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(t12MaxField, new Long[]{val, 160L});
                                    break;
                                // A list longer than two entries reaches this branch for index 2
                                // and above, and those entries are ignored.
                                default:
                                    break;
                            }
                        }
                    }
                }
                // T2a UL CP
                t2aUlCpMinField.setValue(35L);
                t2aUlCpMaxField.setValue(336L);
                // Same reset-then-override pattern as T12, with 35 and 336 written first. A model
                // list [40] passes 40 for the min and leaves the max at 336.
                if (!ru.delayWindow.t2aUlcp.isEmpty())
                {
                    for (int i = 0; i < ru.delayWindow.t2aUlcp.size(); i++)
                    {
                        if (ru.delayWindow.t2aUlcp.get(i) != null)
                        {
                            long val = ru.delayWindow.t2aUlcp.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(t2aUlCpMinField, new Long[]{val, 35L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(t2aUlCpMaxField, new Long[]{val, 1336L});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // T2a DL CP
                t2aDlCpMinField.setValue(259L);
                t2aDlCpMaxField.setValue(470L);
                // The reset values 259 and 470 are written before the loop. A list [300] passes
                // 300 for the min and keeps 470 as the max.
                if (!ru.delayWindow.t2aDlcp.isEmpty())
                {
                    for (int i = 0; i < ru.delayWindow.t2aDlcp.size(); i++)
                    {
                        if (ru.delayWindow.t2aDlcp.get(i) != null)
                        {
                            long val = ru.delayWindow.t2aDlcp.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(t2aDlCpMinField, new Long[]{val, 259L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(t2aDlCpMaxField, new Long[]{val, 470L});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // T2a DL UP
                t2aDlUpMinField.setValue(134L);
                t2aDlUpMaxField.setValue(345L);
                // A list of [null, null] runs the loop but skips both entries, so the fields keep
                // 134 and 345.
                if (!ru.delayWindow.t2aDlup.isEmpty())
                {
                    for (int i = 0; i < ru.delayWindow.t2aDlup.size(); i++)
                    {
                        if (ru.delayWindow.t2aDlup.get(i) != null)
                        {
                            long val = ru.delayWindow.t2aDlup.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(t2aDlUpMinField, new Long[]{val, 134L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(t2aDlUpMaxField, new Long[]{val, 345L});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // Ta3
                ta3MinField.setValue(50L);
                ta3MaxField.setValue(171L);
                if (!ru.delayWindow.ta3.isEmpty())
                {
                    for (int i = 0; i < ru.delayWindow.ta3.size(); i++)
                    {
                        if (ru.delayWindow.ta3.get(i) != null)
                        {
                            long val = ru.delayWindow.ta3.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(ta3MinField, new Long[]{val, 50L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(ta3MaxField, new Long[]{val, 171L});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // T34
                t34MinField.setValue(0L);
                t34MaxField.setValue(160L);
                if (!ru.delayWindow.t34.isEmpty())
                {
                    for (int i = 0; i < ru.delayWindow.t34.size(); i++)
                    {
                        if (ru.delayWindow.t34.get(i) != null)
                        {
                            long val = ru.delayWindow.t34.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(t34MinField, new Long[]{val, 0L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(t34MaxField, new Long[]{val, 160L});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // T1a UL CP
                t1aUlCpMinField.setValue(285L);
                t1aUlCpMaxField.setValue(336L);
                // Each window has its own reset pair; for T1a UL CP it is 285 and 336. Changing a
                // reset constant affects what is shown for blank or short model lists.
                if (!ru.delayWindow.t1aUlcp.isEmpty())
                {
                    for (int i = 0; i < ru.delayWindow.t1aUlcp.size(); i++)
                    {
                        if (ru.delayWindow.t1aUlcp.get(i) != null)
                        {
                            long val = ru.delayWindow.t1aUlcp.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(t1aUlCpMinField, new Long[]{val, 285L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(t1aUlCpMaxField, new Long[]{val, 336L});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // T1a DL CP
                t1aDlCpMinField.setValue(419L);
                t1aDlCpMaxField.setValue(470L);
                if (!ru.delayWindow.t1aDlcp.isEmpty())
                {
                    for (int i = 0; i < ru.delayWindow.t1aDlcp.size(); i++)
                    {
                        if (ru.delayWindow.t1aDlcp.get(i) != null)
                        {
                            long val = ru.delayWindow.t1aDlcp.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(t1aDlCpMinField, new Long[]{val, 419L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(t1aDlCpMaxField, new Long[]{val, 470L});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // T1a DL UP
                t1aDlUpMinField.setValue(294L);
                t1aDlUpMaxField.setValue(345L);
                if (!ru.delayWindow.t1aDlup.isEmpty())
                {
                    for (int i = 0; i < ru.delayWindow.t1aDlup.size(); i++)
                    {
                        if (ru.delayWindow.t1aDlup.get(i) != null)
                        {
                            long val = ru.delayWindow.t1aDlup.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(t1aDlUpMinField, new Long[]{val, 294L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(t1aDlUpMaxField, new Long[]{val, 345L});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // Ta4
                ta4MinField.setValue(50L);
                ta4MaxField.setValue(331L);
                if (!ru.delayWindow.ta4.isEmpty())
                {
                    for (int i = 0; i < ru.delayWindow.ta4.size(); i++)
                    {
                        if (ru.delayWindow.ta4.get(i) != null)
                        {
                            long val = ru.delayWindow.ta4.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(ta4MinField, new Long[]{val, 50L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(ta4MaxField, new Long[]{val, 331L});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // Ta3125kHz
                ta3125kHzMinField.setValue(827L);
                ta3125kHzMaxField.setValue(1650L);
                // The 125 kHz windows follow the same pattern with larger reset values, 827 and
                // 1650 here and 827 and 1810 for Ta4125kHz below.
                if (!ru.delayWindow.ta3125kHz.isEmpty())
                {
                    for (int i = 0; i < ru.delayWindow.ta3125kHz.size(); i++)
                    {
                        if (ru.delayWindow.ta3125kHz.get(i) != null)
                        {
                            long val = ru.delayWindow.ta3125kHz.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(ta3125kHzMinField, new Long[]{val, 827L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(ta3125kHzMaxField, new Long[]{val, 1650L});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // Ta4125kHz
                ta4125kHzMinField.setValue(827L);
                ta4125kHzMaxField.setValue(1810L);
                if (!ru.delayWindow.ta4125kHz.isEmpty())
                {
                    for (int i = 0; i < ru.delayWindow.ta4125kHz.size(); i++)
                    {
                        if (ru.delayWindow.ta4125kHz.get(i) != null)
                        {
                            long val = ru.delayWindow.ta4125kHz.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(ta4125kHzMinField, new Long[]{val, 827L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(ta4125kHzMaxField, new Long[]{val, 1810L});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // TCP Adv DL
                DecimalMath.setValueOrDefault(tcpAdvDlField, new Long[]{ru.delayWindow.tcpAdvDl, 125L});
                // UL Extended Antenna-Carrier IDs
                // Section Type 1
                ulSectionType1FirstField.setValue(0L);
                // The ID slots are reset to 0, 1, 2 and 3 before the model list is applied, so
                // slots beyond the list's length keep these values. A one-entry list changes only
                // the first slot, and the others show 1, 2 and 3.
                ulSectionType1SecondField.setValue(1L);
                ulSectionType1ThirdField.setValue(2L);
                ulSectionType1FourthField.setValue(3L);
                if (!ru.ulEAxCIDs.sectionType1.isEmpty())
                {
                    // Up to four entries are read, at indices 0 to 3, matching the four slots.
                    // What is displayed does not depend on ulAntennaCount, which only affects
                    // enablement and collection.
                    for (int i = 0; i < ru.ulEAxCIDs.sectionType1.size(); i++)
                    {
                        if (ru.ulEAxCIDs.sectionType1.get(i) != null)
                        {
                            long val = ru.ulEAxCIDs.sectionType1.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(ulSectionType1FirstField, new Long[]{val, 0L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(ulSectionType1SecondField, new Long[]{val, 1L});
                                    break;
                                case 2: DecimalMath.setValueOrDefault(ulSectionType1ThirdField, new Long[]{val, 0L});
                                    break;
                                case 3: DecimalMath.setValueOrDefault(ulSectionType1FourthField, new Long[]{val, 1L});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // UL Extended Antenna-Carrier IDs
                // Section Type 3
                ulSectionType3FirstField.setValue(2L);
                // Section type 3 slots reset to 2, 3, 1 and 3 before the stored list is applied.
                ulSectionType3SecondField.setValue(3L);
                ulSectionType3ThirdField.setValue(1L);
                ulSectionType3FourthField.setValue(3L);
                if (!ru.ulEAxCIDs.sectionType3.isEmpty())
                {
                    for (int i = 0; i < ru.ulEAxCIDs.sectionType3.size(); i++)
                    {
                        if (ru.ulEAxCIDs.sectionType3.get(i) != null)
                        {
                            long val = ru.ulEAxCIDs.sectionType3.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(ulSectionType3FirstField, new Long[]{val, 2L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(ulSectionType3SecondField, new Long[]{val, 3L});
                                    break;
                                case 2: DecimalMath.setValueOrDefault(ulSectionType3ThirdField, new Long[]{val, 1L});
                                    break;
                                case 3: DecimalMath.setValueOrDefault(ulSectionType3FourthField, new Long[]{val, 3L});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // DL Extended Antenna-Carrier IDs
                // Section Type 1
                dlSectionType1FirstField.setValue(0L);
                // The DL slots reset to 0, 1, 2 and 3 and are then overridden by
                // dlEAxCIDs.sectionType1 up to index 3.
                dlSectionType1SecondField.setValue(1L);
                dlSectionType1ThirdField.setValue(2L);
                dlSectionType1FourthField.setValue(3L);
                if (!ru.dlEAxCIDs.sectionType1.isEmpty())
                {
                    for (int i = 0; i < ru.dlEAxCIDs.sectionType1.size(); i++)
                    {
                        if (ru.dlEAxCIDs.sectionType1.get(i) != null)
                        {
                            long val = ru.dlEAxCIDs.sectionType1.get(i);
                            switch (i)
                            {
                                case 0: DecimalMath.setValueOrDefault(dlSectionType1FirstField, new Long[]{val, 0L});
                                    break;
                                case 1: DecimalMath.setValueOrDefault(dlSectionType1SecondField, new Long[]{val, 1L});
                                    break;
                                case 2: DecimalMath.setValueOrDefault(dlSectionType1ThirdField, new Long[]{val, 2L});
                                    break;
                                case 3: DecimalMath.setValueOrDefault(dlSectionType1FourthField, new Long[]{val, 3L});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // Static Compression
                DecimalMath.selectNVItem(staticCompressionBox, CellRu.ENABLE_DISABLE_NV, ru.staticCompression);
                // The bit width is passed with 16 as the constant alongside it, and the two boxes
                // are reselected from their NV arrays.
                DecimalMath.setValueOrDefault(staticIqBitWidthField, new Long[]{ru.staticIqBitWidth, 16L});
                // After this line, enableFields re-applies enablement so the freshly loaded
                // controls match the current RU flag and antenna counts. updateDisplay itself
                // never changes those values, so setRu and setAntennas still have to be called
                // separately.
                DecimalMath.selectNVItem(staticCompressionMethodBox,CellRu.STATIC_COMPRESSION_METHOD_NV, ru.staticCompressionMethod);
                // Enable cmps on panel
                enableFields();

            }
        }
        catch (Exception e)
        {
            // Display errors are only printed. The controls may then show a mix of new values and
            // resets, and enableFields has not been re-run.
            e.printStackTrace();
        }
    }

}
