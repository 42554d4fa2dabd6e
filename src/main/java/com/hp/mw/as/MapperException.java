/*
 * Specialises ContainerException for mapper errors and repeats its full set of constructors: a
 * message and int id, an optional cause, and up to ten Object arguments. Each constructor passes
 * its values unchanged to the ContainerException constructor of the same shape, which forwards
 * them to ServiceException. Because it is a ContainerException, it can be thrown from
 * processRequest on Mapper and ProtocolMapper without widening their throws clauses.
 */
package com.hp.mw.as;

public class MapperException extends ContainerException {
    /**
     * Holds this subclass's own name and hides ContainerException.CLASS when read as
     * MapperException.CLASS.
     */
    public static final String CLASS = MapperException.class.getName();

    /**
     * A Throwable third argument binds here, not to the (message, id, arg1) form, since Throwable
     * is the more specific type; new MapperException(m, 7, ex) keeps ex as the cause.
     */
    public MapperException(String message, int id, Throwable cause){
        super(message, id, cause);
    }

    /**
     * Each later overload adds one Object argument after the cause, ending with arg10.
     */
    public MapperException(String message, int id, Throwable cause, Object arg1){
        super(message, id, cause, arg1);
    }

    public MapperException(String message, int id, Throwable cause, Object arg1, Object arg2){
        super(message, id, cause, arg1, arg2);
    }

    public MapperException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3){
        super(message, id, cause, arg1, arg2, arg3);
    }

    public MapperException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4){
        super(message, id, cause, arg1, arg2, arg3, arg4);
    }

    public MapperException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5);
    }

    public MapperException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    public MapperException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6, Object arg7){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }

    public MapperException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6, Object arg7, Object arg8){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }

    public MapperException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6, Object arg7, Object arg8, Object arg9){
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
    }

    public MapperException(String message, int id, Throwable cause, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, 
            Object arg6, Object arg7, Object arg8, Object arg9, Object arg10){
        // Ten-argument form with a cause; eleven cause overloads cover zero to ten arguments.
        super(message, id, cause, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
    }

    /**
     * Cause-less overloads begin here; the (Throwable) cast resolves the super call to
     * ContainerException's cause-taking constructor with no cause.
     */
    public MapperException(String message, int id){
        super(message, id, (Throwable) null);
    }

    /**
     * new MapperException(m, 7, "key") binds here because a String is not a Throwable, and "key"
     * travels on as arg1.
     */
    public MapperException(String message, int id, Object arg1){
        super(message, id, (Throwable) null, arg1);
    }

    public MapperException(String message, int id, Object arg1, Object arg2){
        super(message, id, (Throwable) null, arg1, arg2);
    }

    public MapperException(String message, int id, Object arg1, Object arg2, Object arg3){
        super(message, id, (Throwable) null, arg1, arg2, arg3);
    }

    public MapperException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4);
    }

    public MapperException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5);
    }

    public MapperException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    public MapperException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, 
            Object arg7){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }

    public MapperException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, 
            Object arg7, Object arg8){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }

    public MapperException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, 
            Object arg7, Object arg8, Object arg9){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
    }

    /**
     * The last of twenty-two constructors, forwarding ten arguments with no cause.
     */
    public MapperException(String message, int id, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, 
            Object arg7, Object arg8, Object arg9, Object arg10){
        super(message, id, (Throwable) null, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
    }
}
