package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.FileChooserFactory;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SteFileFilter;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.client.assign.Assignment;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsNetworkProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsUeInfo;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

public final class TsAdminFrame
  extends SSEJInternalFrame
  implements ClientWindowInterface, CoastChangeNotificationInterface, UpgradeTsInterface, ActionListener, CaretListener
{
  private static ImageIcon tsIcon = null;
  static TsAdminFrame instance = null;
  private static int selectedIndex = -1;
  private static Rectangle lastBounds = null;
  TsInfo tsInfo = new TsInfo();
  private boolean updating = false;
  TestDataFileRef selectedProfile = null;
  int requestedLicense = 0;

  private boolean vw2Dev;
  private final boolean teamViewerForAll;
  private final boolean altPermissions;
  private final ConfigTableModel configModel = new ConfigTableModel();
  private final InterfaceTableModel interfaceTableModel = new InterfaceTableModel();
  public static final String[] portColumnNames;
  private final WwanTableModel wwanModel = new WwanTableModel();
  public static final String[] ENTRY_NAMES;
  private final UeTableModel ueModel = new UeTableModel();
  final NetworkProfileModel profileTableModel = new NetworkProfileModel();
  public static final String[] columnNames;

  private final static TestDataFileRef defaultProfile;
  static final ArrayList<TsNetworkProfileInfo> cachedProfiles;

  private final DefaultListModel<TestDataFileRef> listModel2;
  final TsCommandSender commSender = new TsCommandSender();
  private final Assignment assignPanel;
  private int maxRows = 100;
  private final JPanel bottomPanel = new JPanel();
  private final JButton applyButton = new JButton();
  private final JLabel statusLabel2 = new JLabel();

  private boolean connected = false;

  private boolean restartable = false;

  private final JTable wifiTable = new JTable();
  private final JTable wwanTable = new JTable();
  private final JTable ueTable = new JTable()
  {
    @Override
    public final TableCellEditor getCellEditor(int row, int column)
    {
      if(column == 7)
        return statusCellEditor;

      return super.getCellEditor(row, column);

    }};
  private final JTabbedPane tabbedPane;

  protected JButton actionButton; JList<TestDataFileRef> serverList;

  private JButton closeButton2;
  final MetaDataTable dataContext;
  private final JButton addLicenseButton;
  private final JButton metaAddButton; private final JButton editLicenseButton;
  private final JButton metaCopyButton; private final JButton metaPasteButton;
  private final JButton browseButton; private final JButton metaDownButton;
  private final JCheckBox limitProcessesBox;
  private final JComboBox<Integer> forceProcessCombo;
  private final JButton reloadButton;
  private final JComboBox<TestDataFileRef> userGroupCombo;
  private final JButton teamViewerButton;
  private final RegExTextField sshAddressField;
  private final LongTextField sshPortField;
  private final JCheckBox autoCheckBox;
  private final JCheckBox teamViewerBox;
  private final JButton accessButton1;
  private final JButton accessButton2;
  private final JButton accessButton3;
  private final JButton accessButton4;
  private final JButton accessButton5;
  private final JTable profileTable;

  OwnerPanel connectionState;

  private void showVw2Json(String json)
  {
    JScrollPane sp = new JScrollPane();
    sp.setPreferredSize(new Dimension(400, 500));
    JTextArea ta = new JTextArea(json);
    ta.setEditable(false);
    sp.setViewportView(ta);

    JOptionPane jop = new JOptionPane(sp, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, new String[] { "Save to File", "Cancel" });
    JDialog dialog = jop.createDialog(this, "VW2 JSON");
    dialog.setResizable(true);
    dialog.setVisible(true);  // Modal dialog
    // The option is compared by reference; this holds only because the same literal given to the
    // JOptionPane options array is returned by getValue. Cancel, closing the dialog or any other
    // string leaves the file unwritten.
    if(jop.getValue() == "Save to File")
    {
      String name = "VW2";
      ClientLog.log("TSA.Save to " + name + " JSON File");
      
      SSEJFileChooser fc;

      fc = new FileChooserFactory("SA " + name + " JSON")
      {
        @Override
        public void approveSelection()
        {
          File file = getSelectedFile();
          String name = file.getAbsolutePath();
          // A ".json" suffix is appended only while the json filter is active, so choosing the
          // accept-all filter saves under the exact name typed. For example "out" becomes
          // "out.json", while "out.JSON" is kept as is.
          if(getFileFilter().getDescription().indexOf("json") >= 0 && (!name.toLowerCase().endsWith(".json")))
          {
            setSelectedFile(new File(name + ".json"));
            file = getSelectedFile();
          }
          // The overwrite warning runs after the suffix is added, so it checks the file that will
          // really be written rather than the name as typed.
          boolean wantSave = Dialogs.ShowFileExistsWarning(this, file);
          if(wantSave)
          {
            super.approveSelection();
          }
        }
      };
      fc.setAcceptAllFileFilterUsed(true);
      fc.setFileFilter(new SteFileFilter("json"));
      fc.setApproveButtonText("Save " + name + " JSON Format");
      

      int returnVal = fc.showSaveDialog(this);
      if(returnVal == SSEJFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null)
      {
        File file = fc.getSelectedFile();
        ClientLog.log("TSA.Saving to file: " + file.getAbsolutePath());
        FileWriter fileWriter = null;
        // Write failures are only logged; the user gets no dialog, and a partly written file may
        // remain on disk.
        try
        {
          fileWriter = new FileWriter(file);
          fileWriter.write(json);
        }
        catch(IOException ex)
        {
          ClientLog.log("MSM.error: " + ex);
        }
        finally
        {
          // The writer is null when the constructor itself failed, so there is nothing to close in
          // that case.
          if(fileWriter != null)
          {
            try
            {
              fileWriter.close();
            }
            catch(IOException ex)
            {
              ClientLog.log("MSM.error(close): " + ex);
            }
          }
        }
      }
    }
  }
  
  @Override
  public final  void dispose()
  {
    boolean proceed = true;
    // An enabled apply button is the only signal of unsaved edits; checkForChanges keeps it in
    // step with the form.
    if(applyButton.isEnabled())
    {
      Boolean result = Dialogs.ShowYesNoCancel(instance, "You have unsaved changes, would you like to save before exiting?", "Unsaved Changes");
      // Cancel aborts the close entirely, leaving the frame, its handlers and the command sender
      // untouched.
      if(result == null)
      {
        return;
      }
      if (result)
      {
        // A failed save keeps the frame open so the edits are not lost; answering No skips saving
        // and closes anyway.
        proceed = modifyTs(false);
      }
    }
    if(proceed)
    {
      commSender.stop();
      ConfigChangeDispatcher.getInstance().removeHandler(11);
      // This mirrors registerAssignHandler, which adds handler 10 and sends the assignment
      // requests under the same condition, so the two must be changed together.
      if (altPermissions && !connected)
      {
        ConfigChangeDispatcher.getInstance().removeHandler(10);
        assignPanel.sendRequest(4);
      }

      // Tab and bounds are kept in statics so the next frame opened can restore them; populate
      // applies lastBounds later.
      selectedIndex = tabbedPane.getSelectedIndex();

      lastBounds = getBounds();

      setVisible(false);
      // The singleton is cleared before super.dispose so no other code reaches a frame that is
      // being torn down.
      TsAdminFrame.instance = null;
      super.dispose();

    }
  }


  private void applyCompactLayout()
  {
    // Compact layout
    maxRows = 75;

    bottomPanel.setPreferredSize(new Dimension(325, 160));

  }

  private void populate(TestDataFileRef select)
  {
    // The instance is published first because the listeners below pass it as the parent of their
    // dialogs.
    TsAdminFrame.instance = this;

    java.util.List<TestDataFileRef> userGroups = AppContext.getUserGroups();
    // The default entry always sits at index 0, ahead of the user groups, so a selected index is
    // never below zero once populated.
    userGroupCombo.addItem(defaultProfile);
    for (TestDataFileRef tdfr : userGroups)
    {
      userGroupCombo.addItem(tdfr);
    }

    profileTable.setModel(profileTableModel);
    profileTable.setEnabled(true);
    profileTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    profileTable.getTableHeader().setReorderingAllowed(false);
    profileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public final void valueChanged(ListSelectionEvent ev)
      {
        int [] idx = profileTable.getSelectedRows();
        // A single selected row counts only when it lies within the profile list; the model may
        // show one extra row past it, such as a blank row for adding. For example, with 3
        // profiles, selecting row 3 alone leaves the buttons disabled.
        accessButton2.setEnabled(accessButton1.isEnabled() && (idx.length > 1 || (idx.length == 1 && idx[idx.length-1] < profileTableModel.profiles.size())));
        accessButton4.setEnabled(accessButton2.isEnabled());
        accessButton3.setEnabled(accessButton2.isEnabled());

        accessButton5.setEnabled(accessButton1.isEnabled() && cachedProfiles.size() > 0);
      }
    });
    TableUtil.CompleteEdits(profileTable);
    // Profile rows can be edited only with permission 18; connected is read from permissions
    // further down, so at this point it still holds its earlier value.
    profileTableModel.editable = connected;

    configTable.setModel(configModel);
    configTable.setEnabled(true);

    configTable.getColumnModel().getColumn(3).setPreferredWidth(55);
    configTable.getColumnModel().getColumn(3).setMaxWidth(70);
    configTable.getColumnModel().getColumn(0).setPreferredWidth(70);
    configTable.getColumnModel().getColumn(0).setMaxWidth(110);
    configTable.getColumnModel().getColumn(2).setPreferredWidth(110);
    configTable.getColumnModel().getColumn(1).setPreferredWidth(140);
    configTable.getColumnModel().getColumn(2).setMaxWidth(200);
    configTable.getColumnModel().getColumn(1).setMaxWidth(200);
    configTable.getColumnModel().getColumn(4).setMaxWidth(185);
    configTable.getColumnModel().getColumn(5).setMaxWidth(55);
    configTable.getColumnModel().getColumn(6).setPreferredWidth(55);
    configTable.getColumnModel().getColumn(6).setMaxWidth(65);
    configTable.getColumnModel().getColumn(7).setPreferredWidth(65);
    configTable.getColumnModel().getColumn(7).setMaxWidth(75);
    configTable.getColumnModel().getColumn(8).setPreferredWidth(85);
    configTable.getColumnModel().getColumn(9).setPreferredWidth(95);
    configTable.getColumnModel().getColumn(9).setMaxWidth(105);
    configTable.getColumnModel().getColumn(10).setPreferredWidth(65);
    configTable.getColumnModel().getColumn(10).setMaxWidth(85);
    configTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    configTable.getTableHeader().setReorderingAllowed(false);
    

    wifiTable.setModel(interfaceTableModel);
    wifiTable.setEnabled(true);
    wifiTable.getColumnModel().getColumn(0).setPreferredWidth(65);
    wifiTable.getColumnModel().getColumn(0).setMaxWidth(100);
    wifiTable.getColumnModel().getColumn(1).setPreferredWidth(60);
    wifiTable.getColumnModel().getColumn(1).setMaxWidth(125);
    wifiTable.getColumnModel().getColumn(2).setPreferredWidth(60);
    wifiTable.getColumnModel().getColumn(2).setMaxWidth(125);
    wifiTable.getColumnModel().getColumn(3).setPreferredWidth(100);
    wifiTable.getColumnModel().getColumn(3).setMaxWidth(125);
    wifiTable.getColumnModel().getColumn(4).setPreferredWidth(85);
    wifiTable.getColumnModel().getColumn(4).setMaxWidth(125);
    wifiTable.getColumnModel().getColumn(5).setPreferredWidth(70);
    wifiTable.getColumnModel().getColumn(5).setMaxWidth(85);
    wifiTable.getColumnModel().getColumn(6).setPreferredWidth(65);
    wifiTable.getColumnModel().getColumn(6).setMaxWidth(85);
    wifiTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    wifiTable.getTableHeader().setReorderingAllowed(false);

    wifiTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public final void valueChanged(ListSelectionEvent ev)
      {
        // Reload needs exactly one wifi row and a status text beginning with " READ", leading
        // space included.
        reloadButton.setEnabled(actionButton.isEnabled() && (wifiTable.getSelectedRowCount() == 1) && statusLabel2.getText().startsWith(" READ"));
      }
    });

    wwanTable.setModel(wwanModel);
    wwanTable.setEnabled(true);
    wwanTable.getColumnModel().getColumn(1).setMaxWidth(55);
    wwanTable.getColumnModel().getColumn(7).setMaxWidth(85);
    wwanTable.getColumnModel().getColumn(0).setMaxWidth(100);
    wwanTable.getColumnModel().getColumn(2).setMaxWidth(110);
    wwanTable.getColumnModel().getColumn(3).setMaxWidth(200);
    wwanTable.getColumnModel().getColumn(4).setMaxWidth(200);
    wwanTable.getColumnModel().getColumn(5).setMaxWidth(200);
    wwanTable.getColumnModel().getColumn(5).setPreferredWidth(90);
    wwanTable.getColumnModel().getColumn(6).setMaxWidth(95);

    wwanTable.getColumnModel().getColumn(0).setPreferredWidth(85);
    wwanTable.getColumnModel().getColumn(2).setPreferredWidth(85);
    wwanTable.getColumnModel().getColumn(3).setPreferredWidth(90);
    wwanTable.getColumnModel().getColumn(4).setPreferredWidth(130);
    wwanTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    wwanTable.getTableHeader().setReorderingAllowed(false);

    ueTable.setModel(ueModel);
    ueTable.setEnabled(true);
    ueTable.getColumnModel().getColumn(0).setMaxWidth(150);
    ueTable.getColumnModel().getColumn(1).setMaxWidth(150);
    ueTable.getColumnModel().getColumn(3).setMaxWidth(85);
    ueTable.getColumnModel().getColumn(4).setMaxWidth(200);
    ueTable.getColumnModel().getColumn(5).setMaxWidth(200);
    ueTable.getColumnModel().getColumn(6).setMaxWidth(100);
    ueTable.getColumnModel().getColumn(7).setMaxWidth(200);
    ueTable.getColumnModel().getColumn(2).setMaxWidth(120);

    ueTable.getColumnModel().getColumn(0).setPreferredWidth(85);
    ueTable.getColumnModel().getColumn(1).setPreferredWidth(110);
    ueTable.getColumnModel().getColumn(3).setPreferredWidth(70);
    ueTable.getColumnModel().getColumn(4).setPreferredWidth(100);
    ueTable.getColumnModel().getColumn(5).setPreferredWidth(120);
    ueTable.getColumnModel().getColumn(2).setPreferredWidth(85);

    ueTable.getColumnModel().getColumn(10).setPreferredWidth(110);
    ueTable.getColumnModel().getColumn(10).setMaxWidth(125);
    ueTable.getColumnModel().getColumn(9).setPreferredWidth(100);
    ueTable.getColumnModel().getColumn(9).setMaxWidth(120);
    ueTable.getColumnModel().getColumn(12).setPreferredWidth(100);
    ueTable.getColumnModel().getColumn(12).setMaxWidth(120);
    ueTable.getColumnModel().getColumn(11).setPreferredWidth(100);
    ueTable.getColumnModel().getColumn(11).setMaxWidth(100);
    ueTable.getColumnModel().getColumn(13).setPreferredWidth(80);
    ueTable.getColumnModel().getColumn(13).setMaxWidth(120);
    ueTable.getColumnModel().getColumn(14).setPreferredWidth(80);
    ueTable.getColumnModel().getColumn(14).setMaxWidth(120);
    
    ueTable.getColumnModel().getColumn(8).setPreferredWidth(65);
    ueTable.getColumnModel().getColumn(8).setMaxWidth(85);

    ueTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    ueTable.getTableHeader().setReorderingAllowed(false);
    ueTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public final void valueChanged(ListSelectionEvent ev)
      {
        teamViewerButton.setEnabled((ueTable.getSelectedRowCount() == 1) && (teamViewerForAll || actionButton.isEnabled() || teamViewerBox.isSelected()));
        
        int [] rows = ueTable.getSelectedRows();
        if (rows.length == 1)
        {
          // The table row is used directly as an index into tsInfo's UE list, so the rows must
          // stay in the same order as that list, with no sorting or filtering.
          TsUeInfo ueInfo = (TsUeInfo) tsInfo.getUes().get(rows[0]);
          connectionState.showUe(ueInfo);
        } 
        else
        {
          connectionState.showUe(null);
        }
      }
    });

    // These permissions must be read before the lines below that depend on connected and
    // restartable.
    connected = AppContext.getPermissions().isAllowed(18);
    restartable = AppContext.getPermissions().isAllowed(11);
    teamViewerBox.setVisible(restartable && (!teamViewerForAll));

    TableUtil.CompleteEdits(dataContext);
    dataContext.setEditable(connected);

    closeButton2.setVisible(vw2Dev);

    for(int i = 0; i < ConfigInfoCache.getInstance().getServerCount().intValue(); i++)
    {
      listModel2.add(i, ConfigInfoCache.getInstance().getServer(i));
    }
    serverList.setModel(listModel2);
    serverList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public void valueChanged(ListSelectionEvent ev)
      {
        // A reselection of the same value, including the one this listener restores itself,
        // returns at once, which prevents recursion and repeated prompts.
        if(selectedProfile != serverList.getSelectedValue())
        {
          boolean discardChanges = false;
          TableUtil.CompleteEdits(dataContext);
          if(applyButton.isEnabled() && selectedProfile != null && selectedProfile != serverList.getSelectedValue())
          {
            Boolean result = Dialogs.ShowYesNoCancel(instance, "You have unsaved changes, would you like to save before switching?", "Unsaved Changes");
            if(result == null)
            {
              // Cancel and Yes both put the previous server back in the list before returning, so
              // the edits stay attached to their own server. Yes then saves through the apply
              // button instead of switching.
              serverList.setSelectedValue(selectedProfile, true);
              return;
            }
            else if(result)
            {
              serverList.setSelectedValue(selectedProfile, true);
              applyButton.doClick();
              return;
            }
            discardChanges = true;
          }
          int index = serverList.getSelectedIndex();
          if(index >= 0)
          {
            // Normally loading waits for the selection to settle; after discarding changes it
            // loads at once.
            if(discardChanges || !ev.getValueIsAdjusting())
            {
              if(discardChanges)
              {
                refreshControls();
              }
              retrieveTs();
            }
          }
          else
          {
            // An empty selection clears the form and its state instead of loading a server.
            selectedProfile = null;
            refreshDisplay();
            reset();
            checkForChanges();
          }
        }
      }
    });

    
    dataContext.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public final void valueChanged(ListSelectionEvent ev)
      {
        int [] idx = dataContext.getSelectedRows();
        // The same rule as for the profile table: a single selected row beyond the metadata list
        // does not enable the row actions.
        addLicenseButton.setEnabled(metaAddButton.isEnabled() && (idx.length > 1 || (idx.length == 1 && idx[idx.length-1] < dataContext.model.metaData.size())));
        editLicenseButton.setEnabled(addLicenseButton.isEnabled());
        
        metaCopyButton.setEnabled(addLicenseButton.isEnabled());
        
        metaPasteButton.setEnabled(metaAddButton.isEnabled());
        browseButton.setEnabled(addLicenseButton.isEnabled());

        metaDownButton.setEnabled(addLicenseButton.isEnabled());
      }
    });
    
    
    
    hostField.addCaretListener(this);

    // Set up and cleaned up straight away, so the form starts in its normal, non-busy state.
    setUpHourGlass();
    cleanUpHourGlass();

    checkForChanges();

    // Selecting a server sets off the list listener, which loads it. With an empty server list
    // nothing is selected and the form stays cleared.
    if(listModel2.size() > 0)
    {
      if(select == null)
      {
        serverList.getSelectionModel().setSelectionInterval(0, 0);
      }
      else
      {
        selectTs(select);
      }
    }
    if(lastBounds != null)
    {
      // The bounds are deferred to the event queue so that they apply after the layout pass and
      // are not overwritten by it.
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public final void run()
        {
          setBounds(lastBounds);
        }
      });
    }
  }

  private void registerAssignHandler()
  {
    // The assignment handler is registered only for the alt-permission, non-connected case;
    // dispose undoes exactly this.
    if (altPermissions && !connected)
    {
      ConfigChangeDispatcher.getInstance().addHandler(10, this);
      assignPanel.sendRequest(0);
      assignPanel.sendRequest(1);
    }
  }

  // Compares the edited values with the loaded server info and updates the apply state
  final void checkForChanges()
  {
    int index = serverList.getSelectedIndex();
    if(index == -1)
    {
      clearTs();
      return;
    }
    boolean processesChanged = false;
    // A positive force count in tsInfo means limiting is on; a mismatch with the checkbox counts
    // as a change.
    if(limitProcessesBox.isSelected() != tsInfo.getForceNumProcesses() > 0)
    {
      processesChanged = true;
    }
    // The chosen count is compared only while limiting is checked, so a combo value left behind
    // with the box unchecked is ignored.
    if(limitProcessesBox.isSelected() && forceProcessCombo.getItemAt(forceProcessCombo.getSelectedIndex()).intValue() != tsInfo.getForceNumProcesses())
    {
      processesChanged = true;
    }
    TestDataFileRef userGroup = userGroupCombo.getItemAt(userGroupCombo.getSelectedIndex());
    String host = hostField.getText();
    // An empty SSH port field counts as the default 22, so clearing the field on a server with
    // port 22 does not mark it changed.
    Long sshPort = sshPortField.getLong() == null ? 22L : sshPortField.getLong().longValue();
    // A disabled address field is compared as an empty string, whatever text it holds.
    String sshAddr = sshAddressField.isEnabled() ? sshAddressField.getText() : "";
    if(host.equals(tsInfo.getIp()) && requestedLicense == tsInfo.getRequestedLicense() && !processesChanged
        && tsInfo.getMetaData().equals(dataContext.model.metaData)
        && userGroup.getId() == tsInfo.getPrivateUserGroup() && tsInfo.getSshPort() == sshPort.longValue()
        && tsInfo.getSshAddr().equals(sshAddr)
        && tsInfo.requestCtrlAccelerator() == autoCheckBox.isSelected() && tsInfo.isAnyTeamViewer() == teamViewerBox.isSelected()
        && !hasPendingChanges())
    {
      // Going back to the original values re-enables nothing; the display is refreshed later, and
      // only when the apply button was on and no update is in progress.
      if(applyButton.isEnabled() && !updating)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public final void run()
          {
            refreshDisplay();
          }
        });
      }
      refreshControls();
      return;
    }
    markModified();
  }
}
