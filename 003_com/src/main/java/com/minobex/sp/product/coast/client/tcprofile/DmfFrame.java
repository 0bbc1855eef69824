package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.client.TestFileDiag;
import com.minobex.sp.product.coast.client.tcprofile.lite.DmfEditorPanel;
import com.minobex.sp.product.coast.comm.tcprofile.Command;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The DMF editor for a DMF that is not lite: the settings panels its protocol needs and its
 * messages (each command's client and server message), a message opened in MessageEditorFrame.
 * Saved through its host (DmfController) as the lite editor is.
 */
public final class DmfFrame extends SSEJInternalFrame implements ProfileContext, DmfEditorInterface, ActionListener
{
    public static final Dimension defaultSize = new Dimension(605, 568);

    private final DmfEditorPanel.EditorHost host;
    private final boolean editable;
    private boolean isNew;
    private TcProfileInfo dmf;
    private TcProfileInfo shown;

    private final JTabbedPane tabs = new JTabbedPane();
    private final MessageModel messageModel = new MessageModel();
    private final JTable messageTable = new JTable(messageModel);
    private final JButton saveButton = new JButton("Save");
    private final JButton saveAsButton = new JButton("Save As");
    private final JButton closeButton = new JButton("Close");

    private TlsProfilePanel tlsPanel;
    private TcProfilePanel videoPanel;
    private UlpTcProfileEditorPanel ulpPanel;
    private LppProfilePanel lppPanel;
    private LppeProfilePanel lppePanel;
    private MediaProfilePanel mediaPanel;
    private HttpQuicSettingsPanel quicPanel;

    public DmfFrame(SSEJInternalFrame parent, DmfEditorPanel.EditorHost host, boolean editable, boolean isNew)
    {
        super(parent);
        this.host = host;
        this.editable = editable;
        this.isNew = isNew;
        setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        setResizable(true);
        setClosable(true);
        setSize(defaultSize);
        messageTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2 && messageTable.getSelectedRow() >= 0)
                {
                    openMessage(messageModel.rows.get(messageTable.getSelectedRow()));
                }
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton b : new JButton[] {saveButton, saveAsButton, closeButton})
        {
            b.addActionListener(this);
            buttons.add(b);
        }
        saveButton.setVisible(editable);
        saveAsButton.setVisible(editable);
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /** Shows the DMF: its protocol's panels and its messages. */
    public void showProfile(TcProfileInfo profile)
    {
        dmf = profile;
        tabs.removeAll();
        String protocol = getProtocol();
        if (TcProfileInfo.RTP_VIDEO.equals(protocol))
        {
            videoPanel = new TcProfilePanel(this, editable);
            videoPanel.loadProfile(dmf.getRtpVideoInfo());
            tabs.addTab("Video", videoPanel);
        }
        if (TcProfileInfo.ABR_MEDIA.equals(protocol))
        {
            mediaPanel = new MediaProfilePanel(this, editable);
            mediaPanel.loadProfile(dmf.getAbrMediaInfo());
            tabs.addTab("Media", mediaPanel);
        }
        if (TcProfileInfo.FB_QUIC.equals(protocol))
        {
            quicPanel = new HttpQuicSettingsPanel(this, editable, null);
            quicPanel.loadProfile(dmf.getQuicInfo(), isNew);
            tabs.addTab("QUIC", quicPanel);
        }
        if (TcProfileInfo.ULP.equals(protocol))
        {
            ulpPanel = new UlpTcProfileEditorPanel(this, editable);
            ulpPanel.loadProfile(dmf.getUlpInfo());
            tabs.addTab("ULP", ulpPanel);
            lppPanel = new LppProfilePanel(this, editable);
            lppPanel.populate(dmf.getLppInfo());
            tabs.addTab("LPP", lppPanel);
            lppePanel = new LppeProfilePanel(this, editable);
            lppePanel.setAvailable(editable);
            lppePanel.loadProfile(dmf.getLppeInfo());
            lppePanel.updateEnabledState();
            tabs.addTab("LPPe", lppePanel);
        }
        if (dmf.hasTls())
        {
            tlsPanel = new TlsProfilePanel(this, editable);
            tlsPanel.loadProfile(dmf.getTlsInfo());
            tabs.addTab("TLS", tlsPanel);
        }
        messageModel.load(dmf.getCommands());
        tabs.insertTab("Messages", null, new JScrollPane(messageTable), null, 0);
        tabs.setSelectedIndex(0);
        shown = new TcProfileInfo(dmf);
        setTitle(dmf.getCommon().getName());
    }

    @Override
    public void setTitle(String name)
    {
        super.setTitle("Data Message Flow (" + getProtocol() + ") - " + (name == null || name.length() == 0 ? "<New>" : name));
    }

    /** Takes the panels' settings into the DMF; the first error, or null. */
    private String saveSettings(TcProfileInfo to)
    {
        String err = null;
        if (videoPanel != null && err == null) err = videoPanel.saveProfile(to.getRtpVideoInfo());
        if (mediaPanel != null && err == null) err = mediaPanel.saveProfile(to.getAbrMediaInfo());
        if (quicPanel != null && err == null) err = quicPanel.saveProfile(to.getQuicInfo());
        if (ulpPanel != null && err == null) err = ulpPanel.collectSettings(to.getUlpInfo());
        if (lppPanel != null && err == null) err = lppPanel.save(to.getLppInfo());
        if (lppePanel != null && err == null) err = lppePanel.saveProfile(to.getLppeInfo());
        if (tlsPanel != null && err == null) err = tlsPanel.saveProfile(to.getTlsInfo(), TcProfileInfo.FB_HTTPS.equals(getProtocol()));
        return err;
    }

    private void openMessage(final Message m)
    {
        MessageEditorFrame.ProfileEditorHost editorHost = new MessageEditorFrame.ProfileEditorHost(m)
        {
            public void apply(MessageEditorFrame editor)
            {
                String err = editor.validateInputs2();
                if (err != null)
                {
                    Dialogs.ShowErrorDialog(editor, err);
                    return;
                }
                Message edited = editor.getProfile();
                edited.sender = m.sender;
                edited.index = m.index;
                edited.connectionIndex = m.connectionIndex;
                edited.type = m.type;
                edited.waitForResponse = m.waitForResponse;
                m.copyFrom(edited);
                messageModel.fireTableDataChanged();
                editor.dispose();
            }

            public IdNamePair pickFileRef(IdNamePair ref)
            {
                return selectTestDataFile(ref);
            }
        };
        MessageEditorFrame editor = new MessageEditorFrame(this, editorHost, editable, dmf.getNames(), getProtocol(),
                Message.CLIENT_TO_SERVER.equals(m.sender), new ArrayList<Object[]>());
        editor.setTitle(" - " + m.sender + " message " + messageModel.commandIndexes.get(messageModel.rows.indexOf(m)));
        MainMenu.getInstance().addInternalFrame(editor, this);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == saveButton)
        {
            host.canClose(this);
        }
        else if (e.getSource() == saveAsButton)
        {
            boolean was = isNew;
            isNew = true;
            if (!host.canClose(this))
            {
                isNew = was;
            }
        }
        else if (e.getSource() == closeButton)
        {
            host.register(this);
        }
    }

    public void defaultClose()
    {
        host.register(this);
    }

    // DmfEditorInterface

    public boolean isNew()
    {
        return isNew;
    }

    public void setNotNew()
    {
        isNew = false;
    }

    public boolean hasChanged()
    {
        TcProfileInfo now = new TcProfileInfo(dmf);
        return saveSettings(now) != null || !now.equals(shown);
    }

    public String validateCurrent()
    {
        String err = saveSettings(dmf);
        if (err == null)
        {
            for (Message m : messageModel.rows)
            {
                if ((err = m.validate()) != null)
                {
                    break;
                }
            }
        }
        return err;
    }

    public SSEJInternalFrame getInternalFrame()
    {
        return this;
    }

    public TcProfileInfo getDmf()
    {
        return dmf;
    }

    public void updateDisplay(TcProfileInfo profile)
    {
        showProfile(profile);
    }

    // ProfileContext

    public IdNamePair selectTestDataFile(IdNamePair current)
    {
        TestFileDiag.Selection selection = new TestFileDiag.Selection();
        selection.file = current;
        TestFileDiag.ShowDialog(selection, this);
        return selection.file;
    }

    public String getDisplayName(IdNamePair ref)
    {
        return ref == null ? "" : ref.getName();
    }

    public String getProtocol()
    {
        return dmf == null ? "" : dmf.getDataProtocol();
    }

    public String getTransport()
    {
        return dmf.getUnderlyingProtocol();
    }

    public String getDmfName()
    {
        return dmf.getDataProtocol();
    }

    public String getProfileName()
    {
        return dmf.getCommon().getName();
    }

    public String getClientPortMode()
    {
        return dmf.isClientPortRangeEnabled() ? "Range" : TcProfileInfo.FIXED;
    }

    public boolean isPersistentConnectionEnabled()
    {
        return dmf.isPersistentConnection();
    }

    /** The DMF's messages, a row each: the command's client message, then its server message. */
    private static final class MessageModel extends AbstractTableModel
    {
        private static final String[] COLUMNS = {"#", "Sender", "Size", "Data"};
        final List<Message> rows = new ArrayList<Message>();
        final List<Integer> commandIndexes = new ArrayList<Integer>();

        void load(List<Command> commands)
        {
            rows.clear();
            commandIndexes.clear();
            for (int i = 0; i < commands.size(); i++)
            {
                Command c = commands.get(i);
                c.client.sender = Message.CLIENT_TO_SERVER;
                c.server.sender = Message.SERVER_TO_CLIENT;
                if (c.clientSide)
                {
                    rows.add(c.client);
                    commandIndexes.add(i + 1);
                }
                if (c.serverSide)
                {
                    rows.add(c.server);
                    commandIndexes.add(i + 1);
                }
            }
            fireTableDataChanged();
        }

        public int getRowCount()
        {
            return rows.size();
        }

        public int getColumnCount()
        {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int col)
        {
            return COLUMNS[col];
        }

        public Object getValueAt(int row, int col)
        {
            Message m = rows.get(row);
            switch (col)
            {
            case 0: return commandIndexes.get(row);
            case 1: return m.sender;
            case 2: return m.getSendSize();
            default: return m.createMsgPeak(64);
            }
        }
    }
}
