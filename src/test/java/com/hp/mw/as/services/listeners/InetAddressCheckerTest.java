/*
 * Exercises InetAddressChecker in both orders, with patterns using * for a dotted part.
 * Constructed with true, an address needs an allow match and no deny match. Constructed with
 * false, every address passes unless a deny pattern matches and no allow pattern matches it again.
 */
package com.hp.mw.as.services.listeners;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;

public class InetAddressCheckerTest {
    @Test
    public void allowFirstNeedsAnAllowMatchThatNoDenyRevokes() throws Exception {
        InetAddressChecker checker = new InetAddressChecker(true);
        // With an empty allow list in allow-first mode, every address is refused.
        assertFalse(checker.checkIP("10.1.2.3"));
        checker.addAllowIPList("10.1.*.*, 192.168.0.1");
        checker.addDenyIP("10.1.9.*");
        assertTrue(checker.checkIP("10.1.2.3"));
        assertTrue(checker.check(InetAddress.getByName("192.168.0.1")));
        assertFalse(checker.checkIP("10.1.9.4"));
        assertFalse(checker.checkIP("10.2.2.3"));
        // A string that is not a dotted address is refused rather than failing.
        assertFalse(checker.checkIP("not.an.address"));
    }

    @Test
    public void denyFirstAllowsAllButDeniedUnlessAllowedAgain() throws Exception {
        InetAddressChecker checker = new InetAddressChecker(false);
        assertTrue(checker.checkIP("10.1.2.3"));
        checker.addDenyIP("10.*.*.*");
        checker.addAllowIP("10.1.2.3");
        assertTrue(checker.checkIP("10.1.2.3"));
        assertFalse(checker.checkIP("10.1.2.4"));
        checker.removeDenyIP("10.*.*.*");
        assertTrue(checker.checkIP("10.1.2.4"));
        checker.addDenyIP("10.1");
        assertTrue(checker.checkIP("10.1.2.4"));
        checker.addDenyIP("10.*.9.4");
        assertTrue(checker.checkIP("10.1.2.4"));
        assertFalse(checker.checkIP("10.1.9.4"));
        // An IPv6 address matches none of the dotted patterns, so deny-first lets it through.
        assertTrue(checker.check(InetAddress.getByName("::2")));
    }
}
