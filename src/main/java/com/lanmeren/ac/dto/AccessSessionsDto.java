/*
 * Holds one access session's state, which is only whether it is revoked.
 */
package com.lanmeren.ac.dto;

/**
 * {@code AccessSessionsDto} is the session opened by an access token.
 */
public class AccessSessionsDto {

    /**
     * Starts false, so a newly created DTO stands for a live session until setRevoked(true).
     */
    private boolean revoked;

    /**
     * @return {@code true} if the session is revoked
     */
    public boolean isRevoked() {
        return revoked;
    }

    /**
     * @param revoked       {@code true} to revoke the session
     */
    public void setRevoked(final boolean revoked) {
        this.revoked = revoked;
    }
}
