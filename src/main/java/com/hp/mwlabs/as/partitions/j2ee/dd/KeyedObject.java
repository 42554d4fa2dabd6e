/*
 * A DeploymentEntity that also exposes a string key through getKey.
 */
package com.hp.mwlabs.as.partitions.j2ee.dd;

public interface KeyedObject extends DeploymentEntity 
{
    public String getKey ();
}
