package com.lanmeren.ac.util;

import com.lanmeren.ac.ACException;
import com.lanmeren.ac.AuthenticationDataException;
import com.lanmeren.ac.ConfigSettings;
import com.lanmeren.ac.TrinityPrincipal;
import com.lanmeren.ac.dao.AccessSessionsDao;
import com.lanmeren.ac.dao.AuthenticationConfigDao;
import com.lanmeren.ac.dao.DaoFactory;
import com.lanmeren.ac.dto.AccessSessionsDto;
import com.lanmeren.ac.dto.AuthenticationConfigDto;
import com.lanmeren.ac.token.AccessTokenUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.security.Principal;
import java.util.function.BiPredicate;
import java.util.function.IntSupplier;

/**
 * Define Trinity Web oriented utility methods. This class records the Cookie
 * Names in use. The access token is issued as a HttpOnly cookie, not as a
 * Same Site cookie.
 * TrinityWebV2Utils provides general utility methods related to Trinity Web V2.
 */
public final class TrinityWebV2Utils {

  /**
   * Convenience representation. Anonymous principal with fixed name "unknown
   * user".
   *
   */
  private static final Principal EMPTY_PRINCIPAL = (() -> "unknown user"); //$NON-NLS-1$

  /**
   * The Cookie Name of DISUI Login Key.
   */
  public static final String CNAME_DISUI_LOGIN_KEY = "DISUI_LOGIN_KEY"; //$NON-NLS-1$

  /**
   * The Cookie Name of User.
   */
  public static final String CNAME_USER = "User"; //$NON-NLS-1$

  /**
   * The Cookie Name of User Type.
   */
  public static final String CNAME_USER_TYPE = "UserType"; //$NON-NLS-1$

  /**
   * The Cookie Name of Access Token.
   */
  public static final String CNAME_ACCESS_TOKEN = "access_token"; //$NON-NLS-1$

  /**
   * The Cookie Name of LDAP Flag.
   */
  public static final String CNAME_LDAP_FLAG = "LdapFlag"; //$NON-NLS-1$

  /**
   * The Cookie Name of Reset Token. A Reset Token is a secured token to reset
   * password.
   */
  public static final String CNAME_RESET_TOKEN = "reset_token"; //$NON-NLS-1$

  private TrinityWebV2Utils() {
    // just preventing the default constructor from being generated.
  }

  /**
   * Issue a HttpOnly cookie which contains the access token, only when
   * {@code refreshAccessToken} is {@code true}.
   *
   * @param response the specified response object
   * @param principal the authenticated Principal Object or null if just erasing
   *        cookie
   * @param maxAgeInSeconds the cookie's age in seconds
   * @param refreshAccessToken {@code true} to issue new access token, false
   *        otherwise
   */
  public static void issueHttpOnlyCookies(HttpServletResponse response, TrinityPrincipal principal,
      long maxAgeInSeconds, boolean refreshAccessToken) {

    // When false, nothing is written and any existing access token cookie stays. A null principal
    // with refresh true issues an empty value.
    if (refreshAccessToken) {
      CookieUtils.issueCookieHttpOnly(response, CNAME_ACCESS_TOKEN, principal == null ? "" : principal.getAccessToken(), //$NON-NLS-1$
          "/", maxAgeInSeconds); //$NON-NLS-1$
    }

  }

  /**
   * Issue a "Same Site" cookie which contains a reset token.
   *
   * @param response the specified response object
   * @param resetToken the specified reset token
   * @param maxAgeInSeconds the cookie's age
   */
  public static void issueResetToken(HttpServletResponse response, String resetToken, long maxAgeInSeconds) {

    // Carries SameSite=strict as well as HttpOnly, unlike the access token cookie.
    CookieUtils.issueSameSiteCookieHttpOnly(response, CNAME_RESET_TOKEN, resetToken, "/", maxAgeInSeconds); //$NON-NLS-1$

  }

  /**
   * Extract a reset token, which is a secured token to reset password, from the
   * specified request object.
   *
   * @param request the specified request object
   * @return the reset token, never null
   */
  public static String getResetToken(HttpServletRequest request) {

    return CookieUtils.getCookieValue(request, CNAME_RESET_TOKEN);

  }

  /**
   * Revoke the login related cookies, including those issued by
   * {@link #issueHttpOnlyCookies} and {@link #issueResetToken}.
   *
   * @param response the specified response object
   */
  public static void revokeHttpOnlyCookies(HttpServletResponse response) {

    // DISUI_LOGIN_KEY is revoked without HttpOnly and the others with it. All use path "/", so
    // they replace only cookies issued at that path.
    CookieUtils.revokeCookie(response, CNAME_DISUI_LOGIN_KEY, "/"); //$NON-NLS-1$

    CookieUtils.revokeCookieHttpOnly(response, CNAME_RESET_TOKEN, "/"); //$NON-NLS-1$
    CookieUtils.revokeCookieHttpOnly(response, CNAME_USER, "/"); //$NON-NLS-1$
    CookieUtils.revokeCookieHttpOnly(response, CNAME_USER_TYPE, "/"); //$NON-NLS-1$
    CookieUtils.revokeCookieHttpOnly(response, CNAME_ACCESS_TOKEN, "/"); //$NON-NLS-1$
    CookieUtils.revokeCookieHttpOnly(response, CNAME_LDAP_FLAG, "/"); //$NON-NLS-1$

  }

  /**
   * Convenience method out of {@link AccessTokenUtils#validateAccessToken}, test
   * if this access token is valid.
   *
   * @param accessToken the specified access token to validate
   * @param factory the specified factory object
   * @return true if the specified token is valid, otherwise false
   */
  public static boolean isValidAccessToken(String accessToken, DaoFactory factory) {

    // A null or empty token is rejected before any DAO is touched.
    if (null == accessToken || "".equals(accessToken)) { //$NON-NLS-1$
      return false;
    }

    try {
      // The suppliers passed here query the DAOs each time they are invoked, not when they are
      // created.
      AccessTokenUtils.validateAccessToken(accessToken, getClockSkewInSeconds(factory.getConfigDao()),
          getAndValidateAccessSessions(factory.getAccessSessionsDao()));
      return true;
    } catch (ACException e) {
      // Log discards the exception, so a rejected token leaves no trace.
      Log.getLogger().error(e);
      return false;
    }
  }

  /**
   * Convenience method out of {@link AccessTokenUtils#validateAccessToken},
   * validate this access token and return its principal.
   *
   * @param accessToken the specified access token to validate
   * @param factory the specified factory object
   * @return the principal of the token if it is valid, otherwise the anonymous
   *         "unknown user" principal
   */
  public static Principal doValidateAccessTokenAndReturnPrincipal(String accessToken, DaoFactory factory) {

    // A null or empty token maps to the anonymous principal without any DAO lookup.
    if (null == accessToken || "".equals(accessToken)) { //$NON-NLS-1$
      return EMPTY_PRINCIPAL;
    }

    try {
      return AccessTokenUtils.validateAccessToken(accessToken, getClockSkewInSeconds(factory.getConfigDao()),
          getAndValidateAccessSessions(factory.getAccessSessionsDao()));
    } catch (ACException e) {
      Log.getLogger().error(e);
      return EMPTY_PRINCIPAL;
    }
  }

  /**
   * Returns a check that the session for this user and token id exists and is not revoked. A
   * lookup error counts as revoked.
   */
  private static BiPredicate<String, String> getAndValidateAccessSessions(AccessSessionsDao accessSessionsDao) {

    return (userid, jwtId) -> {
      try {

        AccessSessionsDto accessSessions = accessSessionsDao.getAccessSessions(userid, jwtId);
        return !accessSessions.isRevoked();

      } catch (AuthenticationDataException e) {
        return false;
      }
    };
  }

  // Get Clock Skew
  private static IntSupplier getClockSkewInSeconds(AuthenticationConfigDao authenticationConfigDao) {

    // A configured zero or a lookup failure falls back to the setting's default. Any nonzero
    // value, negatives included, is used as is.
    return () -> {
      try {
        AuthenticationConfigDto config = authenticationConfigDao.getAuthenticationConfig();
        int seconds = config.getConfigSettings(ConfigSettings.CLOCK_SKEW_IN_SECONDS);
        if (seconds != 0) {
          return seconds;
        } else {
          return ConfigSettings.CLOCK_SKEW_IN_SECONDS.getDefaultValue();
        }
      } catch (AuthenticationDataException e) {
        return ConfigSettings.CLOCK_SKEW_IN_SECONDS.getDefaultValue();
      }
    };
  }

}
