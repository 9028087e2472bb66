package com.bosch.myspin.serversdk.utils;

/**
 * Checked exception with either no message or a caller-supplied message.
 */
public final class UtilityException extends Exception {
    /**
     * Constructor to create a simple {@link Exception}
     */
    public UtilityException() {
    }

    /**
     * Constructor to create an exception defined by the given message.
     * @param message message describing the exception
     */
    public UtilityException(final String message) {
        super(message);
    }
}
