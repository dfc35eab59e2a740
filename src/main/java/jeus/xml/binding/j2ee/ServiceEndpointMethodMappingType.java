/*
 * Binds one service-endpoint-method-mapping, written in the propOrder java-method-name,
 * wsdl-operation, wrapped-element, method-param-parts-mapping, wsdl-return-value-mapping. Its
 * String fields are this package's String wrapper, not java.lang.String, because the same-package
 * class shadows the java.lang one, so their text sits in getValue(). The parameter mappings are a
 * lazily created list; every other part is a nullable single field.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A service-endpoint-method-mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-endpoint-method-mappingType", propOrder = {"javaMethodName", "wsdlOperation", "wrappedElement", "methodParamPartsMapping", "wsdlReturnValueMapping"})
public class ServiceEndpointMethodMappingType {
    // Resolves to jeus.xml.binding.j2ee.String, so the name is read with
    // getJavaMethodName().getValue(), which throws NullPointerException when the element was
    // absent.
    @XmlElement(name = "java-method-name")
    protected String javaMethodName;

    @XmlElement(name = "wsdl-operation")
    protected String wsdlOperation;

    // A non-null object writes the wrapped-element element and null omits it, so setting null is
    // how to drop it.
    @XmlElement(name = "wrapped-element")
    protected EmptyType wrappedElement;

    @XmlElement(name = "method-param-parts-mapping")
    protected List<MethodParamPartsMappingType> methodParamPartsMapping;

    @XmlElement(name = "wsdl-return-value-mapping")
    protected WsdlReturnValueMappingType wsdlReturnValueMapping;

    public String getJavaMethodName() {
        return javaMethodName;
    }

    public void setJavaMethodName(String value) {
        this.javaMethodName = value;
    }

    public String getWsdlOperation() {
        return wsdlOperation;
    }

    public void setWsdlOperation(String value) {
        this.wsdlOperation = value;
    }

    public EmptyType getWrappedElement() {
        return wrappedElement;
    }

    public void setWrappedElement(EmptyType value) {
        this.wrappedElement = value;
    }

    public List<MethodParamPartsMappingType> getMethodParamPartsMapping() {
        if (methodParamPartsMapping == null) {
            methodParamPartsMapping = new ArrayList<MethodParamPartsMappingType>();
        }
        return methodParamPartsMapping;
    }

    public WsdlReturnValueMappingType getWsdlReturnValueMapping() {
        return wsdlReturnValueMapping;
    }

    public void setWsdlReturnValueMapping(WsdlReturnValueMappingType value) {
        this.wsdlReturnValueMapping = value;
    }
}
