/*
 * Stand-in for the platform's extended model MBean (com.hp.mw.jmx.modelmbean), which is not in
 * this project: a DynamicMBean over any object, whose public getters and setters are its
 * attributes and whose public methods are its operations (all of them, or those its meta-data
 * names).
 */
package com.hp.mw.jmx.modelmbean;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class ExtendedModelMBean implements DynamicMBean {

    private final Object m_resource;

    private final Map<String, Method> m_getters = new LinkedHashMap<String, Method>();

    private final Map<String, Method> m_setters = new LinkedHashMap<String, Method>();

    private final List<Method> m_operations = new ArrayList<Method>();

    public ExtendedModelMBean(Object resource) {
        this(resource, (Properties) null);
    }

    /**
     * An MBean limited to what its meta-data names: a properties file whose "attributes" and
     * "operations" list the exposed attribute and operation names, separated by commas.
     */
    public ExtendedModelMBean(Object resource, URL metaData) throws IOException {
        this(resource, load(metaData));
    }

    private static Properties load(URL metaData) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = metaData.openStream()) {
            properties.load(in);
        }
        return properties;
    }

    private ExtendedModelMBean(Object resource, Properties metaData) {
        m_resource = resource;
        List<String> attributes = names(metaData, "attributes");
        List<String> operations = names(metaData, "operations");
        for (Method method : resource.getClass().getMethods()) {
            if (method.getDeclaringClass() == Object.class || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            method.setAccessible(true);
            String name = method.getName();
            if (operations == null || operations.contains(name)) {
                m_operations.add(method);
            }
            int params = method.getParameterTypes().length;
            String attribute = name.replaceFirst("^(get|is|set)", "");
            if (attribute.length() == 0 || attribute.equals(name) || (attributes != null && !attributes.contains(attribute))) {
                continue;
            }
            if (params == 0 && method.getReturnType() != void.class && name.startsWith("get")) {
                m_getters.put(attribute, method);
            } else if (params == 0 && method.getReturnType() == boolean.class && name.startsWith("is")) {
                m_getters.put(attribute, method);
            } else if (params == 1 && name.startsWith("set")) {
                m_setters.put(attribute, method);
            }
        }
    }

    private static List<String> names(Properties metaData, String key) {
        return metaData == null ? null : Arrays.asList(metaData.getProperty(key, "").trim().split("\\s*,\\s*"));
    }

    /** embeddor:name=fullName,type=type plus the given key properties. */
    public static ObjectName createName(String domain, String name, String type, Hashtable properties)
        throws MalformedObjectNameException {
        Hashtable<String, String> keys = new Hashtable<String, String>();
        if (properties != null) {
            keys.putAll(properties);
        }
        keys.put("name", name);
        keys.put("type", type);
        return new ObjectName(domain, keys);
    }

    /** embeddor:name=fullName.subName,type=type plus the given key properties. */
    public static ObjectName createName(String domain, String name, String subName, String type, Hashtable properties)
        throws MalformedObjectNameException {
        return createName(domain, name + "." + subName, type, properties);
    }

    public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
        Method getter = m_getters.get(attribute);
        if (getter == null) {
            throw new AttributeNotFoundException(attribute);
        }
        return call(getter, new Object[0]);
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
        Method setter = m_setters.get(attribute.getName());
        if (setter == null) {
            throw new AttributeNotFoundException(attribute.getName());
        }
        call(setter, new Object[] {attribute.getValue()});
    }

    public AttributeList getAttributes(String[] attributes) {
        AttributeList list = new AttributeList();
        for (String name : attributes) {
            try {
                list.add(new Attribute(name, getAttribute(name)));
            } catch (Exception e) {
                // left out of the list, as the interface says
            }
        }
        return list;
    }

    public AttributeList setAttributes(AttributeList attributes) {
        AttributeList set = new AttributeList();
        for (Attribute attribute : attributes.asList()) {
            try {
                setAttribute(attribute);
                set.add(attribute);
            } catch (Exception e) {
                // left out of the list, as the interface says
            }
        }
        return set;
    }

    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        int count = params == null ? 0 : params.length;
        for (Method method : m_operations) {
            if (method.getName().equals(actionName) && method.getParameterTypes().length == count
                && matches(method.getParameterTypes(), signature)) {
                return call(method, params == null ? new Object[0] : params);
            }
        }
        throw new ReflectionException(new NoSuchMethodException(actionName));
    }

    private static boolean matches(Class[] types, String[] signature) {
        for (int i = 0; signature != null && i < signature.length; i++) {
            if (!types[i].getName().equals(signature[i])) {
                return false;
            }
        }
        return true;
    }

    private Object call(Method method, Object[] args) throws MBeanException, ReflectionException {
        try {
            return method.invoke(m_resource, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw new MBeanException(cause instanceof Exception ? (Exception) cause : new RuntimeException(cause));
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    public MBeanInfo getMBeanInfo() {
        List<MBeanAttributeInfo> attributes = new ArrayList<MBeanAttributeInfo>();
        for (Map.Entry<String, Method> getter : m_getters.entrySet()) {
            Method setter = m_setters.get(getter.getKey());
            attributes.add(new MBeanAttributeInfo(getter.getKey(), getter.getValue().getReturnType().getName(), getter.getKey(),
                true, setter != null, getter.getValue().getName().startsWith("is")));
        }
        for (Map.Entry<String, Method> setter : m_setters.entrySet()) {
            if (!m_getters.containsKey(setter.getKey())) {
                attributes.add(new MBeanAttributeInfo(setter.getKey(), setter.getValue().getParameterTypes()[0].getName(),
                    setter.getKey(), false, true, false));
            }
        }
        List<MBeanOperationInfo> operations = new ArrayList<MBeanOperationInfo>();
        for (Method method : m_operations) {
            operations.add(new MBeanOperationInfo(method.getName(), method));
        }
        return new MBeanInfo(m_resource.getClass().getName(), "", attributes.toArray(new MBeanAttributeInfo[0]), null,
            operations.toArray(new MBeanOperationInfo[0]), null);
    }
}
