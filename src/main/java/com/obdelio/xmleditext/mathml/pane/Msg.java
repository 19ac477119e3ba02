/*
 * Looks up this package's localized messages, with or without format arguments, through one shared
 * Localizer.
 */
package com.obdelio.xmleditext.mathml.pane;

import com.obdelio.util.Localizer;

final class Msg
{
    public static String msg(String key)
    {
        return localizer.msg(key);
    }

    public static String msg(String key, Object... args)
    {
        return localizer.msg(key, args);
    }

    private static Localizer localizer = new Localizer(Msg.class);
}
