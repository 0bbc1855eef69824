/*
 * Shows a read-only, scrolling text log in a dialog owned by the given frame, and callers add text
 * to it through appendLog. The constructor lays out a header panel that holds the scrolling text
 * area, with a row below it holding a centered Close button, then places the dialog over the
 * parent. It is placed again each time it is shown. Before each append, appendLog checks the
 * vertical scroll bar's position to decide whether to move the caret to the new end, so the view
 * follows the newest text.
 */
package com.minobex.sp.client.admin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * Dialog that displays the TAS communication log
 */
final class CommunicationLogDialog extends JDialog {
    
    private final JPanel contentPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final BorderLayout contentLayout = new BorderLayout();
    private final JPanel headerPanel = new JPanel();

    private Component leftGlue;
    private Component buttonStrut;
    private Component rightGlue;
    private TitledBorder headerBorder;
    private final JButton closeButton = new JButton();
    private Component rightStrut;
    private final JPanel northPanel = new JPanel();
    private final BorderLayout headerLayout = new BorderLayout();
    private Component headerBottomGlue;
    private Component headerEndGlue;
    private final JScrollPane logScrollPane = new JScrollPane();
    private final JTextArea logArea = new JTextArea();
    /**
     * Cached in the constructor; appendLog reads its value, visible amount and maximum to tell
     * whether the user is looking at the bottom of the log.
     */
    private final JScrollBar logScrollBar;


    public CommunicationLogDialog(JFrame parent) {
        super(parent);
        
        // Taken from the scroll pane built during field initialization; a final field must be set
        // here in the constructor.
        logScrollBar = logScrollPane.getVerticalScrollBar();
        
        // A failure while building the layout is only printed; the dialog is still positioned and
        // returned.
        try {
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        
        centerOver(parent);

    }
    
    private void jbInit() throws Exception {
        
        leftGlue = Box.createGlue();
        buttonStrut = Box.createHorizontalStrut(4);
        rightGlue = Box.createGlue();
        // Empty title with 5 pixels of padding on the left and right of the log area.
        headerBorder = new TitledBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5), "");
        rightStrut = Box.createHorizontalStrut(4);
        headerBottomGlue = Box.createGlue();
        headerEndGlue = Box.createGlue();
        
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        // No window listener is added, so the title-bar close control does nothing; the Close
        // button is what hides the dialog.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.setTitle("TAS Communication Log");
        this.getContentPane().setLayout(contentLayout);
        contentPanel.setMaximumSize(new Dimension(655, 555));
        contentPanel.setMinimumSize(new Dimension(262, 120));
        contentPanel.setPreferredSize(new Dimension(392, 150));
        headerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        headerPanel.setBorder(headerBorder);
        headerPanel.setMinimumSize(new Dimension(250, 25));
        headerPanel.setPreferredSize(new Dimension(250, 25));
        headerPanel.setLayout(headerLayout);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                CommunicationLogDialog.this.closeButton_actionPerformed(e);
            }
        });
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
        logArea.setEditable(false);
        contentPanel.add(headerPanel);
        // Glue on both ends, with a strut beside the button, keeps Close centered as the dialog is
        // resized.
        buttonPanel.add(leftGlue, null);
        this.getContentPane().add(contentPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(buttonStrut, null);
        buttonPanel.add(closeButton, null);
        buttonPanel.add(rightStrut, null);
        buttonPanel.add(rightGlue, null);
        this.getContentPane().add(northPanel, BorderLayout.NORTH);
        headerPanel.add(headerBottomGlue, BorderLayout.SOUTH);
        headerPanel.add(headerEndGlue, BorderLayout.EAST);
        headerPanel.add(logScrollPane, BorderLayout.CENTER);
        logScrollPane.getViewport().add(logArea, null);

        // Places the dialog again on every show, because the parent may have moved or resized
        // since the constructor ran.
        this.addComponentListener(new ComponentAdapter() { 
            @Override
            public final void componentShown(ComponentEvent e) { CommunicationLogDialog.this.centerOver(CommunicationLogDialog.this.getParent()); }
        });        
    }

    private void centerOver(Container parent) {
        setLocationRelativeTo(parent);
        // Replaces the position chosen by setLocationRelativeTo; 180 and 100 are half of the
        // 360x200 size set below, so the centers line up. Example: a parent at (100,50) sized
        // 800x600 gives (320,250).
        setLocation(parent.getX() + parent.getWidth()/2 - 180,
                    parent.getY() + parent.getHeight()/2 - 100);
        this.setSize(360, 200);
    }

    private void closeButton_actionPerformed(ActionEvent evt) {
        // Hides without disposing, so the log text is kept for the next show.
        this.setVisible(false);
    }

    final void appendLog(String message) {
        
        // Keep the log scrolled to the end if it was already near the bottom
        var doScroll = false;
        // While the user is dragging the thumb, neither branch runs, so the view is left where the
        // user holds it.
        if (!logScrollBar.getValueIsAdjusting()) {
            // Within 5 pixels of the bottom counts as following. Example: value 300, visible 100,
            // maximum 403 gives 405 > 403, so it scrolls; with maximum 410 it does not.
            if ((logScrollBar.getValue() + logScrollBar.getVisibleAmount() + 5) > logScrollBar.getMaximum()) {
                doScroll = true;
            }
            else {
                int end;
                // When the user has scrolled up but the caret is still at the end of the text, the
                // caret moves to the start so the append below does not carry it, and the view,
                // down to the new text.
                if ((end = logArea.getSelectionEnd()) == logArea.getText().length()) {
                    logArea.setSelectionStart(0);
                    logArea.setSelectionEnd(0);
                }
            }
        }
        logArea.append(message);
        if (doScroll) {
            // Putting the caret at the new end makes the text area scroll it into view.
            var endPos = logArea.getText().length();
            logArea.setSelectionEnd(endPos);
            logArea.setSelectionStart(endPos);
        }
    }
    
}
