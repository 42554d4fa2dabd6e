package com.hp.mwlabs.as;

import java.util.HashMap;
import java.util.Iterator;

/**
 * AbstractContext is a skeleton implementation of Context-like
 * structures in the Application Server. It holds a variable
 * number of named objects and their associated names.
 */
public abstract class AbstractContext {

  // Class Variables
  /** The name of this class. */
  public static final String CLASS = AbstractContext.class.getName();

  // Instance Variables
  /** The properties in this context. */
  private HashMap m_properties;


  // Constructors
  /**
   * Creates an uninitialized context without a context factory.
   */
  public AbstractContext() {
    // Each context made this way owns a fresh, empty map, so it shares no state with any other
    // context.
    m_properties = new HashMap();
  }

  /**
   * Creates an uninitialized context with the specified properties.
   *
   * @param properties the mapping of properties to initialize this context
   */
  protected AbstractContext(final HashMap properties) {
    // The given map is kept by reference, so changes made through it or through this context are
    // seen by both. A null map makes every property method throw NullPointerException.
    m_properties = properties;
  }


  // Object Methods
  /**
   * Returns the internal mapping of properties in this context.
   *
   * @return the internal mapping of properties in this context
   */
  protected HashMap getProperties() { return m_properties; }


  // Context Methods
  /**
   * Sets the specified property value in this context.
   * If the value is <code>null</code>, any existing property value is removed.
   *
   * @param name  the name of the property to set
   * @param value the value of the property to set
   */
  public void setProperty(final String name,
                          final Object value) {
    // A null value is turned into a removal, so setProperty never leaves a name mapped to null.
    if (value != null) {
      m_properties.put(name, value);
    }

    else {
      m_properties.remove(name);
    }
  }

  /**
   * Retrieves the specified property value from this context.
   * If the property does not exist, then <code>null</code> is returned.
   *
   * @param name the name of the property to retrieve
   *
   * @return the value of the specified property
   */
  public Object getProperty(final String name) {
    return m_properties.get(name);
  }

  /**
   * Removes the specified property value from this context.
   *
   * @param name the name of the property to remove
   */
  public void removeProperty(final String name) {
    m_properties.remove(name);
  }

  /**
   * Checks if the specified property name is present in this context.
   * A valid property exists if and only if it is present
   * in the underlying mapping of properties.
   *
   * @param name the name of the property to check
   *
   * @return <code>true</code> if the property name is present
   *         in this context; <code>false</code> otherwise
   */
  public boolean hasProperty(final String name) {
    // This tests for the key, not the value, so a key mapped to null in a map given to the
    // constructor still counts as present.
    return m_properties.containsKey(name);
  }

  /**
   * Returns an iterator of all the properties in this context.
   *
   * @return an iterator of all the property names in this context
   */
  public Iterator getPropertyNames() {
    // The iterator runs over the live key set. Changing properties while iterating, other than
    // through the iterator's own remove, makes HashMap's iterator throw
    // ConcurrentModificationException.
    return m_properties.keySet().iterator();
  }

  /**
   * Clears all properties in this context.
   */
  public void clear() {
    m_properties.clear();
  }

  /**
   * Returns a string representation of this context.
   *
   * @return a string representation of this context
   */
  public String toString() {
    // Every property value is rendered through HashMap.toString.
    return getClass().getName() + "[properties=" + getProperties() + "]";
  }
}
