package com.hp.mwlabs.as.partitions.j2ee.dd;

/**
 * A security role is keyed by its name, so a store holds at most one role per name.
 */
public class SecurityRole extends AbstractDeploymentEntity implements KeyedObject {
    
    // Constants ----------------------------------------------------------------------------------
    
    /**
     * Class name.
    **/
    public static final String CLASS = SecurityRole.class.getName();
    
    
    // Attributes ---------------------------------------------------------------------------------
    
    /**
     * description
    **/
    private String m_description = null;
    
    /**
     * name
    **/
    private String m_name = null;

    
    // Constructors -------------------------------------------------------------------------------
  
    /*
     * Security Role Constructor
     *
     * @param deploymentDescriptor - this role's parent deployment descriptor
     *
    **/
    public SecurityRole(DeploymentDescriptor deploymentDescriptor) {
        super(deploymentDescriptor);
    }
    
    public void setDescription(String a_value) {
        m_description = a_value;
    }
    
    public String getDescription() {
        return m_description;
    }

    public void setName(String a_value) {
        // No check is made here. A role whose name is null has a null key and cannot be put into a
        // store.
        m_name = a_value;
    }
    
    public String getName() {
        return m_name;
    }


    public String getKey() {
        // Changing the name after a put does not move the role within the store's table.
        return getName();
    }
    
    // Object Framework ---------------------------------------------------------------------------
    
    /**
     * Get a string representation of the receiving security role.
     * @return A string representation of the receiving security role.
    **/
    public String toString() {
        return getClass().getName() +
            "[deploymentDescriptor=" + getDeploymentDescriptor() +
            ", description=" + getDescription() +
            ", name=" + getName() +
            "]";
    }
}
