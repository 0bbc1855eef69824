/*
 * Static helpers that show modal Swing message, confirmation and input dialogs and turn the button
 * pressed into a Boolean of TRUE, FALSE or null. Most methods fall back to the shared
 * defaultParent when the caller passes a null parent. The capitalized methods are thin aliases
 * that forward to the lowercase ones, so behaviour changes belong in the lowercase versions.
 * runDialog builds its own JOptionPane inside a JDialog, so a property-change listener can refuse
 * OK while a TextSupplier still reports a problem. openUrl falls back to the clipboard, or to a
 * copyable text field, when the desktop browser cannot be launched.
 */
package com.minobex.sp.client.widgets;

import com.minobex.sp.ssh.DebugLogger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public abstract class Dialogs {

    // Used as the dialog parent when none is given
    private static Component defaultParent;

    /**
     * Passes no focus target, so only the message is shown and no field is refocused afterwards.
     */
    public static final void showError(Component parent, Object errorMessage) {
        showErrorDialog(parent, errorMessage, (JComponent) null);
    }

    /**
     * showMessageDialog blocks until the box is closed, so the focus work below is queued only
     * after the user has dismissed the error.
     */
    private static final void showErrorDialog(Component parent, Object errorMessage, final JComponent focusTarget) {
        if (parent == null)
            parent = defaultParent;
        JOptionPane.showMessageDialog(parent, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
        // Queued rather than run at once, so it follows any events still pending from the closed
        // dialog; the field in error then ends up focused with all its text selected for retyping.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public final void run() {
                if (focusTarget != null) {
                    focusTarget.requestFocus();
                    // A JTextField selects its whole text directly, while an editable JComboBox
                    // keeps its text in its editor, which is why the two branches differ.
                    if (focusTarget instanceof JTextField) {
                        ((JTextField) focusTarget).select(0, ((JTextField) focusTarget).getText().length());
                    } else if (focusTarget instanceof JComboBox) {
                        ((JComboBox) focusTarget).getEditor().selectAll();
                    }
                }
            }
        });
    }

    public static final void showWarning(Component parent, Object warningMessage) {
        if (parent == null)
            parent = defaultParent;
        JOptionPane.showMessageDialog(parent, warningMessage, "Warning", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * PLAIN_MESSAGE shows the box without an icon, unlike ShowInfoDialog further down.
     */
    public static final void showMessage(Component parent, Object message, String title) {
        if (parent == null)
            parent = defaultParent;
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.PLAIN_MESSAGE);
    }

    /** Confirms overwriting an existing file and rejects file names with unsupported characters. */
    public static boolean validateFile(Component parent, File file) {
        if (parent == null)
            parent = defaultParent;
        // An existing regular file only triggers the overwrite question, and its answer is
        // returned at once, so the name check below is skipped for files that already exist.
        if (file != null && file.exists() && file.isFile()) {
            int choice = JOptionPane.showConfirmDialog(parent, "File " + file.getName() + " exists!  Overwrite file?", "Confirm File Replace",
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (choice == JOptionPane.YES_OPTION) {
                return true;
            }
            return false;
        }
        // A file that does not exist yet, or a directory, must pass the name check; a null file is
        // accepted without any dialog.
        if (file != null) {
            // Letters, digits, space and the listed punctuation, repeated any number of times; for
            // example "report-1.csv" passes, while "a:b.txt" and "x*.txt" fail because ':' and '*'
            // are not in the set.
            String regex = "[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]*";
            if (!file.getName().matches(regex)) {
                JOptionPane.showMessageDialog(parent, "Invalid name " + file.getName() + "!", "Invalid File Name", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /** Returns true for Yes, false for No, or null for cancel. */
    public static Boolean askYesNoCancel(Component parent, Object message, String title) {
        if (parent == null)
            parent = defaultParent;
        int option = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Closing the window returns CLOSED_OPTION, which matches neither branch and therefore
        // maps to null, the same result as Cancel.
        return option == JOptionPane.YES_OPTION ? Boolean.TRUE : option == JOptionPane.NO_OPTION ? Boolean.FALSE : null;
    }

    /**
     * Always uses defaultParent as the owner; askYesNoIn takes an explicit parent instead.
     */
    public static Boolean askYesNo(Object message, String title) {
        return askYesNoIn(defaultParent, message, title);
    }

    /** Returns true for Yes, false for No, or null if the dialog is closed. */
    public static Boolean askYesNoIn(Component parent, Object message, String title) {
        if (parent == null)
            parent = defaultParent;
        int option = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Closing the window gives null, so callers must handle three outcomes rather than two.
        return option == JOptionPane.YES_OPTION ? Boolean.TRUE : option == JOptionPane.NO_OPTION ? Boolean.FALSE : null;
    }

    /** Returns true for OK, false for CANCEL, or null for no selection (i.e.: X). */
    public static Boolean askOkCancel(Component parent, Object message, String title) {
        if (parent == null)
            parent = defaultParent;
        int option = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Unlike runDialog, this method returns null when the window is closed, not FALSE.
        return option == JOptionPane.OK_OPTION ? Boolean.TRUE : option == JOptionPane.CANCEL_OPTION ? Boolean.FALSE : null;
    }

    /**
     * OK is refused for as long as the supplier returns a non-null message; no marker is passed.
     */
    public static Boolean showDialogWithFollowUp(Component parent, Object message, String title, TextSupplier supplier) {
        return runDialog(parent, message, title, supplier, null);
    }

    /**
     * Shows a modal OK/Cancel dialog. Returns true if the user presses the OK button. Returns false otherwise.
     */
    private static Boolean runDialog(Component parent, Object message, String title, final TextSupplier supplier, final Marker marker) {
        final JOptionPane pane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

        // With a null parent the dialog is created without an owner window and is centred on the
        // screen; defaultParent is not used on this path.
        Window parentWindow = null;
        if(parent != null)
            parentWindow = SwingUtilities.getWindowAncestor(parent);
        final JDialog dialog = new JDialog(parentWindow, title);
        dialog.setContentPane(pane);
        if (marker != null) {
            dialog.getRootPane();
        }
        // Modality makes setVisible(true) below block until the listener hides the dialog.
        dialog.setModal(true);
        pane.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public final void propertyChange(PropertyChangeEvent event) {
                final String prop = event.getPropertyName();
                // Reacts only to value changes of this pane while it is shown; the reset to
                // UNINITIALIZED_VALUE fires a second event, which the else-if below then ignores.
                if (dialog.isVisible() && event.getSource() == pane && prop.equals(JOptionPane.VALUE_PROPERTY)) {
                    String text;
                    // The supplier is asked only when OK is pressed, and the assignment inside the
                    // condition means it is called just once for each press.
                    if (event.getNewValue().equals(JOptionPane.OK_OPTION) && supplier != null && (text = supplier.getMessage()) != null) {
                        // User pressed the ok button, but the follow up shows there is something to correct first
                        pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                        showError(parent, text);
                    } else if (!event.getNewValue().equals(JOptionPane.UNINITIALIZED_VALUE)) {
                        // Any real choice other than a refused OK, such as Cancel, hides the
                        // dialog and releases the blocked setVisible call.
                        dialog.setVisible(false);
                    }
                }
            }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setResizable(true);
        dialog.setVisible(true);
        // The pane's value can still be read after dispose, which only releases the window's
        // resources.
        dialog.dispose();
        // Comparing against a boxed OK_OPTION turns every other value, including null or
        // UNINITIALIZED_VALUE from closing the window, into FALSE, so this method never returns
        // null.
        return Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Carries no methods; instances are only passed on to runDialog as its marker argument.
     */
    public interface Marker {
    }

    /**
     * A null message means the inputs are acceptable; any other text is shown as an error and
     * keeps the dialog open.
     */
    public interface TextSupplier {
        String getMessage();
    }

    /**
     * Any Throwable from the desktop, such as a platform without browse support, leads to the
     * manual fallback, after the failure and the os.name property are logged.
     */
    public static void openUrl(Container parent, URL url) {
        try {
            Desktop desktop = Desktop.getDesktop();
            desktop.browse(url.toURI());
        } catch (Throwable t) {
            System.out.println("Browser launched failed: " + t);
            DebugLogger.getInstance().severeProd("Browser launch failed: " + DebugLogger.stackTraceToString(t));
            DebugLogger.getInstance().severeProd("os.name: " + System.getProperty("os.name"));

            // The error box is modal, so the copy below happens only after the user clicks OK, as
            // the message promises.
            StringSelection stringSelection = new StringSelection(url.toString());
            String err = "Unable to launch browser on your system.\n" +
                    "The following URL will be copied to your clipboard after you click OK:\n" +
                    "" + url.toString() + "\n" +
                    "If it doesn't work, you will have to enter address into your browser yourself\n" +
                    "and finish the upgrade manually";
            showErrorDialog(parent, err, null);
            try {
                Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
                clpbrd.setContents(stringSelection, null);
            } catch(HeadlessException e) {
                JTextField msg = new JTextField();
                msg.setText(url.toString());
                showMessage(parent, msg, "Clipboard copy failed, try to copy out of here");
            }
        }

    }

    // ------------------------------------------------------------------------
    // The names the client and test case widgets use
    // ------------------------------------------------------------------------

    /** Checks the inputs of a dialog when OK is pressed: null accepts, a message is shown and keeps it open */
    public interface Validator {
        String validateInputs();
    }

    public static final void ShowErrorDialog(Component parent, Object errorMessage) {
        showError(parent, errorMessage);
    }

    /** Shows the error, then gives the focus to the field in error */
    public static final void ShowErrorDialog(Component parent, Object errorMessage, JComponent focusTarget) {
        showErrorDialog(parent, errorMessage, focusTarget);
    }

    public static final void ShowWarningDialog(Component parent, Object warningMessage) {
        showWarning(parent, warningMessage);
    }

    /**
     * INFORMATION_MESSAGE adds the information icon; showMessage uses PLAIN_MESSAGE instead.
     */
    public static final void ShowInfoDialog(Component parent, Object message, String title) {
        JOptionPane.showMessageDialog(parent == null ? defaultParent : parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static final Boolean ShowYesNo(Object message, String title) {
        return askYesNo(message, title);
    }

    public static final Boolean ShowYesNo(Component parent, Object message, String title) {
        return askYesNoIn(parent, message, title);
    }

    /** As ShowYesNo; rootPaneSetup gets the dialog's root pane before it is shown (e.g. to bind a help key) */
    public static final Boolean ShowYesNo(Component parent, Object message, String title, Consumer<JRootPane> rootPaneSetup) {
        final JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        // createDialog returns a modal dialog, so setVisible below blocks; rootPaneSetup is called
        // unconditionally and must therefore not be null.
        final JDialog dialog = pane.createDialog(parent == null ? defaultParent : parent, title);
        rootPaneSetup.accept(dialog.getRootPane());
        dialog.setVisible(true);
        dialog.dispose();
        // A button click leaves an Integer option here, while closing the window leaves a value
        // that matches neither YES nor NO and maps to null.
        final Object option = pane.getValue();
        return Integer.valueOf(JOptionPane.YES_OPTION).equals(option) ? Boolean.TRUE
                : Integer.valueOf(JOptionPane.NO_OPTION).equals(option) ? Boolean.FALSE : null;
    }

    /** A (message, title) question for code that only gets a function */
    public static final BiFunction<String, String, Boolean> getShowYesNoFunction() {
        // The method reference resolves to the two-argument ShowYesNo(Object, String) overload,
        // the only one matching (String, String) -> Boolean, so the question always uses
        // defaultParent.
        return Dialogs::ShowYesNo;
    }

    public static final Boolean ShowYesNoCancel(Component parent, Object message, String title) {
        return askYesNoCancel(parent, message, title);
    }

    public static final Boolean ShowOkCancel(Component parent, Object message, String title) {
        return askOkCancel(parent, message, title);
    }

    /** Shows the input panel; OK is accepted only once the validator finds nothing to correct */
    public static final Boolean ShowOkCancelInput(Component parent, Object message, String title, final Validator validator) {
        return ShowOkCancelInput(parent, message, title, validator, null);
    }

    public static final Boolean ShowOkCancelInput(Component parent, Object message, String title, final Validator validator, Marker marker) {
        // The validator is adapted to a TextSupplier by method reference; a null validator means
        // OK is accepted without any check.
        return runDialog(parent, message, title, validator == null ? null : validator::validateInputs, marker);
    }

    /** Asks whether an existing file may be overwritten; true when it may be written */
    public static final boolean ShowFileExistsWarning(Component parent, File file) {
        return validateFile(parent, file);
    }

    public static final void ShowWebPage(Container parent, URL url) {
        openUrl(parent, url);
    }

    /** Asks before closing an editor with unsaved changes; TRUE discards them */
    public static final Boolean ThereAreChangesConfirmation(Component parent) {
        // Returns TRUE for Yes, FALSE for No and null when the window is closed, so callers must
        // not treat null as a confirmation.
        return askYesNoIn(parent, "There are changes, are you sure you want to cancel?", "Changes!");
    }

    /** Keeps Enter and Escape inside the component from closing the dialog it is shown in */
    public static final void DisableEnterEscapeKey(Component c) {
        // Windows and dialogs get the bindings on their root pane so that they cover all of the
        // content; any other component must be a JComponent, or the cast throws
        // ClassCastException.
        final JComponent jc = c instanceof RootPaneContainer ? ((RootPaneContainer) c).getRootPane() : (JComponent) c;
        // Ancestor bindings are processed before the window-level bindings a dialog uses for Enter
        // and Escape, so mapping both keys here swallows them first.
        jc.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
        jc.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "none");
        // The do-nothing action has to be registered, because a key bound to a name that has no
        // action is not consumed and would still reach the dialog.
        jc.getActionMap().put("none", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
    }

    /** F1 and Ctrl-F1 anywhere inside the component open the help page. */
    public static void SetHelpTopicAsAncestor(final String helpPage, com.minobex.sp.client.gui.MainMenu menu, JComponent c) {
        // Both key strokes share one action name, so either key opens the same page.
        c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F1"), "openHelp");
        c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
        c.getActionMap().put("openHelp", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The page captured when the bindings are made is opened through the static
                // MainMenu.openWebPage.
                com.minobex.sp.client.gui.MainMenu.openWebPage(helpPage);
            }
        });
    }
}
