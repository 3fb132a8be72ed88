/*
 * Pairs a user id with the access token that authenticated it; both are set once in the
 * constructor and never change.
 */
package com.lanmeren.ac;

import java.security.Principal;

/**
 * {@code TrinityPrincipal} is an authenticated user with the access token
 * that proves it.
 */
public class TrinityPrincipal implements Principal {

    private final String name;
    /**
     * Kept as the raw token text, which the tests show the cookie helpers write out unchanged.
     */
    private final String accessToken;

    /**
     * Create a principal.
     *
     * @param name          the user id
     * @param accessToken   the access token of this user
     */
    public TrinityPrincipal(final String name, final String accessToken) {
        this.name = name;
        this.accessToken = accessToken;
    }

    /**
     * @return the user id
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @return the access token of this user
     */
    public String getAccessToken() {
        return accessToken;
    }
}
