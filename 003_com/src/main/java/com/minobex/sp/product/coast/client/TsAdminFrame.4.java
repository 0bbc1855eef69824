package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import java.awt.event.ActionListener;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.table.DefaultTableModel;

public final class TsAdminFrame extends SSEJInternalFrame implements ClientWindowInterface, CoastChangeNotificationInterface, UpgradeTsInterface, ActionListener, CaretListener
{
    TsInfo tsInfo = new TsInfo();
    private final boolean allowIpDiscovery;
    private final PhysicalPortTableModel configModel = new PhysicalPortTableModel();
    private final DefaultListModel listModel;
    private final LabelTableModel interfaceTableModel = new LabelTableModel();
    private final PortTableModel wwanModel = new PortTableModel();
    private final StatusTableModel ueModel = new StatusTableModel();
    final NetworkProfileModel profileTableModel = new NetworkProfileModel();
    public static final String[] INFO_HEADER;
    private final DefaultListModel<TestDataFileRef> listModel2;
    private final int maxTs;
    private final JButton addButton = new JButton();
    private final JButton editButton = new JButton();
    private final JButton applyButton = new JButton();
    private final JButton copyButton = new JButton();
    private final JButton applyButton2 = new JButton();
    private final JLabel statusLabel2 = new JLabel();
    private boolean connected = false;
    private final JButton addButton2;
    private JList certList;
    private final LicenseController licenseController;
    JList<TestDataFileRef> serverList;
    final MetaDataTable dataContext;
    private final DefaultTableModel errorTableModel;
    private final RegExTextField sshAddressField;
    TsDetailView detailView;

    /**
     * Clears the selection, the fields and all tables, and resets the button states.
     */
    final void reset() {
      certList.setSelectedIndex(-1);

      // A fresh TsInfo starts from the frame's IP discovery setting, so a reset never carries over
      // the previous server's choice.
      tsInfo = new TsInfo();
      tsInfo.setIpDiscovery(allowIpDiscovery);

      hostField.setText("");
      sshAddressField.setText("");
      licenseController.rows.clear();
      profileTableModel.profiles.clear();
      configModel.rows.clear();
      interfaceTableModel.rows.clear();
      wwanModel.rows.clear();
      ueModel.rows.clear();
      dataContext.clearData();
      // The error table is emptied through its data vector directly; no change event is fired for
      // it here.
      errorTableModel.getDataVector().clear();

      // The row lists above were cleared without firing table events, so the table is repainted
      // here to drop stale rows.
      tsTable.updateUI();
      listModel.clear();

      // Adding is allowed only while connected and while the server list holds fewer than maxTs
      // entries; at maxTs or more it stays disabled.
      addButton.setEnabled(connected && listModel2.getSize() < maxTs);
      // Editing needs exactly one selected server; zero or several selections leave it disabled.
      editButton.setEnabled(connected && serverList.getSelectedIndices().length == 1);

      applyButton.setEnabled(false);
      copyButton.setEnabled(false);
      addButton2.setEnabled(false);
      applyButton2.setEnabled(false);
      statusLabel2.setText("");
      // Pending cell edits in the metadata table are completed last, after its data was cleared.
      TableUtil.CompleteEdits(dataContext);
   }

   @Override
   public final void caretUpdate(CaretEvent event)
   {
      // Every caret move in a listened field re-evaluates which buttons are enabled.
      updateButtonStates();
   }
}
