/*
 * Contract for deploying and undeploying archives named by a deployment descriptor string, each
 * returning a boolean.
 */
package com.hp.mwlabs.as.partitions.j2ee.deployment;

public interface DeploymentTarget
{
    public boolean deployArchives(String deploymentDescriptor);
    public boolean undeployArchives(String deploymentDescriptor);
}
