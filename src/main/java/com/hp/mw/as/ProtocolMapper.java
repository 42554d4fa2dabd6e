/*
 * Extends Mapper with string-keyed mapping add and remove, and a processRequest overload taking a
 * leading string.
 */
package com.hp.mw.as;

public interface ProtocolMapper extends Mapper {
    public boolean addMapping(String s, String s1);

    public boolean removeMapping(String s);

    public boolean processRequest(String s, RequestContext request, ResponseContext response)
        throws ContainerException;
}
