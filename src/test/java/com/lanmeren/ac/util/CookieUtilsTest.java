/*
 * Drives CookieUtils against mocked servlet objects and inspects the raw Set-Cookie headers that
 * it adds, covering issuing, revoking and reading cookies.
 */
package com.lanmeren.ac.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class CookieUtilsTest {

  @Test
  void issuesEachKindWithExpiryOnlyForPositiveAge() throws Exception {
    HttpServletResponse response = mock(HttpServletResponse.class);
    // Ages of 0 and -1 both leave out the expiry attributes, which gives a session cookie.
    CookieUtils.issueCookie(response, "a", "1", "/", 0);
    CookieUtils.issueCookieHttpOnly(response, "b", "2", "/p", -1);
    // Taken before issuing, so the expires time should be about 3,600,000 ms after it.
    long now = System.currentTimeMillis();
    CookieUtils.issueSameSiteCookieHttpOnly(response, "c", "3", "/", 3600);

    ArgumentCaptor<String> headers = ArgumentCaptor.forClass(String.class);
    // Captures the three headers in the order they were added.
    verify(response, times(3)).addHeader(eq("Set-Cookie"), headers.capture());
    assertEquals("a=1;path=/", headers.getAllValues().get(0));
    assertEquals("b=2;path=/p;HttpOnly", headers.getAllValues().get(1));
    // A positive age writes both expires and max-age, and the SameSite variant adds
    // SameSite=strict after HttpOnly.
    Matcher m = Pattern.compile("c=3;expires=(.+);max-age=3600;path=/;HttpOnly;SameSite=strict")
        .matcher(headers.getAllValues().get(2));
    assertTrue(m.matches(), headers.getAllValues().get(2));
    // Parses the expires date in the US-locale cookie date form.
    long expires = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US).parse(m.group(1)).getTime();
    // Allows 5 seconds of slack. With now at T, an expires of T+3,599,000 ms (second precision)
    // passes, but T+3,606,000 ms fails.
    assertTrue(Math.abs(expires - now - 3_600_000) < 5_000, m.group(1));
  }

  @Test
  void revokesWithZeroAgeAtTheSamePath() {
    HttpServletResponse response = mock(HttpServletResponse.class);
    CookieUtils.revokeCookie(response, "a", "/p");
    CookieUtils.revokeCookieHttpOnly(response, "b", "/");
    // Revoking writes an empty value with max-age=0 at the given path, because a browser replaces
    // a cookie only at the path where it was set.
    verify(response).addHeader("Set-Cookie", "a=;max-age=0;path=/p");
    verify(response).addHeader("Set-Cookie", "b=;max-age=0;path=/;HttpOnly");
  }

  @Test
  void readsCookieValueNeverNull() {
    HttpServletRequest request = mock(HttpServletRequest.class);
    // The mock's getCookies returns null here, and the lookup gives "" rather than null.
    assertEquals("", CookieUtils.getCookieValue(request, "a"));
    when(request.getCookies()).thenReturn(new Cookie[] {new Cookie("a", "1"), new Cookie("b", "2")});
    assertEquals("2", CookieUtils.getCookieValue(request, "b"));
    // A name that is absent among other cookies also gives "".
    assertEquals("", CookieUtils.getCookieValue(request, "c"));
  }

}
