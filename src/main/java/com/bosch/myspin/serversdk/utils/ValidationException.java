package com.bosch.myspin.serversdk.utils;

/**
 * Checked exception that carries an optional message; it declares no other state.
 */
public final class ValidationException  extends Exception {

    /**
     * Constructor to create a simple {@link Exception}
     */
    public ValidationException() {
    }

    /**
     * Constructor to create an exception defined by the given message.
     * @param message message describing the exception
     */
    public ValidationException(final String message) {
        super(message);
    }
}
