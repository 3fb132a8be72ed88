/*
 * Builds the checked exception for credential and token failures, with the ErrorCodes name leading
 * its message so that the failure kind can be read from the text alone.
 */
package com.lanmeren.ac;

/**
 * {@code ACException} is thrown when a credential or an access token cannot be
 * handled. Its message starts with the {@link ErrorCodes} code.
 */
public class ACException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Create an exception with its code.
     *
     * @param cause         the cause, may be {@code null}
     * @param code          the code of this failure
     * @param message       the detail message, may be {@code null}
     */
    public ACException(final Throwable cause, final ErrorCodes code, final String message) {
        // The enum's name is concatenated, so WAC12002 with "gone" reads "WAC12002: gone", and a
        // null message reads "WAC12002: null".
        super(code + ": " + message, cause);
    }
}
