package com.hp.mw.as;

/**
 * Static-only factory; the private constructor blocks instantiation.
 */
public abstract class RequestContextFactory {
    public static final String CLASS = (RequestContextFactory.requestContextFactoryClass == null? (RequestContextFactory.requestContextFactoryClass = classForName("com.hp.mw.as.RequestContextFactory")): RequestContextFactory.requestContextFactoryClass).getName();
    public static final String DEFAULT_IMPL_CLASS = "com.hp.mwlabs.as.RequestContextImpl";

    private RequestContextFactory(){
    }

    /**
     * Uses the class named by system property com.hp.mw.as.RequestContext. A missing class or one
     * not implementing RequestContext falls back to the default. A missing default, or any
     * construction failure, becomes a RuntimeException carrying only the message. Each call builds
     * a new instance.
     */
    public static RequestContext getRequestContext(){
        Class c = null;
        String requestContextClass = System.getProperty("com.hp.mw.as.RequestContext", "com.hp.mwlabs.as.RequestContextImpl");
        label0:
        {
            try{
                c = Class.forName(requestContextClass);
                // Rejects classes that load but do not implement RequestContext.
                if(!(RequestContextFactory.requestContextClass == null? (RequestContextFactory.requestContextClass = classForName("com.hp.mw.as.RequestContext")): RequestContextFactory.requestContextClass).isAssignableFrom(c))
                    c = null;
            } catch(ClassNotFoundException e) {
                c = null;
            }
            if(c != null)
                break label0;
            try{
                c = Class.forName("com.hp.mwlabs.as.RequestContextImpl");
            } catch(ClassNotFoundException e) {
                throw new RuntimeException(e.getMessage());
            }
        }
        try{
            return (RequestContext) c.newInstance();
        } catch(Throwable e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    static Class classForName(String className){
        try{
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class requestContextFactoryClass; /* synthetic field */
    static Class requestContextClass; /* synthetic field */
}
