/*
 * Builds an in-memory DOM document rooted at connector-service that lists connector archives, and
 * serializes it on demand through toString. The constructor parses a fixed base document. Each
 * addArchives overload then appends one connector element per input entry under the root, so
 * repeated calls accumulate rather than replace. setApplicationInfo must be called before the List
 * overload for the application name and id to come from it; otherwise defaults apply. Any parse or
 * serialization failure is rethrown as a LocalizedIllegalStateException carrying a numeric message
 * code.
 */
package com.hp.mwlabs.as.partitions.j2ee.descriptors;

import com.hp.mw.common.lang.LocalizedIllegalStateException;
import com.hp.mw.common.xml.DomUtils;
import com.hp.mwlabs.as.partitions.j2ee.ApplicationDeploymentInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class ConnectorContainerDeploymentDescriptor implements ContainerDeploymentDescriptor
{
    private static final String CLASS = ConnectorContainerDeploymentDescriptor.class.getName();
    /**
     * Skeleton parsed by the constructor; its empty root element is where every connector entry is
     * appended.
     */
    protected static String BASE_DOC_STRING =
          "<?xml version=\"1.0\"?>" +
          "<connector-service/>";

    public static final String TAG_CONNECTORS = "connectors";
    public static final String TAG_CONNECTOR = "connector";
    public static final String TAG_CODESOURCE = "codesource";
    public static final String TAG_APPLICATION = "application-name";
    public static final String TAG_APPLICATION_ID = "application-id";

    protected Document m_doc;
    private ApplicationDeploymentInfo m_info;
    /**
     * Message codes are kept as strings and converted with Integer.parseInt only when an exception
     * is raised.
     */
    public static final String UNABLE_TO_PARSE_DOC = "30";
    public static final String UNABLE_TO_RETURN_STRING = "50";

    public ConnectorContainerDeploymentDescriptor()
    {
        Document connectorDoc = null;
        try
        {
            // Init DOM document and check for errors
            DocumentBuilder documentbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputStream is = new ByteArrayInputStream(BASE_DOC_STRING.getBytes());
            connectorDoc = documentbuilder.parse(is);
            m_doc = connectorDoc;
        }
        catch (Exception e)
        {
            // Any failure here, including parser configuration, makes construction fail, so an
            // existing instance always has a parsed m_doc.
            throw new LocalizedIllegalStateException(CLASS, Integer.parseInt(UNABLE_TO_PARSE_DOC), e);
        }
    }

    /**
     * Only column 0 of each row is read, as the codesource text, and other columns are ignored. A
     * null array adds nothing, while a null row throws NullPointerException and a zero-length row
     * throws ArrayIndexOutOfBoundsException.
     */
    public void addArchives(String deployments[][])
    {
        if (deployments != null)
        {
            Element connector = null;
            Element codesource = null;

            for (int i = 0, iMax = deployments.length; i < iMax; i++)
            {
                // build:
                // <connector>
                //   <codesource>${deploymentDescriptor}</codesource>
                // </connector>
                connector = m_doc.createElement(TAG_CONNECTOR);
                codesource = createTextElement(TAG_CODESOURCE, deployments[i][0]);
                connector.appendChild(codesource);

                // append our URI to our list of connectors
                m_doc.getDocumentElement().appendChild(connector);
            }
        }
    }

    public String toString() {
        try
        {
            // return our doc as a string
            return DomUtils.writeDocument(m_doc);
        }
        catch(IOException e) {
            throw new LocalizedIllegalStateException(CLASS, Integer.parseInt(UNABLE_TO_RETURN_STRING), e);
        }
    }

    public void setApplicationInfo(ApplicationDeploymentInfo appInfo)
    {
        m_info = appInfo;
    }

    /**
     * Each list item must be a DOM Element, or a ClassCastException is thrown. Its url attribute
     * becomes the codesource, and a missing url gives an empty codesource because DOM getAttribute
     * returns an empty string for absent attributes.
     */
    public void addArchives(List deployments)
    {
        if (m_doc != null && deployments != null)
        {
            Element connector = null;
            Element codesource = null;
            Element appName = null;
            Element appId = null;
            String defaultAppName = null;
            String defaultAppId = null;
            // Read once before the loop, so the same name and id apply to every entry in this
            // call.
            if (m_info != null)
            {
                defaultAppName = m_info.getApplicationName();
                defaultAppId = m_info.getApplicationId();
            }

            for (int i = 0, iMax = deployments.size(); i < iMax; i++)
            {
                Element parse = ((Element)deployments.get(i));
                String uri = parse.getAttribute("url");
                // build:
                // <connector>
                //   <codesource>${deploymentDescriptor}</codesource>
                // </connector>
                connector = m_doc.createElement(TAG_CONNECTOR);
                codesource = createTextElement(TAG_CODESOURCE, uri);
                connector.appendChild(codesource);

                // A null or empty application name falls back to HPAS_DEFAULT, so application-name
                // is always present.
                if (defaultAppName != null && defaultAppName.length() > 0)
                {
                    appName = createTextElement(TAG_APPLICATION, defaultAppName);
                }
                else
                {
                    appName = createTextElement(TAG_APPLICATION, "HPAS_DEFAULT");
                }
                connector.appendChild(appName);

                // defaultAppId is reassigned here and kept across iterations. With no id from the
                // info, the first element's id attribute is read and then reused for all later
                // elements, since getAttribute never returns null.
                if (defaultAppId == null)
                {
                    defaultAppId = parse.getAttribute("id");
                }
                // application-id is appended only for a non-empty id. For example, an element with
                // no id attribute yields an empty string and therefore no application-id child.
                if (defaultAppId != null && defaultAppId.length() > 0)
                {
                    appId = createTextElement(TAG_APPLICATION_ID, defaultAppId);
                    connector.appendChild(appId);
                }

                // append our URI to our list of connectors
                m_doc.getDocumentElement().appendChild(connector);
            }
        }
    }

    /**
     * Creates an element owned by m_doc holding a single text node; the caller must attach it,
     * because it is not yet in the tree.
     */
    private Element createTextElement(String element, String text)
    {
        Element newElement = m_doc.createElement(element);
        Text textElement = m_doc.createTextNode(text);
        newElement.appendChild(textElement);

        return newElement;
    }
}
