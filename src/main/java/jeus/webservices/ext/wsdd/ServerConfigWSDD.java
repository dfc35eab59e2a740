/*
 * Abstract base for server-side WSDD setup of one WSDDService. The caller injects the service and
 * the port type, and a subclass's describe() sets service parameters and queues request and
 * response handlers. deployRequestHandlers and deployResponseHandlers then append the queued
 * handlers to the service's existing flows, or to new ones. wsddService must be set before
 * addParameter, getRequestFlow, getResponseFlow or a deploy call that has queued handlers, or
 * these throw NullPointerException.
 */
package jeus.webservices.ext.wsdd;

import org.apache.axis.deployment.wsdd.WSDDHandler;
import org.apache.axis.deployment.wsdd.WSDDRequestFlow;
import org.apache.axis.deployment.wsdd.WSDDResponseFlow;
import org.apache.axis.deployment.wsdd.WSDDService;

import java.util.ArrayList;

import jeus.xml.binding.jeusDD.PortType;

/**
 * 서버에서 쓰이는 wsdd를 선언/설정하는 클래스.
 * 
 */
public abstract class ServerConfigWSDD {
	/**
	 * Protected so ClientConfigWSDD can fill it lazily from its deployment instead of through
	 * setWSDDService.
	 */
	protected WSDDService wsddService;

	protected PortType portType;

	private ArrayList requestHandlers;

	private ArrayList responseHandlers;

	protected ServerConfigWSDD() {
	}

	public void setWSDDService(WSDDService wsddService) {
		this.wsddService = wsddService;
	}

	public void setPortType(PortType portType) {
		this.portType = portType;
	}

	/**
	 * 실제로 wsdd 선언이 일어나는 메소드. 내부에서 addParameter(), addRequestHandler(),
	 * addResponseHandler()등의 메소드를 호출하여 부가 정보를 추가한다.
	 * 
	 */
	public abstract void describe();

	public void addParameter(String name, String value) {
		wsddService.setParameter(name, value);
	}

	public void addRequestHandler(WSDDHandler requestHandler) {
		if (requestHandlers == null) {
			requestHandlers = new ArrayList();
		}

		requestHandlers.add(requestHandler);
	}

	public void addResponseHandler(WSDDHandler responseHandler) {
		if (responseHandlers == null) {
			responseHandlers = new ArrayList();
		}

		responseHandlers.add(responseHandler);
	}

	/**
	 * Returns the service's current flow, or a new empty flow that stays detached until
	 * deployRequestHandlers sets it.
	 */
	protected WSDDRequestFlow getRequestFlow() {
		WSDDRequestFlow chainFlow = wsddService.getRequestFlow();

		if (chainFlow == null) {
			chainFlow = new WSDDRequestFlow();
		}

		return chainFlow;
	}

	protected WSDDResponseFlow getResponseFlow() {
		WSDDResponseFlow chainFlow = wsddService.getResponseFlow();

		if (chainFlow == null) {
			chainFlow = new WSDDResponseFlow();
		}

		return chainFlow;
	}

	/**
	 * An empty or missing queue leaves the service's flows untouched; the queue is not cleared, so
	 * repeated calls add the same handlers again.
	 */
	public void deployRequestHandlers() {
		if (requestHandlers != null && !requestHandlers.isEmpty()) {
			WSDDRequestFlow reqChainFlow = getRequestFlow();

			for (int i = 0; i < requestHandlers.size(); ++i) {
				reqChainFlow.addHandler((WSDDHandler) requestHandlers.get(i));
			}

			wsddService.setRequestFlow(reqChainFlow);
		}
	}

	public void deployResponseHandlers() {
		if (responseHandlers != null && !responseHandlers.isEmpty()) {
			WSDDResponseFlow resChainFlow = getResponseFlow();

			for (int i = 0; i < responseHandlers.size(); ++i) {
				resChainFlow.addHandler((WSDDHandler) responseHandlers.get(i));
			}

			wsddService.setResponseFlow(resChainFlow);
		}
	}

}
