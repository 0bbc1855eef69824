/*
 * Builds a Swing panel that fills a column with strings made by inserting up to five generated
 * number sequences ("fillers") into a base string at chosen character offsets. The input widgets
 * show one filler at a time. storeFiller copies the widgets into the Info at editIndex, and
 * showFiller copies an Info back into the widgets. So switching the edited filler, saving, drawing
 * the pattern and executing all call storeFiller first. updatePattern draws the base string with
 * {n} markers, while execute asks IntegerIncrementer for each active filler's values and splices
 * them into count copies of the base string. The updating flag holds back the listener-driven
 * refresh while fields are loaded by code.
 */
package com.jalririx.ls.tdfutil;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.common.HexTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its own buttons as an ActionListener and to its spinners as a ChangeListener. Widget
 * events all route into actionPerformed, stateChanged or propertyChange, which end by redrawing
 * the pattern and the preview unless updating is set.
 */
public final class StringPatternIncrementerPanel extends BaseColumnFillerPanel implements ActionListener, ChangeListener
{
    /**
     * Labels for the five fillers; the array's length fixes the size of every per-filler array and
     * the number of count radios and edit toggles.
     */
    private static final String[] FILLER_LABELS = new String[] { "1", "2", "3", "4", "5" };

    /**
     * Per-filler settings indexed by filler number minus one; updatePattern, execute and
     * saveProperties use only the first fillCount entries.
     */
    private Info[] fillers = new Info[FILLER_LABELS.length];
    private JRadioButton[] fillCountRadios = new JRadioButton[FILLER_LABELS.length];
    private JToggleButton[] fillEditToggles = new JToggleButton[fillers.length];
    /**
     * Number of active fillers, recomputed from the selected count radio in actionPerformed;
     * starts at 1 to match the first radio being selected.
     */
    private int fillCount = 1;
    /**
     * Slot whose values the input widgets currently show; storeFiller must run with this index
     * before it changes, or edits still in the widgets are lost.
     */
    private int editIndex = 0;
    /**
     * While true, propertyChange returns early and actionPerformed and stateChanged skip
     * updatePattern and updatePreview. This keeps the setValue calls in showFiller from triggering
     * storeFiller on a half-loaded filler.
     */
    private boolean updating = false;

    private final JLabel repeatsLabel = new JLabel();
    private final JLabel startingValueLabel = new JLabel();
    private final JLabel loopToValueLabel = new JLabel();
    private final JLabel incrementLabel = new JLabel();
    /**
     * repeatsField and maxField share the same bounds: repeats is visible in Increment mode and
     * max in Random mode, and both are stored in Info.repeats.
     */
    private final LongTextField repeatsField = new LongTextField(6, false);
    private final LongTextField startField = new LongTextField(11, true);
    /**
     * Each decimal field with a hex twin sits at the same bounds; actionPerformed shows one of the
     * pair according to the radix radios and converts values across when the radix changes.
     */
    private final HexTextField startHexField = new HexTextField();
    private final LongTextField maxField = new LongTextField(11, true);
    private final HexTextField maxHexField = new HexTextField();
    private final LongTextField incrementField = new LongTextField(11, true);
    private final LongTextField loopAtField = new LongTextField(11, true);
    private final LongTextField loopToField = new LongTextField(11, true);
    private final HexTextField loopAtHexField = new HexTextField();
    private final HexTextField loopToHexField = new HexTextField();
    private final JCheckBox loopCheckBox = new JCheckBox();
    private final JLabel fillersLabel = new JLabel();
    private final JTextField resultField = new JTextField();
    private final JTextField baseStringField = new JFormattedTextField();
    private final JLabel baseStringLabel = new JLabel();
    private final JLabel fillCountLabel = new JLabel();
    private final ButtonGroup fillCountGroup = new ButtonGroup();
    private final JLabel fillOffsetLabel = new JLabel();
    private final JSpinner offsetSpinner = new JSpinner();
    private final JLabel editFillLabel = new JLabel();
    private final ButtonGroup editFillGroup = new ButtonGroup();
    private final JPanel separatorPanel = new JPanel();
    private final JCheckBox paddedCheckBox = new JCheckBox();
    private final JSpinner paddingSpinner = new JSpinner();
    private final JRadioButton decimalRadio = new JRadioButton();
    private final JRadioButton hexRadio = new JRadioButton();
    private final ButtonGroup radixGroup = new ButtonGroup();
    private final JButton saveButton = new JButton();
    private final JButton openButton = new JButton();
    private final JRadioButton incrementRadio = new JRadioButton();
    private final JRadioButton randomRadio = new JRadioButton();
    private final ButtonGroup modeGroup = new ButtonGroup();
    private final StringPatternBuiltinButton builtinButton = new StringPatternBuiltinButton(this);

    public StringPatternIncrementerPanel(Owner owner)
    {
        super(owner);

        // Creates the count radio and edit toggle for each filler in rows of 45-pixel cells
        // starting at x=135; for i=4 the cell starts at 135+4*45=315.
        for (int i = 0; i < FILLER_LABELS.length; ++i)
        {
            // Filler fill count radio buttons
            fillCountRadios[i] = new JRadioButton(FILLER_LABELS[i]);
            fillCountRadios[i].setActionCommand("#Fills="+(i+1));
            fillCountRadios[i].setBounds(135+i*45, 60, 45, 20);
            fillCountRadios[i].setHorizontalAlignment(SwingConstants.CENTER);
            add(fillCountRadios[i]);
            fillCountGroup.add(fillCountRadios[i]);
            fillCountRadios[i].addActionListener(this);

            // Filler edit toggle buttons
            this.fillEditToggles[i] = new JToggleButton(FILLER_LABELS[i]);
            this.fillEditToggles[i].setBounds(135+i*45, 85, 45, 20);
            this.fillEditToggles[i].addActionListener(this);
            editFillGroup.add(this.fillEditToggles[i]);
            add(this.fillEditToggles[i]);
        }
        // One active filler with filler 1 under edit, matching fillCount=1 and editIndex=0.
        fillCountRadios[0].setSelected(true);
        fillEditToggles[0].setSelected(true);

        for (int i = 0; i < fillers.length; ++i)
        {
            // index records the filler's own slot so it survives the sorting in getActiveFillers;
            // it supplies the {n} marker number and the filler number in error messages.
            fillers[i] = new Info();
            fillers[i].index = i;
        }

        try
        {
            // These defaults are set before initComponents registers the listeners, so they
            // trigger no refresh.
            baseStringField.setText("name@server.com");
            repeatsField.setValue(0L);
            startField.setValue(0L);
            startHexField.setValue("0");
            maxField.setValue(1L);
            maxHexField.setValue("1");
            incrementField.setValue(1L);
            loopAtField.setValue(0L);
            loopToField.setValue(0L);
            loopAtHexField.setValue("0");
            loopToHexField.setValue("0");
            offsetSpinner.setValue(4);
            paddingSpinner.setValue(1);
            decimalRadio.setSelected(true);
            initComponents();
            // A synthetic event from the first count radio matches none of the named radios and
            // reaches the generic JRadioButton branch. That branch sets fillCount and toggle
            // visibility, and the pattern and preview are then drawn.
            actionPerformed(new ActionEvent(fillCountRadios[0], 0, ""));
        }
        catch(Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the full state of another panel of this type into this one; the cast throws
     * ClassCastException for any other panel class.
     */
    @Override
    public final void updateDisplay(BaseColumnFillerPanel other)
    {
        StringPatternIncrementerPanel dst = this;
        StringPatternIncrementerPanel src = (StringPatternIncrementerPanel)other;
        // Set on this panel so that the setValue calls made by showFiller below do not fire this
        // panel's refreshes midway.
        updating = true;
        // Flushes the source's widgets into its edited filler first, so the copied Info array
        // includes edits not yet stored.
        src.storeFiller(src.editIndex);
        dst.baseStringField.setText(src.baseStringField.getText());

        // Import the fillers
        for (int i = 0; i < FILLER_LABELS.length; ++i)
        {
            // Entries are replaced by clones rather than shared references, so later edits in one
            // panel do not go through the other panel's Info objects.
            dst.fillers[i] = src.fillers[i].clone();
        }
        // Load the values of the filler being edited into the fields
        dst.editIndex = src.editIndex;
        // showFiller also sets the loop and padded checkboxes, which the enabling steps below
        // read.
        dst.showFiller(src.editIndex);

        // Mark current selected fill button as per source values
        for (int i = 0; i < dst.fillCountRadios.length; ++i)
        {
            // A ButtonGroup keeps at most one selection, so copying the first selected radio
            // reproduces the source's choice.
            if (src.fillCountRadios[i].isSelected())
            {
                dst.fillCountRadios[i].setSelected(true);
                break;
            }
        }

        // Mark current selected edit fill button as per source values
        for (int i = 0; i < dst.fillEditToggles.length; ++i)
        {
            if (src.fillEditToggles[i].isSelected())
            {
                dst.fillEditToggles[i].setSelected(true);
                break;
            }
        }

        // Mark current selected display radix as per source values
        if (src.decimalRadio.isSelected())
            dst.decimalRadio.setSelected(true);
        else
            dst.hexRadio.setSelected(true);

        // Mark current mode as per source values
        if (src.randomRadio.isSelected())
            dst.randomRadio.setSelected(true);
        else
            dst.incrementRadio.setSelected(true);

        // Loop to/at value fields are only enabled when the loop checkbox is checked
        dst.loopToValueLabel.setEnabled(dst.loopCheckBox.isSelected());
        dst.loopAtField.setEnabled(dst.loopToValueLabel.isEnabled());
        dst.loopToField.setEnabled(dst.loopToValueLabel.isEnabled());
        dst.loopAtHexField.setEnabled(dst.loopToValueLabel.isEnabled());
        dst.loopToHexField.setEnabled(dst.loopToValueLabel.isEnabled());

        // Padding spinner is only enabled when the Padded checkbox is checked
        dst.paddingSpinner.setEnabled(dst.paddedCheckBox.isSelected());

        // Refresh the display of this panel (to pickup user selected fillers and other fields)
        updating = false;
        // Runs after updating is cleared, so the generic radio branch recomputes fillCount from
        // the copied count selection, and the pattern and preview are redrawn.
        dst.actionPerformed(new ActionEvent(dst.fillCountRadios[0], 0, ""));
    }

    private final void initComponents() throws Exception
    {
        // With a null layout every widget is placed by its setBounds rectangle inside the 450x275
        // preferred size.
        setLayout(null);
        setPreferredSize(new Dimension(450, 275));

        add(repeatsLabel);
        repeatsLabel.setText("# of Repeats");
        repeatsLabel.setBounds(10, 165, 124, 20);

        add(startingValueLabel);
        startingValueLabel.setText("Starting Value");
        startingValueLabel.setBounds(10, 140, 124, 20);

        add(loopToValueLabel);
        loopToValueLabel.setText("Loop to Value");
        loopToValueLabel.setBounds(241, 190, 105, 20);
        loopToValueLabel.setEnabled(false);

        add(incrementLabel);
        incrementLabel.setText("Increment");
        incrementLabel.setBounds(241, 165, 100, 20);

        add(repeatsField);
        repeatsField.setBounds(135, 165, 100, 20);
        repeatsField.setToolTipText(Strings.GTEandLTE("# of times to repeat the value", "0", ""+ColumnFillWizardPanel.maxRowCount));

        add(maxField);
        maxField.setBounds(135, 165, 100, 20);
        maxField.setToolTipText(Strings.GTEandLTE("Max value", "Min Value", "2147483647"));

        add(maxHexField);
        maxHexField.setBounds(135, 165, 100, 20);
        maxHexField.setToolTipText(Strings.GTEandLTE("Max value", "Min value", ""+Integer.toHexString(Integer.MAX_VALUE).toUpperCase()));

        add(startField);
        startField.setBounds(135, 140, 100, 20);
        startField.setToolTipText(Strings.GTEandLTE("First value", "-2147483648", "2147483647"));

        add(startHexField);
        startHexField.setBounds(135, 140, 100, 20);
        startHexField.setVisible(false);
        startHexField.setToolTipText(Strings.GTEandLTE("First value", "0", ""+Integer.toHexString(Integer.MAX_VALUE).toUpperCase()));

        add(incrementField);
        incrementField.setBounds(347, 165, 100, 20);
        incrementField.setToolTipText(Strings.GTEandLTE("Amount to increase/decrease value", "-2147483648", "2147483647"));

        add(loopAtField);
        loopAtField.setBounds(135, 190, 100, 20);
        loopAtField.setEnabled(false);
        loopAtField.setToolTipText("Value (not filled) that will cause incrementing to loop");

        add(loopToField);
        loopToField.setBounds(347, 190, 100, 20);
        loopToField.setEnabled(false);
        loopToField.setToolTipText("Value to reset to after reaching the Loop At Value");

        add(loopToHexField);
        loopToHexField.setBounds(347, 190, 100, 20);
        loopToHexField.setEnabled(false);
        loopToHexField.setToolTipText("HEX Value to reset to after reaching the Loop At Value");

        add(loopAtHexField);
        loopAtHexField.setBounds(135, 190, 100, 20);
        loopAtHexField.setEnabled(false);
        loopAtHexField.setToolTipText("HEX Value (not filled) that will cause incrementing to loop");

        add(loopCheckBox);
        loopCheckBox.setMargin(new Insets(0, 0, 0, 0));
        loopCheckBox.setText("Loop @ Value");
        loopCheckBox.setBounds(10, 190, 124, 20);
        loopCheckBox.addActionListener(this);

        // The number fields report only value changes. These reach propertyChange, which hands any
        // source other than the base string and the two spinners to the superclass.
        repeatsField.addPropertyChangeListener("value", this);
        maxField.addPropertyChangeListener("value", this);
        maxHexField.addPropertyChangeListener("value", this);
        startField.addPropertyChangeListener("value", this);
        startHexField.addPropertyChangeListener("value", this);
        incrementField.addPropertyChangeListener("value", this);
        loopAtField.addPropertyChangeListener("value", this);
        loopToField.addPropertyChangeListener("value", this);
        loopAtHexField.addPropertyChangeListener("value", this);
        loopToHexField.addPropertyChangeListener("value", this);

        add(fillersLabel);
        fillersLabel.setText("String with Fillers");
        fillersLabel.setBounds(10, 35, 124, 20);

        add(resultField);
        resultField.setBackground(Color.WHITE);
        resultField.setEditable(false);
        resultField.setBounds(135, 35, 305, 20);

        add(baseStringField);
        baseStringField.setBounds(135, 10, 305, 20);
        // Registered for every property, not just value, so propertyChange filters on the property
        // name before refreshing.
        baseStringField.addPropertyChangeListener(this);

        add(baseStringLabel);
        baseStringLabel.setText("Base String");
        baseStringLabel.setBounds(10, 10, 124, 20);

        add(fillCountLabel);
        fillCountLabel.setText("# of Fills");
        fillCountLabel.setBounds(10, 60, 124, 20);

        add(fillOffsetLabel);
        fillOffsetLabel.setText("Fill Offset");
        fillOffsetLabel.setBounds(10, 115, 124, 20);

        add(offsetSpinner);
        offsetSpinner.setBounds(135, 115, 100, 20);
        // Offsets run from 0 to 65535 in steps of 1.
        offsetSpinner.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        offsetSpinner.addPropertyChangeListener(this);
        // Both listeners are registered: stateChanged refreshes on each step of the spinner, and
        // propertyChange refreshes on value property events.
        offsetSpinner.addChangeListener(this);

        add(editFillLabel);
        editFillLabel.setText("Edit Fill #");
        editFillLabel.setBounds(10, 85, 80, 20);

        add(separatorPanel);
        separatorPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        separatorPanel.setBounds(10, 105, 420, 5);

        StyleUtil.Apply(paddedCheckBox);
        add(paddedCheckBox);
        paddedCheckBox.setMargin(new Insets(0, 0, 0, 0));
        paddedCheckBox.setText("Padded Digits");
        paddedCheckBox.setBounds(10, 215, 124, 20);
        paddedCheckBox.addActionListener(this);

        StyleUtil.Apply(paddingSpinner);
        add(paddingSpinner);
        paddingSpinner.setEnabled(false);
        paddingSpinner.setBounds(135, 215, 100, 20);
        // Padding widths run from 2 to 24, matching the 24-zero string that execute pads from.
        paddingSpinner.setModel(new SpinnerNumberModel(2, 2, 24, 1));
        paddingSpinner.addPropertyChangeListener(this);
        paddingSpinner.addChangeListener(this);

        // The snapshot is taken here, so the loop at the end styles only the components added up
        // to this point, including the filler radios and toggles added by the constructor.
        // Components added afterwards are styled one by one.
        Component[] comps = this.getComponents();

        StyleUtil.Apply(decimalRadio);
        add(decimalRadio);
        decimalRadio.setText("Decimal");
        decimalRadio.setBounds(241, 140, 105, 20);
        radixGroup.add(decimalRadio);
        decimalRadio.addActionListener(this);

        StyleUtil.Apply(hexRadio);
        add(hexRadio);
        hexRadio.setText("Hexadecimal");
        hexRadio.setBounds(347, 140, 100, 20);
        radixGroup.add(hexRadio);
        hexRadio.addActionListener(this);

        StyleUtil.Apply(saveButton);
        add(saveButton);
        // The button's behaviour comes from the save action; actionPerformed has an empty branch
        // for it.
        saveButton.setAction(new SaveMultiFillOptionsAction(this));
        saveButton.setText("Save Filler");
        saveButton.setBounds(28, 260, 125, 20);

        StyleUtil.Apply(openButton);
        add(openButton);
        openButton.setAction(new OpenMultiFillOptionsAction(this));
        openButton.setText("Open Filler");
        openButton.setBounds(155, 260, 125, 20);
        // Also routed to actionPerformed, where the open button has an empty branch; the work is
        // left to the action set above, and the pattern and preview are then redrawn.
        openButton.addActionListener(this);

        StyleUtil.Apply(builtinButton);
        add(builtinButton);
        builtinButton.setBounds(285, 260, 125, 20);

        StyleUtil.Apply(incrementRadio);
        add(incrementRadio);
        incrementRadio.setText("Increment");
        incrementRadio.setBounds(241, 113, 105, 24);
        modeGroup.add(incrementRadio);
        incrementRadio.setSelected(true);
        incrementRadio.addActionListener(this);

        StyleUtil.Apply(randomRadio);
        add(randomRadio);
        randomRadio.setText("Random");
        randomRadio.setBounds(347, 113, 103, 24);
        modeGroup.add(randomRadio);
        randomRadio.addActionListener(this);

        for (Component comp : comps)
        {
            if (comp instanceof JComponent)
            {
                StyleUtil.Apply((JComponent)comp);
            }
        }
    }

    /**
     * Writes the active fillers under keys prefixed with their slot number, such as "0offset" or
     * "1start_value", after flushing the widgets into the edited filler.
     */
    final void saveProperties(Properties props)
    {
        storeFiller(editIndex);
        props.setProperty("text", baseStringField.getText());
        props.setProperty("numfillers", String.valueOf(fillCount));
        for (int j = 0; j < fillCount; ++j)
        {
            props.setProperty(j+"offset", String.valueOf(fillers[j].offset));
            // Type 0 (increment) is written by removing the key; loadProperties reads a missing
            // type as 0, so the two agree.
            if (fillers[j].type == 0)
                props.remove(j+"type");
            else
                props.setProperty(j+"type", String.valueOf(fillers[j].type));
            props.setProperty(j+"start_value", String.valueOf(fillers[j].startValue));
            props.setProperty(j+"radix", String.valueOf(fillers[j].radix));
            props.setProperty(j+"repeats", String.valueOf(fillers[j].repeats));
            props.setProperty(j+"increment", String.valueOf(fillers[j].increment));
            // Loop keys are written only for looping fillers; their absence is what loadProperties
            // reads as no loop.
            if (fillers[j].loopAt != null)
            {
                props.setProperty(j+"loop_at", String.valueOf(fillers[j].loopAt));
                props.setProperty(j+"loop_to", String.valueOf(fillers[j].loopTo));
            }
            // Padding 0 means off and is left unwritten; loadProperties turns a missing key back
            // into 0.
            if (fillers[j].padding > 0)
                props.setProperty(j+"padding", String.valueOf(fillers[j].padding));
        }
    }

    /**
     * Reads the key layout written by saveProperties into the filler array, then redisplays the
     * edited filler and the fill count.
     */
    final void loadProperties(Properties props)
    {
        String temp;
        if ((temp = props.getProperty("text")) != null)
        {
            baseStringField.setText(temp);
        }

        int numFillers = 1;
        temp = props.getProperty("numfillers");
        // A missing or malformed count makes parseInt throw NumberFormatException (null included),
        // which leaves one filler.
        try {numFillers = Integer.parseInt(temp);} catch (NumberFormatException ex) {}
        for (int i = 0; i < numFillers; ++i)
        {
            // Each filler is parsed in its own try. A missing or bad required key stops that
            // filler at that key, keeping the fields already read and the old values of the rest,
            // and parsing moves on to the next filler.
            try
            {
                temp = props.getProperty(i+"offset");
                fillers[i].offset = Integer.parseInt(temp);
                try
                {
                    // Reset before reading, so an absent type key leaves increment mode (0).
                    fillers[i].type = 0;
                    temp = props.getProperty(i+"type");
                    fillers[i].type = Integer.parseInt(temp);
                }
                catch (Exception exx) {}

                temp = props.getProperty(i+"start_value");
                fillers[i].startValue = Long.parseLong(temp);
                temp = props.getProperty(i+"radix");
                fillers[i].radix = Integer.parseInt(temp);
                temp = props.getProperty(i+"repeats");
                fillers[i].repeats = Long.parseLong(temp);
                temp = props.getProperty(i+"increment");
                fillers[i].increment = Long.parseLong(temp);
                if ((temp = props.getProperty(i+"loop_at")) != null)
                {
                    fillers[i].loopAt = Long.parseLong(temp);
                    temp = props.getProperty(i+"loop_to");
                    fillers[i].loopTo = Long.parseLong(temp);
                }
                else
                {
                    fillers[i].loopAt = null;
                    fillers[i].loopTo = null;
                }
                if ((temp = props.getProperty(i+"padding")) != null)
                {
                    fillers[i].padding = Integer.parseInt(temp);
                }
                else
                {
                    fillers[i].padding = 0;
                }
            }
            catch (Exception ex) {}
        }
        // updating holds back the refreshes that showFiller's setValue calls would fire; otherwise
        // storeFiller would copy the not-yet-loaded widgets over the filler just read.
        updating = true;
        showFiller(editIndex);
        updating = false;
        fillCountRadios[numFillers - 1].setSelected(true);
        // setSelected on a radio fires no action event, so a synthetic event drives fillCount and
        // the toggle visibility.
        actionPerformed(new ActionEvent(fillCountRadios[0], 0, ""));
    }

    /**
     * Copies the input widgets into fillers[editNumber], reading the decimal or the hex twin of
     * each value according to the selected radix radio.
     */
    private void storeFiller(int editNumber)
    {
        // Force text fields to commit the value
        try
        {
            // commitEdit parses each field's typed text into its value. A ParseException from any
            // one of them ends the sequence there, leaving that field and the later ones at their
            // last committed values.
            offsetSpinner.commitEdit();
            paddingSpinner.commitEdit();
            repeatsField.commitEdit();
            maxField.commitEdit();
            maxHexField.commitEdit();
            loopAtField.commitEdit();
            loopToField.commitEdit();
            loopAtHexField.commitEdit();
            loopToHexField.commitEdit();
            startField.commitEdit();
            startHexField.commitEdit();
        } catch (ParseException e1) { /* Stifle: Nothing to do! */ }

        // The spinner's SpinnerNumberModel holds Integer values, so the cast holds while that
        // model is installed.
        Integer offset = (Integer)offsetSpinner.getValue();
        Long start = null;
        String hexStart = null;
        Long repeats = null;
        Long max = null;
        String hexMax = null;
        Long incrementBy = null;
        Long loopAt = null;
        Long loopTo = null;
        String hexLoopAt = null;
        String hexLoopTo = null;
        start = startField.getLong();
        hexStart = (String)startHexField.getValue();
        repeats = repeatsField.getLong();
        max = maxField.getLong();
        hexMax = (String)maxHexField.getValue();
        incrementBy = incrementField.getLong();
        loopAt = loopAtField.getLong();
        loopTo = loopToField.getLong();
        hexLoopAt = (String)loopAtHexField.getValue();
        hexLoopTo = (String)loopToHexField.getValue();

        fillers[editNumber].offset = offset == null ? 0 : offset;
        if (decimalRadio.isSelected())
        {
            fillers[editNumber].radix = 10;
            // Narrowed to int, which keeps the low 32 bits: a start of 4294967301 is stored as 5.
            fillers[editNumber].startValue = start == null ? 0 : start.intValue();
        }
        else if (hexRadio.isSelected())
        {
            fillers[editNumber].radix = 16;
            // Hex text is parsed as a long and then narrowed: "FF" gives 255, and "FFFFFFFF" gives
            // -1.
            fillers[editNumber].startValue = hexStart == null ? 0 : (int)Long.parseLong(hexStart, 16);
        }
        // type 0 is increment mode and 1 is random mode; execute and showFiller test the same
        // values.
        if (incrementRadio.isSelected())
            fillers[editNumber].type = 0;
        else
            fillers[editNumber].type = 1;
        // In Random mode the Max field is stored in repeats, which execute passes to
        // GetRandomValues as its third argument.
        if (randomRadio.isSelected())
        {
            if (decimalRadio.isSelected())
                fillers[editNumber].repeats = max == null ? 0 : max;
            else
                fillers[editNumber].repeats = hexMax == null ? 0 : (int)Long.parseLong(hexMax, 16);
        }
        else
        {
            fillers[editNumber].repeats = repeats == null ? 0 : repeats;
        }
        fillers[editNumber].increment = incrementBy == null ? 0 : incrementBy;
        // A null loopAt marks a filler without looping; execute, saveProperties and showFiller all
        // test for that null.
        if (loopCheckBox.isSelected())
        {
            if (decimalRadio.isSelected())
            {
                fillers[editNumber].loopAt = loopAt == null ? 0L : loopAt;
                fillers[editNumber].loopTo = loopTo == null ? 0L : loopTo;
            }
            else
            {
                fillers[editNumber].loopAt = hexLoopAt == null ? 0L : Long.parseLong(hexLoopAt, 16);
                fillers[editNumber].loopTo = hexLoopTo == null ? 0L : Long.parseLong(hexLoopTo, 16);
            }
        }
        else
        {
            fillers[editNumber].loopAt = null;
            fillers[editNumber].loopTo = null;
        }
        // Padding 0 means no padding; execute pads only when padding is above 0.
        if (paddedCheckBox.isSelected())
        {
            fillers[editNumber].padding = (Integer)paddingSpinner.getValue();
        }
        else
        {
            fillers[editNumber].padding = 0;
        }
    }

    /**
     * Reverse of storeFiller: loads fillers[editNumber] into both the decimal and hex twins so
     * either radix shows the same value, then sets the radios and checkboxes.
     */
    private void showFiller(int editNumber)
    {
        offsetSpinner.setValue(fillers[editNumber].offset);

        startField.setValue(fillers[editNumber].startValue);
        // Long.toHexString gives two's-complement text for negatives, so -1 becomes
        // FFFFFFFFFFFFFFFF.
        startHexField.setValue(Long.toHexString(fillers[editNumber].startValue).toUpperCase());

        repeatsField.setValue(fillers[editNumber].repeats);
        // repeats feeds both the Repeats and Max fields because Info.repeats holds whichever value
        // the filler's mode uses.
        maxField.setValue(fillers[editNumber].repeats);
        maxHexField.setValue(Long.toHexString(fillers[editNumber].repeats).toUpperCase());
        incrementField.setValue(fillers[editNumber].increment);

        if (fillers[editNumber].radix == 16)
            hexRadio.setSelected(true);
        else
            decimalRadio.setSelected(true);
        if (fillers[editNumber].type == 0)
            incrementRadio.setSelected(true);
        else
            randomRadio.setSelected(true);

        if (fillers[editNumber].loopAt != null)
        {
            loopAtField.setValue(fillers[editNumber].loopAt);
            loopToField.setValue(fillers[editNumber].loopTo);
            loopAtHexField.setValue(Long.toHexString(fillers[editNumber].loopAt).toUpperCase());
            loopToHexField.setValue(Long.toHexString(fillers[editNumber].loopTo).toUpperCase());
            loopCheckBox.setSelected(true);
        }
        else
        {
            loopAtField.setValue(0L);
            loopToField.setValue(0L);
            loopAtHexField.setValue("0");
            loopToHexField.setValue("0");
            loopCheckBox.setSelected(false);
        }
        loopToValueLabel.setEnabled(loopToField.isEnabled());

        // A padding of 1 or less shows as unpadded, with the spinner reset to its minimum of 2.
        if (fillers[editNumber].padding > 1)
        {
            paddedCheckBox.setSelected(true);
            paddingSpinner.setValue(fillers[editNumber].padding);
            paddingSpinner.setEnabled(true);
        }
        else
        {
            paddedCheckBox.setSelected(false);
            paddingSpinner.setValue(2);
            paddingSpinner.setEnabled(false);
        }
        // baseStringLabel matches no branch in actionPerformed, so this event only refreshes field
        // visibility and, when not updating, the pattern and preview.
        actionPerformed(new ActionEvent(baseStringLabel, 0, "update"));
    }

    private final void updatePattern()
    {
        storeFiller(editIndex);

        ArrayList<Info> values = getActiveFillers();
        StringBuilder base = new StringBuilder(baseStringField.getText());
        int lastOffset = -1;
        int diff = 0;
        for (Info info : values)
        {
            // Make sure the base string is larger than the offset
            int offset = info.offset;
            // Offsets past the end are reached by appending spaces: offset 20 on a 15-character
            // base appends 5 spaces before the insert.
            if (baseStringField.getText().length() < offset)
            {
                char[] spaces = new char[offset-baseStringField.getText().length()];
                Arrays.fill(spaces, ' ');
                base.append(spaces, 0, spaces.length);
            }
            // Markers for the same offset are stacked 3 characters apart, the width of a one-digit
            // marker. A run is detected only when equal offsets come one after another in
            // getActiveFillers' order.
            if (lastOffset == offset)
            {
                diff += 3;
                base.insert(offset+diff, "{"+(info.index+1)+"}");
            }
            else
            {
                base.insert(offset, "{"+(info.index+1)+"}");
                diff = 0;
            }
            lastOffset = offset;
        }

        resultField.setText(base.toString());
    }

    /**
     * Returns count filled strings, or a short array starting with "<INVALID>" followed by
     * messages when an offset lies outside the string or assembling fails.
     */
    @Override
    public final String[] execute(int count)
    {
        // Force text fields to commit the value
        try
        {
            offsetSpinner.commitEdit();
            paddingSpinner.commitEdit();
            repeatsField.commitEdit();
            maxField.commitEdit();
            maxHexField.commitEdit();
            loopAtField.commitEdit();
            loopToField.commitEdit();
            loopAtHexField.commitEdit();
            loopToHexField.commitEdit();
            startField.commitEdit();
            startHexField.commitEdit();
        } catch (ParseException e1) { /* Stifle: Nothing to do! */ }

        storeFiller(editIndex);

        ArrayList<Info> values = getActiveFillers();
        String[][] valueLists = new String[values.size()][];
        String errMsg = null;
        for (int i = 0; i < valueLists.length; ++i)
        {
            Info info = values.get(i);
            try
            {
                // Random fillers pass start, repeats (the max) and count only, so their increment
                // and loop settings play no part.
                if (info.type == 1)
                {
                    valueLists[i] = IntegerIncrementer.GetRandomValues(info.radix, info.startValue, info.repeats, count);
                }
                else
                {
                    // Only the looping form takes loopAt.
                    // Repeats of 0 selects the form without a repeat count.
                    if (info.loopAt != null)
                        valueLists[i] = IntegerIncrementer.GetValues(info.radix, info.startValue, info.repeats, info.increment,
                            count, info.loopAt, info.loopTo);
                    else if (info.repeats > 0)
                        valueLists[i] = IntegerIncrementer.GetValues(info.radix, info.startValue, info.repeats, info.increment,
                            count);
                    else
                        valueLists[i] = IntegerIncrementer.GetValues(info.radix, info.startValue, info.increment, count);
                }
            }
            catch (IllegalArgumentException ex)
            {
                // A failing filler leaves its list entry null; only the first failure's message is
                // kept for the error result.
                ClientLog.log("SPIP.execute, Invalid filler: "+ex.getMessage());
                if (errMsg == null)
                    errMsg = ex.getMessage();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                if (errMsg == null)
                    errMsg = ex.getMessage();
            }
        }

        try
        {
            // Each output row starts from a fresh copy of the base string and receives element i
            // from every filler's value list.
            String[] temp = new String[count];
            for (int i = 0; i < count; ++i)
            {
                int lastOffset = -1;
                int wroteChar = 0;
                StringBuilder base = new StringBuilder(baseStringField.getText());

                for (int j = 0 ; j < valueLists.length; ++j)
                {
                    String value = valueLists[j][i];
                    int pad;
                    if (valueLists[j] != null)
                    {
                        // Zero-padding to the filler's width: padding 4 turns "7" into "0007", and
                        // values already that long are left alone.
                        if ((pad = values.get(j).padding) > 0 && value.length() < pad)
                        {
                            value = ("000000000000000000000000").substring(0, pad-value.length()) + value;
                        }

                        // The offset must lie within the base string
                        Info info = values.get(j);
                        // The offset is checked against the string as it grows, so values inserted
                        // earlier in the row extend the range that later fillers may use.
                        if (info.offset > base.length())
                        {
                            ClientLog.log("SPIP.execute, Invalid Filler #"+(info.index+1)+" offset="+info.offset+" is outside of the base string "+ baseStringField.getText());
                            return new String[] { "<INVALID>", "Filler #"+(info.index+1)+" offset="+info.offset+" is outside of the base string"};
                        }
                        // Consecutive fillers at the same offset are written one after another:
                        // "12" at offset 4 sets wroteChar to 2, then "AB" goes in at 6 and
                        // wroteChar becomes 4.
                        if (lastOffset != info.offset)
                        {
                            wroteChar = value.length();
                            base.insert(info.offset, value);
                        }
                        else
                        {
                            base.insert(info.offset+wroteChar, value);
                            wroteChar += value.length();
                        }
                        lastOffset = info.offset;
                    }
                }
                temp[i] = base.toString();
            }
            return temp;
        }
        catch (Exception ex)
        {
            // Any failure while assembling the rows returns "<INVALID>" with the first generation
            // message and the exception text.
            ClientLog.log("SPIP.execute "+ex);
            return new String[] { "<INVALID>", errMsg, ex.toString() };
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //
    // OVERRIDES OF METHODS FROM BASECOLUMNFILLERPANEL CLASS
    //
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void updatePreview()
    {
        try
        {
            int endingRow;
            // A non-positive row count, a negative starting row or an ending row above maxRowCount
            // all show the "Too many rows" result instead of values.
            if ((endingRow = owner.getNumberOfRows()) <= 0 || owner.getStartingRow() < 0 || owner.getEndingRow() > ColumnFillWizardPanel.maxRowCount)
            {
                owner.updatePreview(new String[] { "<INVALID>", "Too many rows"});
            }
            else
            {
                // The preview generates at most previewRows strings, however many rows will be
                // filled.
                if (endingRow > previewRows)
                    endingRow = previewRows;
                String[] preview = execute(endingRow);
                owner.updatePreview(preview);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Failures are shown in the preview as "<INVALID>" with the exception message rather
            // than being thrown to the caller.
            owner.updatePreview(new Object[] { "<INVALID>", ex.getMessage()});
        }
    }

    /**
     * Returns the first fillCount fillers sorted by Info's natural ordering. Only the list is
     * sorted, not the fillers array, so each slot stays tied to its index.
     */
    private ArrayList<Info> getActiveFillers()
    {
        ArrayList<Info> l = new ArrayList<Info>();
        for (int i = 0; i < fillCount; ++i)
            l.add(fillers[i]);
        Collections.sort(l);
        return l;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt)
    {
        final Object source = evt.getSource();

        if (updating)
            return;

        // Only the base string and the two spinners are handled here; the number fields' value
        // events go to the superclass.
        if (source == baseStringField || source == offsetSpinner || source == paddingSpinner)
        {
            if ("value".equals(evt.getPropertyName()))
            {
                updatePattern();
                updatePreview();
            }
        }
        else
            super.propertyChange (evt);
    }

    /**
     * First syncs field visibility to the radix and mode radios, then runs the branch for the
     * event source, then redraws the pattern and preview unless updating is set.
     */
    @Override
    public final void actionPerformed(ActionEvent evt)
    {
        final Object source = evt.getSource();

        // Decimal and hex twins share bounds, so exactly one of each pair is visible for the
        // selected radix.
        loopAtHexField.setVisible(hexRadio.isSelected());
        loopToHexField.setVisible(hexRadio.isSelected());
        loopAtField.setVisible(decimalRadio.isSelected());
        loopToField.setVisible(decimalRadio.isSelected());

        // Only show repeats field when Increment mode is selected
        repeatsField.setVisible(incrementRadio.isSelected());
        startField.setVisible(decimalRadio.isSelected());
        startHexField.setVisible(hexRadio.isSelected());
        maxField.setVisible(randomRadio.isSelected() && decimalRadio.isSelected());
        maxHexField.setVisible(randomRadio.isSelected() && hexRadio.isSelected());

        // Branch order matters here. The named radios are tested before the generic JRadioButton
        // branch. Because JRadioButton extends JToggleButton, the filler count radios must also be
        // caught before the edit-toggle branch.
        if (source == loopCheckBox)
        {
            loopToValueLabel.setEnabled(loopCheckBox.isSelected());
            loopAtField.setEnabled(loopToValueLabel.isEnabled());
            loopToField.setEnabled(loopToValueLabel.isEnabled());
            loopAtHexField.setEnabled(loopToValueLabel.isEnabled());
            loopToHexField.setEnabled(loopToValueLabel.isEnabled());
            updatePreview();
        }
        else if (source == paddedCheckBox)
        {
            paddingSpinner.setEnabled(paddedCheckBox.isSelected());
            updatePreview();
        }
        else if (source == hexRadio)
        {
            // Before switching to Hex display, force text fields to commit the value
            try
            {
                startField.commitEdit();
                maxField.commitEdit();
                loopAtField.commitEdit();
                loopToField.commitEdit();
            } catch (ParseException e1) { /* Stifle: Nothing to do! */ }

            Long start = startField.getLong();
            if (start != null)
            {
                // The start value is converted with int hex, so -1 becomes FFFFFFFF, while max and
                // the loop values use long hex.
                startHexField.setValue(Integer.toHexString(start.intValue()).toUpperCase());
            }

            Long max = maxField.getLong();
            if (max != null)
            {
                maxHexField.setValue(Long.toHexString(max).toUpperCase());
            }

            Long loopAt = loopAtField.getLong();
            if (loopAt != null)
            {
                loopAtHexField.setValue(Long.toHexString(loopAt).toUpperCase());
            }

            Long loopTo = loopToField.getLong();
            if (loopTo != null)
            {
                loopToHexField.setValue(Long.toHexString(loopTo).toUpperCase());
            }
            updatePreview();
        }
        else if (source == decimalRadio)
        {
            // Before switching to Decimal display, force hex fields to commit the value
            try
            {
                startHexField.commitEdit();
                maxHexField.commitEdit();
                loopAtHexField.commitEdit();
                loopToHexField.commitEdit();
            } catch (ParseException e1) { /* Stifle: Nothing to do! */ }

            Object temp = startHexField.getValue();
            if (temp != null)
            {
                // Hex text is read as a long, so "FFFFFFFF" becomes 4294967295.
                startField.setValue(Long.parseLong(temp.toString(), 16));
            }

            temp = maxHexField.getValue();
            if (temp != null)
            {
                maxField.setValue(Long.parseLong(temp.toString(), 16));
            }

            temp = loopAtHexField.getValue();
            if (temp != null)
            {
                loopAtField.setValue(Long.parseLong(temp.toString(), 16));
            }

            temp = loopToHexField.getValue();
            if (temp != null)
            {
                loopToField.setValue(Long.parseLong(temp.toString(), 16));
            }
            startField.setVisible(true);
            startHexField.setVisible(false);
            updatePreview();
        }
        else if (source == saveButton || source == openButton)
        {
            // Let the action listener handle the save or open
        }
        else if (source == builtinButton)
        {
            // The built-in button's choice is applied through loadProperties; a null result leaves
            // the panel unchanged.
            final Properties props = builtinButton.getSelectedProperties();
            if (props != null)
            {
                ClientLog.log("SPIP.applied Built-In Filler");
                loadProperties(props);
            }
        }
        else if (source == incrementRadio || source == randomRadio)
        {
            // Random mode relabels Starting Value and Repeats as Min and Max and disables the loop
            // and increment inputs; Increment mode restores them, with the loop fields following
            // the checkbox.
            if (incrementRadio.isSelected())
            {
                startingValueLabel.setText("Starting Value");
                repeatsLabel.setText("# of Repeats");
                loopCheckBox.setEnabled(true);
                incrementLabel.setEnabled(true);
                incrementField.setEnabled(true);
                loopToValueLabel.setEnabled(loopCheckBox.isSelected());
                loopAtField.setEnabled(loopToValueLabel.isEnabled());
                loopToField.setEnabled(loopToValueLabel.isEnabled());
                loopAtHexField.setEnabled(loopToValueLabel.isEnabled());
                loopToHexField.setEnabled(loopToValueLabel.isEnabled());
            }
            else
            {
                startingValueLabel.setText("Min");
                repeatsLabel.setText("Max");
                loopCheckBox.setEnabled(false);
                loopAtField.setEnabled(false);
                loopToField.setEnabled(false);
                loopAtHexField.setEnabled(false);
                loopToHexField.setEnabled(false);
                loopToValueLabel.setEnabled(false);
                incrementLabel.setEnabled(false);
                incrementField.setEnabled(false);
            }
            updatePreview();
        }
        else if (source instanceof JRadioButton)
        {
            // Edit fill toggles are enabled up to the number of fills selected
            // ie. if 3 is selected then 1, 2, and 3 should be enabled
            boolean found = false;
            // Walks from 5 down to 1. Once the selected count is found, every lower toggle is
            // enabled too. A selected toggle that becomes hidden hands selection and editing to
            // filler 1.
            for (int i = FILLER_LABELS.length-1; i >= 0; --i)
            {
                // With the third count radio selected, toggles 5 and 4 are disabled and hidden,
                // i=2 sets fillCount to 3, and toggles 3, 2 and 1 stay enabled.
                if (!found && fillCountRadios[i].isSelected())
                {
                    fillCount = i+1;
                    found = true;
                }
                fillEditToggles[i].setEnabled(found);
                fillEditToggles[i].setVisible(fillEditToggles[i].isEnabled());
                if (fillEditToggles[i].isSelected() && !fillEditToggles[i].isEnabled())
                {
                    fillEditToggles[0].setSelected(true);
                    // Re-entering with toggle 1 as the source stores the now-hidden filler and
                    // loads filler 1 into the widgets.
                    actionPerformed(new ActionEvent(fillEditToggles[0], 0, ""));
                }
            }
        }
        else if (source instanceof JToggleButton)
        {
            for (int i = 0; i < FILLER_LABELS.length; ++i)
            {
                // Switch which filler is being edited to the newly selected
                if (fillEditToggles[i] == source)
                {
                    // updating keeps showFiller's setValue events from running storeFiller against
                    // the new editIndex before the widgets are loaded.
                    updating = true;
                    storeFiller(editIndex);
                    editIndex = i;
                    showFiller(editIndex);
                    updating = false;
                    fillOffsetLabel.setText("Fill "+fillEditToggles[i].getText()+" Offset");
                    // A synthetic event from the increment radio reruns the mode branch, so the
                    // labels and enabled inputs match the loaded filler's type.
                    actionPerformed(new ActionEvent(incrementRadio, 0, ""));
                }
            }
        }
        if (!updating)
        {
            updatePattern();
            updatePreview();
        }
    }

    @Override
    public final void stateChanged(ChangeEvent e)
    {
        // Spinner steps arrive here and refresh like other edits unless updating is set.
        if (!updating)
        {
            updatePattern();
            updatePreview();
        }
    }
}
