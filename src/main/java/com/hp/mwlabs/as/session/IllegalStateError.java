package com.hp.mwlabs.as.session;

/**
 * An exception version of an error. It is thrown if a certain  SessionManager
 * method is called on illegal state. 
 * 
 */
public class IllegalStateError extends Error {

   /**
    * Creates a new IllegalStateError instance with no message and no cause.
    */
   public IllegalStateError() {
      // Being an Error, this passes through catch clauses for Exception; DefaultSessionInfo.clone
      // throws it when copying fails.
      super();
   }

   /**
    * Creates a new IllegalStateError instance with the given detailed error
    * message.
    *
    * @param message the detailed error message
    */
   public IllegalStateError(String message) {
      super(message);
   }
}
