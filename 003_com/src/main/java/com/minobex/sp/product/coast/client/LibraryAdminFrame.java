package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfosElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Custom Library Admin: the custom libraries (ConfigInfoCache), kept current by the library changes
 * the TAS pushes (ConfigChangeDispatcher). New, Rename and Delete send CUSTOM_LIBRARY_REQUEST; the
 * TAS answers and pushes the change. getInstance is null while no window is open.
 */
public final class LibraryAdminFrame extends SSEJInternalFrame
{
    private static LibraryAdminFrame instance;
    private final DefaultListModel<LibraryInfo> model = new DefaultListModel<LibraryInfo>();
    final JList<LibraryInfo> list = new JList<LibraryInfo>(model);
    /** Who may write into a library: its rules and their labels. */
    private static final String[] RULES = {LibraryInfo.WRITEABLE_BY_ALL, LibraryInfo.SYSTEM_ADMIN, LibraryInfo.DEFAULT_RULES};
    private static final String[] RULE_LABELS = {"All users", "System administrators", "Nobody (read only)"};

    public LibraryAdminFrame()
    {
        super("Custom Library Admin");
        for (LibraryInfo lib : ConfigInfoCache.getInstance().getLibraries(true, false))
        {
            if (lib.isCustomLibrary())
            {
                model.addElement(lib);
            }
        }
        JPanel buttons = new JPanel();
        buttons.add(button("New", () -> edit(null)));
        buttons.add(button("Rename", () -> { if (list.getSelectedValue() != null) edit(list.getSelectedValue()); }));
        buttons.add(button("Delete", this::delete));
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(360, 400);
        instance = this;
    }

    static JButton button(String text, Runnable action)
    {
        JButton b = new JButton(text);
        b.addActionListener(e -> action.run());
        return b;
    }

    /** Asks the name and rules of a new library, or of the one given, and sends them. */
    private void edit(LibraryInfo lib)
    {
        JTextField name = new JTextField(lib == null ? "" : lib.getName(), 20);
        JComboBox<String> rules = new JComboBox<String>(RULE_LABELS);
        for (int i = 0; lib != null && i < RULES.length; i++)
        {
            if (RULES[i].equalsIgnoreCase(lib.getRules() == null ? "" : lib.getRules())) rules.setSelectedIndex(i);
        }
        JPanel p = new JPanel(new GridLayout(2, 2, 5, 5));
        p.add(new JLabel("Name"));
        p.add(name);
        p.add(new JLabel("Writable by"));
        p.add(rules);
        if (JOptionPane.showConfirmDialog(this, p, lib == null ? "New Custom Library" : "Rename Custom Library", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION
                || name.getText().trim().isEmpty())
        {
            return;
        }
        LibraryInfo sent = new LibraryInfo(lib == null ? 0 : lib.getId(), name.getText().trim(), RULES[rules.getSelectedIndex()]);
        send(this, CoastRequestID.CUSTOM_LIBRARY_REQUEST, lib == null ? CoastRequestID.CUSTOM_LIBRARY_CREATE : CoastRequestID.CUSTOM_LIBRARY_MODIFY, sent);
    }

    private void delete()
    {
        LibraryInfo lib = list.getSelectedValue();
        if (lib != null && Dialogs.ShowYesNo(this, "Delete the library " + lib.getName() + " and all it holds?", "Custom Library Admin") == Boolean.TRUE)
        {
            send(this, CoastRequestID.CUSTOM_LIBRARY_REQUEST, CoastRequestID.CUSTOM_LIBRARY_DELETE, lib);
        }
    }

    /** Sends a library request (op, one library); the TAS pushes the change. Shows the error and returns false when refused. */
    static boolean send(Component parent, int request, int op, LibraryInfo lib)
    {
        LibraryInfosElement libs = new LibraryInfosElement();
        ArrayList<LibraryInfo> one = new ArrayList<LibraryInfo>();
        one.add(lib);
        libs.setLibs(one);
        RequestBuilder req = new RequestBuilder();
        req.setOperation(op);
        req.setBody(libs.formatElement());
        ServerConnection tas = ServerConnection.getInstance();
        ServerResponse rsp = tas.send(0, request, "PRODUCT", req.build(true), 30000L);
        if (rsp == null || rsp.getCode() != 200)
        {
            Dialogs.ShowErrorDialog(parent, rsp == null ? "Error sending the library request: " + tas.getLastError() : rsp.getMessage());
            return false;
        }
        return true;
    }

    public static LibraryAdminFrame getInstance()
    {
        return instance;
    }

    /** Adds the library, or replaces the one of the same id. */
    public void addElement(LibraryInfo lib)
    {
        deleteElement(lib);
        model.addElement(lib);
    }

    public void deleteElement(LibraryInfo lib)
    {
        for (int i = model.size() - 1; i >= 0; i--)
        {
            if (model.get(i).getId() == lib.getId())
            {
                model.remove(i);
            }
        }
    }

    @Override
    public void dispose()
    {
        instance = null;
        super.dispose();
    }
}
