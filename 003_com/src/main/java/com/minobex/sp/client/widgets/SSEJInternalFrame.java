package com.minobex.sp.client.widgets;

import com.minobex.sp.client.gui.MainMenu;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/** A window inside the main window's desktop (MainMenu.addInternalFrame). */
public class SSEJInternalFrame extends JInternalFrame
{
    public SSEJInternalFrame()
    {
        this("", true, true, true, true);
    }

    public SSEJInternalFrame(String title)
    {
        this(title, true, true, true, true);
    }

    private SSEJInternalFrame owner;

    /** A window opened from another one, titled like it. */
    public SSEJInternalFrame(SSEJInternalFrame openedFrom)
    {
        this(openedFrom == null ? "" : openedFrom.getTitle());
        owner = openedFrom;
    }

    /** The window this one was opened from, else this one. */
    public SSEJInternalFrame getOwner()
    {
        return owner == null ? this : owner;
    }

    /** Closes the window the default way (a subclass's doDefaultCloseAction may first ask). */
    public void defaultClose()
    {
        super.doDefaultCloseAction();
    }

    /** The close button (X) closes through defaultClose, as the window's own Cancel or Close does. */
    @Override
    public void doDefaultCloseAction()
    {
        defaultClose();
    }

    public SSEJInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
    {
        super(title, resizable, closable, maximizable, iconifiable);
    }

    /** Shows the wait cursor over the window while a long job runs; cleanUpHourGlass ends it. */
    public void setUpHourGlass()
    {
        getGlassPane().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        getGlassPane().setVisible(true);
    }

    /** Whether the wait cursor is up. */
    public boolean hasHourGlass()
    {
        return getGlassPane().isVisible();
    }

    public void cleanUpHourGlass()
    {
        getGlassPane().setVisible(false);
        getGlassPane().setCursor(null);
    }

    /** F1 in this window, and its root pane's "openHelp" action (the windows' Help buttons), open the help page (a path on the TAS web server). */
    public void setHelpTopic(final String helpPage, MainMenu mainMenu)
    {
        getRootPane().getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F1"), "openHelp");
        getRootPane().getActionMap().put("openHelp", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                MainMenu.openWebPage(helpPage);
            }
        });
    }

    /** Sets the frame icon from the resource, loading it only when icon is still null; returns the icon. */
    public ImageIcon loadIcon(ImageIcon icon, String resource)
    {
        if (icon == null)
        {
            URL url = getClass().getResource(resource);
            icon = url == null ? null : new ImageIcon(url);
        }
        if (icon != null)
        {
            setFrameIcon(icon);
        }
        return icon;
    }

    /** The internal frame a component is shown in; null when it is in none. */
    public static SSEJInternalFrame GetSSEJInternalFrame(Component c)
    {
        return c instanceof SSEJInternalFrame ? (SSEJInternalFrame) c : (SSEJInternalFrame) SwingUtilities.getAncestorOfClass(SSEJInternalFrame.class, c);
    }

    /** The desktop a frame is shown on; null when it is on none. */
    public static javax.swing.JDesktopPane GetDesktopPane(Component c)
    {
        return c == null ? null : (javax.swing.JDesktopPane) SwingUtilities.getAncestorOfClass(javax.swing.JDesktopPane.class, c);
    }

    /** The window a component is shown in (the owner for its dialogs); null when it is not shown. */
    public static Window GetWindowForComponent(Component c)
    {
        return c == null ? null : SwingUtilities.getWindowAncestor(c);
    }
}
