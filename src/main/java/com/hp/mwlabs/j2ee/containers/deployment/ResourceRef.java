package com.hp.mwlabs.j2ee.containers.deployment;

/**
 * Read-only view of one resource reference in a component deployment descriptor, as enumerated by
 * ComponentDescriptor.getResourceRefs.
 */
public interface ResourceRef
{
    /**
     * Retrieve the description of the resource reference.
     * @return Description
     */
    public String getDescription ();
    /**
     * Get the resource reference name.
     * @return Resource reference name.
     */
    public String getResourceRefName();
    /**
     * Get the resource type.
     * @return Resource type
     */
    public String getResourceType();
    /**
     * Get the resource authorization
     * @return value of resource authorization
     */
    public String getResourceAuthorization();
}
