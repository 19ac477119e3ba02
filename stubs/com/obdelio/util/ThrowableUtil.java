// Stands in for the host editor's API: exception helpers.
package com.obdelio.util;

/**
 * Exception helpers.
 */
public final class ThrowableUtil
{
    /**
     * Returns the message of t, or its class name when it has none.
     */
    public static String reason(Throwable t)
    {
        String message = t.getLocalizedMessage();
        if (message == null || message.length() == 0) {
            message = t.getClass().getName();
        }
        return message;
    }
}
