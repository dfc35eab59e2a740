/*
 * An ObjectOutputStream that writes a codebase string for each class and swaps Remote objects for
 * their stubs. The constructor flushes the stream header at once and turns on replacement;
 * replaceObject runs only when replacement is on.
 */
package jeus.servlet.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.rmi.Remote;
import java.rmi.server.RMIClassLoader;
import java.rmi.server.RemoteObject;

/**
 * a ObjectOutputStream for RMI  that enables serializing a Remote interface with substitution to a RemoteStub.
 * @see RMIClassLoader
 *
 **/
public class RMISerializer extends ObjectOutputStream	{
    public RMISerializer(OutputStream out) throws IOException	{
		super(out);

		flush();				
		enableReplaceObject(true);
    }
    
    /**
     * The java.rmi.server.codebase property takes priority over the class's own annotation. If
     * both are null, "system" is written, so every class descriptor is followed by exactly one UTF
     * string.
     */
    protected void annotateClass(Class cl) throws IOException {
		String rmicodebase = System.getProperty("java.rmi.server.codebase");
		String codebase;
		if (rmicodebase != null)	{
	    	codebase = rmicodebase;
		} else	{
	    	codebase = RMIClassLoader.getClassAnnotation(cl);
		}
			
		if(codebase == null) {
           writeUTF(new String("system"));
        }  else  {
         	writeUTF(codebase); 
        }  
    }

    /**
     * Non-Remote objects pass through unchanged. Any failure from toStub, such as an object that
     * was never exported, becomes an IOException that carries only its text, not the cause.
     */
    protected Object replaceObject(Object obj) throws IOException	{
		try	{
	    	if (!(obj instanceof Remote)) return obj;
	    	return RemoteObject.toStub((Remote)obj);
		} catch (Exception ex)	{
	    	throw new IOException ("" + ex);
		}
    }
}
