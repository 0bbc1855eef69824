package com.minobex.sp.client.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/** Helpers for the client's dialogs and frames: Escape closes them, and a view can be copied to the clipboard as an image. */
public final class DialogUtil
{
    private DialogUtil()
    {
    }

    /** Saves a picture of the component, as it is shown, to a PNG file the user picks. */
    public DialogUtil(Component c)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File("graph.png"));
        if (chooser.showSaveDialog(c) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        try
        {
            ImageIO.write(imageOf(c), "png", chooser.getSelectedFile());
        }
        catch (IOException e)
        {
            Dialogs.ShowErrorDialog(c, "Unable to save " + chooser.getSelectedFile() + ": " + e.getMessage());
        }
    }

    private static BufferedImage imageOf(Component c)
    {
        BufferedImage image = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        c.paint(g);
        g.dispose();
        return image;
    }

    /** Escape closes the window or internal frame of the root pane, as its close button does. */
    public static void installDefaults(final JRootPane root)
    {
        root.registerKeyboardAction(e -> {
            Container c = root.getParent();
            if (c instanceof JInternalFrame)
            {
                ((JInternalFrame) c).doDefaultCloseAction();
            }
            else if (c instanceof Window)
            {
                ((Window) c).dispatchEvent(new WindowEvent((Window) c, WindowEvent.WINDOW_CLOSING));
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public static void setupRootPane(JRootPane root) { installDefaults(root); }
    public static void configureRootPane(JRootPane root) { installDefaults(root); }
    public static void installKeyBindings(JRootPane root) { installDefaults(root); }

    /** Splits the pane's room evenly between its two sides, now and when it is resized. */
    public static void center(JSplitPane pane, Component owner)
    {
        pane.setResizeWeight(0.5);
        pane.setDividerLocation(0.5);
    }

    /** Puts a picture of the component, as it is shown, on the system clipboard. */
    public static void copyToClipboard(Component c)
    {
        final BufferedImage image = imageOf(c);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable()
        {
            @Override
            public DataFlavor[] getTransferDataFlavors()
            {
                return new DataFlavor[] { DataFlavor.imageFlavor };
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor)
            {
                return DataFlavor.imageFlavor.equals(flavor);
            }

            @Override
            public Image getTransferData(DataFlavor flavor)
            {
                return image;
            }
        }, null);
    }

    /** Ctrl-C copies a picture of the component to the clipboard. */
    public static void installImageShortcuts(final JComponent c)
    {
        c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK), "copyImage");
        c.getActionMap().put("copyImage", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                copyToClipboard(c);
            }
        });
    }
}
