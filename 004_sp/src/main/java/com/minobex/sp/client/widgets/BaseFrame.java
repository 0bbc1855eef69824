/*
 * An empty JFrame subclass that adds no fields or behaviour of its own.
 */
package com.minobex.sp.client.widgets;

import javax.swing.JFrame;

public class BaseFrame extends JFrame {

}
