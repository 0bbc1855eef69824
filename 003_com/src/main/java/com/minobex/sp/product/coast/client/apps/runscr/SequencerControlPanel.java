/*
 * Shows a row of buttons that send lifecycle commands to a test case, and pause, resume or
 * continue commands to its sequencer, and passes each press on to the listener given at
 * construction. The owner calls updateState whenever the test case or sequencer state changes.
 * That call decides which buttons show, which lifecycle button is bolded as the expected next
 * command, and whether the whole panel is visible. actionPerformed turns each press into a new
 * ActionEvent with this panel as source, and its id marks the kind of command: 0 for lifecycle, 1
 * for sequencer, 2 for a custom EVAL command typed into a validated dialog.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.StyleUtil;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A UI panel for sending commands to a test case and its sequencer
 */
public final class SequencerControlPanel extends JPanel implements Dialogs.Validator, ActionListener
{
    /**
     * Receives every command this panel produces; it is not null-checked, so a null listener
     * throws on the first button press.
     */
    private ActionListener commandListener;

    private JButton initButton = new JButton("Init");
    private JButton startButton = new JButton("Start");
    private JButton stopButton = new JButton("Stop");
    private JButton cleanupButton = new JButton("Cleanup");
    private JLabel sequencerLabel = new JLabel("Sequencer");
    private JButton pauseButton = new JButton("Pause");
    private JButton continueButton = new JButton("Continue");
    private JButton customButton = new JButton("...");
    /**
     * Reused by every custom-command dialog and read by validateInputs to accept or reject the
     * entry.
     */
    private JTextField commandField = new JTextField();

    public SequencerControlPanel(ActionListener commandListener)
    {
        this.commandListener = commandListener;
        ((FlowLayout) getLayout()).setVgap(0);

        StyleUtil.Apply(initButton);
        add(initButton);
        StyleUtil.Apply(startButton);
        add(startButton);
        StyleUtil.Apply(stopButton);
        add(stopButton);
        StyleUtil.Apply(cleanupButton);
        add(cleanupButton);
        StyleUtil.Apply(customButton);
        add(customButton);
        // The label and the two sequencer buttons after it are shown or hidden as a group by the
        // sequencer status in updateState.
        add(sequencerLabel);
        add(continueButton);
        add(pauseButton);

        initButton.setMargin(new Insets(1, 2, 1, 2));
        startButton.setMargin(new Insets(1, 2, 1, 2));
        stopButton.setMargin(new Insets(1, 2, 1, 2));
        cleanupButton.setMargin(new Insets(1, 2, 1, 2));
        customButton.setMargin(new Insets(1, 2, 1, 2));
        continueButton.setMargin(new Insets(1, 2, 1, 2));
        pauseButton.setMargin(new Insets(1, 2, 1, 2));

        // All seven buttons report to this panel, which turns them into commands in
        // actionPerformed before calling commandListener.
        continueButton.addActionListener(this);
        pauseButton.addActionListener(this);
        customButton.addActionListener(this);
        cleanupButton.addActionListener(this);
        stopButton.addActionListener(this);
        startButton.addActionListener(this);
        initButton.addActionListener(this);

        customButton.setIcon(Icons.DEBUG_16);
        continueButton.setIcon(Icons.RUN_16);
        pauseButton.setIcon(Icons.PAUSE_16);

        pauseButton.setToolTipText("Send pause/resume command to the test case sequencer");
        continueButton.setToolTipText("Send continue command to the test case sequencer");
        cleanupButton.setToolTipText("Send cleanup command to the test case");
        stopButton.setToolTipText("Send stop command to the test case");
        startButton.setToolTipText("Send start command to the test case");
        initButton.setToolTipText("Send init command to the test case");

        commandField.setColumns(64);
        // The custom command button appears only when the feat_export application property equals
        // SSE; a missing property hides it.
        customButton.setVisible("SSE".equals(AppContext.getProperty("feat_export")));
    }

    /**
     * Update the state of components
     *
     * @param enabled Whether the test case command buttons are shown
     * @param vmState The test case's state
     * @param vmSeQuencerStatus The test cases sequencer state
     */
    final void updateState(boolean enabled, String vmState, String vmSeQuencerStatus)
    {
        // The four lifecycle buttons share one visibility flag, so the final check on initButton
        // alone tells whether any of them show.
        initButton.setVisible(enabled);
        startButton.setVisible(enabled);
        stopButton.setVisible(enabled);
        cleanupButton.setVisible(enabled);

        // Fonts and tooltips are reset first because an earlier call may have bolded a different
        // button or added the expected-next note to its tooltip.
        initButton.setFont(StyleUtil.MAIN_FONT);
        startButton.setFont(StyleUtil.MAIN_FONT);
        stopButton.setFont(StyleUtil.MAIN_FONT);
        cleanupButton.setFont(StyleUtil.MAIN_FONT);
        customButton.setFont(StyleUtil.MAIN_FONT);

        pauseButton.setToolTipText("Send pause/resume command to the test case sequencer");
        continueButton.setToolTipText("Send continue command to the test case sequencer");
        customButton.setToolTipText("Send custom command to the test case");
        cleanupButton.setToolTipText("Send cleanup command to the test case");
        stopButton.setToolTipText("Send stop command to the test case");
        startButton.setToolTipText("Send start command to the test case");
        initButton.setToolTipText("Send init command to the test case");

        // equalsIgnoreCase accepts null, so a null vmState falls through to the empty-state
        // branch; any unknown non-empty state leaves the buttons as enabled set them, with none
        // bolded.
        if ("UNINITIALIZED".equalsIgnoreCase(vmState))
        {
            initButton.setFont(StyleUtil.BOLD_FONT);
            initButton.setToolTipText("Send init command to the test case (expected next)");
        }
        else if ("INITIALIZED".equalsIgnoreCase(vmState))
        {
            startButton.setFont(StyleUtil.BOLD_FONT);
            startButton.setToolTipText("Send start command to the test case (expected next)");
        }
        else if ("STARTED".equalsIgnoreCase(vmState) || "RUNNING".equalsIgnoreCase(vmState) || (vmState != null && vmState.startsWith("RUNNING")))
        {
            // Reached for STARTED, for RUNNING in any case, or for any state that begins with
            // upper-case RUNNING followed by more text.
            stopButton.setFont(StyleUtil.BOLD_FONT);
            stopButton.setToolTipText("Send stop command to the test case (expected next)");
        }
        else if ("STOPPED".equalsIgnoreCase(vmState))
        {
            cleanupButton.setFont(StyleUtil.BOLD_FONT);
            cleanupButton.setToolTipText("Send cleanup command to the test case (expected next)");
        }
        else if (vmState == null || vmState.length() == 0)
        {
            // An empty or null state hides the lifecycle buttons even when enabled is true.
            initButton.setVisible(false);
            startButton.setVisible(false);
            stopButton.setVisible(false);
            cleanupButton.setVisible(false);
        }

        // Sequencer status is compared case-sensitively; VOID and any unrecognised status both
        // hide the label and both sequencer buttons.
        if (!"VOID".equals(vmSeQuencerStatus))
        {
            if ("RUNNING".equals(vmSeQuencerStatus))
            {
                sequencerLabel.setVisible(true);
                continueButton.setVisible(false);
                pauseButton.setVisible(true);
                // Pause and resume share one button; with no action command set, its text becomes
                // the action command, so actionPerformed forwards PauseSequencer or
                // ResumeSequencer.
                pauseButton.setText("Pause");
                pauseButton.setIcon(Icons.PAUSE_16);
            }
            else if ("PAUSING".equals(vmSeQuencerStatus) || "PAUSED".equals(vmSeQuencerStatus))
            {
                sequencerLabel.setVisible(true);
                continueButton.setVisible(false);
                pauseButton.setVisible(true);
                pauseButton.setText("Resume");
                pauseButton.setIcon(Icons.RUN_16);
            }
            else if ("WAITING".equals(vmSeQuencerStatus))
            {
                // While the sequencer waits, only the continue button is offered.
                sequencerLabel.setVisible(true);
                continueButton.setVisible(true);
                pauseButton.setVisible(false);
            }
            else
            {
                sequencerLabel.setVisible(false);
                continueButton.setVisible(false);
                pauseButton.setVisible(false);
            }
        }
        else
        {
            sequencerLabel.setVisible(false);
            continueButton.setVisible(false);
            pauseButton.setVisible(false);
        }
        // initButton stands for all four lifecycle buttons; a visible custom button alone does not
        // keep the panel shown.
        setVisible(initButton.isVisible() || continueButton.isVisible() || pauseButton.isVisible());
    }

    /**
     * Re-fires each press to commandListener with this panel as source; the event id separates
     * custom (2), sequencer (1) and lifecycle (0) commands.
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == customButton)
        {
            // Passes this panel as the validator, so validateInputs is what checks the entered
            // text.
            Boolean b = Dialogs.ShowOkCancelInput(this, commandField, "Enter command execute on TS with EVAL {v} in TC's namespace", this);
            // Only a Boolean.TRUE result sends the command; null or false sends nothing.
            if (Boolean.TRUE == b)
            {
                // Entered text is wrapped as EVAL {text}, e.g. set a 1 becomes EVAL {set a 1}.
                commandListener.actionPerformed(new ActionEvent(this, 2, "EVAL {" + commandField.getText() + "}"));
            }
        }
        else if (e.getSource() == continueButton || e.getSource() == pauseButton)
        {
            // Button text plus Sequencer, e.g. Continue becomes ContinueSequencer.
            commandListener.actionPerformed(new ActionEvent(this, 1, e.getActionCommand() + "Sequencer"));
        }
        else
        {
            // Lifecycle buttons send their text unchanged: Init, Start, Stop or Cleanup.
            commandListener.actionPerformed(new ActionEvent(this, 0, e.getActionCommand()));
        }
    }

    /**
     * Returns null when the command field holds any text and a message when it is empty;
     * whitespace-only text passes.
     */
    @Override
    public final String validateInputs()
    {
        return commandField.getText().length() > 0 ? null : "Enter valid command";
    }
}
