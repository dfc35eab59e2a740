/*
 * Registers the WSDD provider type JEUSEJB and creates a new JeusEjbProvider for each service
 * deployed with that type.
 */
package jeus.webservices.ext.providers;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.Handler;
import org.apache.axis.deployment.wsdd.WSDDProvider;
import org.apache.axis.deployment.wsdd.WSDDService;

public class WSDDJeusEjbProvider extends WSDDProvider {
    public String getName() { return "JEUSEJB"; }

    public Handler newProviderInstance(WSDDService service, EngineConfiguration registry) throws Exception {
        return new JeusEjbProvider();
    }
}
