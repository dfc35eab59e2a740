/*
 * Runs the javac compiler in the same process by reflection, in one of two ways chosen when the
 * class loads. A static block looks up `com.sun.tools.javac.Main.compile(String[], PrintWriter)`
 * and `compile(String[])` and keeps whichever it finds; a lookup that fails leaves that method
 * null. The constructor sizes and pre-fills an argument array with the base options. `compile()`
 * then appends encoding, classpath, output directory and source to that array. It calls the
 * two-argument form if present, and the one-argument form otherwise. A non-zero exit status, or
 * any failure in the call, becomes a `JspCompileException` carrying the source name and a message.
 */
package jeus.servlet.jsp.compiler;

import com.sun.tools.javac.Main;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * Use Reflection API 
 */
public class SunJavaCompiler2 extends JavaCompiler 
{
	/**
	 * Static `compile(String[], PrintWriter)` on the javac main class; null when the class or
	 * method cannot be found.
	 */
	public static Method method141 = null;
	/**
	 * `compile(String[])` on the javac main class, used only when `method141` is null; also null
	 * when the lookup fails.
	 */
	public static Method method13 = null;

	/**
	 * Both lookups share the lazily loaded class caches below. Each is guarded separately, so one
	 * failing does not stop the other.
	 */
	static 
	{
		try{
			method141 =
			    (SunJavaCompiler2.mainClass == null ? (mainClass = classForName("com.sun.tools.javac.Main"))
			    	 : SunJavaCompiler2.mainClass).getMethod
					("compile",
					 new Class[]{SunJavaCompiler2.stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : SunJavaCompiler2.stringArrayClass , SunJavaCompiler2.printWriterClass == null ? (printWriterClass = classForName("java.io.PrintWriter")) : SunJavaCompiler2.printWriterClass });
		}catch(Throwable e){
			// `classForName` raises `NoClassDefFoundError` for a missing class, and that is caught
			// here, so a missing compiler shows up only as null methods.
			method141 = null;
		}
		
		try{
			method13 =
			    (SunJavaCompiler2.mainClass == null ? (mainClass = classForName("com.sun.tools.javac.Main"))
			    	 : SunJavaCompiler2.mainClass).getMethod
					("compile",
					 new Class[]{SunJavaCompiler2.stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : SunJavaCompiler2.stringArrayClass});
		}catch(Throwable e){
			method13 = null;
		}
	}

    private String[] args;
    
    public SunJavaCompiler2(String classPath, String encoding, String outDir, String opt, String source) 
    {
        super(classPath, encoding, outDir, opt, source);
        int len = option.length;
        // Adds room for the `-classpath` pair, the `-d` pair and the source file, plus the
        // `-encoding` pair when set. For example, 3 options with an encoding give 3 + 5 + 2 = 10
        // slots.
        int len2 = len + 2 + 2 + 1;
        if (encoding != null) 
            len2 += 2;
        args = new String[len2];
        // The base options are copied once into the front of the array; `compile()` fills only the
        // slots after them.
        System.arraycopy(option, 0, args, 0, option.length);
    }
        
    public void compile() throws JspCompileException 
    {
        // Writing starts just past the options on every call, so a repeated call overwrites the
        // same slots with the same layout.
        int pos = option.length;
    
        if (encoding != null) 
        {
            args[pos++] = "-encoding";
            args[pos++] = encoding;
        }
        args[pos++] = "-classpath";
        args[pos++] = classPath;
        
        args[pos++] = "-d";
        args[pos++] = outDir;
         
        args[pos++] = source;
       
        // The logged command line is the first `pos` arguments, joined with a trailing space after
        // each.
        if (logger.isLoggable(JeusMessage_WebContainer5._5301_LEVEL)) 
        {
            StringBuffer sbuf = new StringBuffer();
            for (int i = 0; i < pos; i++)
                sbuf.append(args[i] + " ");
            logger.log(JeusMessage_WebContainer5._5301_LEVEL, JeusMessage_WebContainer5._5301, new String[] {"com.sun.tools.javac.v8", sbuf.toString()});
        }
    
        if (method141 != null) 
        {
        	ByteArrayOutputStream bos = null;
            PrintWriter pw = null;
            int status = 0;
            try 
            {
            	try
            	{
            		bos = new ByteArrayOutputStream();
            		pw = new PrintWriter(bos);
            		// The output directory is checked before the compiler is invoked in both
            		// branches.
            		checkOutputDirectory();
            		// The method is static, so the receiver is null; the captured writer receives
            		// the compiler's messages.
            		Object result = 
            			(method141.invoke(null, new Object[] {args, pw}));
            		pw.flush();
            		bos.flush();
            		// The compiler output is stored even when the status is 0, so
            		// `getErrorMessage()` then returns any warnings.
            		errorMessage = bos.toString();
            		status = (Integer)result;
            		if (status != 0)
		                throw new JspCompileException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5586, new String[] {source, errorMessage}));
            	}
            	catch(Throwable e)
            	{
            		// The status-failure exception thrown just above is passed on unchanged.
            		// Anything else, such as an `InvocationTargetException`, is wrapped with its
            		// message and kept as the cause.
            		if(e instanceof JspCompileException)
            			throw (JspCompileException)e;
            	
            		//java.lang.reflect.InvocationTargetException
            		//status != 0
            		throw new JspCompileException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5586, new String[] {source, e.getMessage()}), e);
            	}
            }
            finally
            {
            }
        } 
        else if (method13 != null)
        {
            int status = 0;
            try 
            {
            	try
            	{
            		checkOutputDirectory();
            		// This form is called on a fresh `Main` instance and writes no captured
            		// output.
            		Object result = method13.invoke(new Main(), new Object[]{args});
		            // No compiler text is captured on this path, so the error message only points
		            // to the system error output.
		            errorMessage = "[please see system error output]";
		            status = (Integer)result;
		            if (status != 0)
		            	throw new JspCompileException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5586, new String[] {source, errorMessage}));
            	}
            	catch(Throwable e)
            	{
            		if(e instanceof JspCompileException)
            			throw (JspCompileException)e;
            		
            		//java.lang.reflect.InvocationTargetException
            		//Status != 0
            		throw new JspCompileException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5586, new String[] {source, e.getMessage()}), e);
            	}
            
            }
            finally 
            {
            }
        }
        else
        {
            // Neither compile signature was found when the class loaded, so every compile attempt
            // fails here.
            throw new JspCompileException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5586, new String[] {source, "com.sun.tools.javac.Main compile method not available"}));
        }
    }

    public String getErrorMessage() 
    {
        return this.errorMessage;
    }

	/**
	 * Lazily filled class caches, shared by both lookups in the static block.
	 */
	static Class mainClass;
	
	static Class stringArrayClass;
	
	static Class printWriterClass;
	
	/**
	 * Turns a missing class into an unchecked `NoClassDefFoundError` with the original exception
	 * as its cause.
	 */
	static Class classForName(String className)
	{
	    try {
	        return(Class.forName(className));
	    }
	    catch(ClassNotFoundException problem) { 
	        throw((NoClassDefFoundError)new NoClassDefFoundError().initCause(
	               problem)); 
	    }
	}
}
