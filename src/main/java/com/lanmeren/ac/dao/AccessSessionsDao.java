package com.lanmeren.ac.dao;

import com.lanmeren.ac.AuthenticationDataException;
import com.lanmeren.ac.dto.AccessSessionsDto;

/**
 * {@code AccessSessionsDao} reads the sessions opened by access tokens.
 */
public interface AccessSessionsDao {

    /**
     * Find the session of a user's access token.
     *
     * @param userid        the user id, the token's subject
     * @param jwtId         the token's id
     *
     * @return the session; never {@code null}
     *
     * @throws AuthenticationDataException if no session matches or it cannot be read
     */
    AccessSessionsDto getAccessSessions(String userid, String jwtId) throws AuthenticationDataException;
}
