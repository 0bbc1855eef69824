/*
 * Shows a small button that opens an auto-increment wizard dialog for one source component and
 * writes the dialog's result back into it. Each public constructor with an attribute sets exactly
 * one of three sources. Reading and writing check the sources in the same order: formatted field,
 * then spinner, then plain text field. actionPerformed opens StringPatternWizardPanel for
 * formatted-string attributes and BasicAutoIncrementWizardPanel otherwise, seeding it with the
 * current text. A null result leaves the source unchanged.
 */
package com.jalririx.ls.tcautoincrement;

import com.minobex.sp.common.Icons;
import com.minobex.sp.common.StyleUtil;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;

public class AutoIncrementWizardButton extends JButton implements ActionListener, PreviewerInterface
{
    private final AutoIncrementAttr attr;
    private JFormattedTextField sourceFormattedText;
    private JSpinner sourceSpin;
    private JTextField sourceText;

    /**
     * Empty constructor; does not register itself as action listener.
     */
    public AutoIncrementWizardButton()
    {
        attr = new AutoIncrementAttr();
        setText("++");
        setPreferredSize(new Dimension(25, 20));
        StyleUtil.Apply(this);
        setMargin(new Insets(0, 0, 0, 0));
    }
    
    /**
     * Shared setup for the public constructors: it registers the button as its own listener and
     * sets the icon. Each caller then stores its one source component.
     */
    private AutoIncrementWizardButton(AutoIncrementAttr attr)
    {
        this.attr = attr;
        setToolTipText("Auto-Incrementing Value Wizard");
        setPreferredSize(new Dimension(25,20)); 
        StyleUtil.Apply(this);
        setMargin(new Insets(0,0,0,0));
        addActionListener(this);
        setIcon(Icons.AUTO_INCREMENT_WIZARD_16);
    }
    
    public AutoIncrementWizardButton(AutoIncrementAttr attr, JFormattedTextField fb)
    {
        this(attr);
        this.sourceFormattedText = fb;
    }

    public AutoIncrementWizardButton(AutoIncrementAttr attr, JTextField fb)
    {
        this(attr);
        this.sourceText = fb;
    }

    public AutoIncrementWizardButton(AutoIncrementAttr attr, JSpinner fb)
    {
        this(attr);
        this.sourceSpin = fb;
    }
    
    @Override
    public void actionPerformed(ActionEvent arg0)
    {
        String val = getSourceText();
        if (attr.isFormattedString) {

            StringPatternWizardPanel.Attr wizAttr = new StringPatternWizardPanel.Attr();
            wizAttr.incrementerAttr = attr;
            
            // The button passes itself twice, as the dialog's first two arguments.
            String result = StringPatternWizardPanel.ShowDialog(this, this, wizAttr, val);
            if (result != null) {
                setSourceText(result);
            }
        }
        else {
            BasicAutoIncrementWizardPanel.Attr wizAttr = new BasicAutoIncrementWizardPanel.Attr();
            wizAttr.incrementerAttr = attr;
            
            String result = BasicAutoIncrementWizardPanel.ShowDialog(this, this, wizAttr, val);
            if (result != null) {
                setSourceText(result);
            }
        }
    }
    
    /**
     * Previews have no effect here; the method only meets PreviewerInterface so the button can be
     * passed to the wizard dialogs.
     */
    @Override
    public void updatePreview(String eventName, String value, Object[] refreshedValues)
    {
        
    }
    
    /**
     * Commit failures are ignored. A formatted field then yields its current text, and a spinner
     * keeps its last committed value, which is read through toString.
     */
    private String getSourceText()
    {
        final String s;
        if (sourceFormattedText != null) {
            try {
                sourceFormattedText.commitEdit();
            } catch (ParseException ex) {
                // ignore
            }
            s = sourceFormattedText.getText();
        }
        else if (sourceSpin != null) {
            try {
                sourceSpin.commitEdit();
            } catch (ParseException ex) {
                // ignore
            }
            s = sourceSpin.getValue().toString();
        }
        else {
            s = sourceText.getText();
        }
        
        return s;
    }
    
    private void setSourceText(String result)
    {        
        if (sourceFormattedText != null) {
            sourceFormattedText.setText(result);
        }
        else if (sourceSpin != null) {
            // The spinner receives the wizard result as a String value, not as a parsed number.
            sourceSpin.setValue(result);
        }
        else {
            sourceText.setText(result);
        }
    }
 }
