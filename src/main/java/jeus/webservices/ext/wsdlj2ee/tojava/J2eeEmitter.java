package jeus.webservices.ext.wsdlj2ee.tojava;

import java.io.IOException;

import javax.xml.namespace.QName;

import jeus.deploy.archivist.AbstractArchive;
import jeus.webservices.ext.wsdl.tojava.Wsdl2JavaEmitter;

/**
 * WSDL-to-Java emitter of the J2EE web services (JSR-109): the Java names come from the module's
 * JAX-RPC mapping file, classes that the module's archive already holds are not generated again,
 * and on the server side a Tie is written for each port (WebEndpointTie for a web module,
 * EjbEndpointTie for an EJB module) through which the endpoint runs in Axis.
 */
public class J2eeEmitter extends Wsdl2JavaEmitter {
	private JaxRpcMapper jaxRpcMapper;
	private AbstractArchive archive;
	private String[] classRoots = {""};
	private boolean deploying;
	private boolean ejbEndpoint;
	private boolean forceSoapelementForPart;
	private boolean forceDatahandlerForMime;

	public J2eeEmitter() {
		super();
		setFactory(new J2eeGeneratorFactory(this));
	}

	public JaxRpcMapper getJaxRpcMapper() {
		return jaxRpcMapper;
	}

	/**
	 * The mapping's namespace-to-package entries become the emitter's namespace map.
	 */
	public void setJaxRpcMapper(JaxRpcMapper jaxRpcMapper) {
		this.jaxRpcMapper = jaxRpcMapper;
		if (jaxRpcMapper != null && !jaxRpcMapper.getNamespaceMap().isEmpty()) {
			getNamespaceMap().putAll(jaxRpcMapper.getNamespaceMap());
		}
	}

	/**
	 * The module archive whose classes are not generated again; classRoots are the directories of
	 * the archive that hold classes ("" for an EJB jar, "WEB-INF/classes/" for a web module).
	 */
	public void setArchive(AbstractArchive archive, String[] classRoots) {
		this.archive = archive;
		this.classRoots = classRoots;
	}

	public boolean existsInArchive(String fullyQualifiedClassName) {
		if (archive == null || fullyQualifiedClassName == null) {
			return false;
		}
		String path = fullyQualifiedClassName.replace('.', '/') + ".class";
		try {
			for (int i = 0; i < classRoots.length; i++) {
				if (archive.contains(classRoots[i] + path)) {
					return true;
				}
			}
		} catch (IOException e) {
			// an unreadable archive holds nothing
		}
		return false;
	}

	/** whether the emitter runs for a deployment (no client stubs then) */
	public boolean isDeploying() {
		return deploying;
	}

	public void setDeploying(boolean deploying) {
		this.deploying = deploying;
	}

	/** whether the Ties extend EjbEndpointTie rather than WebEndpointTie */
	public boolean isEjbEndpoint() {
		return ejbEndpoint;
	}

	public void setEjbEndpoint(boolean ejbEndpoint) {
		this.ejbEndpoint = ejbEndpoint;
	}

	/** 'noDataBinding': every literal part is a javax.xml.soap.SOAPElement */
	public boolean isForceSoapelementForPart() {
		return forceSoapelementForPart;
	}

	public void setForceSoapelementForPart(boolean forceSoapelementForPart) {
		this.forceSoapelementForPart = forceSoapelementForPart;
	}

	/** 'dataHandlerOnly': every MIME part is a javax.activation.DataHandler */
	public boolean isForceDatahandlerForMime() {
		return forceDatahandlerForMime;
	}

	public void setForceDatahandlerForMime(boolean forceDatahandlerForMime) {
		this.forceDatahandlerForMime = forceDatahandlerForMime;
	}

	/**
	 * The Java class that the mapping file gives to an XML type, else the emitter's own name.
	 */
	protected String getJavaNameHook(QName qname) {
		if (jaxRpcMapper != null) {
			String javaType = jaxRpcMapper.getJavaType(qname);
			if (javaType != null) {
				return javaType;
			}
		}
		return super.getJavaNameHook(qname);
	}
}
