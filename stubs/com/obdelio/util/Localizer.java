// Stands in for the host editor's API: localized messages.
package com.obdelio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Messages read from the bundle "Messages.properties" (UTF-8) that sits next to a class.
 */
public final class Localizer
{
    private final Properties messages = new Properties();

    /**
     * Reads the bundle next to c. A missing bundle leaves every key answering for itself.
     */
    public Localizer(Class<?> c)
    {
        try (InputStream in = c.getResourceAsStream("Messages.properties")) {
            if (in != null) {
                messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException ex) {
            System.err.println("Cannot read the messages of " + c.getName() + ": " + ex);
        }
    }

    /**
     * Returns the text of key, or key itself if the bundle lacks it.
     */
    public String msg(String key)
    {
        return messages.getProperty(key, key);
    }

    /**
     * Returns the text of key formatted by MessageFormat with args ({0}, {1}...).
     */
    public String msg(String key, Object... args)
    {
        return MessageFormat.format(msg(key), args);
    }
}
