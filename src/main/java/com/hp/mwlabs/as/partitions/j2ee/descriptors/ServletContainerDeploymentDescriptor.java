/*
 * Builds a DOM document rooted at applications that lists web archives as web-app elements, and
 * serializes it through toString. The constructor parses the fixed skeleton. Both addArchives
 * overloads locate the applications node first and throw a state exception if it is not found,
 * even when the input has no entries. The List overload copies attributes from each input element
 * and stamps the application name and id taken from the info stored by setApplicationInfo, so that
 * call must come first for them to apply.
 */
package com.hp.mwlabs.as.partitions.j2ee.descriptors;

import com.hp.mw.common.lang.LocalizedIllegalStateException;
import com.hp.mw.common.xml.DomUtils;
import com.hp.mw.common.xml.XPathUtils;
import com.hp.mwlabs.as.partitions.j2ee.ApplicationDeploymentInfo;
import com.hp.mwlabs.as.partitions.j2ee.J2EEPartitionManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServletContainerDeploymentDescriptor implements ContainerDeploymentDescriptor
{
    private static final String CLASS = ServletContainerDeploymentDescriptor.class.getName();
    protected static String BASE_DOC_STRING =
          "<?xml version=\"1.0\"?>" +
          "<applications></applications>";
    public static final String TAG_WEB_APPLICATION = "web-app";
    public static final String TAG_APPLICATIONS = "applications";
    public static final String ATTR_CONTEXT_PATH = "context-path";
    public static final String ATTR_URL = "url";
    public static final String ATTR_TEMP_DIR = "temp-dir";
    public static final String ATTR_ENTERPRISE_APP_NAME = "application";
    public static final String ATTR_ENTERPRISE_APP_ID = "id";
    public static final String ATTR_ALT_DD = "alt-dd";

    protected Document m_doc;
    private ApplicationDeploymentInfo m_info;
    public static final String UNABLE_TO_PARSE_DOC = "15";
    public static final String UNABLE_TO_RETURN_STRING = "40";
    /**
     * Raised by both addArchives overloads when the lookup for the applications node returns
     * nothing.
     */
    public static final String UNABLE_TO_FIND_CONTAINER_RUNTIME = "60";

    public ServletContainerDeploymentDescriptor()
    {
        Document applicationsDoc = null;
        try
        {
            // Init DOM document and check for errors
            DocumentBuilder documentbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputStream is = new ByteArrayInputStream(BASE_DOC_STRING.getBytes());
            applicationsDoc = documentbuilder.parse(is);
            m_doc = applicationsDoc;
        }
        catch (Exception e)
        {
            throw new LocalizedIllegalStateException(CLASS, Integer.parseInt(UNABLE_TO_PARSE_DOC), e);
        }
    }

    /**
     * Only column 0 of each row is read, as the url attribute; a null array adds nothing.
     */
    public void addArchives(String deployments[][])
    {
        if (deployments != null)
        {
            Element webapp = null;

            Node appsNode = XPathUtils.getNodes(m_doc, TAG_APPLICATIONS).nextNode();
            if (appsNode != null)
            {
                for (int i = 0, iMax = deployments.length; i < iMax; i++)
                {
                    // build: <web-app url="${deploymentDescriptor}"/>
                    // append our URI to our Entries
                    webapp = m_doc.createElement(TAG_WEB_APPLICATION);
                    webapp.setAttribute(ATTR_URL, deployments[i][0]);
                    appsNode.appendChild(webapp);
                }
            }
            else
            {
                throw new LocalizedIllegalStateException(CLASS, Integer.parseInt(UNABLE_TO_FIND_CONTAINER_RUNTIME));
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
     * Each list item must be a DOM Element. Its attributes are copied onto a new web-app, with
     * temp-dir read under the name J2EEPartitionManager.ATTR_TEMP_DIR and written as temp-dir.
     */
    public void addArchives(List deployments)
    {
        if (m_doc != null && deployments != null)
        {
            Element webapp = null;

            String appName = null;
            String appId = null;
            if (m_info != null)
            {
                appName = m_info.getApplicationName();
                // Trimmed so that a whitespace-only name, for example three spaces, becomes empty
                // and later falls back to HPAS_DEFAULT.
                appName = appName.trim();
                appId = m_info.getApplicationId();
            }


            Node appsNode = XPathUtils.getNodes(m_doc, TAG_APPLICATIONS).nextNode();
            if (appsNode != null)
            {
                for (int i = 0, iMax = deployments.size(); i < iMax; i++)
                {
                    Element input = (Element)deployments.get(i);

                    webapp = m_doc.createElement(TAG_WEB_APPLICATION);

                    String value = input.getAttribute(ATTR_CONTEXT_PATH);

                    // context-path is written only when it is non-empty, so an input without it
                    // yields a web-app with no context-path attribute.
                    if (value != null && value.length() > 0)
                    {
                        webapp.setAttribute(ATTR_CONTEXT_PATH, value);
                    }
                    // url is always written; an absent url becomes an empty value because DOM
                    // getAttribute returns an empty string.
                    webapp.setAttribute(ATTR_URL, input.getAttribute(ATTR_URL));
                    value = input.getAttribute(J2EEPartitionManager.ATTR_TEMP_DIR);
                    // These null guards keep temp-dir and alt-dd always present, empty when the
                    // input lacks them.
                    if (value == null)
                    {
                        value = "";
                    }
                    webapp.setAttribute(ATTR_TEMP_DIR, value);
                    value = input.getAttribute(ATTR_ALT_DD);
                    if (value == null)
                    {
                        value = "";
                    }
                    webapp.setAttribute(ATTR_ALT_DD, value);
                    // A null or empty name, including one emptied by the trim above, is replaced
                    // by HPAS_DEFAULT.
                    if (appName != null && appName.length() > 0)
                    {
                        webapp.setAttribute(ATTR_ENTERPRISE_APP_NAME, appName);
                    }
                    else
                    {
                        webapp.setAttribute(ATTR_ENTERPRISE_APP_NAME, "HPAS_DEFAULT");
                    }
                    // id is always written, as the info's id or an empty string, so every web-app
                    // has an id attribute even when no info was set.
                    if (appId != null)
                    {
                        webapp.setAttribute(ATTR_ENTERPRISE_APP_ID, appId);
                    }
                    else
                    {
                        webapp.setAttribute(ATTR_ENTERPRISE_APP_ID, "");
                    }

                    appsNode.appendChild(webapp);
                }
            }
            else
            {
                throw new LocalizedIllegalStateException(CLASS, Integer.parseInt(UNABLE_TO_FIND_CONTAINER_RUNTIME));
            }
        }
    }
}
