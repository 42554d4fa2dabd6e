/*
 * Contract for objects that keep a reference to a DeploymentDescriptor.
 */
package com.hp.mwlabs.as.partitions.j2ee.dd;

public interface DeploymentEntity
{
	public void setDeploymentDescriptor ( DeploymentDescriptor deploymentDescriptor );
	
	public DeploymentDescriptor getDeploymentDescriptor ();
}
