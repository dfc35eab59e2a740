/*
 * Describes the generated implementation class for a stateless session bean's web service
 * endpoint. initEJBObjectInfo loads the endpoint class named in the descriptor through the
 * generator's class loader, requires it to be a java.rmi.Remote, marks the bean stateless, derives
 * the impl and simple class names, collects its public methods and then calls postInitialize. The
 * other overrides return the fixed parts the shared generator asks for: the impl postfix, the
 * ServiceEndpoint interface name, generation type 5, resource accessors that return null, a
 * security check built on the current Axis SOAP message, and the request status code.
 */
package jeus.ejb.compiler;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.Remote;

import jeus.ejb.util.CodeWriter;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_EJB11;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.StatelessSessionBeanPair;

public class ServiceEndpointInfo extends ObjectInfo {
	void initEJBObjectInfo(EJBSourceGenerator generator) throws EJBSourceGeneratorException {
		this.generator		= generator;
		
		beanInfo			= generator.getBeanInfo();
		
		ClassLoader loader	= generator.getClassLoader();
		// The descriptor must be a StatelessSessionBeanPair, or this cast throws
		// ClassCastException.
		StatelessSessionBeanPair deployD 
							= (StatelessSessionBeanPair)generator.getDescriptor();
		String moduleDomain = generator.getModuleDomain();
		
		sqlGen				= generator.sqlGen;

		try {
			// A class the loader cannot find is reported as an EJBSourceGeneratorException
			// carrying message _7082.
			classObject = loader.loadClass(deployD.getServiceEndpointClassName());
		} catch(ClassNotFoundException ex) {
			throw new EJBSourceGeneratorException(JeusMessage_EJB11._7082);
		}
		if(!Remote.class.isAssignableFrom(classObject))
			throw new EJBSourceGeneratorException("The webservice endpoint class should implements java.rmi.Remote interface");
		
		baseClassName		= "EJBStatelessSessionObjectImpl";
		beanInfo.isStatelessSession	= true;
				
		implClassName		= getImplClassName(deployD, moduleDomain);
		className			= StringUtil.cutPackagePart(classObject.getName());

		// getMethods also returns public methods inherited from superinterfaces, and all of them
		// become generated methods.
		classMethods 		= classObject.getMethods();

		// Runs only after every field above is set.
		postInitialize();
	}
	
	void setObjectPackageName(BeanPair deployD) throws EJBSourceGeneratorException {
		String endpointClassName	= ((StatelessSessionBeanPair)deployD).getServiceEndpointClassName();
		// "a.b.Hello" gives package "a.b". A name with no dot has no package and is rejected with
		// message _7080.
		int index					= endpointClassName.lastIndexOf('.');
		if(index == -1)
			throw new EJBSourceGeneratorException(JeusMessage_EJB11._7080);
		classPackageName 			= endpointClassName.substring(0, index);
	}
	
	protected String getImplClassPostfix() {
		return "EndpointImpl";
	}

	protected void writeInterfaceMethods(CodeWriter codewriter) throws IOException {
		generateUserDefinedMethods(codewriter, classMethods, false);
	}
	
	protected int getGenerationType(boolean isLocalIntf) {
		return 5;
	}
	
	protected void writeResourceCodes(CodeWriter codewriter) throws IOException {
		writeResourceAccessor(codewriter, remoteResources);
		writeResourceAccessor(codewriter, localResources);
		
		// The generated class gets a constant type of 3, which its __jeus_getType method returns.
		codewriter.cwrite("private static int type = 3;");
		codewriter.write("public int __jeus_getType()");
		codewriter.write("{");
		codewriter.write("\treturn type;");
		codewriter.write("}");
	}
	
	protected void writeResourceAccessor(CodeWriter codewriter, String[] resourceNames) throws IOException {
		// Each name gets a getter named "get" plus getUpperLeadString of that name, and every
		// generated getter returns null.
		for(int i = 0 ; i < resourceNames.length ; i ++) {
			codewriter.write("public EJBMethodPermission get" + StringUtil.getUpperLeadString(resourceNames[i]) + "()");
			codewriter.write("{");
			codewriter.write("\treturn null;");
			codewriter.write("}");
		}
	}

	protected String getGenerationInterface(boolean isLocalIntf) {
		return "ServiceEndpoint";
	}

	protected void writeSecurityChecking(CodeWriter codewriter, boolean isLocalIntf, Method m, int methodID) throws IOException {
		// The emitted code takes the SOAP message from the current Axis MessageContext and passes
		// the variable name "message" to the inherited security-check overload.
		codewriter.write("SOAPMessage message = org.apache.axis.MessageContext.getCurrentContext().getMessage();");
		writeSecurityChecking(codewriter, isLocalIntf, m, "message",
			methodID, beanInfo.isUseAccessControl());
	}
	
	protected void writeStatusRecoveringCode(CodeWriter codewriter) throws IOException {
		codewriter.write("request.ejbContext.status = EJBContextStatus.NONE;");
	}
	
	protected void writeStatusSettingCode(CodeWriter codewriter) throws IOException {
		codewriter.write("request.requestStatus = EJBContextStatus.WEBENDPOINT;");
	}
}
