/*
 * Tests the session manager through connections opened for a test `Owner` that records invalidated
 * session ids. `boot` writes the session server configuration with the given body inside
 * `session-manager`, and `manager` acquires the service from the returned context. The tests cover
 * locking and releasing sessions, connection and manager MBeans, a bad duration keeping its
 * default, least-recently-used eviction in the memory store, and client-policy flags parsed
 * straight from XML.
 */
package com.hp.mwlabs.as.services.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.management.ObjectName;

import org.junit.Test;

import com.hp.mw.as.session.SessionEvent;
import com.hp.mw.as.session.SessionEventListener;
import com.hp.mw.as.session.SessionInfo;
import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionManagerConnection;
import com.hp.mw.as.session.SessionManagerException;
import com.hp.mw.as.session.SessionOwner;
import com.hp.mw.as.session.config.ClientProfile;
import com.hp.mw.csf.Kernel;
import com.hp.mw.csf.KernelFixture;
import com.hp.mw.csf.ServiceContext;
import com.hp.mwlabs.as.session.config.SessionManagerConfigImpl;

public class SessionManagerServiceTest extends KernelFixture {

    /** An owner that records the ids of the sessions it is told were invalidated. */
    public static class Owner implements SessionOwner, SessionEventListener {
        /**
         * Filled by `sessionInvalidated` in the order the events arrive.
         */
        public final List<String> invalidated = new ArrayList<String>();

        public String getOwnerName() {
            return "owner";
        }

        public String getOwnerInstanceId() {
            // Built from `hashCode`, so each `Owner` object reports its own instance id.
            return "owner-" + hashCode();
        }

        public ClassLoader getOwnerClassLoader() {
            return getClass().getClassLoader();
        }

        public void sessionActivated(SessionEvent event) {
        }

        public void sessionInvalidated(SessionEvent event) {
            // The event's source is cast to `SessionInfo` to read the id of the invalidated
            // session.
            invalidated.add(((SessionInfo) event.getSource()).getId());
        }

        public void sessionPassivated(SessionEvent event) {
        }

        public void sessionIdleExpired(SessionEvent event) {
        }
    }

    private ServiceContext boot(String managerBody) throws Exception {
        start("server.xml", KernelFixture.sessionServer(), "session-manager.xml",
            "<session-manager>" + managerBody + "</session-manager>");
        return m_kernel.getServiceContext("session-manager");
    }

    private SessionManager manager(ServiceContext context) throws Exception {
        return (SessionManager) context.acquireService("");
    }

    @Test
    public void changeMadeWhileAcquiredIsSeenAndLocksOutOtherOwners() throws Exception {
        SessionManager manager = manager(boot(""));
        Owner owner = new Owner();
        SessionManagerConnection first = manager.getConnection(owner);
        SessionManagerConnection second = manager.getConnection(new Owner());
        // A `Properties` object becomes the session object, which is why the test later casts
        // `getSessionObject` back to `Properties`.
        String id = first.addSession(new Properties()).getId();
        assertSame(owner, first.createSessionInfo(new Properties()).getOwner());
        // Ids are 24 hex characters, an optional dash, then digits.
        assertTrue(id.matches("[0-9a-f]{24}-?[0-9]+"));

        // Acquiring locks the session for the first owner, so a second owner's `lockSession` must
        // throw while the change is still unreleased.
        SessionInfo info = first.acquireSession(id);
        ((Properties) info.getSessionObject()).setProperty("k", "v");
        try {
            second.lockSession(id);
            fail("a second owner locked an acquired session");
        } catch (SessionManagerException expected) {
        }
        // Releasing stores the change and frees the lock, so a later read sees "v" and reports the
        // session unlocked.
        first.releaseSession(info);

        assertEquals("v", ((Properties) first.getSession(id).getSessionObject()).getProperty("k"));
        assertFalse(first.isSessionLocked(id));
    }

    @Test
    public void openConnectionsAreListedOverJmx() throws Exception {
        ServiceContext context = boot("");
        ObjectName connections = new ObjectName("test:type=connection,*");
        // Opening a connection registers one connection MBean and one session-owner MBean, and
        // closing it removes the connection MBean.
        SessionManagerConnection connection = manager(context).getConnection(new Owner());
        assertEquals(1, context.getAgent().queryNames(connections, null).size());
        ObjectName owner = context.getAgent().queryNames(new ObjectName("test:type=session-owner,*"), null).iterator().next();
        assertEquals("owner", context.getAgent().getAttribute(owner, "OwnerName"));
        connection.close();
        assertEquals(0, context.getAgent().queryNames(connections, null).size());
        // The manager's MBean is named from the context's full name plus ".manager" and is removed
        // when the kernel stops.
        ObjectName manager = new ObjectName("test", "name", context.getFullName() + ".manager");
        assertTrue(context.getAgent().isRegistered(manager));
        stopKernel();
        assertFalse(context.getAgent().isRegistered(manager));
    }

    @Test
    public void badDurationKeepsTheDefault() throws Exception {
        ServiceContext context = boot("<expired-reaper-interval>soon</expired-reaper-interval>");
        // "soon" is not a valid duration, so the reap interval stays at its default of 60000 ms.
        assertEquals(60000L, ((SessionManagerService) manager(context)).getExpiredReapInterval());
    }

    @Test
    public void memoryStoreEvictsTheLeastRecentlyUsedAndTellsItsOwner() throws Exception {
        Owner owner = new Owner();
        SessionManagerConnection connection = manager(boot(
            "<session-store class=\"com.hp.mwlabs.as.session.store.memory.MemoryStore\"><memory-store size=\"2\"/></session-store>"))
            .getConnection(owner);
        String a = connection.addSession(new Properties()).getId();
        String b = connection.addSession(new Properties()).getId();
        String c = connection.addSession(new Properties()).getId();
        // Reading `a` after `c` was added makes `b` the least recently used, so the fourth add
        // evicts `b`.
        connection.getSession(a);
        connection.addSession(new Properties());

        // The eviction reaches the owner as one invalidation carrying `b`'s id, while `a` and `c`
        // remain readable.
        assertEquals(1, owner.invalidated.size());
        assertEquals(b, owner.invalidated.get(0));
        assertNull(connection.getSession(b));
        assertNotNull(connection.getSession(a));
        assertNotNull(connection.getSession(c));
    }

    @Test
    public void clientPolicyFlagsSetToFalseAreTurnedOff() throws Exception {
        // The configuration is built from parsed XML with no kernel. Flags set explicitly to false
        // turn off, while the "plain" policy with no children keeps both flags true.
        SessionManagerConfigImpl config = new SessionManagerConfigImpl(KernelFixture.parse("<session-manager>"
            + "<client-policy name=\"off\"><notify-on-invalidation>false</notify-on-invalidation>"
            + "<remove-session-on-expiration>false</remove-session-on-expiration></client-policy>"
            + "<client-policy name=\"plain\"/></session-manager>").getDocumentElement());
        ClientProfile off = config.getClientPolicy("off");
        ClientProfile plain = config.getClientPolicy("plain");
        assertFalse(off.isNotifyOnInvalidation());
        assertFalse(off.isRemoveSessionOnExpiration());
        assertTrue(plain.isNotifyOnInvalidation());
        assertTrue(plain.isRemoveSessionOnExpiration());
    }
}
