/*
 * Indexes a parsed java-wsdl-mapping once, in the constructor, into lookup maps, then answers
 * queries from those maps. Method-level lookups find the SEI mapping of a binding, falling back to
 * the one for its port type. They then scan that SEI's method mappings by WSDL operation name, and
 * the chosen method's parameter mappings by position or part name. In every map a later entry with
 * the same key overwrites an earlier one.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.PortTypeEntry;
import org.apache.axis.wsdl.symbolTable.ServiceEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.wsdl.Operation;
import javax.xml.namespace.QName;

import jeus.xml.binding.j2ee.ExceptionMappingType;
import jeus.xml.binding.j2ee.JavaWsdlMapping;
import jeus.xml.binding.j2ee.JavaXmlTypeMappingType;
import jeus.xml.binding.j2ee.MethodParamPartsMappingType;
import jeus.xml.binding.j2ee.PackageMappingType;
import jeus.xml.binding.j2ee.PortMappingType;
import jeus.xml.binding.j2ee.ServiceEndpointInterfaceMappingType;
import jeus.xml.binding.j2ee.ServiceEndpointMethodMappingType;
import jeus.xml.binding.j2ee.ServiceInterfaceMappingType;

/**
 * Answers the Java names that a JAX-RPC mapping file (java-wsdl-mapping) gives to the WSDL
 * elements: packages of namespaces, classes of XML types and of fault messages, the service
 * interface of a service, the endpoint interface of a port type or binding, and the Java name,
 * return type and parameter types of each operation. Every lookup answers null when the mapping
 * says nothing, so the generator keeps its own name.
 */
public class JaxRpcMapper {
	/**
	 * Kept only to be returned by getJavaWsdlMapping; all lookups use the maps below.
	 */
	private JavaWsdlMapping mapping;

	private Map packages = new HashMap(); // namespace -> package
	private Map types = new HashMap(); // QName -> java type
	private Map exceptions = new HashMap(); // message QName -> exception type
	private Map serviceInterfaces = new HashMap(); // service QName -> interface
	private Map ports = new HashMap(); // port name -> java port name
	private Map seiByBinding = new HashMap(); // binding QName -> SEI mapping
	private Map seiByPortType = new HashMap(); // port type QName -> SEI mapping

	public JaxRpcMapper(JavaWsdlMapping mapping) {
		this.mapping = mapping;
		// Each package entry must carry both a namespace and a package; if either is missing,
		// getValue is called on null and construction throws.
		for (Iterator i = mapping.getPackageMapping().iterator(); i.hasNext();) {
			PackageMappingType pm = (PackageMappingType) i.next();
			packages.put(pm.getNamespaceURI().getValue(), pm.getPackageType().getValue());
		}
		for (Iterator i = mapping.getJavaXmlTypeMapping().iterator(); i.hasNext();) {
			JavaXmlTypeMappingType tm = (JavaXmlTypeMappingType) i.next();
			// Type mappings without a root-type-qname are not indexed, so getJavaType never
			// answers for them.
			if (tm.getRootTypeQname() != null) {
				types.put(tm.getRootTypeQname().getValue(), tm.getJavaType().getValue());
			}
		}
		for (Iterator i = mapping.getExceptionMapping().iterator(); i.hasNext();) {
			ExceptionMappingType em = (ExceptionMappingType) i.next();
			exceptions.put(em.getWsdlMessage().getValue(), em.getExceptionType().getValue());
		}
		// Service and SEI mappings arrive mixed in one list and are told apart by class; entries
		// of any other class are ignored.
		for (Iterator i = mapping.getServiceInterfaceMappingAndServiceEndpointInterfaceMapping().iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof ServiceInterfaceMappingType) {
				ServiceInterfaceMappingType sim = (ServiceInterfaceMappingType) o;
				serviceInterfaces.put(sim.getWsdlServiceName().getValue(), sim.getServiceInterface().getValue());
				// Port mappings of all services go into one map, keyed by port name alone.
				for (Iterator j = sim.getPortMapping().iterator(); j.hasNext();) {
					PortMappingType pm = (PortMappingType) j.next();
					ports.put(pm.getPortName().getValue(), pm.getJavaPortName().getValue());
				}
			} else if (o instanceof ServiceEndpointInterfaceMappingType) {
				ServiceEndpointInterfaceMappingType seim = (ServiceEndpointInterfaceMappingType) o;
				// An SEI mapping is indexed under its binding and under its port type, whichever
				// are present, so a lookup can find it through either.
				if (seim.getWsdlBinding() != null) {
					seiByBinding.put(seim.getWsdlBinding().getValue(), seim);
				}
				if (seim.getWsdlPortType() != null) {
					seiByPortType.put(seim.getWsdlPortType().getValue(), seim);
				}
			}
		}
	}

	public JavaWsdlMapping getJavaWsdlMapping() {
		return mapping;
	}

	/** namespace URI to Java package, as the emitter's namespace map takes it */
	public Map getNamespaceMap() {
		return packages;
	}

	public String getJavaType(QName xmlType) {
		return (String) types.get(xmlType);
	}

	public String getExceptionType(QName faultMessageQName) {
		return (String) exceptions.get(faultMessageQName);
	}

	public String getServiceEndpointInterfaceName(PortTypeEntry ptEntry, BindingEntry bEntry) {
		// The binding's SEI mapping, or failing that the one for its binding's port type, comes
		// first. The given port type entry is tried only if neither exists, so with a null bEntry
		// the result depends on ptEntry alone.
		ServiceEndpointInterfaceMappingType seim = getSei(bEntry);
		if (seim == null && ptEntry != null) {
			seim = (ServiceEndpointInterfaceMappingType) seiByPortType.get(ptEntry.getQName());
		}
		return seim == null ? null : seim.getServiceEndpointInterface().getValue();
	}

	public String getServiceInterfaceName(ServiceEntry sEntry) {
		return (String) serviceInterfaces.get(sEntry.getQName());
	}

	public String getPortName(String portName) {
		return (String) ports.get(portName);
	}

	public String getJavaMethodName(BindingEntry bEntry, String operationName) {
		ServiceEndpointMethodMappingType mm = getMethod(bEntry, operationName);
		return mm == null ? null : mm.getJavaMethodName().getValue();
	}

	public String getJavaMethodReturnType(BindingEntry bEntry, String operationName) {
		ServiceEndpointMethodMappingType mm = getMethod(bEntry, operationName);
		// Null when the operation has no return-value mapping, as for a method without a return
		// value.
		if (mm == null || mm.getWsdlReturnValueMapping() == null) {
			return null;
		}
		return mm.getWsdlReturnValueMapping().getMethodReturnValue().getValue();
	}

	public String getJavaMethodParamType(BindingEntry bEntry, String operationName, int pos) {
		// Matched by param-position only, since a null part name never matches.
		MethodParamPartsMappingType pm = getParam(getMethod(bEntry, operationName), pos, null);
		return pm == null ? null : pm.getParamType().getValue();
	}

	/**
	 * "IN", "OUT" or "INOUT" for the part of the operation's messages, or null.
	 */
	public String getJavaMethodParamMode(BindingEntry bEntry, Operation operation, String partName) {
		// A position of -1 disables the position match, so the parameter is found by its WSDL
		// message part name.
		MethodParamPartsMappingType pm = getParam(getMethod(bEntry, operation.getName()), -1, partName);
		// A parameter mapping without a mode gives null; its wsdl-message-mapping must be present.
		if (pm == null || pm.getWsdlMessageMapping().getParameterMode() == null) {
			return null;
		}
		return pm.getWsdlMessageMapping().getParameterMode().getValue();
	}

	private ServiceEndpointInterfaceMappingType getSei(BindingEntry bEntry) {
		if (bEntry == null) {
			return null;
		}
		ServiceEndpointInterfaceMappingType seim =
				(ServiceEndpointInterfaceMappingType) seiByBinding.get(bEntry.getBinding().getQName());
		if (seim == null && bEntry.getBinding().getPortType() != null) {
			seim = (ServiceEndpointInterfaceMappingType) seiByPortType.get(bEntry.getBinding().getPortType().getQName());
		}
		return seim;
	}

	private ServiceEndpointMethodMappingType getMethod(BindingEntry bEntry, String operationName) {
		ServiceEndpointInterfaceMappingType seim = getSei(bEntry);
		if (seim == null) {
			return null;
		}
		for (Iterator i = seim.getServiceEndpointMethodMapping().iterator(); i.hasNext();) {
			ServiceEndpointMethodMappingType mm = (ServiceEndpointMethodMappingType) i.next();
			// When several method mappings name the same operation, the first in document order is
			// returned; a null operationName matches nothing.
			if (mm.getWsdlOperation().getValue().equals(operationName)) {
				return mm;
			}
		}
		return null;
	}

	private MethodParamPartsMappingType getParam(ServiceEndpointMethodMappingType mm, int pos, String partName) {
		if (mm == null) {
			return null;
		}
		for (Iterator i = mm.getMethodParamPartsMapping().iterator(); i.hasNext();) {
			MethodParamPartsMappingType pm = (MethodParamPartsMappingType) i.next();
			// Both tests are applied to each entry in turn, and the first entry matching either
			// one is returned. For example, getParam(mm, 2, null) returns the entry whose
			// param-position is 2.
			if (pos >= 0 && pm.getParamPosition().getValue().intValue() == pos) {
				return pm;
			}
			if (partName != null && partName.equals(pm.getWsdlMessageMapping().getWsdlMessagePartName().getValue())) {
				return pm;
			}
		}
		return null;
	}
}
