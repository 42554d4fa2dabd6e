package com.hp.mw.as.session.config;

import com.hp.mw.as.session.SessionManagerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *  Interface for a class that can encapsulate specific configuration
 *  activity for an object. There are two required functions to
 *  implement, and one additional function that is *usually* needed to
 *  be implemented but is not required.
 *  <br/><br/>
 *  Usage: after instanciation (either directly or with a helper
 *  method like the static createConfigObject(...) function) the caller
 *  would then call setConfig() to set the appropriate configuration
 *  source element and then call getConfigurable() or set the
 *  configurable object and then call applyConfiguration() to configure
 *  the configurable using the set config source. Some specific classes
 *  extending this class may wish to avoid using the configurable
 *  member and dictate their own custom methods of interaction.
 *  <br/><br/>
 *  Note: this class uses Element for its source of configuration
 *  info. This gives the most flexibility, allowing the user to
 *  convert the source element into any type desired.
 */
public abstract class XMLConfigurator
{
	// standard string often used as attribute name for the class
	// name of the configurator to use to configure a class
	public static final String CONFIG_CLASS_NAME = "config-class";
	
	// standard string usually used as atttribute name for string name
	// of the object to be configured
	public static final String CONFIGURABLE_CLASS_NAME = "configurable-class";
	
	// default implementation of a configurator
	public static final String DEFAULT_CONFIG_CLASS_NAME = "DefaultConfigurator";
	
	// DOM element holding configuration to be applied
	private Element m_rootConfigNode;
	
	/**
	 * This is the object used by applyConfiguration() with no argument; it stays null until set.
	 */
	private Object m_configurable;
	
	
	// begin static creation methods
	
	/**
	 *  Create a XMLConfigurator object using a DOM element
	 *  containing the configuration.
	 */
	public static XMLConfigurator createConfigObject(Element rootNode, String nodeTagName)
	{
		// Without the default fallback, a class name that cannot be loaded gives null.
		return createConfigObject(rootNode, nodeTagName, false);
	}


	/**
	 *  Create a XMLConfigurator object using a DOM element.
	 */
	public static XMLConfigurator createConfigObject(Element rootNode, String nodeTagName, boolean buseDefault)
	{
		// Returns null when rootNode is null, when no element matches, when more than one matches,
		// or when the class cannot be loaded or cast. Errors are printed rather than thrown. The
		// configurator receives rootNode itself, not the matched element.
		XMLConfigurator retVal = null;
		
		if (rootNode != null)
		{
			// first get children of root node that match passed in string
			NodeList nodes = rootNode.getElementsByTagName(nodeTagName);

			// make sure we got something
			if (nodes.getLength() > 0)
			{
				// Only a single match is handled; two or more matches leave retVal null with no
				// message.
				if (nodes.getLength() == 1)
				{
					Element node = (Element)nodes.item(0);
					// Under DOM a missing attribute comes back empty. With no config-class, the
					// name is built from configurable-class plus "Config": "FileStore" gives
					// "FileStoreConfig", and if both attributes are absent the name is just
					// "Config".
					String className = node.getAttribute(CONFIG_CLASS_NAME);
					
					// try getting configurable class name from node
					String configurableClass = node.getAttribute(CONFIGURABLE_CLASS_NAME);

					// if config class name is blank then this is non-config sub-tree
					if (className == null || className.length() == 0)
					{
						// so let's infer the name by appending Config to the name of the configurable class
						className = configurableClass + "Config";
					}
					
					// A missing class, a failing constructor, or a class that is not an
					// XMLConfigurator (ClassCastException) all land in the catch and leave retVal
					// null.
					try
					{
						Class ccObj = Class.forName(className);

						// let's create this guy and configure it!
						retVal = (XMLConfigurator)(ccObj.newInstance());
					}
					catch(Exception e)
					{
						// well - something went wrong!
						e.printStackTrace();
					}
					
					// try using default if we weren't successful and we were asked to
					if (retVal == null && buseDefault)
					{
						try
						{
							// DEFAULT_CONFIG_CLASS_NAME has no package prefix, so it is resolved
							// as a class in the unnamed package.
							Class ccObj = Class.forName(DEFAULT_CONFIG_CLASS_NAME);

							// let's create this guy and configure it!
							retVal = (XMLConfigurator)(ccObj.newInstance());
						}
						catch(Exception e)
						{
							// well - something went wrong!
							e.printStackTrace();
						}
					}

					// Reached both when the fallback also failed and when no fallback was
					// requested.
					if (retVal == null)
					{
						System.err.println("Error creating config object - classname = " + className);
					}
				}
				
				// if all went okay with class creation we can give the configurator the
				// configuration info to use!
				if (retVal != null)
					retVal.setConfig(rootNode);
			}
			else
			{
				// getElementsByTagName searches descendants at any depth, so this means no element
				// with nodeTagName exists anywhere under rootNode.
				System.err.println("error - nothing to configure - empty config file?");
			}
		}
		return retVal;
	}

	// end static creation methods

	
	/**
	 *  Constructor without a root element or object to configure
	 */
	public XMLConfigurator()
	{
		// The chained constructors leave both the config element and the configurable null until
		// they are set.
		this(null);
	}
	
	/**
	 *  Constructor taking a root element that this configuration
	 *  class should configure
	 */
	public XMLConfigurator(Element rootNode)
	{
		this(rootNode, null);
	}
	
	/**
	 *  Constructor taking the root element that this configuration
	 *  class should configure and the object to configure
	 */
	public XMLConfigurator(Element rootNode, Object configurable)
	{
		m_rootConfigNode = rootNode;
		m_configurable = configurable;
	}
	
	
	/**
	 *  This method sets the configuration node to be used by this
	 *  configurator object.
	 */
	public void setConfig(Element rootConfigNode)
	{
		m_rootConfigNode = rootConfigNode;
	}
	
	
	/**
	 *  This method returns the XML configuration node for this
	 *  configurator object. This allows the use of various creation
	 *  mechanisms and does not create a hard-linked direction between
	 *  XMLConfigurator-based classes and XML.
	 */
	public Element getConfig()
	{
		return m_rootConfigNode;
	}
	
	
	/**
	 *  Get the object this configurator is configuring.
	 */
	public Object getConfigurable()
	{
		return m_configurable;
	}
	
	
	/**
	 *  Set the object this configurator is configuring.
	 */
	public void setConfigurable(Object configurable)
	{
		m_configurable = configurable;
	}
	
	
	/**
	 *  This method will configure the passed in object so that it can
	 *  be used by other objects. Note that this method should be
	 *  implemented so that the object to be configured can be
	 *  configured multiple times for all the configuration options on
	 *  this configurator.
	 */
	public abstract void applyConfiguration(Object configObj)
		throws ConfigurationException;
	
	
	/**
	 *  This method returns the class that this configurator
	 *  configures. This allows callers to introspect and determine if
	 *  they can call other methods on this configurator.
	 */
	public abstract Class getConfigurableClass(ClassLoader loader);
	
	
	/**
	 *  This method will apply the configuration to the object set as
	 *  the configurable of this configurator.
	 */
	public void applyConfiguration()
		throws ConfigurationException
	{
		// Passes whatever was given to the constructor or to setConfigurable, which may be null.
		applyConfiguration(m_configurable);
	}

	
	/**
	 *  This method will create a new instance of the type of object
	 *  that this configurator is supposed to configure, configure it
	 *  and return it.
	 */
	public Object createConfigurable()
		throws SessionManagerException
	{
		Object retVal = null;

		// we currently assume proper constructor
		try
		{
			// The class is resolved with the loader of the concrete configurator subclass.
			Class configClass = getConfigurableClass(getClass().getClassLoader());

			// newInstance needs an accessible no-argument constructor. Any failure here or in
			// applyConfiguration is printed and rethrown as SessionManagerException carrying only
			// e.toString().
			retVal = configClass.newInstance();

			applyConfiguration(retVal);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new SessionManagerException("Exception creating configurable: " + e.toString());
		}
		
		return retVal;
	}
}
