/*
 * Starts the kernel's session manager over one configured store per test and drives it through a
 * connection, checking that sessions are added, read, updated, invalidated and reaped. Restart
 * tests call boot a second time with the same store body and expect the first run's sessions back,
 * so the store's folder or database must outlive the first boot. Failure cases capture standard
 * error through KernelFixture.stderr and match the logged text. One-second reaper intervals let
 * expiredAreReapedAndUnlimitedKept see reaping within its three-second sleep.
 */
package com.hp.mwlabs.as.session.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.hp.mw.as.session.SessionInfo;
import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionManagerConnection;
import com.hp.mw.csf.Kernel;
import com.hp.mw.csf.KernelFixture;
import com.hp.mwlabs.as.services.session.SessionManagerServiceTest.Owner;

/** Each store behind the running session manager. */
public class SessionStoresTest extends KernelFixture {
    /**
     * Package prefix of the store classes: boot appends a relative name such as
     * file.FilePersistStore, and the log assertions rebuild the full class name from it.
     */
    private static final String STORE = "com.hp.mwlabs.as.session.store.";

    /**
     * The same owner is used for every connection a test opens, including the one opened after a
     * second boot.
     */
    private final Owner m_owner = new Owner();

    /**
     * Writes a session-manager.xml whose reapers both run every second, whose default client
     * policy lets gets find expired sessions, and whose store is STORE plus storeClass configured
     * by storeBody, then returns a new connection.
     */
    private SessionManagerConnection boot(String storeClass, String storeBody) throws Exception {
        start("server.xml", KernelFixture.sessionServer(), "session-manager.xml",
            "<session-manager><expired-reaper-interval>PT1S</expired-reaper-interval>"
                + "<extinct-reaper-interval>PT1S</extinct-reaper-interval>"
                + "<client-policy name=\"default\"><find-expired-sessions>true</find-expired-sessions></client-policy>"
                + "<session-store class=\"" + STORE + storeClass
                + "\">" + storeBody + "</session-store></session-manager>");
        return manager().getConnection(m_owner);
    }

    private SessionManager manager() throws Exception {
        // Looked up through m_kernel on every call rather than kept in a field.
        return (SessionManager) m_kernel.getServiceContext("session-manager").acquireService("");
    }

    /**
     * Each session object is a Properties with the single key k, which value reads back, so
     * object("a") reads as "a".
     */
    private static Properties object(String value) {
        Properties object = new Properties();
        object.setProperty("k", value);
        return object;
    }

    private static String value(SessionInfo info) {
        return ((Properties) info.getSessionObject()).getProperty("k");
    }

    private String storeDir() throws Exception {
        // A folder named store under the fixture's dir root, which is why the tests look for files
        // under store/ followed by the store-name.
        return dir.newFolder("store").getPath();
    }

    /**
     * Counts regular files in the folder and all its subfolders, leaving out names ending in
     * .lock; two session files and one .lock file give 2. The folder must exist, since listFiles
     * gives null otherwise.
     */
    private int sessionFiles(File folder) {
        int count = 0;
        for (File file : folder.listFiles()) {
            count += file.isDirectory() ? sessionFiles(file) : file.getName().endsWith(".lock") ? 0 : 1;
        }
        return count;
    }

    /**
     * Adds a session that expires at once and one with no idle limit; the reaper takes the first
     * alone. Gets find expired sessions, so a null answer means the session was removed. The files
     * of a file store are set five minutes and more back, the age at which that store reaps them.
     */
    private void expiredAreReapedAndUnlimitedKept(SessionManagerConnection connection, File files) throws Exception {
        SessionInfo expiring = connection.createSessionInfo(connection.createSessionId(), object("x"));
        // The smallest positive idle limit, so the session is expired by the first reaper pass.
        expiring.setMaxIdleTime(1L);
        connection.addSession(expiring);
        SessionInfo unlimited = connection.createSessionInfo(connection.createSessionId(), object("y"));
        // -1 for both idle time and lifetime means no limit, so the reaper must leave this session
        // alone.
        unlimited.setMaxIdleTime(-1L);
        unlimited.setLifeTimeout(-1L);
        connection.addSession(unlimited);
        // Only the file store passes its folder; the JDBC test passes null because rows carry no
        // file times to age.
        if (files != null) {
            for (File file : Files.walk(files.toPath()).map(p -> p.toFile()).toArray(File[]::new)) {
                // 600000 ms is ten minutes, well past the five-minute age, applied after both adds
                // so their files already exist.
                file.setLastModified(System.currentTimeMillis() - 600000);
            }
        }
        // Three seconds covers several passes of the one-second reapers set in boot.
        Thread.sleep(3000);
        assertNull(connection.getSessionInfo(expiring.getId()));
        assertEquals("y", value(connection.getSession(unlimited.getId())));
    }

    @Test
    public void fileStoreKeepsOneFilePerSessionAcrossRestarts() throws Exception {
        String body = "<file-based-store store-directory=\"" + storeDir() + "\" store-name=\"files\" file-sharing=\"false\"/>";
        SessionManagerConnection connection = boot("file.FilePersistStore", body);
        String kept = connection.addSession(object("a")).getId();
        String gone = connection.addSession(object("b")).getId();
        // store-name files under the store directory gives the folder counted here.
        File files = new File(dir.getRoot(), "store/files");
        assertEquals(2, sessionFiles(files));
        connection.updateSession(connection.getSession(kept), object("a2"));
        connection.invalidateSession(gone);
        // The update rewrites kept's file instead of adding one and the invalidation deletes
        // gone's file, so two becomes one.
        assertEquals(1, sessionFiles(files));

        // Second boot on the same body: the updated value a2 must be read back and the invalidated
        // session must stay absent.
        connection = boot("file.FilePersistStore", body);
        assertEquals("a2", value(connection.getSession(kept)));
        assertNull(connection.getSession(gone));
        // An explicit id ending in a slash, added before the reaping check so its file is among
        // those walked and aged.
        connection.addSession("ends/", object("c"));
        expiredAreReapedAndUnlimitedKept(connection, files);
    }

    @Test
    public void cachedFileStoreSpillsPastItsSizeAndLosesNothing() throws Exception {
        // A cache size of one means the second and third adds exceed it, so sessions must reach
        // store/cache, which the file count checks.
        String body = "<cached-file-store store-directory=\"" + storeDir()
            + "\" store-name=\"cache\" cache-size=\"1\" spill-amount=\"1\"/>";
        SessionManagerConnection connection = boot("CachedFileStore", body);
        String first = connection.addSession(object("1")).getId();
        String second = connection.addSession(object("2")).getId();
        String third = connection.addSession(object("3")).getId();
        assertTrue(sessionFiles(new File(dir.getRoot(), "store/cache")) > 0);
        assertEquals("1", value(connection.getSession(first)));
        assertEquals("2", value(connection.getSession(second)));
        connection.invalidateSession(third);
        assertNull(connection.getSession(third));

        // After the restart the sessions can only come from what the store wrote out, and the
        // invalidated third must not return.
        connection = boot("CachedFileStore", body);
        assertEquals("1", value(connection.getSession(first)));
        assertEquals("2", value(connection.getSession(second)));
        assertNull(connection.getSession(third));
    }

    /**
     * HSQLDB settings shared by both JDBC tests, with the empty password given explicitly; the
     * no-password test leaves the attribute out instead.
     */
    private String jdbcStore(String url) {
        return "<jdbc-store driver=\"org.hsqldb.jdbcDriver\" url=\"" + url + "\" user-name=\"SA\" password=\"\""
            + " session-info-table-name=\"HP_SESSION_INFO\" session-table-name=\"HP_SESSION_OBJECT\"/>";
    }

    @Test
    public void jdbcStoreWorksOnTheShippedSchema() throws Exception {
        // nanoTime in the in-memory database name gives each run a database of its own.
        String url = "jdbc:hsqldb:mem:schema" + System.nanoTime();
        try (Connection db = DriverManager.getConnection(url, "SA", ""); Statement statement = db.createStatement()) {
            // The schema file is split on semicolons and blank pieces, such as the text after the
            // last one, are skipped, so a semicolon may appear only as a statement end.
            for (String sql : new String(Files.readAllBytes(new File("conf/session-jdbc-schema.sql").toPath())).split(";")) {
                if (sql.trim().length() > 0) {
                    statement.execute(sql);
                }
            }
            SessionManagerConnection connection = boot("jdbc.JDBCPersistStore", jdbcStore(url));
            String id = connection.addSession(object("a")).getId();
            assertEquals("a", value(connection.getSession(id)));
            connection.updateSession(connection.getSession(id), object("b"));
            assertEquals("b", value(connection.getSession(id)));
            connection.invalidateSession(id);
            assertNull(connection.getSession(id));
            expiredAreReapedAndUnlimitedKept(connection, null);
        }
    }

    @Test
    public void hsqldbStoreCreatesItsTablesAndReportsAFailedAdd() throws Exception {
        // No tables are made beforehand, so the store must create them itself.
        String url = "jdbc:hsqldb:mem:new" + System.nanoTime();
        SessionManagerConnection connection = boot("jdbc.HsqldbStore", jdbcStore(url));
        String id = connection.addSession(object("a")).getId();
        assertEquals("a", value(connection.getSession(id)));

        try (Connection db = DriverManager.getConnection(url, "SA", ""); Statement statement = db.createStatement()) {
            // Dropping the object table makes every later add fail inside the store.
            statement.execute("DROP TABLE HP_SESSION_OBJECT");
        }
        for (int attempt = 0; attempt < 2; attempt++) { // each in its own thread, so a lock left held would block the second
            // The same fixed id both times; get waits at most ten seconds, so a second add that
            // blocks ends in a TimeoutException that fails the test instead of hanging.
            FutureTask<SessionInfo> add = new FutureTask<SessionInfo>(() -> connection.addSession("fixed", object("b")));
            new Thread(add).start();
            try {
                // A normal return means the add succeeded without its table; the store's failure
                // arrives as the ExecutionException caught below.
                add.get(10, TimeUnit.SECONDS);
                fail("a session was added without its table");
            } catch (ExecutionException expected) {
            }
        }
    }

    @Test
    public void hsqlFileStoreKeepsSessionsAcrossRestarts() throws Exception {
        String body = "<file-based-store store-directory=\"" + storeDir() + "\" store-name=\"db\"/>";
        String id = boot("file.HsqlFileStore", body).addSession(object("a")).getId();
        // HSQLDB writes a file database as store-name.script or store-name.properties beside the
        // store directory's contents; either one shows it reached disk.
        assertTrue(new File(dir.getRoot(), "store/db.script").exists() || new File(dir.getRoot(), "store/db.properties").exists());
        assertEquals("a", value(boot("file.HsqlFileStore", body).getSession(id)));
    }

    @Test
    public void licenceIsRefusedAndTheStoreGoesOn() throws Exception {
        // A licence file naming the store; the log must still report no_license at CRITICAL while
        // the add and get below keep working.
        File licence = dir.newFile("licence.properties");
        Files.write(licence.toPath(), "session.store=true\n".getBytes());
        String err = KernelFixture.stderr(() -> {
            SessionManagerConnection connection = boot("file.FilePersistStore", "<license url=\"" + licence.toURI()
                + "\"/><file-based-store store-directory=\"" + storeDir() + "\" store-name=\"lic\"/>");
            String id = connection.addSession(object("a")).getId();
            assertEquals("a", value(connection.getSession(id)));
        });
        // Matches the whole prefix: level in brackets, full store class name, then the message
        // key.
        assertTrue(err, err.contains("[CRITICAL] " + STORE + "file.FilePersistStore: no_license"));
    }

    @Test
    public void jdbcStoreWithoutPasswordFallsBackToMemory() throws Exception {
        String err = KernelFixture.stderr(() -> {
            // The jdbc-store element carries no password attribute at all.
            SessionManagerConnection connection = boot("jdbc.JDBCPersistStore",
                "<jdbc-store driver=\"org.hsqldb.jdbcDriver\" url=\"jdbc:hsqldb:mem:nopw\" user-name=\"SA\"/>");
            String id = connection.addSession(object("a")).getId();
            assertEquals("a", value(connection.getSession(id)));
        });
        // Both the missing-parameter error and the switch to the memory store must be logged, and
        // the add and get above ran on that memory store.
        assertTrue(err, err.contains("missing configuration parameters.password"));
        assertTrue(err, err.contains("using_default_store class " + STORE + "memory.MemoryStore"));
    }

    @Test
    public void missingStoreDirectoryFallsBackToTheWorkingDirectory() throws Exception {
        // Never created, so the configured store directory is absent at boot.
        File missing = new File(dir.getRoot(), "missing");
        SessionManagerConnection connection = boot("file.FilePersistStore",
            "<file-based-store store-directory=\"" + missing + "\" store-name=\"target/fallback-store\"/>");
        String id = connection.addSession(object("a")).getId();
        assertFalse(missing.exists());
        assertTrue(sessionFiles(new File("target/fallback-store")) > 0);
        // Removes the session's file again, since target/fallback-store outlives the test.
        connection.invalidateSession(id);
    }
}
