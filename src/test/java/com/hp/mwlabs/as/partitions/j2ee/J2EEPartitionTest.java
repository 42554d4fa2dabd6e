/*
 * Boots a kernel with the application class loader manager, three DeploymentTargetContainer
 * services named as.connector, as.ejb and as.servlet, and the J2EE partition. It then reads the
 * descriptors each container recorded to see what was deployed and undeployed. Reconfiguration is
 * driven by rewriting j2ee.xml on disk and polling the servlet container. ApplicationInfo MBeans
 * on the partition's agent and the class loader versions show which application versions are live.
 * Separately, ApplicationIdManager ids are checked against the content of files and folders.
 */
package com.hp.mwlabs.as.partitions.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.management.ObjectName;

import org.junit.Test;

import com.hp.mw.common.lang.LocalizedIllegalArgumentException;
import com.hp.mw.csf.Agent;
import com.hp.mw.csf.Kernel;
import com.hp.mw.csf.KernelFixture;
import com.hp.mwlabs.as.services.J2EEServiceTypes;
import com.hp.mwlabs.as.services.classloader.ApplicationClassLoaderManager;
import com.hp.mwlabs.as.services.classloader.ApplicationClassLoaderManagerServiceTest;

import standins.DeploymentTargetContainer;

/** Deployment through the J2EE partition to the container stand-ins. */
public class J2EEPartitionTest extends KernelFixture {
    /**
     * Creates missing parent folders first, so nested names such as shop/META-INF/application.xml
     * are written in one call. An existing file is overwritten.
     */
    private File file(String name, String content) throws Exception {
        File file = new File(dir.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** An exploded EAR: META-INF/application.xml and its modules. */
    private File exploded(String name, String modules) throws Exception {
        // The display name is the folder name, and the modules text is pasted in as given, so a
        // test can pass a descriptor the partition cannot read.
        file(name + "/META-INF/application.xml", "<application><display-name>" + name + "</display-name>" + modules + "</application>");
        // All four module files are written whatever the descriptor lists, each holding text that
        // names it.
        for (String module : new String[] {"web.war", "admin.war", "ejb.jar", "ra.rar"}) {
            file(name + "/" + module, "module " + module);
        }
        return new File(dir.getRoot(), name);
    }

    /**
     * Four modules: web.war with context root store, admin.war with none, one EJB jar and one
     * connector archive.
     */
    private static final String SHOP_MODULES = "<module><web><web-uri>web.war</web-uri><context-root>store</context-root></web></module>"
        + "<module><web><web-uri>admin.war</web-uri></web></module><module><ejb>ejb.jar</ejb></module>"
        + "<module><connector>ra.rar</connector></module>";

    private File shopEar() throws Exception {
        // Packs the exploded shop folder into shop.ear with the archive helper of
        // ApplicationClassLoaderManagerServiceTest.
        return ApplicationClassLoaderManagerServiceTest.archive(exploded("shop", SHOP_MODULES), new File(dir.getRoot(), "shop.ear"), "");
    }

    /** An EJB container that refuses every undeployment. */
    public static class RefusingContainer extends DeploymentTargetContainer {
        /**
         * The superclass still records the undeployment, but the partition is told it failed.
         */
        public boolean undeployArchives(String deploymentDescriptor) {
            super.undeployArchives(deploymentDescriptor);
            return false;
        }
    }

    private void boot(String archives) throws Exception {
        boot(archives, DeploymentTargetContainer.class.getName());
    }

    /**
     * The three containers share one container.xml, and only the EJB container's class can be
     * swapped. The partition's configuration is the given archive elements wrapped in
     * j2ee-partition-service.
     */
    private void boot(String archives, String ejbContainer) throws Exception {
        String manager = "com.hp.mwlabs.as.services.classloader.ApplicationClassLoaderManagerService";
        String container = DeploymentTargetContainer.class.getName();
        start("server.xml", KernelFixture.server(
            J2EEServiceTypes.APP_CLASSLOADER_MANAGER, manager, "classloader.xml",
            "as.connector", container, "container.xml", "as.ejb", ejbContainer, "container.xml", "as.servlet", container, "container.xml",
            "j2ee", J2EEPartition.class.getName(), "j2ee.xml"),
            "classloader.xml", "<application-classloader-service/>", "container.xml", "<container/>",
            "j2ee.xml", "<j2ee-partition-service>" + archives + "</j2ee-partition-service>");
    }

    /** Writes the partition's configuration anew and waits until the kernel has handed it over. */
    private void reconfigure(String archives, String awaited) throws Exception {
        // Waits over a second before rewriting j2ee.xml, so the new file gets a later modification
        // time than the one already loaded.
        Thread.sleep(1100);
        KernelFixture.write(dir.getRoot(), "j2ee.xml", "<j2ee-partition-service>" + archives + "</j2ee-partition-service>");
        // Polls up to 100 times, 100 ms apart, until the awaited text appears in any servlet
        // descriptor, deployed or undeployed. The wait after the loop gives the other containers
        // time to receive theirs.
        for (int i = 0; i < 100 && !String.join("\n", target("as.servlet").getDeployed()).concat(
            String.join("\n", target("as.servlet").getUndeployed())).contains(awaited); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
    }

    private DeploymentTargetContainer target(String name) throws Exception {
        return (DeploymentTargetContainer) m_kernel.getServiceContext(name).acquireService("");
    }

    private String all(List<String> descriptors) {
        return String.join("\n", descriptors);
    }

    private Agent agent() {
        return m_kernel.getServiceContext("j2ee").getAgent();
    }

    private int applicationInfos(String application) throws Exception {
        // The name key is test/j2ee. plus the application, and the trailing * lets keys such as id
        // vary, so each live version of the application counts once.
        return agent().queryNames(new ObjectName("test:type=ApplicationInfo,name=test/j2ee." + application + ",*"), null).size();
    }

    private ApplicationClassLoaderManager loaders() throws Exception {
        return (ApplicationClassLoaderManager) m_kernel.getServiceContext("j2ee").acquireService(J2EEServiceTypes.APP_CLASSLOADER_MANAGER);
    }

    @Test
    public void archivesReachTheirContainersAndABadEarFailsAlone() throws Exception {
        // This folder's descriptor holds only an unknown element, so its deployment descriptor
        // cannot be built; the other archives must deploy anyway.
        File bad = exploded("bad", "<unknown-element/>");
        File shop = shopEar();
        File tmp = dir.newFolder("admin-tmp");
        String err = KernelFixture.stderr(() -> boot("<war url=\"" + file("a.war", "a").toURI() + "\"/><jar url=\""
            + file("b.jar", "b").toURI() + "\"/><rar url=\"" + file("c.rar", "c").toURI() + "\"/>"
            + "<ear url=\"" + bad.toURI() + "\" mime-type=\"application/x-java-directory\"/>"
            + "<ear url=\"file://" + shop.toURI().getPath() + "\" application=\"shop\" id=\"v1\"><web-app uri=\"admin.war\" context-path=\"admin\""
            + " temp-directory=\"" + tmp + "\"/></ear>"
            + "<ear url=\"" + exploded("open", SHOP_MODULES).toURI() + "\" mime-type=\"application/x-java-directory\"/>"));

        String web = all(target("as.servlet").getDeployed());
        assertTrue(web, web.contains("url=\"" + new File(dir.getRoot(), "a.war").toURI() + "\""));
        // store gains a leading slash, and the missing temporary directory becomes an empty
        // temp-dir. A packed module is addressed inside the EAR as jar:file:…!/web.war.
        assertTrue(web, web.matches("(?s).*<web-app [^>]*application=\"shop\" context-path=\"/store\" id=\"v1\" temp-dir=\"\" url=\"jar:file:[^\"]*!/web.war\".*"));
        // The web-app override under the ear element gives admin.war its context path and
        // temporary directory.
        assertTrue(web, web.matches("(?s).*context-path=\"/admin\" id=\"v1\" temp-dir=\"" + tmp + "\" url=\"jar:file:[^\"]*!/admin.war\".*"));
        // A module of an exploded folder is addressed by a plain file URL under the folder, and
        // with no id given the id is empty.
        assertTrue(web, web.contains("application=\"open\" context-path=\"/store\" id=\"\" temp-dir=\"\" url=\"" + new File(dir.getRoot(), "open").toURI() + "web.war\""));
        String ejb = all(target("as.ejb").getDeployed());
        assertTrue(ejb, ejb.contains("uri=\"" + new File(dir.getRoot(), "b.jar").toURI() + "\""));
        assertTrue(ejb, ejb.matches("(?s).*application=\"shop\" id=\"v1\" uri=\"jar:file:[^\"]*!/ejb.jar\".*"));
        String rar = all(target("as.connector").getDeployed());
        // Connector descriptors carry the archive URL in a codesource element, with the
        // application name and id as elements after it.
        assertTrue(rar, rar.contains("<codesource>" + new File(dir.getRoot(), "c.rar").toURI() + "</codesource>"));
        assertTrue(rar, rar.matches("(?s).*!/ra.rar</codesource><application-name>shop</application-name><application-id>v1</application-id>.*"));
        assertFalse(web, web.contains("bad"));
        // The failure is logged with the key couldNotCreateDD followed by the bad folder's URL.
        assertTrue(err, err.contains("couldNotCreateDD " + bad.toURI()));
        // The packed and the exploded application each get exactly one ApplicationInfo.
        assertEquals(1, applicationInfos("shop"));
        assertEquals(1, applicationInfos("open"));
    }

    @Test
    public void reconfigureUndeploysRemovedRedeploysChangedAndLeavesTheRest() throws Exception {
        String war = "<war url=\"" + file("a.war", "a").toURI() + "\"";
        // t.jar carries a timestamp attribute. Both jars stay unchanged in the new configuration.
        String jar = "<jar url=\"" + file("t.jar", "t").toURI() + "\" timestamp=\"5\"/><jar url=\"" + file("b.jar", "b").toURI() + "\"/>";
        String ear = "<ear url=\"" + shopEar().toURI() + "\" application=\"shop\" id=\"v1\"/>";
        boot(war + "/>" + jar + ear);
        assertTrue(loaders().getApplicationClassLoaderVersions("shop").contains("shop.v1"));
        assertEquals(1, applicationInfos("shop"));

        // The new configuration drops the EAR and gives a.war a context path. The wait ends once
        // the servlet container has seen context-path="/a".
        String err = KernelFixture.stderr(() -> reconfigure(war + " context-path=\"/a\"/>" + jar, "context-path=\"/a\""));
        int servlet = err.indexOf("as.servlet undeployArchives");
        int ejb = err.indexOf("as.ejb undeployArchives");
        int connector = err.indexOf("as.connector undeployArchives");
        // The EAR is undeployed from the servlet container first, then the EJB container, then the
        // connector container.
        assertTrue(err, servlet >= 0 && servlet < ejb && ejb < connector);
        // Removing the application also removes its class loader version and its ApplicationInfo.
        assertFalse(loaders().getApplicationClassLoaderVersions("shop").contains("shop.v1"));
        assertEquals(0, applicationInfos("shop"));
        assertTrue(all(target("as.servlet").getDeployed()).contains("context-path=\"/a\""));
        // b.jar is unchanged, so it must not be deployed a second time.
        assertEquals(1, target("as.ejb").getDeployed().stream().filter(d -> d.contains("/b.jar\"")).count());
    }

    @Test
    public void aRefusedUndeploymentRedeploysOnlyTheContainersThatUndeployed() throws Exception {
        // Only the EJB container refuses undeployment here.
        boot("<ear url=\"" + shopEar().toURI() + "\" application=\"shop\" id=\"v1\"/>", RefusingContainer.class.getName());
        Thread.sleep(1100);
        KernelFixture.write(dir.getRoot(), "j2ee.xml", "<j2ee-partition-service/>");
        // Waits for a second servlet deployment instead of using reconfigure, because no
        // descriptor text marks this change.
        for (int i = 0; i < 100 && target("as.servlet").getDeployed().size() < 2; i++) {
            Thread.sleep(100);
        }
        // The servlet container undeploys the EAR and gets it again after the EJB container
        // refuses. The connector container is never asked to undeploy, so it keeps its single
        // deployment.
        assertEquals(1, target("as.servlet").getUndeployed().size());
        assertEquals(2, target("as.servlet").getDeployed().size());
        assertEquals(1, target("as.ejb").getDeployed().size());
        assertEquals(0, target("as.connector").getUndeployed().size());
        assertEquals(1, target("as.connector").getDeployed().size());
    }

    @Test
    public void olderApplicationVersionsArePurged() throws Exception {
        // The same EAR file is configured three times, with ids v1, v2 and v3. Each reconfigure
        // waits for the new id to reach the servlet container.
        String ear = "<ear url=\"file://" + shopEar().toURI().getPath() + "\" application=\"shop\" id=\"";
        boot(ear + "v1\"/>");
        reconfigure(ear + "v2\"/>", "id=\"v2\"");
        reconfigure(ear + "v3\"/>", "id=\"v3\"");
        // Every version keeps its own ApplicationInfo, so three are registered before purging.
        assertEquals(3, applicationInfos("shop"));
        ObjectName manager = new ObjectName("test:type=AppIdManager,name=test/j2ee.manager");
        // The call goes through the agent to the AppIdManager MBean, and the signature array names
        // the single String parameter. The operation returns true.
        assertEquals(Boolean.TRUE, agent().invoke(manager, "purgePreviousApplicationVersions", new Object[] {"shop"},
            new String[] {String.class.getName()}));
        assertEquals(1, applicationInfos("shop"));
        // Only the ApplicationInfo with id v3 remains.
        assertEquals(1, agent().queryNames(new ObjectName("test:type=ApplicationInfo,id=v3,*"), null).size());
        List versions = loaders().getApplicationClassLoaderVersions("shop");
        assertTrue(versions.toString(), versions.contains("shop.v3") && !versions.contains("shop.v1") && !versions.contains("shop.v2"));
        for (String container : new String[] {"as.servlet", "as.ejb", "as.connector"}) {
            String undeployed = all(target(container).getUndeployed());
            // Each container was told to undeploy v1 and v2 but never v3.
            assertTrue(undeployed, undeployed.contains("v1") && undeployed.contains("v2") && !undeployed.contains("v3"));
        }
    }

    @Test(expected = LocalizedIllegalArgumentException.class)
    public void managerRefusesANullAgent() {
        new J2EEPartitionManager(null, "test", "test/j2ee", null, new DeploymentTargetRepository());
    }

    @Test
    public void applicationIdFollowsTheContentOfAFileOrAFolder() throws Exception {
        // The id follows content: the same file gives the same id, and a file at another path with
        // the same bytes gives the same id too.
        File ear = file("id.ear", "one");
        String id = ApplicationIdManager.assignApplicationId(ear.toURI().toString());
        assertNotNull(id);
        assertEquals(id, ApplicationIdManager.assignApplicationId(ear.toURI().toString()));
        // The folder name holds a space, which the file URI encodes, yet the id still matches.
        assertEquals(id, ApplicationIdManager.assignApplicationId(file("sp ace/x.ear", "one").toURI().toString()));
        file("id.ear", "two");
        // New content in the same file yields a different id.
        assertNotEquals(id, ApplicationIdManager.assignApplicationId(ear.toURI().toString()));
        // Counts this process's open descriptors through /proc/self/fd, so this part needs Linux.
        // After 100 more calls, fewer than 50 new descriptors may be open, which shows the id
        // calculation does not keep its files open.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            ApplicationIdManager.assignApplicationId(ear.toURI().toString());
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 50);

        // For a folder, the id follows the files inside it: rewriting web.war changes it.
        File folder = exploded("idfolder", SHOP_MODULES);
        String folderId = ApplicationIdManager.assignApplicationId(folder.toURI().toString());
        assertNotNull(folderId);
        assertEquals(folderId, ApplicationIdManager.assignApplicationId(folder.toURI().toString()));
        file("idfolder/web.war", "changed");
        assertNotEquals(folderId, ApplicationIdManager.assignApplicationId(folder.toURI().toString()));
    }
}
