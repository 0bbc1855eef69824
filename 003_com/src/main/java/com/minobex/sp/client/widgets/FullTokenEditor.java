package com.minobex.sp.client.widgets;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Text editor of a message whose auto-fills (fillers) stand in the text as labelled tokens. A
 * filler's offset is its place in the plain text, the tokens not counted; the editor keeps the
 * offsets of its fillers up to date as text is typed or removed before them, and tells its
 * UpdateInterface when offsets change, when a token is deleted and when one is asked for.
 */
public class FullTokenEditor extends JTextPane
{
    /** An auto-fill shown as a token. */
    public interface FillerInterface
    {
        int getId();

        void setId(int id);

        int getOffset();

        void setOffset(int offset);

        String getLabel();
    }

    /** The owner of the fillers. */
    public interface UpdateInterface
    {
        void fireFillerOffsetsChanged();

        void fireFillerDeleted(FillerInterface filler);

        /** The user asks for a filler at the plain-text offset; true when one was inserted. */
        boolean insertFiller(int offset);
    }

    /** What Enter inserts. */
    public enum NewLineMode
    {
        CR("\r"), LF("\n"), CRLF("\r\n");

        final String text;

        NewLineMode(String text)
        {
            this.text = text;
        }
    }

    /** A piece of the text at a place: a filler token or a run of text. */
    public static final class Token
    {
        public final FillerInterface filler;
        public final String text;

        Token(FillerInterface filler, String text)
        {
            this.filler = filler;
            this.text = text;
        }

        @Override
        public String toString()
        {
            return filler != null ? "<" + filler.getLabel() + ">" : text;
        }
    }

    private static final String FILLER = "filler";
    private final UpdateInterface update;
    private final List<FillerInterface> fillers = new ArrayList<FillerInterface>();
    private NewLineMode newLineMode = NewLineMode.CRLF;
    private boolean loading;

    public FullTokenEditor(UpdateInterface update)
    {
        this.update = update;
        getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "insertNewLine");
        getActionMap().put("insertNewLine", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (isEditable())
                {
                    replaceSelection(newLineMode.text);
                }
            }
        });
        getInputMap().put(KeyStroke.getKeyStroke("control I"), "insertFiller");
        getActionMap().put("insertFiller", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (isEditable())
                {
                    FullTokenEditor.this.update.insertFiller(editorToFillOffset(getCaretPosition()));
                }
            }
        });
        getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                changed();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                changed();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
            }
        });
    }

    public void setNewLineMode(NewLineMode mode)
    {
        newLineMode = mode;
    }

    public NewLineMode getNewLineMode()
    {
        return newLineMode;
    }

    /** Shows the text with the fillers as tokens at their offsets. */
    public void setContent(String text, List<? extends FillerInterface> fillerList)
    {
        loadText(text, new ArrayList<Object>(fillerList));
    }

    /** Same as setContent, for a list of FillerInterface objects of any declared type. */
    public void loadText(String text, List<Object> fillerList)
    {
        loading = true;
        try
        {
            StyledDocument doc = getStyledDocument();
            doc.remove(0, doc.getLength());
            fillers.clear();
            List<FillerInterface> sorted = new ArrayList<FillerInterface>();
            for (Object o : fillerList)
            {
                sorted.add((FillerInterface) o);
            }
            sorted.sort((a, b) -> Integer.compare(a.getOffset(), b.getOffset()));
            int done = 0;
            for (FillerInterface f : sorted)
            {
                int at = Math.max(done, Math.min(f.getOffset(), text.length()));
                doc.insertString(doc.getLength(), text.substring(done, at), null);
                done = at;
                doc.insertString(doc.getLength(), " ", tokenStyle(f));
                fillers.add(f);
            }
            doc.insertString(doc.getLength(), text.substring(done), null);
        }
        catch (BadLocationException e)
        {
            throw new IllegalStateException(e);
        }
        finally
        {
            loading = false;
        }
    }

    /** The plain text; the fillers shown, with their current offsets, are added to the list. */
    public String getContent(List<FillerInterface> fillerList)
    {
        StringBuilder text = new StringBuilder();
        StyledDocument doc = getStyledDocument();
        for (int i = 0; i < doc.getLength(); i++)
        {
            FillerInterface f = fillerAt(i);
            if (f != null)
            {
                f.setOffset(text.length());
                fillerList.add(f);
            }
            else
            {
                try
                {
                    text.append(doc.getText(i, 1));
                }
                catch (BadLocationException e)
                {
                    throw new IllegalStateException(e);
                }
            }
        }
        return text.toString();
    }

    /** The fillers shown, in text order. */
    public List<FillerInterface> getFillerTokens()
    {
        return fillers;
    }

    /** Puts a token for the filler at the caret (replacing any selection). */
    public void insertFiller(FillerInterface filler)
    {
        try
        {
            replaceSelection("");
            getStyledDocument().insertString(getCaretPosition(), " ", tokenStyle(filler));
        }
        catch (BadLocationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Types a field name (a header line's name) at the caret. */
    public void insertField(String fieldName)
    {
        replaceSelection(fieldName);
        requestFocus();
    }

    /** The plain-text offset of an editor position (the tokens before it not counted). */
    public int editorToFillOffset(int editorOffset)
    {
        int tokens = 0;
        for (int i = 0; i < editorOffset && i < getDocument().getLength(); i++)
        {
            if (fillerAt(i) != null)
            {
                tokens++;
            }
        }
        return editorOffset - tokens;
    }

    /** The editor position of a plain-text offset, after the tokens that stand at it. */
    public int fillToEditorOffset(int fillOffset)
    {
        int plain = 0;
        int i = 0;
        for (; i < getDocument().getLength(); i++)
        {
            if (fillerAt(i) == null)
            {
                if (plain == fillOffset)
                {
                    break;
                }
                plain++;
            }
        }
        return i;
    }

    public int toTokenOffset(int editorOffset)
    {
        return editorToFillOffset(editorOffset);
    }

    /** The filler token or the text line at an editor position; null outside the text. */
    public Token getTokenAt(int pos)
    {
        if (pos < 0 || pos >= getDocument().getLength())
        {
            return null;
        }
        FillerInterface f = fillerAt(pos);
        if (f != null)
        {
            return new Token(f, null);
        }
        Element line = getStyledDocument().getParagraphElement(pos);
        try
        {
            return new Token(null, getText(line.getStartOffset(), line.getEndOffset() - line.getStartOffset()));
        }
        catch (BadLocationException e)
        {
            return null;
        }
    }

    private FillerInterface fillerAt(int pos)
    {
        Object f = getStyledDocument().getCharacterElement(pos).getAttributes().getAttribute(FILLER);
        return f instanceof FillerInterface ? (FillerInterface) f : null;
    }

    private AttributeSet tokenStyle(FillerInterface f)
    {
        SimpleAttributeSet a = new SimpleAttributeSet();
        JLabel label = new JLabel(f.getLabel());
        label.setOpaque(true);
        label.setBackground(new Color(0xff, 0xf0, 0xb0));
        label.setBorder(BorderFactory.createLineBorder(Color.gray));
        label.setAlignmentY(0.8f);
        StyleConstants.setComponent(a, label);
        a.addAttribute(FILLER, f);
        return a;
    }

    /** After an edit: new offsets for the fillers still shown, deletion for those gone. */
    private void changed()
    {
        if (loading)
        {
            return;
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                List<FillerInterface> shown = new ArrayList<FillerInterface>();
                getContent(shown);
                List<FillerInterface> gone = new ArrayList<FillerInterface>(fillers);
                gone.removeAll(shown);
                fillers.clear();
                fillers.addAll(shown);
                for (FillerInterface f : gone)
                {
                    update.fireFillerDeleted(f);
                }
                update.fireFillerOffsetsChanged();
            }
        });
    }
}
