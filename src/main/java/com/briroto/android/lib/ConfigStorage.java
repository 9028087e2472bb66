package com.briroto.android.lib;

/**
 * Storage of a settings document (config, consent, diagnostics, ...).
 */
class ConfigStorage extends Storage
{
    /**
     * Adds no state or override; it behaves exactly as Storage.
     */
    public ConfigStorage() {}
}
