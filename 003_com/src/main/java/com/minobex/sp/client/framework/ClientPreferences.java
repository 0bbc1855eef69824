package com.minobex.sp.client.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The client's saved settings: key/value pairs in settings.pro under the client directory (~/.tas),
 * loaded on first use and written by save().
 */
public final class ClientPreferences
{
    private static ClientPreferences instance;
    private final Properties props = new Properties();
    private final File file;

    private ClientPreferences(File file)
    {
        this.file = file;
        if (file.isFile())
        {
            try (InputStream in = new FileInputStream(file))
            {
                props.load(in);
            }
            catch (IOException e)
            {
                ClientLog.log("ClientPreferences: cannot read " + file + ": " + e);
            }
        }
    }

    public static ClientPreferences instance() { return getInstance(); }

    public static synchronized ClientPreferences getInstance()
    {
        if (instance == null)
        {
            ClientSession cs = ClientSession.getInstance();
            File dir = cs != null ? cs.getClientDir() : com.minobex.sp.client.gui.TasAddressResolver.tasDir;
            // the file that the Client Settings' reset empties and its cache clean-up keeps (*.pro)
            instance = new ClientPreferences(new File(dir, "settings.pro"));
        }
        return instance;
    }

    public String get(String key) { return props.getProperty(key); }
    public String getProperty(String key) { return props.getProperty(key); }
    public String getValue(String key) { return props.getProperty(key); }

    public void put(String key, String value) { props.setProperty(key, value); }
    public void set(String key, String value) { put(key, value); }

    /** Removes the key; returns its old value, null when it was not set. */
    public String remove(String key) { return (String) props.remove(key); }

    public void save()
    {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            props.store(out, "Client settings");
        }
        catch (IOException e)
        {
            ClientLog.log("ClientPreferences: cannot save " + file + ": " + e);
        }
    }
}
