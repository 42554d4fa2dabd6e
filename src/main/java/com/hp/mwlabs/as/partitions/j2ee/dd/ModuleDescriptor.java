/*
 * Holds one module entry of a deployment descriptor: its URI, type, alternative deployment
 * descriptor URI and context root. The URI doubles as the key that KeyedStore uses, so a
 * ModuleDescriptors store files each entry under its URI. Setters reject unusable input by
 * throwing LocalizedIllegalArgumentException with a distinct numeric code per field. The context
 * root is stored whatever the type, but it is reported only for web modules.
 */
package com.hp.mwlabs.as.partitions.j2ee.dd;

import com.hp.mw.common.lang.LocalizedIllegalArgumentException;

public class ModuleDescriptor extends AbstractDescriptor implements KeyedObject {
    
    // Constants ----------------------------------------------------------------------------------
    
    /**
     * Class name.
    **/
    public static final String CLASS = ModuleDescriptor.class.getName();
    
    
    // Attributes ---------------------------------------------------------------------------------
    
    /**
     * URI
    **/
    private String m_uri;
    
    /**
     * Type
    **/
    private String m_type;   
    
    /**
     * Alternative Deployment Descriptor URI
    **/
    private String m_altDD;    
    
    /**
     * Context Root
    **/
    private String m_contextRoot;    
    
    
    // Types ------------------------------------------------------------------
    
    public static final String CONNECTOR = "connector";
    
    public static final String EJB = "ejb";
    
    public static final String WEB = "web";
    
    public static final String JAVA = "java";
    
    /**
     * These are the only values setType accepts; isValidType matches them exactly and
     * case-sensitively, so "Web" is rejected.
     */
    private static String[] m_types = { CONNECTOR, EJB, WEB, JAVA };
    
    // Constructors -------------------------------------------------------------------------------
  
    /*
     * Module Descriptor Constructor
     *
     * @param deploymentDescriptor - this module's parent deployment descriptor
     *
    **/
    public ModuleDescriptor(DeploymentDescriptor deploymentDescriptor) {
        super(deploymentDescriptor);
    }
    
    // setters / getters---------------------------------------------------------------------------
    
    public void setURI(String a_value) {
        // A null or empty URI fails with code 1, and the previous URI is kept.
        if (a_value == null || a_value.length() <= 0) {
            throw new LocalizedIllegalArgumentException(CLASS, 1, a_value);
        }
        m_uri = a_value;
    }
    
    public String getURI() {
        return m_uri;
    }
    
    /**
     * Set the URI before putting this object into a KeyedStore, because the store passes the key
     * to a Hashtable, which rejects null keys. Changing the URI after storing leaves the entry
     * filed under the old key.
     */
    public String getKey() {
        return getURI();
    }
    
    public boolean isValidType(String a_value) {
        boolean returnValue = false;
        
        // A null type is rejected without scanning the list.
        if (a_value != null) {
            int n = m_types.length;
            for (int i=0; i<n; i++) {
                if (m_types[i].equals(a_value)) {
                    returnValue = true;
                    break;
                }
            }
        }
        
        return returnValue;
    }
        
    public void setType(String a_value) {
        if (!isValidType(a_value)) {
            // Code 2 covers both null and unknown types.
            throw new LocalizedIllegalArgumentException(CLASS, 2, a_value);
        }
        m_type = a_value;
    }
    
    public String getType() {
        return m_type;
    }
    
    public void setAltDD(String a_value) {
        if (a_value == null || a_value.length() <= 0) {
            throw new LocalizedIllegalArgumentException(CLASS, 3, a_value);
        }
        m_altDD = a_value;
    }
    
    public String getAltDD() {
        return m_altDD;
    }
    
    public void setContextRoot(String a_value) {
        if (a_value == null || a_value.length() <= 0) {
            // Code 5 is used here; codes 1 to 3 belong to the other setters.
            throw new LocalizedIllegalArgumentException(CLASS, 5, a_value);
        }
        m_contextRoot = a_value;
    }
    
    public String getContextRoot() {
        // For example, after setContextRoot("/shop") with type "ejb", or with no type set, this
        // returns null.
        return WEB.equals(m_type) ? m_contextRoot : null;  // contextRoot is only allowed if type is web
    }

    // Object Framework ---------------------------------------------------------------------------
    
    /**
     * Get a string representation of the receiving module descriptor.
     * @return A string representation of the receiving module descriptor.
    **/
    public String toString() {
        // Non-web modules print contextRoot=null, and the alternative deployment descriptor is
        // left out.
        return getClass().getName() +
            "[uri=" + getURI() +
            ", type=" + getType() +
            ", contextRoot=" + getContextRoot() +
            "]";
    }
}
