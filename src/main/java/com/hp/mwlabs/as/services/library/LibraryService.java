/*
 * Keeps a set of libraries described in the service's configuration document and passes that
 * document to a LibraryManager whenever it changes. setServiceContext must come first, because
 * initializeService reads the log channel from the context, registers a JMX MBean for this service
 * and creates the manager. startService and configurationModified both go through
 * reconfigureService, which hands a copy of the configuration to the manager. deploy and undeploy
 * edit library elements in the configuration and then reconfigure. destroyService tears down the
 * manager, unregisters the MBean and nulls the context and channel, so later calls would fail.
 */
package com.hp.mwlabs.as.services.library;

import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mw.common.xml.XPathUtils;
import com.hp.mw.csf.Animatable;
import com.hp.mw.csf.Configuration;
import com.hp.mw.csf.ConfigurationException;
import com.hp.mw.csf.ConfigurationListener;
import com.hp.mw.csf.ConfigurationModifier;
import com.hp.mw.csf.Reconfigurable;
import com.hp.mw.csf.Service;
import com.hp.mw.csf.ServiceContext;
import com.hp.mw.csf.ServiceException;
import com.hp.mw.csf.Target;
import com.hp.mw.jmx.modelmbean.ExtendedModelMBean;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Library Service.
 *
 */
public class LibraryService implements Service, Animatable, Reconfigurable, Target, ConfigurationListener {

	public LibraryService() {
		super();		
	}


	/**
	 * Set the <b>ServiceContext</b> of this <b>Service</b>.
	 * This method is called by the <b>Kernel</b> to communicate
	 * the <b>ServiceContext</b> that is associated with this
	 * <b>Service</b> object.
	 * @param context The ServiceContext for this service.
	 */
	public void setServiceContext(ServiceContext context) {
		m_context = context;
	}

	public void initializeService() throws ServiceException {
		// The context must already be set; every later log call in this class uses this channel.
		m_channel = m_context.getLogChannel();

		try {
			// If MBean registration fails, warning 102 is logged but the manager is still created;
			// if the manager fails, warning 101 is logged and the service still starts, possibly
			// with m_manager left null.
			try {
				ExtendedModelMBean libraryMBean = new ExtendedModelMBean(this);
				// destroyService builds the same name with the same type suffix to unregister the
				// bean, so the two must stay in step.
				ObjectName objName = createMBeanName(m_context.getFullName(), "as.classloader.service");
				MBeanServer agent = m_context.getAgent();
				agent.registerMBean(libraryMBean,objName);
			} catch(Throwable e) {
				m_channel.log(LogConstants.LOG_LEVEL_WARNING,CLASS,102);
				m_channel.log(LogConstants.LOG_LEVEL_WARNING,e);
			}

			m_manager = new LibraryManager();
			m_manager.init(m_context.getKernel().getEmbeddorName(),m_context.getFullName(),m_context.getAgent());			
		} catch(Throwable e) {
			m_channel.log(LogConstants.LOG_LEVEL_WARNING,CLASS,101);
			m_channel.log(LogConstants.LOG_LEVEL_WARNING,e);
		}
	}

	public void startService() throws ServiceException {
		reconfigureService();
	}

	public void stopService() throws ServiceException {
	}

	public void destroyService() throws ServiceException {
		try {
			// The manager is destroyed before the MBean is unregistered; if destroy throws, only
			// warning 401 is logged and the unregister step is skipped.
			m_manager.destroy(m_context.getKernel().getEmbeddorName(),m_context.getFullName(),m_context.getAgent());			
			m_manager = null;

			try {
				ObjectName objName = createMBeanName(m_context.getFullName(), "as.classloader.service");
				MBeanServer agent = m_context.getAgent();
				agent.unregisterMBean(objName);
			} catch(Throwable e) {
				m_channel.log(LogConstants.LOG_LEVEL_WARNING,CLASS,402);
				m_channel.log(LogConstants.LOG_LEVEL_WARNING,e);
			}
		} catch(Throwable e) {
			m_channel.log(LogConstants.LOG_LEVEL_WARNING,CLASS,401);
			m_channel.log(LogConstants.LOG_LEVEL_WARNING,e);
		}
		// These are cleared even when teardown failed, so any reconfigure after this point would
		// hit a null context or channel.
		m_channel = null;
		m_context = null;
	}

	public void reconfigureService() {
		m_channel.log(LogConstants.LOG_LEVEL_INFO,CLASS,501);
		Document doc;
		try {
			// The manager receives a clone, not the live document; a ConfigurationException is
			// swallowed and leaves the manager on its previous configuration.
			doc = m_context.cloneConfiguration().getDocument();
			m_manager.reconfigure(doc);
		} 
		catch (ConfigurationException e) 
		{
		}
	}

	/**
	 * Return the list of the deployable mime types.
	 */
	public String[] getDeployableMimeTypes() { 
		// Only "application/zip" gets the jar URL rewrite in deploy; any other type is used as a
		// plain URL.
		return new String[] {"application/zip","application/x-java-directory"}; 
	}

	/**
	 * Return the correct jar url for a the module. If it can transform it return a jar file URL 
	 * otherwise return null.
	 */
	protected URL getProtocolURL(String urlName) throws MalformedURLException
	{
		URL url=null;
		String name = urlName;
		// For example, "file:/d/a.zip" becomes "jar:file:/d/a.zip!/". Any other ending returns
		// null, which deploy treats as unsupported and logs as warning 609.
		if (name.endsWith(".jar") || name.endsWith(".zip")) {
			if (!name.startsWith("jar:"))
				name="jar:"+name;
			if (!name.endsWith("!/"))
	    			name = name+"!/";       
			url = new URL(name);
		}
		return url;
	}
		

	/**
	 * Deploy the URL(s) to the daemon
<br>
	 * Update the configuration, then reconfigure the service
	 *
	 * @param deploymentDescriptor a deployment descriptor
	 * @param urls pairs of URL and mime type to deploy
	 */
	public void deploy(String deploymentDescriptor, final String[][] urls) {
			
		try {
			if ( urls != null) {
				m_context.modifyConfiguration(new ConfigurationModifier () {
					public boolean modifyConfiguration(Configuration cfg) throws ConfigurationException {
						Document doc = cfg.getDocument();
				 		URL url = null;
				 		Node oldNode=null;
						String name = null;
						
						// Each entry must be a pair of URL text at index 0 and mime type at index
						// 1.
						for (int i=0; i<urls.length; i++) {
							url = null;
							try {
								if (urls[i][1].equals("application/zip")) {
									url = getProtocolURL(urls[i][0]);
								} else {
									// A malformed URL leaves url null, so the entry is skipped
									// with warning 609 below.
									url = new URL(urls[i][0]);
								}
							} catch (MalformedURLException e) {
							}
							
							if ( url != null ) {
						 		// The library name is the last path segment: for
						 		// "jar:file:/d/a.zip!/", getFile gives "file:/d/a.zip!/", whose
						 		// name is "a.zip!", and stripping the "!" leaves "a.zip".
						 		name = new File(url.getFile()).getName();
								if (name.endsWith("!"))
							 		name = name.substring(0, name.length()-1);
								Element library = doc.createElement(LibraryManager.TAG_LIBRARY);
								library.setAttribute(LibraryManager.ATTR_NAME,name);
								library.setAttribute(LibraryManager.ATTR_LOCATION,urls[i][0]);
								// An existing library element with the same name is replaced, so
								// redeploying an archive updates its location instead of adding a
								// duplicate.
								oldNode = XPathUtils.getNodeWithAttributeValue(doc, LibraryManager.TAG_LIBRARY, LibraryManager.ATTR_NAME, name);
								if (oldNode != null)
									doc.getDocumentElement().replaceChild(library, oldNode);
								else
									doc.getDocumentElement().appendChild(library);
							} else {
								m_channel.warn(CLASS,"609",urls[i][0],urls[i][1]);
							}
						}							
				 		return true;
					}
				});
			// Runs only after the modification succeeded, so the manager sees the new library
			// entries.
			reconfigureService();
			}
		}
		catch (ConfigurationException e) 
		{
			m_channel.warn(CLASS,"601");
		}
	}

	/**
	 * Undeploy the URL from the daemon
	 * Update the configuration, then reconfigure the service
	 *
	 * @param deploymentDescriptor a deployment descriptor
	 */
	public void undeploy(String deploymentDescriptor) {
			
		if ( deploymentDescriptor != null) {
			// Entries are matched to the configuration only by their name attribute; the location
			// in the descriptor plays no part in removal.
			final NodeIterator nl = XPathUtils.getNodes(getDeploymentDescriptor(deploymentDescriptor), LibraryManager.TAG_LIBRARY);
			try {
				m_context.modifyConfiguration(new ConfigurationModifier () {
					public boolean modifyConfiguration(Configuration cfg) throws ConfigurationException {
						Document doc = cfg.getDocument();
				 		Node oldNode=null;
					 	Node n=null;
				 
					 	while ((n = nl.nextNode()) != null ) {
							oldNode = XPathUtils.getNodeWithAttributeValue(doc, LibraryManager.TAG_LIBRARY, LibraryManager.ATTR_NAME, ((Element)n).getAttribute(LibraryManager.ATTR_NAME));
							if (oldNode != null) { 
								try {
									// A failed removal logs warning 802 and the loop moves on to
									// the next library.
									doc.getDocumentElement().removeChild(oldNode);
								}catch (DOMException e) {
									m_channel.warn(CLASS,"802");
								}
							}
						}
					
				 		return true;
					}
				});
			reconfigureService();
			}
			catch (ConfigurationException e) 
			{
				m_channel.warn(CLASS,"601");
			}
		}
	}


	/**
	 * Parses the string into a Document
	 */
	private Document getDeploymentDescriptor(String dd) {

	 	Document doc;
		DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
	 	try {
	 		db = dbf.newDocumentBuilder();
	 		// external entities and DTDs are never fetched
	 		db.setEntityResolver(new EntityResolver() {
	 			public InputSource resolveEntity(String publicId, String systemId) {
	 				return new InputSource(new StringReader(""));
	 			}
	 		});
	 		// A null or empty descriptor, or any parse or builder error, yields a null document.
	 		if (dd != null && !dd.equals("")){
	 			StringReader sr = new StringReader(dd);
	 			try {
	 				doc    = db.parse(new InputSource(sr));
	 			}
	 			catch (IOException e) {
	 				doc = null;
	 			}
	 			catch (SAXException e) {
	 				doc = null;
	 			}
				catch (IllegalArgumentException e) {
					doc = null;
				}
	 		} else
				doc = null;
				
	 	} catch (Exception e) { // unable to parse the document
	 			doc = null;
	 	}
	 	return doc;

	}

	public void configurationModified(Configuration config, Object evt) {
		reconfigureService();
	}

	/**
	 * Create an MBean name for this service
	 * @param serviceName
	 */
	protected ObjectName createMBeanName(String serviceName) throws MalformedObjectNameException {
		return createMBeanName(serviceName,null);
	}

	/**
	 * Create an MBean name for this service.
	 * @param serviceName Name of service
	 * @param typeSuffix   Suffix to identify the type of service
	 */
	protected ObjectName createMBeanName(String serviceName, String typeSuffix) throws MalformedObjectNameException {
		Hashtable table;
		ObjectName mName;
		// With a suffix the name carries both name and type keys, e.g.
		// "name=<service>,type=as.classloader.service" in the embeddor's domain; without one it
		// has only the name key.
		if(typeSuffix != null) {
			table = new Hashtable();
			table.put("name", serviceName);
			table.put("type", typeSuffix);
			mName = new ObjectName(m_context.getKernel().getEmbeddorName(), table);
		} else {
			mName = new ObjectName(m_context.getKernel().getEmbeddorName(), "name", serviceName);
		}
		return mName;
	}


	protected ServiceContext m_context = null;
	protected LogChannel m_channel = null;

	protected LibraryManager m_manager = null;

	private Date m_modTime = new Date();

public static final String CLASS = LibraryService.class.getName();
}
