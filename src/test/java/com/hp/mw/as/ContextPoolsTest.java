/*
 * Checks the request and response context pools: a released context comes back with its properties
 * cleared, releasing the same context twice stores it once, and a pool keeps no more released
 * contexts than its maximum size.
 */
package com.hp.mw.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.hp.mwlabs.as.RequestContextImpl;
import com.hp.mwlabs.as.ResponseContextImpl;

public class ContextPoolsTest {
    @Test
    public void releasedRequestContextIsClearedAndHandedOutAgain() {
        RequestContextPool pool = new RequestContextPool(RequestContextImpl.class);
        RequestContext first = pool.acquireRequestContext();
        first.setProperty("$URI$", "/x");
        pool.releaseRequestContext(first);
        // A second release of the same context must not store it twice, since the size check below
        // expects exactly one.
        pool.releaseRequestContext(first);
        assertEquals(1, pool.getSize());
        RequestContext again = pool.acquireRequestContext();
        assertSame(first, again);
        assertFalse(again.hasProperty("$URI$"));
        // With the pool empty again, a further acquire has to produce a different instance.
        assertNotSame(again, pool.acquireRequestContext());
    }

    @Test
    public void responseContextPoolKeepsNoMoreThanItsMaximum() {
        ResponseContextPool pool = new ResponseContextPool(ResponseContextImpl.class);
        pool.setMaxSize(1);
        ResponseContext a = pool.acquireResponseContext();
        ResponseContext b = pool.acquireResponseContext();
        pool.releaseResponseContext(a);
        pool.releaseResponseContext(b);
        // With a maximum of 1, a is kept and b is dropped, so a is what comes back.
        assertEquals(1, pool.getSize());
        assertSame(a, pool.acquireResponseContext());
    }
}
