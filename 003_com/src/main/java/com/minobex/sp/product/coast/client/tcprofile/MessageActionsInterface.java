package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.product.coast.comm.tcprofile.Message;

import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.event.DocumentListener;

/**
 * What a message's text/hex editors ask of the editor that holds the message's auto-fills
 * (MessageEditorPanel, the DMF editor's MessageEditorFrame); it also hears the edits.
 */
public interface MessageActionsInterface extends DocumentListener
{
    /** Adds an auto-fill of the type (null: let the user pick) at the offset. */
    void addAutoFill(int offset, Message.AutoFillType type);

    void refreshAutoFillTable();

    /** The Paste menu offering the paste buffers written before this message. */
    JMenuItem getAvailablePastesMenuItem(int offset);

    ArrayList<AutoFillEntry> getAutoFills();

    ActionChoice[] getTypesWrappers();

    /** The DMF protocol of the message ("cust", "mqtt", ...). */
    String getDataProtocol();

    /** The auto-fills as stored in the message: {type, format, offset, pattern} rows. */
    Object[][] getAutoFillArray();

    /** Whether a body filler (padding, test data file, signed content) is chosen. */
    boolean msgBodyFillerSelected();

    /** Replaces the auto-fills with those drawn in the sequence diagram. */
    void updateAutofills(ArrayList<SequenceDiagramFrame.DiagramNode> nodes);
}
