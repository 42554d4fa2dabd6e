/*
 * Builds a DOM document rooted at ejb-service, containing a deployment element, that lists EJB
 * archives as jar elements with attribute-based data, and serializes it through toString. The
 * constructor parses the fixed skeleton. The two addArchives overloads then append jar elements:
 * the array form places them under the first node returned for the deployment path, and the List
 * form places them directly under the root. Application name and id come from the info stored by
 * setApplicationInfo, which must be called before the List overload to have any effect.
 */
package com.hp.mwlabs.as.partitions.j2ee.descriptors;

import com.hp.mw.common.lang.LocalizedIllegalStateException;
import com.hp.mw.common.xml.DomUtils;
import com.hp.mw.common.xml.XPathUtils;
import com.hp.mwlabs.as.partitions.j2ee.ApplicationDeploymentInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EjbContainerDeploymentDescriptor implements ContainerDeploymentDescriptor
{
    private static final String CLASS = ConnectorContainerDeploymentDescriptor.class.getName();
    protected static String BASE_DOC_STRING =
          "<?xml version=\"1.0\"?>" +
          "<ejb-service><deployment></deployment></ejb-service>";

    public static final String TAG_EJB_SERVICE = "ejb-service";
    public static final String TAG_DEPLOYMENT = "deployment";
    public static final String TAG_JAR = "jar";
    public static final String ATTR_URI = "uri";
    public static final String ATTR_APPLICATION = "application";
    public static final String ATTR_APP_ID = "id";

    protected Document m_doc;
    private ApplicationDeploymentInfo m_info;
    public static final String UNABLE_TO_PARSE_DOC = "40";
    public static final String UNABLE_TO_RETURN_STRING = "40";

    public EjbContainerDeploymentDescriptor()
    {
        Document ejbDoc = null;
        try
        {
            // Init DOM document and check for errors
            DocumentBuilder documentbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputStream is = new ByteArrayInputStream(BASE_DOC_STRING.getBytes());
            ejbDoc = documentbuilder.parse(is);
            m_doc = ejbDoc;
        }
        catch (Exception e)
        {
            throw new LocalizedIllegalStateException(CLASS, Integer.parseInt(UNABLE_TO_PARSE_DOC), e);
        }
    }

    /**
     * Only column 0 of each row is used, as the uri attribute; a null array adds nothing.
     */
    public void addArchives(String deployments[][])
    {
        if (deployments != null)
        {
            Element jar = null;
            // Looked up once before the loop, so every row in this call is appended to this one
            // node.
            Element root = (Element)XPathUtils.getNodes(m_doc, TAG_DEPLOYMENT).nextNode();

            for (int i = 0, iMax = deployments.length; i < iMax; i++)
            {
                // build: <jar uri="${deploymentDescriptor}"/>
                // append our URI to our Entries
                jar = m_doc.createElement(TAG_JAR);
                jar.setAttribute(ATTR_URI, deployments[i][0]);
                root.appendChild(jar);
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
     * Each list item must be a DOM Element; its url attribute is copied into the jar's uri
     * attribute, and it is empty when url is absent.
     */
    public void addArchives(List deployments)
    {
        if (m_doc != null && deployments != null)
        {
            Element jar = null;

            String defaultAppName = null;
            String defaultAppId = null;
            // Read once before the loop, so the same name and id are stamped on every jar in this
            // call.
            if (m_info != null)
            {
                defaultAppName = m_info.getApplicationName();
                defaultAppId = m_info.getApplicationId();
            }

            for (int i = 0, iMax = deployments.size(); i < iMax; i++)
            {
                String uri =((Element)deployments.get(i)).getAttribute("url");
                // build: <jar uri="${uri}" application="..." id="..."/>
                // append our URI to our Entries
                jar = m_doc.createElement(TAG_JAR);
                jar.setAttribute(ATTR_URI, uri);
                // A null or empty application name falls back to HPAS_DEFAULT, so the application
                // attribute is always set.
                if (defaultAppName != null && defaultAppName.length() > 0)
                {
                    jar.setAttribute(ATTR_APPLICATION, defaultAppName);
                }
                else
                {
                    jar.setAttribute(ATTR_APPLICATION, "HPAS_DEFAULT");
                }

                // The id is set whenever the info supplied a non-null value, including an empty
                // one. With no info, the jar has no id attribute.
                if (defaultAppId != null)
                {
                    jar.setAttribute(ATTR_APP_ID, defaultAppId);
                }

                // Unlike the array overload, these jar elements go directly under the ejb-service
                // root, beside the deployment element.
                m_doc.getDocumentElement().appendChild(jar);
            }
        }
    }
}
