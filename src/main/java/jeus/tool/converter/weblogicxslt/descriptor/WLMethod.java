/*
 * Holds a method name with its parameter type strings and formats them as a signature.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

import java.util.Vector;

public class WLMethod{
	String methodName;
	Vector methodParams = new Vector();
  
	public String getMethodName(){ return methodName; }
	public Vector getMethodParams(){ return methodParams; }
  
	public void setMethodName(String val){ methodName = val; }
	public void setMethodParams(Vector val){ methodParams = val; }

	/**
	 * Produces a signature such as "find(int,String)" from the name "find" and params
	 * ["int","String"], or "find()" when there are no params. Every parameter must be a String,
	 * and a null name throws NullPointerException.
	 */
	public String getFullMethodName(){
		StringBuffer method = new StringBuffer(methodName);
		method.append("(");
		for(int j=0; j<methodParams.size(); j++){
			if(j!=0)  method.append(",");
			method.append( (String)methodParams.get(j) );
		}
		method.append(")");
		return method.toString();
	}
}
