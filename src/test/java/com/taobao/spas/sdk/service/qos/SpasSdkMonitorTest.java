/*
 * Tests the monitor against live SDK services, relying on static registration and the static
 * global counters. Tests snapshot the global totals before acting, because other tests in the same
 * JVM also add to them.
 */
package com.taobao.spas.sdk.service.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import java.util.Collections;
import org.junit.Test;

public class SpasSdkMonitorTest {
    
    private final SpasSdkMonitor monitor = new SpasSdkMonitor();
    
    @Test
    public void healthAndAuth() {
        // Holds only while no null-named service exists in this JVM, since the single service is
        // static and never cleared.
        assertEquals("DOWN", monitor.getHealthStatus());
        assertFalse(monitor.isAuthOn());
        new SpasSdkServiceBase(null, true, Collections.emptyMap());
        new SpasSdkServiceBase("off", false, Collections.emptyMap());
        assertEquals("UP", monitor.getHealthStatus());
        assertTrue(monitor.isAuthOn());
        // A blank name is asserted to act like no name and read the single service.
        assertTrue(monitor.isAuthOn(" "));
        assertFalse(monitor.isAuthOn("off"));
        // An unregistered name reads as auth off instead of failing.
        assertFalse(monitor.isAuthOn("unknown"));
    }
    
    @Test
    public void countsPermissionChecks() {
        // Baselines taken because the global totals include calls made by other tests.
        long total = monitor.getCheckPermTotalCount();
        long pass = monitor.getCheckPermPassCount();
        SpasSdkServiceBase service = new SpasSdkServiceBase("perm", true, Collections.singletonMap("ak", Collections.singleton("read")));
        assertTrue(service.checkPerm("ak", "read"));
        assertFalse(service.checkPerm("ak", "write"));
        assertFalse(service.checkPerm("other", "read"));
        // These are exact because "perm" is a fresh instance: of three checks, only ak/read is
        // granted.
        assertEquals(3, monitor.getCheckPermTotalCount("perm"));
        assertEquals(1, monitor.getCheckPermPassCount("perm"));
        // A blank name and an unknown name both fall back to the global totals, so they grow by 3
        // and 1.
        assertEquals(total + 3, monitor.getCheckPermTotalCount(" "));
        assertEquals(pass + 1, monitor.getCheckPermPassCount("unknown"));
    }
    
    @Test
    public void countsSignatureVerifications() {
        long total = monitor.getVerifySignTotalCount();
        long pass = monitor.getVerifySignPassCount();
        SpasSdkServiceBase service = new SpasSdkServiceBase("sign", true, Collections.emptyMap());
        // printf 'data' | openssl dgst -sha1 -hmac 'secret' -binary | base64
        assertTrue(service.verifySign("data", "mBmcHEvofFV8YiG7/dw8R+dLp2Y=", "secret"));
        // The same data and sign under another key gives a different HMAC, so this fails but still
        // counts.
        assertFalse(service.verifySign("data", "mBmcHEvofFV8YiG7/dw8R+dLp2Y=", "other"));
        assertEquals(2, monitor.getVerifySignTotalCount("sign"));
        assertEquals(1, monitor.getVerifySignPassCount("sign"));
        // With no name, the global totals are read: two attempts and one pass added since the
        // baseline.
        assertEquals(total + 2, monitor.getVerifySignTotalCount());
        assertEquals(pass + 1, monitor.getVerifySignPassCount());
    }
}
