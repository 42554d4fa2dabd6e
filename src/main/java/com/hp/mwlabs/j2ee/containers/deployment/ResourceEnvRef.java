package com.hp.mwlabs.j2ee.containers.deployment;

/**
 * Resource environment references.
 * This is an element in the component XML deployment descriptor.
 */
public interface ResourceEnvRef
{
    /**
     * Get the (optional) description of this resource environment reference.
     * @return The description or <code>null</code> if none is specified.
     */
    public String getDescription();

    /**
     * Get the name of this resource environment reference.
     * @return The resource environment reference name.
     */
    public String getResourceEnvRefName();

    /**
     * Get the type of the resource environment reference.
     * @return The resource environment reference type.
     */
    public String getResourceEnvRefType();

}
