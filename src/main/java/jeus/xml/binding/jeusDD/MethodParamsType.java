/*
 * Binds a repeatable method-param element; each entry may itself hold another MethodParamsType.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "method-paramsType", propOrder = {
    "methodParam"
})
public class MethodParamsType extends JeusBinding {

    @XmlElement(name = "method-param")
    protected List<MethodParamType> methodParam;

    // Creates the list on the first call and returns it live; adding to it is how entries are
    // built.
    public List<MethodParamType> getMethodParam() {
        if (methodParam == null) {
            methodParam = new ArrayList<MethodParamType>();
        }
        return this.methodParam;
    }

    public boolean isSetMethodParam() {
        return ((this.methodParam != null) && (!this.methodParam.isEmpty()));
    }

    public void unsetMethodParam() {
        this.methodParam = null;
    }
}
