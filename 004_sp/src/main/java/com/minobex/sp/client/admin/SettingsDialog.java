package com.minobex.sp.client.admin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import com.minobex.sp.client.widgets.Dialogs;

/**
 * Editor of the TAS settings file (name=value lines). The comment lines written above a setting,
 * active or commented out, are its help text; Add Setting lists those settings to add them.
 */
@SuppressWarnings("serial")
final class SettingsDialog extends JDialog {
    static final String HELP_PAGE = "TasSettingsHelp.html";

    /** Help text of each documented setting of the loaded file */
    static final Properties properties = new Properties();

    private final File settings;
    private final SettingsEditorListener listener;
    private final JTextArea editor = new JTextArea(20, 60);
    private final List<String> original;

    SettingsDialog(Frame parent, File settings, SettingsEditorListener listener) {
        super(parent, "Edit TAS Settings", true);
        this.settings = settings;
        this.listener = listener;
        List<String> lines = new ArrayList<>();
        try {
            if (settings.isFile()) lines = Files.readAllLines(settings.toPath(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            listener.onLog("Unable to read " + settings + ": " + e);
        }
        original = lines;
        properties.clear();
        String help = "";
        for (String line : lines) {
            String t = line.trim();
            String s = t.replaceFirst("^#\\s*", "");
            int eq = s.indexOf('=');
            if (eq > 0 && s.substring(0, eq).matches("[\\w.-]+")) {
                properties.setProperty(s.substring(0, eq), help.trim());
                help = "";
            } else if (t.startsWith("#")) {
                help += t.substring(1).trim() + "\n";
            } else {
                help = "";
            }
        }
        editor.setText(String.join("\n", lines));
        editor.setCaretPosition(0);

        JPanel buttons = new JPanel();
        JButton add = new JButton("Add Setting");
        add.addActionListener(e -> addSettings());
        add.setEnabled(!properties.isEmpty());
        JButton save = new JButton("Save");
        save.addActionListener(e -> save());
        JButton helpButton = new JButton("Help");
        helpButton.addActionListener(e -> listener.onHelp(HELP_PAGE));
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> listener.onCancel(this));
        buttons.add(add);
        buttons.add(save);
        buttons.add(helpButton);
        buttons.add(cancel);
        getContentPane().add(new JScrollPane(editor), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    /** Lets the user pick documented settings and adds a line for each one not yet set */
    private void addSettings() {
        String[] names = properties.stringPropertyNames().stream().sorted().toArray(String[]::new);
        JList<String> list = new JList<>(names);
        JTextPane pane = new JTextPane();
        pane.setEditable(false);
        list.addListSelectionListener(new SettingDetailsListener(this, list, pane));
        list.clearSelection();
        pane.setText("<Select one or more settings on the left to see their details, and click OK to add them>");
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list), new JScrollPane(pane));
        split.setPreferredSize(new Dimension(600, 300));
        SwingUtilities.invokeLater(new DividerLocationSetter(this, split));
        if (Boolean.TRUE != Dialogs.showDialogWithFollowUp(this, split, "Add Settings", new SettingSelectionCheck(this, list)))
            return;
        List<String> current = Arrays.asList(editor.getText().split("\n"));
        for (String name : list.getSelectedValuesList()) {
            if (current.stream().noneMatch(l -> l.trim().startsWith(name + "=")))
                editor.append("\n" + name + "=");
        }
    }

    /** Writes the edited text to the settings file, logs the changed lines, and hands it on */
    private void save() {
        List<String> lines = editor.getText().isEmpty() ? new ArrayList<>() : Arrays.asList(editor.getText().split("\n", -1));
        try {
            Files.write(settings.toPath(), lines, StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            Dialogs.showError(this, "Unable to save " + settings + ": " + e.getMessage());
            return;
        }
        for (String line : lines)
            if (!original.contains(line)) listener.onLog("Setting changed: " + line);
        listener.onSave(this);
    }

    abstract static class SettingsEditorListener {
        public abstract void onSave(SettingsDialog dialog);

        public abstract void onLog(String line);

        public abstract void onHelp(String helpPage);

        public void onCancel(SettingsDialog dialog) {
            dialog.setVisible(false);
        }
    }
}
