/*
 * Contract shared by the servlet, EJB and connector descriptors: add archives from an array or a
 * list, set application info, and serialize via toString.
 */
package com.hp.mwlabs.as.partitions.j2ee.descriptors;

import com.hp.mwlabs.as.partitions.j2ee.ApplicationDeploymentInfo;

import java.util.List;

public interface ContainerDeploymentDescriptor
{
	public void addArchives(String list[][]);
	public void addArchives(List deployments);
	public String toString();
	public void setApplicationInfo(ApplicationDeploymentInfo appInfo);
}
