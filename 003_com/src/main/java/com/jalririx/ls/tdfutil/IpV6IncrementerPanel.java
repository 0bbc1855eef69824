/*
 * A Swing panel that collects the settings for filling a table column with a series of IPv6
 * addresses: a starting address, a repeat count, an increment, and an optional prefix length that
 * keeps the values inside one subnet. execute(rowCount) commits any pending edits, checks the row
 * count and passes the settings to IpV6AddressIncrementer.GetValues. On failure it returns a
 * two-element array whose first element is "<INVALID>" and whose second is the reason. The three
 * listener methods call the inherited updatePreview whenever an input changes. The checkbox
 * handler also switches the prefix controls on or off.
 */
package com.jalririx.ls.tdfutil;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is its own listener: the checkbox reports through ActionListener and the spinners
 * through ChangeListener. propertyChange is overridden so that events from sources it does not
 * handle fall through to the base class.
 */
public final class IpV6IncrementerPanel extends BaseColumnFillerPanel implements ActionListener, ChangeListener
{

   private final JLabel prefixBitsLabel = new JLabel();
   private final JLabel startingValueLabel = new JLabel();
   /**
    * The field is built with a character class of hex digits, colons and dots, which covers plain
    * IPv6 text and forms that end in a dotted IPv4 part.
    */
   private final RegExTextField startingIpField = new RegExTextField("[0-9a-fA-F:.]");
   private final JCheckBox loopAtSubnetCheckBox = new JCheckBox();
   private final JLabel repeatsLabel = new JLabel();
   private final JLabel incrementLabel = new JLabel();
   private final JSpinner repeatsSpinner = new JSpinner();
   private final JSpinner incrementSpinner = new JSpinner();
   private final JSpinner prefixBitsSpinner = new JSpinner();

   /**
    * The two try blocks each catch Throwable, so a failure in the first block does not stop the
    * spinner defaults from being set. initComponents runs in both blocks, and the models it
    * installs start at the same values 0, 1 and 64.
    */
   public IpV6IncrementerPanel(Owner owner)
   {
      super(owner);

      try
      {
         startingIpField.setValue("2002::1:fff0");
         initComponents();
      }
      catch (Throwable e)
      {
         e.printStackTrace();
      }

      try
      {
         repeatsSpinner.setValue(0);
         incrementSpinner.setValue(1);
         prefixBitsSpinner.setValue(64);
         initComponents();
      }
      catch (Throwable e)
      {
         e.printStackTrace();
      }

   }

   /**
    * The cast throws ClassCastException if basePanel is a different filler panel. Only the
    * starting address and the checkbox state are copied, so the spinner values stay as they are.
    */
   public void updateDisplay(BaseColumnFillerPanel basePanel)
   {
      IpV6IncrementerPanel panel = (IpV6IncrementerPanel) basePanel;
      this.startingIpField.setText(panel.startingIpField.getText());
      this.loopAtSubnetCheckBox.setSelected(panel.loopAtSubnetCheckBox.isSelected());
   }

   /**
    * Method for instantiating components, setting their properties, and
    * adding listeners.
    * 
    * @throws Exception
    */
   private final void initComponents() throws Exception
   {
      // With a null layout every component is placed by its setBounds coordinates, and the panel
      // computes no size of its own, so a preferred size of 400x200 is given explicitly.
      setLayout(null);
      this.setPreferredSize(new Dimension(400, 200));

      add(prefixBitsLabel);
      prefixBitsLabel.setText("Bits in IPv6 Prefix");
      prefixBitsLabel.setBounds(10, 60, 124, 20);
      // The prefix label and spinner start disabled, and actionPerformed enables them only while
      // the loop checkbox is checked.
      prefixBitsLabel.setEnabled(false);

      add(startingValueLabel);
      startingValueLabel.setText("Starting Value");
      startingValueLabel.setBounds(10, 10, 124, 20);

      add(startingIpField);
      startingIpField.setBounds(135, 10, 199, 20);
      startingIpField.setToolTipText("Starting IP Address, will not be used if NetID or Broadcast");

      add(loopAtSubnetCheckBox);
      loopAtSubnetCheckBox.setMargin(new Insets(0, 0, 0, 0));
      loopAtSubnetCheckBox.setText("Loop at Subnet Boundary (Stay in Subnet)");
      loopAtSubnetCheckBox.setBounds(10, 35, 324, 20);
      loopAtSubnetCheckBox.addActionListener(this);

      // Property changes on the address field reach propertyChange, which refreshes the preview.
      startingIpField.addPropertyChangeListener(this);

      add(repeatsLabel);
      repeatsLabel.setText("# of Repeats");
      repeatsLabel.setBounds(10, 85, 124, 20);

      add(incrementLabel);
      incrementLabel.setText("Increment");
      incrementLabel.setToolTipText(Strings.InBoldHtml("Number of addresses to increment by each time"));
      incrementLabel.setBounds(10, 110, 124, 20);

      add(repeatsSpinner);
      repeatsSpinner.setBounds(135, 85, 100, 20);
      // The allowed ranges are 0..65535 repeats, 1..65535 for the increment and 0..128 prefix
      // bits, since an IPv6 address has 128 bits.
      repeatsSpinner.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
      repeatsSpinner.addPropertyChangeListener(this);
      repeatsSpinner.addChangeListener(this);

      add(incrementSpinner);
      incrementSpinner.setBounds(135, 110, 100, 20);
      incrementSpinner.setModel(new SpinnerNumberModel(1, 1, 65535, 1));
      incrementSpinner.addPropertyChangeListener(this);
      incrementSpinner.addChangeListener(this);

      add(prefixBitsSpinner);
      prefixBitsSpinner.setBounds(135, 60, 100, 20);
      prefixBitsSpinner.setModel(new SpinnerNumberModel(64, 0, 128, 1));
      prefixBitsSpinner.addPropertyChangeListener(this);
      prefixBitsSpinner.addChangeListener(this);
      prefixBitsSpinner.setEnabled(false);

      repeatsSpinner.setToolTipText(Strings.GTEandLTE("# of times to repeat the value", "0", "65535"));
      incrementSpinner.setToolTipText(Strings.GTEandLTE("Amount to increase/decrease value", "1", "65535"));

      prefixBitsSpinner.setToolTipText(Strings.GTEandLTE("Bits in IPv6 prefix (subnet mask)", "0", "128"));

      StyleUtil.Apply(this, true);
   }

   public String[] execute(int rowCount)
   {
      try
      {
         // Committing the edits makes text that was typed but not yet committed count. A
         // ParseException is ignored, which leaves the last committed values in place.
         startingIpField.commitEdit();
         prefixBitsSpinner.commitEdit();
         repeatsSpinner.commitEdit();
         incrementSpinner.commitEdit();
      }
      catch (ParseException e)
      {
      }

      final String startValueStr = startingIpField.getString();
      final int numRepeats = (Integer) repeatsSpinner.getValue();
      final int increment = (Integer) incrementSpinner.getValue();

      // The row count is checked before any address is generated. For example, rowCount 0 returns
      // {"<INVALID>", "Invalid row selection"}.
      if (rowCount > ColumnFillWizardPanel.maxRowCount)
      {
         return new String[] { "<INVALID>", "Too many rows" };
      }
      else
      if (rowCount <= 0)
      {
         return new String[] { "<INVALID>", "Invalid row selection" };
      }

      try
      {
         final boolean checked = loopAtSubnetCheckBox.isSelected();
         // When the box is unchecked, 0 is passed whatever the spinner shows. When it is checked
         // with the spinner at 64, 64 is passed together with checked=true.
         final int subnetSize = checked ? ((Integer) prefixBitsSpinner.getValue()) : 0;

         return IpV6AddressIncrementer.GetValues(startValueStr, subnetSize, checked, numRepeats,
               increment, rowCount);
      }
      catch (IllegalArgumentException e)
      {
         // A rejected setting, such as an unparsable start address, is logged, and its message
         // becomes the second element of the returned pair.
         ClientLog.log("IRP.execute, Invalid filler: " + e.getMessage());
         return new String[] { "<INVALID>", e.getMessage() };
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return new String[] { "<INVALID>", e.getMessage() };
      }

   }

   public void propertyChange(final PropertyChangeEvent evt)
   {
      final Object source = evt.getSource();
      // Only the address field and the prefix spinner refresh the preview here. Property events
      // from the repeats and increment spinners go to the base class, and their value changes
      // arrive through stateChanged instead.
      if ((source == startingIpField) || (source == prefixBitsSpinner))
      {
         updatePreview();
      }
      else
      {
         super.propertyChange(evt);
      }
   }

   public void actionPerformed(ActionEvent event)
   {
      if (event.getSource() == loopAtSubnetCheckBox)
      {
         prefixBitsLabel.setEnabled(loopAtSubnetCheckBox.isSelected());
         // The spinner takes its enabled state from the label, so the two always switch together.
         prefixBitsSpinner.setEnabled(prefixBitsLabel.isEnabled());

         updatePreview();
      }
   }

   public void stateChanged(ChangeEvent e)
   {
      // Every spinner value change rebuilds the preview.
      updatePreview();
   }
}
