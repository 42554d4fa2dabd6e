/*
 * Stand-in for the platform's node lookups (com.hp.mw.common.xml), which are not in this project:
 * the elements of one tag anywhere in a document, the root included, through the JDK's DOM
 * traversal.
 */
package com.hp.mw.common.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class XPathUtils {

    /** Every element of the tag, in document order; a null document gives none. */
    public static NodeIterator getNodes(Document document, final String tag) {
        if (document == null) {
            try {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            } catch (ParserConfigurationException e) {
                throw new IllegalStateException(e.toString());
            }
        }
        return ((DocumentTraversal) document).createNodeIterator(document, NodeFilter.SHOW_ELEMENT, new NodeFilter() {
            public short acceptNode(Node node) {
                return node.getNodeName().equals(tag) ? FILTER_ACCEPT : FILTER_SKIP;
            }
        }, true);
    }

    /** The first element of the tag whose attribute has the value, or null. */
    public static Node getNodeWithAttributeValue(Document document, String tag, String attribute, String value) {
        NodeIterator nodes = getNodes(document, tag);
        for (Node node = nodes.nextNode(); node != null; node = nodes.nextNode()) {
            if (((Element) node).getAttribute(attribute).equals(value)) {
                return node;
            }
        }
        return null;
    }

    public static boolean isAttributeValueInNodes(Document document, String tag, String attribute, String value) {
        return getNodeWithAttributeValue(document, tag, attribute, value) != null;
    }
}
