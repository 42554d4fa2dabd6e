package com.hp.mw.csf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the tests that boot the kernel on a server file written into a temporary folder, with
 * each service's configuration beside it; the kernel is stopped after each test.
 */
public abstract class KernelFixture {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    protected Kernel m_kernel;

    @After
    public void stopKernel() {
        if (m_kernel != null) {
            m_kernel.stop();
            m_kernel = null;
        }
    }

    /** Stops the running kernel, writes files as name/content pairs, then boots server.xml. */
    protected Kernel start(String... files) throws Exception {
        stopKernel();
        write(dir.getRoot(), files);
        return m_kernel = Kernel.start(new File(dir.getRoot(), "server.xml").getPath());
    }

    public static void write(File dir, String... files) throws IOException {
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Action {
        void run() throws Exception;
    }

    /** What the action wrote on standard error, where the logging goes. */
    public static String stderr(Action action) throws Exception {
        java.io.PrintStream stderr = System.err;
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(err, true));
        try {
            action.run();
        } finally {
            System.setErr(stderr);
        }
        return err.toString();
    }

    public static org.w3c.dom.Document parse(String xml) throws Exception {
        return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
    }

    /** A server file of (name, class, configuration file) triples. */
    public static String server(String... services) {
        StringBuilder xml = new StringBuilder("<kernel embeddor=\"test\">");
        for (int i = 0; i < services.length; i += 3) {
            xml.append("<service name=\"").append(services[i]).append("\" class=\"").append(services[i + 1])
                .append("\" configuration=\"").append(services[i + 2]).append("\"/>");
        }
        return xml.append("</kernel>").toString();
    }

    /** A server file holding only the session manager, configured by session-manager.xml. */
    public static String sessionServer() {
        return server("session-manager", "com.hp.mwlabs.as.services.session.SessionManagerService", "session-manager.xml");
    }
}
