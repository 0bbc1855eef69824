/*
 * Builds the form for choosing a PCAP file to import. It holds a read-only path field, a browse
 * button, a checkbox to replay packet timings as send delays, and a field for how many bytes to
 * preview per message, all placed at fixed pixel positions. The panel opens no file chooser
 * itself. Pressing browse hands this panel to the BrowseListener given at construction, which can
 * then fill the path through setFilePath. The checkbox and preview field are protected and have no
 * getters, so other code reads them directly. Any exception while building the layout is printed,
 * leaving the panel partly built.
 */
package com.jalririx.ls.pcap;

import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

//pcap import panel allowing a user to select a pcap file to import
public final class PcapImportPanel extends JPanel {
    private final BorderLayout layout = new BorderLayout();
    private JPanel contentPanel = new JPanel();
    private JLabel fileLabel = new JLabel();
    private JFormattedTextField filePathField = new JFormattedTextField();
    private JButton browseButton = new JButton();
    /**
     * Protected with no getter, so package code reads the replay choice straight from the box.
     */
    protected JCheckBox flipCheckBox = new JCheckBox();
    private JLabel previewSizeLabel = new JLabel();
    /**
     * Starts at 64, which the constructor sets.
     */
    protected LongTextField timingPreviewField = new LongTextField(3, false);
    /**
     * Stored without a null check. onBrowse calls it directly, so it must be non-null for browsing
     * to work.
     */
    private final BrowseListener listener;

    //listens to 'pcap import' browse button click events
    interface BrowseListener {
        void browseRequested(final PcapImportPanel importPanel);
    }

    public PcapImportPanel(final BrowseListener listener) {
        super();
        this.listener = listener;
        try {
            this.setLayout(layout);
            // With a null layout every child needs the explicit setBounds call below; a child
            // without bounds has zero size and does not show.
            contentPanel.setLayout(null);

            StyleUtil.Apply(browseButton);
            browseButton.setText("Browse...");
            browseButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(final ActionEvent e) {
                    // Routes through onBrowse so a button click and a direct call follow the same
                    // path.
                    PcapImportPanel.this.onBrowse();
                }
            });
            StyleUtil.Apply(filePathField);
            filePathField.setEnabled(true);
            // Enabled but not editable, so the user cannot type a path and the value comes only
            // from setFilePath. The disabled-text color keeps the text black if the field is
            // disabled later.
            filePathField.setEditable(false);
            filePathField.setDisabledTextColor(Color.black);
            filePathField.setBackground(Color.white);
            StyleUtil.Apply(flipCheckBox);
            flipCheckBox.setText("Import packet timings as message send delays (replay)");
            this.add(contentPanel, BorderLayout.CENTER);

            filePathField.setBounds(9, 128, 300, 20);
            filePathField.setToolTipText("<html>Select a PCAP file to import.<br/>"
                    + "PCAP must contain valid TCP/IP or UDP/IP packets, both v4 and v6 supported.<br/>"
                    + "No other protocols supported</html>");

            browseButton.setBounds(310, 128, 25, 20);
            browseButton.setToolTipText("<html>Select a PCAP file to import.<br/>"
                    + "PCAP must contain valid TCP/IP or UDP/IP packets, both v4 and v6 supported.<br/>"
                    + "No other protocols supported</html>");

            flipCheckBox.setBounds(9, 155, 431, 20);
            flipCheckBox.setToolTipText("Check this box to include relative packet timings as send delays in DMF, capture replay");

            StyleUtil.Apply(fileLabel);
            fileLabel.setText("Select the PCAP file you would like to import messages from");
            fileLabel.setBounds(9, 92, 431, 20);
            fileLabel.setToolTipText("<html>Select a PCAP file to import.<br/>"
                    + "PCAP must contain valid TCP/IP or UDP/IP packets, both v4 and v6 supported.<br/>"
                    + "No other protocols supported</html>");

            StyleUtil.Apply(previewSizeLabel);
            previewSizeLabel.setText("Number of bytes to preview per message");
            previewSizeLabel.setBounds(9, 180, 250, 20);
            StyleUtil.Apply(timingPreviewField);
            timingPreviewField.setValue(64L);
            timingPreviewField.setBounds(260, 180, 55, 20);

            contentPanel.add(fileLabel);
            contentPanel.add(filePathField);
            contentPanel.add(browseButton);
            contentPanel.add(flipCheckBox);
            contentPanel.add(previewSizeLabel);
            contentPanel.add(timingPreviewField);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the value to the formatted field as is, and getFilePath returns the same value.
     */
    final void setFilePath(final Object filePath) {
        filePathField.setValue(filePath);
    }

    final Object getFilePath() {
        return filePathField.getValue();
    }

    /**
     * Public, so a browse can be triggered without a click. It passes this panel so the listener
     * knows which panel to fill.
     */
    public final void onBrowse() {
        listener.browseRequested(this);
    }
}
