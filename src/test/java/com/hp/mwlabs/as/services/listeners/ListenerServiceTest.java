/*
 * Boots a kernel with an executor pool, an echo container mounted at /echo, a mapper and two
 * listener services, one for plain HTTP and one for TLS, then talks to them over real loopback
 * sockets. `boot` picks free ports, makes a keystore with keytool and writes the five
 * configuration files. It then polls each `SocketListener` MBean's `Ready` attribute before
 * returning the agent. `exchange` writes a raw request and reads until the server closes the
 * connection, which is where an HTTP/1.0 answer ends. The tests check status lines, the `Date`
 * header, TLS details echoed back, pool limits changed through JMX, and rebinding to a new port.
 */
package com.hp.mwlabs.as.services.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.ObjectName;
import javax.net.SocketFactory;

import org.junit.Test;

import com.hp.mw.csf.Agent;
import com.hp.mw.csf.Kernel;
import com.hp.mw.csf.KernelFixture;

/** HTTP and HTTPS through the listeners, the executor pool, the mapper and the echo container. */
public class ListenerServiceTest extends KernelFixture {
    /**
     * Chosen anew in each `boot`, so every test binds its own ports.
     */
    private int m_http;

    private int m_https;

    /**
     * Serves as both key store and trust store for server and client, so the self-signed
     * certificate is trusted on both sides.
     */
    private File m_keystore;

    /**
     * Binding port 0 lets the operating system choose a free port, which is read and then released
     * when the socket closes.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** A PKCS12 keystore made with the JDK's keytool, as the README says. */
    static File keystore(File dir) throws Exception {
        // keytool is run from the running JDK's `java.home`. `inheritIO` shows its output in the
        // test log, and a nonzero exit fails setup.
        File keystore = new File(dir, "keystore.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
            "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-keystore", keystore.getPath(), "-storetype", "PKCS12",
            "-storepass", "changeit", "-dname", "CN=localhost", "-validity", "30").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        return keystore;
    }

    /**
     * `handler` is relative to the listeners package, so "http.HttpRequestHandler" becomes
     * `com.hp.mwlabs.as.services.listeners.http.HttpRequestHandler`. Listening is on loopback
     * only, and PT10S is an ISO-8601 duration of ten seconds. `factory` is nested inside the
     * element: the SSL factory for HTTPS, empty for HTTP.
     */
    private static String listener(String handler, int port, String factory) {
        return "<listener-service request-handler=\"com.hp.mwlabs.as.services.listeners." + handler
            + "\" bind-addresses=\"127.0.0.1\" ports=\"" + port + "\" socket-timeout=\"PT10S\">" + factory + "</listener-service>";
    }

    /**
     * `executor` is raw attribute text placed inside the `executor-pool-service` element, and
     * `clientAuth` becomes the factory's `requireClientAuth` property.
     */
    private Agent boot(String executor, boolean clientAuth) throws Exception {
        m_http = freePort();
        m_https = freePort();
        m_keystore = keystore(dir.getRoot());
        // `useKeyStorePassAsKeyPass` makes the private key's password the store password.
        String ssl = "<server-socket-factory class-name=\"com.hp.mwlabs.as.services.listeners.JsseSslServerSocketFactory\">"
            + "<property name=\"keyStoreFile\" value=\"" + m_keystore.toURI() + "\"/>"
            + "<property name=\"trustStoreFile\" value=\"" + m_keystore.toURI() + "\"/>"
            + "<property name=\"keyStorePassword\" value=\"changeit\"/><property name=\"trustStorePassword\" value=\"changeit\"/>"
            + "<property name=\"keyStoreType\" value=\"PKCS12\"/><property name=\"useKeyStorePassAsKeyPass\" value=\"true\"/>"
            + "<property name=\"requireClientAuth\" value=\"" + clientAuth + "\"/></server-socket-factory>";
        start("server.xml", KernelFixture.server(
            "executor", "com.hp.mwlabs.as.services.executor.ExecutorPoolService", "executor.xml",
            "echo", "standins.EchoContainer", "echo.xml",
            "mapper", "com.hp.mwlabs.as.services.mapper.MapperService", "mapper.xml",
            "http", "com.hp.mwlabs.as.services.listeners.ListenerService", "http.xml",
            "https", "com.hp.mwlabs.as.services.listeners.ListenerService", "https.xml"),
            "executor.xml", "<executor-pool-service " + executor + "/>",
            "echo.xml", "<echo-container prefix=\"/echo\"/>",
            "mapper.xml", "<mapper-service/>",
            "http.xml", listener("http.HttpRequestHandler", m_http, ""),
            "https.xml", listener("https.HttpsRequestHandler", m_https, ssl));
        // The query matches every `SocketListener`, so both HTTP and HTTPS listeners are awaited
        // through this one agent.
        Agent agent = m_kernel.getServiceContext("http").getAgent();
        for (ObjectName listener : agent.queryNames(new ObjectName("test:type=SocketListener,*"), null)) {
            // Waits at most 100 × 50 ms, about five seconds, per listener. If it is still not
            // ready the test goes on and fails at connect time instead.
            for (int i = 0; i < 100 && !Boolean.TRUE.equals(agent.getAttribute(listener, "Ready")); i++) {
                Thread.sleep(50);
            }
        }
        return agent;
    }

    static String exchange(Socket socket, String request) throws Exception {
        // The socket is owned and closed here. The ten-second read timeout stops a silent server
        // from hanging the test, and ISO-8859-1 maps bytes to chars one to one in both directions.
        try (Socket open = socket) {
            open.setSoTimeout(10000);
            OutputStream out = open.getOutputStream();
            out.write(request.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = open.getInputStream();
            // `readAllBytes` returns only at end of stream, so the server must close the
            // connection after answering.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private String get(int port, String request) throws Exception {
        return exchange(new Socket("127.0.0.1", port), request);
    }

    /** The client side of TLS, through the project's own client socket factory. */
    private Socket tls() throws Exception {
        // Mirrors the server's SSL properties apart from `requireClientAuth`. Because the client
        // also uses the keystore as its key store, under client auth it presents a certificate
        // that the server's trust store holds.
        Properties properties = new Properties();
        properties.setProperty("keyStoreFile", m_keystore.toURI().toString());
        properties.setProperty("trustStoreFile", m_keystore.toURI().toString());
        properties.setProperty("keyStorePassword", "changeit");
        properties.setProperty("trustStorePassword", "changeit");
        properties.setProperty("keyStoreType", "PKCS12");
        properties.setProperty("useKeyStorePassAsKeyPass", "true");
        JsseSslSocketFactory factory = new JsseSslSocketFactory();
        // `initialize` reports setup failure by returning false, which is checked before any
        // socket is made.
        assertTrue(factory.initialize(properties));
        return factory.createSocket("127.0.0.1", m_https);
    }

    @Test
    public void httpRequestsAreAnsweredByTheContainerOr404Or500() throws Exception {
        boot("", false);
        String answer = get(m_http, "GET /echo/hello HTTP/1.0\r\n\r\n");
        assertTrue(answer, answer.startsWith("HTTP/1.0 200 OK\r\n"));
        // The echo container answers with the method and path followed by a newline.
        assertTrue(answer, answer.endsWith("\r\n\r\nGET /echo/hello\n"));
        Matcher date = Pattern.compile("\r\nDate: ([^\r]+)\r\n").matcher(answer);
        assertTrue(answer, date.find());
        // The header must match the RFC 1123 form, for example "Tue, 05 Mar 2024 10:15:30 GMT".
        assertTrue(date.group(1), date.group(1).matches("\\w{3}, \\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2} GMT"));
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        // The date is parsed with US month and day names and must lie within one minute of the
        // test's clock.
        assertTrue(date.group(1), Math.abs(format.parse(date.group(1)).getTime() - System.currentTimeMillis()) < 60000);

        // A path outside /echo has no mapping and gets 404.
        assertTrue(get(m_http, "GET /elsewhere HTTP/1.0\r\n\r\n").startsWith("HTTP/1.0 404 Not Found\r\n"));
        // A request line with no method, path and version is answered with 500 instead of dropping
        // the connection.
        String malformed = get(m_http, "NONSENSE\r\n\r\n");
        assertTrue(malformed, malformed.startsWith("HTTP/1.0 500 Internal Server Error\r\n"));
        // A header line starting with a space is a folded continuation, and is answered with 500
        // as well.
        String folded = get(m_http, "GET /echo/hello HTTP/1.0\r\n X: y\r\n\r\n");
        assertTrue(folded, folded.startsWith("HTTP/1.0 500 Internal Server Error\r\n"));
    }

    @Test
    public void httpsRequestIsAnsweredOverTlsWithItsCipherSuite() throws Exception {
        boot("", false);
        String answer = exchange(tls(), "GET /echo/secure HTTP/1.0\r\n\r\n");
        assertTrue(answer, answer.startsWith("HTTP/1.0 200 OK\r\n"));
        // Over TLS the echo adds a line naming the negotiated cipher suite.
        assertTrue(answer, answer.contains("GET /echo/secure\ncipher TLS_"));
    }

    @Test
    public void clientCertificateReachesTheRequestUnderClientAuth() throws Exception {
        boot("", true);
        String answer = exchange(tls(), "GET /echo/auth HTTP/1.0\r\n\r\n");
        // The `(?s)` flag lets `.` cross newlines. The last line must report a certificate length
        // of at least one byte, which proves the client's certificate reached the request.
        assertTrue(answer, answer.matches("(?s).*\nclient certificates [1-9][0-9]* bytes\n"));
    }

    @Test
    public void handlersRunOnPooledThreadsWithinTheLimits() throws Exception {
        // The pool starts with one thread, keeps at least one and allows two, and a request may
        // wait up to 20 seconds for a thread.
        Agent agent = boot("start-limit=\"1\" minimum-limit=\"1\" maximum-limit=\"2\" acquire-timeout=\"PT20S\"", false);
        ObjectName pool = new ObjectName("test:type=as.executor,name=test/executor");
        assertEquals(2, agent.getAttribute(pool, "MaximumLimit"));
        // Six concurrent clients against at most two threads must all be answered within 30
        // seconds each, so requests wait for a free thread instead of failing.
        ExecutorService clients = Executors.newFixedThreadPool(6);
        Future<?>[] answers = new Future<?>[6];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = clients.submit(() -> get(m_http, "GET /echo/many HTTP/1.0\r\n\r\n"));
        }
        for (Future<?> answer : answers) {
            assertTrue(((String) answer.get(30, TimeUnit.SECONDS)).startsWith("HTTP/1.0 200 OK"));
        }
        // Each pool thread is registered as an MBean, and their count must stay within the
        // configured limits.
        int threads = agent.queryNames(new ObjectName("test:type=as.executor.thread,*"), null).size();
        assertTrue(threads >= 1 && threads <= 2);
        ObjectName thread = agent.queryNames(new ObjectName("test:type=as.executor.thread,*"), null).iterator().next();
        assertTrue(((String) agent.getAttribute(thread, "Name")).startsWith("executor-"));

        // Lowering the limit through JMX is also written back to `executor.xml`, as the file check
        // below shows.
        agent.setAttribute(pool, new Attribute("MaximumLimit", 1));
        assertEquals(1, agent.getAttribute(pool, "MaximumLimit"));
        String file = new String(java.nio.file.Files.readAllBytes(new File(dir.getRoot(), "executor.xml").toPath()));
        assertTrue(file, file.contains("maximum-limit=\"1\""));
        // The slow client connects but sends nothing, so its handler blocks reading and holds the
        // only thread now allowed. The next request must still be waiting after a second, and is
        // served once the slow request is written and its thread freed.
        try (Socket slow = new Socket("127.0.0.1", m_http)) {
            Thread.sleep(500); // the slow client's handler holds the one thread now allowed
            Future<?> next = clients.submit(() -> get(m_http, "GET /echo/next HTTP/1.0\r\n\r\n"));
            Thread.sleep(1000);
            assertFalse(next.isDone());
            slow.getOutputStream().write("GET /echo/slow HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            assertTrue(((String) next.get(30, TimeUnit.SECONDS)).startsWith("HTTP/1.0 200 OK"));
        }
        // Shuts the client pool down so its threads do not outlive the test.
        clients.shutdown();
    }

    @Test
    public void changingThePortsThroughTheMBeanRebindsTheListener() throws Exception {
        Agent agent = boot("", false);
        ObjectName listener = agent.queryNames(new ObjectName("test:type=SocketListener,name=test/http,*"), null).iterator().next();
        int moved = freePort();
        // Setting `Ports` alone does not move the listener; it takes effect when the listener next
        // wakes.
        agent.setAttribute(listener, new Attribute("Ports", String.valueOf(moved)));
        try {
            get(m_http, "GET /echo/old HTTP/1.0\r\n\r\n"); // wakes the listener, which then rebinds
        } catch (java.io.IOException expected) {
        }
        String answer = "";
        // Retries up to 50 times and sleeps 100 ms only after a failed connect, giving the rebind
        // about five seconds.
        for (int i = 0; i < 50 && !answer.startsWith("HTTP/1.0 200"); i++) {
            try {
                answer = get(moved, "GET /echo/moved HTTP/1.0\r\n\r\n");
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        assertTrue(answer, answer.startsWith("HTTP/1.0 200 OK"));
        // The attribute reads back the new port after the move.
        assertEquals(String.valueOf(moved), agent.getAttribute(listener, "Ports"));
    }

    @Test
    public void defaultSocketFactoryConnectsToTheListener() throws Exception {
        boot("", false);
        DefaultSocketFactory factory = new DefaultSocketFactory();
        // An empty property set is enough for the default factory, which is then used through the
        // standard `SocketFactory` type.
        assertTrue(factory.initialize(new Properties()));
        SocketFactory plain = factory;
        assertTrue(exchange(plain.createSocket("127.0.0.1", m_http), "GET /echo/plain HTTP/1.0\r\n\r\n").endsWith("GET /echo/plain\n"));
    }
}
