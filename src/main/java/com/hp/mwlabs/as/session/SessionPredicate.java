package com.hp.mwlabs.as.session;

import com.hp.mw.as.session.SessionInfo;

/**
 * A predicate provides predicate evaluation for the query enumeration pattern
 * used to control retrieval of sessions from a store.  A predicate is provided
 * to assist in the retrieval of the desired sessions in the most efficient
 * manner.
 */
public interface SessionPredicate {
   /**
    * This method provides testing for assertions about a given query.
    *
    * @return a <code>boolean</code> value representing the result of the test
    * @param subject a subject object
    */
   public boolean assert_(SessionInfo subject);
}
