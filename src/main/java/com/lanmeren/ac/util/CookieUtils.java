package com.lanmeren.ac.util;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * CookieUtils provides utility methods related to Cookie.
 */
public final class CookieUtils {

  private static final String SET_COOKIE = "Set-Cookie"; //$NON-NLS-1$

  private CookieUtils() {
    // just preventing the default constructor from being generated.
  }

  /**
   * Builds name=value, then expires and max-age only for a positive age, then path. A zero or
   * negative age leaves a cookie with no expiry. Name, value and path are appended as given.
   */
  private static String constructStandardCookieContent(String cookieName, String cookieValue, String cookiePath,
      long maxAgeInSeconds) {
    StringBuilder builder = new StringBuilder(cookieName);

    builder.append('=').append(cookieValue);

    if (maxAgeInSeconds > 0) {
      Date expireDate = new Date();
      expireDate.setTime(expireDate.getTime() + TimeUnit.SECONDS.toMillis(maxAgeInSeconds));
      // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
      // Locale.US and GMT keep the day and month names and the zone fixed. For example, an age of
      // 3600 sets the expiry one hour after now.
      SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US); //$NON-NLS-1$
      formatter.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
      String cookieExpire = formatter.format(expireDate);
      builder.append(";expires=").append(cookieExpire).append(";max-age=").append(maxAgeInSeconds); //$NON-NLS-1$ //$NON-NLS-2$
    }

    builder.append(";path=").append(cookiePath); //$NON-NLS-1$

    return builder.toString();
  }

  /**
   * Issue a HttpOnly cookie to the response object.
   *
   * @param response the specified response object
   * @param cookieName the specified cookie name
   * @param cookieValue the specified cookie value
   * @param cookiePath the specified cookie path
   * @param maxAgeInSeconds the specified cookie timeout
   */
  public static void issueCookieHttpOnly(HttpServletResponse response, String cookieName, String cookieValue,
      String cookiePath, long maxAgeInSeconds) {
    // A null response turns every issue and revoke method into a no-op.
    if (null == response) {
      return;
    }

    String content = constructStandardCookieContent(cookieName, cookieValue, cookiePath, maxAgeInSeconds);

    response.addHeader(SET_COOKIE, content + ";HttpOnly"); //$NON-NLS-1$
  }

  /**
   * Issue a Same Site and HttpOnly cookie to the response object.
   *
   * @param response the specified response object
   * @param cookieName the specified cookie name
   * @param cookieValue the specified cookie value
   * @param cookiePath the specified cookie path
   * @param maxAgeInSeconds the specified cookie timeout
   */
  public static void issueSameSiteCookieHttpOnly(HttpServletResponse response, String cookieName, String cookieValue,
      String cookiePath, long maxAgeInSeconds) {
    if (null == response) {
      return;
    }

    String content = constructStandardCookieContent(cookieName, cookieValue, cookiePath, maxAgeInSeconds);

    response.addHeader(SET_COOKIE, content + ";HttpOnly;SameSite=strict"); //$NON-NLS-1$
  }

  /**
   * Issue a cookie to the response object.
   *
   * @param response the specified response object
   * @param cookieName the specified cookie name
   * @param cookieValue the specified cookie value
   * @param cookiePath the specified cookie path
   * @param maxAgeInSeconds the specified cookie timeout
   */
  public static void issueCookie(HttpServletResponse response, String cookieName, String cookieValue,
      String cookiePath, long maxAgeInSeconds) {
    if (null == response) {
      return;
    }

    String content = constructStandardCookieContent(cookieName, cookieValue, cookiePath, maxAgeInSeconds);

    response.addHeader(SET_COOKIE, content);
  }

  /**
   * Revoke a HttpOnly cookie. This methods just issues an expired cookie to the
   * response object named the specified cookie name, the cookie path should be
   * the same value as {@link #issueCookieHttpOnly}.
   *
   * @param response the specified response object
   * @param cookieName the specified cookie name
   * @param cookiePath the specified cookie path, should be the same value as
   *        {@link #issueCookieHttpOnly}
   */
  public static void revokeCookieHttpOnly(HttpServletResponse response, String cookieName, String cookiePath) {
    if (null == response) {
      return;
    }

    StringBuilder builder = new StringBuilder(cookieName);

    // max-age=0 asks the browser to drop the cookie. The path must equal the one used when
    // issuing, or a different cookie is addressed.
    builder.append("=;max-age=0;path=").append(cookiePath).append(";HttpOnly"); //$NON-NLS-1$ //$NON-NLS-2$

    response.addHeader(SET_COOKIE, builder.toString());
  }

  /**
   * Revoke a cookie. This methods just issues an expired cookie to the
   * response object named the specified cookie name, the cookie path should be
   * the same value as {@link #issueCookie}.
   *
   * @param response the specified response object
   * @param cookieName the specified cookie name
   * @param cookiePath the specified cookie path, should be the same value as
   *        {@link #issueCookie}
   */
  public static void revokeCookie(HttpServletResponse response, String cookieName, String cookiePath) {
    if (null == response) {
      return;
    }

    StringBuilder builder = new StringBuilder(cookieName);

    builder.append("=;max-age=0;path=").append(cookiePath); //$NON-NLS-1$

    response.addHeader(SET_COOKIE, builder.toString());
  }

  /**
   * Extract the value of a cookie which is named by the specified cookie name.
   * If there is no available cookie currently, this operation returns an empty
   * string, it never returns null value.
   *
   * @param request the specified requesting object
   * @param cookieName the specified cookie name
   * @return the value of the cookie
   */
  public static String getCookieValue(HttpServletRequest request, String cookieName) {
    // A null request, a null or empty name, or no cookies at all yield an empty string. The first
    // cookie with a matching name wins.
    if (null == request || null == cookieName || "".equals(cookieName)) { //$NON-NLS-1$
      return ""; //$NON-NLS-1$
    }

    Cookie[] cookies = request.getCookies();
    if (null != cookies) {
      for (int idx = 0; idx < cookies.length; idx++) {
        if (cookieName.equals(cookies[idx].getName())) {
          return cookies[idx].getValue();
        }
      }
    }

    return ""; //$NON-NLS-1$
  }

}
