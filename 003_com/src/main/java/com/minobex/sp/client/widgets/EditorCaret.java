package com.minobex.sp.client.widgets;

import java.awt.event.FocusEvent;

import javax.swing.text.DefaultCaret;

/** A text caret whose selection stays shown while the editor has lost the focus (to a toolbar or menu). */
public class EditorCaret extends DefaultCaret
{
    @Override
    public void focusLost(FocusEvent e)
    {
        super.focusLost(e);
        setSelectionVisible(true);
    }
}
