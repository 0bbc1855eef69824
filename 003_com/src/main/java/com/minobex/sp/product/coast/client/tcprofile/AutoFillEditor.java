/*
 * Shows a data string in a FullTokenEditor and turns user actions into Auto-Fills added through
 * ModelInterface. The panel also has a toolbar with the current offset, an insert button and a
 * choice of new-line mode. Each position sent to the model is first converted from an editor text
 * position to a fill offset with toFillOffset, and setCaretOffsets converts back with
 * toEditorOffset. Insertions come from the Insert button (actionPerformed), the editor's
 * insertFiller callback and the right-click popup in mouseClicked; the insert paths here call
 * model.saveAutoFillText before model.addAutoFill. The editor reports filler changes back through
 * fireFillerOffsetsChanged and fireFillerDeleted, and setContent uses suppressFillEvents so that
 * its own load does not reach the model as a change.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.EditorCaret;
import com.minobex.sp.client.widgets.FullTokenEditor;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.tcprofile.Message.AutoFillType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * An Auto-Fill Editor shows the editable text of a String Data together with its Auto-Fills. The text is edited in a
 * FullTokenEditor while the Auto-Fill details are kept in the model.
 */

public final class AutoFillEditor extends JPanel implements FullTokenEditor.UpdateInterface, ActionListener, MouseListener, CaretListener
{
    /**
     * Operations the editor needs from its owner: the fill list that setContent loads and
     * fireFillerDeleted removes from, fill creation at a fill offset, a paste item for the popup,
     * change notification, and a save call made before each addAutoFill in this class.
     */
    public interface ModelInterface
    {
        /**
         * fireFillerDeleted calls remove on the returned list directly, so the list must support
         * removal.
         */
        ArrayList<AutoFillEntry> getFills();

        ActionChoice[] getTypesWrappers();

        /**
         * pos is a fill offset, not an editor position; URL_Encode and Signed ranges are added
         * with two calls, the start type first and then the end type.
         */
        void addAutoFill(int pos, AutoFillType ft);

        /**
         * Called once per right-click with the fill offset of the caret; the returned item is
         * added to the popup as it is.
         */
        JMenuItem getAvailablePastesMenuItem(int pos);

        void fireAutoFillDataChanged();

        void saveAutoFillText();
    }

    /**
     * Shared bold blue, red and orange text styles, filled in once by the static block below.
     */
    private static MutableAttributeSet blueStyle = new SimpleAttributeSet();
    private static SimpleAttributeSet redStyle = new SimpleAttributeSet();
    private static SimpleAttributeSet orangeStyle = new SimpleAttributeSet();

    static
    {
        StyleConstants.setForeground(blueStyle, Color.blue);
        StyleConstants.setBold(blueStyle, true);

        StyleConstants.setForeground(redStyle, Color.red);
        StyleConstants.setBold(redStyle, true);

        StyleConstants.setForeground(orangeStyle, Color.orange);
        StyleConstants.setBold(orangeStyle, true);
    }

    private final ModelInterface model;
    /**
     * True only while setContent is loading text, so that offset changes raised by the load are
     * not forwarded to the model by fireFillerOffsetsChanged.
     */
    private boolean suppressFillEvents = false;

    /**
     * The editor is built with this panel as its UpdateInterface, so it calls back into
     * fireFillerOffsetsChanged, fireFillerDeleted and insertFiller.
     */
    final FullTokenEditor tokenEditor = new FullTokenEditor(this);   // NOTE: the view (Editor) is also the controller.

    private JScrollPane scrollPane = new JScrollPane();

    private JPanel toolbar = new JPanel();
    private JLabel offsetLabel = new JLabel();
    private JButton insertButton = new JButton("Insert Auto-Fill");
    private final JToggleButton crlfButton = new JToggleButton ("CRLF");
    private final JToggleButton crButton = new JToggleButton ("CR");
    private final JToggleButton lfButton = new JToggleButton ("LF");
    private final ButtonGroup newLineGroup  = new ButtonGroup();

    /**
     * Lays out the editor in a scroll pane that always shows its vertical bar, with a toolbar on
     * the north side holding the offset label, the insert button and the CRLF, CR and LF toggles.
     */
    public AutoFillEditor(ModelInterface m)
    {
        model = m;
        try
        {
            tokenEditor.setCaretPosition(0);
            tokenEditor.setCaret(new EditorCaret());
            tokenEditor.requestFocus();
            tokenEditor.getCaret().setSelectionVisible(true);
            tokenEditor.addMouseListener(this);

            scrollPane.setViewportView(tokenEditor);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            this.setLayout(new BorderLayout());
            this.add(scrollPane, BorderLayout.CENTER);
            this.add(toolbar, BorderLayout.NORTH);

            StyleUtil.Apply(offsetLabel);
            toolbar.setLayout(new FlowLayout(FlowLayout.LEADING));
            toolbar.add(offsetLabel);
            offsetLabel.setPreferredSize(new Dimension(200, 20));
            insertButton.setMargin(StyleUtil.BUTTON_INSETS);
            insertButton.setToolTipText(Strings.InBoldHtml("Insert an Auto-Fill at current offset (INSERT)"));
            toolbar.add(insertButton);
            insertButton.setPreferredSize(new Dimension(130, 20));
            insertButton.addActionListener(this);

            StyleUtil.Apply(crlfButton);
            crlfButton.setForeground(Color.gray);
            // CRLF starts out selected, but setNewLineMode is called only when a toggle is
            // clicked, so selecting the button here does not set the editor's mode.
            crlfButton.setSelected(true);
            crlfButton.setMargin(new Insets(1, 1, 1, 1));
            crlfButton.setPreferredSize(new Dimension(45, 20));
            toolbar.add(crlfButton);

            StyleUtil.Apply(crButton);
            crButton.setForeground(Color.gray);
            crButton.setMargin(new Insets(1,1,1,1));
            crButton.setPreferredSize(new Dimension(30, 20));
            toolbar.add(crButton);

            StyleUtil.Apply(lfButton);
            lfButton.setMargin(new Insets(1,1,1,1));
            lfButton.setForeground(Color.gray);
            lfButton.setPreferredSize(new Dimension(30, 20));
            toolbar.add(lfButton);

            // The group lets only one of the three toggles be selected at a time, so a single
            // new-line mode shows as chosen.
            newLineGroup.add(crButton);
            newLineGroup.add(crlfButton);
            newLineGroup.add(lfButton);
            crButton.addActionListener(this);
            crlfButton.addActionListener(this);
            lfButton.addActionListener(this);

            crButton.setToolTipText("Set new line mode to CR only");
            crlfButton.setToolTipText("Set new line mode to CRLF");
            lfButton.setToolTipText("Set new line mode to LF only");

            toolbar.add(new JLabel(" "));
            // From here on, every caret move rewrites the offset label through caretUpdate.
            tokenEditor.addCaretListener(this);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * suppressFillEvents is set here only while the text loads, so the offset changes of the load
     * itself do not send fireAutoFillDataChanged to the model.
     */
    public final void setContent(String dataText)
    {
        suppressFillEvents = true;
        try
        {
            // The model's entries are copied into a new list of Object for loadText. The entries
            // are the model's own instances, which fireFillerDeleted later casts back to
            // AutoFillEntry and removes from the model's list.
            ArrayList<Object> fills  = new ArrayList<Object>();

            for(AutoFillEntry e: model.getFills())
            {
                fills.add(e);
            }

            // Render the data string with its fills
            tokenEditor.loadText(dataText, fills);
            // Moving the caret back to 0 after the load also fires caretUpdate, so the label reads
            // offset 0 for the new text.
            tokenEditor.setCaretPosition(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Cleared in finally so that a failed load cannot leave the offset events muted
            // afterwards.
            suppressFillEvents = false;
        }
        toolbar.setName("OUT");
    }

    // Return [caret, selStart, selEnd] as fill offsets
    public final int[] getCaretOffsets()
    {
        // Slots 1 and 2 stay 0 unless the selection check passes. Swing reports a selection start
        // and end equal to the caret when nothing is selected, so with no selection both slots
        // hold the caret's fill offset.
        final int[] result = new int[3];
        result[0] = toFillOffset(tokenEditor.getCaretPosition());

        if (tokenEditor.getSelectionStart() >= 0 && tokenEditor.getSelectionEnd() > 0)
        {
            result[1] = toFillOffset(tokenEditor.getSelectionStart());
            result[2] = toFillOffset(tokenEditor.getSelectionEnd());
        }

        // Keep start <= end so that selection will cover selected area
        if (result[1] > result[2])
        {
            int t = result[2];
            result[2] = result[1];
            result[1] = t;
        }

        return result;
    }

    // Set [caret, selStart, selEnd] from the given fill offsets
    public final void setCaretOffsets(final int[] offsets)
    {
        // The caret is always converted. The selection bounds are converted only when either looks
        // set (start ≥ 0 or end > 0); otherwise they pass through unchanged.
        int[]editorOffsets = new int[3];
        editorOffsets[0] = toEditorOffset(offsets[0]);
        editorOffsets[1] = offsets[1];
        editorOffsets[2] = offsets[2];

        if (offsets[1] >= 0 || offsets[2] > 0)
        {
            editorOffsets[1] = toEditorOffset(offsets[1]);
            editorOffsets[2] = toEditorOffset(offsets[2]);
        }

        final int docTextLength = tokenEditor.getText().length();

        // A caret past the end of the text is clamped to the text length, or to 0 for empty text,
        // and the selection collapses onto it. For example, caret 120 on 80 characters becomes
        // [80, 80, 80].
        if (editorOffsets[0] > docTextLength)
        {
            // clamp to the current document length
            if (docTextLength <= 0)
            {
                editorOffsets[0] = 0;
            }
            else
            {
                editorOffsets[0] = docTextLength;
            }
            editorOffsets[1] = editorOffsets[0];
            editorOffsets[2] = editorOffsets[0];
        }

        // The caret is placed at slot 1, then the selection start and end are set, so the
        // selection runs from slot 1 to slot 2.
        tokenEditor.setCaretPosition(editorOffsets[1]);
        tokenEditor.setSelectionStart(editorOffsets[1]);
        tokenEditor.setSelectionEnd(editorOffsets[2]);

        try
        {
            // Scroll so that the selected range is visible
            Rectangle start, end;
            try
            {
                // modelToView2D throws BadLocationException for a position outside the document.
                // It is caught below, which skips both the scroll and the offset label update.
                start = tokenEditor.modelToView2D(editorOffsets[1]).getBounds();
                end = tokenEditor.modelToView2D(editorOffsets[2]).getBounds();
            }
            catch (BadLocationException badLocationException)
            {
                throw badLocationException;
            }
            // Width and height are taken from the far edges of the end position, so the area
            // scrolled into view reaches at least to the end of the selection.
            Rectangle rect = new Rectangle(start.x, 
                    start.y, 
                    end.x + end.width, 
                    end.y + end.height);
            tokenEditor.scrollRectToVisible(rect);

            int offset = toFillOffset(editorOffsets[0]);
            offsetLabel.setText("Current Offset: " + offset);
        }
        catch (BadLocationException e1)
        {
            e1.printStackTrace();
        }
    }

    @Override
    public final void caretUpdate(CaretEvent ev)
    {
        try
        {
            // The dot is an editor offset, converted so that the label shows the same kind of
            // offset that the model uses.
            int p = ev.getDot();
            int offset = toFillOffset(p);
            offsetLabel.setText("Current Offset: " + offset);
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }
    }


    @Override
    public final void actionPerformed(ActionEvent ae)
    {
        // The three toggles are handled first and return; any other source that reaches this point
        // is taken as the insert button.
        if(ae.getSource() == crButton)
        {
            tokenEditor.setNewLineMode(FullTokenEditor.NewLineMode.CR);
            return;
        }

        if(ae.getSource() == crlfButton)
        {
            tokenEditor.setNewLineMode(FullTokenEditor.NewLineMode.CRLF);
            return;
        }

        if(ae.getSource() == lfButton)
        {
            tokenEditor.setNewLineMode(FullTokenEditor.NewLineMode.LF);
            return;
        }

        // Caret and selection are read as fill offsets before the picker is shown.
        final int fillOffset = toFillOffset(tokenEditor.getCaretPosition());
        final int fillSelOffsetStart = toFillOffset(tokenEditor.getSelectionStart());
        final int fillSelOffsetEnd = toFillOffset(tokenEditor.getSelectionEnd());

        // A negative fill offset for the caret ends the insert before the picker opens.
        if (fillOffset < 0)
        {
            return;
        }
        try
        {
            // TCL_Command is passed as the picker's third argument, whereas insertFiller passes
            // null; a null result adds nothing.
            AutoFillType r = AutoFillPicker.pick(insertButton, model, AutoFillType.TCL_Command);
            if (r != null)
            {
                model.saveAutoFillText();
                // A non-empty selection with URL_Encode_Start or Signed_Start adds the start fill
                // at the selection start and the matching end fill at the selection end. For
                // example, selection 4..9 with Signed_Start adds Signed_Start at 4 and Signed_End
                // at 9. Any other choice, or an empty selection, adds one fill at the caret.
                if (fillSelOffsetStart != fillSelOffsetEnd && r == AutoFillType.URL_Encode_Start)
                {
                    model.addAutoFill(fillSelOffsetStart, r);
                    model.addAutoFill(fillSelOffsetEnd, AutoFillType.URL_Encode_End);
                }
                else if (fillSelOffsetStart != fillSelOffsetEnd && r == AutoFillType.Signed_Start)
                {
                    model.addAutoFill(fillSelOffsetStart, r);
                    model.addAutoFill(fillSelOffsetEnd, AutoFillType.Signed_End);
                }
                else
                {
                    model.addAutoFill(fillOffset, r);
                }

                // Focus is given back to the editor on a later pass of the event queue, after the
                // button click has been handled.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        tokenEditor.requestFocus();
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void mouseClicked(MouseEvent e)
    {
        // Only BUTTON3, the usual right button, opens the popup.
        if (e.getButton() != MouseEvent.BUTTON3)
        {
            return;             // left or middle click pass-thru to editor
        }

        // Capture current values of caret, selStart and selEnd for the action listeners
        final int caret = toFillOffset(tokenEditor.getCaretPosition());
        final int selStart = toFillOffset(tokenEditor.getSelectionStart());
        final int selEnd = toFillOffset(tokenEditor.getSelectionEnd());

        // When the caret has no fill position the whole popup is cancelled, not just the caret
        // item.
        if (caret < 0)
        {
            return;
        }

        JPopupMenu pm = new JPopupMenu();

        JMenuItem mi_insert = new JMenuItem("Add Auto-Fill at Cursor/Selection Location");
        mi_insert.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // This item and the other popup items use the offsets captured when the menu
                    // opened, not the caret position at the time the item is clicked.
                    AutoFillType r = AutoFillPicker.pick(tokenEditor, model, AutoFillType.TCL_Command);
                    if (r != null)
                    {
                        model.saveAutoFillText();
                        model.addAutoFill(caret, r);
                    }
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        });
        pm.add(mi_insert);

        mi_insert.setEnabled(caret >= 0);

        // viewToModel2D gives the text position under the pointer, which is then converted to a
        // fill offset; the item is disabled when that offset is negative.
        final int rcLoc = toFillOffset(tokenEditor.viewToModel2D(e.getPoint()));
        JMenuItem mi_insertRightClick = new JMenuItem("Add Auto-Fill at Right-Click Location");
        mi_insertRightClick.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    AutoFillType r = AutoFillPicker.pick(tokenEditor, model, AutoFillType.TCL_Command);
                    if (r != null)
                    {
                        model.saveAutoFillText();
                        model.addAutoFill(rcLoc, r);
                    }
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        });
        pm.add(mi_insertRightClick);
        mi_insertRightClick.setEnabled(rcLoc >= 0);


        // Both wrap items start disabled. They are enabled and given listeners only when the
        // captured selection is ordered and non-negative. With no selection, start and end both
        // equal the caret, so the pair is added at a single offset.
        JMenuItem mi_urlEncode = new JMenuItem("URL Encode Selected Text and Auto-Fills (At Runtime)");
        pm.add(mi_urlEncode);
        mi_urlEncode.setToolTipText(Strings.InBoldHtml("Wrap text in <URL_Encode_Start><URL_Encode_End> Auto-Fills"));
        mi_urlEncode.setEnabled(false);

        JMenuItem mi_sign = new JMenuItem("Sign Selected Text and Auto-Fills (At Runtime)");
        pm.add(mi_sign);
        mi_sign.setToolTipText(Strings.InBoldHtml("Wrap text in <Signed_Start><Signed_End> Auto-Fills"));
        mi_sign.setEnabled(false);

        if ((selStart <= selEnd) && selStart >= 0)
        {
            mi_urlEncode.setEnabled(true);
            mi_urlEncode.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        model.saveAutoFillText();
                        model.addAutoFill(selStart, AutoFillType.URL_Encode_Start);
                        model.addAutoFill(selEnd, AutoFillType.URL_Encode_End);
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }
            });
            mi_sign.setEnabled(true);
            mi_sign.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        model.saveAutoFillText();
                        model.addAutoFill(selStart, AutoFillType.Signed_Start);
                        model.addAutoFill(selEnd, AutoFillType.Signed_End);
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }
            });
        }

        // The model builds the paste item for the caret's fill offset, and it is added to every
        // popup.
        JMenuItem mi_availablePastes = model.getAvailablePastesMenuItem(caret);
        pm.add(mi_availablePastes);

        // The popup is shown at the click point on the component that received the event.
        pm.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * The remaining MouseListener methods are required by the interface and do nothing.
     */
    @Override
    public final void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public final void mouseExited(MouseEvent e)
    {
    }

    @Override
    public final void mousePressed(MouseEvent e)
    {
    }

    @Override
    public final void mouseReleased(MouseEvent e)
    {
    }

    /**
     * Editor offsets are positions in the editor's text, and fill offsets are the positions the
     * model's Auto-Fills use. FullTokenEditor does the mapping both ways, and callers in this
     * class treat a negative result as having no valid position.
     */
    private int toFillOffset(int editor_offset)
    {
        return tokenEditor.editorToFillOffset(editor_offset);
    }

    private int toEditorOffset(int fill_offset)
    {
        return tokenEditor.fillToEditorOffset(fill_offset);
    }

    @Override
    public final void fireFillerOffsetsChanged()
    {
        // The notification is forwarded to the model except while setContent is loading.
        if (!suppressFillEvents)
        {
            model.fireAutoFillDataChanged();
        }
    }

    @Override
    public final void fireFillerDeleted(FullTokenEditor.FillerInterface o)
    {
        // The cast expects the filler to be one of the AutoFillEntry objects that setContent
        // passed to loadText. The entry is removed from the model's list and its offset is set to
        // -1 before the model is notified, and this notification is not muted by
        // suppressFillEvents.
        AutoFillEntry e = (AutoFillEntry)o;
        model.getFills().remove(e);
        e.offset = -1;
        model.fireAutoFillDataChanged();
    }

    @Override
    public final boolean insertFiller(int offset)
    {
        // Called by the editor with a text position. It acts only when that position is the caret,
        // and it returns true on every path, including when nothing was added.
        ClientLog.log("AFE.<INSERT>");

        if (offset != tokenEditor.getCaretPosition())
        {
            return true;
        }
        final int fillOffset = toFillOffset(tokenEditor.getCaretPosition());
        final int selStart = toFillOffset(tokenEditor.getSelectionStart());
        final int selEnd = toFillOffset(tokenEditor.getSelectionEnd());

        if (fillOffset < 0)
        {
            return true;
        }
        try
        {
            // null is passed as the picker's third argument where the button and the popup pass
            // TCL_Command.
            AutoFillType r = AutoFillPicker.pick(tokenEditor, model, null);
            if (r != null)
            {
                model.saveAutoFillText();
                // Same wrap rule as in actionPerformed: a non-empty selection with a start type
                // also gets the matching end fill at the selection end.
                if (selStart != selEnd && r == AutoFillType.URL_Encode_Start)
                {
                    model.addAutoFill(selStart, r);
                    model.addAutoFill(selEnd, AutoFillType.URL_Encode_End);
                }
                else if (selStart != selEnd && r == AutoFillType.Signed_Start)
                {
                    model.addAutoFill(selStart, r);
                    model.addAutoFill(selEnd, AutoFillType.Signed_End);
                }
                else
                {
                    model.addAutoFill(fillOffset, r);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }


}
