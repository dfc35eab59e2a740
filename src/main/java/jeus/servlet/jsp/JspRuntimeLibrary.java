package jeus.servlet.jsp;

/**
 * Run-time helpers the generated pages call: coercion of attribute values to the type of a tag
 * handler's setter and bean properties set from EL expressions. They are those of the JSP
 * runtime of Apache Jasper.
 */
public class JspRuntimeLibrary extends org.apache.jasper.runtime.JspRuntimeLibrary {
}
