/*
 * Stand-in for the platform's generic naming context (com.hp.mwlabs.common.naming), which is not
 * in this project: a context over its own bindings and environment. Subclasses give the name
 * syntax (createNameParser), make their subcontexts (createContext) and the lookups.
 */
package com.hp.mwlabs.common.naming;

import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;

public abstract class GenericContext implements Context {

    private final String m_name;

    private final GenericBindings m_bindings;

    private final Hashtable m_environment;

    protected GenericContext(String name, Hashtable environment) throws NamingException {
        this(name, null, environment);
    }

    protected GenericContext(String name, GenericBindings bindings, Hashtable environment) throws NamingException {
        m_name = name;
        m_bindings = bindings == null ? new GenericBindings() : bindings;
        m_environment = environment == null ? new Hashtable() : environment;
    }

    protected GenericBindings getBindings() {
        return m_bindings;
    }

    public Hashtable getEnvironment() {
        return m_environment;
    }

    protected abstract Context createContext(String name, GenericBindings bindings, Hashtable environment)
        throws NamingException;

    protected abstract NameParser createNameParser();

    /** Binds a single-component name here. */
    protected void bindImpl(Name name, Object obj) throws NamingException {
        m_bindings.bind(name, obj);
    }

    /** The context bound under the name's first component, for a compound name. */
    private Context subcontext(Name name) throws NamingException {
        if (!m_bindings.isContext(name.getPrefix(1))) {
            throw new NotContextException(name.getPrefix(1).toString());
        }
        return (Context) m_bindings.lookup(name.getPrefix(1));
    }

    public void rebind(Name name, Object obj) throws NamingException {
        if (name.size() == 1) {
            m_bindings.rebind(name, obj);
        } else {
            subcontext(name).rebind(name.getSuffix(1), obj);
        }
    }

    public Context createSubcontext(Name name) throws NamingException {
        if (name.size() > 1) {
            return subcontext(name).createSubcontext(name.getSuffix(1));
        }
        Context context = createContext(name.toString(), new GenericBindings(), m_environment);
        bindImpl(name, context);
        return context;
    }

    public Context createSubcontext(String name) throws NamingException {
        return createSubcontext(createNameParser().parse(name));
    }

    // Nothing here calls these members; they are not carried out.

    public void destroySubcontext(Name name) throws NamingException {
        throw new OperationNotSupportedException("destroySubcontext");
    }

    public void destroySubcontext(String name) throws NamingException {
        throw new OperationNotSupportedException("destroySubcontext");
    }

    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        throw new OperationNotSupportedException("list");
    }

    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
        throw new OperationNotSupportedException("list");
    }

    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        throw new OperationNotSupportedException("listBindings");
    }

    public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
        throw new OperationNotSupportedException("listBindings");
    }

    public Object lookupLink(Name name) throws NamingException {
        throw new OperationNotSupportedException("lookupLink");
    }

    public Object lookupLink(String name) throws NamingException {
        throw new OperationNotSupportedException("lookupLink");
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        throw new OperationNotSupportedException("composeName");
    }

    public String composeName(String name, String prefix) throws NamingException {
        throw new OperationNotSupportedException("composeName");
    }

    public NameParser getNameParser(Name name) {
        return createNameParser();
    }

    public NameParser getNameParser(String name) {
        return createNameParser();
    }

    public Object addToEnvironment(String property, Object value) {
        return m_environment.put(property, value);
    }

    public Object removeFromEnvironment(String property) {
        return m_environment.remove(property);
    }

    public void close() {
    }

    public String getNameInNamespace() {
        return m_name;
    }
}
