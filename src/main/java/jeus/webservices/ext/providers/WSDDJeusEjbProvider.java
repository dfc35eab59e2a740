package jeus.webservices.ext.providers;

import com.tmax.axis.EngineConfiguration;
import com.tmax.axis.Handler;
import com.tmax.axis.deployment.wsdd.WSDDProvider;
import com.tmax.axis.deployment.wsdd.WSDDService;

public class WSDDJeusEjbProvider extends WSDDProvider {
    /**
     * WSDD service declarations select JeusEjbProvider by "JEUSEJB". Each call returns a new
     * instance.
     */
    public String getName() { return "JEUSEJB"; }

    public Handler newProviderInstance(WSDDService service, EngineConfiguration registry) throws Exception {
        return new JeusEjbProvider();
    }
}
