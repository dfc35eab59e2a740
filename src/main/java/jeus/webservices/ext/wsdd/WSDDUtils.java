package jeus.webservices.ext.wsdd;

import org.apache.axis.MessageContext;
import org.apache.axis.WSDDEngineConfiguration;
import org.apache.axis.deployment.wsdd.WSDDChain;
import org.apache.axis.deployment.wsdd.WSDDHandler;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.deployment.wsdd.WSDDTransport;
import org.apache.axis.utils.ClassUtils;

import java.util.Vector;

import javax.xml.namespace.QName;

import jeus.xml.binding.jeusDD.PortType;

/**
 * WSDD(WebService Deployment Descriptor)를 처리하기 위한 Utility 클래스.
 * 
 */
public class WSDDUtils {
	private WSDDUtils() {
	}

	/**
	 * Client WSDD를 생성한다.
	 * 
	 * @param className
	 *            WSDD를 생성하는 클래스 이름
	 * @param msgContext
	 *            MessageContext
	 * @param wsddConfig
	 *            WSDDEngineConfiguration
	 * @return 생성된 ClientConfigWSDD
	 */
	public static ClientConfigWSDD describeClientWSDD(String className, MessageContext msgContext,
			WSDDEngineConfiguration wsddConfig) {
		// The class must be a ClientConfigWSDD subclass with an accessible no-argument
		// constructor.
		try {
			Class clazz = ClassUtils.forName(className);
			ClientConfigWSDD wsdd = (ClientConfigWSDD) clazz.newInstance();

			wsdd.setMessageContext(msgContext);
			wsdd.setWSDDEngineConfiguration(wsddConfig);
			// describe runs last because it relies on the context, the deployment and the service
			// being set.
			wsdd.describe();

			return wsdd;
		} catch (Exception ex) {
			System.out.println("[Warning] " + className + " cannot be described: " + ex);
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Server WSDD를 생성한다.
	 * 
	 * @param className
	 *            WSDD를 생성하는 클래스 이름
	 * @param wsddService
	 *            WSDDService
	 * @param portType
	 *            PortType
	 * @return 생성된 ServerConfigWSDD
	 */
	public static ServerConfigWSDD describeServerWSDD(String className, WSDDService wsddService, PortType portType) {
		try {
			Class clazz = ClassUtils.forName(className);
			ServerConfigWSDD wsdd = (ServerConfigWSDD) clazz.newInstance();

			wsdd.setWSDDService(wsddService);
			wsdd.setPortType(portType);
			wsdd.describe();
			return wsdd;
		} catch (Exception ex) {
			System.out.println("[Warning] " + className + " cannot be described: " + ex);
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * 클래스에 해당하는 WSDDHandler를 생성한다.
	 * 
	 * @param clazz
	 *            해당 Handler 클래스
	 * @return WSDDHandler 생성된 WSDDHandler
	 */
	public static WSDDHandler describeHandler(Class clazz) {
		return describeHandler(clazz.getName());
	}

	/**
	 * 클래스 이름에 해당하는 WSDDHandler를 생성한다.
	 * 
	 * @param className
	 *            handler의 클래스 이름
	 * @return WSDDHandler 생성된 WSDDHandler
	 */
	public static WSDDHandler describeHandler(String className) {
		// The handler type is a QName in the Axis java providers namespace, with the class name as
		// its local part.
		return describeHandler(new QName("http://xml.apache.org/axis/wsdd/providers/java", className));
	}

	/**
	 * QName에 해당하는 WSDDHandler를 생성한다.
	 * 
	 * @param type
	 *            WSDDHandler의 Type
	 * @return WSDDHandler 생성된 WSDDHandler
	 */
	public static WSDDHandler describeHandler(QName type) {
		WSDDHandler handler = new WSDDHandler();
		handler.setType(type);

		return handler;
	}

	/**
	 * 클래스에 해당하는 WSDDTransport를 생성한다.
	 * 
	 * @param tranportName
	 *            Transport 이름
	 * @param clazz
	 *            해당 Transport Handler 클래스
	 * @return WSDDTransport 생성된 WSDDTransport
	 */
	public static WSDDTransport describeWSDDTransport(String tranportName, Class clazz) {
		return describeWSDDTransport(tranportName, clazz.getName());
	}

	/**
	 * 클래스 이름에 해당하는 WSDDTransport를 생성한다.
	 * 
	 * @param tranportName
	 *            Transport 이름
	 * @param className
	 *            Transport Handler 클래스 이름
	 * @return WSDDTransport 생성된 WSDDTransport
	 */
	public static WSDDTransport describeWSDDTransport(String tranportName, String className) {
		// The pivot handler QName is built the same way as in describeHandler: the java providers
		// namespace with the class name as its local part.
		return describeWSDDTransport(tranportName,
				new QName("http://xml.apache.org/axis/wsdd/providers/java", className));
	}

	/**
	 * 클래스 이름에 해당하는 WSDDTransport를 생성한다.
	 * 
	 * @param tranportName
	 *            Transport 이름
	 * @param pivotQName
	 *            Transport Handler QName
	 * @return WSDDTransport 생성된 WSDDTransport
	 */
	public static WSDDTransport describeWSDDTransport(String tranportName, QName pivotQName) {
		WSDDTransport transport = new WSDDTransport();
		transport.setName(tranportName);
		transport.setPivotQName(pivotQName);

		return transport;
	}

	/**
	 * 지정된 이름을 가진 Handler를 Handler Chain의 가장 앞으로 이동시킨다.
	 * 
	 * @param handlerChain
	 *            이동될 Handler의 Chain
	 * @param handlerName
	 *            이동될 Handler의 이름
	 * @return 이동 성공 여부 (Handler가 Chain 안에 없는 경우 false)
	 */
	public static boolean reorderFirst(WSDDChain handlerChain, QName handlerName) {
		// Matches on the handler type, and only the first match is moved; the change is made in
		// the Vector returned by getHandlers.
		if (handlerChain != null && handlerChain.getHandlers() != null) {
			Vector handlers = handlerChain.getHandlers();

			for (int i = 0; i < handlers.size(); ++i) {
				WSDDHandler handler = (WSDDHandler) handlers.get(i);

				if (handler.getType().equals(handlerName)) {
					handler = (WSDDHandler) handlers.remove(i);
					handlers.add(0, handler);

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 지정된 이름을 가진 Handler를 Handler Chain의 가장 끝쪽으로 이동시킨다.
	 * 
	 * @param handlerChain
	 *            이동될 Handler의 Chain
	 * @param handlerName
	 *            이동될 Handler의 이름
	 * @return 이동 성공 여부 (Handler가 Chain 안에 없는 경우 false)
	 */
	public static boolean reorderLast(WSDDChain handlerChain, QName handlerName) {
		// Matches on the handler type; the first match is removed and added back at the end, so
		// the relative order of the other handlers stays the same.
		if (handlerChain != null && handlerChain.getHandlers() != null) {
			Vector handlers = handlerChain.getHandlers();

			for (int i = 0; i < handlers.size(); ++i) {
				WSDDHandler handler = (WSDDHandler) handlers.get(i);

				if (handler.getType().equals(handlerName)) {
					handler = (WSDDHandler) handlers.remove(i);
					handlers.add(handler);

					return true;
				}
			}
		}

		return false;
	}
}
