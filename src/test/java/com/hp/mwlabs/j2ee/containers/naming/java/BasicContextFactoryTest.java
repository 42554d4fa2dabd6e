/*
 * Builds a naming context from a descriptor that holds only env entries and looks each one up
 * under java:comp/env. The helpers return anonymous EnvEntry and ComponentDescriptor objects with
 * fixed answers. The test pins down conversion: a null type binds the plain string, wrapper types
 * parse the value, an unparsable value or unsupported type leaves the name unbound, and an empty
 * Character value gives a space.
 */
package com.hp.mwlabs.j2ee.containers.naming.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import javax.naming.NameNotFoundException;

import org.junit.Test;

import com.hp.mwlabs.j2ee.containers.deployment.ComponentDescriptor;
import com.hp.mwlabs.j2ee.containers.deployment.EnvEntry;

public class BasicContextFactoryTest {
    private static EnvEntry entry(final String name, final String type, final String value) {
        return new EnvEntry() {
            public String getEnvEntryName() {
                return name;
            }

            public String getEnvEntryType() {
                return type;
            }

            public String getEnvEntryValue() {
                return value;
            }

            public String getDescription() {
                return null;
            }
        };
    }

    /** The container hands in the component's descriptor. */
    private static ComponentDescriptor descriptor(final EnvEntry... entries) {
        return new ComponentDescriptor() {
            // Each call gives a new enumeration over the same entries, so the factory may walk
            // them more than once.
            public Enumeration getEnvEntries() {
                return Collections.enumeration(Arrays.asList(entries));
            }

            // The other reference kinds answer null rather than an empty enumeration, so the
            // factory must accept null for each.
            public Enumeration getEjbRefs() {
                return null;
            }

            public Enumeration getEjbLocalRefs() {
                return null;
            }

            public Enumeration getResourceRefs() {
                return null;
            }

            public Enumeration getResourceEnvRefs() {
                return null;
            }
        };
    }

    @Test
    public void envEntriesAreBoundUnderJavaCompEnvWithTheirTypes() throws Exception {
        JavaContext context = BasicContextFactory.createContext(descriptor(entry("greeting", null, "hello"),
            entry("limit", "java.lang.Integer", "42"), entry("enabled", "java.lang.Boolean", "true"),
            entry("broken", "java.lang.Integer", "forty"), entry("thread", "java.lang.Thread", "x"),
            entry("rate", "java.lang.Double", "0.5"), entry("initial", "java.lang.Character", "")));

        assertEquals("hello", context.lookup("java:comp/env/greeting"));
        assertEquals(Integer.valueOf(42), context.lookup("java:comp/env/limit"));
        assertEquals(Boolean.TRUE, context.lookup("java:comp/env/enabled"));
        assertEquals(Double.valueOf(0.5), context.lookup("java:comp/env/rate"));
        // An empty string for a Character binds a space rather than failing or being skipped.
        assertEquals(Character.valueOf(' '), context.lookup("java:comp/env/initial"));
        // forty does not parse as an integer and Thread is not a supported type, so neither is
        // bound, not even as a string, and each lookup throws NameNotFoundException.
        for (String skipped : new String[] {"broken", "thread"}) {
            try {
                context.lookup("java:comp/env/" + skipped);
                fail(skipped + " was bound");
            } catch (NameNotFoundException expected) {
            }
        }
        // The empty name gives back the context itself.
        assertSame(context, context.lookup(""));
    }
}
