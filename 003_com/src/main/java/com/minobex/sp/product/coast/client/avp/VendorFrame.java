package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.vsa.VsaReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Adds, renames and deletes the vendors of the AVP/VSA database (PRODUCT 31 sub-requests 1, 2, 3
 * with the vendor's id and name).
 */
final class VendorFrame extends SSEJInternalFrame
{
    /** Told when the window closes, so the opener can show the vendors again. */
    interface Listener
    {
        void closed(VendorFrame frame);
    }

    private final AvpDatabase db;
    private final Listener listener;
    private final DefaultListModel<TestDataFileRef> model = new DefaultListModel<TestDataFileRef>();
    private final JList<TestDataFileRef> list = new JList<TestDataFileRef>(model);
    private final LongTextField idField = new LongTextField(8, false);
    private final JTextField nameField = new JTextField();
    private final JButton addButton = new JButton("Add");
    private final JButton updateButton = new JButton("Update");
    private final JButton deleteButton = new JButton("Delete");
    private final JButton closeButton = new JButton("Close");

    VendorFrame(AvpDatabase db, Listener listener)
    {
        super("Vendors", true, true, false, false);
        this.db = db;
        this.listener = listener;
        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 2));
        fields.add(new JLabel("Vendor ID"));
        fields.add(idField);
        fields.add(new JLabel("Vendor Name"));
        fields.add(nameField);
        JPanel buttons = new JPanel(new FlowLayout());
        for (JButton b : new JButton[] {addButton, updateButton, deleteButton, closeButton})
        {
            StyleUtil.Apply(b);
            buttons.add(b);
        }
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(e -> {
            TestDataFileRef v = list.getSelectedValue();
            if (v != null)
            {
                idField.setValue(Long.valueOf(v.getId()));
                nameField.setText(v.getName());
            }
        });
        addButton.addActionListener(e -> send((short) 1));
        updateButton.addActionListener(e -> send((short) 2));
        deleteButton.addActionListener(e -> send((short) 3));
        closeButton.addActionListener(e -> defaultClose());
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(360, 300);
    }

    /** Reads the vendors from the server and shows them. */
    void load()
    {
        db.loadVendors(this, this::showVendors);
    }

    private void showVendors()
    {
        model.clear();
        for (TestDataFileRef v : db.vendors) model.addElement(v);
    }

    @Override
    public void defaultClose()
    {
        listener.closed(this);
    }

    /** Sends the vendor of the fields as an add (1), rename (2) or delete (3). */
    private void send(short sub)
    {
        Long id = idField.getLong();
        String name = nameField.getText().trim();
        if (id == null || id < 0 || id > VsaInfo.MAX_VENDOR_ID)
        {
            Dialogs.ShowErrorDialog(this, "The vendor ID must be between 0 and " + VsaInfo.MAX_VENDOR_ID);
            return;
        }
        if (sub != 3 && (name.isEmpty() || name.length() > VsaInfo.MAX_VENDOR_NAME_CHARS))
        {
            Dialogs.ShowErrorDialog(this, "The vendor name must have 1 to " + VsaInfo.MAX_VENDOR_NAME_CHARS + " characters");
            return;
        }
        VsaReqMessage req = new VsaReqMessage();
        req.setSubRequest(sub);
        req.setIdNamePair(new IdNamePair(id.intValue(), name));
        ServerResponse rsp = ServerConnection.getInstance().send(0, CoastRequestID.VSA_REQUEST, "PRODUCT", req.formatMessage(true), 10000L);
        if (rsp == null || rsp.getCode() != 200)
        {
            Dialogs.ShowErrorDialog(this, rsp == null ? ServerConnection.getInstance().getLastError() : rsp.getMessage());
            return;
        }
        if (sub == 3)
        {
            db.vendors.removeIf(v -> v.getId() == id.intValue());
            db.fireUpdated();
        }
        else
        {
            db.putVendor(id.intValue(), name);
        }
        showVendors();
    }
}
