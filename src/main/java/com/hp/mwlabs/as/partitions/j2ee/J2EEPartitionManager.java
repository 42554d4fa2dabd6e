/*
 * Turns a configuration document that lists RAR, JAR, WAR and EAR archives into deploy and
 * undeploy calls on per-container deployment targets, and tracks each EAR application as an MBean
 * and a cached descriptor. Each configure call compares the new document with the one kept from
 * the previous call, matching nodes by their url attribute, and sends added, newer or changed
 * archives to deployment and removed ones to undeployment. Plain archives go to one container type
 * each. An EAR is split into its modules by its descriptor and deployed container by container,
 * rolled back on failure and removed in reverse order. Web context roots and temp directories set
 * in the EAR's configuration are cached first, so the module elements built during deployment can
 * carry them. Callers can later list or check deployed URLs and remove older versions of an
 * application.
 */
package com.hp.mwlabs.as.partitions.j2ee;

import com.hp.mw.common.lang.LocalizedIllegalArgumentException;
import com.hp.mw.common.lang.LocalizedIllegalStateException;
import com.hp.mw.common.net.URLUtils;
import com.hp.mw.common.util.jar.JarUtils;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.hp.mw.common.xml.DomUtils;
import com.hp.mw.common.xml.XPathUtils;
import com.hp.mw.csf.Agent;
import com.hp.mw.jmx.modelmbean.ExtendedModelMBean;
import com.hp.mwlabs.as.partitions.j2ee.dd.DeploymentDescriptor;
import com.hp.mwlabs.as.partitions.j2ee.dd.ModuleDescriptor;
import com.hp.mwlabs.as.partitions.j2ee.dd.ModuleDescriptors;
import com.hp.mwlabs.as.partitions.j2ee.dd.SecurityRole;
import com.hp.mwlabs.as.partitions.j2ee.dd.SecurityRoles;
import com.hp.mwlabs.as.partitions.j2ee.deployment.DeploymentTarget;
import com.hp.mwlabs.as.partitions.j2ee.descriptors.ContainerDeploymentDescriptor;
import com.hp.mwlabs.as.partitions.j2ee.descriptors.ContainerDeploymentDescriptorFactory;
import com.hp.mwlabs.as.services.J2EEServiceTypes;
import com.hp.mwlabs.as.services.classloader.ApplicationClassLoaderManager;
import com.hp.mwlabs.as.util.TempDirectoryManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Besides the kept document, instances hold caches that outlive a single configure call:
 * descriptors per EAR and context roots and temp directories per web module. Only configure is
 * synchronized.
 */
public class J2EEPartitionManager {
	

    
    /**
     * Passed as the first argument of every localized exception thrown here.
     */
    private static final String CLASS = J2EEPartition.class.getName();
	
    private Logger m_logger;
    public static final String ATTR_APPLICATION="application";
    public static final String ATTR_RELOAD_ON_ARCHIVE_MOD = "reload-on-archive-mod";
    public static final String ATTR_URL = "url";
    public static final String ATTR_MIME_TYPE = "mime-type";
    public static final String ATTR_TIMESTAMP = "timestamp";
    public static final String ATTR_CONTEXT_PATH = "context-path";
    public static final String ATTR_TEMP_DIR = "temp-directory";
    
    public static final String ATTR_ALT_DD = "alt-dd";
    public static final String ATTR_WEB_URI = "uri";//used in EAR doc
    public static final String ATTR_APP_ID="id"; 
    
    public static final String TAG_EAR = "ear";
    public static final String TAG_WAR = "war";
    public static final String TAG_JAR = "jar";
    public static final String TAG_RAR = "rar";    
    public static final String TAG_WEB_APP = "web-app";    
    public static final String TAG_J2EE_PARTITION = "j2ee-partition-service";    

    // must be the same dimension and in the same order as m_containerTypes
    private String[] m_nodeTypes = { TAG_RAR, 
                                   TAG_JAR, 
                                   TAG_WAR, 
                                   TAG_EAR };

    /**
     * The index order also sets the order in which an EAR's modules reach containers: connector,
     * EJB, servlet, then J2EE on deployment, and the reverse on undeployment.
     */
    private String[] m_containerTypes = {J2EEServiceTypes.CONNECTOR,
                                         J2EEServiceTypes.EJB,
                                         J2EEServiceTypes.SERVLET, 
                                         J2EEServiceTypes.J2EE};
                                                                 
    /**
     * Used to register this manager and one ApplicationInfo MBean per deployed EAR, and to query
     * and unregister those MBeans.
     */
    private Agent m_mbeanServer;
    private String m_partitionName="kernel.J2EE";	
    
    // the manager's old configuration document 
    private Document m_currentConfigDoc;
    
    // ear urls to dd objects
    private HashMap m_dds;   
    
    // used to resolve context roots for java based applications (they are packaged into EARs)
    private HashMap m_webAppRoots;  
    /**
     * Keyed the same way as m_webAppRoots. Entries are added only when a temp directory is
     * configured and not empty.
     */
    private HashMap m_webTempDirs;  
    
    /**
     * Supplies the DeploymentTarget for a container type. A type with no target is logged and
     * counted as a success, not a failure.
     */
    private DeploymentTargetRepository m_repository;
    /**
     * May stay null for undeployment, which then skips class loader cleanup.
     * purgePreviousApplicationVersions reads it without a null check.
     */
    private ApplicationClassLoaderManager m_applicationClassLoaderMgr;
    
    
    /**
     * JMX domain shared by the manager's own MBean and by every ApplicationInfo MBean.
     */
    private String m_domain;    
    
    /**
     * A null Agent is refused at once. A null logger falls back to the default channel. The
     * manager registers itself as an MBean before the constructor returns, so the logger must
     * already be set when registerMBean runs.
     */
    public J2EEPartitionManager(Agent mbeanServer, String domain, String partitionName,
           Logger logger, DeploymentTargetRepository repository)
    {	
        if(mbeanServer==null){
            throw new LocalizedIllegalArgumentException(CLASS, "nullMbeanserver");
        }                
        
        m_domain=domain;
        m_mbeanServer=mbeanServer;    
        m_partitionName=partitionName;
        
        m_repository = repository;
        
        if (logger == null) {
            m_logger = LogChannelFactory.getChannel().getLogger();
        }
        else {
            m_logger = logger;
        }
        
        registerMBean(domain);   
    }
    
    /**
     * Registers this object under name=<partition>.manager,type=AppIdManager in the given domain.
     * Any failure, such as a name already in use, is only logged, and construction goes on.
     */
    private void registerMBean(String domain){
        if(m_mbeanServer!=null){
            try
            {
                Hashtable table = new Hashtable();
                table.put("name", m_partitionName+".manager");
                table.put("type", "AppIdManager");
                
                ObjectName objectName = new ObjectName(domain, table);
                m_mbeanServer.registerMBean(new ExtendedModelMBean(this), objectName);
            }
            catch (Exception e)
            {
               m_logger.warn("unableToRegisterMBean", this, e);
            } 
        }
    }
    
    /**
     * Must be called before purgePreviousApplicationVersions, and before undeployments that should
     * also drop application class loaders.
     */
    public void setApplicationClassLoaderManager(ApplicationClassLoaderManager applicationClassLoaderMgr)
    {
       m_applicationClassLoaderMgr = applicationClassLoaderMgr;
    }
    
    /**
     * A null document only logs a warning, yet it still replaces the kept document. The next call
     * then finds no previous document and deploys every archive it lists. A failure in any archive
     * surfaces as an exception only after the new document has been stored.
     */
    public synchronized void configure(Document newConfigDoc){    	      
        
        boolean success = true;
        
        if(newConfigDoc==null){
            m_logger.warn("nullConfigDoc");
        }else {
           // Runs before both passes because getDeploymentElements reads the cached roots and temp
           // directories while EAR modules are deployed.
           setConfiguredContextRoots(newConfigDoc);
            if(m_currentConfigDoc!=null){                  
                // Compound &= always evaluates its right side, so the second pass runs even when
                // this one has failed.
                success &= processExistingArchives(newConfigDoc);
            }
            
            success &= processNewArchives(newConfigDoc);       
        }
        m_currentConfigDoc=newConfigDoc;       
        
        if(!success){
            throw new LocalizedIllegalStateException(CLASS, "someDeploymentsFailed");
        }
    }
    
    /**
     * Passes the previous document as currentDoc and the new one as oldDoc, with the flag true,
     * once per node type. Previous archives with no url match in the new document are undeployed.
     */
    private boolean processExistingArchives(Document newConfigDoc){
        
        boolean success=true;
        for(int i=0, length=m_nodeTypes.length; i<length; i++){
            success &= processArchiveNodes(m_currentConfigDoc, newConfigDoc, m_nodeTypes[i], m_containerTypes[i], true);
        }
        return success;
    }
    
    /**
     * Passes the new document as currentDoc and the previous one, possibly null, as oldDoc, with
     * the flag false. Archives missing from the previous document, or all of them when it is null,
     * are deployed.
     */
    private boolean processNewArchives(Document newConfigDoc){
        
        boolean success=true;   
        for(int i=0, length=m_nodeTypes.length; i<length; i++){
            success &= processArchiveNodes(newConfigDoc, m_currentConfigDoc, m_nodeTypes[i], m_containerTypes[i], false);
        }
        return success;
    }
  
    /**
     * Walks the currentNodeType nodes of currentDoc and looks each up in oldDoc by url. Matching
     * nodes are collected into a deploy list and an undeploy list, which are then sent to
     * containerType: plain archives go straight to the container, and EARs go through deployEars
     * or undeployEars. Returns false if any container call reported failure.
     */
    private boolean processArchiveNodes(Document currentDoc, Document oldDoc, String currentNodeType, 
                                        String containerType, boolean currentDocIsNewConfigDoc){         
                                        
        boolean success = true; 
        ArrayList deploy = null; 
        ArrayList undeploy = null;  
        
        NodeIterator nodeIterator = XPathUtils.getNodes(currentDoc,currentNodeType);
        
        Element currentNode = null;
        Element oldNode=null;
        
        if(nodeIterator!=null){
            while((currentNode= (Element) nodeIterator.nextNode())!=null){
                
                long newTimestamp=0;
                String currentURL= currentNode.getAttribute(ATTR_URL);
                
                // A missing or unparsable timestamp counts as 0. getAttribute gives an empty
                // string for a missing attribute, and parsing that throws.
                try{ newTimestamp=Long.parseLong( currentNode.getAttribute(ATTR_TIMESTAMP) ); } catch(Exception e){ }
                long oldTimestamp=0;
                // Matching is by the url attribute as written, so both documents must give the
                // same text for the same archive.
                oldNode = (Element) XPathUtils.getNodeWithAttributeValue(oldDoc, currentNodeType, ATTR_URL, currentURL);
                
                if(oldNode!=null){
                    try{ oldTimestamp=Long.parseLong( oldNode.getAttribute(ATTR_TIMESTAMP) ); } catch(Exception e){ }
                }
                // this is to help determine whether the already deployed archives that come into the
                // new document should be restarted or not
                boolean attributesChanged= attributesChanged(currentNode, oldNode);
                
                // A node is deployed when oldDoc is null, when it has no match on the pass with
                // the flag false, when its timestamp is larger than its match's (1200 against 1100
                // deploys, equal values do not), or when any non-timestamp attribute differs.
                if( (oldDoc==null) || //manager either just started or the archives had been undeployed
                    (!currentDocIsNewConfigDoc && oldNode==null) ||
                    (oldNode!=null && newTimestamp > oldTimestamp) || 
                    attributesChanged){
                    
                   if(deploy==null){
                       deploy=new ArrayList<Element>();
                   }
                   deploy.add(currentNode);
                 }else{                
                   // Only the pass with the flag true undeploys, and only nodes with no url match
                   // in a non-null oldDoc.
                   if(currentDocIsNewConfigDoc && (oldDoc!=null) && (oldNode==null) ){
                       if(undeploy==null){
                          undeploy=new ArrayList<Element>();
                       }    
                       
                       if(J2EEServiceTypes.J2EE.equals(containerType)){
                           // Without an id, undeployEars treats the EAR as every version of the
                           // application: it removes all of its class loaders and MBeans and drops
                           // its cached descriptor. This edits the node inside the document it
                           // came from.
                           currentNode.removeAttribute(ATTR_APP_ID);                           
                       }
                       undeploy.add(currentNode);
                   }
                }      
            }             
            
            if(deploy!=null){
                
                   if(!J2EEServiceTypes.J2EE.equals(containerType)){
                      // deploy the archives one-by-one just to log the failure/success if needed
                      int archivesCount = deploy.size();
                      for(int i=0;i<archivesCount;i++){
                          // One descriptor per archive, so a failing archive neither blocks the
                          // others nor hides which one failed.
                          boolean unitSuccess=deploy(Collections.singletonList(deploy.get(i)), null, containerType);     
                          if(!unitSuccess){
                              m_logger.info("deploymentFailed", deploy.get(i).toString(), containerType);
                          }else{
                              m_logger.info("deploymentSucceeded", deploy.get(i).toString(), containerType);
                          }
                          success&=unitSuccess;
                      }
                }else {
                    // EARs are split into modules per container inside deployEars rather than
                    // being handed to a single container.
                    success &= deployEars(deploy);
                } 
            }
            
            if(undeploy!=null){
                
               if(J2EEServiceTypes.J2EE.equals(containerType)){               
                  success &= undeployEars(undeploy);
               }else {
                  // Plain archives are undeployed in one batch, so the log reports on the whole
                  // list. From here on, success also reflects the deploy step above.
                  success &= undeploy(undeploy, null, containerType);      
                  if(!success){
                      m_logger.info("undeploymentFailed", undeploy.toString(), containerType);                
                  }else {
                      m_logger.info("undeploymentSucceeded", undeploy.toString(), containerType);
                  }
               }
            }
        }
        
        return success;
    }
    
    /**
     * Compares the two nodes' attribute tables after removing the timestamp from both, so a
     * timestamp-only change is left to the timestamp test. Returns false when either node is null,
     * so an unmatched node never counts as changed.
     */
    private boolean attributesChanged(Element currentNode, Element oldNode){ 
        
        boolean result=false;
        
        if(currentNode!=null){
            if(oldNode!=null){
                Hashtable currentAttributes=DomUtils.getAttributes(currentNode);
                // the timestamp alone does not count as an attribute change
                currentAttributes.remove(ATTR_TIMESTAMP);
                Hashtable oldAttributes=DomUtils.getAttributes(oldNode);
                oldAttributes.remove(ATTR_TIMESTAMP);
                
                result=!currentAttributes.equals(oldAttributes);
            }      
        }
        return result;
    }

    /**
     * Wraps the archive elements, and EAR info when one is given, in a container descriptor and
     * passes its text to the target for containerType. The result is the target's answer. A thrown
     * error gives false, while a missing target gives true. A null list does nothing and returns
     * true.
     */
    private boolean deploy(List deploy, ApplicationDeploymentInfo earInfo, String containerType){
                                
        boolean success=true;
        
        if(deploy!=null){
           ContainerDeploymentDescriptor containerDD = ContainerDeploymentDescriptorFactory.createContainerDescriptor(containerType);
           String ddString=null;
           // If the factory has no descriptor for the type, the target receives a null string.
           if(containerDD!=null){
              containerDD.setApplicationInfo(earInfo);
              containerDD.addArchives(deploy);
              ddString=containerDD.toString();
           }
  
           DeploymentTarget target = m_repository.getDeploymentTarget(containerType);
            if(target !=null ){
                try {
                    success = target.deployArchives(ddString);
                } catch (Throwable e) {
                    m_logger.error("deploymentFailed", deploy.toString(), containerType);
                    success=false;
                } 
            }else{
                m_logger.warn("20", containerType);    
            }
       }        
       return success;        
    }
   
   /**
    * Mirrors deploy, with two differences: a missing container descriptor throws instead of
    * passing null, and the caught error is included in the log entry.
    */
   private boolean undeploy(List undeploy, ApplicationDeploymentInfo earInfo, String containerType){
        
                           
        boolean success = true;
        
        if(undeploy!=null){
           ContainerDeploymentDescriptor containerDD = ContainerDeploymentDescriptorFactory.createContainerDescriptor(containerType);
           if (containerDD == null) {
               throw new LocalizedIllegalStateException(CLASS, Integer.parseInt("22"));
           }
           containerDD.setApplicationInfo(earInfo);
           containerDD.addArchives(undeploy);
           String ddString=containerDD.toString();
           
           DeploymentTarget target = m_repository.getDeploymentTarget(containerType);   
           if(target !=null ){
                try
                {
                   success = target.undeployArchives(ddString);
                }
                catch (Throwable e)
                {
                   m_logger.error("undeploymentFailed", undeploy.toString(), containerType, e);
                   success=false;
                }             
           }else{
               m_logger.warn("20", containerType);   
           }
       }
       
       return success;
    }   
   
   
    /**
     * For each EAR, builds and caches its descriptor, then deploys its modules container by
     * container in m_containerTypes order. On success it registers an ApplicationInfo MBean; on
     * failure it rolls the containers back. A failure is logged, and success is reset after the
     * rollback, so later EARs still run and the method returns true. An EAR whose descriptor
     * cannot be built is only logged.
     */
    private boolean deployEars(ArrayList ears){   
                                 
        boolean success = true;
        
        if(ears!=null){
            int endIndex= ears.size();
            
            for(int i=0;i<endIndex;i++){
                Element currentNode = (Element) ears.get(i);
                
                if(currentNode!=null){    
                    DeploymentDescriptor dd = createDeploymentDescriptor( currentNode);                
                    
                    if(dd!=null){
                        logDeploymentInfo(currentNode, dd);
                        if(m_dds==null){
                           m_dds=new HashMap();
                        }
                        
                        /*store the DD in order to reuse it for the undeployment of the ear*/
                        m_dds.put(dd.getLocation().toExternalForm(), dd);                    
                        String appName = getApplicationId(dd.getLocation(), currentNode );
                        // The id is passed as written, so an EAR without one carries an empty
                        // string here, not null.
                        ApplicationDeploymentInfo ai = new ApplicationDeploymentInfo(dd.getLocation().toString(), appName, currentNode.getAttribute(ATTR_APP_ID));

                        ObjectName objectName = null;
                        ExtendedModelMBean eMBean = null;
   
                        // number of containers a deployment was attempted on
                        int index = 0;
                        // Stops at the first container that fails. index then counts that
                        // container too. For example, if the connector succeeds and EJB fails,
                        // index is 2.
                        for(int j=0, length=m_containerTypes.length; j<length && success; j++ ){
                            success &= deployEarArchives(dd, m_containerTypes[j], currentNode, ai);
                            index=j+1;
                        }
                        
                        // The MBean is registered only after every container has taken the
                        // modules, so its presence means a complete deployment.
                        if ( success ) {
                            m_logger.info("earDeploymentSucceeded", dd.getLocation());
                            // register the MBean only after all the containers deployed the ear
                            try
                            {
                                eMBean = new ExtendedModelMBean(ai);
                                Hashtable table = new Hashtable();
                                table.put("name", m_partitionName+"."+appName);
                                // '=' would break the key=value syntax of the ObjectName, so an id
                                // such as v=2 becomes v_2. unregisterApplicationInfoMBeans applies
                                // the same replacement when it searches.
                                table.put(ATTR_APP_ID, currentNode.getAttribute(ATTR_APP_ID).replace('=', '_'));
                                table.put("type", "ApplicationInfo");
               
                                objectName = new ObjectName(m_domain, table);
                                m_mbeanServer.registerMBean(eMBean, objectName);
                     
                            }
                            catch (Exception e)
                            {
                                // A name already in use, for example by an earlier deployment of
                                // the same EAR and id, is freed and the registration retried once.
                                // A second failure is ignored.
                                try {
                                    m_mbeanServer.unregisterMBean(objectName);
                                    m_mbeanServer.registerMBean(eMBean, objectName);
                                } catch (Exception ee) {
                                    
                                }
                            }
                        } else {
                            m_logger.info("earDeploymentFailed", dd.getLocation());
                            
                            boolean successUndeploy = true;
                            // Undeploys from every container counted in index, including the one
                            // that failed, since it may have taken part of the modules.
                            for (int k =0; k < index; k++) {
                                successUndeploy &= undeployEarArchives(dd, m_containerTypes[k], currentNode, ai);
                            }
                            if (!successUndeploy) {
                                m_logger.info("earRollbackFailed", dd.getLocation());
                            }
                            success = true;
                        }                    
                    }else{
                       m_logger.warn("couldNotCreateDD", currentNode.getAttribute(ATTR_URL));
                    }
                }
            }
        }
        
        return success;        
     }
   
    /**
     * Deploys only the modules of dd that belong to container. An EAR with none for that container
     * counts as a success without calling the target.
     */
    private boolean deployEarArchives(DeploymentDescriptor dd, String container, Element currentNode, ApplicationDeploymentInfo earInfo) {
        ModuleDescriptors descriptors = dd.getModuleDescriptors(container);
        boolean success = true;
        if(descriptors!=null && descriptors.size()>0){
           ArrayList deployArchives = getDeploymentElements(dd, descriptors, currentNode);
           if(deployArchives !=null && deployArchives.size()>0){
               success = deploy(deployArchives, earInfo, container);               
           }
        }
        return success;
    }
    
   /**
    * Uses the application attribute when present. Otherwise it takes the last path segment of the
    * EAR URL minus its last extension: file:/apps/shop.ear gives shop, and shop.v2.ear gives
    * shop.v2. getAttribute returns an empty string, not null, for a missing attribute, hence the
    * length test.
    */
   String getApplicationId(URL earUrl, Element earNode) {
        String appName = earNode.getAttribute(ATTR_APPLICATION);
        if (appName == null || appName.length()<=0) {
            File earFile = new File(earUrl.getFile());
            appName = earFile.getName();
            int idx = appName.lastIndexOf(".");
            // idx > 0 keeps a name that only starts with a dot, such as .ear, whole instead of
            // reducing it to an empty string.
            if (idx > 0){
                appName = appName.substring(0, idx);
            }            
        }        
        return appName;
    }
    
    /**
     * Same as the URL form, but a malformed string is logged and gives null.
     */
    String getApplicationId(String earUrlStr, Element earNode) {
        String appName = null;
        try {
            appName = getApplicationId(URLUtils.getURL(earUrlStr), earNode);
        } catch (MalformedURLException mue) {
            m_logger.error("malformedURLForEar", earUrlStr);
        }
        return appName;
    }     
    
     /**
      * Counterpart of deployEarArchives, and used both for rollback and for regular undeployment.
      * Builds the same module elements that deployment sent.
      */
     private boolean undeployEarArchives(DeploymentDescriptor dd, String container, Element currentNode,
        ApplicationDeploymentInfo ai) {
        ModuleDescriptors descriptors = dd.getModuleDescriptors(container);
        ArrayList undeployArchives = null;
        boolean success = true;

        if(descriptors!=null && descriptors.size()>0){
           undeployArchives = getDeploymentElements(dd, descriptors, currentNode );
           if(undeployArchives !=null && undeployArchives.size()>0){
               success = undeploy(undeployArchives, ai, container);               
           }
        }
        return success;
    }
    
    /**
     * Removes the ApplicationInfo MBeans of appName: only the one for appID when an id is given,
     * or every version when it is null. Any failure, in building the pattern or in unregistering,
     * is ignored, so the cleanup is best effort.
     */
    private void unregisterApplicationInfoMBeans(String appName, String appID) {
       try {
           if (appID != null) {
              appID = appID.replace('=', '_');
           }
           // The pattern spans every domain, not only m_domain.
           StringBuffer mbeanName = new StringBuffer("*:*,");
           mbeanName.append("name=").append(m_partitionName).append(".").append(appName);
           mbeanName.append(",type=ApplicationInfo");           
           
           ObjectName[] objectNames = getApplicationMBeanNames(mbeanName, appID);
          
           if (objectNames != null) {
               for (int i=0; i<objectNames.length; i++) {
                   m_mbeanServer.unregisterMBean(objectNames[i]);
               }
           }
       } catch (Exception e) {

       }
    }

        
    /**
     * Appends to the caller's buffer. With an id, the names of that version are returned;
     * without one, those of every version. Either may be none.
     */
    private ObjectName [] getApplicationMBeanNames (StringBuffer appMBeanNameBase, String appID) 
        throws MalformedObjectNameException
    {
         ObjectName[] objectNames = null;
         if (appID != null) {                
             appMBeanNameBase.append(",id=").append(appID);
         }
         // without an app id all the versions of the application match
         Set mBeanObjects = m_mbeanServer.queryNames(new ObjectName(appMBeanNameBase.toString()), null);
         ArrayList objectNamesList = new ArrayList(mBeanObjects);                    
         objectNames = (ObjectName[])objectNamesList.toArray(new ObjectName[0]);
         return objectNames;
     }
   
   /**
    * Builds one element per module of the given container, with the module type as tag name,
    * inside the EAR node's document but not attached to it. The url is the module URI resolved
    * against the EAR base, and the element carries the context path, alt-dd and temp directory
    * when present. Returns null when there are no modules.
    */
   private ArrayList getDeploymentElements(DeploymentDescriptor dd, ModuleDescriptors dArchives, Element ear) {
       ArrayList deployElements = null;
       String type = null;
       String fileName = null;
       String contextRoot = null;
       String altDD = null;
       String configuredTmpDir = null;
        
       if(dArchives!=null && dArchives.size()>0){        
           Enumeration moduleURIs= dArchives.getModuleDescriptorURIs();
           deployElements = new ArrayList();
           
           String archive = null;
           // An exploded EAR resolves modules against its directory; an extracted archive resolves
           // them inside the jar. For example, URI web.war becomes
           // jar:file:/tmp/x/shop.ear!/web.war.
           if(dd.getArchive()==null){
              archive = URLUtils.getFileURL(dd.getDirectory().getAbsolutePath()+"/");
           }else {
               archive="jar:"+URLUtils.getFileURL(dd.getArchive().getName()+"!/");
           }
           
           Element xmlElement=null;
           ModuleDescriptor moduleDescriptor=null;
           String URI=null;
           Document  newDocument = ear.getOwnerDocument();
           
           while(moduleURIs.hasMoreElements()){
               URI=(String)moduleURIs.nextElement();
               moduleDescriptor=dArchives.getModuleDescriptor(URI);
               
               type= moduleDescriptor.getType();    
               contextRoot= moduleDescriptor.getContextRoot();
               // A root declared for the module wins over the one configured for the EAR. Only web
               // modules look up a configured root.
               if (contextRoot == null && ModuleDescriptor.WEB.equals(type)) {
                   contextRoot = getConfiguredContextRoot(URLUtils.getFileURL(dd.getLocation().getFile()), URI);    
               }
               // Temp directories are looked up for every module type, not only web modules.
               configuredTmpDir = getConfiguredTempDir(URLUtils.getFileURL(dd.getLocation().getFile()), URI);    

               // Roots are given a leading slash: shop becomes /shop. An empty configured root
               // becomes "/", which is then set on the element.
               if(contextRoot!=null && !(contextRoot.startsWith("/"))){
                  contextRoot="/"+contextRoot;
               }
               altDD = moduleDescriptor.getAltDD();
               
               fileName=archive+URI;
               xmlElement= newDocument.createElement(type);
               xmlElement.setAttribute(ATTR_URL,fileName);
               xmlElement.setAttribute(ATTR_MIME_TYPE, "application/zip");

               if (contextRoot != null && contextRoot.length() > 0) {
                   xmlElement.setAttribute(ATTR_CONTEXT_PATH,contextRoot);    
               }
               if (altDD != null && altDD.length() > 0) {
                   // alt-dd is a path inside the EAR, so it is resolved against the same base as
                   // the module URI.
                   xmlElement.setAttribute(ATTR_ALT_DD, archive+altDD);    
               }
               if (configuredTmpDir != null && configuredTmpDir.length() > 0) {
                   xmlElement.setAttribute(ATTR_TEMP_DIR, configuredTmpDir);    
               }
               deployElements.add(xmlElement);
           }           
       }         
       return deployElements;
   }
   
   /**
    * This method parses the ear node for all its module nodes
    * and for the web apps stores the context roots and temp directories configured in the ear containers (if any)
    * 
    * @param earConfigurationDocument the configuration document to custom traverse and retrieve info from
    */
   private void setConfiguredContextRoots(Document earConfigurationDocument){      
       
       // Entries are only added or overwritten, so modules of EARs dropped from later documents
       // keep theirs. Only direct web-app children of an ear node are read.
       NodeIterator nodeIterator = XPathUtils.getNodes(earConfigurationDocument, J2EEPartitionManager.TAG_EAR);
       
       Element earNode = null;
       Element childElement=null;
       Node cNode=null;
       String webAppUri = null;
       String contextRoot = null;
       String configuredTmpDir = null;
       String earUrl = null;
       
       if(nodeIterator!=null){
           while((earNode = (Element)nodeIterator.nextNode())!=null) {
               cNode = earNode.getFirstChild();
               earUrl = URLUtils.getFileURL(earNode.getAttribute(ATTR_URL));
               
               // Normalized with a trailing slash so that the key, EAR URL plus web-app URI,
               // matches the one getConfiguredContextRoot builds.
               if (!earUrl.endsWith("/")) {
                   earUrl = earUrl + "/";
               }
               
               while(cNode!=null){
                    if (cNode.getNodeType() == Node.ELEMENT_NODE) {
                        childElement=(Element)cNode;
                        if( (childElement.getTagName()).equals(TAG_WEB_APP)){
                            // key with unique URIs
                            webAppUri = childElement.getAttribute(ATTR_WEB_URI);
                            //value
                            contextRoot = childElement.getAttribute(ATTR_CONTEXT_PATH);
                            configuredTmpDir = childElement.getAttribute(ATTR_TEMP_DIR);
                            if (m_webAppRoots == null) {
                               m_webAppRoots = new HashMap();
                            }
                            // The root is stored even when empty. For a missing context-path this
                            // stores an empty string, not null, so getDeploymentElements later
                            // turns it into "/".
                            m_webAppRoots.put(earUrl+webAppUri, contextRoot);   
                            if (configuredTmpDir != null && configuredTmpDir.length() > 0) {
                                if (m_webTempDirs == null) {
                                   m_webTempDirs = new HashMap();
                                }
                                m_webTempDirs.put(earUrl+webAppUri, configuredTmpDir);   
                            }
                        }                        
                    }
                    cNode=cNode.getNextSibling();                    
               }
           }           
       } 
   }  
   
   /**
    * Returns the context root as being configured in the container's configuration
    * for an existing web app by taking the ear and the web app uri as params. 
    * 
    * @param referrerUrl - the ear (or jar) its URL
    * @param webAppUri - the referee's (web app) relative URI
    */
   public String getConfiguredContextRoot(String referrerUrl, String webAppUri) {
       
       // For example, referrer file:/apps/shop.ear with URI web.war looks up
       // file:/apps/shop.ear/web.war. Returns null when nothing was configured.
       String contextRoot = null;
       
       if (!referrerUrl.endsWith("/")) {
           referrerUrl = referrerUrl + "/";
       }
       
       if (m_webAppRoots != null) {
           contextRoot = (String)m_webAppRoots.get(referrerUrl+webAppUri);  
       }      
       return contextRoot;                 
   }
   
   /**
    * Returns the temp directory as being configured in the container's configuration
    * for an existing web app by taking the ear and the web app uri as params. 
    * 
    * @param referrerUrl - the ear (or jar) its URL
    * @param webAppUri - the referee's (web app) relative URI
    */
   public String getConfiguredTempDir(String referrerUrl, String webAppUri) {
       
       // Same key rule as getConfiguredContextRoot. Returns null when no non-empty temp directory
       // was configured.
       String configuredTmpDir = null;
       
       if (!referrerUrl.endsWith("/")) {
           referrerUrl = referrerUrl + "/";
       }
       
       if (m_webTempDirs != null) {
           configuredTmpDir = (String)m_webTempDirs .get(referrerUrl+webAppUri);  
       }      
       return configuredTmpDir;                      
   }
   
   /**
    * For each EAR, finds the cached descriptor and undeploys its modules container by container in
    * reverse deployment order. On success it drops class loaders and MBeans and, when no id is
    * given, the cached descriptor. On failure it redeploys the containers already cleared. EARs
    * with no cached descriptor are skipped. As in deployEars, success is reset after a failure, so
    * the method returns true.
    */
   private boolean undeployEars(ArrayList ears){
       
       boolean success = true;
       
       if(ears!=null){
           int endIndex = ears.size();
           
           for(int i=0;i<endIndex;i++){
               Element currentNode = (Element) ears.get(i);
               
               if(currentNode!=null){     
                   URL earURL = null;
                   try
                   {
                      // The lookup key is built through URLUtils.getFileURL, so it matches
                      // deployEars only when that yields the same external form the url attribute
                      // parsed to.
                      earURL = new URL(URLUtils.getFileURL(currentNode.getAttribute(ATTR_URL)));
                   }
                   catch (MalformedURLException e)
                   {
                       m_logger.error("unableToIdentifyDeployedEar", currentNode.getAttribute(ATTR_URL));
                   }
                   if(earURL!=null){
                       DeploymentDescriptor dd = m_dds != null ? (DeploymentDescriptor)m_dds.get(earURL.toExternalForm()) : null;
                       
                       if(dd!=null) {
                          String appName = getApplicationId(dd.getLocation(), currentNode );
                          String appId = currentNode.getAttribute(ATTR_APP_ID);
                          // An empty id means all versions, the same as a missing one. A null
                          // value is what selects the all-versions branches below.
                          if (appId != null && appId.length() == 0) {
                             appId = null;
                          }
                          // Descriptor, application name and id are rebuilt here because only the
                          // descriptor is cached.
                          ApplicationDeploymentInfo ai = new ApplicationDeploymentInfo(dd.getLocation().toString(), appName, appId);                          
                   
                          // remove the entries in the opposite order of the archive deployment 
                          int index = m_containerTypes.length-1;
                          for( int j=index; j>=0 && success; j-- ){
                             // undeployment exceptions are logged by now
                             success &= undeployEarArchives(dd, m_containerTypes[j], currentNode, ai);
                             // after a refusal, the containers from index on are those undeployed
                             index=j+1;
                          }
                          // remove entries that are no longer necessary in manager
                          if (success) {
                             m_logger.info("earUndeploymentSucceeded", dd.getLocation());
                             // With an id, only that version's class loader goes; without one,
                             // every version's.
                             if (m_applicationClassLoaderMgr != null) {
                               if (appId == null) {
                                  m_applicationClassLoaderMgr.removeAllApplicationClassLoaders(appName);
                               } else {
                                  m_applicationClassLoaderMgr.removeApplicationClassLoader(appName, appId);                                  
                               }                                  
                              }
                              unregisterApplicationInfoMBeans(appName, appId);
                              // The cached DD is dropped only after a full undeployment of every
                              // version, so a failed one, or another version, can still use it.
                              if (appId == null) {
                                 m_dds.remove(earURL.toExternalForm());
                              }                                     
                          } else {
                             //Redeploy if undeployment failed
                             m_logger.info("earUndeploymentFailed", dd.getLocation());
                             boolean successRedeploy = true;
                             // Goes from the last container down to index, re-adding exactly the
                             // containers whose modules were already removed.
                             for( int k=m_containerTypes.length-1; k>=index; k--){
                                 successRedeploy &= deployEarArchives(dd, m_containerTypes[k], currentNode, ai);
                             }
                             if (!successRedeploy) {
                                m_logger.warn("earRedeploymentFailed", dd.getLocation());
                             }
                             // The EAR stays deployed after a failed undeployment, so the loop
                             // moves on as if it had succeeded.
                             success = true;
                          }                        
                       }                        
                   }
               }
           }           
       } 
      return success;
   }
   
   /**
    * Returns a descriptor read from META-INF/application.xml of the EAR, with its location,
    * extracted archive or directory, and descriptor URL set. A malformed URL, an extraction error
    * or a refused descriptor all give null, and deployEars then skips the EAR.
    */
   private DeploymentDescriptor createDeploymentDescriptor(Element earNode){
       
       DeploymentDescriptor result = null;
       URL fileURL = null;
       URL urlToDD = null;
       JarFile archive =null;
       File directory = null;
       
       if(earNode!=null){
           
           try
           {
              fileURL=new URL ( earNode.getAttribute(ATTR_URL) );
           }
           catch (MalformedURLException e)
           {   
               m_logger.error("deploymentFailed", earNode.getAttribute(ATTR_URL), J2EEServiceTypes.J2EE);     
           }    
             
           if(fileURL!=null){
              // The application/x-java-directory MIME type marks an exploded EAR on disk. Anything
              // else is treated as an archive and extracted under the temp directory.
              if( !("application/x-java-directory".equals(earNode.getAttribute(ATTR_MIME_TYPE))) ) {   
                 try
                 {
                     archive = JarUtils.deployArchive(fileURL, TempDirectoryManager.getTempDirPath());
                 }
                 catch (IOException e)
                 {
                    m_logger.error("deploymentFailed", fileURL, J2EEServiceTypes.J2EE);
                 }
              } else {
                 directory = new File(fileURL.getFile());    
              }
              if(archive!=null || directory != null){                    
                  
                  try
                  {
                      if (archive != null) {
                            urlToDD = new URL("jar:"+URLUtils.getFileURL(archive.getName())+"!/META-INF/application.xml");
                      } else {
                            // For a directory, the descriptor URL comes from the file path. For an
                            // archive, it is a jar: URL into the extracted copy.
                            urlToDD = (new File(directory, "META-INF/application.xml")).toURL();    
                      }    
                  }
                  catch (MalformedURLException e)
                  {
                     m_logger.error("unableToCreateDDURL", fileURL.toString());
                  }
              }
                  
              if(urlToDD!=null){
                  try
                  {
                      result = new DeploymentDescriptor(urlToDD);
                  }
                  catch (RuntimeException e)
                  {
                      // a refused descriptor fails this EAR alone
                      return null;
                  }
                  result.setURL(urlToDD);
                  result.setLocation(fileURL);  
                  // Exactly one of archive and directory is set, and getDeploymentElements picks
                  // its module base from that.
                  result.setArchive(archive);
                  result.setDirectory(directory);
              }
           }   
       }                     
       return result;
   }  
   
   private String[][] createUrls(ArrayList ears){
       String[][] result = null;
       if(ears!=null){
          result = new String[ears.size()][2];
          Element currentNode=null;
          int endIndex= ears.size();
          
          for(int i=0;i<endIndex;i++){
              currentNode = (Element) ears.get(i);
              result[i][0]=currentNode.getAttribute(ATTR_URL);
              result[i][1]=currentNode.getAttribute(ATTR_MIME_TYPE);
          }
       }
       return result;
   }    
   
   /**
    * Logs the security roles the EAR's descriptor declares, one entry each.
    */
   private void logDeploymentInfo(Element earNode, DeploymentDescriptor dd) {
       if (m_logger != null) {
           String earURL = earNode.getAttribute(ATTR_URL);            
           // application roles
           SecurityRoles securityRoles = dd.getSecurityRoles();
           logSecurityInfo(earURL, securityRoles);             
       }
   }
   
   private void logSecurityInfo(String earURL, SecurityRoles securityRoles) {
       if (securityRoles != null) {
           Enumeration roles = securityRoles.getSecurityRoles();
           if (roles != null) {
               SecurityRole role = null;
               while (roles.hasMoreElements()) {
                   role = (SecurityRole)roles.nextElement();
                   m_logger.info("securityRoleDefined", earURL, role.getName());
               }
           }
       }
   }
   
   // -- worker api -- //
   
   public boolean isDeployed(String archiveURL){
       
       boolean found=false;
       // Matches the url attributes of all node types against the argument normalized as a file
       // URL, and stops at the first match.
       for(int index=0, length=m_nodeTypes.length; (index<length) && !found; index++){
           found |= XPathUtils.isAttributeValueInNodes(m_currentConfigDoc, m_nodeTypes[index], ATTR_URL, URLUtils.getFileURL(archiveURL));                    
       }
       return found;       
   }
   
   
   /**
    * Lists the url of every archive node in the kept document, grouped by type in rar, jar, war,
    * ear order. Empty urls are skipped. Returns null, not an empty array, when there are none.
    */
   public String[] getDeployedArchiveURLs(){
       
       ArrayList urls=null;
       NodeIterator nodes=null;
       Element element=null;
       String url=null;
       
       synchronized(m_currentConfigDoc){
           for(int index=0, length=m_nodeTypes.length; index<length ; index++){
              nodes = XPathUtils.getNodes(m_currentConfigDoc,m_nodeTypes[index]);
              if(nodes!=null){
                  
                 while( (element=(Element)(nodes.nextNode()))!=null){
                     url =element.getAttribute(ATTR_URL);
                     if(url!=null && url.length()>0){
                        if(urls==null){
                           urls=new ArrayList();
                        }
                        urls.add(url);
                     }
                 }
                 // Each iterator is released once walked, since a new one is created per type.
                 nodes.detach(); 
              }
                       
          }   
       }
       
       String[] result=null;
       if(urls!=null){
          result= (String[]) urls.toArray(new String[0]);  
       }
      
       return result;
   }
   
   /**
    * Undeploys one version of the EAR whose application attribute is earName. A shallow clone of
    * its node, with the id replaced by version, keeps the url, so the cached descriptor is found.
    * The current version is refused and gives false. A non-empty version keeps the descriptor
    * cached for the remaining versions.
    */
   public boolean removeApplicationVersion(String earName, String version) {
          
       Element earElement = (Element) XPathUtils.getNodeWithAttributeValue(m_currentConfigDoc, TAG_EAR, ATTR_APPLICATION, earName);
       
       boolean result = false;
       
       if(earElement!=null){           
           Element cloned = (Element)earElement.cloneNode(false);
           String currentVersion = cloned.getAttribute(ATTR_APP_ID);
           // For example, with current id 2, version 1 is undeployed, while version 2 returns
           // false with no action.
           if (!currentVersion.equals(version)) {
              cloned.setAttribute(ATTR_APP_ID, version);
              ArrayList toUndeploy = new ArrayList();
              toUndeploy.add(cloned);
              
              if (undeployEars(toUndeploy)) {
                  result = true;
              }
           }
       }
       return result;
   }
   
   /**
    * Undeploys every version the class loader manager knows for earName except the one in the
    * document. Returns false when the EAR is not in the document or any removal gives false.
    */
   public boolean purgePreviousApplicationVersions(String earName) {
       Element earElement = (Element)XPathUtils.getNodeWithAttributeValue(m_currentConfigDoc, TAG_EAR, ATTR_APPLICATION, earName);

       boolean success = false;
       if (earElement != null) {
           success = true;
           Element cloned = (Element)earElement.cloneNode(false);
           String currentId = cloned.getAttribute(ATTR_APP_ID);
           String version;
           Iterator iter = null;
           String versionId;
           
           // The versions are copied first because removeApplicationVersion drops class loaders
           // while the loop still iterates.
           HashSet versions = new HashSet(m_applicationClassLoaderMgr.getApplicationClassLoaderVersions(earName));
          
           iter = versions.iterator();
           while (iter.hasNext()) {
               version = (String)iter.next();
               // The id is what follows the first dot: shop.1 gives 1, shop.v2.1 gives v2.1, and a
               // version with no dot is kept whole.
               versionId = version.substring(version.indexOf(".")+1);
               if (!versionId.equals(currentId)) {
                   success &= removeApplicationVersion(earName, versionId);
               } 
           }              
       }                      
       return success;
   }   
}
