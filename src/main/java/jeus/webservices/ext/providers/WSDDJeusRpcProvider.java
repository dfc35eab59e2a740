package jeus.webservices.ext.providers;

import com.tmax.axis.EngineConfiguration;
import com.tmax.axis.Handler;
import com.tmax.axis.deployment.wsdd.WSDDProvider;
import com.tmax.axis.deployment.wsdd.WSDDService;

public class WSDDJeusRpcProvider extends WSDDProvider {
    /**
     * WSDD service declarations select JeusRpcProvider by "JEUSRPC". Each call returns a new
     * instance.
     */
    public String getName() { return "JEUSRPC"; }

    public Handler newProviderInstance(WSDDService service, EngineConfiguration registry)
        throws Exception {
        return new JeusRpcProvider();
    }
}
