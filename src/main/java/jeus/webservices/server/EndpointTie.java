/*
 * Base for a web service endpoint backed by its own Axis server engine. init logs in a code
 * subject, builds the engine from an environment the subclass fills plus any server configuration
 * found, and registers a Metrics MBean under the URL. It then runs the subclass hooks
 * initOperations and initTypeMappings and copies their results, the _operations array and four
 * parallel cached vectors, into the named service's description. destroy releases the MBean and
 * the engine; getEngine and getMetrics return null until init has set them.
 */
package jeus.webservices.server;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.configuration.EngineConfigurationFactoryFinder;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.server.AxisServer;
import org.apache.axis.soap.SOAPConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.xml.namespace.QName;
import javax.xml.rpc.handler.MessageContext;

import jeus.management.j2ee.webservices.Metrics;
import jeus.security.util.LoginUtil;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Webservices;

/**
 * This class is mainly for web service tie infomation represents as a endpoint for
 * target web service.
 * 
 * The operations and type mappings information is initialized OperationDesc's and
 * TypeMapping info. of this class.
 * 
 */
public abstract class EndpointTie {
	private AxisServer engine;
	private Metrics metrics;

	/**
	 * Parallel lists filled by initTypeMappings: entry i of each forms one registration (class,
	 * XML type QName, serializer factory, deserializer factory), so they must be appended together
	 * and kept the same length.
	 */
	protected Vector cachedSerClasses = new Vector();
	protected Vector cachedSerQNames = new Vector();
	protected Vector cachedSerFactories = new Vector();
	protected Vector cachedDeserFactories = new Vector();

	protected OperationDesc [] _operations;
	protected static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.webservices");

	protected String url = null;

	abstract protected void initOperations();
	abstract protected void initTypeMappings();

	public void init(String url) {
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try { 
			Map environment = getEngineEnvironment();
			engine = AxisServer.getServer(environment);
			
			ObjectName parent = EngineContainer.serverMBean.getObjectName();
			Metrics m = (Metrics)Metrics.createMBean(url, parent);
			m.start();
			metrics = m;

			// url is assigned before the subclass hooks run, so getUrl already returns it inside
			// them.
			this.url = url;
			
			// initialize operations
			initOperations();
	
			// register type mappings
			initTypeMappings();
			
			String serviceName = getServiceName();
			SOAPService soapService = engine.getService(serviceName);
			ServiceDesc serviceDesc = soapService.getServiceDescription();
			addOperations(serviceDesc);
			// The whole service takes its use and style from the first operation; this length
			// check requires initOperations to have set _operations.
			if(_operations.length > 0) {
			 	serviceDesc.setUse(_operations[0].getUse());
			 	serviceDesc.setStyle(_operations[0].getStyle());
			}
			if(serviceDesc.getUse() != Use.ENCODED) {
				// no multi-refs and no xsi types unless the use is encoded
				soapService.setOption("sendMultiRefs", Boolean.FALSE);
				soapService.setOption("sendXsiTypes", Boolean.FALSE);
			}
			addTypeMappings(serviceDesc);
		}catch(AxisFault e) {
			e.printStackTrace();
			throw new IllegalStateException("can't create Webservice endpoint tie.");
		}catch(InstanceAlreadyExistsException e) {
			e.printStackTrace();
			throw new IllegalStateException("can't create Webservice endpoint tie.");
		}catch(Exception e){
			e.printStackTrace();
			throw new IllegalStateException("can't create Webservice endpoint tie.");
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}
	
	public void destroy() {
		if(engine != null){
			// Nothing is released unless init got as far as creating the engine; a null metrics is
			// skipped.
			if(metrics != null) {
				metrics.destroyMBean();
			}
			engine.cleanup();
		}
	}
	
	private void addOperations(ServiceDesc serviceDesc) {
		if (_operations != null) {
			for (int i = 0; i < _operations.length; i++) {
				serviceDesc.addOperationDesc(_operations[i]);
			}
		}
	}
	
	private void addTypeMappings(ServiceDesc serviceDesc) {
		TypeMappingRegistry tmr = serviceDesc.getTypeMappingRegistry();
		// Encoded use selects the type mapping for the SOAP 1.1 encoding URI; any other use gets
		// the mapping for the empty URI.
		String encodingURI = "";
		Use use = serviceDesc.getUse();
		if (use.equals(Use.ENCODED)) {
			encodingURI = SOAPConstants.SOAP11_CONSTANTS.getEncodingURI();
		} else {
			encodingURI = "";
		}
		
		if(logger.isLoggable(JeusMessage_Webservices._0770_LEVEL)){
			logger.log(JeusMessage_Webservices._0770_LEVEL, JeusMessage_Webservices._0770, this);
		}
		if(logger.isLoggable(JeusMessage_Webservices._0771_LEVEL)){
			logger.log(JeusMessage_Webservices._0771_LEVEL, JeusMessage_Webservices._0771, encodingURI);
		}
		
		TypeMapping tm = tmr.getOrMakeTypeMapping(encodingURI);
		
		if(logger.isLoggable(JeusMessage_Webservices._0772_LEVEL)){
			logger.log(JeusMessage_Webservices._0772_LEVEL, JeusMessage_Webservices._0772, tm);
		}

		serviceDesc.setTypeMapping(tm);
		
		// Each cached entry is registered in the chosen mapping, which was also set as the
		// service's own type mapping above.
		for(int i=0; i < cachedSerClasses.size(); i++) {
			Class cls = (Class) cachedSerClasses.get(i);
			QName qname = (QName) cachedSerQNames.get(i);
			SerializerFactory serFac = (SerializerFactory) cachedSerFactories.get(i);
			DeserializerFactory deserFac = (DeserializerFactory) cachedDeserFactories.get(i);
			tm.register(cls, qname, serFac, deserFac);
		}

		if(logger.isLoggable(JeusMessage_Webservices._0773_LEVEL)){
			logger.log(JeusMessage_Webservices._0773_LEVEL, JeusMessage_Webservices._0773);
		}
	}

	abstract public String getServiceName();

	private Map getEngineEnvironment() {
		Map	environment = new HashMap();
		fillEnvironment(environment);
		
        // The server configuration is added under "engineConfig" only when the factory finder
        // yields one; the subclass entries, such as a servlet context, go in first.
        EngineConfiguration config = EngineConfigurationFactoryFinder.newFactory(this).getServerEngineConfig();
        if (config != null) {
        	environment.put("engineConfig", config);
        }
		return environment;
	}
	protected abstract void fillEnvironment(Map environment);
	
	public AxisEngine getEngine(){
		return engine;
	}
	
	public MessageContext getCurrentMessageContext(){
		return AxisEngine.getCurrentMessageContext();
	}
	
	public Metrics getMetrics() {
		return metrics;
	}

	public String getUrl() {
		return url;
	}
	
	public OperationDesc[] getOperations() {
		// Lazily builds the operations when init has not yet run the hook.
		if (_operations == null) {
			initOperations();
		}
		return _operations;
	}
	
	abstract public String getServiceInfoPage();
}
