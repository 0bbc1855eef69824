package com.minobex.sp.client.gui;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/** Builds the wallpaper file chooser of the Client Settings away from the event thread, then browses with it there. */
final class WallpaperChooserLoader extends Thread
{
    private final ClientSettingsFrame frame;

    WallpaperChooserLoader(ClientSettingsFrame frame)
    {
        super("WallpaperChooserLoader");
        this.frame = frame;
    }

    @Override
    public void run()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Pictures (jpg, png)", "jpg", "jpeg", "png"));
        SwingUtilities.invokeLater(() -> {
            frame.fileChooser = chooser;
            frame.browseWallpaper();
        });
    }
}
