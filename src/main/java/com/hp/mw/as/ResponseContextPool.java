/*
 * Pools ResponseContext objects on AbstractPool, casting what it hands out.
 */
package com.hp.mw.as;

public final class ResponseContextPool extends AbstractPool {
	public static final String CLASS = ResponseContextPool.class.getName();
	public ResponseContextPool(Class objClass) {
		super(objClass);
	}
	public final ResponseContext acquireResponseContext() {
		return (ResponseContext) acquireObject();
	}
	public final void releaseResponseContext(ResponseContext context) {
		if (context != null) {
			// Clearing before release keeps one response's properties from reaching the next user;
			// a null context is ignored.
			context.clear();
			releaseObject(context);
		}
	}

}
