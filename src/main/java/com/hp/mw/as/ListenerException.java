/*
 * Defines a ServiceException subtype for listener errors, with constructors taking a message, an
 * int id, an optional cause and zero to ten extra Object arguments. Each constructor hands its
 * values straight to the ServiceException constructor of the same shape and keeps no state of its
 * own. It does not extend ContainerException, so a catch of ContainerException will not catch it.
 */
package com.hp.mw.as;

import com.hp.mw.csf.ServiceException;

public class ListenerException extends ServiceException {
    /**
     * Fully qualified name of this class, taken from its class literal.
     */
    public static final String CLASS = ListenerException.class.getName();

    /**
     * Overload choice matters: new ListenerException(m, 3, ex), with ex a Throwable, binds here
     * rather than to the one-argument form below, because Throwable is more specific than Object;
     * ex becomes the cause.
     */
    public ListenerException(String message, int id, Throwable cause){
        super(message, id, cause);
    }

    /**
     * From here each overload appends one more Object argument after the cause, up to arg10,
     * forwarded in the same order.
     */
    public ListenerException(String message, int id, Throwable cause, Object arg1){
        super(message, id, cause, arg1);
    }

    public ListenerException(String message, int id, Throwable cause, Object arg1, Object arg2){
        super(message, id, cause, arg1, arg2);
    }

    public ListenerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3){
        super(message, id, cause, arg1, arg2, arg3);
    }

    public ListenerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4){
        super(message, id, cause, arg1, arg2, arg3, arg4);
    }

    public ListenerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5);
    }

    public ListenerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    public ListenerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6, Object arg7){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }

    public ListenerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6, Object arg7, Object arg8){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }

    public ListenerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6, Object arg7, Object arg8, Object arg9){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
    }

    public ListenerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6, Object arg7, Object arg8, Object arg9, Object arg10){
        // Widest cause-taking form; eleven cause overloads cover zero through ten arguments.
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
    }

    /**
     * The cause-less half starts here. Casting null to Throwable steers the super call to the
     * cause-taking superclass constructor, so no cause is recorded.
     */
    public ListenerException(String message, int id){
        super(message, id, (Throwable) null);
    }

    /**
     * A non-Throwable first argument, as in new ListenerException(m, 3, "port"), binds here and is
     * passed as arg1 beside a null cause.
     */
    public ListenerException(String message, int id, Object arg1){
        super(message, id, (Throwable) null, arg1);
    }

    public ListenerException(String message, int id, Object arg1, Object arg2){
        super(message, id, (Throwable) null, arg1, arg2);
    }

    public ListenerException(String message, int id, Object arg1, Object arg2, Object arg3){
        super(message, id, (Throwable) null, arg1, arg2, arg3);
    }

    public ListenerException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4);
    }

    public ListenerException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5);
    }

    public ListenerException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    public ListenerException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, 
            Object arg7){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }

    public ListenerException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, 
            Object arg7, Object arg8){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }

    public ListenerException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, 
            Object arg7, Object arg8, Object arg9){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
    }

    /**
     * The ten-argument cause-less form closes the set; a call with more arguments has no matching
     * constructor and does not compile.
     */
    public ListenerException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, 
            Object arg7, Object arg8, Object arg9, Object arg10){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
    }
}
