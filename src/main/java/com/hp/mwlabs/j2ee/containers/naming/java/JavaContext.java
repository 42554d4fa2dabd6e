package com.hp.mwlabs.j2ee.containers.naming.java;

import com.hp.mwlabs.common.naming.GenericBindings;
import com.hp.mwlabs.common.naming.GenericContext;
import com.hp.mwlabs.common.naming.GenericNameParser;
import com.hp.mwlabs.common.naming.spi.url.URLContextAdapter;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.spi.NamingManager;

/**
 * Implementation of java URL context. Each JavaContext object contains one level
 * of environment used in the J2EE java URLs.
 */
public class JavaContext extends GenericContext implements URLContextAdapter
{
    // Constant error messages
    protected static final String BIND_NOT_ALLOWED = "Bind not allowed for JavaContext";
    protected static final String REBIND_NOT_ALLOWED = "Rebind not allowed for JavaContext";
    protected static final String UNBIND_NOT_ALLOWED = "Unbind not allowed for JavaContext";
    protected static final String RENAME_NOT_ALLOWED = "Rename not allowed for JavaContext";
    protected static final String CLOSE_NOT_ALLOWED = "Close not allowed for JavaContext";

    // Url prefixes
    protected static final String LONG_JAVA_URL = "java://";
    protected static final String SHORT_JAVA_URL = "java:";

    // Error messages
    protected static final String NON_NULL_NAME_REQUIRED = "JavaContext constructor requires non-null name";

    /**
     * Protected constructor. 
     * @param name The local name of the context. This corresponds to the name after the
     *             terminal "/" in the URL.
     * @throws NamingException
     * @throws IllegalArgumentException
     */
    protected JavaContext(String name) throws NamingException, IllegalArgumentException
    {
        // super must run first, so a null name has already reached GenericContext before this
        // check throws.
        super(name, null);
        if (name == null)
        {
            throw new IllegalArgumentException(NON_NULL_NAME_REQUIRED);
        }
    }

    /**
     * Protected constructor.
     *
     * @param name The local name of the context. This corresponds to the name after the
     *             terminal "/" in the URL.
     * @param bindings The current bindings for the context.
     * @param environment The current environment for the context.
     * @throws NamingException
     * @throws IllegalArgumentException If the name is null.
     */
    protected JavaContext(String name, GenericBindings bindings, Hashtable environment)
        throws NamingException, IllegalArgumentException
    {
        super(name, bindings, environment);
        if (name == null)
        {
            throw new IllegalArgumentException(NON_NULL_NAME_REQUIRED);
        }
    }

    /**
     * Implementation of URLContextAdapter close method.
     * 
     * @param url
     * @param obj
     * @throws OperationNotSupportedException Always thrown. JavaContext does
     *                 not support close.
     */
    public void close(String url, Object obj) throws NamingException
    {
        // Close not allowed
        throw new OperationNotSupportedException(CLOSE_NOT_ALLOWED);
    }

    /**
     * Method to bind a new name to a String URL.
     * @param url
     * @param obj 
     * @throws OperationNotSupportedException Always thrown. JavaContext does
     *         not support addition of new objects.
     */
    public void bind(String url, Object obj) throws NamingException
    {
        // Bind not allowed
        throw new OperationNotSupportedException(BIND_NOT_ALLOWED);
    }

    /**
     * Method to bind a new name to a Name.
     * @param name
     * @param obj 
     * @throws OperationNotSupportedException Always thrown. JavaContext does
     *         not support addition of new objects.
     */
    public void bind(Name name, Object obj) throws NamingException
    {
        // Bind not allowed
        throw new OperationNotSupportedException(BIND_NOT_ALLOWED);
    }
    
    /**
     * Method to rebind a new name to a Name.
     * @param name
     * @param obj 
     * @throws OperationNotSupportedException Always thrown. JavaContext does
     *         not support addition of new objects.
     */
    public void rebind(Name name, Object obj) throws NamingException
    {
        // Rebind not allowed
        throw new OperationNotSupportedException(REBIND_NOT_ALLOWED);
    }
    
    /**
     * Method to rebind a new name to a String URL.
     * @param url
     * @param obj 
     * @throws OperationNotSupportedException Always thrown. JavaContext does
     *         not support addition of new objects.
     */
    public void rebind(String url, Object obj) throws NamingException
    {
        // Rebind not allowed
        throw new OperationNotSupportedException(REBIND_NOT_ALLOWED);
    }

    /**
     * Method to unbind a name.
     * @param name 
     * @throws OperationNotSupportedException Always thrown. JavaContext does
     *         not support unbind.
     */
    public void unbind(Name name) throws NamingException
    {
        // Unbind not allowed
        throw new OperationNotSupportedException(UNBIND_NOT_ALLOWED);
    }

    /**
     * Method to unbind a name from a String URL.
     * @param url 
     * @throws OperationNotSupportedException Always thrown. JavaContext does
     *         not support unbind.
     */
    public void unbind(String url) throws NamingException
    {
        // Unbind not allowed
        throw new OperationNotSupportedException(UNBIND_NOT_ALLOWED);
    }
    
    /**
     * Rename a Name with another one.
     * @param oldName
     * @param newName 
     * @throws OperationNotSupportedException Always thrown. JavaContext does
     *         not support rename.
     */
    public void rename(Name oldName, Name newName) throws NamingException
    {
        // Rename not allowed
        throw new OperationNotSupportedException(RENAME_NOT_ALLOWED);
    }
    
    /**
     * Rename a Name with another one.
     * @param oldUrl
     * @param newUrl 
     * @throws OperationNotSupportedException Always thrown. JavaContext does
     *         not support rename.
     */
    public void rename(String oldUrl, String newUrl) throws NamingException
    {
        // Rename not allowed
        throw new OperationNotSupportedException(RENAME_NOT_ALLOWED);
    }
    
    /**
     * Method to lookup a String URL.
     * @param url
     * @return Object corresponding to url
     * @throws NamingException
     */
    public Object lookup(String url) throws NamingException
    {
        // A null URL gives NameNotFoundException, while lookup(Name) rejects null with
        // IllegalArgumentException.
        if (url == null)
        {
            throw new NameNotFoundException("Null name not allowed for JavaContext lookups");
        }
        else
        {
            // Convert URL to a JNDI name and use that.
            return lookup(parse(url));
        }
    }

    /**
     * Lookup a Name and return the object it is bound to.
     * 
     * @param name The name to look up.
     * @return the object being looked up, if it is present.
     * @throws NamingException
     */
    public Object lookup(Name name) throws NamingException
    {
        if (name == null)
            throw new IllegalArgumentException(
                    "The specified name is null");
        
        Object result = null;
        if (name.isEmpty())
        {
            result = this;
        }
        else
        {

            // A single component is looked up here. Longer names pass the rest to the subcontext
            // bound under the first component, e.g. "java:comp/env/x" looks up "env/x" in
            // "java:comp".
            GenericBindings b = getBindings();
            if (name.size() == 1)
            {
                // The name is local to this context
                if (b.contains(name))
                {
                    // The name exists in the local naming tree
                    result = b.lookup(name);
                }
                else
                {
                    // The name is not in local tree, but the lookup object may
                    // generate an object dynamically
                    try
                    {
                        // The name itself is offered to NamingManager; factory failures are
                        // ignored and treated as not found.
                        result = NamingManager
                                .getObjectInstance(name, null, null,
                                        getEnvironment());
                    }
                    catch (Exception ex)
                    {
                    }
                    // NamingManager returns its input when no factory builds an object, so a
                    // result equal to the name means nothing was generated.
                    if (result == null || result.equals(name))
                    {
                        // No object could be dynamically generated, name is not
                        // bound
                        throw new NameNotFoundException(
                                "The name '" + name + "' was not found");
                    }
                }
            }
            else
            {
                // The name is compound. Resolve to the subcontext.
                if (b.isContext(name.getPrefix(1)))
                {
                    // Prefix is a context
                    result = ((Context) b.lookup(name.getPrefix(1)))
                            .lookup(name.getSuffix(1));
                }
                else
                {
                    // Dynamically generated subcontexts are not handled here
                    throw new NotContextException(
                            "No context bound to the name '" + name.getPrefix(1) + "'");
                }
            }
        }

        // Applies to locally bound and dynamically generated results alike.
        result = handleReference(result, name);

        return result;
    }

    /*
     * Method to handle any references in the object (JNDI references)
     * @param obj The object to handle, which may be a reference
     * @return The reference value if it is a reference, otherwise the
     *         unchanged object.
     */
    private Object handleReference(Object obj, Name name) throws NamingException
    {
        // A resolved Reference is replaced in the bindings by its object, so later lookups of that
        // name return the object without calling the factory again.
        if (obj instanceof Reference)
        {
            try
            {
                Object objOld = obj;
                obj = NamingManager.getObjectInstance(
                        obj, name, this, getEnvironment());
                // A null or identical result leaves the Reference bound, and the Reference itself
                // is returned.
                if (obj != null && obj != objOld)
                {
                    // Rebind the name from the reference to the object if the
                    // factory returns a new, non-null and different object.
                    privateBind(name, obj, true);
                }
                else
                {
                    // Leave object bound to the reference name and return obj.
                    obj = objOld;
                }
            }
            catch (Exception ex)
            {
                // Only the message of the factory failure survives; the original exception is not
                // attached as the cause.
                throw new NamingException(ex.toString());
            }
        }
        return obj;
    }

    /*
     * Remove any URL prefix from a URL String.
     */
    private String stripURLPrefix(String url)
    {
        // Trim url of outside whitespace if present
        String ref = url.trim();

        if (ref.startsWith(LONG_JAVA_URL))
        {
            ref = ref.substring(LONG_JAVA_URL.length());
        }
        if (ref.startsWith(SHORT_JAVA_URL))
        {
            ref = ref.substring(SHORT_JAVA_URL.length());
        }
        return ref;
    }
    
    /*
     * Private bind service which can change a name binding. (This is needed
     * to handle name reference binding which may be changed by a name
     * changing factory.)
     */
    void privateBind (Name name,
                         Object obj) throws NamingException
    {
        // The public mutators all throw, so contents are added only through these package-private
        // methods, as BasicContextFactory does. Without override an existing binding is an error.
        privateBind(name, obj, false);
    }
    
    void privateBind (Name name,
                         Object obj,
                         boolean allowBindOverride) throws NamingException
    {
        if (name == null)
        {
            throw new NamingException("Cannot bind null name");
        }
                 
        if (name.size() == 0)
        {
            throw new NamingException("Cannot bind zero length name");
        }
        else if (name.size() == 1)
        {
            // The lock makes the lookup-then-bind check atomic against other privateBind calls on
            // this context.
            synchronized (this)
            {
                if (!allowBindOverride)
                {
                    try
                    {
                        // Any successful lookup counts as bound, including an object a factory
                        // generates for an unbound name; a Reference found here is also resolved
                        // by lookup.
                        lookup(name);
                        // Lookup succeeded, name is bound
                        throw new NamingException("Name " + name + " already bound.");
                    }
                    catch (NameNotFoundException ex)
                    {
                        bindImpl(name, obj);
                    }
                }
                else
                {
                    // Calls GenericContext.rebind directly because this class's public rebind
                    // always throws.
                    super.rebind(name, obj);
                }
            }
        }
        else
        {   // Bind a full compound name
            synchronized (this)
            {
                // Compound names are walked component by component, creating missing intermediate
                // contexts.
                bindFullName(name, obj, allowBindOverride);
            }
        }
    }
    
    /*
     * Name based pseudo-binding. Parse the string into a name object
     * and bind the object using name.
     */
    void privateBind (String url, Object obj, boolean allowBindOverride)
            throws NamingException
    {
        // Parsed with the "/" syntax only; no java: prefix is removed.
        Name name = createNameParser().parse(url);
        privateBind(name, obj, allowBindOverride);
    }
    
    void privateBind (String url, Object obj)
            throws NamingException
    {
        Name name = createNameParser().parse(url);
        privateBind(name, obj, false);
    }

    /**
     * Method to get a context.
     * @param name of context
     * @param bindings for context
     * @param environment for context
     * @return Context
     * @throws NamingException
     */
    protected Context createContext(String name, GenericBindings bindings,
                                    Hashtable environment) throws NamingException
    {
        // Create a new JavaContext
        JavaContext ctx = new JavaContext(name, bindings, environment);
        return ctx;
    }

    /**
     * Method to create a name parser
     * @return name parser
     */
    protected NameParser createNameParser()
    {
        // A fresh parser on each call: left to right, "/" separator, case-sensitive. So
        // "java:comp/env/a" has three components and "Env" differs from "env".
        Properties nameSyntax = new Properties();
        nameSyntax.put("jndi.syntax.direction",
                            "left_to_right");
        nameSyntax.put("jndi.syntax.separator",
                            "/");
        nameSyntax.put("jndi.syntax.ignorecase",
                            "false");
        return new GenericNameParser(nameSyntax);
    }
    
    private void bindFullName (Name name, Object obj) throws NamingException
    {
        bindFullName(name, obj, false);
    }
    
    /*
     * Bind a nonatomic name. This code adds any intermediate subcontexts.
     */
    private void bindFullName (Name name, Object obj, boolean allowBindOverride)
            throws NamingException
    {
        NameParser p = createNameParser();
        // Single-component names must go through privateBind, which sends only longer names here.
        if (name == null || name.size() == 1)
        {
            throw new NamingException("Could not determine if name " + name + " is already bound");
        }
        else
        {
            int nameSize = name.size();
            // Null stands for this context in bindSubcontext and bindName.
            JavaContext currentContext = null;
            // For "java:comp/env/x": find or create "java:comp", then "env" inside it, then bind
            // "x" in "env".
            for (int i = 0; i < nameSize; i++)
            {
                if (i == nameSize - 1)
                {
                    // This is the last name part, bind the object under this
                    // part.
                    bindName(currentContext, p.parse(name.get(i)), obj, allowBindOverride);
                    break;
                }
                else
                {
                    // Create or traverse a subcontext for this part of the name
                    currentContext = bindSubcontext(currentContext, p.parse(name.get(i)));
                }
            }
        }
    }
    
    
    
    /*
     * Bind a subcontext in a multipart name.
     */
    private JavaContext bindSubcontext(JavaContext nc, Name name) throws NamingException
    {
        JavaContext subctx = null;
        // A bound object that is not a JavaContext is reported as a NamingException; a missing
        // name creates the subcontext instead.
        try
        {
            if (nc == null)
            {
                // Use the current context bindings if there is no current context
                subctx = (JavaContext)lookup(name);
            }
            else
            {
                // Look up in the given context
                subctx = (JavaContext)nc.lookup(name);
            }
        }
        catch (ClassCastException ex)
        {
            // Attempt to look up a noncontext
            throw new NamingException("Noncontext object found where context expected in " + nc);
        }
        catch (NameNotFoundException ex)
        {
            // The context does not exist, and will have to be created.
            if (nc == null)
            {
                // The cast requires createSubcontext to return a JavaContext.
                subctx = (JavaContext)createSubcontext(name);
            }
            else
            {
                subctx = (JavaContext)nc.createSubcontext(name);
            }
        }
        return subctx;        
    }
    
    /*
     * Bind a name in a JavaContext.
     */
    private void bindName (JavaContext nc, Name name, Object obj, boolean allowBindOverride)
            throws NamingException
    {
        NameParser p = createNameParser();
        
        // Without override this repeats the lookup-then-bind check of privateBind, but calls
        // bindImpl directly on the target context.
        if (!allowBindOverride)
        {
            // Do not allow rebinding of the name
            try
            {
                if (nc == null)
                {
                    lookup(name);
                }
                else
                {
                    nc.lookup(name);
                }
                // Lookup succeeded, name is bound
                throw new NamingException("Object already bound under name " + name);
            }
            catch (NameNotFoundException ex)
            {
                if (nc == null)
                {
                    bindImpl(name, obj);
                }
                else
                {
                    nc.bindImpl(name, obj);
                }
            }
        }
        else
        {
            if (nc == null)
            {
                // With override the last component goes to the target context's privateBind, which
                // rebinds it as a single name.
                privateBind(name, obj, allowBindOverride);
            }
            else
            {
                nc.privateBind(name, obj, allowBindOverride);
            }
        }
    }
    
    /**
     * Construct a name from a string in this context's name space.
     * @param name name to parse
     * @return Name
     * @exception NamingException If the name has the wrong format
     *                               for this context.
     */
    public Name parse(String name) throws NamingException
    {
        // Same syntax as createNameParser and no prefix handling, so "java:x" stays the single
        // component "java:x".
        NameParser p = createNameParser();
        return p.parse(name);
    }

}
