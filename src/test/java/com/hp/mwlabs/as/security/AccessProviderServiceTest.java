/*
 * Boots a kernel holding only AccessProviderService and logs in through JAAS, using
 * AccessProviderConfiguration over the service. The configuration has realm main, a FileRealm
 * reading users.xml, and application shop, whose single entry runs RealmLoginModule against main.
 * Tests cover the entries the service builds, role and access checks with their audit lines, and
 * propagation tokens. Further tests cover administration calls and their persistence through
 * commitConfig, live reload of a rewritten users file, and the error codes for a bad
 * configuration.
 */
package com.hp.mwlabs.as.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.security.auth.Subject;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.After;
import org.junit.Test;

import com.hp.mw.csf.Kernel;
import com.hp.mw.csf.KernelFixture;
import com.hp.mw.csf.ServiceException;
import com.hp.mw.security.RoleCallback;
import com.hp.mwlabs.as.services.J2EEServiceTypes;

import standins.AccessProviderConfiguration;
import standins.FileRealm;
import standins.RealmLoginModule;

public class AccessProviderServiceTest extends KernelFixture {
    /**
     * The dot in john.doe means a token of the form Primary.realm.user must keep everything after
     * the realm as the user name.
     */
    private static final String USERS = "<users><user name=\"alice\" password=\"secret\" roles=\"admin,user\"/>"
        + "<user name=\"bob\" password=\"pw\" roles=\"user\"/><user name=\"john.doe\" password=\"jd\" roles=\"auditor\"/></users>";

    /**
     * realm-ref ties the shop entry to realm main, and the realm's options point it at users.xml
     * beside the server file.
     */
    private static final String CONFIG = "<access-provider-service><realm name=\"main\" class-name=\"" + FileRealm.class.getName()
        + "\"><option name=\"dataURL\" value=\"users.xml\"/><option name=\"checkConfigFrequency\" value=\"1\"/></realm>"
        + "<application name=\"shop\"><app-configuration-entry login-module-class=\"" + RealmLoginModule.class.getName()
        + "\" control-flag=\"required\" realm-ref=\"main\"><option name=\"debug\" value=\"true\"/></app-configuration-entry>"
        + "</application></access-provider-service>";

    /**
     * Each call stops any running kernel first, so a second boot reads access.xml afresh. The
     * service object comes from its own context.
     */
    private AccessProviderService boot(String config) throws Exception {
        start("server.xml",
            KernelFixture.server(J2EEServiceTypes.ACCESS_PROVIDER, AccessProviderService.class.getName(), "access.xml"),
            "access.xml", config, "users.xml", USERS);
        return (AccessProviderService) m_kernel.getServiceContext(J2EEServiceTypes.ACCESS_PROVIDER).acquireService("");
    }

    private Subject login(AccessProviderService service, String user, String password) throws LoginException {
        return login(service, "shop", user, password);
    }

    private Subject login(AccessProviderService service, String app, String user, String password) throws LoginException {
        // The handler casts the first callback to NameCallback and the second to PasswordCallback,
        // so it relies on the module asking in that order.
        LoginContext login = new LoginContext(app, new Subject(), callbacks -> {
            ((NameCallback) callbacks[0]).setName(user);
            ((PasswordCallback) callbacks[1]).setPassword(password.toCharArray());
        }, new AccessProviderConfiguration(service));
        // A wrong password comes out of login as LoginException.
        login.login();
        return login.getSubject();
    }

    @Test
    public void jaasLoginGoesThroughTheConfiguredModuleAndRealm() throws Exception {
        AccessProviderService service = boot(CONFIG);
        AppConfigurationEntry[] entries = service.getAppConfigurationEntry("shop");
        assertEquals(1, entries.length);
        assertEquals(RealmLoginModule.class.getName(), entries[0].getLoginModuleName());
        assertEquals(AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, entries[0].getControlFlag());
        assertEquals("true", entries[0].getOptions().get("debug"));
        // Beside the configured debug option, the entry's options hold realmName and the realm
        // object itself.
        assertEquals("main", entries[0].getOptions().get("realmName"));
        assertTrue(entries[0].getOptions().get("realm") instanceof FileRealm);
        // An unknown application yields null, not an empty array.
        assertNull(service.getAppConfigurationEntry("unknown"));

        // The token joins Primary, the realm name and the user name with dots.
        assertEquals("Primary.main.alice", service.getPropagationTokenForSubject(login(service, "alice", "secret")));
        try {
            login(service, "alice", "wrong");
            fail("a wrong password logged in");
        } catch (LoginException expected) {
        }
    }

    @Test
    public void rolesAndAccessAreCheckedOnTheLoggedInSubject() throws Exception {
        AccessProviderService service = boot(CONFIG);
        Subject alice = login(service, "alice", "secret");
        Subject bob = login(service, "bob", "pw");
        assertTrue(service.isUserInRole(alice, "admin"));
        assertFalse(service.isUserInRole(bob, "admin"));
        // The check passes when the subject has any one of the roles: bob is only user.
        assertTrue(service.isUserInRoles(bob, new String[] {"admin", "user"}));
        // The callback returns the roles allowed for a resource; here every resource needs admin.
        RoleCallback adminsOnly = resource -> new String[] {"admin"};
        assertArrayEquals(new String[] {"admin"}, (String[]) service.getACLForResource("/payroll", adminsOnly));
        // Access checks write audit lines to standard error: 303 for a grant and 304 for a
        // refusal, each followed by the user and the resource.
        String audit = KernelFixture.stderr(() -> {
            assertTrue(service.isAccessAllowed(null, "/payroll", adminsOnly, alice));
            assertFalse(service.isAccessAllowed(null, "/payroll", adminsOnly, bob));
            // A subject with no principals is refused.
            assertFalse(service.isAccessAllowed(null, "/payroll", adminsOnly, new Subject()));
        });
        assertTrue(audit, audit.contains("303 alice /payroll") && audit.contains("304 bob /payroll"));
        assertEquals("alice", service.getPrimaryPrincipal(alice).getName());

        // A subject rebuilt from alice's token gets her admin role back, although the token
        // carries no roles.
        Subject carried = service.getSubjectForPropagationToken(service.getPropagationTokenForSubject(alice));
        assertTrue(service.isUserInRole(carried, "admin"));
        carried = service.getSubjectForPropagationToken("Primary.main.john.doe");
        assertEquals("john.doe", service.getPrimaryPrincipal(carried).getName());
        assertTrue(service.isUserInRole(carried, "auditor"));
        // The subject built for the role has auditor as its primary name, which shows in its
        // token.
        Subject role = service.getSubjectForRole("auditor", alice);
        assertEquals("Primary.main.auditor", service.getPropagationTokenForSubject(role));
    }

    @Test
    public void administrationIsCommittedAndLoadedAgainAfterARestart() throws Exception {
        AccessProviderService service = boot(CONFIG);
        // Arguments are name, class, a realm name and options written as name=value pairs split by
        // semicolons; a=x;b=2 is read back below.
        service.addRealm("backup", FileRealm.class.getName(), "main", "dataURL=users.xml");
        service.addJAASApplication("admin");
        service.addJAASAppConfigEntry("admin", RealmLoginModule.class.getName(), "sufficient", "main", "a=x;b=2");
        service.addJAASAppConfigEntry("admin", RealmLoginModule.class.getName(), "optional", null, null);
        // Entries are removed by zero-based index, so only the sufficient entry stays.
        service.removeJAASAppConfigEntry("admin", 1);
        // Switching the realm rewrites realmName on the remaining entry to backup.
        service.changeRealmForJAASApplication("admin", "backup");
        service.addJAASApplication("temporary");
        service.removeJAASApplication("temporary");
        service.addRealm("gone", FileRealm.class.getName(), null, null);
        service.removeRealm("gone");
        assertEquals(Arrays.asList("backup", "main"), sorted(service.getAllRealmNames()));
        assertEquals(Arrays.asList("admin", "shop"), sorted(service.getAllJAASApplications()));
        service.commitConfig();

        // The second boot reads the file commitConfig wrote. The realms, the admin entry, its flag
        // and its options must all survive.
        service = boot(new String(Files.readAllBytes(new File(dir.getRoot(), "access.xml").toPath())));
        assertEquals(Arrays.asList("backup", "main"), sorted(service.getAllRealmNames()));
        AppConfigurationEntry[] admin = service.getAppConfigurationEntry("admin");
        assertEquals(1, admin.length);
        assertEquals(AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT, admin[0].getControlFlag());
        assertEquals("x", admin[0].getOptions().get("a"));
        assertEquals("2", admin[0].getOptions().get("b"));
        assertEquals("backup", admin[0].getOptions().get("realmName"));
    }

    @Test
    public void entriesAndRealmsAddedWhileRunningTakeLoginsAtOnceAndMistakesLeaveNoLock() throws Exception {
        AccessProviderService service = boot(CONFIG);
        KernelFixture.write(dir.getRoot(), "backup-users.xml", "<users><user name=\"dave\" password=\"pw2\" roles=\"user\"/></users>");
        // The realm added at run time reads its own users file, and the login for dave below shows
        // it works at once.
        service.addRealm("backup", FileRealm.class.getName(), null, "dataURL=backup-users.xml;checkConfigFrequency=2");
        service.addJAASApplication("admin");
        service.addJAASAppConfigEntry("admin", RealmLoginModule.class.getName(), "optional", "main", "");
        service.addJAASAppConfigEntry("admin", RealmLoginModule.class.getName(), "required", "backup", "");
        // Removing index 0 drops the optional main entry. Another optional main entry is then
        // appended, leaving two.
        service.removeJAASAppConfigEntry("admin", 0);
        service.addJAASAppConfigEntry("admin", RealmLoginModule.class.getName(), "optional", "main", "");
        assertEquals(2, service.getAppConfigurationEntry("admin").length);
        assertTrue(service.isUserInRole(login(service, "admin", "dave", "pw2"), "user"));
        // An empty options string is accepted.
        service.addRealm("plain", FileRealm.class.getName(), null, "");

        // Each mistaken call must throw a RuntimeException: an index out of range, an unknown
        // application, a class that is not a realm, and a second application named admin. Checked
        // exceptions are wrapped so the loop can catch them.
        for (Runnable mistake : new Runnable[] {() -> service.removeJAASAppConfigEntry("admin", 9),
            () -> service.removeJAASAppConfigEntry("unknown", 0), () -> {
                try {
                    service.addRealm("text", String.class.getName(), null, null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }, () -> {
                try {
                    service.addJAASApplication("admin", null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }}) {
            try {
                mistake.run();
                fail("a mistaken call went through");
            } catch (RuntimeException expected) {
            }
        }
        // A login from another thread after the failed calls shows none of them left the service
        // blocked. The 10-second limit turns a hang into a failure.
        FutureTask<Subject> other = new FutureTask<Subject>(() -> login(service, "bob", "pw"));
        new Thread(other).start();
        assertTrue(service.isUserInRole(other.get(10, TimeUnit.SECONDS), "user"));
    }

    private static java.util.List<String> sorted(String[] names) {
        // Sorts in place, so the comparison does not depend on the order in which the service
        // returns names.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void realmPicksUpItsChangedDataFile() throws Exception {
        AccessProviderService service = boot(CONFIG);
        // Waits over a second, so the rewritten users.xml gets a later modification time.
        Thread.sleep(1100);
        KernelFixture.write(dir.getRoot(), "users.xml", "<users><user name=\"carol\" password=\"new\" roles=\"admin\"/></users>");
        Subject carol = null;
        // Retries for about five seconds, because carol can log in only after the realm has loaded
        // the new file.
        for (int i = 0; i < 50 && carol == null; i++) {
            try {
                carol = login(service, "carol", "new");
            } catch (LoginException notYet) {
                Thread.sleep(100);
            }
        }
        assertTrue(carol != null && service.isUserInRole(carol, "admin"));
    }

    @Test
    public void badControlFlagAndWrongRootAreRefusedWithTheirCodes() throws Exception {
        // An unknown control flag is refused with code 106 followed by the flag, and a wrong root
        // element with code 100. Both reach the test as a ServiceException whose cause carries the
        // message.
        for (String[] bad : new String[][] {{CONFIG.replace("\"required\"", "\"mandatory\""), "106 mandatory"},
            {CONFIG.replace("access-provider-service>", "security>"), ": 100"}}) {
            try {
                boot(bad[0]);
                fail("accepted " + bad[0]);
            } catch (ServiceException expected) {
                assertTrue(expected.getCause().getMessage(), expected.getCause().getMessage().contains(bad[1]));
            }
        }
    }
}
