package com.hp.mwlabs.j2ee.containers.deployment;

import com.hp.mw.common.xml.DomUtils;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Built from a deployment descriptor element or from a bare name. Advertised name, application
 * name and name server are never read from XML; they arrive only through setters.
 */
public class EjbReference
implements Serializable
{
    private static final String DESCRIPTION = "description";
    /**
     * Child tag names read by the element constructor; ejb-ref and ejb-local-ref share this one
     * tag set.
     */
    public static String EJB_REF_NAME = "ejb-ref-name";
    public static String EJB_REF_TYPE = "ejb-ref-type";
    public static String HOME = "home";
    public static String LOCAL_HOME = "local-home";
    public static String REMOTE = "remote";
    public static String LOCAL = "local";
    public static String EJB_LINK = "ejb-link";

    private String m_description;
    private String m_name;
    private String m_type;
    private String m_home;
    private String m_remote;
    private String m_localHome;
    private String m_local;
    private String m_link;
    private String m_advertisedName;
    private String m_applicationName;
    private String m_nameServerHost;
    /**
     * The port is kept as a String and is not parsed here.
     */
    private String m_nameServerPort;

    /**
     * Construct an EJB reference from an XML ejb-ref or ejb-local ref element.
     * @param ejbref The XML element.
     */
    public EjbReference(Element ejbref)
    {
        // Both the remote tags (home, remote) and the local tags (local-home, local) are read, so
        // one constructor serves either element.
        m_description = DomUtils.getTextFromTagName(ejbref, DESCRIPTION);
        m_name = DomUtils.getTextFromTagName(ejbref, EJB_REF_NAME);
        m_type = DomUtils.getTextFromTagName(ejbref, EJB_REF_TYPE);
        m_home = DomUtils.getTextFromTagName(ejbref, HOME);
        m_localHome = DomUtils.getTextFromTagName(ejbref, LOCAL_HOME);
        m_remote = DomUtils.getTextFromTagName(ejbref, REMOTE);
        m_local = DomUtils.getTextFromTagName(ejbref, LOCAL);
        m_link = DomUtils.getTextFromTagName(ejbref, EJB_LINK);
    }

    /**
     * Construct an EJB reference with an initial name.
     * @param name The name of the EJB reference.
     */
    public EjbReference(String name)
    {
        // Every other field stays null until a setter assigns it; the descriptor-derived fields
        // have no setters.
        m_name = name;
    }

    /**
     * Is the type valid?
     * 
     * @param type
     * @return
     */
    public boolean isValidType(String type)
    {
        // Checks the argument, not this reference's own type. The comparison ignores case, and a
        // null argument throws NullPointerException.
        return (type.equalsIgnoreCase("Session") || type.equalsIgnoreCase("Entity"));
    }

    /**
     * Get the EJB reference description.
     * 
     * @return
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * Get the EJB reference name. This is a name relative to the java:comp/env namespace.
     * It's typical use is in the format of "ejb/SomeName"
     * 
     * @return
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Set an advertised name.
     *
     * @param advertisedName The advertised name.
     */
    public void setAdvertisedName(String advertisedName)
    {
        m_advertisedName = advertisedName;
    }

    /**
     * Get the advertised name.
     * 
     * @return
     */
    public String getAdvertisedName()
    {
        return m_advertisedName;
    }

    /**
     * Get the EJB reference type.
     * 
     * @return
     */
    public String getType()
    {
        return m_type;
    }

    /**
     * Get the home interface name of the EJB this reference resolves to
     * 
     * @return
     */
    public String getHome()
    {
        return m_home;
    }

    /**
     * Get the remote interface name of the EJB this reference resolves to.
     * 
     * @return
     */
    public String getRemote()
    {
        return m_remote;
    }

    /**
     * Get the local home interface name of the EJB this reference resolves to
     * 
     * @return
     */
    public String getLocalHome()
    {
        return m_localHome;
    }

    /**
     * Get the local interface name of the EJB this reference resolves to.
     * 
     * @return
     */
    public String getLocal()
    {
        return m_local;
    }

    /**
     * Get the link to this EJB reference. The link is the name of an actual
     * deployed EJB which the reference will point to.
     * 
     * @return
     */
    public String getLink()
    {
        return m_link;
    }

    /**
     * Get the application name.
     * 
     * @return
     */
    public String getApplicationName()
    {
        return m_applicationName;
    }

    /**
     * Set the application name.
     * 
     * @param applicationName
     */
    public void setApplicationName(String applicationName)
    {
        m_applicationName = applicationName;
    }

    /**
     * Get the name server host.
     * 
     * @return
     */
    public String getNameServerHost()
    {
        return m_nameServerHost;
    }

    /**
     * Set the name server host.
     * 
     * @param hostName
     */
    public void setNameServerHost(String hostName)
    {
        m_nameServerHost = hostName;
    }

    /**
     * Get the name server port 
     * 
     * @return
     */
    public String getNameServerPort()
    {
        return m_nameServerPort;
    }

    /**
     * Set the name server port
     * 
     * @param port
     */
    public void setNameServerPort(String port)
    {
        m_nameServerPort = port;
    }

    /**
     * Get the string representation of the EJB reference.
     * 
     * @return
     */
    public String toString()
    {
        // Leaves out local, local-home, application name and the name server settings.
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getName());
        sb.append("[description=").append(getDescription());
        sb.append(", name=").append(getName());
        sb.append(", type=").append(getType());
        sb.append(", home=").append(getHome());
        sb.append(", remote=").append(getRemote());
        sb.append(", link=").append(getLink());
        sb.append(", advertised-name=").append(getAdvertisedName());
        sb.append("]");
        return sb.toString();
    }
}
