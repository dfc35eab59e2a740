/*
 * Pairs a method string with a parameter string; toString shows only the method.
 */
package jeus.tool.admin.config;

public class MethodParameter
{
    public String method;
    public String parameter;


    public MethodParameter(){}
    public MethodParameter(String val1, String val2)
    {
        method = val1;
        parameter = val2;
    }

    public String toString()
    {
        return method;
    }

}
