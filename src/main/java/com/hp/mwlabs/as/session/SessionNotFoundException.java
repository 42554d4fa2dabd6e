package com.hp.mwlabs.as.session;

import com.hp.mw.as.session.SessionManagerException;

/**
 * Thrown whenever an attempt to remove, invalidate or otherwise change a session
 * that does not exist is performed.
 */
public class SessionNotFoundException extends SessionManagerException {
    /** Constructs a <code>SessionNotFoundException</code>. */
    public SessionNotFoundException() { super(); }
    /**
     * Constructs a <code>SessionNotFoundException</code> with the specified
     * <i>reason String</i>.<p><br>
     * @param reason A description of the exception.
     */
    public SessionNotFoundException(String reason) { super(reason); }
}
