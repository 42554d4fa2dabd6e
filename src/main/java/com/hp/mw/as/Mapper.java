/*
 * Marks a Container subtype that adds nothing beyond processRequest.
 */
package com.hp.mw.as;

public interface Mapper extends Container {

}
