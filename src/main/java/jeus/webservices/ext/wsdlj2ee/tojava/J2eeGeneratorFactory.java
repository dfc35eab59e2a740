package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.wsdl.gen.Generator;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.PortTypeEntry;
import org.apache.axis.wsdl.symbolTable.ServiceEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaGeneratorFactory;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

import jeus.util.logging.JeusLogger;

public class J2eeGeneratorFactory extends JavaGeneratorFactory {
	private static final String JAVAX_XML_SOAP_SOAPELEMENT_TYPE = "javax.xml.soap.SOAPElement";

	protected SymbolTable symbolTable;

	private J2eeEmitter j2eeEmitter = null;

	protected static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.webservices.wsdl");

	public J2eeGeneratorFactory(J2eeEmitter emitter) {
		super(emitter);
		j2eeEmitter = emitter;
	}

	private JaxRpcMapper mapper;

	/**
	 * These overrides register no generators. Bindings, types and services get their writers from
	 * the getGenerator overloads below.
	 */
	protected void addMessageGenerators() {
	}

	protected void addPortTypeGenerators() {
	}

	protected void addBindingGenerators() {
	}

	protected void addServiceGenerators() {
		Emitter emitter = this.emitter;

		if (emitter instanceof J2eeEmitter) {
			this.j2eeEmitter = (J2eeEmitter) emitter;
		}

		// Service is the only WSDL element that gets a registered generator, the tie generator.
		addGenerator(javax.wsdl.Service.class,
				jeus.webservices.ext.wsdlj2ee.tojava.J2eeServiceTieGenerator.class);
	}

	protected void addTypeGenerators() {
	}

	protected void addDefinitionGenerators() {
		addGenerator(javax.wsdl.Definition.class,
				org.apache.axis.wsdl.toJava.JavaDefinitionWriter.class);
	}

	public void generatorPass(Definition def, SymbolTable symbolTable) {
		// The mapper is read at the start of each pass, so hooks called before any pass see null
		// and return null.
		mapper = j2eeEmitter.getJaxRpcMapper();

		super.generatorPass(def, symbolTable);
	}

	/**
	 * Hook to update the Exception java name.
	 */
	protected String getExceptionJavaNameHook(QName faultMessageQName) {
		// Each hook returns null when no mapper is set, otherwise the mapper's answer as it is.
		if (mapper == null) {
			return null;
		}
		return mapper.getExceptionType(faultMessageQName);
	}

	/**
	 * Hook to update the ServiceEndpointInterface java name.
	 */
	protected String getServiceEndpointInterfaceJavaNameHook(
			PortTypeEntry ptEntry, BindingEntry bEntry) {
		if (mapper == null) {
			return null;
		}
		return mapper.getServiceEndpointInterfaceName(ptEntry, bEntry);
	}

	/**
	 * Hook to update the ServiceInterface java name.
	 */
	protected String getServiceInterfaceJavaNameHook(ServiceEntry sEntry) {
		if (mapper == null) {
			return null;
		}
		return mapper.getServiceInterfaceName(sEntry);
	}

	/**
	 * Hook to update the Port name.
	 */
	protected String getPortJavaNameHook(String portName) {
		if (mapper == null) {
			return null;
		}
		return mapper.getPortName(portName);
	}

	/**
	 * Hook to update the Operation java name.
	 */
	protected String getOperationJavaNameHook(BindingEntry bEntry,
			String operation) {
		if (mapper == null) {
			return null;
		}
		return mapper.getJavaMethodName(bEntry, operation);
	}

	/**
	 * Hook to update the Return type java name.
	 */
	protected String getReturnTypeJavaNameHook(BindingEntry bEntry,
			String operation) {

		// workaround for the noDataBinding option
		if (j2eeEmitter.isForceSoapelementForPart()) {
			// The forced SOAPElement return type applies only to document/literal output. Any
			// other combination clears the flag on the emitter, so every later return and
			// parameter hook stops forcing it, and a warning goes to stderr.
			Style style = bEntry.getBindingStyle();
			Use use = bEntry.getOutputBodyType(getOperation(bEntry, operation));
			if (style == Style.DOCUMENT && use == Use.LITERAL) {
				return JAVAX_XML_SOAP_SOAPELEMENT_TYPE;
			} else {
				j2eeEmitter.setForceSoapelementForPart(false);

				System.err
						.println("[Warning] " + style.getName() + "/"
								+ use.getName()
								+ " does NOT supported a wsdl2java option : noDataBinding");
			}
		}

		if (mapper == null) {
			return null;
		}
		return mapper.getJavaMethodReturnType(bEntry, operation);
	}

	/**
	 * Hook to update the Parameter type java name.
	 */
	protected String getParameterTypeJavaNameHook(BindingEntry bEntry,
			String operation, int pos) {

		// workaround for the noDataBinding option
		if (j2eeEmitter.isForceSoapelementForPart()) {
			// For parameters only the input use is checked; the binding style is read just for the
			// warning text.
			Style style = bEntry.getBindingStyle();
			Use use = bEntry.getInputBodyType(getOperation(bEntry, operation));

			if (use == Use.LITERAL) {
				return JAVAX_XML_SOAP_SOAPELEMENT_TYPE;
			} else {

				j2eeEmitter.setForceSoapelementForPart(false);

				System.err
						.println("[Warning] " + style.getName() + "/"
								+ use.getName()
								+ " does NOT supported a wsdl2java option : noDataBinding");
			}
		}

		if (mapper == null) {
			return null;
		}
		return mapper.getJavaMethodParamType(bEntry, operation, pos);
	}

	/**
	 * Get the generator for the WSDL binding.
	 * 
	 * @param binding
	 *            a WSDL binding type
	 * @param symbolTable
	 *            SymbolTable with WSDL definitions
	 */
	public Generator getGenerator(Binding binding, SymbolTable symbolTable) {
		// Each new writer is added to the shared generator list, and that list, not the writer, is
		// returned.
		Generator writer = new J2eeBindingGenerator(emitter, binding,
				symbolTable);
		BindingEntry bEntry = symbolTable
				.getBindingEntry(binding.getQName());

		bindingWriters.addStuff(writer, bEntry, symbolTable);

		return bindingWriters; // generator list
	}

	/**
	 * Get the generator for the WSDL type.
	 * 
	 * @param type
	 *            a WSDL type
	 * @param symbolTable
	 *            SymbolTable with WSDL definitions
	 */
	public Generator getGenerator(TypeEntry type, SymbolTable symbolTable) {
		return new J2eeTypeGenerator(emitter, type,
				symbolTable);
	}

	/**
	 * The operation of the binding's port type with the given name.
	 */
	private static Operation getOperation(BindingEntry bEntry, String operationName) {
		return bEntry.getBinding().getPortType().getOperation(operationName, null, null);
	}

	/**
	 * Get the generator for the WSDL service.
	 * 
	 * @param service
	 *            a WSDL service
	 * @param symbolTable
	 *            SymbolTable with WSDL definitions
	 */
	public Generator getGenerator(Service service, SymbolTable symbolTable) {
		Generator writer = new J2eeServiceGenerator(emitter, service,
				symbolTable);

		ServiceEntry sEntry = symbolTable
				.getServiceEntry(service.getQName());

		serviceWriters.addStuff(writer, sEntry, symbolTable);

		return serviceWriters; // generator list
	}
}
