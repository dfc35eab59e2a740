/*
 * Binds method-params as an ordered list of method-param JavaTypeType values, kept in document
 * order. The getter creates the list on first call and returns it live.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The method-params of a method.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "method-paramsType", propOrder = {"methodParam"})
public class MethodParamsType {
    @XmlElement(name = "method-param")
    protected List<JavaTypeType> methodParam;

    public List<JavaTypeType> getMethodParam() {
        if (methodParam == null) {
            methodParam = new ArrayList<JavaTypeType>();
        }
        return methodParam;
    }
}
