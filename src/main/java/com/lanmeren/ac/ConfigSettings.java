/*
 * Lists the integer authentication settings, each with the value to use when the store gives none.
 */
package com.lanmeren.ac;

/**
 * {@code ConfigSettings} names the authentication settings, each with its
 * default value.
 */
public enum ConfigSettings {
    /**
     * How many seconds an access token's times may be off.
     */
    CLOCK_SKEW_IN_SECONDS(300);

    /**
     * Fixed per constant, for example 300 for CLOCK_SKEW_IN_SECONDS.
     */
    private final int defaultValue;

    private ConfigSettings(final int __default) {
        defaultValue = __default;
    }

    /**
     * @return the value used where the setting is not set
     */
    public int getDefaultValue() {
        return defaultValue;
    }
}
