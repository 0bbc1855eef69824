/*
 * Holds fonts, margins, sizes and a title colour, set once at class load, and applies them to
 * Swing components so they look the same. styleComponent and styleContainer both route through
 * styleComponentRecursive, which picks one styler by component type. Panels and scroll panes lead
 * back into styleContainer, so a whole tree of nested panels can be styled from its root. Because
 * every value is fixed in the static block, changes to them affect only components styled
 * afterwards.
 */
package com.minobex.sp.ssh;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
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

import com.minobex.sp.product.theme.Palette;

/**
 * A class for creating a consistent look-and-feel.
 * It standardizes the way the common Swing components are rendered.
 *
 */
public class ComponentStyler
{
	public static Font baseFont;
	private static Font boldFont;
	private static Insets buttonMargin;
	/**
	 * Zero insets, also applied to the text field of TableUtil's cell editor.
	 */
	public static final Insets checkBoxMargin;
	private static Insets radioButtonMargin, fieldMargin, toolbarButtonMargin;
	private static Dimension iconButtonSize;
	private static Color titleColor;

	static
	{
		// Linux and "Sun" hosts get fonts one point smaller, 11 instead of 12.
		final String os = System.getProperty("os.name");
		if ("Linux".equalsIgnoreCase(os) || "Sun".equalsIgnoreCase(os))
		{
			baseFont = new Font("SanSerif", Font.PLAIN, 11);
			new Font("SanSerif", Font.PLAIN, 8);
			boldFont = new Font("SanSerif", Font.BOLD, 11);
		}
		else
		{
			baseFont = new Font("SanSerif", Font.PLAIN, 12);
			new Font("SanSerif", Font.PLAIN, 9);
			boldFont = new Font("SanSerif", Font.BOLD, 12);
		}

		new Font("Dialog", Font.BOLD, 12);
		new Font("SanSerif", Font.BOLD, 11);
		new Font("SanSerif", Font.PLAIN, 10);
		new Font("SanSerif", Font.BOLD, 10);

		buttonMargin = new Insets(2, 2, 2, 2);
		checkBoxMargin = new Insets(0, 0, 0, 0);
		radioButtonMargin = new Insets(0, 0, 0, 0);
		// The negative top and bottom insets tighten text fields vertically.
		fieldMargin = new Insets(-3, 2, -3, 1);
		toolbarButtonMargin = new Insets(0, 0, 0, 0);
		iconButtonSize = new Dimension(25, 20);
		titleColor = new Color(0, 0, 128);
	}

	public static final void styleButton(JButton b)
	{
		b.setFont(baseFont);
		b.setMargin(buttonMargin);
	}

	/**
	 * Setting bounds as well as preferred size keeps each button's x and y but forces 25 by 20, so
	 * the size also holds where no layout manager applies preferred sizes.
	 */
	public static final void compactButtons(JButton ...buttons)
	{
		for (JButton b : buttons)
		{
			b.setMargin(toolbarButtonMargin);
			b.setPreferredSize(iconButtonSize);
			b.setBounds(b.getBounds().x, b.getBounds().y, iconButtonSize.width, iconButtonSize.height);
		}
	}

	private static void styleToggleButton(JToggleButton b)
	{
		b.setFont(baseFont);
		b.setMargin(buttonMargin);
	}

	public static final void styleCheckBox(JCheckBox b)
	{
		b.setFont(baseFont);
		b.setMargin(checkBoxMargin);
	}

	/**
	 * A spinner's default editor is a panel holding a formatted text field, so the second branch
	 * reaches it and styles it like any text field.
	 */
	private static void styleSpinner(JSpinner s)
	{
		s.setFont(baseFont);
		final JComponent c = s.getEditor();
		if (c instanceof JTextComponent)
		{
			((JTextComponent) c).setMargin(fieldMargin);
		}
		else if (c instanceof JSpinner.DefaultEditor)
		{
			JSpinner.DefaultEditor ed = (JSpinner.DefaultEditor) s.getEditor();
			styleTextField(ed.getTextField());
		}
	}

	/**
	 * Only an editable combo box has a text component as its editor, so the margin applies just
	 * there; twenty rows show before the popup scrolls.
	 */
	public static final void styleComboBox(JComboBox b)
	{
		b.setFont(baseFont);
		b.setBackground(Color.white);
		b.setMaximumRowCount(20);
		final ComboBoxEditor ed = b.getEditor();
		final Component ec = ed.getEditorComponent();
		if (ec instanceof JTextComponent)
		{
			((JTextComponent) ec).setMargin(fieldMargin);
		}
	}

	public static final void styleTextField(JTextField b)
	{
		b.setFont(baseFont);
		b.setMargin(fieldMargin);
	}

	public static final void styleLabel(JLabel b)
	{
		b.setFont(baseFont);
	}

	private static void styleRadioButton(JRadioButton b)
	{
		b.setMargin(radioButtonMargin);
		b.setFont(baseFont);
	}

	private static void styleTabbedPane(JTabbedPane tp)
	{
		tp.setForeground(Palette.navy);
		tp.setBackground(Color.white);
		tp.setFont(boldFont);
	}

	private static void styleScrollPane(JScrollPane sp)
	{
		sp.getVerticalScrollBar().setUnitIncrement(10);
		sp.getHorizontalScrollBar().setUnitIncrement(10);
		styleContainer(sp);
	}

	public static final void stylePanel(JPanel p)
	{
		p.setFont(baseFont);
		styleContainer(p);
	}

	/**
	 * Only direct children are visited here, but styleComponentRecursive is called with recurse
	 * true, so nested panels come back here and the walk continues down the tree.
	 */
	public static void styleContainer(Container c)
	{
		for (Component comp : c.getComponents())
		{
			if (comp instanceof JComponent)
			{
				styleComponentRecursive((JComponent)comp, true);
			}
		}
	}

	public static final void styleComponent(JComponent c)
	{
		styleComponentRecursive(c, false);
	}

	/**
	 * Order matters: JCheckBox and JRadioButton extend JToggleButton, so they must be tested first
	 * or they would get toggle-button margins. With recurse false a panel only gets its font, and
	 * its children are left alone. A scroll pane always styles its own children, whatever the
	 * flag.
	 */
	private static void styleComponentRecursive(JComponent c, boolean recurse)
	{
		if      (c instanceof JButton)     { styleButton((JButton) c); }
		else if (c instanceof JCheckBox)   { styleCheckBox((JCheckBox) c); }
		else if (c instanceof JRadioButton) { styleRadioButton((JRadioButton) c); }
		else if (c instanceof JToggleButton) { styleToggleButton((JToggleButton) c); }
		else if (c instanceof JSpinner)    { styleSpinner((JSpinner) c); }
		else if (c instanceof JComboBox)   { styleComboBox((JComboBox) c); }
		else if (c instanceof JTextField)  { styleTextField((JTextField) c); }
		else if (c instanceof JLabel)      { final JLabel b = (JLabel) c; b.setFont(baseFont); }
		else if (c instanceof JTabbedPane) { styleTabbedPane((JTabbedPane) c); }
		else if (c instanceof JScrollPane) { styleScrollPane((JScrollPane) c); }
		else if (c instanceof JPanel)
		{
			if (recurse)
			{
				stylePanel((JPanel) c);
			}
			else
			{
				((JPanel)c).setFont(baseFont);
			}
		}
	}

	/**
	 * Gives group titles the navy colour, the bold font and an etched line.
	 */
	public static final TitledBorder createTitledBorder(String title)
	{
		final TitledBorder tb = new TitledBorder(title);
		tb.setTitleColor(titleColor);
		tb.setTitleFont(boldFont);
		tb.setBorder(BorderFactory.createEtchedBorder());
		return tb;
	}

}
