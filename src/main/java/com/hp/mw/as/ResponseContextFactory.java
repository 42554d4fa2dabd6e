package com.hp.mw.as;

public abstract class ResponseContextFactory

{

    /**
     * The private constructor leaves the class as a holder for the static factory only; it can be
     * neither instantiated nor subclassed.
     */
    private ResponseContextFactory() {
	}

    /**
     * Creates a ResponseContext of the class named by the system property
     * "com.hp.mw.as.ResponseContext", falling back to the default implementation
     * if that class is missing or does not implement ResponseContext.
     */
    public static ResponseContext getResponseContext() {
        String className = System.getProperty("com.hp.mw.as.ResponseContext", DEFAULT_IMPL_CLASS);
        Class contextClass = null;
        try {
            contextClass = Class.forName(className);
            // A class that exists but does not implement ResponseContext is treated like a missing
            // one and replaced by the default.
            if (!ResponseContext.class.isAssignableFrom(contextClass))
                contextClass = null;
        }
        catch (ClassNotFoundException e) {
            contextClass = null;
        }
        if (contextClass == null) {
            try {
                contextClass = Class.forName(DEFAULT_IMPL_CLASS);
            }
            catch (ClassNotFoundException e) {
                // Only the message is kept; the original exception is not attached as the cause.
                throw new RuntimeException(e.getMessage());
            }
        }
        try {
            // The class needs an accessible no-arg constructor. Every call builds a new instance
            // and nothing is cached.
            return (ResponseContext)contextClass.newInstance();
        }
        catch (Throwable e) {
            throw new RuntimeException(e.getMessage());
        }
    }

	public static final String CLASS = ResponseContextFactory.class.getName();

	public static final String DEFAULT_IMPL_CLASS =
		"com.hp.mwlabs.as.ResponseContextImpl";

}
