/*
 * Runs the whole login cycle in one servlet. main hashes each password given on the command line
 * into V2 text and starts Jetty. POST /login checks a password against that text, signs a
 * 30-minute JWT, records its session and sets the cookies. GET /whoami validates the cookie's
 * token through the DaoFactory. POST /logout marks the session revoked and clears the cookies.
 * Both /reset paths issue or read a reset token. The sessions map is shared by login, logout and
 * the session DAO, so the next validation sees a revocation. The secret property must be set
 * before any token is signed or checked.
 */
package com.lanmeren.ac.local;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.lanmeren.ac.ACException;
import com.lanmeren.ac.AuthenticationDataException;
import com.lanmeren.ac.TrinityPrincipal;
import com.lanmeren.ac.dao.AccessSessionsDao;
import com.lanmeren.ac.dao.AuthenticationConfigDao;
import com.lanmeren.ac.dao.DaoFactory;
import com.lanmeren.ac.dto.AccessSessionsDto;
import com.lanmeren.ac.dto.AuthenticationConfigDto;
import com.lanmeren.ac.token.AccessTokenUtils;
import com.lanmeren.ac.util.CookieUtils;
import com.lanmeren.ac.util.TrinityWebV2Utils;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Example: every job of the library in one servlet on embedded Jetty, at localhost:8080.
 * Users, sessions and settings are kept in memory.
 */
public final class Example extends HttpServlet {

    private static final long serialVersionUID = 1L;
    /**
     * Filled only by main before the server starts; after that, login only reads it.
     */
    private final Map<String, String> users = new HashMap<>();
    /**
     * Concurrent because logins add sessions on server threads while other requests read or revoke
     * them.
     */
    private final Map<String, AccessSessionsDto> sessions = new ConcurrentHashMap<>();
    private final DaoFactory factory = new DaoFactory() {
        @Override
        public AuthenticationConfigDao getConfigDao() {
            // Each call returns a new DTO with no settings, so the clock skew reads 0; the tests
            // show that the 300-second default then applies.
            return AuthenticationConfigDto::new;
        }

        @Override
        public AccessSessionsDao getAccessSessionsDao() {
            // Ignores the user id and looks the session up by token id alone; a missing session
            // throws, so the token is rejected.
            return (userid, jwtId) -> {
                final AccessSessionsDto session = sessions.get(jwtId);
                if (null == session) {
                    throw new AuthenticationDataException("no session " + jwtId);
                }
                return session;
            };
        }
    };

    /**
     * Starts the server.
     *
     * @param args          the users, each as {@code user:password}
     */
    public static void main(final String[] args) throws Exception {
        final Example example = new Example();
        for (final String arg : args) {
            // The limit of 2 splits at the first colon only, so "bob:a:b" stores the password
            // "a:b".
            final String[] pair = arg.split(":", 2);
            // Hashes with the V2 defaults and keeps only the text form.
            final String stored = new V2(pair[1].toCharArray()).toString();
            example.users.put(pair[0], stored);
            System.out.println(pair[0] + " " + stored);
        }
        final Server server = new Server();
        final ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(8080);
        server.addConnector(connector);
        final ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(example), "/*");
        server.setHandler(context);
        server.start();
        // Blocks main until the server stops.
        server.join();
    }

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
        throws ServletException, IOException {
        // The tests show that a missing cookie reads as "", which validation then rejects.
        final String token = CookieUtils.getCookieValue(request, TrinityWebV2Utils.CNAME_ACCESS_TOKEN);
        // String.valueOf turns a null path into "null", which matches no case and gets a 404.
        switch (String.valueOf(request.getPathInfo())) {
            case "/login":
                login(request.getParameter("user"), request.getParameter("password"), response);
                break;
            case "/reset":
                TrinityWebV2Utils.issueResetToken(response, UUID.randomUUID().toString(), 600);
                break;
            case "/logout":
                // Only a token that still validates is revoked, so JWT.decode gets well-formed
                // text and sessions.get finds a session.
                if (TrinityWebV2Utils.isValidAccessToken(token, factory)) {
                    // Changes the shared DTO in place, so the DAO returns the revoked flag on the
                    // next check.
                    sessions.get(JWT.decode(token).getId()).setRevoked(true);
                }
                // Runs even for an invalid or absent token, so logout always clears the cookies.
                TrinityWebV2Utils.revokeHttpOnlyCookies(response);
                break;
            default:
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        final String token = CookieUtils.getCookieValue(request, TrinityWebV2Utils.CNAME_ACCESS_TOKEN);
        switch (String.valueOf(request.getPathInfo())) {
            case "/whoami":
                response.setStatus(TrinityWebV2Utils.isValidAccessToken(token, factory)
                    ? HttpServletResponse.SC_OK : HttpServletResponse.SC_UNAUTHORIZED);
                // Validates a second time. For a rejected token, the tests show the name is
                // "unknown user", so a body is written with a 401 as well.
                response.getWriter().println(TrinityWebV2Utils.doValidateAccessTokenAndReturnPrincipal(token, factory).getName());
                break;
            case "/reset":
                response.getWriter().println(TrinityWebV2Utils.getResetToken(request));
                break;
            default:
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private void login(final String user, final String password, final HttpServletResponse response)
        throws ServletException, IOException {
        final String stored = users.get(user);
        try {
            // The cheap refusals come first, so an unknown user, a null password or an empty
            // password never reaches hashing; all of them get the same 401.
            if (null == stored || null == password || password.isEmpty() || !new V2(stored).isEquals(password.toCharArray())) {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        } catch (ACException e) {
            // An ACException from V2 becomes a ServletException, so the container answers with an
            // error rather than a 401.
            throw new ServletException(e);
        }
        final String jwtId = UUID.randomUUID().toString();
        // Signs with the same secret property that AccessTokenUtils verifies against; the
        // 1800-second expiry matches the cookie age below.
        final String token = JWT.create().withSubject(user).withJWTId(jwtId)
            .withExpiresAt(Instant.now().plusSeconds(1800))
            .sign(Algorithm.HMAC256(System.getProperty(AccessTokenUtils.SECRET_PROPERTY)));
        // The session is recorded before the cookie is sent, so the first request carrying the
        // token finds a live session.
        sessions.put(jwtId, new AccessSessionsDto());
        // Passing true is what makes the cookies be written; the tests show that false writes
        // nothing.
        TrinityWebV2Utils.issueHttpOnlyCookies(response, new TrinityPrincipal(user, token), 1800, true);
    }
}
