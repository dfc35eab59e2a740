/*
 * Checks a JspFileInfo, fills defaults for optional settings, and builds the JSP work path and the
 * compile output path. It then asks JspReloader.generateOutputFileNames for the generated names
 * and stores them back into the same object. main runs one sample lookup and prints the four
 * results.
 */
package jeus.servlet.studio;

import java.io.File;

import jeus.servlet.engine.ContextGroup;
import jeus.servlet.loader.JspReloader;

public class StudioUtil {
	/**
	 * Returns the same instance it was given, changed in place, or null when the engine name, work
	 * dir, context group, context path or JSP URI is null. Defaults set before a later check fails
	 * stay in the object. For example, the compile output dir is copied from the work dir before
	 * the context group check.
	 */
	public static JspFileInfo getJspFileInfo(JspFileInfo info){
		if (info.getEngineName() == null) {
			return null;
		} else if (info.getJspWorkDir() == null) {
			return null;
		} else {
			// With no output dir, the compiled output goes under the same root as the work dir.
			if (info.getCompileOutputDir() == null) {
				info.setCompileOutputDir(info.getJspWorkDir());
			}
		}
		
		if (info.getContextGroupName() == null) {
			return null;
		}
		// A missing host or context name gets a fixed placeholder name, so the path segment below
		// is never null.
		if (info.getVirtualHostName() == null) {
			info.setVirtualHostName("__DEFAULT_HOST__");
		}
		if (info.getContextName() == null) {
			info.setContextName("__DEFAULT_CONTEXT__");
		}
		
		if (info.getContextPath() == null) {
			return null;
		} else if (info.getJspURI() == null) {
			return null;
		}

		// detail info
		String workDir = info.getEngineName() + File.separator + ContextGroup.convertSpecialCharacter(info.getContextGroupName()) 
						+ File.separator + ContextGroup.convertSpecialCharacter(info.getVirtualHostName())
						+ File.separator + ContextGroup.convertSpecialCharacter(info.getContextName());

		// Both roots get the same suffix, built as engine/group/host/context. Only the last three
		// segments pass through ContextGroup.convertSpecialCharacter.
		String jspworkDir = info.getJspWorkDir();
		// Either slash counts as a trailing separator, so a root of "/work/" is not doubled, while
		// "/work" becomes "/work/" before the suffix is added.
		if (!jspworkDir.endsWith("/") && !jspworkDir.endsWith("\\")) {
			jspworkDir = jspworkDir+File.separator;
		}
		jspworkDir = jspworkDir+workDir;

		String compileOutDir = info.getCompileOutputDir();
		if (!compileOutDir.endsWith("/") && ! compileOutDir.endsWith("\\")){
			compileOutDir = compileOutDir+File.separator;
		}
		compileOutDir =  compileOutDir+workDir;

		// setJspFileInfo reads the returned array by position.
		String[] result = JspReloader.generateOutputFileNames(jspworkDir, compileOutDir, info.getJspURI(),false);
		info.setJspFileInfo(result);
		
		return info;
	}

	/**
	 * Sample run that leaves the virtual host unset, so the default host name is used.
	 */
	public static void main(String argv[]){
		JspFileInfo info = new JspFileInfo();
		info.setEngineName("devuser_servlet_engine1");
		info.setJspWorkDir("/home/devuser/jeus40/webhome/servlet_home/jspwork");
		info.setCompileOutputDir("/home/devuser/jeus40/webhome/servlet_home/jspwork");
		info.setContextGroupName("MyGroup");
		info.setContextName("examples");
		info.setContextPath("/examples");
		info.setJspURI("/jsp/sample.jsp");
		
		//CALL
		info = StudioUtil.getJspFileInfo(info);

		//DEBUG
		System.out.println(info.getPackageName());
		System.out.println(info.getClassName());
		System.out.println(info.getClassFileName());
		System.out.println(info.getJavaFileName());
	}

}
