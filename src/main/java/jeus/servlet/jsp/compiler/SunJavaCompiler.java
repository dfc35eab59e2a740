/*
 * Compiles one generated source file in-process with the platform's system Java compiler from
 * javax.tools. The javac arguments are the configured options followed by encoding, classpath,
 * output directory and source. Compiler output is captured in a byte buffer and stored in
 * errorMessage, and failure raises JspCompileException with that text.
 */
package jeus.servlet.jsp.compiler;

import java.io.ByteArrayOutputStream;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;


public class SunJavaCompiler extends JavaCompiler
{
	public SunJavaCompiler(String classPath, String encoding, String outDir, String opt, String source) {
		super(classPath, encoding, outDir, opt, source);
	}

	@Override
    public void compile() throws JspCompileException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(256);
        javax.tools.JavaCompiler compiler = javax.tools.ToolProvider.getSystemJavaCompiler();
        // getSystemJavaCompiler returns null when the running Java runtime has no compiler.
        if (compiler == null) {
            errorMessage = "system Java compiler is not available";
            throw new JspCompileException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5586, new String[] { source, errorMessage }));
        }

        String[] argv = null;
        int i = 0 /* index */;

        if (encoding != null) {
        
            // Seven slots hold -encoding, the encoding, -classpath, the path, -d, the directory
            // and the source; with two options that makes nine, with the source at index 8.
            // Without an encoding two slots are dropped, leaving five.
            argv = new String[7 + option.length];
            if(option.length > 0){
                for(int j = 0 ; j < option.length; j++){
                    argv[i++] = option[j];
                }
            }
            argv[i++] = "-encoding";
            argv[i++] = encoding;
            argv[i++] = "-classpath";
            argv[i++] = classPath;
            argv[i++] = "-d";
            argv[i++] = outDir;
            argv[i]   = source;
        } else {

            argv = new String[5 + option.length];
            if(option.length > 0){
                for(int j = 0 ; j < option.length; j++){
                    argv[i++] = option[j];
                }
            }
            argv[i++] = "-classpath";
            argv[i++] = classPath;
            argv[i++] = "-d";
            argv[i++] = outDir;
            argv[i]   = source;
        }

        if(logger.isLoggable(JeusMessage_WebContainer5._5301_LEVEL)){
            StringBuffer sbuf = new StringBuffer();
            for(int j = 0; j < argv.length; j++)
                sbuf.append(" ").append(argv[j]).append(" ");

            logger.log(JeusMessage_WebContainer5._5301_LEVEL, JeusMessage_WebContainer5._5301, new String[] { "sun.tools.javac", sbuf.toString() });
        }

        checkOutputDirectory();

        // run returns 0 on success; out serves as both output and error stream, so all messages
        // end up in one string.
        boolean result = compiler.run(null, out, out, argv) == 0;		
        if (!result) {
            errorMessage = out.toString();
        } else {
            errorMessage = "compile successful";
        }

        // Close ByteArrayOutputstream
        // Release resources.
        try { // safe close
            out.close();
        } catch (Exception e) {}
        compiler = null;

        if (!result) {
            throw new JspCompileException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5586, new String[] { source, errorMessage }));
        } // END if
    } // END compile

    public String getErrorMessage() {
        return errorMessage;
    }
} // END class SunJavaCompiler
