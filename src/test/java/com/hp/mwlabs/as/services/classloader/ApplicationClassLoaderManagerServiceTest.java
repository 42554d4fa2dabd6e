/*
 * Tests the application class loader manager service against real class folders and archives built
 * before each test. `boot` uses `compile` to write and compile a source file and `archive` to pack
 * the output, with an optional manifest. It then starts a kernel whose `classloader.xml` lists
 * three of those artifacts plus a library without a URL, and acquires the service into
 * `m_service`. The tests cover cached loader lookup by the two name arguments, optional-package
 * version checks, run-time library deployment that is persisted to `classloader.xml`,
 * duplicate-class policies and temp directory setup.
 */
package com.hp.mwlabs.as.services.classloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Test;

import com.hp.mw.csf.Kernel;
import com.hp.mw.csf.KernelFixture;
import com.hp.mwlabs.as.services.J2EEServiceTypes;
import com.hp.mwlabs.as.services.library.OptionalPackage;
import com.hp.mwlabs.as.services.library.OptionalPackageBuilder;
import com.hp.mwlabs.as.util.TempDirectoryManager;

/** Libraries and application class loaders, on jars made here as the JDK's tools make them. */
public class ApplicationClassLoaderManagerServiceTest extends KernelFixture {
    /**
     * Set in `boot`, and reacquired after the deployment test restarts the kernel so later calls
     * reach the restarted kernel's service.
     */
    private ApplicationClassLoaderManagerService m_service;

    /**
     * `m_optJar` carries an optional-package manifest at version 1.0, `m_plainZip` has no manifest
     * and a `.zip` name, and `m_classes` is a bare folder. `m_other` is a jar left out of the
     * configuration, so it is used only for run-time deployment.
     */
    private File m_optJar, m_plainZip, m_classes, m_other;

    /** Compiles one source into a fresh folder and returns the folder. */
    static File compile(File root, String name, String className, String source) throws Exception {
        // Sources go under "<name>-src" so they stay out of the output folder that `archive` later
        // packs. For example, `com.example.opt.Hello` with name "opt" is written to
        // `opt-src/com/example/opt/Hello.java`.
        File src = new File(root, name + "-src/" + className.replace('.', '/') + ".java");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), source.getBytes(StandardCharsets.UTF_8));
        File out = new File(root, name);
        out.mkdirs();
        // `run` returns 0 on success, and the null streams leave the compiler on the process's
        // standard streams. Asserting 0 makes a compile error fail setup here instead of surfacing
        // later as a `ClassNotFoundException`.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), src.getPath()));
        return out;
    }

    /** Archives a class folder, with the manifest when one is given. */
    public static File archive(File classes, File target, String manifest) throws Exception {
        // The given lines follow a `Manifest-Version` header and become main attributes, so each
        // must end in a newline, as the ones from `optManifest` do. When `manifest` is empty this
        // parsed object is unused and the jar is written without a manifest entry, which is how
        // `plain.zip` and `other.jar` end up with no extension attributes.
        Manifest mf = new Manifest(new ByteArrayInputStream(("Manifest-Version: 1.0\n" + manifest).getBytes(StandardCharsets.UTF_8)));
        try (JarOutputStream out = manifest.isEmpty() ? new JarOutputStream(new FileOutputStream(target))
            : new JarOutputStream(new FileOutputStream(target), mf)) {
            // `Files.walk` descends into the package folders, and each entry name is taken
            // relative to the class folder. For example, `com/example/opt/Hello.class` sits at the
            // path a class loader looks for.
            for (File file : Files.walk(classes.toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new)) {
                // Windows path separators are turned into the '/' that zip entry names use.
                out.putNextEntry(new ZipEntry(classes.toPath().relativize(file.toPath()).toString().replace('\\', '/')));
                out.write(Files.readAllBytes(file.toPath()));
            }
        }
        return target;
    }

    /**
     * Both the specification and implementation versions are set to `version`, so the same text
     * can describe the jar's manifest (1.0 in `boot`) and an application's request.
     */
    static String optManifest(String version) {
        return "Extension-Name: com.example.opt\nSpecification-Title: Opt\nSpecification-Version: " + version
            + "\nSpecification-Vendor: Example\nImplementation-Title: com.example.opt\nImplementation-Version: " + version
            + "\nImplementation-Vendor: Example\nImplementation-Vendor-Id: com.example\n";
    }

    /**
     * Parses the same attributes into the package array an application asks for. `optional("1.0")`
     * matches `opt.jar`, while `optional("2.0")` does not.
     */
    static OptionalPackage[] optional(String version) throws Exception {
        return OptionalPackageBuilder.buildOptionalPackages(
            new Manifest(new ByteArrayInputStream(("Manifest-Version: 1.0\n" + optManifest(version)).getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * `toURI` gives a file: URL, which the `url` attribute expects.
     */
    private static String library(String name, File file) {
        return "<library name=\"" + name + "\" url=\"" + file.toURI() + "\"/>";
    }

    /**
     * All artifacts are built before `start`, because the service reads `classloader.xml` while
     * starting. The "nourl" library has no `url` attribute and is still listed by
     * `getLibraryNames`.
     */
    @Before
    public void boot() throws Exception {
        File root = dir.getRoot();
        m_optJar = archive(compile(root, "opt", "com.example.opt.Hello", "package com.example.opt; public class Hello {}"),
            new File(root, "opt.jar"), optManifest("1.0"));
        m_plainZip = archive(compile(root, "plain", "Plain", "public class Plain {}"), new File(root, "plain.zip"), "");
        m_classes = compile(root, "classes", "com.example.dir.InDir", "package com.example.dir; public class InDir {}");
        m_other = archive(compile(root, "other", "com.example.other.Other", "package com.example.other; public class Other {}"),
            new File(root, "other.jar"), "");
        start("server.xml",
            KernelFixture.server(J2EEServiceTypes.APP_CLASSLOADER_MANAGER, ApplicationClassLoaderManagerService.class.getName(),
                "classloader.xml"),
            "classloader.xml", "<application-classloader-service>" + library("opt", m_optJar) + library("plain", m_plainZip)
                + library("dir", m_classes) + "<library name=\"nourl\"/></application-classloader-service>");
        m_service = (ApplicationClassLoaderManagerService) m_kernel.getServiceContext(J2EEServiceTypes.APP_CLASSLOADER_MANAGER)
            .acquireService("");
    }

    @Test
    public void configuredLibrariesServeTheApplicationClassLoader() throws Exception {
        // One loader sees all three configured libraries: the manifest-less zip, the bare folder
        // and the versioned jar.
        ClassLoader loader = m_service.getApplicationClassLoader("app", "web", optional("1.0"));
        assertEquals("Plain", loader.loadClass("Plain").getName());
        assertEquals("com.example.dir.InDir", loader.loadClass("com.example.dir.InDir").getName());
        Class hello = loader.loadClass("com.example.opt.Hello");
        // The package version comes from `opt.jar`'s manifest, showing that the jar's attributes
        // reached the defined package.
        assertEquals("1.0", hello.getPackage().getSpecificationVersion());
        // The same names and version return the cached loader instead of a new one.
        assertSame(loader, m_service.getApplicationClassLoader("app", "web", optional("1.0")));
        try {
            // The loader cached for "app"/"web" was built against 1.0, so asking for 2.0 throws
            // `MismatchedPackagesException`.
            m_service.getApplicationClassLoader("app", "web", optional("2.0"));
            fail("a library of specification 1.0 met a request for 2.0");
        } catch (MismatchedPackagesException expected) {
        }
        assertEquals(2, m_service.getApplicationClassLoaderVersions("app").size());
        assertTrue(m_service.removeApplicationClassLoader("app", "web"));
        // After removal the cache entry is gone, so a new loader is built; a null package array is
        // accepted.
        assertNotSame(loader, m_service.getApplicationClassLoader("app", "web", null));
        assertTrue(m_service.removeAllApplicationClassLoaders("app"));
        assertTrue(m_service.getApplicationClassLoaderVersions("app").isEmpty());
    }

    @Test
    public void librariesAreDeployedAddedAndRemovedAtRunTime() throws Exception {
        // Names come back in configuration order, including the library without a URL.
        assertArrayEquals(new String[] {"opt", "plain", "dir", "nourl"}, m_service.getLibraryNames());
        // Each inner array pairs a library URL with its content type. The deployed library is then
        // named after the last part of the URL, "other.jar".
        m_service.deploy("<libraries/>", new String[][] {{m_other.toURI().toString(), "application/zip"}});
        assertEquals(m_other.toURI().toString(), m_service.getLibraryURL("other.jar"));
        // The one-argument lookup for a fresh name yields a loader that already sees the deployed
        // library.
        assertEquals("com.example.other.Other", m_service.getApplicationClassLoader("deployed").loadClass("com.example.other.Other").getName());
        start(); // the deployment was written to classloader.xml, so the restarted service has it
        m_service = (ApplicationClassLoaderManagerService) m_kernel.getServiceContext(J2EEServiceTypes.APP_CLASSLOADER_MANAGER)
            .acquireService("");
        assertEquals(m_other.toURI().toString(), m_service.getLibraryURL("other.jar"));
        m_service.undeploy("<libraries><library name=\"other.jar\"/></libraries>");
        assertNull(m_service.getLibraryURL("other.jar"));
        // Undeploying removes the entry both from memory and from the persisted configuration
        // file.
        assertFalse(new String(Files.readAllBytes(new File(dir.getRoot(), "classloader.xml").toPath())).contains("other.jar"));

        // `addLibrary` takes a plain file path, but `getLibraryURL` reports it back as the file's
        // URI string.
        m_service.addLibrary("again", m_other.getPath());
        assertEquals(m_other.toURI().toString(), m_service.getLibraryURL("again"));
        try {
            m_service.addLibrary("again", m_other.getPath());
            fail("a library name was added twice");
        } catch (IllegalArgumentException expected) {
        }
        // `removeLibrary` reports true only when the name was present, so the second call returns
        // false.
        assertTrue(m_service.removeLibrary("again"));
        assertFalse(m_service.removeLibrary("again"));
    }

    /**
     * Two folders each define a class `Dup`, told apart by their public field count (0 in the
     * first, 1 in the second). The policy number is part of the folder and application names, so
     * each call compiles afresh and gets its own loader instead of one cached under an earlier
     * policy. The policy is set before the loader is fetched, and the delegates are added first,
     * then second.
     */
    private ClassLoader withDuplicateDelegates(int policy) throws Exception {
        File one = compile(dir.getRoot(), "dup" + policy + "a", "Dup", "public class Dup { }");
        File two = compile(dir.getRoot(), "dup" + policy + "b", "Dup", "public class Dup { public int two; }");
        m_service.setClassLoaderPolicy(policy);
        ApplicationClassLoader loader = (ApplicationClassLoader) m_service.getApplicationClassLoader("policy" + policy);
        loader.addDelegate(new URLClassLoader(new URL[] {one.toURI().toURL()}));
        loader.addDelegate(new URLClassLoader(new URL[] {two.toURI().toURL()}));
        return loader;
    }

    @Test
    public void classLoaderPoliciesTreatDuplicatesAsTheySay() throws Exception {
        // Zero fields means the class came from the first delegate.
        assertEquals(0, withDuplicateDelegates(ClassLoaderPolicy.RETURN_FIRST_CLASS).loadClass("Dup").getFields().length);
        ClassLoader warning = withDuplicateDelegates(ClassLoaderPolicy.RETURN_FIRST_CLASS_WARN_DUPS);
        // `stderr` captures what the load prints, so the warning can be checked without losing the
        // first-class result.
        String err = KernelFixture.stderr(() -> assertEquals(0, warning.loadClass("Dup").getFields().length));
        assertTrue(err, err.contains("[WARNING]"));
        try {
            withDuplicateDelegates(ClassLoaderPolicy.DISALLOW_DUPLICATE_CLASSES).loadClass("Dup");
            fail("a duplicate class was returned");
        } catch (DuplicateClassNameException expected) {
        }
        // A loader built directly, with the test's loader as parent and a single delegate, loads
        // its one class normally.
        ApplicationClassLoader plain = new ApplicationClassLoader(getClass().getClassLoader());
        plain.addDelegate(new URLClassLoader(new URL[] {compile(dir.getRoot(), "plainloader", "Own", "public class Own { }").toURI().toURL()}));
        assertEquals("Own", plain.loadClass("Own").getName());
    }

    @Test
    public void tempDirectoriesAreMadeWhereTheCodeSays() throws Exception {
        // The original `user.home` is saved so the finally block can restore it for later tests.
        String home = System.getProperty("user.home");
        System.setProperty("com.hp.cmdline.group", "testgroup");
        // A home folder that cannot be created makes `setupTempDirs` fall back to
        // `java.io.tmpdir`, which is why every path below is checked under `tmp`.
        System.setProperty("user.home", "/proc/no-home"); // cannot be made, so java.io.tmpdir is used
        try {
            TempDirectoryManager.setupTempDirs();
            String tmp = new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
            String instance = TempDirectoryManager.getInstanceTempDirPath();
            // The instance folder must sit under the temp root, end with the suffix shown and
            // exist.
            assertTrue(instance, instance.startsWith(tmp) && instance.endsWith("hpas_temp_2000") && new File(instance).isDirectory());
            String group = TempDirectoryManager.getGroupTempDirPath();
            // The group folder name is taken from the `com.hp.cmdline.group` property set above.
            assertTrue(group, group.endsWith("hpas_temp_testgroup") && new File(group).isDirectory());
            String work = TempDirectoryManager.getWorkDirPath();
            assertEquals(new File(tmp, "hpas_work" + File.separator + "2000").getPath(), work);
            assertTrue(new File(work).isDirectory());
        } finally {
            System.clearProperty("com.hp.cmdline.group"); // not set when the tests start
            System.setProperty("user.home", home);
        }
    }
}
