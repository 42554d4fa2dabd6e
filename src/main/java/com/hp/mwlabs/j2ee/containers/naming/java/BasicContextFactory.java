package com.hp.mwlabs.j2ee.containers.naming.java;

import com.hp.mw.common.util.ResourceManager;
import com.hp.mwlabs.j2ee.containers.deployment.ComponentDescriptor;
import com.hp.mwlabs.j2ee.containers.deployment.EnvEntry;

import java.util.Enumeration;

import javax.naming.Name;
import javax.naming.NamingException;

/**
 * Factory methods for creating the initial JNDI context of the JNDI java:comp/env
 * tree. A basic factory creates only the information in a standard J2EE deployment
 * descriptor (representing a component such as an EJB or servlet).
 */
public class BasicContextFactory
{
    // Class name
    private static final String CLASS = (BasicContextFactory.thisClass == null ?
            (BasicContextFactory.thisClass = loadClassByName("com.hp.mwlabs.j2ee.containers.naming.java.BasicContextFactory")) :
            BasicContextFactory.thisClass).getName();
    /**
     * Set while CLASS is initialized; having no initializer, it keeps that value.
     */
    static Class thisClass;

    /**
     * Only static methods; no instances.
     */
    private BasicContextFactory()
    {
    }

    /**
     * Construct a JNDI context tree for a basic J2EE component. This will include only
     * information from the component deployment descriptor.
     * 
     * @param dd The deployment descriptor for the component.
     * @return The JNDI JavaContext for the JNDI java:comp/env tree.
     * @throws NamingException
     */
    public static JavaContext createContext(ComponentDescriptor dd)
            throws NamingException
    {
        // Only env entries are bound; EJB and resource references in the descriptor are not
        // processed here.
        JavaContext initialContext = new JavaContext("root");
        processEnvEntries(dd.getEnvEntries(), initialContext);
        return initialContext;
    }

    /**
     * Process simple environment entries.
     * 
     * @param envEntries
     * @param initialContext
     */
    private static void processEnvEntries(Enumeration envEntries,
            JavaContext initialContext)
    {
        EnvEntry env = null;
        String envEntryName = null;
        String envEntryType = null;
        String envEntryValue = null;
        // A null enumeration, null elements and entries without a name are skipped.
        if (envEntries != null)
        {
            while (envEntries.hasMoreElements())
            {
                // An element that is not an EnvEntry throws ClassCastException here, outside the
                // per-entry handling, and ends processing.
                env = (EnvEntry) envEntries.nextElement();
                if (env == null)
                {
                    continue;
                }
                envEntryName = env.getEnvEntryName();
                envEntryType = env.getEnvEntryType();
                envEntryValue = env.getEnvEntryValue();
                // Add the name to the context
                try
                {
                    // A NamingException, ClassCastException or NumberFormatException skips just
                    // this entry. privateBind rejects a duplicate name, so the first entry with a
                    // given name wins.
                    if (envEntryName != null)
                    {
                        bindEnvEntry(envEntryName, envEntryType,
                                envEntryValue, initialContext);
                    }
                }
                catch (NamingException ne)
                {
                }
                catch (ClassCastException cce)
                {
                    // bad type mapping, skip this entry
                }
                catch (NumberFormatException nfe)
                {
                    // bad type mapping, skip this entry
                }
            }
        }
    }

    /*
     * Bind a value to a name in a JavaContext. Convert the value from string
     * representation into an object of the appropriate type.
     */
    private static void bindEnvEntry(String name, String type, Object value,
            JavaContext initialContext) throws NamingException,
            ClassCastException, NumberFormatException
    {

        Object obj = null;

        // Convert the object value

        String strValue = (value != null) ? value.toString() : null;

        // A missing type means String.
        if (type == null)
        {
            type = "java.lang.String";
        }

        // Types outside java.lang are left unbound without any error.
        if (!type.startsWith("java.lang."))
        {
            // don't handle other types of objects
            return;
        }
        else if (type.equals("java.lang.String"))
        {
            // A null value binds a default instead: "", a space, zero or false.
            obj = (strValue != null) ? new String(strValue) : new String("");
        }
        else if (type.equals("java.lang.Character"))
        {
            // Only the first character is kept, so "xyz" binds 'x'; an empty value binds ' '.
            obj = new Character(
                    (strValue != null && strValue.length() > 0) ? strValue.charAt(0) : ' ');
        }
        else if (type.equals("java.lang.Byte"))
        {
            // Malformed or out-of-range numbers throw NumberFormatException, e.g. "300" as Byte,
            // and the entry is skipped.
            obj = (strValue != null) ? new Byte(strValue) : new Byte((byte) 0);
        }

        else if (type.equals("java.lang.Short"))
        {
            obj = (strValue != null) ? new Short(strValue)
                    : new Short((short) 0);
        }
        else if (type.equals("java.lang.Integer"))
        {
            obj = (strValue != null) ? new Integer(strValue) : new Integer(0);
        }
        else if (type.equals("java.lang.Long"))
        {
            obj = (strValue != null) ? new Long(strValue) : new Long((long) 0);
        }
        else if (type.equals("java.lang.Boolean"))
        {
            // Any value other than "true", in any case, gives false.
            obj = (strValue != null) ? new Boolean(strValue) : new Boolean(
                    false);

        }
        else if (type.equals("java.lang.Double"))
        {
            obj = (strValue != null) ? new Double(strValue) : new Double(0.0);

        }
        else if (type.equals("java.lang.Float"))
        {
            obj = (strValue != null) ? new Float(strValue) : new Float(0);

        }
        else
        {
            // Reached for java.lang types not listed, such as java.lang.Object; the caller then
            // skips the entry.
            throw new ClassCastException(ResourceManager.formatString(CLASS,
                    "invalidEnvType", type));
        }
        // now place it in the context
        Name name_JndiEnc = initialContext.createNameParser().parse(
                new String("java:comp/env/" + name));
        // The "/" parser makes "java:comp/env/timeout" three components, so the subcontexts
        // "java:comp" and "env" are created on first use. No override is allowed, so an existing
        // name is rejected.
        initialContext.privateBind(name_JndiEnc, obj);

    }
    
    static Class loadClassByName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x)
        {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
