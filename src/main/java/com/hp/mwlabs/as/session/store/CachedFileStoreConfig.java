/*
 * Reads the attributes of the first cached-file-store element under a configuration Element and
 * applies them to a CachedFileStore. It sets the store directory, store name, cache size and spill
 * amount, and each falls back to a default when absent. Parsed values are kept in fields, so a
 * later applyConfiguration with no element reuses them or values set through the setters. The
 * order of calls matters because the store's cache clamps the spill amount against the size
 * already set.
 */
package com.hp.mwlabs.as.session.store;

import com.hp.mw.as.session.SessionManagerException;
import com.hp.mw.as.session.SessionStoreException;
import com.hp.mw.as.session.config.ConfigurationException;
import com.hp.mw.as.session.config.XMLConfigurator;
import com.hp.mw.common.xml.DomUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Configurator for the {@link CachedFileStore}.
 * 
 * @see com.hp.mw.as.session.config.XMLConfigurator
 * @see CachedFileStore
 */
public class CachedFileStoreConfig extends XMLConfigurator
	{

	/**
	 * Tag and attribute names are public static and not final, so other code can reassign them.
	 */
	public static String STORE_TAG = "cached-file-store";
	public static String STORE_DIRECTORY = "store-directory";
	public static String STORE_NAME = "store-name";
	public static String STORE_CACHE_SIZE = "cache-size";
	public static String STORE_SPILL_AMOUNT = "spill-amount";

	public static String DEFAULT_STORE_NAME = "HP_SESSION_STORE";
	/**
	 * Evaluated once, when the class loads, from the user.dir system property.
	 */
	public static String DEFAULT_STORE_DIRECTORY = System.getProperty("user.dir");
	public static int DEFAULT_CACHE_SIZE = 1000;
	public static int DEFAULT_SPILL_AMOUNT = 100;

	CachedFileStore m_store = null;
	Element m_element = null;

	String storeDir;
	String storeName;
	String cacheSize;
	String spillAmount;

	public CachedFileStoreConfig()
		{

		}

	public CachedFileStoreConfig(Element theElement)
		{
		m_element = theElement;
		}

	public String getStoreDir()
		{
		return storeDir;
		}

	public void setStoreDir(String storeDir)
		{
		this.storeDir = storeDir;
		}

	public String getStoreName()
		{
		return storeName;
		}

	public void setStoreName(String storeName)
		{
		this.storeName = storeName;
		}

	/**
	 * Configuration runs at once; a failure is only printed, so construction still returns a store
	 * that may be partly configured.
	 */
	public CachedFileStoreConfig(Element theElement, CachedFileStore theStore)
		{
		m_element = theElement;
		try
			{
			applyConfiguration(theStore);
			}
		catch (SessionManagerException sme)
			{
			sme.printStackTrace();
			}
		}

	public void setConfig(Element theElement)
		{
		m_element = theElement;
		}

	public void applyConfiguration(Object theObject) throws ConfigurationException
		{
		// A null target is ignored silently, while a target of the wrong type throws below.
		if (theObject == null)
			{
			return;
			}

		if (theObject instanceof CachedFileStore)
			{
			m_store = (CachedFileStore) theObject;

			if (m_element != null)
				{
				// getElementsByTagName searches all descendants in document order, and only the
				// first match is read.
				NodeList list = m_element.getElementsByTagName(STORE_TAG);

				if (list.getLength() > 0)
					{
					Node node = list.item(0);
					storeDir = DomUtils.getAttributeValue(node, STORE_DIRECTORY);
					storeName = DomUtils.getAttributeValue(node, STORE_NAME);
					cacheSize = DomUtils.getAttributeValue(node, STORE_CACHE_SIZE);
					spillAmount = DomUtils.getAttributeValue(node, STORE_SPILL_AMOUNT);
					}
				}

			// apply the session store directory, falling back to the default
			if (storeDir == null)
				{
				try
					{
					m_store.setSessionStoreDirectory(DEFAULT_STORE_DIRECTORY);
					}
				catch (SessionStoreException ex)
					{
					throw new ConfigurationException(ex.getMessage());
					}
				}
			else
				{
				try
					{
					m_store.setSessionStoreDirectory(storeDir);
					}
				catch (SessionStoreException ex)
					{
					throw new ConfigurationException(ex.getMessage());
					}
				}

			if (storeName != null)
				{
				m_store.setStoreName(storeName);
				}
			else
				{
				m_store.setStoreName(DEFAULT_STORE_NAME);
				}

			// A non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
			// wrapped in ConfigurationException.
			if (cacheSize != null)
				{
				m_store.setCacheSize(Integer.parseInt(cacheSize));
				}
			else
				{
				m_store.setCacheSize(DEFAULT_CACHE_SIZE);
				}

			// With cache-size 50 and spill-amount 80, the store's setSpillAmount sees 80 > 50 and
			// stores 49; the defaults of 1000 and 100 pass unchanged.
			if (spillAmount != null)
				{
				m_store.setSpillAmount(Integer.parseInt(spillAmount));
				}
			else
				{
				m_store.setSpillAmount(DEFAULT_SPILL_AMOUNT);
				}

			m_store.setLicensedUser(true);
			}
		else
			{
			throw new ConfigurationException("bad configurable type: " + theObject.getClass().getName());
			}
		}

	/**
	 * Returns {@link CachedFileStore}.
	 */
	public Class getConfigurableClass(ClassLoader theLoader)
		{
		return CachedFileStore.class;
		}

	}
