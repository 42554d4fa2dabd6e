/*
 * Exposes a component's descriptor entries as untyped enumerations, one for each kind of
 * environment entry or reference.
 */
package com.hp.mwlabs.j2ee.containers.deployment;

import java.util.Enumeration;

/**
 * An EJB or Servlet descriptor
 */
public interface ComponentDescriptor
{
    public Enumeration getEnvEntries();
    public Enumeration getEjbRefs ();
    public Enumeration getEjbLocalRefs ();
    public Enumeration getResourceRefs ();
    public Enumeration getResourceEnvRefs ();
}
