/*
 * Verifies an access token in two stages. First, the JWT library checks the HMAC-SHA256 signature
 * and the time claims within a clock-skew leeway. Then a predicate supplied by the caller decides
 * whether the token's session is still live. The secret and the skew are read again on every call,
 * so a changed property or setting applies to the next check. A failure in the first stage is
 * reported as WAC12001 and one in the second stage as WAC12002.
 */
package com.lanmeren.ac.token;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.lanmeren.ac.ACException;
import com.lanmeren.ac.ErrorCodes;
import com.lanmeren.ac.TrinityPrincipal;

import java.util.function.BiPredicate;
import java.util.function.IntSupplier;

/**
 * {@code AccessTokenUtils} checks access tokens: JWTs signed with HMAC-SHA256
 * under the secret in the system property {@link #SECRET_PROPERTY}.
 */
public final class AccessTokenUtils {

    /**
     * The system property that holds the HMAC secret of access tokens.
     */
    public static final String SECRET_PROPERTY = "com.lanmeren.ac.token.secret";

    private AccessTokenUtils() {
        // just preventing the default constructor from being generated.
    }

    /**
     * Verify an access token's signature and times, then its session.
     *
     * @param accessToken           the access token to validate
     * @param clockSkewInSeconds    how many seconds the token's times may be off
     * @param accessSessions        answers whether the session of a user id and
     *                              token id is live
     *
     * @return the principal of the token
     *
     * @throws ACException if the token or its session is rejected
     */
    public static TrinityPrincipal validateAccessToken(final String accessToken, final IntSupplier clockSkewInSeconds,
        final BiPredicate<String, String> accessSessions) throws ACException {
        final DecodedJWT jwt;
        try {
            // A missing secret property makes Algorithm.HMAC256 throw IllegalArgumentException,
            // and so does a negative leeway; both are caught below. With a leeway of 300, a token
            // that expired 100 seconds ago passes and one that expired 400 seconds ago fails.
            jwt = JWT.require(Algorithm.HMAC256(System.getProperty(SECRET_PROPERTY)))
                .acceptLeeway(clockSkewInSeconds.getAsInt()).build().verify(accessToken);
        } catch (JWTVerificationException | IllegalArgumentException e) {
            // Malformed text, a wrong signature and expired times all end up here, carrying the
            // library's message.
            throw new ACException(e, ErrorCodes.WAC12001, e.getMessage());
        }
        // The predicate receives the subject first and the token id second. A false answer rejects
        // the token even though its signature and times already passed, whether the session is
        // revoked or unknown.
        if (!accessSessions.test(jwt.getSubject(), jwt.getId())) {
            throw new ACException(null, ErrorCodes.WAC12002, "session revoked or unknown: " + jwt.getId());
        }
        // The principal keeps the raw token string alongside the subject.
        return new TrinityPrincipal(jwt.getSubject(), accessToken);
    }
}
