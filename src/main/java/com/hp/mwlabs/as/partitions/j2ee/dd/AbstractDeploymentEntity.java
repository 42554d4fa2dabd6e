/*
 * Base class that holds the DeploymentDescriptor an entity belongs to. The descriptor can be set
 * after construction. toString prints the class name and that descriptor.
 */
package com.hp.mwlabs.as.partitions.j2ee.dd;

public abstract class AbstractDeploymentEntity implements DeploymentEntity
{
	public static final String CLASS = AbstractDeploymentEntity.class.getName ();
	private DeploymentDescriptor m_deploymentDescriptor;

	/**
	 * Basic constructor; sets deployment descriptor
	 */
	public AbstractDeploymentEntity ( DeploymentDescriptor deploymentDescriptor )
	{
		// Goes through the public setter, so a subclass override of setDeploymentDescriptor also
		// runs here, before the subclass's own fields are initialised.
		setDeploymentDescriptor ( deploymentDescriptor );
	}

	/**
	 * Leaves the descriptor null until setDeploymentDescriptor is called.
	 */
	public AbstractDeploymentEntity ()
	{
		this ( null );
	}

	public void setDeploymentDescriptor ( DeploymentDescriptor deploymentDescriptor )
	{
		m_deploymentDescriptor = deploymentDescriptor;
	}

	public DeploymentDescriptor getDeploymentDescriptor ()
	{
		return ( m_deploymentDescriptor );
	}

	public String toString ()
	{
		return ( ( new StringBuffer ( ) ).append ( getClass ().getName () )
				.append ( "[" )
				.append ( "deploymentDescriptor=" )
				.append ( getDeploymentDescriptor () )
				.append ( "]" )
				.toString () );
	}
}
