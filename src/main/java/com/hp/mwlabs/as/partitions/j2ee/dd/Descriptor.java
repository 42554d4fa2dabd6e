/*
 * Getters and setters for icon paths, display name and description; DeploymentDescriptor fills
 * them from the first non-empty matching element.
 */
package com.hp.mwlabs.as.partitions.j2ee.dd;

public interface Descriptor
{
	public void setSmallIcon ( String smallIcon );
	
	public String getSmallIcon ();
	
	public void setLargeIcon ( String largeIcon );
	
	public String getLargeIcon ();
	
	public void setDisplayName ( String displayName );
	
	public String getDisplayName ();
	
	public void setDescription ( String description );
	
	public String getDescription ();
}
