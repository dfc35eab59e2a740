package jeus.servlet.jsp;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;

import org.apache.jasper.runtime.JspRuntimeLibrary;

/**
 * The bean access of jsp:getProperty and jsp:setProperty and the property editor conversions
 * of tag attributes, as the generated pages call them.
 */
public class JspMethodProxy {

    /**
     * jsp:setProperty property="*": every request parameter that names a property.
     */
    public static void setProperty(Object bean, ServletRequest request) throws ServletException {
        JspRuntimeLibrary.introspect(bean, request);
    }

    /**
     * The property from the request parameter param; nothing is set when the request lacks it.
     */
    public static void setProperty(Object bean, String property, ServletRequest request, String param)
            throws ServletException {
        JspRuntimeLibrary.introspecthelper(bean, property, request.getParameter(param), request, param, false);
    }

    /**
     * The property from a string, converted to the property's type.
     */
    public static void setProperty(Object bean, String property, String value) throws ServletException {
        JspRuntimeLibrary.introspecthelper(bean, property, value, null, null, false);
    }

    /**
     * The property from the value of an expression, which must fit the property's type.
     */
    public static void setProperty2(Object bean, String property, Object value) throws ServletException {
        JspRuntimeLibrary.handleSetProperty(bean, property, value);
    }

    /**
     * The value of the bean's property; the bean name is only reported when the bean is missing.
     */
    public static Object getProperty(String name, Object bean, String property) throws ServletException {
        if (bean == null)
            throw new ServletException("bean " + name + " not found for property " + property);
        return JspRuntimeLibrary.handleGetProperty(bean, property);
    }

    public static Object getValueWithPropertyEditor(Class attrClass, String attrName, String attrValue,
            Class propertyEditorClass) throws ServletException {
        return JspRuntimeLibrary.getValueFromBeanInfoPropertyEditor(attrClass, attrName, attrValue, propertyEditorClass);
    }

    public static Object getValueWithPropertyEditorManager(Class attrClass, String attrName, String attrValue)
            throws ServletException {
        return JspRuntimeLibrary.getValueFromPropertyEditorManager(attrClass, attrName, attrValue);
    }

    /** The names the classic engine's generated pages call. */
    public static Object getValueFromBeanInfoPropertyEditor(Class attrClass, String attrName, String attrValue,
            Class propertyEditorClass) throws ServletException {
        return getValueWithPropertyEditor(attrClass, attrName, attrValue, propertyEditorClass);
    }

    public static Object getValueFromPropertyEditorManager(Class attrClass, String attrName, String attrValue)
            throws ServletException {
        return getValueWithPropertyEditorManager(attrClass, attrName, attrValue);
    }
}
