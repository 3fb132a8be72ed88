/*
 * Exercises TrinityWebV2Utils with in-memory DAOs: a session map that the token helper fills, a
 * config DTO that the tests change, and a flag that makes reading the config fail. Each test signs
 * tokens for alice and checks both entry points; a rejected token yields false and a principal
 * named "unknown user". The secret property is set again before every test because one test clears
 * it.
 */
package com.lanmeren.ac.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.lanmeren.ac.AuthenticationDataException;
import com.lanmeren.ac.ConfigSettings;
import com.lanmeren.ac.TrinityPrincipal;
import com.lanmeren.ac.dao.AccessSessionsDao;
import com.lanmeren.ac.dao.AuthenticationConfigDao;
import com.lanmeren.ac.dao.DaoFactory;
import com.lanmeren.ac.dto.AccessSessionsDto;
import com.lanmeren.ac.dto.AuthenticationConfigDto;
import com.lanmeren.ac.token.AccessTokenUtils;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.security.Principal;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TrinityWebV2UtilsTest {

  /**
   * Used both for signing and as the system property, so tokens signed with it verify.
   */
  private static final String SECRET = "test secret";

  private final Map<String, AccessSessionsDto> sessions = new HashMap<>();
  private final AuthenticationConfigDto config = new AuthenticationConfigDto();
  /**
   * When true, the config DAO throws, which shows that the default skew is then used.
   */
  private boolean configFails;

  private final DaoFactory factory = new DaoFactory() {
    @Override
    public AuthenticationConfigDao getConfigDao() {
      return () -> {
        if (configFails) {
          throw new AuthenticationDataException("config down");
        }
        return config;
      };
    }

    @Override
    public AccessSessionsDao getAccessSessionsDao() {
      return (userid, jwtId) -> {
        // An unknown token id throws, the way a store would for a session it doesn't have.
        if (!sessions.containsKey(jwtId)) {
          throw new AuthenticationDataException("no session " + jwtId);
        }
        return sessions.get(jwtId);
      };
    }
  };

  @BeforeEach
  void setSecret() {
    // System properties outlive a single test, and one test clears this property, so it is reset
    // each time.
    System.setProperty(AccessTokenUtils.SECRET_PROPERTY, SECRET);
  }

  /** Signs a token for alice with a live session, expiring after the given seconds. */
  private String token(String secret, long expiresInSeconds) {
    // Each token gets a new id and its own live session, so tokens never share revocation state.
    String id = UUID.randomUUID().toString();
    sessions.put(id, new AccessSessionsDto());
    // A negative expiresInSeconds produces a token that expired that many seconds ago.
    return JWT.create().withSubject("alice").withJWTId(id)
        .withExpiresAt(Instant.now().plusSeconds(expiresInSeconds)).sign(Algorithm.HMAC256(secret));
  }

  private void assertRejected(String token) {
    assertFalse(TrinityWebV2Utils.isValidAccessToken(token, factory), token);
    // Rejection must show in both entry points: false from the check, and a principal named
    // "unknown user" instead of an exception.
    assertEquals("unknown user", TrinityWebV2Utils.doValidateAccessTokenAndReturnPrincipal(token, factory).getName());
  }

  @Test
  void loginCookieIsSetOnlyOnRefresh() {
    HttpServletResponse response = mock(HttpServletResponse.class);
    // With refresh false nothing is written at all; with true, the access token cookie is written
    // with path / and HttpOnly, and with no expiry for age 0.
    TrinityWebV2Utils.issueHttpOnlyCookies(response, new TrinityPrincipal("alice", "tok"), 0, false);
    verifyNoInteractions(response);
    TrinityWebV2Utils.issueHttpOnlyCookies(response, new TrinityPrincipal("alice", "tok"), 0, true);
    verify(response).addHeader("Set-Cookie", "access_token=tok;path=/;HttpOnly");
  }

  @Test
  void resetTokenIsIssuedAndRead() {
    HttpServletResponse response = mock(HttpServletResponse.class);
    TrinityWebV2Utils.issueResetToken(response, "r1", 0);
    // The reset token cookie also carries SameSite=strict.
    verify(response).addHeader("Set-Cookie", "reset_token=r1;path=/;HttpOnly;SameSite=strict");
    HttpServletRequest request = mock(HttpServletRequest.class);
    when(request.getCookies()).thenReturn(new Cookie[] {new Cookie("reset_token", "r1")});
    assertEquals("r1", TrinityWebV2Utils.getResetToken(request));
  }

  @Test
  void logoutRevokesAllSixCookies() {
    HttpServletResponse response = mock(HttpServletResponse.class);
    TrinityWebV2Utils.revokeHttpOnlyCookies(response);
    // DISUI_LOGIN_KEY is revoked without HttpOnly, and the other five with it.
    verify(response).addHeader("Set-Cookie", "DISUI_LOGIN_KEY=;max-age=0;path=/");
    for (String name : new String[] {"reset_token", "User", "UserType", "access_token", "LdapFlag"}) {
      verify(response).addHeader("Set-Cookie", name + "=;max-age=0;path=/;HttpOnly");
    }
  }

  @Test
  void validTokenGivesItsUser() {
    String token = token(SECRET, 60);
    assertTrue(TrinityWebV2Utils.isValidAccessToken(token, factory));
    Principal principal = TrinityWebV2Utils.doValidateAccessTokenAndReturnPrincipal(token, factory);
    assertEquals("alice", principal.getName());
    // The principal carries the exact token string it was validated from.
    assertEquals(token, ((TrinityPrincipal) principal).getAccessToken());
  }

  @Test
  void rejectsRevokedExpiredForeignEmptyAndUnknownSessionTokens() {
    String revoked = token(SECRET, 60);
    // Revoking after signing leaves the signature and times good, so only the session check fails.
    sessions.get(JWT.decode(revoked).getId()).setRevoked(true);
    assertRejected(revoked);
    // Expired 400 seconds ago, which is past the 300-second default skew.
    assertRejected(token(SECRET, -400));
    // The signature doesn't match the configured secret.
    assertRejected(token("other secret", 60));
    // Neither "" nor "not.a.token" decodes as a JWT.
    assertRejected("");
    assertRejected("not.a.token");
    String unknown = token(SECRET, 60);
    // Clearing the map after signing makes the DAO throw, which counts as a rejection.
    sessions.clear();
    assertRejected(unknown);
  }

  @Test
  void rejectsWithoutSecretOrWithNegativeSkew() {
    String token = token(SECRET, 60);
    // A negative skew makes the JWT library refuse the leeway, and that surfaces as a rejection.
    config.setConfigSettings(ConfigSettings.CLOCK_SKEW_IN_SECONDS, -1);
    assertRejected(token);
    config.setConfigSettings(ConfigSettings.CLOCK_SKEW_IN_SECONDS, 0);
    // Without a secret the verifier cannot be built, so even a good token is rejected.
    System.clearProperty(AccessTokenUtils.SECRET_PROPERTY);
    assertRejected(token);
  }

  @Test
  void clockSkewIsConfiguredOrDefault() {
    String expired = token(SECRET, -100);
    // An unset skew reads 0, so the 300-second default applies and a token 100 seconds past expiry
    // passes.
    assertTrue(TrinityWebV2Utils.isValidAccessToken(expired, factory));
    config.setConfigSettings(ConfigSettings.CLOCK_SKEW_IN_SECONDS, 50);
    // A skew of 50 seconds is less than the 100 seconds past expiry.
    assertFalse(TrinityWebV2Utils.isValidAccessToken(expired, factory));
    String older = token(SECRET, -400);
    config.setConfigSettings(ConfigSettings.CLOCK_SKEW_IN_SECONDS, 500);
    // A skew of 500 covers 400 seconds past expiry.
    assertTrue(TrinityWebV2Utils.isValidAccessToken(older, factory));
    configFails = true;
    // With the config DAO failing, the 300-second default applies again: 100 seconds past expiry
    // passes and 400 does not.
    assertTrue(TrinityWebV2Utils.isValidAccessToken(expired, factory));
    assertFalse(TrinityWebV2Utils.isValidAccessToken(older, factory));
  }

}
