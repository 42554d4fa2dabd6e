package com.hp.mwlabs.as.session;

import com.hp.mw.as.session.SessionManagerException;

/**
 * A SessionException signalising that an API call is invalid on a
 * SessionInfo object, because it is invalid.
 * 
 */
public class InvalidSessionStateException extends SessionManagerException {

   /**
    * Creates a new InvalidSessionStateException instance with no message
    * and no cause.
    */
   public InvalidSessionStateException() {
      // Callers catching SessionManagerException also catch this, as it is a checked
      // SessionManagerException subclass.
      super();
   }

   /**
    * Creates a new InvalidSessionStateException instance with the given
    * detail message and no cause.
    *
    * @param msg the detail message
    */
   public InvalidSessionStateException(String msg) {
      super(msg);
   }
}
