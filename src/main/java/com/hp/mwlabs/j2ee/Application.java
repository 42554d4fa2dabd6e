/*
 * Holds an application name and an optional version as a serializable value. It prints as
 * name.version and compares names and versions pairwise, handling nulls on each side.
 */
package com.hp.mwlabs.j2ee;

import java.io.Serializable;

public class Application implements Serializable
{
    private String m_applicationName = null;
    private String m_version = null;
    
    public Application (String name, String version)
    {
        m_applicationName = name;
        m_version = version;
    }
    
    public String getApplicationName ()
    {
        return m_applicationName;
    }
    
    public String getVersion ()
    {
        return m_version;
    }
    
    public String toString ()
    {
        // A null version prints as "unversioned", so ("shop", null) gives "shop.unversioned".
        return m_applicationName + "." + getVersionString();
    }
    
    private String getVersionString ()
    {
        return (m_version == null) ? "unversioned" : m_version;
    }
    
    public boolean equals (Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof Application))
            return false;
        if (m_applicationName == null && ((Application)obj).getApplicationName() == null)
            return true;
        // A non-null name must match exactly and the versions must match too, where two null
        // versions count as equal.
        return (m_applicationName != null && m_applicationName.equals(((Application)obj).getApplicationName()) && versionsEqual(obj));
    }
    
    private boolean versionsEqual (Object obj)
    {
        if (m_version == null && ((Application)obj).getVersion() == null)
            return true;
        return m_version != null && m_version.equals(((Application)obj).getVersion());
    }
    
    public int hashCode ()
    {
        // Each null field contributes 0, so ("a", null) hashes to (17*37 + "a".hashCode())*37.
        int ret = 17;
        ret = ret * 37 + (m_applicationName == null ? 0 : m_applicationName.hashCode());
        ret = ret * 37 + (m_version == null ? 0 : m_version.hashCode());
        return ret;
    }
}
