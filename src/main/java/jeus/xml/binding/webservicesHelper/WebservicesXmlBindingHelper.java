/*
 * Builds JAXB objects for a standard webservices.xml descriptor and writes a finished tree to
 * disk. The public create methods assemble the pieces: a port component with its WSDL port, SEI,
 * handlers and a servlet- or EJB-backed implementation bean; a webservice description with WSDL
 * and JAX-RPC mapping paths; and the version 1.1 root. marshalAsFile then writes the root to a
 * webservices.xml file in a given directory. Every element comes from one shared ObjectFactory.
 */
package jeus.xml.binding.webservicesHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import jeus.xml.binding.j2ee.EjbLinkType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.ObjectFactory;
import jeus.xml.binding.j2ee.PathType;
import jeus.xml.binding.j2ee.PortComponentHandlerType;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.ServiceImplBeanType;
import jeus.xml.binding.j2ee.ServletLinkType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.j2ee.Webservices;
import jeus.xml.binding.j2ee.XsdQNameType;
import jeus.xml.binding.util.JAXBContextFactory;

public class WebservicesXmlBindingHelper {

	/**
	 * A handler's name is this prefix plus its index in the list, for example handler0 and
	 * handler1.
	 */
	private static final String HANDLER_PREFIX = "handler";

	private static ObjectFactory objFactory = new ObjectFactory();

	/**
	 * Builds the common port component, then attaches an implementation bean that points at the
	 * named servlet.
	 */
	public static PortComponentType createPortComponentServletLink(
			String pcName, QName portQName, String seiFQCN,
			String implBeanName, List handlers) throws JAXBException {
		PortComponentType pc = createPortComponent(pcName, portQName, seiFQCN,
				handlers);
		pc.setServiceImplBean(createServiceImplBeanServletLink(implBeanName));
		return pc;
	}

	/**
	 * Works like the servlet variant, but the implementation bean links to the named EJB.
	 */
	public static PortComponentType createPortComponentEjbLink(String pcName,
			QName portQName, String seiFQCN, String implBeanName, List handlers)
			throws JAXBException {
		PortComponentType pc = createPortComponent(pcName, portQName, seiFQCN,
				handlers);
		pc.setServiceImplBean(createServiceImplBeanEjbLink(implBeanName));
		return pc;
	}

	/**
	 * handlers holds handler class names as Strings. For a list of two, the element gets handlers
	 * named handler0 and handler1 with those classes, in list order. A null list gives a port
	 * component with no handlers.
	 */
	public static PortComponentType createPortComponent(String pcName,
			QName portQName, String seiFQCN, List handlers)
			throws JAXBException {

		PortComponentType pc = objFactory.createPortComponentType();

		pc.setPortComponentName(createJ2eeString(pcName));
		pc.setWsdlPort(createXsdQName(portQName));
		pc.setServiceEndpointInterface(createFullyQualifiedClass(seiFQCN));

		// Handlers are added to the list returned by getHandler, which is the element's own JAXB
		// list, so no setter call is needed.
		List portHandlers = pc.getHandler();
		if (handlers != null) {
			for (int i = 0; i < handlers.size(); i++) {
				String handlerClass = (String) handlers.get(i);
				PortComponentHandlerType handlerType = objFactory
						.createPortComponentHandlerType();
				handlerType
						.setHandlerClass(createFullyQualifiedClass(handlerClass));
				handlerType.setHandlerName(createJ2eeString(HANDLER_PREFIX + i));
				portHandlers.add(handlerType);
			}
		}
		return pc;
	}

	private static jeus.xml.binding.j2ee.String createJ2eeString(String value)
			throws JAXBException {
		jeus.xml.binding.j2ee.String xsdString = objFactory.createString();
		xsdString.setValue(value);
		return xsdString;
	}

	private static FullyQualifiedClassType createFullyQualifiedClass(
			String fqName) throws JAXBException {
		FullyQualifiedClassType fqct = objFactory
				.createFullyQualifiedClassType();
		fqct.setValue(fqName);
		return fqct;
	}

	private static XsdQNameType createXsdQName(QName qname)
			throws JAXBException {
		XsdQNameType xsdQName = objFactory.createXsdQNameType();
		xsdQName.setValue(qname);
		return xsdQName;
	}

	private static ServiceImplBeanType createServiceImplBeanServletLink(
			String linkName) throws JAXBException {
		ServletLinkType dd1 = objFactory.createServletLinkType();
		dd1.setValue(linkName);
		ServiceImplBeanType dd2 = objFactory.createServiceImplBeanType();
		dd2.setServletLink(dd1);
		return dd2;
	}

	private static ServiceImplBeanType createServiceImplBeanEjbLink(
			String linkName) throws JAXBException {
		EjbLinkType dd1 = objFactory.createEjbLinkType();
		dd1.setValue(linkName);
		ServiceImplBeanType dd2 = objFactory.createServiceImplBeanType();
		dd2.setEjbLink(dd1);
		return dd2;
	}

	public static WebserviceDescriptionType createWebserviceDescrition(String descName,
			String wsdlFileUri, String jaxRpcMappingFileUri) throws JAXBException {
        WebserviceDescriptionType dd = objFactory.createWebserviceDescriptionType();
        dd.setWebserviceDescriptionName(createJ2eeString(descName));
        dd.setWsdlFile(createPath(wsdlFileUri));
        dd.setJaxrpcMappingFile(createPath(jaxRpcMappingFileUri));
        return dd;
	}

	/**
	 * Backslashes become forward slashes, so META-INF\wsdl\a.wsdl becomes META-INF/wsdl/a.wsdl.
	 * The check skips the replace when there are none.
	 */
	private static PathType createPath(String uri) throws JAXBException {
		PathType path = objFactory.createPathType();
		// descriptor paths use '/' as separator
		if (uri.indexOf('\\') >= 0) {
            uri = uri.replace('\\', '/');
		}
		path.setValue(uri);
		return path;
	}

    public static Webservices createWebservices() throws JAXBException {
    	Webservices dd = objFactory.createWebservices();
    	dd.setVersion(new BigDecimal("1.1"));
    	return dd;
    }
    
    /**
     * Marshals dd with formatted output into memory and decodes the bytes as UTF-8. It then writes
     * the text as UTF-8 to webservices.xml under path, joined with the platform separator, and
     * returns that file path. An existing file there is overwritten.
     */
    public static String marshalAsFile(Webservices dd, String path) throws JAXBException, IOException {
    	
		JAXBContext jc = JAXBContextFactory.getContext("jeus.xml.binding.j2ee");
		Marshaller m = jc.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		m.marshal(dd, os);
		String result = new String(os.toByteArray(), "UTF-8");

		String filePath = path + File.separator + "webservices.xml";
		Writer fw = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
		// The finally block closes the writer even if writing fails, so the file handle is
		// released.
		try {
			fw.write(result);
			fw.flush();
		} finally {
			fw.close();
		}
		
		return filePath;
    }
	
}
