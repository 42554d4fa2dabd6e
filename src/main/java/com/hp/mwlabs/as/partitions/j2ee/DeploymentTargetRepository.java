package com.hp.mwlabs.as.partitions.j2ee;

import com.hp.mwlabs.as.partitions.j2ee.deployment.DeploymentTarget;

import java.util.HashMap;

/**
 * Stores the deployment target objects in memory.
 */
class DeploymentTargetRepository {

	private HashMap m_targets;			// Deployment targets keyed by name

	
	/**
	 * Default constructor
	 */
	DeploymentTargetRepository() {
		m_targets = new HashMap();
	}
	
	/**
	 * Adds a new deployment target to the  repository
	 * 
	 * @param applicationName the key of the target
	 * @param deploymentTarget the target to store
	 */
	void addDeploymentTarget(String applicationName, DeploymentTarget deploymentTarget) {
		m_targets.put(applicationName, deploymentTarget);
	}
		
	/**
	 * Removes a deployment target from the repository
	 * 
	 * @param applicationName the key of the target
	 * @return the removed target, or null if there was none
	 */
	DeploymentTarget removeDeploymentTarget(String applicationName) {
		return (DeploymentTarget)m_targets.remove(applicationName);
	}
	
	/**
	 * Gets a deployment target from the repository
	 * 
	 * @param applicationName the key of the target
	 * @return the target, or null if there is none
	 */
	DeploymentTarget getDeploymentTarget(String applicationName) {
		return (DeploymentTarget)m_targets.get(applicationName);		
	}
}
