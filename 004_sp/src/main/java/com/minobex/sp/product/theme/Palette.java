/*
 * Holds navy (0, 0, 128) as a constant that is set once when the class first loads. It is the only
 * value that other code can read.
 */
package com.minobex.sp.product.theme;

import com.minobex.sp.ssh.ComponentStyler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

public final class Palette extends ComponentStyler {

	public static final Color navy;

	// Only navy is kept as a field; the remaining style objects are created and discarded
	static {
		new Font( "SanSerif", Font.BOLD , 11 );

		navy = new Color( 0, 0, 128);
		new Color( 192, 192, 192);
		// These locals exist only inside the static block and are gone once it ends.
		Color black = Color.black;

		new Color(255, 227, 200);
		new Color(181, 225, 159);
		new Color(224, 243, 216);
		new Color(85, 159, 49);
		new Color(148, 148, 218);
		new Color(222, 222, 243);
		new Color(63, 63, 184);

		Color tableLineColor = Color.lightGray;

		Color tablePanelColor = Color.white;
		Color tableBorderColor = Color.darkGray;
		Color tableHeaderColor = Color.white;

		new BasicStroke( 1.0f );
		new BasicStroke( 2.0f );
		new BasicStroke( 4.0f );

		// Both calls return existing cursor objects, and neither result is stored.
		Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		Cursor.getDefaultCursor();
	}

}
