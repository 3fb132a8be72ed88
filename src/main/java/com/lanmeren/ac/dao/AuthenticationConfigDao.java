package com.lanmeren.ac.dao;

import com.lanmeren.ac.AuthenticationDataException;
import com.lanmeren.ac.dto.AuthenticationConfigDto;

/**
 * {@code AuthenticationConfigDao} reads the authentication settings.
 */
public interface AuthenticationConfigDao {

    /**
     * @return the authentication settings; never {@code null}
     *
     * @throws AuthenticationDataException if the settings cannot be read
     */
    AuthenticationConfigDto getAuthenticationConfig() throws AuthenticationDataException;
}
