/*
 * Builds two SDK services, runs permission checks and signature verifications through them, then
 * prints the result of each monitor method the host would reach. The checks go first so the
 * monitor's readings have counts to show. Each service call adds to that service's own counters
 * and to the counters shared by all services.
 */
import com.taobao.pandora.pandolet.annotation.Service;
import com.taobao.spas.sdk.service.qos.SpasSdkMonitor;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

/**
 * Does the pandolet host's part: makes checks through SDK services, then calls the monitor.
 */
public class SpasSdkMonitorExample {
    
    public static void main(String[] args) throws Exception {
        SpasSdkServiceBase single = new SpasSdkServiceBase(null, true, Collections.singletonMap("ak", Collections.singleton("read")));
        SpasSdkServiceBase demo = new SpasSdkServiceBase("demo", false, Collections.emptyMap());
        single.checkPerm("ak", "read");
        single.checkPerm("ak", "write");
        // The "demo" service grants nothing, so this fails; the three checks leave one pass in the
        // global totals.
        demo.checkPerm("ak", "read");
        single.verifySign("data", "mBmcHEvofFV8YiG7/dw8R+dLp2Y=", "secret");
        // "bad" is three characters, while a Base64 HmacSHA1 is 28, so this can never match.
        demo.verifySign("data", "bad", "secret");
        // getMethods includes inherited public methods; isAnnotationPresent can see Service only
        // because it is retained at runtime.
        for(Method method : SpasSdkMonitor.class.getMethods()) {
            if(method.isAnnotationPresent(Service.class)) {
                // copyOf pads with nulls when fewer command-line arguments are given than the
                // method takes, and drops any extra ones.
                Object[] callArgs = Arrays.copyOf(args, method.getParameterCount());
                System.out.println(method.getName() + Arrays.toString(callArgs) + " = " + method.invoke(new SpasSdkMonitor(), callArgs));
            }
        }
    }
}
