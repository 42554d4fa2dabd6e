/*
 * Holds an application's location, name and id as a plain mutable value; each field is set by a
 * constructor or its setter and returned unchanged by its getter.
 */
package com.hp.mwlabs.as.partitions.j2ee;

public class ApplicationDeploymentInfo {
	
	private String m_location;
	private String m_applicationName;
	private String m_applicationId;
	
	public ApplicationDeploymentInfo() {
		
	}
	
	public ApplicationDeploymentInfo(String location, String applicationName, String applicationId) {
		m_location = location;
		m_applicationName = applicationName;
		m_applicationId = applicationId;
	}
	
	/**
	 * Leaves the id null, for callers that know only the location and name.
	 */
	public ApplicationDeploymentInfo(String location, String applicationName) {
		this(location, applicationName, null);
	}

	
	public void setLocation(String location) {
		m_location = location;
	}
	
	public String getLocation() {
		return m_location;
	}

	public void setApplicationName(String applicationName) {
		m_applicationName = applicationName;
	}
	
	public String getApplicationName() {
		return m_applicationName;
	}

	public void setApplicationId(String applicationId) {
		m_applicationId = applicationId;
	}
	
	public String getApplicationId() {
		return m_applicationId;
	}
}
