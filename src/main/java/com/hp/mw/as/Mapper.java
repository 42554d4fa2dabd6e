package com.hp.mw.as;

/**
 * Adds no methods; marks a Container that routes requests onward.
 */
public abstract interface Mapper extends Container {

}
