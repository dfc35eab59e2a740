package jeus.servlet.jsp.compiler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.property.PropertyUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * This is JavaCompiler. It compile java code with eclipse compiler. To make
 * results of compiling use EclispeJavacJavaCompiler to run eclipse's
 * org.eclipse.jdt.internal.compiler.batch.Main class with java command in jvm
 * execution binary path. The output and error streams of the compiler process
 * are collected as the compile results.
 *
 */
public class EclipseJavacJavaCompiler extends JavaCompiler
{
	/**
	 * Java's home directory; its parent holds the bin directory used to launch the compiler.
	 */
	private static final String PROP_JAVA_HOME = "java.home";
	private static final String fs = System.getProperty("file.separator");

	/**
	 * Create EclipseJavacJavaCompiler instance.
	 *
	 * @param classPath
	 *            java class path
	 * @param encoding
	 *            character set encoding
	 * @param outDir
	 *            output java class package
	 * @param opt
	 *            eclips compile option
	 * @param source
	 *            jsp comile java source
	 */
	public EclipseJavacJavaCompiler(String classPath, String encoding, String outDir, String opt,
			String source)
	{
		super(classPath, encoding, outDir, opt, source);
	}

	/**
	 * Compile Java.java file source.
	 *
	 *
	 * @exception JspCompileException,
	 *                when compilation fail.
	 */
	@Override
	public void compile() throws JspCompileException
	{
		Process java_compiler = null;
		String[] argv = null;

		String jrePath =  System.getProperty(PROP_JAVA_HOME);
		// Replaces the last path element of java.home with bin/java. For example, "/opt/jdk/jre"
		// gives "/opt/jdk/bin/java".
		String command = jrePath.substring(0, jrePath.lastIndexOf(fs)) + fs + "bin" + fs + "java";

		int i = 0;
		if (encoding != null)
		{
			// There are 11 fixed slots: the launcher, -classpath, the compiler jar, the main
			// class, -encoding with its value, -classpath with its value, -d with its value, and
			// the source. The options go between the main class and -encoding.
			argv = new String[11 + option.length];
			argv[i++] = command;
			argv[i++] = "-classpath";
			argv[i++] = getEcj();
			argv[i++] = "org.eclipse.jdt.internal.compiler.batch.Main";
			if (option.length > 0)
			{
				for (int j = 0; j < option.length; j++)
					argv[i++] = option[j];
			}
			argv[i++] = "-encoding";
			argv[i++] = encoding;
			argv[i++] = "-classpath";
			argv[i++] = classPath;
			argv[i++] = "-d";
			argv[i++] = outDir;
			argv[i++] = source;
		}
		else
		{
			// Same layout without the -encoding pair, so 9 fixed slots.
			argv = new String[9 + option.length];
			argv[i++] = command;
			argv[i++] = "-classpath";
			argv[i++] = getEcj();
			argv[i++] = "org.eclipse.jdt.internal.compiler.batch.Main";
			if (option.length > 0)
			{
				for (int j = 0; j < option.length; j++)
					argv[i++] = option[j];
			}
			argv[i++] = "-classpath";
			argv[i++] = classPath;
			argv[i++] = "-d";
			argv[i++] = outDir;
			argv[i++] = source;
		}

		// for eclips compiler.
		StringBuffer sbuf = new StringBuffer();
		for (int j = 0; j < argv.length; j++)
		{
			// Spaces around each argument are only for the log line; the process gets argv itself.
			sbuf.append(" " + argv[j] + " ");
		}

		if (logger.isLoggable(JeusMessage_WebContainer5._5301_LEVEL))
			logger.log(JeusMessage_WebContainer5._5301_LEVEL, JeusMessage_WebContainer5._5301,
					new String[] { "eclips compiler :", sbuf.toString() });

		// make directory if it does not exist.
		checkOutputDirectory();

		// the worker thread is checked to stop a compilation that runs too long
		RequestProcessor worker = null;
		try
		{
			// Succeeds only on a RequestProcessor thread. Any other thread leaves worker null, and
			// the compile then runs with no time limit.
			worker = (RequestProcessor)Thread.currentThread();
		}
		catch(ClassCastException cce)
		{
			worker = null;
		}

		try
		{
			Runtime runtime = Runtime.getRuntime();
			java_compiler = runtime.exec(argv);
		}
		catch (IOException ioe)
		{
			throw new JspCompileException(ErrorMsgManager
					.getLocalizedString(JeusMessage_WebContainer5_4._5585), ioe);
		}

		int err = 0;
		int avail = 0;

		// Standard output and standard error are both collected into the single byteOutStream.
		BufferedInputStream outStream = new BufferedInputStream(java_compiler.getInputStream(), 4096);
		BufferedInputStream errStream = new BufferedInputStream(java_compiler.getErrorStream(), 4096);

		// write to byteOutStream.
		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();

		byte[] buffer = new byte[4096];

		int exitVal = 0;

		try
		{
		while (true)
		{
			try
			{
				Thread.currentThread();
				// Polls the child every 500 ms. An interrupt kills the child and fails the compile.
				Thread.sleep(500);
			}
			catch (InterruptedException iex)
			{
				Thread.currentThread().interrupt();
				java_compiler.destroy();
				errorMessage = "compilation interrupted. process killed." + byteOutStream.toString();
				throw new JspCompileException(ErrorMsgManager
						.getLocalizedString(JeusMessage_WebContainer5_4._5586, new String[] { source, errorMessage }));
			}

			try
			{
				// exitValue throws IllegalThreadStateException while the child is still running.
				// That sends control to the draining branch below.
				exitVal = java_compiler.exitValue();
				if (exitVal != 0)
				{
					try
					{
						// On a nonzero exit, whatever is still buffered is read and becomes the
						// error message.
						while ((avail = outStream.available()) > 0)
						{
							buffer = new byte[avail];
							err = outStream.read(buffer, 0, avail);
							byteOutStream.write(buffer, 0, err);
						}

						while ((avail = errStream.available()) > 0)
						{
							buffer = new byte[avail];
							err = errStream.read(buffer, 0, avail);
							byteOutStream.write(buffer, 0, err);
						}
					}
					catch (IOException exIO)
					{
					}

					errorMessage = " " + byteOutStream.toString();
					throw new JspCompileException(ErrorMsgManager.getLocalizedString(
							JeusMessage_WebContainer5_4._5586, new String[] { source, errorMessage }));
				}
				else
				{
					errorMessage = "";
				}

				// The loop ends only on exit code 0. A nonzero exit has already thrown.
				break;

			}
			catch (IllegalThreadStateException ex)
			{
				try
				{
					// Reads the pipes while the child runs, so a full pipe does not block the
					// compiler.
					while ((avail = outStream.available()) > 0)
					{
						buffer = new byte[avail];
						err = outStream.read(buffer, 0, avail);
						byteOutStream.write(buffer, 0, err);
					}

					while ((avail = errStream.available()) > 0)
					{
						buffer = new byte[avail];
						err = errStream.read(buffer, 0, avail);
						byteOutStream.write(buffer, 0, err);
					}

					// The worker no longer running is taken as a timeout: the child is destroyed
					// and the output so far is reported.
					if (worker != null && !worker.isRunning())
					{
						java_compiler.destroy();
						errorMessage = "compilation time is too long. process killed." + byteOutStream.toString();
						throw new JspCompileException(ErrorMsgManager
								.getLocalizedString(JeusMessage_WebContainer5_4._5586, new String[] { source, errorMessage }));
					}
				}
				catch (IOException exIO)
				{
				}
			}
		}
		}
		finally
		{
			closeQuietly(outStream);
			closeQuietly(errStream);
			closeQuietly(java_compiler.getOutputStream());
		}
	}

	/**
	 * Returns the eclipse compiler library path from the context properties.
	 */
	private String getEcj()
	{
		// The compiler jar path is read on every compile rather than cached.
		String compilerPath = PropertyUtil.getContextProperties().ECLIPSE_COMPILER_PATH_FOR_JSP.getStringValue();
		return compilerPath;
	}

	private static void closeQuietly(Closeable c)
	{
		try
		{
			c.close();
		}
		catch (IOException ignore)
		{
		}
	}
}
