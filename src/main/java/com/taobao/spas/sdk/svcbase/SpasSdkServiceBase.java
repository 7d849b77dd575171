/*
 * Checks access-key permissions and HmacSHA1 signatures, and records every attempt and every pass
 * both on the service instance and in static totals. Each constructor registers the new instance
 * in static lookup state. A null name replaces the single service, and a name replaces any earlier
 * service with that name. Readers get these instances through the static getters. Both checks end
 * in one helper, which bumps the two per-instance counters and the two global counters together.
 */
package com.taobao.spas.sdk.svcbase;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK service that checks permissions and verifies signatures, counting both per service and
 * globally; one started with no server name is the single service. permissions maps each
 * access key to the permissions granted to it.
 */
public class SpasSdkServiceBase {
    
    /**
     * Holds whichever null-named service was built last. It stays null until one is built, and
     * volatile makes the swap visible to other threads.
     */
    private static volatile SpasSdkServiceBase single;
    private static final Map<String, SpasSdkServiceBase> instances = new ConcurrentHashMap<>();
    /**
     * Shared by every instance. They keep counting even after a registered service is replaced.
     */
    private static final AtomicLong globalCheckPermCount = new AtomicLong();
    private static final AtomicLong globalCheckPermPass = new AtomicLong();
    private static final AtomicLong globalVerifySignCount = new AtomicLong();
    private static final AtomicLong globalVerifySignPass = new AtomicLong();
    
    /**
     * Only stored and reported. Neither checkPerm nor verifySign consults it.
     */
    private final boolean authOn;
    private final Map<String, Set<String>> permissions;
    private final AtomicLong checkPermCount = new AtomicLong();
    private final AtomicLong checkPermPass = new AtomicLong();
    private final AtomicLong verifySignCount = new AtomicLong();
    private final AtomicLong verifySignPass = new AtomicLong();
    
    public SpasSdkServiceBase(String serverName, boolean authOn, Map<String, Set<String>> permissions) {
        this.authOn = authOn;
        this.permissions = permissions;
        // Registration comes after the fields are set, so a lookup never returns an instance
        // without its permissions.
        if(serverName == null) {
            single = this;
        } else {
            instances.put(serverName, this);
        }
    }
    
    public static SpasSdkServiceBase getSingle() {
        return single;
    }
    
    public static SpasSdkServiceBase getInstance(String serverName) {
        return instances.get(serverName);
    }
    
    public boolean checkPerm(String accessKey, String permission) {
        // An access key with no entry yields null, which fails the check rather than throwing.
        Set<String> granted = permissions.get(accessKey);
        return count(granted != null && granted.contains(permission), checkPermCount, checkPermPass, globalCheckPermCount, globalCheckPermPass);
    }
    
    /**
     * Passes when sign is the Base64 of the HmacSHA1 of data under secretKey.
     */
    public boolean verifySign(String data, String sign, String secretKey) {
        boolean pass;
        try {
            // A fresh Mac is made per call because Mac instances keep state and are not
            // thread-safe.
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(UTF_8), "HmacSHA1"));
            // The comparison is exact: case, padding and any whitespace must match the encoder's
            // output.
            pass = Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(UTF_8))).equals(sign);
        } catch(GeneralSecurityException e) {
            // An unavailable algorithm or a rejected key counts as a failed verification, not an
            // error.
            pass = false;
        }
        return count(pass, verifySignCount, verifySignPass, globalVerifySignCount, globalVerifySignPass);
    }
    
    /**
     * Each counter is atomic, but the four are not updated as one unit, so a concurrent reader may
     * briefly see a total ahead of its pass count.
     */
    private static boolean count(boolean pass, AtomicLong count, AtomicLong passCount, AtomicLong globalCount, AtomicLong globalPass) {
        count.incrementAndGet();
        globalCount.incrementAndGet();
        if(pass) {
            passCount.incrementAndGet();
            globalPass.incrementAndGet();
        }
        return pass;
    }
    
    public boolean isAuthOn() {
        return authOn;
    }
    
    public long getCheckPermCount() {
        return checkPermCount.get();
    }
    
    public long getCheckPermPass() {
        return checkPermPass.get();
    }
    
    public long getVerifySignCount() {
        return verifySignCount.get();
    }
    
    public long getVerifySignPass() {
        return verifySignPass.get();
    }
    
    public static long getGlobalCheckPermCount() {
        return globalCheckPermCount.get();
    }
    
    public static long getGlobalCheckPermPass() {
        return globalCheckPermPass.get();
    }
    
    public static long getGlobalVerifySignCount() {
        return globalVerifySignCount.get();
    }
    
    public static long getGlobalVerifySignPass() {
        return globalVerifySignPass.get();
    }
}
