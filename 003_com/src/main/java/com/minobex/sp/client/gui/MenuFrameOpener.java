package com.minobex.sp.client.gui;

import com.minobex.sp.client.widgets.MenuWrapperInterface;
import com.minobex.sp.client.widgets.SSEJInternalFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

/** Opens a menu entry's window in the main window, or brings it back when it is already open. */
public final class MenuFrameOpener implements ActionListener
{
    private final MenuWrapperInterface wrapper;

    public MenuFrameOpener(MenuWrapperInterface wrapper)
    {
        this.wrapper = wrapper;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        SSEJInternalFrame frame = wrapper.getMenuFrameInstance();
        if (frame != null && !frame.isClosed())
        {
            frame.setVisible(true);
            try
            {
                frame.setIcon(false);
                frame.setSelected(true);
            }
            catch (PropertyVetoException ex)
            {
                // the frame keeps its state
            }
            return;
        }
        frame = wrapper.createMenuFrameInstance();
        if (frame != null)
        {
            MainMenu.getInstance().addInternalFrame(frame, null);
        }
        else
        {
            // an entry with no window in this client says so, as the System menu's unknown entries do
            MainMenu.getInstance().getStatusLabel().setText(wrapper.getMenuText() + " is not available in this client");
        }
    }
}
