/*
 * Reports the SPAS SDK service state to a pandolet monitoring framework through its annotations.
 * Each query method looks up a SpasSdkServiceBase, either the single instance via getSingle() or a
 * named one via getInstance(serverName), and forwards to its state or counters. Overloads that
 * take serverName fall back when the name is blank or matches no instance. isAuthOn falls back to
 * the single instance, while the counter methods fall back to process-wide global counts. No state
 * is held here, so calls may come in any order.
 */
package com.taobao.spas.sdk.service.qos;

import com.taobao.pandora.pandolet.annotation.Health;
import com.taobao.pandora.pandolet.annotation.Metric;
import com.taobao.pandora.pandolet.annotation.Parameter;
import com.taobao.pandora.pandolet.annotation.Service;
import com.taobao.pandora.pandolet.domain.PandoletSupport;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;

public class SpasSdkMonitor extends PandoletSupport {
    
    public String getName() {
        return "SpasSdkMonitor";
    }
    
    @Health
    @Service(description="health check", returnValue="UP/DOWN/OUT_OF_SERVICE/UNKNOWN")
    public String getHealthStatus() {
        // Health depends only on whether a single service base exists; no counters or auth flags
        // are consulted.
        SpasSdkServiceBase single = SpasSdkServiceBase.getSingle();
        if(single == null) {
            return "DOWN";
        } else {
            return "UP";
        }
    }
    
    @Service(description="Check whether authentication is on", returnValue = "true for on, false for off")
    public boolean isAuthOn() {
        SpasSdkServiceBase single = SpasSdkServiceBase.getSingle();
        // With no single instance, authentication is reported as off rather than raising an error.
        return single == null ? false : single.isAuthOn();
    }
    
    @Service(description="Check whether authentication is on per server", returnValue = "true for on, false for off")
    public boolean isAuthOn(@Parameter(name="serverName") String serverName) {
        // A blank name uses the single instance; a name with no matching instance yields null, so
        // the result is false.
        SpasSdkServiceBase server = isBlank(serverName) ? SpasSdkServiceBase.getSingle() : SpasSdkServiceBase.getInstance(serverName);
        return server == null ? false : server.isAuthOn();
    }
    
    @Service(description="get check permission total count")
    @Metric(name="middleware.spas.monitor.check.perm.total.count")
    public long getCheckPermTotalCount() {
        return SpasSdkServiceBase.getGlobalCheckPermCount();
    }
    
    @Service(description="get check permission total count per server")
    public long getCheckPermTotalCount(@Parameter(name="serverName") String serverName) {
        // Both a blank name and a name with no matching instance reach the global count here, so a
        // caller gets the same number for either case.
        SpasSdkServiceBase server = isBlank(serverName) ? null : SpasSdkServiceBase.getInstance(serverName);
        if(server == null) {
            return SpasSdkServiceBase.getGlobalCheckPermCount();
        } else {
            return server.getCheckPermCount();
        }
    }
    
    @Service(description="get check permission pass count")
    @Metric(name="middleware.spas.monitor.check.perm.pass.count")
    public long getCheckPermPassCount() {
        return SpasSdkServiceBase.getGlobalCheckPermPass();
    }
    
    @Service(description="get check permission pass count per server")
    public long getCheckPermPassCount(@Parameter(name="serverName") String serverName) {
        // Uses the same fallback as the check-permission total: blank or unknown names return the
        // global pass count.
        SpasSdkServiceBase server = isBlank(serverName) ? null : SpasSdkServiceBase.getInstance(serverName);
        if(server == null) {
            return SpasSdkServiceBase.getGlobalCheckPermPass();
        } else {
            return server.getCheckPermPass();
        }
    }
    
    @Service(description="get verify signature total count")
    @Metric(name="middleware.spas.monitor.verify.sign.total.count")
    public long getVerifySignTotalCount() {
        return SpasSdkServiceBase.getGlobalVerifySignCount();
    }
    
    @Service(description="get verify signature total count per server")
    public long getVerifySignTotalCount(@Parameter(name="serverName") String serverName) {
        // Uses the same fallback rule, returning the global signature-verification count when no
        // named instance is found.
        SpasSdkServiceBase server = isBlank(serverName) ? null : SpasSdkServiceBase.getInstance(serverName);
        if(server == null) {
            return SpasSdkServiceBase.getGlobalVerifySignCount();
        } else {
            return server.getVerifySignCount();
        }
    }
    
    @Service(description="get verify signature pass count")
    @Metric(name="middleware.spas.monitor.verify.sign.pass.count")
    public long getVerifySignPassCount() {
        return SpasSdkServiceBase.getGlobalVerifySignPass();
    }
    
    @Service(description="get verify signature pass count per server")
    public long getVerifySignPassCount(@Parameter(name="serverName") String serverName) {
        // Uses the same fallback rule, returning the global signature pass count when no named
        // instance is found.
        SpasSdkServiceBase server = isBlank(serverName) ? null : SpasSdkServiceBase.getInstance(serverName);
        if(server == null) {
            return SpasSdkServiceBase.getGlobalVerifySignPass();
        } else {
            return server.getVerifySignPass();
        }
    }
    
    private boolean isBlank(String str) {
        // Whitespace-only input counts as blank. For example, "  " trims to "" and takes the
        // fallback path.
        return str == null || str.trim().isEmpty();
    }
}
