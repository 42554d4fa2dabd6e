/*
 * Defines a ServiceException subtype for container errors, with constructors taking a message, an
 * int id, an optional cause and up to ten extra Object arguments. Every constructor forwards its
 * values unchanged to the ServiceException constructor of the same shape, and none adds state. It
 * is the type named in the throws clause of Container.processRequest, and MapperException
 * subclasses it.
 */
package com.hp.mw.as;

import com.hp.mw.csf.ServiceException;

public class ContainerException extends ServiceException {
    /**
     * Holds the fully qualified class name, read from the class literal.
     */
    public static final String CLASS = ContainerException.class.getName();

    /**
     * Cause-taking overloads come first. With a Throwable third argument Java picks this form over
     * the (message, id, arg1) one, because Throwable is more specific than Object, so new
     * ContainerException(m, 5, ex) records ex as the cause, not as an argument.
     */
    public ContainerException(String message, int id, Throwable cause){
        super(message, id, cause);
    }

    /**
     * Each further overload adds one Object argument in order, ending at ten; the arguments reach
     * the superclass in the same positions.
     */
    public ContainerException(String message, int id, Throwable cause, Object arg1){
        super(message, id, cause, arg1);
    }

    public ContainerException(String message, int id, Throwable cause, Object arg1, Object arg2){
        super(message, id, cause, arg1, arg2);
    }

    public ContainerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3){
        super(message, id, cause, arg1, arg2, arg3);
    }

    public ContainerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4){
        super(message, id, cause, arg1, arg2, arg3, arg4);
    }

    public ContainerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5);
    }

    public ContainerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    public ContainerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6, Object arg7){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }

    public ContainerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6, Object arg7, Object arg8){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }

    public ContainerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6, Object arg7, Object arg8, Object arg9){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
    }

    public ContainerException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6, Object arg7, Object arg8, Object arg9, Object arg10){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
    }

    public ContainerException(String message, int id){
        // Cause-less overloads start here. The cast makes the super call resolve to the superclass
        // constructor whose third parameter is Throwable, so no cause is passed; a bare null given
        // to the public three-argument form would likewise resolve to the cause constructor.
        super(message, id, (Throwable) null);
    }

    /**
     * new ContainerException(m, 5, "x") lands here because a String is not a Throwable, and it
     * forwards "x" as arg1 with a null cause.
     */
    public ContainerException(String message, int id, Object arg1){
        super(message, id, (Throwable) null, arg1);
    }

    public ContainerException(String message, int id, Object arg1, Object arg2){
        super(message, id, (Throwable) null, arg1, arg2);
    }

    public ContainerException(String message, int id, Object arg1, Object arg2, Object arg3){
        super(message, id, (Throwable) null, arg1, arg2, arg3);
    }

    public ContainerException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4);
    }

    public ContainerException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5);
    }

    public ContainerException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    public ContainerException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, 
            Object arg7){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }

    public ContainerException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, 
            Object arg7, Object arg8){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }

    public ContainerException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, 
            Object arg7, Object arg8, Object arg9){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
    }

    /**
     * The longest cause-less form forwards ten arguments; with the cause-taking list there are
     * twenty-two constructors.
     */
    public ContainerException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, 
            Object arg7, Object arg8, Object arg9, Object arg10){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
    }
}
