package com.hp.mwlabs.as.partitions.j2ee.dd;

import com.hp.mw.common.lang.LocalizedIllegalArgumentException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A KeyedStore is a store for model objects that extend KeyedObject.
 * Model objects are stored in the KeyedStore and keyed based on the
 * key they provide.  A KeyedStore enforces a "unique but last" policy
 * on the key for the model objects that it stores.
 * 
 * In subclasses of KeyedStore, operations
 * should typically be defined on the subclass in terms of a class
 * name, not in terms of the KeyedStore class name.  The following
 * table provides an illustration of the substitutions that should be
 * performed to define the following operations appropiate in terms of
 * "X" where "X" is the class name.
 * <p>
 * <center><table border="3" width="80%">
 * <caption><i>Substitution Table</i></caption>
 * <tr><td align="center" width="30%">Method</td>
 * <td align="center" width="70%">Description</td></tr>
 * <tr><td align="center" width="30%"><code>create<i>X</i></code></td>
 * <td align="center" width="70%">Create a new model object to be
 * stored in the receiving keyed store.</td></tr>
 * <tr><td align="center" width="30%"><code>put<i>X</i></code></td>
 * <td align="center" width="70%">Put the specified model object
 * into the receiving keyed store.</td></tr>
 * <tr><td align="center" width="30%"><code>get<i>X</i></code></td>
 * <td align="center" width="70%">Get the specified model object
 * from the receiving keyed store.</td></tr>
 * <tr><td align="center" width="30%"><code>has<i>X</i></code></td>
 * <td align="center" width="80%">Check to see if a model object
 * is stored in the receiving keyed store.</td></tr>
 * <tr><td align="center" width="30%"><code>get<i>X</i>Keys</code></td>
 * <td align="center" width="70%">Get an enumeration of all of the keys
 * for model objects stored in the receiving keyed store.</td></tr>
 * <tr><td align="center" width="30%"><code>get<i>X</i>s</code></td>
 * <td align="center" width="70%">Get an enumeration of all of the model
 * objects stored in the receiving keyed store.</td></tr>
 * </table></center>
**/
public class KeyedStore extends AbstractDeploymentEntity {
    
    
    // Constants ----------------------------------------------------------------------------------
    
    /**
     * Class name.
    **/
    public static final String CLASS = KeyedStore.class.getName();
    
    
    // Attributes ---------------------------------------------------------------------------------
    
    /**
     * Object type.
    **/
    private Class m_objectClass;
    
    /**
     * Store table.
    **/
    private Hashtable m_storeTable;
    
    /**
     * Store sequence.
    **/
    private Vector m_storeSequence;
    
    
    // Constructors -------------------------------------------------------------------------------
    
    /**
     * Construct a KeyedStore that stores model objects that are instances of
     * a given class with the specified deployment descriptor parent.
     * @param objectClass The class of model objects stored in the receiving keyed store.
     * @param deploymentDescriptor The deployment descriptor to be parent to the receiving keyed 
     * store.
     * @precondition objectClass != null
     * @precondition objectClass must implement KeyedObject
    **/
    public KeyedStore(Class objectClass, DeploymentDescriptor deploymentDescriptor) {
        // The object class is stored unchecked here; it is first tested when put runs.
        super(deploymentDescriptor);
        m_objectClass = objectClass;
        m_storeTable = new Hashtable();
        m_storeSequence = new Vector();
    }
    
    /**
     * Construct a KeyedStore that stores model objects that are instances of
     * a given class with no deployment descriptor parent.
     * @param objectClass The class of model objects stored in the receiving keyed store.
     * @precondition objectClass != null
     * @precondition objectClass must implement KeyedObject
    **/
    public KeyedStore(Class objectClass) {
        this(objectClass, null);
    }
    
    
    // Accessors ----------------------------------------------------------------------------------
    
    /**
     * Get the class of model objects stored in the receiving keyed store.
     * @return The class of model objects stored in the receiving keyed store.
    **/
    protected Class getObjectClass() {
        return m_objectClass;
    }
    
    /**
     * Get the store table.
     * @return The store table.
     * @postcondition result != null
    **/
    protected Hashtable getStoreTable() {
        return m_storeTable;
    }
    
    /**
     * Get the store sequence.
     * @return The store sequence.
     * @postcondition result != null
    **/
    protected Vector getStoreSequence() {
        return m_storeSequence;
    }
    
    
    //         ---------------------------------------------------------------------------------  //
    
    /**
     * Put the specified model object into the receiving keyed store.
     * @param keyedObject A model object to be put into the receiving keyed
     * store.
     * @precondition keyedObject != null
     * @precondition keyedObject instanceof getObjectClass()
    **/
    public void put(KeyedObject keyedObject) {
        // The runtime class is tested, so instances of subclasses of the object class are accepted
        // too. A null keyedObject throws NullPointerException here, before any lock is taken.
        if (getObjectClass().isAssignableFrom(keyedObject.getClass())) {
            // A null key makes the Hashtable lookup in remove throw NullPointerException, and the
            // store is left unchanged.
            String key = keyedObject.getKey();
            // remove and clear lock the same monitor, so the table and the sequence change
            // together. The lock is reentrant, so the nested remove call does not block.
            synchronized (m_storeTable) {
                // This enforces "unique but last". The earlier object with this key leaves both
                // the table and the sequence, so the new one lands at the end. Putting A("x"),
                // B("y"), then A2("x") gives the sequence B, A2 and a size of 2.
                remove(key);
                m_storeTable.put(key, keyedObject);
                // Appending keeps the sequence in put order. That is the order elements and keys
                // report.
                m_storeSequence.add(keyedObject);
            }
        } else {
            // A rejected object leaves the store unchanged.
            throw new LocalizedIllegalArgumentException(LocalizedIllegalArgumentException.CLASS, 2, "keyedObject");
        }
    }
    
    /**
     * Get the specified model object stored in the receiving keyed store.
     * @param key The key for the desired model object.
     * @return The specified model object stored in the receiving keyed store.
    **/
    public KeyedObject get(String key) {
        // Returns null for a key that is not stored. A null key throws NullPointerException.
        return (KeyedObject)m_storeTable.get(key);
    }
    
    
    //         ---------------------------------------------------------------------------------  //
    
    /**
     * Remove the specified model object from the receiving keyed store.
     * @param keyedObject The model object to be removed from the
     * receiving keyed store.
     * @precondition keyedObject != null
     * @precondition keyedObject instanceof getObjectClass()
    **/
    public void remove(KeyedObject keyedObject) {
        synchronized (m_storeTable) {
            // Membership is tested on the sequence by equals. A different stored object that has
            // the same key is therefore not removed.
            if (m_storeSequence.contains(keyedObject)) {
                m_storeTable.remove(keyedObject.getKey());
                m_storeSequence.remove(keyedObject);
            }
        }
    }
    
    /**
     * Remove the specified model object key from the receiving keyed store.
     * @param key The key for the model object to be removed from the
     * receiving keyed store.
     * @precondition key != null
    **/
    public void remove(String key) {
        synchronized (m_storeTable) {
            KeyedObject keyedObject = get(key);
            // An absent key is a no-op.
            if (keyedObject != null) {
                m_storeTable.remove(key);
                m_storeSequence.remove(keyedObject);
            }
        }
    }
    
    /**
     * Clear the receiving keyed store.
    **/
    public void clear() {
        synchronized (m_storeTable) {
            // Both structures are emptied under the lock, so size and elements agree afterwards.
            m_storeTable.clear();
            m_storeSequence.clear();
        }
    }
    
    
    //         ---------------------------------------------------------------------------------  //
    
    /**
     * Determine whether or not the receiving keyed store has the specified
     * model object key.
     * @param key The key for the model object to be checked in the
     * receiving keyed store.
     * @return <code>true</code> if the receiving keyed store has the specified
     * model object key; otherwise <code>false</code>.
     * @precondition key != null
    **/
    public boolean has(String key) {
        // This checks the key only. has(KeyedObject) checks the object itself by equals.
        return m_storeTable.containsKey(key);
    }
    
    /**
     * Determine whether or not the receiving keyed store has the specified
     * model object.
     * @param keyedObject The model object to be checked in the receiving
     * keyed store.
     * @return <code>true</code> if the receiving keyed store has the specified
     * model object; otherwise <code>false</code>.
     * @precondition keyedObject != null
     * @precondition keyedObject instanceof getObjectClass()
    **/
    public boolean has(KeyedObject keyedObject) {
        return m_storeSequence.contains(keyedObject);
    }
    
    
    //         ---------------------------------------------------------------------------------  //
    
    /**
     * Get a set of the model object keys stored in the receiving keyed store.
     * @return An set of the model object keys stored in the receiving keyed
     * store.
     * @postcondition result != null
    **/
    public Enumeration keys() {
        // The keys are copied into a new Vector, so later puts and removes do not show in the
        // returned enumeration.
        Vector keyObjects = new Vector();
        Enumeration keyIter = elements();
        while(keyIter.hasMoreElements()) {
            KeyedObject entity = (KeyedObject)keyIter.nextElement();
            // Each key is read from the object's current getKey, in sequence order.
            keyObjects.add(entity.getKey());
        }
        return keyObjects.elements();
    }
    
    /**
     * Get a set of the model objects stored in the receiving keyed store.
     * @return An set of the model objects stored in the receiving keyed
     * store.
     * @postcondition result != null
    **/
    public Enumeration elements() {
        // This enumerates the sequence itself, in put order.
        return m_storeSequence.elements();
    }
    
    /**
     * Get the number of model objects stored in the receiving keyed store.
     * @return The number of model objects stored in the receiving keyed store.
    **/
    public int size() {
        // This is counted from the table. It matches the sequence length as long as changes go
        // through put, remove and clear.
        return m_storeTable.size();
    }
    
    
    // Object Framework ---------------------------------------------------------------------------
    
    /**
     * Get a string representation of the receiving keyed store.
     * @return A string representation of the receiving keyed store.
    **/
    public String toString() {
        return getClass().getName() +
            "[deploymentDescriptor=" + getDeploymentDescriptor() +
            ", objectClass=" + getObjectClass() +
            ", storeTable=" + getStoreTable() +
            ", storeSequence=" + getStoreSequence() +
            "]";
    }
}
