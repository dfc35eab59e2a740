/*
 * Runs rmic from org.glassfish.rmic on Java source files to generate RMI stubs. Each source path
 * becomes a fully qualified class name from its package declaration and its file name without
 * ".java". The output directory, keep flag and classpath come from the EJBCompiler held in
 * EJBServer.ejbCompiler. compile is synchronized because every call shares one static buffer that
 * collects compiler messages.
 */
package jeus.ejb.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import jeus.ejb.ejbserver.EJBServer;
import org.glassfish.rmic.Main;
import jeus.util.JeusException;
import jeus.util.StringUtil;

public class JeusRMICompiler
{
	/**
	 * Reset in compile's finally so messages from one call never show up in the next call's error.
	 */
	private static ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);

	public synchronized static void compile(String[] sourceFileNames) throws JeusException
	{
		try {
			String[] compile_args = makeJeusRMIArgs(sourceFileNames);

			// compile returns false on failure, and the collected messages are appended to the
			// thrown exception.
			if( !new Main(outStream, "rmic").compile(compile_args) ) 
			{
			    throw new JeusException("[JeusRMICompiler] fail to generate jeus rmi stub files "
				+ outStream.toString());
			}
		} catch(JeusException ex1) {
			// Rethrown unchanged so the failure above keeps its own message instead of being
			// wrapped by the next catch.
			throw ex1;
		} catch (Throwable ex) {
			throw new JeusException("[JeusRMICompiler] exception occurred while generating jeus rmi stub", ex);
		} finally {
			outStream.reset();
		}
	}

	private static String[] makeJeusRMIArgs(String[] implNames)
	throws Exception
	{
		EJBCompiler compiler = (EJBCompiler) EJBServer.ejbCompiler.get();
		ArrayList argList = new ArrayList();

		argList.add("-d");
		argList.add(compiler.getOutputDirectory());

		if (compiler.getIsKeepGenerated()) argList.add("-keep");

		argList.add("-classpath");
		argList.add(compiler.getClassPath());

		String[] packageClassNames = convertPathToClassName(implNames);
		// Options come first, then the class names, e.g. -d out -keep -classpath cp com.x.FooImpl.
		return StringUtil.concatStringArrays(new String[][] {
				   (String[]) argList.toArray(new String[argList.size()]), packageClassNames } );
	}

	private static String[] convertPathToClassName(String[] implNames) throws Exception
	{
		String[] packageClassNames = new String[ implNames.length ];

		for( int i = 0 ; i < implNames.length; i++)
		{
			try {
				String packageName = getPackageName(implNames[i]);
				// "src/FooImpl.java" declaring package com.x gives "com.x.FooImpl"; without a
				// package declaration it gives "FooImpl".
				packageClassNames[i] = (packageName == null ? "" : packageName + ".") + getClassName(implNames[i]);
			} catch(Exception e) {
				throw e;
			}
		}
		return packageClassNames;
	}

	/**
	 * Reads the source in 1024-byte chunks and returns the text between "package " and the next
	 * ';' after it. The +8 skips "package ". If the source has no "package", null is returned
	 * and the caller uses the bare class name.
	 */
	private static String getPackageName(String implName) throws Exception
	{
		int len = 0;
		byte[] buffer = new byte[1024];
		InputStream instr = null;
		
		try {
			instr = new FileInputStream(implName);
			String content = "";
			while((len = instr.read(buffer)) > 0)
			{
				content += new String(buffer, 0, len);
				// The whole accumulated text is searched again after each chunk, so a declaration
				// split across two chunks is still found.
				int startIndex = content.indexOf("package");

				if(startIndex > -1)
				{
					int last = content.indexOf(";", startIndex);
					if (last > -1) return content.substring(startIndex + 8, last);
				}
			}
		} catch(Exception e) 	{
			throw e;
		} finally {
			if (instr != null) instr.close();
		}
		return null;
	}

	private static String getClassName(String implName)
	{
		// Takes the text after the last separator up to the first ".java".
		int startIndex = implName.lastIndexOf(File.separator);
		int lastIndex = implName.indexOf(".java");
		return implName.substring(startIndex + 1, lastIndex);
	}
}
