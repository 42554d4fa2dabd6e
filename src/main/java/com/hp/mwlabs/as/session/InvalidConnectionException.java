package com.hp.mwlabs.as.session;

import com.hp.mw.as.session.SessionManagerException;

/**
 * A SessionException signalising that an API call is invalid on a
 * SessionConnection object, because the connection is invalid.
 * 
 */
public class InvalidConnectionException extends SessionManagerException {

   /**
    * Creates a new InvalidConnectionException instance with no message
    * and no cause.
    */
   public InvalidConnectionException() {
      // Callers catching SessionManagerException also catch this. The connection's state check
      // throws IllegalStateException instead.
      super();
   }

   /**
    * Creates a new InvalidConnectionException instance with the given
    * detail message and no cause.
    *
    * @param msg the detail message
    */
   public InvalidConnectionException(String msg) {
      super(msg);
   }
}
