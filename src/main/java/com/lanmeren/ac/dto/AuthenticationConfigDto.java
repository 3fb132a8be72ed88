/*
 * Maps each ConfigSettings constant to an int value read from the settings store.
 */
package com.lanmeren.ac.dto;

import com.lanmeren.ac.ConfigSettings;

import java.util.EnumMap;
import java.util.Map;

/**
 * {@code AuthenticationConfigDto} holds the values of the authentication
 * settings.
 */
public class AuthenticationConfigDto {

    /**
     * The EnumMap keeps at most one entry per constant, so setting a value twice replaces it.
     */
    private final Map<ConfigSettings, Integer> settings = new EnumMap<>(ConfigSettings.class);

    /**
     * @param setting       the setting to read
     *
     * @return its value, or 0 where it was never set
     */
    public int getConfigSettings(final ConfigSettings setting) {
        // An unset setting reads 0, not the enum's getDefaultValue, so any fallback to the default
        // is up to the reader.
        return settings.getOrDefault(setting, 0);
    }

    /**
     * @param setting       the setting to set
     * @param value         its value
     */
    public void setConfigSettings(final ConfigSettings setting, final int value) {
        settings.put(setting, value);
    }
}
