/*
 * Stand-in for the platform's name parser (com.hp.mwlabs.common.naming), which is not in this
 * project: compound names in the syntax given (jndi.syntax.* properties).
 */
package com.hp.mwlabs.common.naming;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

public class GenericNameParser implements NameParser {

    private final Properties m_syntax;

    public GenericNameParser(Properties syntax) {
        m_syntax = syntax;
    }

    public Name parse(String name) throws NamingException {
        return new CompoundName(name, m_syntax);
    }
}
