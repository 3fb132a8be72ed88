/*
 * Checked exception that a DAO throws when a record is missing or cannot be read; it carries only
 * a message.
 */
package com.lanmeren.ac;

/**
 * {@code AuthenticationDataException} is thrown by a DAO when a record cannot
 * be read.
 */
public class AuthenticationDataException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Create an exception with its message.
     *
     * @param message       the detail message
     */
    public AuthenticationDataException(final String message) {
        super(message);
    }
}
