package com.hp.mwlabs.as.partitions.j2ee.dd;

import java.util.Enumeration;

public class SecurityRoles extends KeyedStore  {
    
    // Constants ----------------------------------------------------------------------------------
    
    /**
     * Class name.
    **/
    public static final String CLASS = SecurityRoles.class.getName();
    
    
    // Constructors -------------------------------------------------------------------------------
    
    /**
     * Construct a managed KeyStore to store security role deployment descriptors
     * @precondition deploymentDescriptor != null
    **/
    public SecurityRoles(DeploymentDescriptor deploymentDescriptor) {
        // The base store accepts only SecurityRole instances.
        super(SecurityRole.class, deploymentDescriptor);
    }


    // Accessors ----------------------------------------------------------------------------------
    
    /**
     * Creates a new SecurityRole instance.
     * @returns a SecurityRole with the specified parent
    **/
    public SecurityRole createSecurityRole() {
        // The new role shares this store's parent, but it is not added. The caller names it and
        // puts it.
        return new SecurityRole(getDeploymentDescriptor());
    }
    
    
    //         ---------------------------------------------------------------------------------  //
    
    /**
     * Put the specified security role into the receiving security role store.
     * @param value The security role object to be put into the receiving store.
     * @precondition value != null
     * @precondition value.getName() != null
    **/
    public void putSecurityRole(SecurityRole value) {
        // An existing role with the same name is replaced, and the new one moves to the end of the
        // order.
        put(value);
    }
    
    
    /**
     * Get the specified security role stored in the receiving store.
     * @param key The key of the desired security role.
     * @return The specified security role stored in the receiving store.
    **/
    public SecurityRole getSecurityRole(String key) {
        // put admits only SecurityRole instances, so the cast holds. An unknown name returns null.
        return (SecurityRole) get(key);
    }
    
    
    //         ---------------------------------------------------------------------------------  //
    
    /**
     * Determine whether or not the receiving store has the specified
     * security role key.
     * @param key The key for the security role object to be checked in the
     * receiving security role store.
     * @return <code>true</code> if the receiving security role store store has the specified
     * security role name; otherwise <code>false</code>.
     * @precondition key != null
    **/
    public boolean hasSecurityRole(String key) {
        return has(key);
    }

    
    /**
     * Determine whether or not the receiving store has the specified security role.
     * @param value The other security role object to be checked in the receiving
     * security role store.
     * @return <code>true</code> if the receiving store has the specified
     * security role object; otherwise <code>false</code>.
     * @precondition value != null
    **/
     public boolean hasSecurityRole(SecurityRole value) {
        // This matches by equals on the stored objects, not by name.
        return has(value);
    }
    
    
    //         ---------------------------------------------------------------------------------  //
    
    /**
     * Get a set of the security role names stored in the receiving store.
     * @return An set of the security role names stored in the receiving
     * security role store.
     * @postcondition result != null
    **/
    public Enumeration getSecurityRoleNames() {
        // The names come in put order, copied at the time of the call.
        return keys();
    }
    
    /**
     * Get a set of the security roles stored in the receiving store.
     * @return An set of the security roles stored in the receiving store.
     * @postcondition result != null
    **/
    public Enumeration getSecurityRoles() {
        // The roles are enumerated directly from the store, in put order.
        return elements();
    }

    
    //         ---------------------------------------------------------------------------------  //
}
