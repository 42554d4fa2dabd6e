/*
 * Creates a fresh RequestContext on each call, choosing the class from a system property with a
 * fallback default; the private constructor leaves only static use.
 */
package com.hp.mw.as;

public abstract class RequestContextFactory {
    public static final String CLASS = RequestContextFactory.class.getName();
    public static final String DEFAULT_IMPL_CLASS = "com.hp.mwlabs.as.RequestContextImpl";

    private RequestContextFactory(){
    }

    public static RequestContext getRequestContext(){
        Class c = null;
        // The property names the class; if it is unset, not found or not a RequestContext, the
        // default name is loaded instead, and a missing default throws.
        String requestContextClass = System.getProperty("com.hp.mw.as.RequestContext", DEFAULT_IMPL_CLASS);
        try{
            c = Class.forName(requestContextClass);
            if(!RequestContext.class.isAssignableFrom(c))
                c = null;
        } catch(ClassNotFoundException e) {
            c = null;
        }
        if(c == null) {
            try{
                c = Class.forName(DEFAULT_IMPL_CLASS);
            } catch(ClassNotFoundException e) {
                throw new RuntimeException(e.getMessage());
            }
        }
        try{
            // Any instantiation or cast failure becomes a RuntimeException carrying only the
            // message.
            return (RequestContext) c.newInstance();
        } catch(Throwable e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
