/*
 * Abstract base for client-side WSDD setup. It binds a MessageContext and a
 * WSDDEngineConfiguration, and resolves or creates the WSDDService whose QName equals the
 * "wsdl.portName" property. A subclass's describe() queues global handlers and a transport and
 * sets global parameters; the deploy methods then write the queued items into the global
 * configuration and the deployment. The two setters may be called in either order, because the
 * service lookup runs once both the port name and the deployment are known.
 */
package jeus.webservices.ext.wsdd;

import org.apache.axis.MessageContext;
import org.apache.axis.WSDDEngineConfiguration;
import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.deployment.wsdd.WSDDGlobalConfiguration;
import org.apache.axis.deployment.wsdd.WSDDHandler;
import org.apache.axis.deployment.wsdd.WSDDRequestFlow;
import org.apache.axis.deployment.wsdd.WSDDResponseFlow;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.deployment.wsdd.WSDDTransport;

import java.util.ArrayList;

import javax.xml.namespace.QName;

/**
 * 클라이언트에서 쓰이는 wsdd를 선언 /설정하는 클래스
 * 
 */
public abstract class ClientConfigWSDD extends ServerConfigWSDD {

	protected MessageContext context;

	protected WSDDEngineConfiguration wsddConfig;

	private WSDDDeployment wsddDeployment;

	private WSDDGlobalConfiguration globalConfig;

	private QName portName;

	private ArrayList requestHandlers;

	private ArrayList responseHandlers;

	private WSDDTransport wsddTransport;

	protected ClientConfigWSDD() {
	}

	public void setMessageContext(MessageContext context) {

		this.context = context;

		// The property must hold a QName or this cast throws; when it is absent, no service is
		// resolved.
		portName = (QName) context.getProperty("wsdl.portName");

		// If the engine configuration is not set yet, the lookup waits for
		// setWSDDEngineConfiguration.
		if (portName != null && wsddDeployment != null) {
			getWSDDService();
		}

	}

	public void setWSDDEngineConfiguration(WSDDEngineConfiguration wsddConfig) {

		this.wsddConfig = wsddConfig;
		wsddDeployment = wsddConfig.getDeployment();
		globalConfig = wsddDeployment.getGlobalConfiguration();

		if (portName != null) {
			getWSDDService();
		}

	}

	public abstract void describe();

	public WSDDDeployment getWSDDDeployment() {
		return wsddDeployment;
	}

	public WSDDGlobalConfiguration getGlobalConfiguration() {
		return globalConfig;
	}

	public QName getPortName() {
		return portName;
	}

	/**
	 * Caches the result in the inherited wsddService. It takes the first deployed service whose
	 * QName equals the port name; if none matches, it creates one and deploys it, so this call can
	 * add a service to the deployment. It returns null while the port name or the deployment is
	 * missing.
	 */
	public WSDDService getWSDDService() {
		if (wsddService == null && portName != null && wsddDeployment != null) {
			WSDDService[] wsddServices = wsddDeployment.getServices();

			for (int i = 0; i < wsddServices.length; ++i) {
				if (portName.equals(wsddServices[i].getQName())) {
					wsddService = wsddServices[i];
					break;
				}
			}

			if (wsddService == null) {
				wsddService = new WSDDService();
				wsddService.setQName(portName);
				wsddDeployment.deployService(wsddService);
			}

		}

		return wsddService;
	}

	public void addGlobalParameter(String name, String value) {
		// globalConfig is null until setWSDDEngineConfiguration runs, so calling this earlier
		// throws NullPointerException.
		globalConfig.setParameter(name, value);
	}

	public void addGlobalRequestHandler(WSDDHandler globalRequestHandler) {
		if (requestHandlers == null) {
			requestHandlers = new ArrayList();
		}

		requestHandlers.add(globalRequestHandler);
	}

	public void addGlobalResponseHandler(WSDDHandler globalResponseHandler) {
		if (responseHandlers == null) {
			responseHandlers = new ArrayList();
		}

		responseHandlers.add(globalResponseHandler);
	}

	/**
	 * When the global configuration has no request flow, a new empty one is returned; it is
	 * attached only by setRequestFlow in deployGlobalRequestHandlers.
	 */
	private WSDDRequestFlow getGlobalRequestFlow() {
		WSDDRequestFlow chainFlow = globalConfig.getRequestFlow();

		if (chainFlow == null) {
			chainFlow = new WSDDRequestFlow();
		}

		return chainFlow;
	}

	private WSDDResponseFlow getGlobalResponseFlow() {
		WSDDResponseFlow chainFlow = globalConfig.getResponseFlow();

		if (chainFlow == null) {
			chainFlow = new WSDDResponseFlow();
		}

		return chainFlow;
	}

	/**
	 * Queued handlers are appended after any already in the flow; the queue is never cleared, so a
	 * second call appends them again.
	 */
	public void deployGlobalRequestHandlers() {
		if (requestHandlers != null && !requestHandlers.isEmpty()) {
			WSDDRequestFlow reqChainFlow = getGlobalRequestFlow();

			for (int i = 0; i < requestHandlers.size(); ++i) {
				reqChainFlow.addHandler((WSDDHandler) requestHandlers.get(i));
			}

			globalConfig.setRequestFlow(reqChainFlow);
		}
	}

	public void deployGlobalResponseHandlers() {
		if (responseHandlers != null && !responseHandlers.isEmpty()) {
			WSDDResponseFlow resChainFlow = getGlobalResponseFlow();

			for (int i = 0; i < responseHandlers.size(); ++i) {
				resChainFlow.addHandler((WSDDHandler) responseHandlers.get(i));
			}

			globalConfig.setResponseFlow(resChainFlow);
		}
	}

	/**
	 * deploy할 Transport를 설정한다.
	 * 
	 */
	public void setTransport(WSDDTransport wsddTransport) {
		this.wsddTransport = wsddTransport;
	}

	/**
	 * 설정된 Transport를 deploy한다.
	 */
	public void deployTransport() {
		// Without a prior setTransport nothing is deployed.
		if (wsddTransport != null) {
			wsddDeployment.deployTransport(wsddTransport);
		}
	}

}
