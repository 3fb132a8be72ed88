package com.lanmeren.ac.dao;

/**
 * {@code DaoFactory} hands out the DAOs that read authentication data. The
 * library's caller implements it over its own store.
 */
public interface DaoFactory {

    /**
     * @return the DAO of the authentication settings
     */
    AuthenticationConfigDao getConfigDao();

    /**
     * @return the DAO of the access sessions
     */
    AccessSessionsDao getAccessSessionsDao();
}
