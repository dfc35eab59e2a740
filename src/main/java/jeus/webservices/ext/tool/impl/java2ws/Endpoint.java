/*
 * Holds the settings of one endpoint element and checks them against the runtime classes. validate
 * loads the endpoint interface through the given class loader, requires it to extend
 * java.rmi.Remote and then checks the fields needed by the implementation type. getImplType infers
 * that type from which of javaClass, ejbClass and ejbHome are set, and getImplClass applies the
 * same rule to pick the implementation class name. getAllowedMethods walks the interface and its
 * super-interfaces outside java and javax once, caches their public non-static methods and returns
 * the names joined by spaces.
 */
package jeus.webservices.ext.tool.impl.java2ws;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.axis.utils.ClassUtils;

/**
 * This class represents the endpoint XML element
 */
public class Endpoint {
    private String endpointInterface;    // mandatory
    private String javaClass;          // optional for stateless session bean deployment 
    private String ejbClass;           // optional for java class deployment
    private String ejbHome;            // optional for java class deployment
    private String ejbExportName;      // optional
    private String portTypeName;       // optional, default has the name of <endpointInterface>
    private String portName;           // optional, default has {endpointInterface}Port
    private String bindingName;        // optional, default has {portTypeName}SoapBinding
    private String soapAction;         // optional
    
    // allowed methods in the JEUS Servlet.
    private List allowedMethods;
    
    // used to judge the implementation type.
    public static int UNKNOWN_IMPL = 0;
    /**
     * Values returned by getImplType; validate compares against them with ==, so the three numbers
     * must stay distinct.
     */
    public static int JAVA_CLASS_IMPL = 1;
    public static int SLSB_IMPL = 2;
    
    // no argument constructor
    public Endpoint(){}

    // cached java.rmi.Remote class, loaded lazily
    static Class remoteClass;

    /**
     * Registers the class loader for the interface name before anything else, so later
     * ClassUtils.forName lookups of that name, including the one in getAllowedMethods, go through
     * it. Checks run in a fixed order: name present, interface loadable and a Remote subtype,
     * implementation type known, then the per-type fields; the first failure throws.
     */
    protected void validate(ClassLoader classloader) throws IllegalArgumentException, ClassNotFoundException {
        if (endpointInterface == null || endpointInterface.trim().equals("")) {
            throw new IllegalArgumentException("'endpointInterface' shout not be null or empty.");
        }
        
        // set the classloader
        ClassUtils.setClassLoader(endpointInterface, classloader);
        Class epidf = ClassUtils.forName(endpointInterface);
        // java.rmi.Remote is loaded once through this class's own loader, kept in the static field
        // and reused by every later validate call.
        if (remoteClass == null) remoteClass = loadClass("java.rmi.Remote");
        if (!remoteClass.isAssignableFrom(epidf)) {
            throw new IllegalArgumentException("endpointInterface '" + endpointInterface
                    + "' is not derived from java.rmi.Remote");
        }

        // Example: javaClass set with ejbClass and ejbHome null gives JAVA_CLASS_IMPL; ejbClass
        // and ejbHome set with javaClass null gives SLSB_IMPL; javaClass together with ejbClass,
        // or ejbClass without ejbHome, gives UNKNOWN_IMPL and throws.
        int implType = getImplType();
        if (implType == UNKNOWN_IMPL) {
            throw new IllegalArgumentException("Can't determine the implementation type of <endpoint>.");
        } else if (implType == JAVA_CLASS_IMPL) {
            // javaClass is known to be non-null here because getImplType returned JAVA_CLASS_IMPL,
            // so only a blank value is caught.
            if (javaClass.trim().equals("")) {
                throw new IllegalArgumentException("'javaClass' should not be empty.");
            }
        } else if (implType == SLSB_IMPL) {
            if (ejbClass.trim().equals("")) {
                throw new IllegalArgumentException("'ejbClass' should not be empty.");
            }
            if (ejbHome.trim().equals("")) {
                throw new IllegalArgumentException("'ejbHome' should not be empty.");
            }
            // ejbExportName is checked only for the session bean type; a java class endpoint may
            // leave it null.
            if (ejbExportName == null || ejbExportName.equals("")) {
                throw new IllegalArgumentException("'ejbExportName' should not be null or empty.");
            }
        }
    }
    
    // Getters
    public String getBindingName() {
        return bindingName;
    }

    public String getEjbClass() {
        return ejbClass;
    }

    public String getEjbHome() {
        return ejbHome;
    }

    public String getEndpointInterface() {
        return endpointInterface;
    }

    public String getJavaClass() {
        return javaClass;
    }

    public String getPortName() {
        return portName;
    }

    public String getPortTypeName() {
        return portTypeName;
    }

    public String getSoapAction() {
        return soapAction;
    }
    
    // get implementation class name
    public String getImplClass() {
        // Uses the same three-way test as getImplType and returns the class name of the matching
        // kind, or null for any other combination; Java2WSImpl derives the generated package name
        // from this value.
        if (javaClass != null && ejbClass == null && ejbHome == null) {
            // java class impl
            return javaClass;
        } else if (javaClass == null && ejbClass != null && ejbHome != null) {
            // SLSB impl
            return ejbClass;
        } else {
            // default
            return null;
        }
    }

    // determine the implementation type of <endpoint>
    public int getImplType() {
        int ret = 0;
        if (javaClass != null && ejbClass == null && ejbHome == null) {
            // java class impl
            ret = JAVA_CLASS_IMPL;
        } else if (javaClass == null && ejbClass != null && ejbHome != null) {
            // SLSB impl
            ret = SLSB_IMPL;
        } else {
            // default
            ret = UNKNOWN_IMPL;
        }
        
        return ret;
    }
    
    // Setters
    public void setBindingName(String bindingName) {
        this.bindingName = bindingName;
    }

    public void setEjbClass(String ejbClass) {
        this.ejbClass = ejbClass;
    }

    public void setEjbHome(String ejbHome) {
        this.ejbHome = ejbHome;
    }

    public void setEndpointInterface(String endpointInterface) {
        this.endpointInterface = endpointInterface;
    }

    public void setJavaClass(String javaClass) {
        this.javaClass = javaClass;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public void setPortTypeName(String portTypeName) {
        this.portTypeName = portTypeName;
    }

    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }

    /**
     * Returns allowed methods in the JEUS WebService Servlet.
     */
    public String getAllowedMethods() throws ClassNotFoundException {
        // The list is built on the first call and reused, so later changes to endpointInterface do
        // not change the result.
        if (allowedMethods == null) {
            allowedMethods = new ArrayList();
            // for all the methods in sei, do investigation.
            Class clazz = ClassUtils.forName(endpointInterface);
            investigateWebserviceMethods(clazz, allowedMethods);
        }
        
        // Joins names with single spaces and no trailing space, e.g. methods echo and add give
        // "echo add"; an empty list gives an empty string, and each overload of a name adds its
        // own copy.
        String methods = "";
        for (int i = 0; i < allowedMethods.size(); i++) {
            Method m = (Method)allowedMethods.get(i);
            methods += m.getName();
            if (i < allowedMethods.size() - 1) methods += " ";
        }
        
        return methods;
    }
    
    private void investigateWebserviceMethods(Class intfClass, List wsMethods) {
        // getDeclaredMethods returns only the methods declared on this interface, so inherited
        // ones are gathered by the recursion below; the order of names follows the order this call
        // returns.
        Method[] methods = intfClass.getDeclaredMethods();
       
        StringBuffer buff = new StringBuffer();
        
        for (int i = 0; i < methods.length; i++) {
            int modifier = methods[i].getModifiers();
            // Static interface methods are left out; only public instance methods are collected.
            if (Modifier.isPublic(modifier) && !Modifier.isStatic(modifier)) {
                wsMethods.add(methods[i]);                
            }
        }
        
        // check super classes
        Class[] superClasses = intfClass.getInterfaces();
        for (int i = 0; i < superClasses.length; i++) {
            Class superClass = superClasses[i];
            // Super-interfaces in java.* or javax.* packages, such as java.rmi.Remote, are skipped
            // together with everything they extend; an interface reached through two paths is
            // visited twice and its methods are added twice.
            if (superClass.getName().startsWith("java.") || superClass.getName().startsWith("javax.")) {
                continue;
            }
            
            investigateWebserviceMethods(superClass, wsMethods);
        }                        
    }

	public String getEjbExportName() {
		return ejbExportName;
	}

	public void setEjbExportName(String ejbExportName) {
		this.ejbExportName = ejbExportName;
	}
	
	/**
	 * Turns a missing class into NoClassDefFoundError, an Error, so it reaches callers unchecked
	 * instead of as a ClassNotFoundException.
	 */
	static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
