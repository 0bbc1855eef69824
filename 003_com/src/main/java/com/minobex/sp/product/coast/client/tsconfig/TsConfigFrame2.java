package com.minobex.sp.product.coast.client.tsconfig;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.FileInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The window of a TS directory browser (TsDirBrowser): the files of a directory on the test
 * server, an optional process selector, and the actions, which go to the listener.
 */
final class TsConfigFrame2 extends SSEJInternalFrame
{
    /** What the window's actions do. */
    interface Listener
    {
        void onRetrieve(TsConfigFrame2 src);

        void onRetrieveAll();

        void onRetrieveAsTarball(TsConfigFrame2 src);

        /** The process (directory) changed, or a refresh was asked for. */
        void onChangeDir(TsConfigFrame2 src);

        void onBrowse(TsConfigFrame2 src);

        void onDelete(TsConfigFrame2 src);

        void onClose(TsConfigFrame2 src);
    }

    final JLabel titleLabel = new JLabel("Files");
    final JComboBox<String> processSelector = new JComboBox<String>();
    final JButton refreshLink = new JButton("Refresh");
    final JButton retrieveLink = new JButton("Retrieve");
    final JButton retrieveAllLink = new JButton("Retrieve All Logs");
    final JButton tarballLink = new JButton("Retrieve as Tarball");
    final JButton uploadLink = new JButton("Upload");
    final JButton deleteLink = new JButton("Delete");
    final JButton closeLink = new JButton("Close");
    private final DefaultTableModel model = new DefaultTableModel(new Object[] {"Name", "Size"}, 0)
    {
        @Override
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private final List<FileInfo> files = new ArrayList<FileInfo>();
    private boolean filling;

    TsConfigFrame2(SSEJInternalFrame parent, final Listener listener, String host)
    {
        super(parent);
        setTitle("Files on TS " + host);
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(titleLabel);
        top.add(processSelector);
        processSelector.setVisible(false);
        JPanel links = new JPanel(new FlowLayout(FlowLayout.CENTER));
        for (JButton b : new JButton[] {refreshLink, retrieveLink, retrieveAllLink, tarballLink, uploadLink, deleteLink, closeLink})
        {
            links.add(b);
        }
        retrieveAllLink.setVisible(false);
        tarballLink.setVisible(false);
        refreshLink.addActionListener(e -> listener.onChangeDir(this));
        processSelector.addActionListener(e -> {
            if (!filling) listener.onChangeDir(this);
        });
        // the log retrieval's "all logs" and "as tarball" go together
        retrieveAllLink.addComponentListener(new java.awt.event.ComponentAdapter()
        {
            @Override
            public void componentShown(java.awt.event.ComponentEvent e)
            {
                tarballLink.setVisible(true);
            }
        });
        retrieveLink.addActionListener(e -> listener.onRetrieve(this));
        retrieveAllLink.addActionListener(e -> listener.onRetrieveAll());
        tarballLink.addActionListener(e -> listener.onRetrieveAsTarball(this));
        uploadLink.addActionListener(e -> listener.onBrowse(this));
        deleteLink.addActionListener(e -> listener.onDelete(this));
        closeLink.addActionListener(e -> listener.onClose(this));
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new javax.swing.event.InternalFrameAdapter()
        {
            @Override
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent e)
            {
                listener.onClose(TsConfigFrame2.this);
            }
        });
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(links, BorderLayout.SOUTH);
        setSize(640, 400);
    }

    void setFiles(List<FileInfo> list)
    {
        files.clear();
        files.addAll(list);
        model.setRowCount(0);
        for (FileInfo f : files)
        {
            model.addRow(new Object[] {f.getName(), FileInfo.GetSizeString(f.getSize())});
        }
    }

    FileInfo[] getSelectedFiles()
    {
        int[] rows = table.getSelectedRows();
        FileInfo[] selected = new FileInfo[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            selected[i] = files.get(table.convertRowIndexToModel(rows[i]));
        }
        return selected;
    }

    String[] getSelectedFileNames()
    {
        FileInfo[] selected = getSelectedFiles();
        String[] names = new String[selected.length];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = selected[i].getName();
        }
        return names;
    }

    /** Shows the process selector with these choices (one: no selector). */
    void setProcessNames(String[] names)
    {
        filling = true;
        processSelector.removeAllItems();
        for (String n : names)
        {
            processSelector.addItem(n);
        }
        filling = false;
        processSelector.setVisible(names.length > 1);
    }
}
