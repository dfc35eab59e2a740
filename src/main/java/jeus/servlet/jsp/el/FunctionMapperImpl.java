package jeus.servlet.jsp.el;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import javax.servlet.jsp.el.FunctionMapper;

/**
 * The EL functions of a page: each "prefix:name" is mapped to the public static method that the
 * tag library names for it. The generated page fills one mapper per set of functions it uses.
 */
public class FunctionMapperImpl implements FunctionMapper {
    private HashMap functions = new HashMap();

    public static FunctionMapperImpl getInstance() {
        return new FunctionMapperImpl();
    }

    /**
     * @param fnQName "prefix:name"
     * @param c the class declaring the method
     * @param methodName the method's name
     * @param args its parameter types
     */
    public void mapFunction(String fnQName, Class c, String methodName, Class[] args) {
        Method method;
        try {
            method = c.getMethod(methodName, args);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("function " + fnQName + " : no method " + methodName + " in " + c.getName(), e);
        }
        if (!Modifier.isStatic(method.getModifiers()))
            throw new RuntimeException("function " + fnQName + " : method " + methodName + " is not static");
        functions.put(fnQName, method);
    }

    public Method resolveFunction(String prefix, String localName) {
        return (Method) functions.get(prefix + ":" + localName);
    }
}
