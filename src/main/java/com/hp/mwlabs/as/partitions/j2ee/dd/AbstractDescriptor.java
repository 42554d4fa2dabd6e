/*
 * Extends the deployment entity base with four optional strings: small icon, large icon, display
 * name and description. Every value starts null, and the setters store whatever they are given.
 * DeploymentDescriptor calls them only while a value is still null, so the first non-empty
 * matching XML element wins.
 */
package com.hp.mwlabs.as.partitions.j2ee.dd;

public abstract class AbstractDescriptor extends AbstractDeploymentEntity implements Descriptor
{
	public static final String CLASS = AbstractDescriptor.class.getName (); 
	private String m_smallIcon;
	private String m_largeIcon;
	private String m_displayName;
	private String m_description;

	public AbstractDescriptor ( DeploymentDescriptor deploymentDescriptor )
	{
		super ( deploymentDescriptor );
		m_smallIcon = null;
		m_largeIcon = null;
		m_displayName = null;
		m_description = null;
	}

	public AbstractDescriptor ()
	{
		this ( null );
	}

	public void setSmallIcon ( String smallIcon )
	{
		m_smallIcon = smallIcon;
	}

	public String getSmallIcon ()
	{
		return ( m_smallIcon );
	}

	public void setLargeIcon ( String largeIcon )
	{
		m_largeIcon = largeIcon;
	}

	public String getLargeIcon ()
	{
		return ( m_largeIcon );
	}

	public void setDisplayName ( String displayName )
	{
		m_displayName = displayName;
	}

	public String getDisplayName ()
	{
		return ( m_displayName );
	}

	public void setDescription ( String description )
	{
		m_description = description;
	}

	public String getDescription ()
	{
		return ( m_description );
	}

	/**
	 * Prints the owning descriptor and all four strings; any value still null appears as the text
	 * null.
	 */
	public String toString ()
	{
		return ( ( new StringBuffer ( ) ).append ( getClass ().getName () )
				.append ( "[" )
				.append ( "deploymentDescriptor=" )
				.append ( getDeploymentDescriptor () )
				.append ( ", smallIcon=" )
				.append ( getSmallIcon () )
				.append ( ", largeIcon=" )
				.append ( getLargeIcon () )
				.append ( ", displayName=" )
				.append ( getDisplayName () )
				.append ( ", description=" )
				.append ( getDescription () )
				.append ( "]" )
				.toString () );
	}
}
