/*
 * Gives Swing components a common look through shared fonts, margins and colors, with the size of
 * the main fonts chosen once from the operating system name when the class loads. Type-specific
 * Apply overloads set font and insets on one component. Apply(JComponent, boolean) picks the
 * overload by runtime type, and ApplyAll runs each direct child of a panel through it with deep
 * set, so nested panels are styled recursively. Styling a whole form therefore takes one ApplyAll
 * call on its top panel.
 */
package com.minobex.sp.common;

import com.minobex.sp.product.coast.testcase.graphical.VisualConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

public class StyleUtil 
{  
    /**
     * These three are not final because the static block assigns them according to the host
     * operating system.
     */
    public static Font MAIN_FONT;
    public static Font SMALL_FONT;
    public static Font BOLD_FONT;
    public static final Font MENU_FONT       = new Font("Dialog", Font.BOLD, 12);
    public static final Font DEVICE_FONT     = new Font("SanSerif", Font.BOLD, 11);
    public static final Font PROTOCOL_FONT   = new Font("SanSerif", Font.PLAIN, 10);
    public static final Font INTERFACE_FONT  = new Font("SanSerif", Font.BOLD, 10);
    
    public static final Insets BUTTON_INSETS = new Insets(2, 2, 2, 2);
    public static final Insets CHECKBOX_INSETS = new Insets(0, 0, 0, 0);
    public static final Insets RADIO_INSETS = new Insets(0, 0, 0, 0);
    /**
     * The negative top and bottom values shrink the vertical spacing inside text fields below zero
     * margin, making them more compact.
     */
    public static final Insets TEXT_INSETS = new Insets(-3, 2, -3, 1);
    public static final Insets ICON_BTN_INSETS = new Insets(0, 0, 0, 0);
    /**
     * One fixed 25 by 20 size for every icon button, so buttons with and without an icon line up.
     */
    public static final Dimension ICON_BTN_SIZE = new Dimension(25, 20);    
    public static final Color TITLE_COLOR = new Color(0, 0, 128);
    
    static
    {
        String os = System.getProperty("os.name");
        // Only the names "Linux" or "Sun", in any case, get the fonts one point smaller; any other
        // value, including a null property, takes the else branch.
        if ("Linux".equalsIgnoreCase(os)|| "Sun".equalsIgnoreCase(os))
        {
            MAIN_FONT   = new Font("SanSerif", Font.PLAIN,  11);
            SMALL_FONT  = new Font("SanSerif", Font.PLAIN,  8);
            BOLD_FONT   = new Font("SanSerif", Font.BOLD,  11);
        }
        else
        {
            MAIN_FONT   = new Font("SanSerif", Font.PLAIN,  12);
            SMALL_FONT  = new Font("SanSerif", Font.PLAIN,  9);
            BOLD_FONT   = new Font("SanSerif", Font.BOLD,  12);
        }
    }
    public static final void Apply(JButton b)
    {
        b.setFont(MAIN_FONT);
        b.setMargin(BUTTON_INSETS);
    }
    public static final void ApplyIconBtn(JButton... btns)
    {
        for (JButton b : btns)
        {
            // Make all icon buttons the same size to keep them on the left nicely
            // no matter if there is an icon or not
            // First set the margins so the bounds of the button is where the first 
            // detectable icon will appear
            b.setMargin(ICON_BTN_INSETS);
            // This will force the button to support a maximum icon size
            b.setPreferredSize(ICON_BTN_SIZE);
            // Reset the bounds in order for the margins to take effect.
            b.setBounds(b.getBounds().x, b.getBounds().y, ICON_BTN_SIZE.width, ICON_BTN_SIZE.height);
        }
    }
    public static final void Apply(JToggleButton b)
    {
        b.setFont(MAIN_FONT);
        b.setMargin(BUTTON_INSETS);
    }
    public static final void Apply(JCheckBox cb)
    {
        cb.setFont(MAIN_FONT);
        cb.setMargin(CHECKBOX_INSETS);
    }
    public static final void Apply(JSpinner s)
    {
        s.setFont(MAIN_FONT);
        // A DefaultEditor is a panel, not a text component, so the second branch reaches its inner
        // formatted text field, which Apply(JTextField) handles because it extends JTextField.
        JComponent jc = s.getEditor();
        if (jc instanceof JTextComponent)
        {
            ((JTextComponent)jc).setMargin(TEXT_INSETS);
        }
        else if (jc instanceof JSpinner.DefaultEditor)
        {
            Apply(((JSpinner.DefaultEditor)s.getEditor()).getTextField());
        }
    }
    public static final void Apply(JComboBox cb)
    {
        cb.setFont(MAIN_FONT);
        cb.setBackground(Color.white);
        // Up to 20 rows show in the drop-down before it needs to scroll.
        cb.setMaximumRowCount(20);
        // Only an editor component that is a text component gets the text margin; any other editor
        // keeps its own.
        Component c = cb.getEditor().getEditorComponent();
        if (c instanceof JTextComponent)
        {
            ((JTextComponent)c).setMargin(TEXT_INSETS);
        }
    }
    public static final void Apply(JTextField t)
    {
        t.setFont(MAIN_FONT);
        t.setMargin(TEXT_INSETS);
    }
    public static final void Apply(JLabel l)
    {
        l.setFont(MAIN_FONT);
    }
    public static final void Apply(JRadioButton rb)
    {
        rb.setMargin(RADIO_INSETS);
        rb.setFont(MAIN_FONT);
    }
    public static final void Apply(JTabbedPane tp)
    {
        // Tab titles use the shared dark blue with the bold font, unlike other components, which
        // use the main font.
        tp.setForeground(VisualConstants.DARK_BLUE);
        tp.setBackground(Color.white);
        tp.setFont(BOLD_FONT);
    }
    public static final void Apply(JScrollPane sp)
    {
        // Set the scroll increment to 10 (the default is 1) 
        // which speed up the scrolling.
        sp.getVerticalScrollBar().setUnitIncrement(10);
        sp.getHorizontalScrollBar().setUnitIncrement(10);
    }
    public static final void Apply(JPanel p)
    {
        p.setFont(MAIN_FONT);
    }
    public static final void ApplyAll(JPanel p)
    {
        p.setFont(MAIN_FONT);
        // Only direct children are visited here; deeper panels are reached because Apply with deep
        // true calls ApplyAll on each of them again.
        for (Component c : p.getComponents())
        {
            if (c instanceof JComponent)
            {
                // Children that are plain AWT components rather than JComponents are skipped.
                Apply((JComponent)c, true);
            }
        }
    }
    public static final void Apply(JComponent c)
    {
        // Without deep, a panel passed here only gets its font set and its contents stay
        // untouched.
        Apply(c, false);
    }
    public static final void Apply(JComponent c, boolean deep)
    {
        // Components matching none of these types, such as text areas, are left unchanged.
        if (c instanceof JButton)
        {
            Apply((JButton)c);
        }
        else if (c instanceof JCheckBox)
        {
            // JCheckBox inherits from JToggleButton, so it must be checked
            // before JToggleButton.
            Apply((JCheckBox)c);
        }
        else if (c instanceof JRadioButton)
        {
            // JRadioButton inherits from JToggleButton, so it must be checked
            // before JToggleButton.
            Apply((JRadioButton)c);
        }
        else if (c instanceof JToggleButton)
        {
            Apply((JToggleButton)c);
        }
        else if (c instanceof JSpinner)
        {
            Apply((JSpinner)c);
        }
        else if (c instanceof JComboBox)
        {
            Apply((JComboBox)c);
        }
        else if (c instanceof JTextField)
        {
            // Subclasses such as JPasswordField and JFormattedTextField are styled here too.
            Apply((JTextField)c);
        }
        else if (c instanceof JLabel)
        {
            Apply((JLabel)c);
        }
        else if (c instanceof JTabbedPane)
        {
            Apply((JTabbedPane)c);
        }
        else if (c instanceof JScrollPane)
        {
            Apply((JScrollPane)c);
        }
        else if (c instanceof JPanel)
        {
            if (deep) ApplyAll((JPanel)c);
            else Apply((JPanel)c);
        }
    }
    
    /** Creates a border with an etched border and the given title */
    public static final TitledBorder CreateTitledBorder(String title)
    {
        TitledBorder optionsBorder = new TitledBorder(title);
        optionsBorder.setTitleColor(TITLE_COLOR);
        optionsBorder.setTitleFont(BOLD_FONT);
        // Replaces the default inner border of the titled border with an etched one, keeping the
        // title color and font set above.
        optionsBorder.setBorder(BorderFactory.createEtchedBorder());
        return optionsBorder;
    }
}
