/*
 * Stand-in for the platform's DOM helpers (com.hp.mw.common.xml), which are not in this project.
 * Documents are written with the JDK's javax.xml.transform.
 */
package com.hp.mw.common.xml;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomUtils {

    /** The trimmed text of the first element of that tag below the element, or null. */
    public static String getTextFromTagName(Element element, String tagName) {
        NodeList nodes = element.getElementsByTagName(tagName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    /** The first direct child element of that tag, or null. */
    public static Element getFirstChildElementByTagName(Element element, String tagName) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tagName)) {
                return (Element) child;
            }
        }
        return null;
    }

    /** The attribute's value: null when the node has no such attribute, "" when it is empty. */
    public static String getAttributeValue(Node node, String name) {
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = attributes == null ? null : attributes.getNamedItem(name);
        return attribute == null ? null : attribute.getNodeValue();
    }

    public static String getAttributeValue(Node node, String name, String defaultValue) {
        String value = getAttributeValue(node, name);
        return value == null ? defaultValue : value;
    }

    /** The node's attributes, name to value. */
    public static Hashtable getAttributes(Node node) {
        Hashtable table = new Hashtable();
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            table.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        return table;
    }

    public static String writeDocument(Document doc) throws IOException {
        StringWriter writer = new StringWriter();
        writeDocument(doc, writer, "UTF-8");
        return writer.toString();
    }

    public static void writeDocument(Document doc, Writer writer, String encoding) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            writer.flush();
        } catch (Exception e) {
            throw new IOException(e.toString(), e);
        }
    }
}
