package com.hp.mwlabs.as.services;

/** Defines a set of service types that can be used by Request&lt;&gt; or 
 *  Provider&lt;&gt; of a J2EE managed service. These can then be looked up to
 *  find out what services and therefore methods the calling class requires 
 *  access to.
 */
public interface J2EEServiceTypes
{
	/** J2EE TypeID */
	String J2EE = "as.j2ee"; 

	/** The EJB Interface type */ 
	String EJB = "as.ejb"; 

	/** The Servlet Interface type */
	String SERVLET = "as.servlet"; 
	
	/** The Connector type */
	String CONNECTOR = "as.connector";	
	
	/** The Application Client type */
	String APP_CLIENT = "as.appclient"; 
	/** JNDI Resource Manager (Targets Naming) */
	String JNDI_RESOURCE_MANAGER = "as.jndiresource.manager";
	/** Application Classloader Manager */
	String APP_CLASSLOADER_MANAGER = "as.appclassloader.manager"; 
	
	/** Access Provider */
	String ACCESS_PROVIDER = "as.access.provider";
}
