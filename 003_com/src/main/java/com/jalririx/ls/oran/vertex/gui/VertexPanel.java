package com.jalririx.ls.oran.vertex.gui;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.TestSimnovatorConfig;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The Channel Emulation tab of a DU nodal test: the configuration the Vertex channel emulator
 * gets for the Simnovator (its JSON object, edited as text).
 */
public class VertexPanel extends JPanel
{
    private final JTextArea text = new JTextArea();

    public VertexPanel(JsonObject channelConfig)
    {
        super(new BorderLayout());
        add(new JLabel("Channel emulation configuration (JSON)"), BorderLayout.NORTH);
        add(new JScrollPane(text), BorderLayout.CENTER);
        updateDisplay(channelConfig);
    }

    public void updateDisplay(JsonObject channelConfig)
    {
        text.setText(new GsonBuilder().setPrettyPrinting().create().toJson(channelConfig));
    }

    public void enableFields()
    {
        text.setEditable(isEnabled());
    }

    /** Stores the edited configuration in the test; the error when it is no JSON object. */
    public String validateFields(TestSimnovatorConfig testConfig)
    {
        try
        {
            testConfig.setChannelConfig(text.getText().trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text.getText()).getAsJsonObject());
            return null;
        }
        catch (RuntimeException e)
        {
            return "Invalid channel emulation configuration: " + e.getMessage();
        }
    }
}
