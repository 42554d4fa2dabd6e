/*
 * Stand-in for the service framework's product interface (com.hp.mw.csf), which is not in this project.
 */
package com.hp.mw.csf;

public interface Product {
    ProductDescriptor getProductDescriptor();
}
