package com.hp.mwlabs.j2ee.containers.deployment;

/**
 * An XML deployment descriptor env-entry element.
 */
public interface EnvEntry
{
    /**
     * Get the names of the env entry.
     * @return The env-entry-name element.
     */
    public String getEnvEntryName();
    
    /**
     * Get the type of the env entry.
     * @return The env-entry-type element.
     */
    public String getEnvEntryType();

    /**
     * Get the value of the env entry.
     * @return The env-entry-value element.
     */
    public String getEnvEntryValue();

    /**
     * Get the optional description of the env entry.
     * @return The description element.
     */
    public String getDescription();
}
