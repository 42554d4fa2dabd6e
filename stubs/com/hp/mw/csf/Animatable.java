/*
 * Stand-in for the service framework's lifecycle interface Animatable (com.hp.mw.csf), which is not in this project: all four lifecycle calls.
 */
package com.hp.mw.csf;

public interface Animatable extends Initializable, Startable, Stoppable, Destroyable {
}
