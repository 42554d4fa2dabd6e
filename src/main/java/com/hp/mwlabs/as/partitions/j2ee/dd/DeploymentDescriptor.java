/*
 * Parses a J2EE application deployment descriptor, whose root element is application, from a URL
 * or an already-built DOM Document. It turns the content into descriptor objects: the
 * application's own icon, display name and description, four per-type module collections and a set
 * of security roles. Both constructors create the collections and then call initialize, which
 * walks the root's child elements and hands each one to a process method. An unexpected element,
 * missing required text or duplicate key aborts with a LocalizedIllegalArgumentException. The URL,
 * location, archive and directory are not taken from the document and stay null until their
 * setters are called.
 */
package com.hp.mwlabs.as.partitions.j2ee.dd;

import com.hp.mw.common.lang.LocalizedIllegalArgumentException;
import com.hp.mw.common.xml.DTDResolver;
import com.hp.mwlabs.as.services.J2EEServiceTypes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class DeploymentDescriptor extends AbstractDescriptor
{
	public static final String CLASS = DeploymentDescriptor.class.getName (); 
	private static final String TAGNAME_APPLICATION = "application";
	private static final String TAGNAME_ICON = "icon";
	private static final String TAGNAME_DISPLAY_NAME = "display-name";
	private static final String TAGNAME_DESCRIPTION = "description";
	private static final String TAGNAME_MODULE = "module";
	private static final String TAGNAME_CONNECTOR = "connector";
	private static final String TAGNAME_EJB = "ejb";
	private static final String TAGNAME_WEB = "web";
	private static final String TAGNAME_JAVA = "java";
	private static final String TAGNAME_ALT_DD = "alt-dd";
	private static final String TAGNAME_CONTEXT_ROOT = "context-root";
	private static final String TAGNAME_WEB_URI = "web-uri";
	private static final String TAGNAME_SECURITY_ROLE = "security-role";
	private static final String TAGNAME_SMALL_ICON = "small-icon";
	private static final String TAGNAME_LARGE_ICON = "large-icon";
	private static final String TAGNAME_ROLE_NAME = "role-name";

	private Document m_document;
	private URL m_ddUrl;
	private URL m_location;
	private JarFile m_archive;
	private File m_directory;
	/**
	 * One collection per module type. Each is created in both constructors and filled by
	 * processModuleDescriptor; getModuleDescriptors maps service types onto three of them.
	 */
	private ModuleDescriptors m_ejbDescriptors;
	private ModuleDescriptors m_warDescriptors;
	private ModuleDescriptors m_rarDescriptors;
	private ModuleDescriptors m_javaDescriptors;
	private SecurityRoles m_securityRoles;
	
	/** Exception codes */
	private static final String INVALID_ELEMENT = "2";	//Invalid element in deploymentdescriptor
	/**
	 * Codes are kept as strings and converted with Integer.parseInt where they are thrown, while
	 * other throws in this class pass integer codes directly.
	 */
	private static final String MODULE_ALREADY_DEFINED = "3"; 
	private static final String REQUIRED_ELEMENT_MISSING = "4"; 
	private static final String MISSING_PCDATA = "5"; 

	/** Variables for configuring the DTDResolver */
	private static final String XML_DTD_DIR = System.getProperty("com.hp.product.home")
												+ File.separator + "xml" + File.separator 
												+ "dtds" + File.separator;
	/**
	 * These public identifiers are paired with the local DTD files below and registered with
	 * DTDResolver by the URL constructor.
	 */
	private static final String APP_DTD_PUBLIC_ID_1_2 = "-//Sun Microsystems, Inc.//DTD J2EE Application 1.2//EN";
	private static final String APP_DTD_PUBLIC_ID_1_3 = "-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN";
	private static final String APP_1_2_DTD_FILE = XML_DTD_DIR + "application_1_2.dtd";
	private static final String APP_1_3_DTD_FILE = XML_DTD_DIR + "application_1_3.dtd";


	/**
	 * DTDs are registered before parsing because parseDocument installs the same DTDResolver
	 * singleton as the parser's entity resolver. Any failure, whether configuration, SAX or I/O,
	 * is printed and rethrown as a LocalizedIllegalArgumentException carrying the url. A null url
	 * also ends up here, since the NullPointerException from url.openStream is caught too.
	 */
	public DeploymentDescriptor ( URL url )
	{
		// Register all DTD's we may access
		DTDResolver resolver = DTDResolver.getInstance ();
		resolver.registerDTD (APP_DTD_PUBLIC_ID_1_2, APP_1_2_DTD_FILE );
		resolver.registerDTD (APP_DTD_PUBLIC_ID_1_3, APP_1_3_DTD_FILE );
		
		try
		{
			m_document = parseDocument ( url );
		}
		catch ( Exception exception )
		{
			exception.printStackTrace ();
			throw new LocalizedIllegalArgumentException ( CLASS, 13, url );
		}
		m_ddUrl = null;
		m_location = null;
		m_directory = null;
		m_archive = null;
		// The collections must exist before initialize runs, because it fills them; each is
		// created with this descriptor.
		m_ejbDescriptors = new ModuleDescriptors ( this );
		m_warDescriptors = new ModuleDescriptors ( this );
		m_rarDescriptors = new ModuleDescriptors ( this );
		m_javaDescriptors = new ModuleDescriptors ( this );
		m_securityRoles = new SecurityRoles ( this );
		initialize ();
	}

	/**
	 * Skips DTD registration because the document is already parsed. A null document is rejected
	 * before any field is set.
	 */
	public DeploymentDescriptor ( Document document )
	{
		if ( document == null )
			throw new LocalizedIllegalArgumentException ( CLASS, 6 );
		m_document = document;
		m_ddUrl = null;
		m_location = null;
		m_directory = null;
		m_archive = null;
		m_ejbDescriptors = new ModuleDescriptors ( this );
		m_warDescriptors = new ModuleDescriptors ( this );
		m_rarDescriptors = new ModuleDescriptors ( this );
		m_javaDescriptors = new ModuleDescriptors ( this );
		m_securityRoles = new SecurityRoles ( this );
		initialize ();
	}

	/**
	 * Only replaces the reference; initialize is not re-run, so module collections and roles still
	 * reflect the document seen at construction.
	 */
	public void setDocument ( Document document )
	{
		m_document = document;
	}

	protected Document getDocument ()
	{
		return ( m_document );
	}

	public void setURL ( URL url )
	{
		m_ddUrl = url;
	}

	public URL getURL ()
	{
		return ( m_ddUrl );
	}

	public void setLocation ( URL url )
	{
		m_location = url;
	}

	public URL getLocation ()
	{
		return ( m_location );
	}

	public void setArchive ( JarFile jarfile )
	{
		m_archive = jarfile;
	}

	public JarFile getArchive ()
	{
		return ( m_archive );
	}

	public void setDirectory ( File file )
	{
		m_directory = file;
	}

	public File getDirectory ()
	{
		return ( m_directory );
	}

	/**
	 * True only after setDirectory was given a non-null file; both deployment flags are false
	 * straight after construction.
	 */
	public boolean isDeployedFromDirectory ()
	{
		return ( m_directory != null );
	}

	public boolean isDeployedFromArchive ()
	{
		return ( m_archive != null );
	}

	/**
	 * The root must be named application, otherwise the descriptor is rejected before any child is
	 * read.
	 */
	protected void initialize ()
	{
		Element element = getDocument ().getDocumentElement ();
		if ( element.getTagName ().equals ( TAGNAME_APPLICATION ) )
		{
			// Only element children are dispatched, so whitespace text and comments between
			// elements are skipped. An unknown tag aborts with the tag name and application as its
			// parent.
			for ( Node node = element.getFirstChild (); node != null; node = node.getNextSibling () )
				if ( node.getNodeType () == Node.ELEMENT_NODE )
				{
					Element child = ( Element ) node;
					String tagName = child.getTagName ();
					if ( tagName.equals ( TAGNAME_ICON ) )
						processIcon ( child, this );
					else
						if ( tagName.equals ( TAGNAME_DISPLAY_NAME ) )
							processDisplayName ( child, this );
						else
							if ( tagName.equals ( TAGNAME_DESCRIPTION ) )
								processDescription ( child, this );
							else
								if ( tagName.equals ( TAGNAME_MODULE ) )
									processModuleDescriptor ( child );
								else
									if ( tagName.equals ( TAGNAME_SECURITY_ROLE ) )
										processSecurityRole ( child );
									else
										throw new LocalizedIllegalArgumentException ( CLASS, Integer.parseInt ( INVALID_ELEMENT ), tagName, TAGNAME_APPLICATION );
				}

		}
		else
			throw new LocalizedIllegalArgumentException ( CLASS, 1 );
	}

	protected void processModuleDescriptor (Element moduleElement)
	{
		// Each type element (ejb, java, connector or web) creates a fresh descriptor from its own
		// collection and points both locals at it. This is why an alt-dd attaches to whichever
		// type element came before it.
		ModuleDescriptor moduleDescriptor = null;
		ModuleDescriptors moduleDescriptors = null;
		for (Node childNode = moduleElement.getFirstChild (); childNode != null; childNode = childNode.getNextSibling ())
			if (childNode.getNodeType () == Node.ELEMENT_NODE)
			{
				// Parse the module childs
				Element childElement = (Element) childNode;
				String str = childElement.getTagName ();
				if (str.equals (TAGNAME_EJB))
				{
					moduleDescriptors = m_ejbDescriptors;
					moduleDescriptor = moduleDescriptors.createModuleDescriptor ();
					processEjbModule (childElement, moduleDescriptor);
				}
				else if (str.equals (TAGNAME_JAVA))
				{
					moduleDescriptors = m_javaDescriptors;
					moduleDescriptor = moduleDescriptors.createModuleDescriptor ();
					processJavaModule (childElement, moduleDescriptor);
				}
				else if (str.equals (TAGNAME_CONNECTOR))
				{
					moduleDescriptors = m_rarDescriptors;
					moduleDescriptor = moduleDescriptors.createModuleDescriptor ();
					processConnectorModule (childElement, moduleDescriptor);
				}
				else if (str.equals (TAGNAME_WEB))
				{
					moduleDescriptors = m_warDescriptors;
					moduleDescriptor = moduleDescriptors.createModuleDescriptor ();
					processWebModule (childElement, moduleDescriptor);
				}
				else if (str.equals (TAGNAME_ALT_DD))
				{
					// alt-dd has to follow its module's type element
					if (moduleDescriptor == null)
						throw new LocalizedIllegalArgumentException (CLASS, Integer.parseInt (REQUIRED_ELEMENT_MISSING), TAGNAME_MODULE);
					processAltDD (childElement, moduleDescriptor);
				}
				else
				{
					throw new LocalizedIllegalArgumentException (CLASS, Integer.parseInt (INVALID_ELEMENT), str, TAGNAME_MODULE);
				}
			}

		// A module without a type element has no descriptor and is reported as missing
		String uri = moduleDescriptor != null ? moduleDescriptor.getURI () : null;
		// A web module whose web-uri is empty or missing arrives here with a null URI and fails as
		// a missing module element. An ejb, java or connector module with empty text has already
		// failed in processModuleURI.
		if (uri != null)
		{
			// Duplicates are checked only within the module's own type collection. Two ejb modules
			// with the uri a.jar fail on the second, while an ejb module and a web module both
			// named a.jar are both accepted.
			if (!moduleDescriptors.hasModuleDescriptor (uri))
				moduleDescriptors.putModuleDescriptor (moduleDescriptor);
			else
				throw new LocalizedIllegalArgumentException (CLASS, Integer.parseInt (MODULE_ALREADY_DEFINED), uri);
		}
		else
		{
			throw new LocalizedIllegalArgumentException (CLASS, Integer.parseInt (REQUIRED_ELEMENT_MISSING), TAGNAME_MODULE);
		}
	}

	/**
	 * Builds one role from its description and role-name children, keeping the first non-empty
	 * value of each and ignoring later repeats. An empty description is tolerated, but an empty
	 * role-name aborts with MISSING_PCDATA.
	 */
	protected void processSecurityRole (Element securityRoleElement)
	{
		SecurityRole securityRole = m_securityRoles.createSecurityRole ();
		for (Node childNode = securityRoleElement.getFirstChild (); childNode != null; childNode = childNode.getNextSibling ())
			if (childNode.getNodeType () == Node.ELEMENT_NODE)
			{
				// Parse the security-role sub-elements
				Element childElement = (Element) childNode;
				String str = childElement.getTagName ();
				if (str.equals (TAGNAME_DESCRIPTION))
				{
					//Description
					String text = getElementText (childElement);
					if (text != null && text.length () > 0)
					{
						if (securityRole.getDescription () == null)
							securityRole.setDescription (text);
					}
				}
				else if (str.equals (TAGNAME_ROLE_NAME))
				{
					//Rolename
					String text = getElementText (childElement);
					if (text != null && text.length () > 0)
					{
						if (securityRole.getName () == null)
							securityRole.setName (text);
					}
					else
					{
						throw new LocalizedIllegalArgumentException (CLASS, Integer.parseInt (MISSING_PCDATA), str);
					}
				}
				else
				{
					throw new LocalizedIllegalArgumentException (CLASS, Integer.parseInt (INVALID_ELEMENT), str, TAGNAME_SECURITY_ROLE);
				}
			}

		// A role with no role-name fails as missing. A name already held in m_securityRoles fails
		// with code 7; for example, two roles both named admin stop at the second.
		String name = securityRole.getName ();
		if (name != null)
		{
			if (!m_securityRoles.hasSecurityRole (name))
				m_securityRoles.putSecurityRole (securityRole);
			else
				throw new LocalizedIllegalArgumentException (CLASS, 7, name);
		}
		else
		{
			throw new LocalizedIllegalArgumentException (CLASS, Integer.parseInt (REQUIRED_ELEMENT_MISSING), TAGNAME_ROLE_NAME);
		}
	}

	/**
	 * Works on any Descriptor passed in, not only this one. The first non-empty small-icon and
	 * large-icon win, empty ones are skipped silently, and any other child element aborts.
	 */
	protected void processIcon ( Element element, Descriptor descriptor )
	{
		for ( Node node = element.getFirstChild (); node != null; node = node.getNextSibling () )
			if ( node.getNodeType () == Node.ELEMENT_NODE )
			{
				Element child = ( Element ) node;
				String tagName = child.getTagName ();
				if ( tagName.equals ( TAGNAME_SMALL_ICON ) )
				{
					String text = getElementText ( child );
					if ( text != null && text.length () > 0 && descriptor.getSmallIcon () == null )
						descriptor.setSmallIcon ( text );
				}
				else
					if ( tagName.equals ( TAGNAME_LARGE_ICON ) )
					{
						String text = getElementText ( child );
						if ( text != null && text.length () > 0 && descriptor.getLargeIcon () == null )
							descriptor.setLargeIcon ( text );
					}
					else
						throw new LocalizedIllegalArgumentException ( CLASS, Integer.parseInt ( INVALID_ELEMENT ), tagName, TAGNAME_ICON );
			}

	}

	/**
	 * Unlike the other module kinds, an empty web-uri is ignored here instead of throwing, and
	 * context-root is optional. The type is set to WEB after the loop even when no child elements
	 * were found.
	 */
	protected void processWebModule ( Element element, ModuleDescriptor moduleDescriptor )
	{
		for ( Node node = element.getFirstChild (); node != null; node = node.getNextSibling () )
			if ( node.getNodeType () == Node.ELEMENT_NODE )
			{
				Element child = ( Element ) node;
				String tagName = child.getTagName ();
				if ( tagName.equals ( TAGNAME_WEB_URI ) )
				{
					String text = getElementText ( child );
					if ( text != null && text.length () > 0 && moduleDescriptor.getURI () == null )
						moduleDescriptor.setURI ( text );
				}
				else
					if ( tagName.equals ( TAGNAME_CONTEXT_ROOT ) )
					{
						String text = getElementText ( child );
						if ( text != null && text.length () > 0 && moduleDescriptor.getContextRoot () == null )
							moduleDescriptor.setContextRoot ( text );
					}
					else
						throw new LocalizedIllegalArgumentException ( CLASS, Integer.parseInt ( INVALID_ELEMENT ), tagName, TAGNAME_WEB );
			}

		moduleDescriptor.setType ( ModuleDescriptor.WEB );
	}

	/**
	 * A second display-name element is read but discarded, because the descriptor already holds
	 * the first non-empty one.
	 */
	protected void processDisplayName ( Element element, Descriptor descriptor )
	{
		String text = getElementText ( element );
		if ( text != null && text.length () > 0 && descriptor.getDisplayName () == null )
			descriptor.setDisplayName ( text );
	}

	/**
	 * Same first-non-empty-wins rule as the display name.
	 */
	protected void processDescription ( Element element, Descriptor descriptor )
	{
		String text = getElementText ( element );
		if ( text != null && text.length () > 0 && descriptor.getDescription () == null )
			descriptor.setDescription ( text );
	}

	/**
	 * Keeps the first non-empty alt-dd per module; empty text is ignored rather than rejected.
	 */
	protected void processAltDD ( Element element, ModuleDescriptor moduleDescriptor )
	{
		String text = getElementText ( element );
		if ( text != null && text.length () > 0 && moduleDescriptor.getAltDD () == null )
			moduleDescriptor.setAltDD ( text );
	}

	/**
	 * Used by ejb, java and connector modules, whose URI is the type element's own text. Empty or
	 * missing text aborts with MISSING_PCDATA naming module. A further value for a descriptor that
	 * already has a URI is ignored.
	 */
	private void processModuleURI ( Element element, ModuleDescriptor moduleDescriptor )
	{
		String text = getElementText ( element );
		if ( text != null && text.length () > 0 )
		{
			if ( moduleDescriptor.getURI () == null )
				moduleDescriptor.setURI ( text );
		}
		else
			throw new LocalizedIllegalArgumentException ( CLASS, Integer.parseInt ( MISSING_PCDATA ), TAGNAME_MODULE );
	}

	protected void processEjbModule ( Element element, ModuleDescriptor moduleDescriptor )
	{
		processModuleURI ( element, moduleDescriptor );
		moduleDescriptor.setType ( ModuleDescriptor.EJB );
	}

	protected void processConnectorModule ( Element element, ModuleDescriptor moduleDescriptor )
	{
		processModuleURI ( element, moduleDescriptor );
		moduleDescriptor.setType ( ModuleDescriptor.CONNECTOR );
	}

	protected void processJavaModule ( Element element, ModuleDescriptor moduleDescriptor )
	{
		processModuleURI ( element, moduleDescriptor );
		moduleDescriptor.setType ( ModuleDescriptor.JAVA );
	}

	/**
	 * Convenience form that always trims.
	 */
	protected String getElementText ( Element element )
	{
		return ( getElementText ( element, true ) );
	}

	/**
	 * Returns the data of the first direct Text child only, or null when there is none. CDATA
	 * sections have node type CDATA_SECTION_NODE and are passed over, and text split by a comment
	 * yields just its first piece. For example, <web-uri>  shop.war </web-uri> gives shop.war when
	 * trimming. An element holding only a comment gives null, which every caller treats like empty
	 * text.
	 */
	protected String getElementText ( Element element, boolean trim )
	{
		Node node = element.getFirstChild ();
		CharacterData text = null;
		String data = null;
		// The text == null test in the condition ends the scan at the first text node.
		for ( ; node != null && text == null; node = node.getNextSibling () )
			if ( node.getNodeType () == Node.TEXT_NODE )
				text = ( Text ) node;

		if ( text != null )
		{
			data = text.getData ();
			if ( trim )
				data = data.trim ();
		}
		return ( data );
	}

	/**
	 * EJB maps to the ejb collection, SERVLET to the war collection and CONNECTOR to the rar
	 * collection. Any other value returns null, so java modules are reachable only through
	 * getJavaDescriptors.
	 */
	public ModuleDescriptors getModuleDescriptors ( String type )
	{
		ModuleDescriptors moduleDescriptors = null;
		if ( J2EEServiceTypes.EJB.equals ( type ) )
			moduleDescriptors = m_ejbDescriptors;
		else
			if ( J2EEServiceTypes.SERVLET.equals ( type ) )
				moduleDescriptors = m_warDescriptors;
			else
				if ( J2EEServiceTypes.CONNECTOR.equals ( type ) )
					moduleDescriptors = m_rarDescriptors;
		return ( moduleDescriptors );
	}

	public ModuleDescriptors getJavaDescriptors ()
	{
		return ( m_javaDescriptors );
	}

	public ModuleDescriptors getEjbDescriptors ()
	{
		return ( m_ejbDescriptors );
	}

	public ModuleDescriptors getWarDescriptors ()
	{
		return ( m_warDescriptors );
	}

	public ModuleDescriptors getRarDescriptors ()
	{
		return ( m_rarDescriptors );
	}
	
	public SecurityRoles getSecurityRoles ()
	{
		return ( m_securityRoles );
	}

	/**
	 * Leaves out the URL, location, module collections and security roles.
	 */
	public String toString ()
	{
		return ( ( new StringBuffer ( ) ).append ( getClass ().getName () )
				.append ( "[" )
				.append ( "document=" )
				.append ( getDocument () )
				.append ( ", directory=" )
				.append ( getDirectory () )
				.append ( ", archive=" )
				.append ( getArchive () )
				.append ( "]" )
				.toString () );
	}

	/**
	 * The stream is closed in finally, so it is released whether parsing returns or throws.
	 */
	protected Document parseDocument ( URL url )
			throws ParserConfigurationException, SAXException, IOException
	{
		InputStream inputstream = url.openStream ();
		try
		{
			return ( parseDocument ( inputstream ) );
		}
		finally
		{
			inputstream.close ();
		}
	}

	/**
	 * Uses a new factory on each call with its default settings, so the builder is neither
	 * namespace-aware nor validating.
	 */
	protected Document parseDocument ( InputStream inputstream )
			throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance ();
		try
		{
			// Each attribute is tried on its own. An IllegalArgumentException from a parser that
			// does not recognise the name is swallowed, so parsing goes on with that parser's
			// defaults.
			documentbuilderfactory.setAttribute ( "http://apache.org/xml/features/allow-java-encodings", Boolean.TRUE );
		}
		catch ( IllegalArgumentException ex )
		{
		}
		// Do not resolve external general entities; DTDs still come through the resolver
		try
		{
			documentbuilderfactory.setAttribute ( "http://xml.org/sax/features/external-general-entities", Boolean.FALSE );
		}
		catch ( IllegalArgumentException ex )
		{
		}

		DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder ();
		// Installs the same DTDResolver singleton that the URL constructor registers the
		// application DTD identifiers with.
		documentbuilder.setEntityResolver ( DTDResolver.getInstance () );
		return ( documentbuilder.parse ( inputstream ) );
	}
}
