package com.jalririx.ls.tdfutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Offers ready-made multi-fill string templates; choosing one tells the owner panel, which then
 * loads getSelectedProperties().
 */
@SuppressWarnings("serial")
public final class StringPatternBuiltinButton extends JButton
{
	/** name, base string, offset of the filler, padding digits */
	private static final String[][] TEMPLATES = {
		{"IMSI (15 digits)", "00101", "5", "10"},
		{"MSISDN (11 digits)", "1555", "4", "7"},
		{"E-mail address", "user@server.com", "4", "0"},
		{"SIP URI", "sip:user@example.com", "8", "0"},
	};

	private Properties selected;

	public StringPatternBuiltinButton(final ActionListener owner)
	{
		super("Built-In Fillers");
		setToolTipText("Fill the pattern from a ready-made template");
		final JPopupMenu menu = new JPopupMenu();
		for (final String[] t : TEMPLATES)
		{
			JMenuItem item = new JMenuItem(t[0]);
			item.addActionListener(e ->
			{
				selected = Template(t);
				owner.actionPerformed(new ActionEvent(StringPatternBuiltinButton.this, ActionEvent.ACTION_PERFORMED, t[0]));
				selected = null;
			});
			menu.add(item);
		}
		addActionListener(e -> menu.show(this, 0, getHeight()));
	}

	/** The template just chosen, or null outside of that choice. */
	public Properties getSelectedProperties()
	{
		return selected;
	}

	static Properties Template(String[] t)
	{
		Properties p = new Properties();
		p.setProperty("text", t[1]);
		p.setProperty("numfillers", "1");
		p.setProperty("0offset", t[2]);
		p.setProperty("0start_value", "1");
		p.setProperty("0radix", "10");
		p.setProperty("0repeats", "0");
		p.setProperty("0increment", "1");
		p.setProperty("0padding", t[3]);
		return p;
	}
}
