/*
 * Builds, saves and loads JAX-RPC Java-to-WSDL mapping documents using the j2ee binding classes.
 * Each create method builds one mapping node from plain values through one shared object factory,
 * wrapping strings, QNames and integers in small value types. Each add method appends a node to
 * its parent's list. Callers build bottom-up: parameter mappings go into a method mapping, that
 * goes into an endpoint interface mapping, and that goes into the root from createJavaWsdlMapping.
 * marshalAsFile writes the root as XML and unmarshallFromFile reads one back.
 */
package jeus.xml.binding.webservicesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;

import jeus.xml.binding.j2ee.EmptyType;
import jeus.xml.binding.j2ee.ExceptionMappingType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.JavaTypeType;
import jeus.xml.binding.j2ee.JavaWsdlMapping;
import jeus.xml.binding.j2ee.JavaXmlTypeMappingType;
import jeus.xml.binding.j2ee.MethodParamPartsMappingType;
import jeus.xml.binding.j2ee.ObjectFactory;
import jeus.xml.binding.j2ee.PackageMappingType;
import jeus.xml.binding.j2ee.ParameterModeType;
import jeus.xml.binding.j2ee.PortMappingType;
import jeus.xml.binding.j2ee.QnameScopeType;
import jeus.xml.binding.j2ee.ServiceEndpointInterfaceMappingType;
import jeus.xml.binding.j2ee.ServiceEndpointMethodMappingType;
import jeus.xml.binding.j2ee.ServiceInterfaceMappingType;
import jeus.xml.binding.j2ee.VariableMappingType;
import jeus.xml.binding.j2ee.WsdlMessageMappingType;
import jeus.xml.binding.j2ee.WsdlMessagePartNameType;
import jeus.xml.binding.j2ee.WsdlMessageType;
import jeus.xml.binding.j2ee.WsdlReturnValueMappingType;
import jeus.xml.binding.j2ee.XsdAnyURIType;
import jeus.xml.binding.j2ee.XsdNonNegativeIntegerType;
import jeus.xml.binding.j2ee.XsdQNameType;
import jeus.xml.binding.util.JAXBContextFactory;

public class JaxRpcMappingBindingHelper {

    /* jeus.xml.binding.j2ee.ObjectFactory factory */
    private static ObjectFactory objectFactory = new ObjectFactory();
    
    /**
     * Pairs a Java package name, wrapped as a class-name value, with a namespace URI; the caller
     * must still attach the node with addPackageMappingType.
     */
    public static PackageMappingType createPackageMapping(String packageName,
                                                     String namespaceURI)
                                                      throws JAXBException{
        
        PackageMappingType pmType = objectFactory.createPackageMappingType();
        pmType.setPackageType(createFullyQualifiedClass(packageName));
        pmType.setNamespaceURI(createXsdAnyURI(namespaceURI));
        
        return pmType;
    }
    
    /**
     * Builds an endpoint interface mapping from the interface class name plus port type and
     * binding QNames; method mappings are added with addMethodMapping and the node is attached
     * with addServiceEndpointInterfaceMapping.
     */
    public static ServiceEndpointInterfaceMappingType createServiceEndpointInterfaceMapping
                                           (String seiClassName,
                                            QName portTypeQName,
                                            QName bindingQName)
                                     throws JAXBException{
        
        // The binding QName is rebuilt with prefix bindingNS and the port type QName with
        // portTypeNS, each keeping its namespace and local part; a null QName throws
        // NullPointerException when it is read.
        ServiceEndpointInterfaceMappingType seimType = 
            objectFactory.createJavaWsdlMappingTypeServiceEndpointInterfaceMapping();
        
        // set service endpoint interface mapping element
        seimType.setServiceEndpointInterface(createFullyQualifiedClass(seiClassName));

        // set wsdl binding element and return binding type.
        seimType.setWsdlBinding(createXsdQName(new QName(bindingQName.getNamespaceURI(),
                                                        bindingQName.getLocalPart(),
                                                        "bindingNS")));
        
        // set wsdl port tyep element and return port type.
        seimType.setWsdlPortType(createXsdQName(new QName(portTypeQName.getNamespaceURI(),
                                                          portTypeQName.getLocalPart(),
                                                          "portTypeNS")));
        
        return seimType;
    }
    
    /**
     * @return fullyQualifiedClassType
     */
    private static FullyQualifiedClassType createFullyQualifiedClass(String fqName)
                                                              throws JAXBException{
        // Wraps the name without checking its form, so both package names and class names pass
        // through here.
        FullyQualifiedClassType fqcType = objectFactory.createFullyQualifiedClassType();
        fqcType.setValue(fqName);
        
        return fqcType;
    }
    
    private static XsdQNameType createXsdQName(QName qname)
                                        throws JAXBException{
        // Stores the QName as given; the public methods re-prefix it before calling.
        XsdQNameType xsdQName = objectFactory.createXsdQNameType();
        xsdQName.setValue(qname);
        
        return xsdQName;
    }
    
    private static XsdAnyURIType createXsdAnyURI(String uri)
                                          throws JAXBException{
        XsdAnyURIType xsdAnyURI = objectFactory.createXsdAnyURIType();
        xsdAnyURI.setValue(uri);
        
        return xsdAnyURI;
    }
    
    public static void addServiceEndpointInterfaceMapping(JavaWsdlMapping javaWsdlMapping,
                                              ServiceEndpointInterfaceMappingType seiMapping){
        
        // Endpoint interface mappings and service interface mappings share this one list on the
        // root, so the order of calls across both add methods sets their order in the list.
        javaWsdlMapping.getServiceInterfaceMappingAndServiceEndpointInterfaceMapping().
                                                           add(seiMapping);
    }
    
    /**
     * Links a Java method name to a WSDL operation; the wrapped-element marker is added only when
     * isWrapped is TRUE, so null and FALSE both leave it out.
     */
    public static ServiceEndpointMethodMappingType createServiceEndpointMethodMapping(
            String javaMethodName, String wsdlOperation, Boolean isWrapped) throws JAXBException{

        ServiceEndpointMethodMappingType smType =
            objectFactory.createServiceEndpointMethodMappingType();

        smType.setJavaMethodName(createJ2eeString(javaMethodName));
        smType.setWsdlOperation(createJ2eeString(wsdlOperation));
        if(isWrapped != null && Boolean.TRUE.equals(isWrapped))
            smType.setWrappedElement(createEmpty());
        
        return smType;
    }
    
    /**
     * @return empty Type
     */
    private static EmptyType createEmpty() throws JAXBException{
        // An empty node acts as a presence flag; the wrapped element, SOAP header, data member and
        // wildcard markers are all set this way.
        EmptyType empty = objectFactory.createEmptyType();

        return empty;
    }
    
    /**
     * return J2EE String
     */
    private static jeus.xml.binding.j2ee.String createJ2eeString(String value)
            throws JAXBException{
        // Wraps a plain string in the binding package's own String type, which the name fields of
        // these mappings use.
        jeus.xml.binding.j2ee.String xsdString =
            objectFactory.createString();
        xsdString.setValue(value);
        
        return xsdString;
    }
    

    /**
     * Builds the mapping for the parameter at the given position, with its Java type name and the
     * WSDL message mapping that carries it; attach it with addMethodParamPartsMapping.
     */
    public static MethodParamPartsMappingType createMethodParamPartsMapping(
            int position, String paramClassName,
            WsdlMessageMappingType wsdlMessageMapping) throws JAXBException{
        
        MethodParamPartsMappingType mpType = objectFactory.createMethodParamPartsMappingType();
        
        mpType.setParamPosition(createXsdNonNegativeInteger(position));
        mpType.setParamType(createJavaType(paramClassName));
        mpType.setWsdlMessageMapping(wsdlMessageMapping);
        
        return mpType;
    }
    
    private static XsdNonNegativeIntegerType createXsdNonNegativeInteger(int position)
            throws JAXBException{
        XsdNonNegativeIntegerType xsdNonNegInt = objectFactory.createXsdNonNegativeIntegerType();
        // The int is widened to a BigInteger, the type this schema value holds.
        xsdNonNegInt.setValue(BigInteger.valueOf(position));
        
        return xsdNonNegInt;
    }
    
    private static JavaTypeType createJavaType(String name)
            throws JAXBException{
        JavaTypeType jType = objectFactory.createJavaTypeType();
        jType.setValue(name);
        
        return jType;
    }
    
    public static void addMethodParamPartsMapping(ServiceEndpointMethodMappingType smType,
                                      MethodParamPartsMappingType mpType){
        // Appends to the method mapping's parameter list in call order.
        smType.getMethodParamPartsMapping().add(mpType);
    }
    
    /**
     * Builds the WSDL side of a parameter mapping: the message QName with prefix wsdlMsgNS, the
     * part name, and the mode string passed through unchanged. A SOAP header marker is added only
     * when isHeader is TRUE.
     */
    public static WsdlMessageMappingType createWsdlMessageMapping(
            QName messageQName, String messagePartName,
            String paramMode, Boolean isHeader) throws JAXBException{
        
        WsdlMessageMappingType wmmType = objectFactory.createWsdlMessageMappingType();
        
        // set wsdl message element and return wsdlMessageType
        wmmType.setWsdlMessage(createWsdlMessage(new QName(messageQName.getNamespaceURI(),
                                         messageQName.getLocalPart(),
                                         "wsdlMsgNS")));
        
        // set wsdl message part name element and return wsdlMessagePartNameType
        wmmType.setWsdlMessagePartName(createWsdlMessagePartName(messagePartName));
        
        // set parameter mode element and return parameterModeType
        wmmType.setParameterMode(createParameterModeType(paramMode));
        
        if(isHeader != null && Boolean.TRUE.equals(isHeader))
            wmmType.setSoapHeader(createEmpty());
        
        return wmmType;
    }
    
    private static WsdlMessageType createWsdlMessage(QName qname)
            throws JAXBException{
        WsdlMessageType wsdlMessage = objectFactory.createWsdlMessageType();
        wsdlMessage.setValue(qname);
        
        return wsdlMessage;
    }
    
    private static WsdlMessagePartNameType createWsdlMessagePartName(String name)
            throws JAXBException{
        WsdlMessagePartNameType wmpNameType = objectFactory.createWsdlMessagePartNameType();
        wmpNameType.setValue(name);
        
        return wmpNameType;
    }
    
    private static ParameterModeType createParameterModeType(String pmValue)
            throws JAXBException{
        ParameterModeType pmType = objectFactory.createParameterModeType();
        pmType.setValue(pmValue);
        
        return pmType;
    }
    
    /**
     * Builds a method's return-value mapping from the return class name and the message QName with
     * prefix wsdlMsgNS; the part name child is set only when the name is not null.
     */
    public static WsdlReturnValueMappingType createWsdlReturnValueMapping(
            String methodReturnValue, QName wsdlMessage,
            String wsdlMessagePartName) throws JAXBException{
        WsdlReturnValueMappingType wrvType = objectFactory.createWsdlReturnValueMappingType();
        
        //set methodReturnValue
        wrvType.setMethodReturnValue(createFullyQualifiedClass(methodReturnValue));
        
        //set wsdlMessage
        wrvType.setWsdlMessage(createWsdlMessage(new QName(wsdlMessage.getNamespaceURI(),
                                         wsdlMessage.getLocalPart(),
                                         "wsdlMsgNS")));
        
        //set wsdlMessagePartnameType
        if(wsdlMessagePartName != null)
            wrvType.setWsdlMessagePartName(createWsdlMessagePartName(wsdlMessagePartName));
        
        return wrvType;
    }
    
    /**
     * Builds a type mapping with its Java type and scope string, to be filled with
     * addVariableMapping and attached with addJavaXmlTypeMapping. A named type gets prefix typeNS;
     * for an anonymous type, namespace urn:x and local part Foo give urn:x:Foo, and an empty
     * namespace gives :Foo.
     */
    public static JavaXmlTypeMappingType createJavaXmlTypeMapping(
            String javaTypeValue, boolean isAnonymous, QName qnameType,
            String qnameScopeType) throws JAXBException{
        JavaXmlTypeMappingType jxtmType = objectFactory.createJavaXmlTypeMappingType();
        
        //set javaType
        jxtmType.setJavaType(createJavaType(javaTypeValue));
        
        // named types get a root type QName, anonymous types a "namespace:localPart" string
        if(!isAnonymous)
            jxtmType.setRootTypeQname(createXsdQName(new QName(qnameType.getNamespaceURI(),
                                                               qnameType.getLocalPart(),
                                                               "typeNS")));
        else
            jxtmType.setAnonymousTypeQname(createJ2eeString(
                                            qnameType.getNamespaceURI() 
                                                        + ":" 
                                                        + qnameType.getLocalPart()));
        
        
        //set qnameScope
        jxtmType.setQnameScope(createQNameScope(qnameScopeType));
        
        return jxtmType;
    }
    
    private static QnameScopeType createQNameScope(String qnameScopeValue)
            throws JAXBException{
        QnameScopeType qScopeType = objectFactory.createQnameScopeType();
        qScopeType.setValue(qnameScopeValue);
        
        return qScopeType;
    }
    
    /**
     * Maps a Java variable to an XML attribute; the data-member marker is set only when
     * isDataMember is TRUE.
     */
    public static VariableMappingType createVariableMappingAttribute(
            String javaVariableName, Boolean isDataMember,
            String xmlAttributeName) throws JAXBException{
        VariableMappingType vmType = objectFactory.createVariableMappingType();
        
        vmType.setJavaVariableName(createJ2eeString(javaVariableName));
        
        if(isDataMember != null && Boolean.TRUE.equals(isDataMember))
            vmType.setDataMember(createEmpty());
        
        //set xmlAttributeName
        vmType.setXmlAttributeName(createJ2eeString(xmlAttributeName));
        
        return vmType;
    }
    
    /**
     * Same as the attribute form except that the name goes into the XML element name, so which
     * method builds the mapping decides whether the variable maps to an attribute or an element.
     */
    public static VariableMappingType createVariableMappingElement(
            String javaVariableName, Boolean isDataMember,
            String xmlElementName) throws JAXBException{
        VariableMappingType vmType = objectFactory.createVariableMappingType();
        
        vmType.setJavaVariableName(createJ2eeString(javaVariableName));

        if(isDataMember != null && Boolean.TRUE.equals(isDataMember))
            vmType.setDataMember(createEmpty());

        //set xmlElementName
        vmType.setXmlElementName(createJ2eeString(xmlElementName));

        return vmType;
    }
    
    /**
     * Maps a Java variable to wildcard content: only the variable name and the wildcard marker are
     * set, with no attribute or element name.
     */
    public static VariableMappingType createVariableMappingWildcard(
            String javaVariableName) throws JAXBException{
        VariableMappingType vmType = objectFactory.createVariableMappingType();
        vmType.setJavaVariableName(createJ2eeString(javaVariableName));
        vmType.setXmlWildcard(createEmpty());

        return vmType;
    }
    
    ////////////////////////////////////
    ///////// binding(create) //////////
    ////////////////////////////////////
    
    /**
     * @return javaWsdlMapping root
     */
    public static JavaWsdlMapping createJavaWsdlMapping()
            throws JAXBException{
        // Creates the root and sets its version attribute to 1.1; all other content is appended
        // later through the add methods.
        JavaWsdlMapping jwmType = objectFactory.createJavaWsdlMapping();
        // attribute 값 셋팅 필요
        jwmType.setVersion(new BigDecimal("1.1"));
        
        return jwmType;
    }
    
    /**
     * root 주체는 javaWsdlMapping 객체.
     */
    public static void addPackageMappingType(JavaWsdlMapping java,
                                      PackageMappingType pmType){
        //list는 add하는 형태로 사용한다.
        java.getPackageMapping().add(pmType);
    }
    
    public static void addMethodMapping(ServiceEndpointInterfaceMappingType seim, 
                                ServiceEndpointMethodMappingType seimm){
        
        // Appends to the endpoint interface mapping's method list; the order of calls is the order
        // kept in that list.
        seim.getServiceEndpointMethodMapping().add(seimm);
    }
    
    public static void addVariableMapping(JavaXmlTypeMappingType jxtm,
            VariableMappingType varmType){
        // Appends a variable mapping to the type mapping in call order.
        jxtm.getVariableMapping().add(varmType);
    }
    
    public static void addJavaXmlTypeMapping(JavaWsdlMapping jwm,
            JavaXmlTypeMappingType jxtm){
        // Appends a type mapping to the root's list in call order.
        jwm.getJavaXmlTypeMapping().add(jxtm);
    }
    
    /////////////////////////////////////
    //////// Save to a xml File /////////
    /////////////////////////////////////
    static Class jaxbContextClass;

    /**
     * Writes the root to path as indented XML with a schema location hint; FileOutputStream
     * creates the file or overwrites an existing one. The stream is opened before the try, so a
     * failure to open throws IOException with nothing left open.
     */
    public static void marshalAsFile(JavaWsdlMapping java, String path)
                                                    throws JAXBException, IOException{
        // JAXBContext's Class is looked up once through classForName and cached in the static
        // field; its class loader is passed to JAXBContextFactory together with the j2ee package
        // name.
        JAXBContext jc = 
            JAXBContextFactory.getContext("jeus.xml.binding.j2ee", (jaxbContextClass == null?(jaxbContextClass = classForName("javax.xml.bind.JAXBContext")):jaxbContextClass).getClassLoader());
        
        Marshaller m = jc.createMarshaller();
        // formatted property 셋팅
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,Boolean.TRUE);

        // OutputStream 셋팅
        FileOutputStream fos = new FileOutputStream(new File(path));
        try {

        // schemaLocation property 셋팅
        m.setProperty(Marshaller.JAXB_SCHEMA_LOCATION,
                "http://java.sun.com/xml/ns/j2ee " +
                " http://www.ibm.com/webservices/xsd/j2ee_jaxrpc_mapping_1_1.xsd");
        
        // Both properties set above apply to this call; the schema location pairs the j2ee
        // namespace with the mapping schema file.
        m.marshal(java, fos);
        } finally {
        // The stream is closed here, also when marshalling fails.
        fos.close();
        }
    }
    
    /////////////////////////////////////
    ////////// Load from a xml //////////
    /////////////////////////////////////
    public static JavaWsdlMapping unmarshallFromFile(String path)
                                              throws JAXBException, IOException{
        // Opened before the try, so a missing file raises FileNotFoundException, an IOException,
        // before anything needs closing.
        FileInputStream fis = new FileInputStream(new File(path));
        JavaWsdlMapping java;
        try {
        // Read like the other J2EE descriptors of the binding package, whatever namespace the
        // file declares. The root element must unmarshal to JavaWsdlMapping, or the cast throws
        // ClassCastException.
        java = (JavaWsdlMapping) new jeus.deploy.io.WebservicesDeploymentDescriptorFile(null)
                .getDeploymentDescriptor(fis);
        } finally {
        // Closed whether parsing succeeds or fails, so the returned tree holds no open file.
        fis.close();
        }
        
        return java;
    }
    
    /**
     * Builds a service interface mapping from the interface class name and the WSDL service QName
     * with prefix serviceNS; ports are added with addPortMapping and the node is attached with
     * addServiceInterfaceMapping.
     */
    public static ServiceInterfaceMappingType createServiceInterface(
            String serviceInterfaceName, QName wsdlServiceNameValue)
                                               throws JAXBException{
        ServiceInterfaceMappingType simType = 
            objectFactory.createJavaWsdlMappingTypeServiceInterfaceMapping();
        
        // set service interface value
        simType.setServiceInterface(createFullyQualifiedClass(serviceInterfaceName));
        
        // set wsdl service name value
        simType.setWsdlServiceName(createXsdQName(new QName(
                                                    wsdlServiceNameValue.getNamespaceURI(),
                                                    wsdlServiceNameValue.getLocalPart(),
                                                    "serviceNS")));
        
        return simType;
    }
    
    /**
     * Pairs a WSDL port name with its Java port name, both stored as j2ee strings.
     */
    public static PortMappingType createPortMapping(
            String portNameValue, String javaPortNameValue)
                                         throws JAXBException{
        PortMappingType pmType = objectFactory.createPortMappingType();
        
        // set port name value
        pmType.setPortName(createJ2eeString(portNameValue));
        
        // set java port name value
        pmType.setJavaPortName(createJ2eeString(javaPortNameValue));
        
        return pmType;
    }
    
    public static void addServiceInterfaceMapping(JavaWsdlMapping javaWsdlMapping, 
            ServiceInterfaceMappingType serviceInterfaceMapping){
        
        // Uses the same shared root list as addServiceEndpointInterfaceMapping, so both kinds of
        // mapping interleave in call order.
        javaWsdlMapping.getServiceInterfaceMappingAndServiceEndpointInterfaceMapping().
                                                            add(
                                                               serviceInterfaceMapping);
    }
    
    public static void addPortMapping(ServiceInterfaceMappingType port, 
                               PortMappingType portMapping){
        
        // Appends a port mapping to the service interface mapping in call order.
        port.getPortMapping().add(portMapping);
    }
    
    /**
     * Builds an exception mapping from the exception class name and the WSDL message QName with
     * prefix exMsgNS; attach it with addExceptionMapping.
     */
    public static ExceptionMappingType createExceptionMapping(
            String exceptionTypeValue, QName wsdlMsgValue)
                                     throws JAXBException{
        ExceptionMappingType emType = objectFactory.createExceptionMappingType();
        
        // set exceptionType
        emType.setExceptionType(createFullyQualifiedClass(exceptionTypeValue));
        
        // set wsdlMessageType
        emType.setWsdlMessage(createWsdlMessage(new QName(wsdlMsgValue.getNamespaceURI(),
                                          wsdlMsgValue.getLocalPart(),
                                          "exMsgNS")));
        return emType;
    }
    
    public static void addExceptionMapping(JavaWsdlMapping jwm, 
            ExceptionMappingType emt){
        jwm.getExceptionMapping().add(emt);
    }
    
    
    /**
     * Rethrows a missing class as NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so callers need no checked-exception handling.
     */
    static Class classForName(String name){
        try{
            return Class.forName(name);
        }catch(ClassNotFoundException e){
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
