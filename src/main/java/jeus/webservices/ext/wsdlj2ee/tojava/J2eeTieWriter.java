/*
 * Generates Tie source by reusing the stub writer's output steps. The constructor replaces the
 * class name, and the extends and implements hooks change the class header. writeFileBody emits a
 * constructor and getServiceName. It then emits an initOperations method, obtained by rewriting
 * the stub's static operation-map text, and initTypeMappings, built from the types reached from
 * the binding's operation parts. The emitter must be a J2eeEmitter, because its EJB-endpoint flag
 * is read on construction and chooses both the superclass and the constructor signature.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.ServiceEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaStubWriter;
import org.apache.axis.wsdl.toJava.Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Fault;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.xml.namespace.QName;

/**
 * Writes the Tie of a port: "&lt;binding name&gt;_Tie" in the package of the binding's stub,
 * extending WebEndpointTie (web module) or EjbEndpointTie (EJB module). It describes the
 * binding's operations as Axis OperationDescs and registers the serializers of the types they
 * use, the same descriptions a client stub of the binding holds; the service name (the port
 * component name) is given to its constructor.
 */
public class J2eeTieWriter extends JavaStubWriter {
	/**
	 * Binding whose port type supplies the operations and part types that getTypes scans.
	 */
	private BindingEntry bEntry;
	private SymbolTable symbolTable;
	private boolean ejbEndpoint;

	public J2eeTieWriter(Emitter emitter, BindingEntry bEntry, SymbolTable symbolTable,
			ServiceEntry sEntry, Port port) {
		super(emitter, bEntry, symbolTable);
		this.bEntry = bEntry;
		this.symbolTable = symbolTable;
		// Any other emitter type fails here with a ClassCastException.
		this.ejbEndpoint = ((J2eeEmitter) emitter).isEjbEndpoint();
		String localName = bEntry.getBinding().getQName().getLocalPart();
		// A name that is already a Java identifier is kept as written, e.g. calcBinding gives
		// calcBinding_Tie. Otherwise it is converted, e.g. calc-binding gives CalcBinding_Tie.
		this.className = (isJavaIdentifier(localName) ? localName : Utils.xmlNameToJavaClass(localName)) + "_Tie";
	}

	private static boolean isJavaIdentifier(String name) {
		// An empty name counts as not an identifier, so it goes through xmlNameToJavaClass.
		if (name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0))) {
			return false;
		}
		for (int i = 1; i < name.length(); i++) {
			if (!Character.isJavaIdentifierPart(name.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	protected String getExtendsText() {
		return ejbEndpoint ? "extends jeus.webservices.server.EjbEndpointTie "
				: "extends jeus.webservices.server.WebEndpointTie ";
	}

	/**
	 * The Tie declares no interfaces of its own.
	 */
	protected String getImplementsText() {
		return "";
	}

	protected void writeFileBody(PrintWriter pw) throws IOException {
		// Generated field that holds the port component name passed to the Tie's constructor.
		pw.println("    private java.lang.String serviceName;");
		pw.println();
		// EJB Ties take the bean pair and the stateless container and pass both to EjbEndpointTie;
		// web Ties pass the servlet context to WebEndpointTie.
		if (ejbEndpoint) {
			pw.println("    public " + className + "(jeus.xml.binding.ejbHelper.BeanPair beanPair, "
					+ "jeus.ejb.container.StatelessSessionContainer container, java.lang.String serviceName) {");
			pw.println("        super(beanPair, container);");
		} else {
			pw.println("    public " + className + "(javax.servlet.ServletContext servletContext, "
					+ "java.lang.String serviceName) {");
			pw.println("        super(servletContext);");
		}
		pw.println("        this.serviceName = serviceName;");
		pw.println("    }");
		pw.println();
		pw.println("    public java.lang.String getServiceName() {");
		pw.println("        return serviceName;");
		pw.println("    }");
		pw.println();

		// the operation descriptions as the stub writes them, made instance members of the Tie
		StringWriter operations = new StringWriter();
		PrintWriter opw = new PrintWriter(operations);
		// The stub writer prints its operation map into this buffer instead of pw, so the text can
		// be rewritten before it reaches the file.
		writeOperationMap(opw);
		opw.flush();
		String text = operations.toString();
		// Drops the line declaring the static _operations array, so the generated code refers to
		// an _operations field that the Tie's superclass must supply.
		text = text.replaceAll("(?m)^\\s*static org\\.apache\\.axis\\.description\\.OperationDesc\\s*\\[\\]\\s*_operations;\\s*$", "");
		// Only the first static block is renamed, turning the stub's class initializer into
		// initOperations. Because _operations is no longer a static field of this class, the
		// _initOperationDesc helpers that fill it become instance methods too.
		text = text.replaceFirst("static \\{", "protected void initOperations() {");
		text = text.replaceAll("private static void _initOperationDesc", "private void _initOperationDesc");
		pw.print(text);
		pw.println();

		// initTypeMappings is always emitted, and its body is empty when no type needs a
		// serializer.
		pw.println("    protected void initTypeMappings() {");
		Set types = getTypes();
		if (!types.isEmpty()) {
			// The inherited declaration and init steps emit the cachedSer* list code that the loop
			// below reads.
			writeSerializationDecls(pw, false, bEntry.getBinding().getQName().getNamespaceURI());
			for (Iterator i = types.iterator(); i.hasNext();) {
				writeSerializationInit(pw, (TypeEntry) i.next());
			}
			// the Tie registers factory instances, where the stub code names factory classes
			pw.println("        for (int i = 0; i < cachedSerFactories.size(); ++i) {");
			pw.println("            java.lang.Class javaType = (java.lang.Class) cachedSerClasses.get(i);");
			pw.println("            javax.xml.namespace.QName xmlType = (javax.xml.namespace.QName) cachedSerQNames.get(i);");
			pw.println("            if (cachedSerFactories.get(i) instanceof java.lang.Class) {");
			pw.println("                cachedSerFactories.set(i, org.apache.axis.encoding.ser.BaseSerializerFactory.createFactory(");
			pw.println("                        (java.lang.Class) cachedSerFactories.get(i), javaType, xmlType));");
			pw.println("            }");
			pw.println("            if (cachedDeserFactories.get(i) instanceof java.lang.Class) {");
			pw.println("                cachedDeserFactories.set(i, org.apache.axis.encoding.ser.BaseDeserializerFactory.createFactory(");
			pw.println("                        (java.lang.Class) cachedDeserFactories.get(i), javaType, xmlType));");
			pw.println("            }");
			pw.println("        }");
		}
		pw.println("    }");
		pw.println();
	}

	/**
	 * The types of the parts of the binding's operations (inputs, outputs and faults) and the
	 * types nested in them, that need a serializer.
	 */
	private Set getTypes() {
		// LinkedHashSet keeps first-seen order and holds each type once, even when several
		// operations share it.
		Set types = new LinkedHashSet();
		for (Iterator i = bEntry.getBinding().getPortType().getOperations().iterator(); i.hasNext();) {
			Operation operation = (Operation) i.next();
			Set found = new LinkedHashSet();
			if (operation.getInput() != null) {
				addPartTypes(found, operation.getInput().getMessage());
			}
			if (operation.getOutput() != null) {
				addPartTypes(found, operation.getOutput().getMessage());
			}
			Map faults = operation.getFaults();
			if (faults != null) {
				for (Iterator j = faults.values().iterator(); j.hasNext();) {
					addPartTypes(found, ((Fault) j.next()).getMessage());
				}
			}
			for (Iterator j = found.iterator(); j.hasNext();) {
				TypeEntry type = (TypeEntry) j.next();
				types.add(type);
				// Nested types of each part type are added as well, so the field types of a bean
				// also get serializers.
				HashSet nested = type.getNestedTypes(symbolTable, false);
				if (nested != null) {
					types.addAll(nested);
				}
			}
		}
		// Filtering by Utils.shouldEmit runs after nesting is expanded, so it applies to nested
		// types as well as to part types.
		for (Iterator i = types.iterator(); i.hasNext();) {
			if (!Utils.shouldEmit((TypeEntry) i.next())) {
				i.remove();
			}
		}
		return types;
	}

	private void addPartTypes(Set types, Message message) {
		if (message == null || message.getParts() == null) {
			return;
		}
		Collection parts = message.getParts().values();
		for (Iterator i = parts.iterator(); i.hasNext();) {
			Part part = (Part) i.next();
			// A part names either a type or an element. The type is checked first, and the element
			// only when no type is given. Parts that resolve to nothing in the symbol table are
			// skipped.
			QName qname = part.getTypeName();
			TypeEntry type = null;
			if (qname != null) {
				type = symbolTable.getType(qname);
			} else if (part.getElementName() != null) {
				type = symbolTable.getElement(part.getElementName());
			}
			if (type != null) {
				types.add(type);
			}
		}
	}
}
