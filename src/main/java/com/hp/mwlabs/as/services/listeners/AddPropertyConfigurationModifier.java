package com.hp.mwlabs.as.services.listeners;

import com.hp.mw.csf.Configuration;
import com.hp.mw.csf.ConfigurationException;
import com.hp.mw.csf.ConfigurationModifier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Allows modification of the DOM tree structure created from a ConfigurationDocument.
 * This allows a property to be added.
 *
 */
public class AddPropertyConfigurationModifier implements ConfigurationModifier {
	private String m_propertyName;
	private String m_propertyValue;

	public AddPropertyConfigurationModifier(String propertyName, String propertyValue) {
		m_propertyName = propertyName;
		m_propertyValue = propertyValue;
	}

	/**
	 * Allows modification of a ConfigurationDocument.
	 * This allows a property to be added.
	 *
	 * @param config a ConfigurationDocument to add a property to
	 *
	 * @return true if modified, false otherwise
	 */
	public boolean modifyConfiguration(Configuration config) throws ConfigurationException {
		boolean isModified = false;

		try {
			Document document = config.getDocument();
			Element rootElem = document.getDocumentElement();

			if (rootElem != null) {
				NodeList nodes = rootElem.getElementsByTagName(ListenerService.TAGNAME_PROPERTY);

				for (int i = 0; i < nodes.getLength(); i++) {
					try {
						// Only the first property whose name matches is updated. An element
						// lacking a name or value attribute throws inside the try and is skipped.
						// In that case the search continues, and a new element may be appended.
						if (nodes.item(i).getAttributes().getNamedItem(ListenerService.ATTR_NAME).getNodeValue().equals(m_propertyName)) {
							nodes.item(i).getAttributes().getNamedItem(ListenerService.ATTR_VALUE).setNodeValue(m_propertyValue);
							isModified = true;
							break;
						}
					} catch(Exception e) {
						// ignore
					}//no such element
				}

				if (!isModified) {
					// Assumes the document has a server-socket-factory element. The new property
					// goes into the first one in document order.
					nodes = rootElem.getElementsByTagName(ListenerService.TAGNAME_SERVER_SOCKET_FACTORY);
					Element elem = document.createElement(ListenerService.TAGNAME_PROPERTY);
					elem.setAttribute(ListenerService.ATTR_NAME, m_propertyName);
					elem.setAttribute(ListenerService.ATTR_VALUE, m_propertyValue);
					nodes.item(0).appendChild(elem);
					isModified = true;
				}
			}
		} catch (ConfigurationException e) {
			// the document could not be obtained; the caller is told
			throw e;
		}

		return isModified;
	}
}
