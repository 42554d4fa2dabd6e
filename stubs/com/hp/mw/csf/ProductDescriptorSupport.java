/*
 * Stand-in for the service framework's product descriptor support (com.hp.mw.csf), which is not in this project: a name and a description.
 */
package com.hp.mw.csf;

public class ProductDescriptorSupport implements ProductDescriptor {

    private final String m_name;

    private final String m_description;

    public ProductDescriptorSupport(String name, String description) {
        m_name = name;
        m_description = description;
    }

    public String getName() {
        return m_name;
    }

    public String getDescription() {
        return m_description;
    }
}
