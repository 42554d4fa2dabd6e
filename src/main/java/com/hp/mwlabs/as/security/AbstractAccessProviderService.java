/*
 * Loads an XML configuration document into security realms and named JAAS applications, each
 * application being an ordered array of login-module entries. Every realm and entry is registered
 * as a JMX model MBean so it can be managed at runtime. The add/remove methods edit the in-memory
 * maps, and commitConfig writes them back to the configuration URL in the same element layout that
 * loadXMLFile reads. setServiceContext must come before initializeService, which builds
 * everything; realms are loaded before applications so that realm references resolve. All maps are
 * shared under m_lock, and subclasses supply the actual subject, credential and access decisions.
 */
package com.hp.mwlabs.as.security;

import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mw.common.xml.DomUtils;
import com.hp.mw.csf.Configuration;
import com.hp.mw.csf.ConfigurationException;
import com.hp.mw.csf.ConfigurationListener;
import com.hp.mw.csf.ConfigurationManager;
import com.hp.mw.csf.Destroyable;
import com.hp.mw.csf.Initializable;
import com.hp.mw.csf.Reconfigurable;
import com.hp.mw.csf.Service;
import com.hp.mw.csf.ServiceContext;
import com.hp.mw.csf.ServiceException;
import com.hp.mw.csf.StateProvider;
import com.hp.mw.csf.States;
import com.hp.mw.jmx.modelmbean.ExtendedModelMBean;
import com.hp.mw.security.AccessProvider;
import com.hp.mw.security.AppConfigurationEntryBean;
import com.hp.mw.security.InvalidAppNameException;
import com.hp.mw.security.InvalidControlFlagException;
import com.hp.mw.security.InvalidRealmException;
import com.hp.mw.security.NullParameterException;
import com.hp.mw.security.Realm;
import com.hp.mw.security.RoleCallback;
import com.hp.mwlabs.common.util.ReaderWriterLock;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps container lifecycle (initialize, destroy, reconfigure) and configuration-change callbacks
 * around the abstract AccessProvider operations that a subclass implements.
 */
public abstract class AbstractAccessProviderService implements AccessProvider, Initializable, Destroyable, Service, Reconfigurable, ConfigurationListener {
    public static final String CLASS = AbstractAccessProviderService.class.getName();
    /**
     * Required name of the root element: loadXMLFile rejects any other root with code 100, and
     * saveXMLFile writes this name back as the root.
     */
    public static final String DOCUMENT_NAME = "access-provider-service";
    public static final String OPTION_REALM = "realm";
    public static final String OPTION_REALM_NAME = "realmName";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_VALUE = "value";
    public static final String ATTR_CLASSNAME = "class-name";
    public static final String ATTR_DATA_URL = "dataURL";
    public static final String ATTR_LOGIN_MODULE_CLASS = "login-module-class";
    public static final String ATTR_CONTROL_FLAG = "control-flag";
    public static final String ATTR_REALM_REF = "realm-ref";
    public static final String ATTR_DELEGATE_TO = "delegate-to";
    public static final String ELEMENT_REALM = "realm";
    public static final String ELEMENT_OPTION = "option";
    public static final String ELEMENT_APPLICATION = "application";
    public static final String ELEMENT_APP_CONFIG_ENTRY = "app-configuration-entry";
    public static final String APP_CONFIG_ENTRY_TYPE = "JAASLoginModule";
    public static final String REALM_TYPE = "SecurityRealm";
    public static final String ACCESS_PROVIDER_TYPE = "AccessProviderService";
    /**
     * In an options string this separates name=value pairs; a doubled separator stands for a
     * literal one inside a name or value.
     */
    public static final String OPTION_SEPERATOR = ";";
    /**
     * Temporary marker that getOptionsMapFromString puts in place of each doubled separator before
     * splitting, and turns back into a single separator afterwards.
     */
    public static final String SEPERATOR_DOS_CHAR = "##59##";
    /**
     * addJAASAppConfigEntry accepts exactly these four lower-case strings as a control flag; any
     * other spelling or case is rejected before the entry is built.
     */
    public static final String OPTIONAL_CONTROL_FLAG = "optional";
    public static final String REQUIRED_CONTROL_FLAG = "required";
    public static final String REQUISITE_CONTROL_FLAG = "requisite";
    public static final String SUFFICENT_CONTROL_FLAG = "sufficient";
    private LogChannel m_channel = LogChannelFactory.getChannel("security.other");
    /**
     * The document most recently passed to loadXMLFile.
     */
    private Document m_document;
    /**
     * Realm name to Realm instance, filled by loadRealms and addRealm; initializeService replaces
     * it with a new map on every (re)initialization.
     */
    private HashMap m_realms = null;
    /**
     * Application name to its AppConfigurationEntryBean array in configured order; an entry's
     * index in that array is also the suffix of its MBean name.
     */
    private HashMap m_applications = null;
    /**
     * Realm name to the name of the realm it delegates to; created lazily, so it stays null until
     * a delegation appears.
     */
    private HashMap m_delegations = null;
    /**
     * Realm name to the dataURL string exactly as configured; the realm itself holds the resolved
     * URL, and saveRealmOptions uses this map to write the configured form back.
     */
    private HashMap m_realmNameToDataUrls = null;
    private ServiceContext m_context;
    private Configuration m_config;
    /**
     * Set by reconfigureService and read by refresh, which rebuilds the service only while it is
     * true.
     */
    private boolean m_configurationChanged = false;
    /**
     * Guards the maps: mutating paths acquire it with -1 and getAppConfigurationEntry with 1.
     * Every path must release it, which is why several methods release by hand just before
     * throwing.
     */
    private ReaderWriterLock m_lock = new ReaderWriterLock();
    /**
     * Realm or entry bean to the ObjectName it was registered under, so the matching MBean can be
     * unregistered later.
     */
    private HashMap m_objectsToMBeans = null;
    /**
     * Root attributes of the last loaded document, copied onto the new root by saveXMLFile; null
     * until a document has been loaded.
     */
    private NamedNodeMap m_rootAttributes = null;
    /**
     * Callers get the live map, not a copy, so reads and changes through it bypass m_lock.
     */
    public HashMap getRealms() {
        return m_realms;
    }
    public HashMap getApplications() {
        return m_applications;
    }
    public HashMap getDelegations() {
        return m_delegations;
    }
    public ServiceContext getContext() {
        return m_context;
    }
    public ReaderWriterLock getLock() {
        return m_lock;
    }
    public LogChannel getChannel() {
        return m_channel;
    }
    /**
     * Replaces the realm, delegation and application contents with those of doc. Configuration
     * errors pass through as they are, and any other exception, including null pointers from
     * missing required attributes, becomes a ConfigurationException with code 101.
     */
    private void loadXMLFile(Document doc) throws ConfigurationException {
        m_lock.acquire(this, -1);
        // The maps are cleared rather than replaced, so references handed out by the getters stay
        // valid.
        if (m_applications != null) {
            m_applications.clear();
        }
        if (m_realms != null) {
            m_realms.clear();
        }
        if (m_delegations != null) {
            m_delegations.clear();
        }
        try {
            this.m_document = doc;
            Element root = this.m_document.getDocumentElement();
            // Rejects a document without a root element or with a root of another name before
            // anything is loaded.
            if ((root == null) || (root.getNodeName().equals(DOCUMENT_NAME) == false)) {
                throw new ConfigurationException(CLASS, 100);
            }
            m_rootAttributes = root.getAttributes();
            // Realms must be loaded first, because loadAppConfigurationEntry looks up each
            // realm-ref in m_realms.
            loadRealms(root);
            loadApplications(root);
        } catch (ConfigurationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new ConfigurationException(CLASS, 101, e);
        } finally {
            m_lock.release(this);
        }
    }
    /**
     * Builds one entry array per application element found anywhere below the root and stores it
     * through addJAASApplication.
     */
    private void loadApplications(Element root) throws ConfigurationException, InvalidAppNameException {
        NodeList nodelist = root.getElementsByTagName(ELEMENT_APPLICATION);
        for (int i = 0; i < nodelist.getLength(); i++) {
            Node node = nodelist.item(i);
            NamedNodeMap map = node.getAttributes();
            if (map != null) {
                Node namenode = map.getNamedItem(ATTR_NAME);
                // The name attribute is required; without it getNamedItem yields null and this
                // line throws, which loadXMLFile turns into code 101.
                String appName = namenode.getNodeValue();
                Vector appConfigs = new Vector();
                Node child = node.getFirstChild();
                // Every child node, including whitespace text, is passed on;
                // loadAppConfigurationEntry ignores anything that is not an
                // app-configuration-entry element.
                while (child != null) {
                    loadAppConfigurationEntry(child, appConfigs);
                    child = child.getNextSibling();
                }
                AppConfigurationEntryBean[] configArray = new AppConfigurationEntryBean[appConfigs.size()];
                for (int j = 0; j < appConfigs.size(); j++) {
                    configArray[j] = (AppConfigurationEntryBean) appConfigs.elementAt(j);
                }
                // A non-null array replaces any earlier application of the same name, so when two
                // application elements share a name the later one wins.
                this.addJAASApplication(appName, configArray);
            }
        }
    }
    /**
     * Converts one app-configuration-entry element into an AppConfigurationEntryBean and appends
     * it to v; any other node is ignored.
     */
    private void loadAppConfigurationEntry(Node appConfig, Vector v) throws ConfigurationException {
        String className = null;
        //realm name the entry references.
        String realmName = null;
        String nodeName = appConfig.getNodeName();
        if (nodeName.equals(ELEMENT_APP_CONFIG_ENTRY)) {
            NamedNodeMap attributes = appConfig.getAttributes();
            // login-module-class and control-flag are required attributes; a missing one causes a
            // null pointer that loadXMLFile reports as code 101.
            className = attributes.getNamedItem(ATTR_LOGIN_MODULE_CLASS).getNodeValue();
            String strControlFlag = attributes.getNamedItem(ATTR_CONTROL_FLAG).getNodeValue();
            // Verify that a valid controlFlag name has been
            // passed. If not, throw an exception.
            AppConfigurationEntry.LoginModuleControlFlag theLMCF = AppConfigurationEntryBean.stringToControlFlag(strControlFlag);
            if (theLMCF == null) {
                // An unrecognised flag string fails the whole load with code 106, naming the flag.
                throw new ConfigurationException(CLASS, 106, strControlFlag);
            }
            // realmRef is optional, this allows to use the
            // attribute if it's there.
            Node realmRefNode = attributes.getNamedItem(ATTR_REALM_REF);
            if (realmRefNode != null) {
                realmName = realmRefNode.getNodeValue();
            }
            Node child = appConfig.getFirstChild();
            HashMap p = new HashMap();
            // Collects option child elements as name/value strings; a later option with the same
            // name overwrites an earlier one.
            while (child != null) {
                String option = child.getNodeName();
                if (option.equals(ELEMENT_OPTION)) {
                    NamedNodeMap optionMaps = child.getAttributes();
                    String optionName = optionMaps.getNamedItem(ATTR_NAME).getNodeValue();
                    String optionValue = optionMaps.getNamedItem(ATTR_VALUE).getNodeValue();
                    p.put(optionName, optionValue);
                }
                child = child.getNextSibling();
            }
            if (realmName != null) {
                Object realm = m_realms.get(realmName);
                if (realm != null) {
                    // The realm object itself travels in the options under "realm", together with
                    // its name under "realmName", so a login module can reach it.
                    p.put(OPTION_REALM, realm);
                    p.put(OPTION_REALM_NAME, realmName);
                }
                // If the realm is unknown, just log a warning and leave
                // the realm options unset. Then it's up to the user to
                // either update the realm or clean up the configuration.
                else {
                    m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 110, CLASS);
                }
            }
            // realmName is kept on the bean even when the realm was unknown, so it is still
            // written back as realm-ref on save.
            AppConfigurationEntryBean an = new AppConfigurationEntryBean(className, theLMCF, p, realmName);
            v.add(an);
        }
    }
    /**
     * Creates, registers and starts one realm per realm element, then wires delegations.
     */
    private void loadRealms(Element root) throws ClassNotFoundException {
        NodeList realmList = root.getElementsByTagName(ELEMENT_REALM);
        // These variables live outside the loop, so a realm element lacking name or class-name
        // reuses the value read from the previous realm element.
        Class c = null;
        String className = null;
        String realmName = null;
        for (int i = 0; i < realmList.getLength(); i++) {
            Node node = realmList.item(i);
            NamedNodeMap map = node.getAttributes();
            if (map != null) {
                Node namenode = map.getNamedItem(ATTR_NAME);
                if (namenode != null) {
                    realmName = namenode.getNodeValue();
                }
                Node classnode = map.getNamedItem(ATTR_CLASSNAME);
                if (classnode != null) {
                    className = classnode.getNodeValue();
                }
                // The delegation is recorded from the attributes alone, before the realm class is
                // even loaded.
                Node delegatenode = map.getNamedItem(ATTR_DELEGATE_TO);
                if (delegatenode != null) {
                    String moreRealmName = delegatenode.getNodeValue();
                    if (m_delegations == null) {
                        m_delegations = new HashMap();
                    }
                    m_delegations.put(realmName, moreRealmName);
                }
                // Outside the try: an unknown class or a null class name ends the whole load,
                // which loadXMLFile reports as code 101.
                c =  Class.forName(className);
                Object realmObject = null;
                Realm realm = null;
                // Failures from here on are logged with code 18 and the loop moves on; steps
                // already done, such as MBean registration, are not undone.
                try {
                    if (c != null) {
                        realmObject = c.newInstance();
                        realm = (Realm) realmObject;
                    }
                    realm.setRealmName(realmName);
                    ExtendedModelMBean modelMBean = new ExtendedModelMBean(realm);
                    ObjectName name = ExtendedModelMBean.createName(m_context.getKernel().getEmbeddorName(), m_context.getFullName(), realmName, REALM_TYPE, null);
                    m_context.getAgent().registerMBean(modelMBean,  name);
                    m_objectsToMBeans.put(realm, name);
                    loadRealmOptions(node, realmName, realm);
                    // The realm goes into m_realms before startRealm, so a configuration callback
                    // arriving for it can already find it by name.
                    m_realms.put(realmName, realm);
                    startRealm(realmName, realm);
                } catch (Exception e) {
                    m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 18, realmName);
                }
            }
            // Runs after each realm element, so once the last element is processed every
            // delegation whose two realms both loaded has been wired, whatever their order in the
            // document.
            if (m_delegations != null) {
                Set set = m_delegations.entrySet();
                for (Iterator iter = set.iterator(); iter.hasNext();) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String loRealmName = (String) entry.getKey();
                    String hiRealmName = (String) entry.getValue();
                    Realm loRealm = (Realm) m_realms.get(loRealmName);
                    Realm hiRealm = (Realm) m_realms.get(hiRealmName);
                    // A delegation naming a realm that failed or does not exist is left unwired
                    // without any message.
                    if ((loRealm != null) && (hiRealm != null)) {
                        loRealm.setDelegateRealm(hiRealm);
                    }
                }
            }
        }
    }
    /**
     * Initializes a realm that is already in m_realms and listens for changes of its dataURL file.
     */
    private void startRealm(String realmName, Realm realm) throws MalformedURLException {
        initializeRealm(realm);
        // Get changes from the configfile
        String dataUrlStr = realm.getOption(ATTR_DATA_URL);
        if (dataUrlStr != null) {
            ConfigurationManager cmgr = m_context.getConfigurationManager();
            // Defaults to "10"; a value that is not an integer makes Integer.parseInt throw
            // NumberFormatException.
            String checkFreq = realm.getOption("checkConfigFrequency");
            if (checkFreq == null) {
                checkFreq = "10";
            }
            // The realm name is the handback object that configurationModified later receives to
            // find the realm.
            cmgr.addConfigurationListener(this, new URL(dataUrlStr), realmName, Integer.parseInt(checkFreq));
        }
    }
    /**
     * This method calls the <code>Realm.initialize()</code> method.
     * If a Realm implementation needs additional initialization,
     * it's probably best to override this method and call
     * <code>super.initializeRealm(realm)</code> first.
     * @param realm A reference a Realm object.
     */
    protected void initializeRealm(Realm realm) {
        realm.initialize();
    }
    /**
     * This method calls the <code>Realm.destroy()</code> method.
     * If a Realm implementation needs additional destruction,
     * it's probably best to override this method and call
     * <code>super.destroyRealm(realm)</code> last.
     * @param realm A reference to a Realm object.
     */
    protected void destroyRealm(Realm realm) {
		// Removes the listener that startRealm added; it matches on the same URL and on
		// getRealmName, so the realm's name must still be the one used at registration.
		String dataUrlStr = realm.getOption(ATTR_DATA_URL);
		if (dataUrlStr != null) {
			ConfigurationManager cmgr = m_context.getConfigurationManager();
			try {
				cmgr.removeConfigurationListener(this, new URL(dataUrlStr), realm.getRealmName());
			} 
			catch (MalformedURLException mue) {
				// Just don't do anything
			}
		}
        // The realm is destroyed only after its listener is gone, so no refresh callback reaches
        // it during destruction.
        realm.destroy();
    }
    /**
     * Returns our the <code>ServiceContext</code> object for this
     * service. Makes it easy for sub-classed services to access
     * internals.
     * @return the <code>ServiceContext</code> for this service.
     */
    protected ServiceContext getServiceContext() {
        return m_context;
    }
    /**
     * Copies option child elements of a realm element into the realm, resolving dataURL against
     * the configuration's location.
     */
    private void loadRealmOptions(Node realm, String realmName, Realm theRealm) throws MalformedURLException {
        NodeList options = realm.getChildNodes();
        // Declared outside the loop, so an option element missing one attribute reuses the value
        // from the previous option element.
        String optionName = null;
        String optionValue = null;
        for (int i = 0; i < options.getLength(); i++) {
            Node childNode = options.item(i);
            String name = childNode.getNodeName();
            if (name.equals(ELEMENT_OPTION) == true) {
                NamedNodeMap map = childNode.getAttributes();
                Node namenode = map.getNamedItem(ATTR_NAME);
                if (namenode != null) {
                    optionName = namenode.getNodeValue();
                }
                Node valuenode = map.getNamedItem(ATTR_VALUE);
                if (valuenode != null) {
                    optionValue = valuenode.getNodeValue();
                }
                if ((optionName != null) && (optionValue != null)) {
                    // If the option is the data URL then we have to do some fancy footwork.
                    if (optionName.equals(ATTR_DATA_URL)) {
                        //We need to save the data URL value for saving later.
                        if (m_realmNameToDataUrls == null) {
                            m_realmNameToDataUrls = new HashMap();
                        }
                        // The configured string is saved before resolution so that saving can
                        // restore it.
                        m_realmNameToDataUrls.put(realmName, optionValue);
                        // A malformed URL propagates to the try in loadRealms, where that realm's
                        // failure is logged.
                        optionValue = m_config.getRelativeURL(optionValue).toString();
                    }
                    theRealm.putOption(optionName, optionValue);
                }
            }
        }
    }
    /**
     * Serialises applications and realms into a new document and writes it as UTF-8 to the
     * configuration URL; always returns null.
     */
    private String saveXMLFile() throws ConfigurationException {
        String retStr = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        m_lock.acquire(this, -1);
        try {
            builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element root = doc.createElement(DOCUMENT_NAME);
            // If there were any attributes in the file retaining them is easy. This will get the access
            // service to behave just like all of our other services.
            for (int ii = 0; ii < m_rootAttributes.getLength(); ii++) {
                root.setAttribute(m_rootAttributes.item(ii).getNodeName(), m_rootAttributes.item(ii).getNodeValue());
            }
            doc.appendChild(root);
            // Applications are written before realms; this is harmless because loadXMLFile finds
            // realms with getElementsByTagName and loads them first regardless of order.
            saveApplications(doc, root);
            saveRealms(doc, root);
            // Writes through the configuration URL's own connection, so the URL's protocol handler
            // has to accept output; any failure becomes code 101.
            URLConnection connection = m_config.getURL().openConnection();
            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            try {
                DomUtils.writeDocument(doc, new BufferedWriter(wr), "UTF-8");
            } finally {
                wr.close();
            }
        } catch (Exception e) {
            throw new ConfigurationException(CLASS, 101, e);
        } finally {
            m_lock.release(this);
        }
        return retStr;
    }
    /**
     * Writes one realm element per entry of m_realms, with its runtime class name, any delegate-to
     * and its options.
     */
    private void saveRealms(Document doc, Element root) {
        Element child = null;
        String realmName = null;
        String realmClassName = null;
        String delegateRealmName = null;
        Realm realm = null;
        Set entrySet = m_realms.entrySet();
        for (Iterator iter = entrySet.iterator(); iter.hasNext();) {
            Map.Entry e = (Map.Entry) iter.next();
            realmName = (String) e.getKey();
            realm = (Realm) e.getValue();
            child = doc.createElement(ELEMENT_REALM);
            child.setAttribute(ATTR_NAME, realmName);
            // The runtime class is written, so a subclass instance is recorded under its own class
            // name.
            realmClassName = realm.getClass().getName();
            child.setAttribute(ATTR_CLASSNAME, realmClassName);
            if (m_delegations != null) {
                delegateRealmName = (String) m_delegations.get(realmName);
                //see if this realm needs to be handled.
                if (delegateRealmName != null) {
                    child.setAttribute(ATTR_DELEGATE_TO, delegateRealmName);
                }
            }
            saveRealmOptions(realm, realmName, doc, child);
            root.appendChild(child);
        }
    }
    /**
     * Writes each realm option as an option element, writing dataURL in its configured form rather
     * than the resolved one.
     */
    private void saveRealmOptions(Realm theRealm, String realmName, Document doc, Element child) {
        Element option = null;
        String optionName = null;
        String optionValue = null;
        // optValue is different from optionValue as the latter is the return value of the Realm's method
        // "getOption" and it maybe a relative url. OptValue is the string given to the derived Realm
        // instance in the initialization of the server and may have different content than the former.
        String optValue = null;
        Enumeration optionEnum = theRealm.getOptionKeys();
        while (optionEnum.hasMoreElements()) {
            optionName = (String) optionEnum.nextElement();
            optionValue = theRealm.getOption(optionName);
            if (optionName.equals(ATTR_DATA_URL)) {
                // Restores the configured text when the resolved value ends with it: configured
                // "users.xml" resolved to a value ending in "/users.xml" is written as
                // "users.xml"; otherwise the resolved value is kept.
                optValue = (String) m_realmNameToDataUrls.get(realmName);
                //gather the old data URL string
                if (optionValue.endsWith(optValue)) {
                    optionValue = optValue;
                    //switch optValue back to the old data URL string
                }
            }
            option = doc.createElement(ELEMENT_OPTION);
            option.setAttribute(ATTR_NAME, optionName);
            option.setAttribute(ATTR_VALUE, optionValue);
            child.appendChild(option);
        }
    }
    /**
     * Writes one application element per entry of m_applications, with one app-configuration-entry
     * child per bean in array order.
     */
    private void saveApplications(Document doc, Element root) {
        Element app = null;
        String name = null;
        AppConfigurationEntryBean[] appArray = null;
        Set keys = m_applications.keySet();
        String className = null;
        String controlFlag = null;
        String realmRef = null;
        Map options = null;
        Element configEntry = null;
        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            name = (String) iter.next();
            appArray = (AppConfigurationEntryBean[]) m_applications.get(name);
            app = doc.createElement(ELEMENT_APPLICATION);
            app.setAttribute(ATTR_NAME, name);
            for (int i = 0; i < appArray.length; i++) {
                AppConfigurationEntryBean ae = appArray[i];
                className = ae.getLoginModuleName();
                controlFlag = ae.getLoginModuleControlFlag();
                realmRef = ae.getRealmRef();
                options = ae.getOptions();
                configEntry = doc.createElement(ELEMENT_APP_CONFIG_ENTRY);
                // Null bean fields become missing attributes; a missing login-module-class or
                // control-flag will then fail the next load.
                if (className != null) {
                    configEntry.setAttribute(ATTR_LOGIN_MODULE_CLASS, className);
                }
                if (controlFlag != null) {
                    configEntry.setAttribute(ATTR_CONTROL_FLAG, controlFlag);
                }
                if (realmRef != null) {
                    configEntry.setAttribute(ATTR_REALM_REF, realmRef);
                }
                saveApplicationOptions(options, doc, configEntry);
                app.appendChild(configEntry);
            }
            root.appendChild(app);
        }
    }
    /**
     * Writes string-valued options as option elements; a null map writes none.
     */
    private void saveApplicationOptions(Map options, Document doc, Element configEntry) {
        Element element;//option node.
        if (options == null) {
            return;
        }
        Set optionSet = options.entrySet();
        Map.Entry se = null;
        Iterator iterator = optionSet.iterator();
        String key = null;
        Object value = null;
        while (iterator.hasNext()) {
            se = (Map.Entry) iterator.next();
            key = (String) se.getKey();
            value = se.getValue();
            // realmName and the Realm object itself are skipped because loadAppConfigurationEntry
            // rebuilds both from the realm-ref attribute.
            if (key.equals(OPTION_REALM_NAME) == true) {
                continue;
            } else if (!(value instanceof String)) {
                continue;
            }
            element = doc.createElement(ELEMENT_OPTION);
            if (element != null) {
                element.setAttribute(ATTR_NAME, key);
                element.setAttribute(ATTR_VALUE, (String) value);
                configEntry.appendChild(element);
            }
        }
    }
    /**
     * Writes the current configuration back to the service's
     * configuration URL.
     * @return always <code>null</code>.
     */
    public String commitConfig() throws ConfigurationException {
        String retStr = null;
        // saveXMLFile takes m_lock itself, so a commit waits for any in-progress change.
        retStr = saveXMLFile();
        return retStr;
    }
    /**
     * Registers an application with an empty entry array; a name that already exists is rejected
     * with code 15 and left unchanged.
     */
    public void addJAASApplication(String name) throws InvalidAppNameException {
        m_lock.acquire(this, -1);
        AppConfigurationEntryBean[] appConfig = (AppConfigurationEntryBean[]) m_applications.get(name);
        if (appConfig == null) {
            appConfig = new AppConfigurationEntryBean[0];
            m_applications.put(name, appConfig);
            m_lock.release(this);
        } else {
            m_lock.release(this);
            throw new InvalidAppNameException(CLASS, "15", name);
        }
    }
    /**
     * With null entries this defers to the one-argument form and its duplicate check; with an
     * array it stores the array, replacing any existing application of that name.
     */
    public void addJAASApplication(String name, AppConfigurationEntryBean[] configEntries) throws InvalidAppNameException {
        m_lock.acquire(this, -1);
        try {
            if (configEntries == null) {
                addJAASApplication(name);
            } else {
                m_applications.put(name, configEntries);
            }
        } finally {
            m_lock.release(this);
        }
    }
    /**
     * Unregisters the MBean of every entry of the application and then drops it; an unknown name
     * is rejected with code 15.
     */
    public void removeJAASApplication(String name) throws InvalidAppNameException {
        m_lock.acquire(this, -1);
        AppConfigurationEntryBean apps[] = (AppConfigurationEntryBean[]) m_applications.get(name);
        if (apps != null) {
            ObjectName objName = null;
            for (int ii = 0; ii < apps.length; ii++) {
                objName = (ObjectName) m_objectsToMBeans.get(apps[ii]);
                try {
                    // Entries without a recorded name pass null here; the exception is swallowed
                    // so removal still completes.
                    m_context.getAgent().unregisterMBean(objName);
                } catch (Exception e) {
                    // If this failed then we've got stray objects that nothing will reference.
                }
            }
            m_applications.remove(name);
            m_lock.release(this);
        } else {
            m_lock.release(this);
            throw new InvalidAppNameException(CLASS, "15", name);
        }
    }
    /**
     * Appends one login-module entry to an existing application and registers it as an MBean named
     * after the application and the entry's new index.
     */
    public void addJAASAppConfigEntry(String appName, String loginModuleClass, String flag, String realmName, String options) throws InvalidRealmException, InvalidControlFlagException, InvalidAppNameException, MBeanException, MalformedObjectNameException, NotCompliantMBeanException, InstanceAlreadyExistsException {
        m_lock.acquire(this, -1);
        // The flag is checked first, so an unknown application with a bad flag reports the flag
        // error.
        if ((flag.equals(OPTIONAL_CONTROL_FLAG) == false) && (flag.equals(REQUIRED_CONTROL_FLAG) == false) && (flag.equals(REQUISITE_CONTROL_FLAG) == false) && (flag.equals(SUFFICENT_CONTROL_FLAG) == false)) {
            m_lock.release(this);
            throw new InvalidControlFlagException(CLASS, "17", flag);
        }
        AppConfigurationEntryBean[] configEntries = (AppConfigurationEntryBean[]) m_applications.get(appName);
        if (configEntries != null) {
            Map optionsMap = getOptionsMapFromString(options);
            // A null realmName is allowed; a non-null one must name an existing realm or code 18
            // is thrown.
            if ((realmName != null) && (m_realms.get(realmName) == null)) {
                m_lock.release(this);
                throw new InvalidRealmException(CLASS, "18", realmName);
            }
            // As in loadAppConfigurationEntry, the realm object and its name go into the options.
            if (realmName != null) {
                // An empty or malformed options string gives null, so a map is created to hold the
                // realm entries.
                if (optionsMap == null) {
                    optionsMap = new Hashtable();
                }
                optionsMap.put(OPTION_REALM, m_realms.get(realmName));
                optionsMap.put(OPTION_REALM_NAME, realmName);
            }
            AppConfigurationEntry.LoginModuleControlFlag flagObject = AppConfigurationEntryBean.stringToControlFlag(flag);
            AppConfigurationEntryBean configEntryObj = new AppConfigurationEntryBean(loginModuleClass, flagObject, optionsMap, realmName);
            // A new array one longer is built, leaving the old array intact so it can be put back
            // if registration fails.
            AppConfigurationEntryBean[] newConfigEntries = new AppConfigurationEntryBean[configEntries.length + 1];
            System.arraycopy(configEntries, 0, newConfigEntries, 0, configEntries.length);
            newConfigEntries[newConfigEntries.length - 1] = configEntryObj;
            m_applications.put(appName, newConfigEntries);
            try {
                ExtendedModelMBean modelMbean = new ExtendedModelMBean(newConfigEntries[newConfigEntries.length - 1]);
                m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 102, CLASS);
                // The index is the entry's new position: with two existing entries of "app" the
                // new one is registered as "app.2".
                ObjectName name = ExtendedModelMBean.createName(m_context.getKernel().getEmbeddorName(), m_context.getFullName(), appName + "." + (newConfigEntries.length - 1), APP_CONFIG_ENTRY_TYPE, null);
                m_context.getAgent().registerMBean(modelMbean, name);
                m_objectsToMBeans.put(newConfigEntries[newConfigEntries.length - 1], name);
            } catch (MBeanException e) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 9, CLASS);
                // On any registration failure the previous array is restored and the exception
                // rethrown, so the application is left as it was.
                m_applications.put(appName, configEntries);
                throw e;
            } catch (MalformedObjectNameException de) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 14, CLASS);
                m_applications.put(appName, configEntries);
                throw de;
            } catch (NotCompliantMBeanException nc) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 10, CLASS);
                m_applications.put(appName, configEntries);
                throw nc;
            } catch (InstanceAlreadyExistsException ie) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 10, CLASS);
                m_applications.put(appName, configEntries);
                throw ie;
            } finally {
                m_lock.release(this);
            }
        } else {
            // An application that does not exist is rejected with code 16; it has to be created
            // with addJAASApplication first.
            InvalidAppNameException ie = new InvalidAppNameException(CLASS, "16", appName);
            m_lock.release(this);
            throw ie;
        }
    }
    /**
     * Parses "name=value;name=value" into a Hashtable, returning null for null, empty or malformed
     * input. Example "a=1;;;b=2" becomes "a=1" plus the marker plus ";b=2", which splits into
     * "a=1" plus the marker and "b=2", giving a mapped to "1;" and b mapped to "2".
     */
    private Map getOptionsMapFromString(String optionsString) {
        Hashtable optionsMap = null;
        if ((optionsString == null) || optionsString.equals("")) {
            return optionsMap;
        }
        optionsString = replaceThisWithThat(optionsString, OPTION_SEPERATOR + OPTION_SEPERATOR, SEPERATOR_DOS_CHAR);
        StringTokenizer tokenizer = new StringTokenizer(optionsString, OPTION_SEPERATOR);
        String token = null;
        String optionName = null;
        String optionValue = null;
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            // Only the first two "="-separated pieces are used, so "k=a=b" maps k to "a"; empty
            // pieces are skipped because StringTokenizer drops empty tokens.
            StringTokenizer subTokenizer = new StringTokenizer(token, "=");
            if (subTokenizer.hasMoreTokens()) {
                optionName = subTokenizer.nextToken();
            } else {
                // A token lacking a name or value discards every pair parsed so far and the result
                // is null.
                optionsMap = null;
                break;
            }
            if (subTokenizer.hasMoreTokens()) {
                optionValue = subTokenizer.nextToken();
            } else {
                optionsMap = null;
                break;
            }
            if (optionsMap == null) {
                optionsMap = new Hashtable();
            }
            optionsMap.put(replaceThisWithThat(optionName, SEPERATOR_DOS_CHAR, OPTION_SEPERATOR), replaceThisWithThat(optionValue, SEPERATOR_DOS_CHAR, OPTION_SEPERATOR));
        }
        return optionsMap;
    }
    /**
     * Replaces every occurrence of seperator, rescanning from the start after each replacement;
     * ";;;" with ";;" replaced by the marker becomes the marker followed by ";".
     */
    private String replaceThisWithThat(String source, String seperator, String replacementText) {
        String retString = source;
        int index = retString.indexOf(seperator);
        while (index > -1) {
            retString = retString.substring(0, index) + replacementText + retString.substring(index + seperator.length());
            index = retString.indexOf(seperator);
        }
        return retString;
    }
    /**
     * Creates a realm of className, applies options and delegation, registers its MBean and starts
     * it; name must be new and delegateTo, if given, must already exist.
     */
    public void addRealm(String name, String className, String delegateTo, String options) throws NullParameterException, InvalidRealmException, MBeanException, MalformedObjectNameException, NotCompliantMBeanException, InstanceAlreadyExistsException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        m_lock.acquire(this, -1);
        // Both values are put into the NullParameterException message so the caller sees which was
        // null.
        if ((name == null) || (className == null)) {
            StringBuffer parms = new StringBuffer();
            parms.append(name).append(", ").append(className);
            String parmStr = parms.toString();
            m_lock.release(this);
            throw new NullParameterException(CLASS, "21", parmStr);
        }
        Realm realmTest = (Realm) m_realms.get(name);
        if (realmTest != null) {
            m_lock.release(this);
            throw new InvalidRealmException(CLASS, "19", name);
        }
        //if delegateTo is non-null it has to be a valid realm's name.
        //If it's not valid, it is invalid.
        if (delegateTo != null) {
            realmTest = (Realm) m_realms.get(delegateTo);
            if (realmTest == null) {
                m_lock.release(this);
                throw new InvalidRealmException(CLASS, "18", delegateTo);
            }
        }
        try {
            // Class loading and instantiation exceptions propagate as declared; the finally block
            // still releases the lock.
            Class realmClass = Class.forName(className);
            Realm realm = (Realm) realmClass.newInstance();
            if (options != null) {
                // Options are applied before setRealmName and initialization, so the realm starts
                // with them in place.
                processRealmOptions(options, name, realm);
            }
            if (delegateTo != null) {
                processDelegateTo(name, delegateTo, realm);
            }
            realm.setRealmName(name);
            ExtendedModelMBean modelMBean = new ExtendedModelMBean(realm);
            ObjectName objName = ExtendedModelMBean.createName(m_context.getKernel().getEmbeddorName(), m_context.getFullName(), name, REALM_TYPE, null);
            m_context.getAgent().registerMBean(modelMBean, objName);
            m_objectsToMBeans.put(realm, objName);
            m_realms.put(name, realm);
            // A malformed dataURL here becomes code 18, after the realm has already been stored
            // and its MBean registered.
            startRealm(name, realm);
        } catch (MalformedURLException me) {
            throw new InvalidRealmException(CLASS, "18", name);
        } finally {
            m_lock.release(this);
        }
    }
    /**
     * Records the delegation for saving and wires it at once; addRealm has already checked that
     * delegateTo exists.
     */
    private void processDelegateTo(String name, String delegateTo, Realm newRealm) {
        if (m_delegations == null) {
            m_delegations = new HashMap();
        }
        m_delegations.put(name, delegateTo);
        Realm delegateToRealm = (Realm) m_realms.get(delegateTo);
        newRealm.setDelegateRealm(delegateToRealm);
    }
    /**
     * Parses the options string and puts each pair into the realm, resolving dataURL against the
     * configuration location.
     */
    private void processRealmOptions(String optionsString, String realmName, Realm realm) throws InvalidRealmException {
        Map optionsMap = getOptionsMapFromString(optionsString);
        // No options, or a malformed string, sets none.
        if (optionsMap == null) {
            return;
        }
        String key = null;
        Object value = null;
        Set optionsSet = optionsMap.entrySet();
        Iterator iterator = optionsSet.iterator();
        Map.Entry entry = null;
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            key = (String) entry.getKey();
            value = entry.getValue();
            if (key.equals(ATTR_DATA_URL)) {
                if (m_realmNameToDataUrls == null) {
                    m_realmNameToDataUrls = new HashMap();
                }
                // The configured string is recorded before resolution, mirroring loadRealmOptions.
                m_realmNameToDataUrls.put(realmName, value);
                try {
                    value = m_config.getRelativeURL((String) value).toString();
                } catch (MalformedURLException me) {
                    // A dataURL that cannot be resolved rejects the realm with code 18.
                    throw new InvalidRealmException(CLASS, "18", realmName);
                }
            }
            realm.putOption(key, (String) value);
        }
    }
    /**
     * Drops the realm from m_realms and unregisters its MBean; a null name does nothing and an
     * unknown name gives code 18.
     */
    public void removeRealm(String name) throws InvalidRealmException {
        m_lock.acquire(this, -1);
        if (name != null) {
            Realm realm = (Realm) m_realms.get(name);
            if (realm == null) {
                m_lock.release(this);
                throw new InvalidRealmException(CLASS, "18", name);
            }
            // destroyRealms later only visits realms still in m_realms, so a realm removed here is
            // not passed to destroyRealm by it.
            m_realms.remove(name);
            ObjectName objName = (ObjectName) m_objectsToMBeans.get(realm);
            try {
                m_context.getAgent().unregisterMBean(objName);
            } catch (Exception e) {
                // Nothing more can be done if the realm's MBean couldn't be unregistered.
            }
        }
        m_lock.release(this);
    }
    /**
     * Removes the entry at index and renumbers the rest. With [e0, e1, e2] and index 1, "app.1"
     * and "app.2" are unregistered, the array becomes [e0, e2], and e2 is registered again as
     * "app.1".
     */
    public void removeJAASAppConfigEntry(String appName, int index) {
        m_lock.acquire(this, -1);
        try {
            AppConfigurationEntryBean[] configEntries = (AppConfigurationEntryBean[]) m_applications.get(appName);
            // An unknown application gives a null array and a NullPointerException here, which is
            // not caught but still releases the lock.
            AppConfigurationEntryBean[] newEntries = removeArrayElement(configEntries, index);
            // The entries from index on are unregistered; those left are registered again under
            // "<app>.<index>" of their new index.
            for (int i = index; i < configEntries.length; i++) {
                ObjectName name = (ObjectName) m_objectsToMBeans.get(configEntries[i]);
                try {
                    m_context.getAgent().unregisterMBean(name);
                } catch (Exception e) {
                    // Something bad happened but if this failed we can't do anything about it.
                }
            }
            // Removing the last entry removes the whole application rather than keeping an empty
            // array.
            if (newEntries.length > 0) {
                m_applications.put(appName, newEntries);
                buildInfo(appName, index);
            } else {
                //There are no entries left so this application should probably be deleted too.
                m_applications.remove(appName);
            }
        } catch (ConfigurationException ce) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 10, CLASS);
        } finally {
            m_lock.release(this);
        }
    }
    /**
     * Returns the JAAS entries for configName, or null if no application has that name; only works
     * while the service is running.
     */
    public synchronized AppConfigurationEntry[] getAppConfigurationEntry(String configName) {
        AppConfigurationEntry[] entries = null;
        // The context must also be a StateProvider, or this cast throws ClassCastException.
        if (((StateProvider) this.m_context).getState().equals(States.STATE_RUNNING)) {
            m_lock.acquire(this, 1);
            AppConfigurationEntryBean[] configs = (AppConfigurationEntryBean[]) m_applications.get(configName);
            if (configs == null) {
                m_lock.release(this);
                return null;
            }
            entries = new AppConfigurationEntry[configs.length];
            for (int i = 0; i < entries.length; i++) {
                // Each bean produces a new array element, so the caller gets its own array even
                // though the beans are shared.
                entries[i] = configs[i].getEntry();
            }
            m_lock.release(this);
        } else {
            m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 301);
            // Outside the running state the call is logged with code 301 and fails with a
            // SecurityException.
            throw new SecurityException("Service not ready");
        }
        return entries;
    }
    /**
     * Rebuilds the whole service from configuration when reconfigureService has flagged a change:
     * every MBean is unregistered, realms are destroyed, then initializeService runs.
     */
    public synchronized void refresh() {
        m_lock.acquire(this, -1);
        try {
            if (m_configurationChanged == true) {
                m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 301);
                m_context.getAgent().unregisterMBeans();
                destroyRealms();
                this.initializeService();
            }
        } catch (ServiceException se) {
            // An initialization failure is only logged, with code 300, leaving whatever state
            // initializeService had reached.
            m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 300);
        } finally {
            m_lock.release(this);
        }
    }
    /**
     * Builds fresh maps, loads realms and applications from a cloned configuration, and registers
     * this service's own MBean and then one MBean per application entry.
     */
    public void initializeService() throws ServiceException {
        m_lock.acquire(this, -1);
        try {
            // Need to create all the applications and realms and register them against the MBeanServer.
            m_applications = new HashMap();
            m_realms = new HashMap();
            m_objectsToMBeans = new HashMap();
            try {
                // The configuration is cloned while holding the context's monitor, so the service
                // works on its own copy.
                synchronized (m_context) {
                    m_config = m_context.cloneConfiguration();
                }
            } catch (ConfigurationException e) {
                // A failed clone is only printed; m_config keeps its previous value, and if it was
                // never set the next line throws and the failure becomes code 103.
                e.printStackTrace();
            }
            loadXMLFile(m_config.getDocument());
            ExtendedModelMBean modelMBean = new ExtendedModelMBean(this);
            ObjectName name = ExtendedModelMBean.createName(m_context.getKernel().getEmbeddorName(), m_context.getFullName(), ACCESS_PROVIDER_TYPE, null);
            m_context.getAgent().registerMBean(modelMBean, name);
            // Hook the appConfigurationEntries to the MBeanServer.
            Iterator appIterator = m_applications.keySet().iterator();
            String appName = null;
            while (appIterator.hasNext()) {
                appName = (String) appIterator.next();
                // Starting at 0 registers every entry of every application under "<app>.<index>".
                buildInfo(appName, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
			throw new ServiceException(CLASS, 103, e, CLASS);
        } finally {
            m_lock.release(this);
        }
    }
    /**
     * Unregisters every MBean and destroys all realms; any Throwable becomes a ServiceException
     * with code 105.
     */
    public void destroyService() throws ServiceException {
        try {
            m_context.getAgent().unregisterMBeans();
            destroyRealms();
        } catch (Throwable t) {
            throw new ServiceException(CLASS, 105, t, CLASS);
        }
    }
    /**
     * Passes each realm still in m_realms to destroyRealm, which also removes its dataURL
     * listener.
     */
    private void destroyRealms() {
        if (m_realms != null) {
            Set realmSet = m_realms.entrySet();
            Iterator realmIterator = realmSet.iterator();
            Map.Entry mapEntry = null;
            while (realmIterator.hasNext()) {
                mapEntry = (Map.Entry) realmIterator.next();
                String realmName = (String) mapEntry.getKey();
                // The realms have to be destroyed on an orderly shutdown.
                destroyRealm((Realm) mapEntry.getValue());
            }
        }
    }
    public void setServiceContext(ServiceContext cxt) {
        m_context = cxt;
    }
    /**
     * Registers entries[first] onward under "<app>.<index>"; the first failure stops the loop and
     * is thrown as code 1, leaving earlier registrations in place.
     */
    private void buildInfo(String appName, int first) throws ConfigurationException {
        AppConfigurationEntryBean[] entries = (AppConfigurationEntryBean[]) m_applications.get(appName);
        for (int i = first; i < entries.length; i++) {
            try {
                ExtendedModelMBean modelMbean = new ExtendedModelMBean(entries[i]);
                m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 102, CLASS);
                ObjectName name = ExtendedModelMBean.createName(m_context.getKernel().getEmbeddorName(), m_context.getFullName(), appName + "." + i, APP_CONFIG_ENTRY_TYPE, null);
                m_context.getAgent().registerMBean(modelMbean, name);
                m_objectsToMBeans.put(entries[i], name);
            } catch (Exception e) {
                throw new ConfigurationException(CLASS, 1, e);
            }
        }
    }
    /**
     * Only sets the flag; the rebuild itself happens on the next refresh call.
     */
    public void reconfigureService() {
        m_configurationChanged = true;
    }
    /**
     * Copies all but one element, shifting later ones down by one: length 3 and index 1 copies
     * old[0] to new[0] and old[2] to new[1]. An index outside the array makes the last copy
     * overflow, and an empty array fails on the negative length.
     */
    private AppConfigurationEntryBean[] removeArrayElement(AppConfigurationEntryBean[] oldArray, int index) {
        AppConfigurationEntryBean[] newArray = new AppConfigurationEntryBean[oldArray.length - 1];
        boolean found = false;
        for (int i = 0; i < oldArray.length; i++) {
            if (index != i) {
                newArray[i - ((found == true) ? (1) : (0))] = oldArray[i];
            } else {
                found = true;
            }
        }
        return newArray;
    }
    /**
     * Called back for a realm's dataURL file with the realm name as handback. The realm refreshes
     * only if its last-modified time is earlier than the configuration's timestamp, and names no
     * longer in m_realms are ignored.
     */
    public void configurationModified(Configuration config, Object realmName) {
		Realm realm = (Realm) m_realms.get((String) realmName);
		
		if (realm != null) {
			if (realm.getLastModifiedTimeStamp() < config.getTimestamp()) {
				realm.refresh();
			}
		}
    }
    /**
     * Points every entry of the application at realmName, updating realm-ref and the realm and
     * realmName options; an unknown application does nothing, and this method does not take
     * m_lock.
     */
    public void changeRealmForJAASApplication(String applicationName, String realmName) {
        Object[] config = (Object[]) m_applications.get(applicationName);
        if (config != null) {
            AppConfigurationEntryBean entry = null;
            Map options = null;
            for (int ii = 0; ii < config.length; ii++) {
                entry = (AppConfigurationEntryBean) config[ii];
                entry.setRealmRef(realmName);
                options = entry.getOptions();
                // The realm name is not checked here, so an unknown name stores whatever
                // m_realms.get returns for it.
                options.put(OPTION_REALM, m_realms.get(realmName));
                options.put(OPTION_REALM_NAME, realmName);
                entry.setOptions(options);
            }
        }
    }
    public String[] getAllJAASApplications() {
        Set applicationSet = m_applications.keySet();
        return this.getStringArrayFromCollection(applicationSet);
    }
    public String[] getAllRealmNames() {
        Set realmNameSet = m_realms.keySet();
        return this.getStringArrayFromCollection(realmNameSet);
    }
    /**
     * A null collection gives an empty array rather than null.
     */
    protected String[] getStringArrayFromCollection(Collection coll) {
        String[] newArray = null;
        if (coll != null) {
            newArray = (String[]) coll.toArray(new String[] {
            });
        } else {
            newArray = new String[0];
        }
        return newArray;
    }
    /**
     * Delegates to the five-argument form with allowedByDefault set to true.
     */
    public boolean isAccessAllowed(Object acl, Object resource, RoleCallback roleCallback, Subject subject) {
        return isAccessAllowed(acl, resource, roleCallback, subject, true);
    }
    /**
     * Subclasses implement these: mapping between subjects and propagation tokens, role and
     * principal lookup, and the access decisions; this class only manages the configuration they
     * run on.
     */
    public abstract Subject getSubjectForPropagationToken(Object propToken);

    public abstract Object getPropagationTokenForSubject(Subject subject);

    public abstract Subject getSubjectForRole(String role, Subject subject);

    public abstract Object getPrimaryCredential(Subject subject);

    public abstract Principal getPrimaryPrincipal(Subject subject);

    public abstract boolean isAccessAllowed(Object acl, Object resource, RoleCallback roleCallback, Subject subject, boolean allowedByDefault);

    public abstract Object getACLForResource(Object resource, RoleCallback callback);

    public abstract boolean isUserInRoles(Subject subject, String[] roles);

    public abstract boolean isUserInRole(Subject subject, String role);
}
