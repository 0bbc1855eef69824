/*
 * A Swing panel that edits a TLS profile: SSL/TLS version boxes, a two-column cipher checklist,
 * either certificate/key test data files or pre-shared key fields, an SNI hostname, and HTTPS
 * connection-rate options. loadProfile copies the caller's TlsInfo into the private working copy
 * `profile`, sets every widget from it, runs actionPerformed once to apply the enable and
 * visibility rules, and fills the cipher table. After that, user clicks go through
 * actionPerformed, which updates `profile` and reloads the table whenever a change affects which
 * ciphers are available. The cipher check marks live only in `profile.ciphers`, which both the
 * table model and the panel read. saveProfile validates the widgets and writes them into the
 * caller's TlsInfo, returning null on success or an error message.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.tcprofile.TlsInfo;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public final class TlsProfilePanel extends JPanel implements ActionListener
{
  /**
   * Shared by both file panes: they take binary files only, refuse CSV and new files, and filter
   * names by certificate file extension.
   */
  private static final TestDataFilePane.Attr dataFileAttr;

  static
  {
    dataFileAttr = new TestDataFilePane.Attr();
    dataFileAttr.canBeBinary = true;
    dataFileAttr.canBeText = false;
    dataFileAttr.notCsv = true;
    dataFileAttr.allowNew = false;
    dataFileAttr.embedded = false;
    dataFileAttr.csvSpec = null;
    dataFileAttr.filenameRegex = ".*(pem|cer|crt|der|pfx|p12|p7b|p7c)";
    dataFileAttr.filenameDescription = "X509 Certificate files (*.pem,*.cer,*.crt,*.der,*.pfx,*.p12,*.p7b,*.p7c)";
  }

  /**
   * Builds an enabled panel with no ProfileContext; the protocol checks in loadProfile and
   * actionPerformed call context.getProtocol() without a null check.
   */
  public TlsProfilePanel()
  {
    this(null, true);
  }
  /**
   * Any failure while building the widgets is printed and swallowed, so the constructor always
   * returns, possibly with a partly built panel.
   */
  public TlsProfilePanel(ProfileContext context, boolean enabled)
  {
    new ButtonGroup();
    new ButtonGroup();
    this.context = context;
    this.enabled = enabled;
    try
    {
      jbInit();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
  /**
   * Deals the listed ciphers into two lists shown side by side: columns 0 and 1 are the check box
   * and name from enabledCiphers, and columns 2 and 3 come from disabledCiphers. The list names do
   * not mean on or off; loadCiphers alternates between them. The check state is not stored here
   * but read from and written to profile.ciphers by cipher id.
   */
  final class CipherTableModel extends AbstractTableModel
  {
    final ArrayList<IdNamePair> enabledCiphers = new ArrayList<IdNamePair>();
    final ArrayList<IdNamePair> disabledCiphers = new ArrayList<IdNamePair>();

    /**
     * Writes a toggled check box into profile.ciphers for that row's cipher; the row-size guards
     * ignore the empty right-hand cell on the last row.
     */
    @Override
    public final void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
      if (columnIndex == 0 && aValue instanceof Boolean && rowIndex < enabledCiphers.size())
      {
        profile.ciphers[enabledCiphers.get(rowIndex).getId()] = (Boolean) aValue;
        this.fireTableRowsUpdated(rowIndex, rowIndex);
      }
      else if (columnIndex == 2 && aValue instanceof Boolean && rowIndex < disabledCiphers.size())
      {
        profile.ciphers[disabledCiphers.get(rowIndex).getId()] = (Boolean) aValue;
        this.fireTableRowsUpdated(rowIndex, rowIndex);
      }
    }

    /**
     * The left check box is always editable, and the right one only where the right list has a
     * cipher on that row; the name columns are read-only.
     */
    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex)
    {
      if (columnIndex == 0 || (columnIndex == 2 && disabledCiphers.size() > rowIndex))
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    /**
     * Returning Boolean for columns 0 and 2 makes JTable use its check-box renderer and editor for
     * them.
     */
    @Override
    public final Class<?> getColumnClass(int columnIndex)
    {
      if (columnIndex == 0 || columnIndex == 2)
      {
        return Boolean.class;
      }
      return String.class;
    }
    @Override
    public final String getColumnName(int column)
    {
      return columnNames[column];
    }
    @Override
    public final int getColumnCount()
    {
      return columnNames.length;
    }
    /**
     * The left list is filled first, so it is never shorter than the right one and sets the row
     * count. For example, 5 ciphers give 3 rows, with the right side of row 2 empty.
     */
    @Override
    public final int getRowCount()
    {
      return enabledCiphers.size();
    }
    /**
     * Missing right-hand cells return an empty string rather than a Boolean, which prepareRenderer
     * uses to draw them without a check box.
     */
    @Override
    public final Object getValueAt(int rowIndex, int columnIndex)
    {
      if (columnIndex == 1)
      {
        return enabledCiphers.get(rowIndex).getName();
      }
      else if (columnIndex == 3)
      {
        if (disabledCiphers.size() > rowIndex)
        {
          return disabledCiphers.get(rowIndex).getName();
        }
        else
        {
          return "";
        }
      }
      else if (columnIndex == 0 && enabledCiphers.size() > rowIndex)
      {
        return profile.ciphers[enabledCiphers.get(rowIndex).getId()];
      }
      else if (columnIndex == 2)
      {
        if (disabledCiphers.size() > rowIndex)
        {
          return profile.ciphers[disabledCiphers.get(rowIndex).getId()];
        }
        else
        {
          return "";
        }
      }
      return null;
    }
  }

  /**
   * A JTable over CipherTableModel with fixed 25-pixel check-box columns. firstCount and
   * secondCount hold the list sizes from the last loadCiphers call and are read by applySelection
   * and the row shading.
   */
  final class CipherTable extends JTable
  {
    private final CipherTableModel model;
    private int firstCount;
    private int secondCount;

    public CipherTable()
    {
      model = new CipherTableModel();
      firstCount = 0;
      secondCount = 0;
      setModel(model);
      getColumnModel().getColumn(0).setPreferredWidth(25);
      getColumnModel().getColumn(0).setMaxWidth(25);
      getColumnModel().getColumn(0).setMinWidth(25);
      getColumnModel().getColumn(0).setResizable(false);
      getColumnModel().getColumn(2).setPreferredWidth(25);
      getColumnModel().getColumn(2).setMaxWidth(25);
      getColumnModel().getColumn(2).setMinWidth(25);
      getColumnModel().getColumn(2).setResizable(false);
      setShowGrid(false);
    }

    /**
     * Goes through TlsInfo.CIPHERS in index order and keeps each cipher that
     * profile.isCipherAvailable accepts; when onlySelected is set it keeps only the checked ones.
     * Kept ciphers alternate left, right, left, so 4 kept ciphers give A and C on the left and B
     * and D on the right.
     */
    final void loadCiphers(boolean onlySelected)
    {
      model.enabledCiphers.clear();
      model.disabledCiphers.clear();
      boolean first = true;
      for (int t = 0; t < TlsInfo.CIPHERS.length; t++)
      {
        if (profile.isCipherAvailable(t))
        {
          if (!onlySelected || profile.ciphers[t])
          {
            IdNamePair p = TlsInfo.CIPHERS[t];
            if (first)
            {
              model.enabledCiphers.add(p);
            }
            else
            {
              model.disabledCiphers.add(p);
            }
            first = !first;
          }
        }
      }
      // Counts are taken after the lists are filled so the renderer and applySelection see the
      // same split as the model.
      firstCount = model.enabledCiphers.size();
      secondCount = model.disabledCiphers.size();
      model.fireTableDataChanged();
    }

    /**
     * Copies the check state of every cipher now in the table into tcProfile.ciphers and reports
     * whether at least one is checked. Ciphers not listed (unavailable, or unchecked and hidden by
     * the filter) keep whatever value tcProfile already had.
     */
    final boolean applySelection(TlsInfo tcProfile)
    {
      boolean foundOne = false;
      for (int t = 0; t < model.enabledCiphers.size(); t++)
      {
        IdNamePair p = model.enabledCiphers.get(t);
        boolean value = profile.ciphers[p.getId()] && t < firstCount;
        if (value)
        {
          foundOne = true;
        }
        tcProfile.ciphers[p.getId()] = value;
      }
      for (int t = 0; t < model.disabledCiphers.size(); t++)
      {
        IdNamePair p = model.disabledCiphers.get(t);
        boolean value = profile.ciphers[p.getId()] && t < secondCount;
        if (value)
        {
          foundOne = true;
        }
        tcProfile.ciphers[p.getId()] = value;
      }
      return foundOne;
    }
    /**
     * Sets every entry of profile.ciphers, including ciphers that are not listed, and redraws
     * without rebuilding the lists, so the only-selected filter is not reapplied here.
     */
    final void selectAll(boolean value)
    {
      Arrays.fill(profile.ciphers, value);
      model.fireTableDataChanged();
    }

    /**
     * An empty right-hand cell is given the column-3 text renderer so no check box is drawn.
     * Unselected rows get a light grey background past the count for their half. For example, with
     * counts 3 and 2, row 2 is grey on the right and white on the left.
     */
    @Override
    public final Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
      if (column == 2 && !(getValueAt(row, column) instanceof Boolean))
      {
        // empty checkbox cell: render it like the text column
        column = 3;
        renderer = getCellRenderer(row, column);
      }
      Component comp = super.prepareRenderer(renderer, row, column);
      if (!getSelectionModel().isSelectedIndex(row))
      {
        if ((column <= 1 && row >= firstCount) || (column > 1 && row >= secondCount))
        {
          comp.setBackground(Color.lightGray);
        }
        else {
          comp.setBackground(Color.white);
        }
      }
      return comp;
    }
  }

  /**
   * Headers for the two check-box/name pairs; the model returns their count as the column count.
   */
  public final static String[] columnNames = new String[]{"X", "Cipher", "X", "Cipher"};
  private final ProfileContext context;
  /**
   * When false, saveProfile returns null without writing anything and actionPerformed leaves the
   * option widgets disabled.
   */
  private boolean enabled = true;
  /**
   * True when the context protocol is fb_https; it forces the two-armed encryption box on.
   */
  private boolean fbHttps = false;
  /**
   * Current certificate and key file references for the Select... button mode; id -1 and an empty
   * name mean nothing has been chosen, which saveProfile rejects.
   */
  private IdNamePair certDataFile = new IdNamePair(-1, "");
  private IdNamePair keyDataFile = new IdNamePair(-1, "");
  /**
   * Working copy of the profile being edited. Its version and PSK flags decide cipher
   * availability, and its ciphers array holds the table's check marks until saveProfile copies
   * them out.
   */
  private final TlsInfo profile = new TlsInfo();
  private final JPanel optionsPanel = new JPanel();
  private final JLabel sslVersionLabel = new JLabel();
  private final JCheckBox sslv3Box = new JCheckBox();
  private final JCheckBox tlsv1Box = new JCheckBox();
  private final JCheckBox tlsv11Box = new JCheckBox();
  private final JCheckBox tlsv12Box = new JCheckBox();
  private final JCheckBox tlsv13Box = new JCheckBox();
  private final JLabel certFileLabel = new JLabel();
  private final CipherTable cipherTable = new CipherTable();
  private final JScrollPane cipherScroll = new JScrollPane();
  private final JCheckBox onlySelectedBox = new JCheckBox();
  private final JButton certSelectButton = new JButton();
  private final JTextField certFileField = new JTextField();
  private final JLabel cipherLabel = new JLabel();
  private final TestDataFilePane certFilePane = new TestDataFilePane(dataFileAttr);
  private final JLabel keyFileLabel = new JLabel();
  private final JButton keySelectButton = new JButton();
  private final JTextField keyFileField = new JTextField();
  private final TestDataFilePane keyFilePane = new TestDataFilePane(dataFileAttr);
  private final JCheckBox selectAllBox = new JCheckBox();
  private final JCheckBox twoArmedBox = new JCheckBox();
  private final JCheckBox sniBox = new JCheckBox("Server Name Indication");
  /**
   * Accepts only letters, digits, dots and hyphens, up to 128 characters.
   */
  private final RegExTextField hostnameField = new RegExTextField("[a-zA-Z0-9.\\-]", 128);
  private final JCheckBox pskBox = new JCheckBox();
  private final JLabel pskLabel = new JLabel();
  /**
   * Accepts hex digits and 'x', up to 66 characters, which is "0x" plus the 64 hex digits that
   * saveProfile allows.
   */
  private final RegExTextField pskField = new RegExTextField("[a-fA-F0-9x]", 66);
  private final JLabel pskIdentityLabel = new JLabel();
  private final JTextField pskIdentityField = new JTextField(255);
  private final JCheckBox pskHintBox = new JCheckBox();
  private final JTextField pskHintField = new JTextField(255);
  private final JPanel basicPanel = new JPanel();
  private final JPanel certPanel = new JPanel();
  private final JPanel pskPanel = new JPanel();
  private final JCheckBox autoDownloadBox = new JCheckBox("Auto Download Certificate");
  private final JPanel rateGroupPanel = new JPanel();
  private final JCheckBox rateLimitBox = new JCheckBox("Limit Connection Rate (flows/s)");
  /**
   * A 4-digit field for the rate, enough for the 2500 flows/s upper limit checked in saveProfile.
   */
  private final LongTextField rateField = new LongTextField(4, false);
  private final JCheckBox sendAfterTlsBox = new JCheckBox("Send Data After All TLS Established");

  /**
   * Lays out the panel with absolute bounds. The options go at the top, the cipher table in the
   * center and the HTTPS rate group at the bottom. certPanel and pskPanel sit in the same flow
   * panel, and actionPerformed shows only one of them at a time.
   */
  private void jbInit()
  {
    this.setLayout(new BorderLayout());
    this.add(optionsPanel, BorderLayout.NORTH);
    optionsPanel.setLayout(null);
    optionsPanel.setPreferredSize(new Dimension(500, 205));
    optionsPanel.setMaximumSize(new Dimension(500, 205));
    basicPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    basicPanel.setBounds(new Rectangle(5, 30, 700, 70));
    optionsPanel.add(basicPanel);
    certPanel.setLayout(null);
    certPanel.setPreferredSize(new Dimension(700, 70));
    basicPanel.add(certPanel);
    pskPanel.setLayout(null);
    pskPanel.setPreferredSize(new Dimension(700, 70));
    basicPanel.add(pskPanel);
    keyFilePane.setBounds(new Rectangle(191, 50, 370, 20));
    certPanel.add(keyFilePane);
    StyleUtil.Apply(keySelectButton);
    keySelectButton.setBounds(new Rectangle(481, 50, 85, 20));
    certPanel.add(keySelectButton);
    keySelectButton.setText("Select...");
    keySelectButton.addActionListener(this);
    StyleUtil.Apply(sslVersionLabel);
    sslVersionLabel.setBounds(new Rectangle(5, 130, 100, 20));
    optionsPanel.add(sslVersionLabel);
    sslVersionLabel.setText("SSL Version(s)   ");
    StyleUtil.Apply(sslv3Box);
    sslv3Box.setBounds(new Rectangle(105, 130, 70, 20));
    optionsPanel.add(sslv3Box);
    sslv3Box.setText("SSLv3 ");
    sslv3Box.addActionListener(this);
    StyleUtil.Apply(sniBox);
    sniBox.setBounds(new Rectangle(5, 5, 180, 20));
    optionsPanel.add(sniBox);
    sniBox.addActionListener(this);
    sniBox.setToolTipText(Strings.InHtml("Requires TLSv1"));
    StyleUtil.Apply(certFileLabel);
    certFileLabel.setBounds(new Rectangle(0, 25, 180, 20));
    certPanel.add(certFileLabel);
    certFileLabel.setText("Certificate Test Data File");
    StyleUtil.Apply(hostnameField);
    hostnameField.setBounds(new Rectangle(200, 5, 285, 20));
    hostnameField.setToolTipText(Strings.InHtml("Enter hostname to report for server, up to 128 characters"));
    optionsPanel.add(hostnameField);
    StyleUtil.Apply(certFileField);
    certFileField.setBounds(new Rectangle(191, 25, 285, 20));
    certPanel.add(certFileField);
    certFileField.setEditable(false);
    certFileField.setBackground(Color.white);
    certFilePane.setBounds(new Rectangle(191, 25, 370, 20));
    certPanel.add(certFilePane);
    StyleUtil.Apply(certSelectButton);
    certSelectButton.setBounds(new Rectangle(481, 25, 85, 20));
    certPanel.add(certSelectButton);
    certSelectButton.setText("Select...");
    certSelectButton.addActionListener(this);
    StyleUtil.Apply(keyFileLabel);
    keyFileLabel.setBounds(new Rectangle(0, 50, 180, 20));
    certPanel.add(keyFileLabel);
    keyFileLabel.setText("Private Key Test Data File");
    StyleUtil.Apply(keyFileField);
    keyFileField.setBounds(new Rectangle(191, 50, 285, 20));
    certPanel.add(keyFileField);
    keyFileField.setEditable(false);
    keyFileField.setBackground(Color.white);
    StyleUtil.Apply(tlsv1Box);
    tlsv1Box.setBounds(new Rectangle(105, 155, 70, 20));
    optionsPanel.add(tlsv1Box);
    tlsv1Box.setText("TLSv1");
    tlsv1Box.addActionListener(this);
    StyleUtil.Apply(autoDownloadBox);
    autoDownloadBox.setBounds(new Rectangle(0, 0, 200, 20));
    autoDownloadBox.addActionListener(this);
    certPanel.add(autoDownloadBox);
    autoDownloadBox.setToolTipText("Only for Data Protocol = https");
    StyleUtil.Apply(tlsv11Box);
    tlsv11Box.setBounds(new Rectangle(175, 155, 70, 20));
    optionsPanel.add(tlsv11Box);
    tlsv11Box.setText("TLSv1.1");
    tlsv11Box.addActionListener(this);
    StyleUtil.Apply(tlsv12Box);
    tlsv12Box.setBounds(new Rectangle(245, 155, 70, 20));
    optionsPanel.add(tlsv12Box);
    tlsv12Box.setText("TLSv1.2");
    tlsv12Box.addActionListener(this);
    StyleUtil.Apply(tlsv13Box);
    tlsv13Box.setBounds(new Rectangle(315, 155, 70, 20));
    optionsPanel.add(tlsv13Box);
    tlsv13Box.setText("TLSv1.3");
    tlsv13Box.addActionListener(this);
    StyleUtil.Apply(twoArmedBox);
    twoArmedBox.setText("Performance Two-Armed Encryption");
    twoArmedBox.setBounds(new Rectangle(5, 105, 231, 20));
    optionsPanel.add(twoArmedBox);
    twoArmedBox.setToolTipText(Strings.InHtml("Improved performance, requires Landslide client and server (mandatory for fb_https)"));
    twoArmedBox.addActionListener(this);
    StyleUtil.Apply(cipherLabel);
    cipherLabel.setBounds(new Rectangle(5, 180, 100, 20));
    optionsPanel.add(cipherLabel);
    cipherLabel.setText("Select Ciphers   ");
    StyleUtil.Apply(selectAllBox);
    optionsPanel.add(selectAllBox);
    selectAllBox.setText("Select All");
    selectAllBox.setBounds(new Rectangle(105, 180, 100, 20));
    selectAllBox.addActionListener(this);
    StyleUtil.Apply(onlySelectedBox);
    onlySelectedBox.setBounds(new Rectangle(210, 180, 194, 20));
    optionsPanel.add(onlySelectedBox);
    onlySelectedBox.setText("Only Display Selected Ciphers");
    onlySelectedBox.addActionListener(this);
    StyleUtil.Apply(pskBox);
    pskBox.setText("Enable Pre-Shared Key Cipher Suites");
    pskBox.setToolTipText(Strings.InHtml("Requires TLSv1.2, will disable all other SSL/TLS versions, ULP Protocol is not supported"));
    pskBox.setBounds(new Rectangle(283, 105, 269, 20));
    pskBox.addActionListener(this);
    optionsPanel.add(pskBox);
    StyleUtil.Apply(pskLabel);
    pskLabel.setText("Pre-Shared Key");
    pskLabel.setBounds(new Rectangle(0, 0, 180, 20));
    pskPanel.add(pskLabel);
    StyleUtil.Apply(pskField);
    pskField.setToolTipText(Strings.InHtml("1 - 32 Hex bytes"));
    pskField.setBounds(new Rectangle(195, 0, 500, 20));
    pskPanel.add(pskField);
    StyleUtil.Apply(pskIdentityLabel);
    pskIdentityLabel.setText("PSK Identity");
    pskIdentityLabel.setBounds(new Rectangle(0, 25, 180, 20));
    pskPanel.add(pskIdentityLabel);
    StyleUtil.Apply(pskIdentityField);
    pskIdentityField.setToolTipText(Strings.InHtml("1 - 255 characters"));
    pskIdentityField.setBounds(new Rectangle(195, 25, 500, 20));
    pskPanel.add(pskIdentityField);
    StyleUtil.Apply(pskHintBox);
    pskHintBox.setText("PSK Identity Hint (for Server)");
    pskHintBox.setBounds(new Rectangle(0, 50, 180, 20));
    pskHintBox.addActionListener(this);
    pskPanel.add(pskHintBox);
    StyleUtil.Apply(pskHintField);
    pskHintField.setToolTipText(Strings.InHtml("1 - 255 characters, only applies to the Network Host"));
    pskHintField.setBounds(new Rectangle(195, 50, 500, 20));
    pskPanel.add(pskHintField);
    this.add(rateGroupPanel, BorderLayout.SOUTH);
    rateGroupPanel.setLayout(null);
    rateGroupPanel.setBorder(StyleUtil.CreateTitledBorder("Only applies for Traffic Start == 'When All Sessions Established'"));
    rateGroupPanel.setPreferredSize(new Dimension(500, 55));
    StyleUtil.Apply(rateLimitBox);
    rateLimitBox.setBounds(new Rectangle(5, 20, 220, 20));
    rateLimitBox.addActionListener(this);
    rateGroupPanel.add(rateLimitBox);
    rateLimitBox.setToolTipText("Limit/Tune the Connection Rate for TLS");
    StyleUtil.Apply(rateField);
    rateField.setBounds(new Rectangle(225, 20, 55, 20));
    rateGroupPanel.add(rateField);
    rateField.setToolTipText("Limit/Tune the Connection Rate for TLS, 1-2500 flows/s");
    StyleUtil.Apply(sendAfterTlsBox);
    sendAfterTlsBox.setBounds(new Rectangle(315, 20, 250, 20));
    rateGroupPanel.add(sendAfterTlsBox);
    sendAfterTlsBox.setToolTipText("Do not send any HTTPS traffic until all the TLS connections are established");
    this.add(cipherScroll, BorderLayout.CENTER);
    cipherScroll.setViewportView(cipherTable);
    cipherScroll.setBackground(cipherScroll.getBackground().brighter());
    cipherScroll.getViewport().setBackground(Color.lightGray);
    // Picks one of two ways to choose files. If a TasServicesFactory instance exists, the embedded
    // file panes stay and the text field and Select... button pairs are removed and hidden;
    // otherwise the panes are removed. Later code tests certSelectButton or keySelectButton
    // visibility to tell which way is active.
    if (TasServicesFactory.Instance() != null)
    {
      certPanel.remove(certSelectButton);
      certPanel.remove(certFileField);
      certPanel.remove(keySelectButton);
      certPanel.remove(keyFileField);
      certSelectButton.setVisible(false);
      keySelectButton.setVisible(false);
    }
    else
    {
      certPanel.remove(certFilePane);
      certPanel.remove(keyFilePane);
    }
  }

  /**
   * Copies tcProfile into the working profile and sets every widget from it. An unset rate (0 or
   * less) leaves the limit box off and shows 2500 as the default, and SNI is checked when a server
   * name is present.
   */
  public final void loadProfile(TlsInfo tcProfile)
  {
    this.fbHttps = "fb_https".equals(context.getProtocol());
    this.profile.copyFrom(tcProfile);
    this.rateLimitBox.setSelected(tcProfile.connRate > 0);
    if (tcProfile.connRate > 0)
    {
      this.rateField.setValue((long) tcProfile.connRate);
    }
    else
    {
      this.rateField.setValue(2500L);
    }
    this.sendAfterTlsBox.setSelected(tcProfile.afterAllEst);
    this.autoDownloadBox.setSelected(tcProfile.autoDwnlCert);
    this.sniBox.setSelected(tcProfile.serverName.length() > 0);
    this.hostnameField.setText(tcProfile.serverName);
    this.sslv3Box.setSelected(tcProfile.sslv3);
    this.tlsv1Box.setSelected(tcProfile.tlsv1);
    this.tlsv11Box.setSelected(tcProfile.tlsv1_1);
    this.tlsv12Box.setSelected(tcProfile.tlsv1_2);
    this.tlsv13Box.setSelected(tcProfile.tlsv1_3);
    // Default to SSLv3 when no version is selected
    if (!tcProfile.sslv3 && !tcProfile.tlsv1 && !tcProfile.tlsv1_1 && !tcProfile.tlsv1_2 && !tcProfile.tlsv1_3)
    {
      this.sslv3Box.setSelected(true);
      // The working profile is updated too, so cipher availability matches the SSLv3 box that was
      // just checked.
      this.profile.sslv3 = true;
    }
    // For fb_https the two-armed box is shown checked even if the profile has it off.
    this.twoArmedBox.setSelected(tcProfile.pseudoEncrypt || fbHttps);
    this.certDataFile = tcProfile.x509Tdf;
    // In button mode the file name goes into the read-only text field, replaced by the context's
    // display name when a name is set. In pane mode the id and name go into the file pane.
    if (this.certSelectButton.isVisible())
    {
      this.certFileField.setText(certDataFile.getName());
      if (context != null && certDataFile.getName().length() > 0)
      {
        this.certFileField.setText(context.getDisplayName(certDataFile));
      }
    }
    else
    {
      this.certFilePane.set(new P_TestDataFile(certDataFile.getId(), certDataFile.getName()));
    }
    this.keyDataFile = tcProfile.privateKeyTdf;
    if (this.keySelectButton.isVisible())
    {
      this.keyFileField.setText(keyDataFile.getName());
      if (context != null && keyDataFile.getName().length() > 0)
      {
        this.keyFileField.setText(context.getDisplayName(keyDataFile));
      }
    }
    else
    {
      this.keyFilePane.set(new P_TestDataFile(keyDataFile.getId(), keyDataFile.getName()));
    }
    this.pskBox.setSelected(tcProfile.pskCiphersEn);
    this.pskField.setText(tcProfile.preSharedKey);
    this.pskIdentityField.setText(tcProfile.pskId);
    this.pskHintBox.setSelected(tcProfile.pskIdHintEn);
    this.pskHintField.setText(tcProfile.pskIdHint);
    // A synthetic event whose source is the panel matches none of the branches in actionPerformed,
    // so only its shared enable/visibility tail runs. That tail may clear version boxes when PSK
    // is on.
    actionPerformed(new ActionEvent(this, 0, ""));
    // The table is filled after the enable rules have run, so it reflects any versions they
    // cleared.
    this.cipherTable.loadCiphers(onlySelectedBox.isSelected());
  }

  /**
   * Writes the widget state into tcProfile in this order: rate, send-after flag, ciphers,
   * versions, two-armed, SNI, then either the PSK fields or the certificate files. It returns the
   * first error found, and anything written before that error stays in tcProfile.
   */
  public final String saveProfile(TlsInfo tcProfile, boolean mustBe2WayFb)
  {
    if (!enabled)
    {
      return null;
    }
    try
    {
      if (rateLimitBox.isSelected())
      {
        // Throws with a message when outside 1-2500; the catch at the end turns that into the
        // return value. When the limit box is cleared the stored rate is set to 0.
        tcProfile.connRate = this.rateField.getGTEandLTE("Connection Rate", 1L, 2500L).intValue();
      }
      else
      {
        tcProfile.connRate = 0;
      }
      tcProfile.afterAllEst = sendAfterTlsBox.isSelected();
      // Writes the cipher checks into tcProfile and stops if none of the listed ciphers is
      // checked.
      if (!cipherTable.applySelection(tcProfile))
      {
        cipherTable.requestFocusInWindow();
        return "No Cipher(s) Selected";
      }
      // PSK counts only with TLSv1.2 checked, and then every other version is stored as off.
      boolean psk = tlsv12Box.isSelected() && pskBox.isSelected();
      tcProfile.sslv3 = !psk && sslv3Box.isSelected();
      tcProfile.tlsv1 = !psk && tlsv1Box.isSelected();
      tcProfile.tlsv1_1 = !psk && tlsv11Box.isSelected();
      tcProfile.tlsv1_2 = tlsv12Box.isSelected();
      tcProfile.tlsv1_3 = !psk && tlsv13Box.isSelected();
      tcProfile.pseudoEncrypt = twoArmedBox.isSelected();
      // The caller decides through mustBe2WayFb whether two-armed encryption is required.
      if (!twoArmedBox.isSelected() && mustBe2WayFb)
      {
        twoArmedBox.requestFocusInWindow();
        return "Performance Two-Armed Encryption must be selected for Protocol fb_https";
      }
      // A server name is kept only when SNI is checked and some TLS version is on; SSLv3 alone
      // clears it.
      if ((tcProfile.tlsv1 || tcProfile.tlsv1_1 || tcProfile.tlsv1_2 || tcProfile.tlsv1_3) && sniBox.isSelected())
      {
        tcProfile.serverName = hostnameField.getText();
      }
      else
      {
        tcProfile.serverName = "";
      }
      tcProfile.pskCiphersEn = tcProfile.tlsv1_2 && pskBox.isSelected();
      // This ULP check comes after the version and SNI fields have already been written.
      if ("ulp".equals(context.getProtocol()) && tcProfile.pskCiphersEn)
      {
        return "Pre-Shared Keys for TLS is not support for ULP";
      }
      if (tcProfile.pskCiphersEn)
      {
        String pskHexBytes = pskField.getText();
        // The key must be "0x" plus 2 to 64 hex digits, with an even total length. "0x1a2b"
        // (length 6) passes, while "0x1a2" matches the pattern but has odd length 5 and is
        // rejected, so only whole bytes are accepted.
        if (pskHexBytes.length() == 0 || !pskHexBytes.matches("0x[a-fA-F0-9]{2,64}") || pskHexBytes.length() % 2 != 0)
        {
          return "Pre-Shared Key must be 1 to 32 hex bytes, prefixed with 0x";
        }
        tcProfile.preSharedKey = pskHexBytes;
        String idHex = pskIdentityField.getText();
        // The identity length is checked against the same 255-character limit as the field.
        if (idHex.length() == 0 || idHex.length() > 255)
        {
          return "PSK Identity must be 1 to 255 characters";
        }
        tcProfile.pskId = idHex;
        tcProfile.pskIdHintEn = pskHintBox.isSelected();
        // The hint is validated and stored only when its box is checked; otherwise the old
        // pskIdHint value stays in tcProfile.
        if (tcProfile.pskIdHintEn)
        {
          String hint = pskHintField.getText();
          if (hint.length() == 0 || hint.length() > 255)
          {
            return "PSK Identity Hint must be 1 to 255 characters";
          }
          tcProfile.pskIdHint = hint;
        }
        // A valid PSK setup returns here, leaving the certificate, key and auto-download fields in
        // tcProfile unchanged.
        return null;
      }
      // Only reached with PSK off; the auto-download flag follows the box.
      tcProfile.autoDwnlCert = autoDownloadBox.isSelected();
      // With auto download on, no certificate or key file is needed, and the stored file
      // references are left as they were.
      if (autoDownloadBox.isSelected())
      {
        return null;
      }
      // Button mode: the references picked by the Select... buttons are checked for a non-empty
      // name and stored as they are.
      if (certSelectButton.isVisible())
      {
        if (certDataFile == null || certDataFile.getName().length() == 0)
        {
          certSelectButton.requestFocus();
          return "Invalid X509 Test Data File selection";
        }
        tcProfile.x509Tdf = certDataFile;
        if (keyDataFile == null || keyDataFile.getName().length() == 0)
        {
          keySelectButton.requestFocus();
          return "Invalid Private Key Test Data File selection";
        }
        tcProfile.privateKeyTdf = keyDataFile;
        return null;
      }
      // Pane mode: validateInfo returning null means the pane holds no usable file, and focus
      // moves there so the user can fix it.
      P_TestDataFile pair = this.certFilePane.validateInfo();
      if (pair == null)
      {
        certFilePane.requestFocus();
        return "Invalid X509 Test Data File selection";
      }
      // The pane's library and filename become the id and name of the stored reference.
      tcProfile.x509Tdf = new IdNamePair(pair.library, pair.filename);
      pair = this.keyFilePane.validateInfo();
      if (pair == null)
      {
        keyFilePane.requestFocus();
        return "Invalid Private Key Test Data File selection";
      }
      tcProfile.privateKeyTdf = new IdNamePair(pair.library, pair.filename);
    }
    catch (Exception e)
    {
      // Exceptions raised during saving, such as the range error from getGTEandLTE, become the
      // returned error message.
      return e.getMessage();
    }
    return null;
  }

  /**
   * @see ActionListener
   */
  @Override
  public final void actionPerformed(ActionEvent event)
  {
    // Runs the branch for the widget that fired, then always runs the shared tail that sets which
    // widgets are enabled, visible and checked.
    Object source = event.getSource();
    // Version boxes and the PSK box change which ciphers are available, and the filter box changes
    // which are listed, so the working profile is synced and the table rebuilt.
    if (source == sslv3Box || source == tlsv1Box || source == tlsv11Box || source == tlsv12Box || source == tlsv13Box || source == onlySelectedBox || source == pskBox)
    {
      syncFlagsToProfile();
      cipherTable.loadCiphers(onlySelectedBox.isSelected());
    }
    else if (source == certSelectButton)
    {
      if (context != null)
      {
        // If the chooser returns null or an empty name, the current reference and field text stay
        // as they are.
        IdNamePair ref = context.selectTestDataFile(this.certDataFile);
        if (ref != null && ref.getName().length() > 0)
        {
          this.certDataFile = ref;
          this.certFileField.setText(context.getDisplayName(certDataFile));
        }
      }
    }
    else if (source == keySelectButton)
    {
      if (context != null)
      {
        IdNamePair ref = context.selectTestDataFile(this.keyDataFile);
        if (ref != null && ref.getName().length() > 0)
        {
          this.keyDataFile = ref;
          this.keyFileField.setText(context.getDisplayName(keyDataFile));
        }
      }
    }
    else if (source == selectAllBox)
    {
      // Checks or unchecks every cipher and flips the label so the box reads as the opposite
      // action.
      cipherTable.selectAll(selectAllBox.isSelected());
      if (selectAllBox.isSelected())
      {
        selectAllBox.setText("Deselect All");
      }
      else
      {
        selectAllBox.setText("Select All");
      }
    }
    else if (source == twoArmedBox)
    {
      // Under fb_https the two-armed box cannot be turned off; an uncheck is undone at once.
      fbHttps = "fb_https".equals(context.getProtocol());
      if (fbHttps)
      {
        twoArmedBox.setSelected(true); // force it
      }
    }

    // Enables or disables every option widget together first; the lines below then disable those
    // whose rules are not met.
    SSEJFrame.EnableComps(optionsPanel, enabled);
    // SNI needs at least one TLS version; SSLv3 alone disables it, and the hostname field follows
    // the SNI box.
    sniBox.setEnabled(enabled && (tlsv1Box.isSelected() || tlsv11Box.isSelected() || tlsv12Box.isSelected() || tlsv13Box.isSelected()));
    hostnameField.setEnabled(sniBox.isEnabled() && sniBox.isSelected());
    rateField.setEnabled(enabled && rateLimitBox.isSelected());
    // The auto-download box and the rate group apply only to https. For any other protocol the
    // rate group is hidden and their boxes are cleared, so saveProfile stores rate 0 and both
    // flags false.
    boolean isHttps = "https".equals(context.getProtocol());
    autoDownloadBox.setEnabled(isHttps && enabled);
    SSEJFrame.EnableComps(rateGroupPanel, enabled && isHttps);
    rateGroupPanel.setVisible(isHttps);
    if (!isHttps)
    {
      autoDownloadBox.setSelected(false);
      rateLimitBox.setSelected(false);
      sendAfterTlsBox.setSelected(false);
    }
    // The certificate and key inputs are enabled only when neither PSK nor auto download replaces
    // them. Both buttons test keySelectButton visibility, since jbInit hides both buttons
    // together.
    boolean certEnabled = enabled && !pskBox.isSelected() && !autoDownloadBox.isSelected();
    certSelectButton.setEnabled(certEnabled && keySelectButton.isVisible());
    certFileField.setEnabled(certEnabled);
    certFileLabel.setEnabled(certEnabled);
    keySelectButton.setEnabled(certEnabled && keySelectButton.isVisible());
    keyFileField.setEnabled(certEnabled);
    keyFileLabel.setEnabled(certEnabled);
    certFilePane.setWidgetEnabled(certEnabled);
    keyFilePane.setWidgetEnabled(certEnabled);
    // PSK needs TLSv1.2 and a protocol other than ulp; unchecking TLSv1.2 also clears the PSK box.
    pskBox.setEnabled(enabled && tlsv12Box.isSelected() && !"ulp".equals(context.getProtocol()));
    if (enabled && pskBox.isSelected() && !tlsv12Box.isSelected())
    {
      pskBox.setSelected(false);
    }
    // Swaps the certificate panel for the PSK panel while PSK is active.
    boolean psk = tlsv12Box.isSelected() && pskBox.isSelected();
    certPanel.setVisible(!psk);
    pskPanel.setVisible(psk);
    // When PSK turns on, the other version boxes become disabled and any that were checked are
    // cleared; disabledOne records that so the cipher table can be rebuilt below.
    boolean disabledOne = false;
    sslv3Box.setEnabled(enabled && !psk);
    if (enabled && !sslv3Box.isEnabled() && sslv3Box.isSelected())
    {
      sslv3Box.setSelected(false);
      disabledOne = true;
    }
    tlsv1Box.setEnabled(enabled && !psk);
    if (enabled && !tlsv1Box.isEnabled() && tlsv1Box.isSelected())
    {
      tlsv1Box.setSelected(false);
      disabledOne = true;
    }
    tlsv11Box.setEnabled(enabled && !psk);
    if (enabled && !tlsv11Box.isEnabled() && tlsv11Box.isSelected())
    {
      tlsv11Box.setSelected(false);
      disabledOne = true;
    }
    tlsv13Box.setEnabled(enabled && !psk);
    if (enabled && !tlsv13Box.isEnabled() && tlsv13Box.isSelected())
    {
      tlsv13Box.setSelected(false);
      disabledOne = true;
    }
    // The PSK key, identity and hint inputs follow the PSK box, and the hint field also needs its
    // own box checked.
    pskLabel.setEnabled(pskBox.isEnabled() && pskBox.isSelected());
    pskField.setEnabled(pskLabel.isEnabled());
    pskIdentityLabel.setEnabled(pskLabel.isEnabled());
    pskIdentityField.setEnabled(pskLabel.isEnabled());
    pskHintBox.setEnabled(pskLabel.isEnabled());
    pskHintField.setEnabled(pskHintBox.isEnabled() && pskHintBox.isSelected());
  
    // Rebuilding here makes cipher availability match the versions that were just cleared, even
    // when the event came from a widget that does not reload the table.
    if (disabledOne)
    {
      syncFlagsToProfile();
      this.cipherTable.loadCiphers(onlySelectedBox.isSelected());
    }
  }

  /**
   * Copies the version, two-armed and PSK selections into the working profile, which
   * profile.isCipherAvailable reads when loadCiphers rebuilds the table. As in saveProfile, PSK
   * counts only with TLSv1.2.
   */
  private void syncFlagsToProfile()
  {
    profile.sslv3 = sslv3Box.isSelected();
    profile.tlsv1 = tlsv1Box.isSelected();
    profile.tlsv1_1 = tlsv11Box.isSelected();
    profile.tlsv1_2 = tlsv12Box.isSelected();
    profile.tlsv1_3 = tlsv13Box.isSelected();
    profile.pseudoEncrypt = twoArmedBox.isSelected();
    profile.pskCiphersEn = profile.tlsv1_2 && pskBox.isSelected();
  }

}
