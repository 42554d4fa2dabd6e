/*
 * Stand-in for the service framework's product descriptor (com.hp.mw.csf), which is not in this project.
 */
package com.hp.mw.csf;

public interface ProductDescriptor {
    String getName();

    String getDescription();
}
