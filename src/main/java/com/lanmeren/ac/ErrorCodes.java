package com.lanmeren.ac;

/**
 * {@code ErrorCodes} names the failures that an {@link ACException} reports.
 */
public enum ErrorCodes {
    /**
     * A hash or salt algorithm failed.
     */
    WAC11001,

    /**
     * An access token was malformed, badly signed, out of its time, or no secret was set to
     * check it.
     */
    WAC12001,

    /**
     * The session of an access token is revoked or unknown.
     */
    WAC12002
}
