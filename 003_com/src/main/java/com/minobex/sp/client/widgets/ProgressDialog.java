package com.minobex.sp.client.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A small dialog with a message, a progress bar and, when its options allow it, a Cancel button.
 * Whether the user may cancel or close it comes from ProgressDialogOptions.
 */
public class ProgressDialog extends JDialog implements ProgressControllerInterface
{
    /** What the user may do with the dialog. */
    public static class ProgressDialogOptions
    {
        private final boolean cancel;
        private final boolean close;

        public ProgressDialogOptions()
        {
            this(true, true);
        }

        public ProgressDialogOptions(boolean cancel, boolean close)
        {
            this.cancel = cancel;
            this.close = close;
        }

        protected boolean canCancel() { return allowCancel(); }

        protected boolean allowCancel() { return isCancelEnabled(); }

        protected boolean isCancelEnabled() { return cancel; }

        protected boolean canClose() { return isCloseEnabled(); }

        /** Told when the user cancels; the dialog stays open until done() either way. */
        protected boolean onCancel() { return false; }

        protected boolean isCloseEnabled() { return close; }

        public boolean isCancelable() { return canCancel(); }

        /** Whether done() closes the dialog. */
        public boolean isAutoClose() { return closeOnFinish(); }

        public boolean closeOnFinish() { return autoClose(); }

        protected boolean autoClose() { return true; }

        /** Whether the bar only shows activity, not a percentage. */
        protected boolean isIndeterminate() { return false; }

        protected boolean isModeless() { return true; }

        public boolean showProgress() { return true; }

        /** Whether the progress texts also go to the client log. */
        public boolean isDebugEnabled() { return false; }
    }

    /** The options under their other name. */
    public static class Options extends ProgressDialogOptions
    {
    }

    private final ProgressDialogOptions opts;

    /** Updates the dialog when there is one. */
    public static void update(ProgressDialog dialog, int percent, String text)
    {
        if (dialog != null)
        {
            dialog.update(percent, text);
        }
    }

    private final JLabel message = new JLabel();
    private final JProgressBar bar = new JProgressBar(0, 100);
    private volatile boolean canceled;

    public ProgressDialog(Component owner, String title, String text, ProgressDialogOptions options)
    {
        super(owner instanceof Window ? (Window) owner : owner == null ? null : SwingUtilities.getWindowAncestor(owner), title, ModalityType.MODELESS);
        opts = options == null ? new ProgressDialogOptions() : options;
        message.setText(text);
        bar.setIndeterminate(true);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(message, BorderLayout.NORTH);
        bar.setVisible(opts.showProgress());
        panel.add(bar, BorderLayout.CENTER);
        if (opts.isCancelable())
        {
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> {
                canceled = true;
                opts.onCancel();
            });
            panel.add(cancel, BorderLayout.SOUTH);
        }
        setDefaultCloseOperation(opts.canClose() ? WindowConstants.DISPOSE_ON_CLOSE : WindowConstants.DO_NOTHING_ON_CLOSE);
        setContentPane(panel);
        setSize(350, opts.isCancelable() ? 140 : 110);
        setLocationRelativeTo(owner);
    }

    /** Sets the title and text and shows the dialog (a caller may hide it again at once). */
    @Override
    public void init(String title, String text)
    {
        SwingUtilities.invokeLater(() -> {
            setTitle(title);
            message.setText(text);
            bar.setIndeterminate(true);
        });
        setVisible(true);
    }

    /** Moves the bar, keeping the text. */
    public void update(int percent)
    {
        SwingUtilities.invokeLater(() -> {
            bar.setIndeterminate(false);
            bar.setValue(percent);
        });
    }

    @Override
    public void update(int percent, String text)
    {
        if (opts.isDebugEnabled())
        {
            com.minobex.sp.client.framework.ClientLog.log("Progress " + percent + "%: " + text);
        }
        SwingUtilities.invokeLater(() -> {
            bar.setIndeterminate(percent < 0 || opts.isIndeterminate());
            bar.setValue(percent);
            message.setText(text);
        });
    }

    @Override
    public void update(String text)
    {
        SwingUtilities.invokeLater(() -> message.setText(text));
    }

    @Override
    public boolean isCanceled()
    {
        return canceled;
    }

    @Override
    public void done()
    {
        if (opts.isAutoClose())
        {
            SwingUtilities.invokeLater(this::dispose);
        }
    }

    public void close()
    {
        SwingUtilities.invokeLater(this::dispose);
    }
}
