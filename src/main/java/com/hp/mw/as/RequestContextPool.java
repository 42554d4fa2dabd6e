/*
 * Pools RequestContext objects on top of AbstractPool and clears each one on release, so a reused
 * context starts empty.
 */
package com.hp.mw.as;

public final class RequestContextPool extends AbstractPool {
    public static final String CLASS = RequestContextPool.class.getName();

    public RequestContextPool(Class objectClass){
        super(objectClass);
    }

    public final RequestContext acquireRequestContext(){
        // Returns null when creation fails; objectClass must implement RequestContext or this cast
        // throws ClassCastException.
        return (RequestContext) acquireObject();
    }

    public final void releaseRequestContext(RequestContext context){
        if(context != null){
            context.clear();
            releaseObject(context);
        }
    }
}
