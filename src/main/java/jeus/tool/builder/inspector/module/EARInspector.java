/*
 * Sorts the module archives nested in an enterprise archive into EJB, application client,
 * connector and web lists, and pairs each web module with a context root taken from its file name.
 * The constructor stores the archive, seeds each list with an empty string and runs the scan, so
 * all lists are filled once construction returns. The getters hand back the live Vectors. The scan
 * first gathers the top-level entries ending in .jar, .car, .rar or .war, then opens each one
 * under the archive's URI and asks the deployment manager for its module type.
 */
package jeus.tool.builder.inspector.module;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.JarArchiveFactory;

public class EARInspector {
	AbstractArchive archive;

	Vector vEJB = new Vector();
	public Vector getEJB() { return vEJB;}
	Vector vConnector = new Vector();
	public Vector getConnector() { return vConnector;}
	Vector vWeb = new Vector();
	public Vector getWeb() {return vWeb;}
	Vector vWebConextRoot = new Vector(); 
	public Vector getWebConextRoot() {return vWebConextRoot;}
	Vector vJava = new Vector();
	public Vector getJava() {return vJava;}

	public EARInspector(AbstractArchive archive) {
		this.archive = archive;
		// Each list starts with an empty string, so found modules begin at index 1. vWeb and
		// vWebConextRoot grow together, which keeps a web URI and its context root at the same
		// index.
		vEJB.add("");
		vConnector.add("");
		vWeb.add("");
		vWebConextRoot.add("");
		vJava.add("");
		doInspector();
	}
	
	private void doInspector() {
		Enumeration e = archive.entries();
		ArrayList list = new ArrayList();
		while (e.hasMoreElements()) {
			String nextElement = (String) e.nextElement();
			// Any entry whose path contains APP-INF or META-INF anywhere is skipped, such as a
			// library jar under APP-INF/lib.
			if (nextElement.indexOf("APP-INF") < 0 && nextElement.indexOf("META-INF") < 0) {
				if (nextElement.endsWith(".jar") ||
						nextElement.endsWith(".car") || 
						nextElement.endsWith(".rar") ||
						nextElement.endsWith(".war")) {
					list.add(nextElement);
				}
			}	
		}
		for (int i=0; i<list.size(); i++) {	
			try {
				String uri = (String)list.get(i);
				// Builds the path to the nested archive, e.g. the archive URI, then the platform
				// separator, then "ejb.jar".
				String targetUri = archive.getArchiveUri() +File.separator+(String)list.get(i);
				AbstractArchive targetArchive = JarArchiveFactory.openArchiveStatic(targetUri);
				ModuleType moduleType = JeusDeploymentManager.getModuleType(targetArchive);
				// Modules whose type is null or is not one of these four are not listed.
				if (moduleType != null) {
					if (moduleType.equals(ModuleType.EJB))
						vEJB.add(uri);
					else if (moduleType.equals(ModuleType.CAR))
						vJava.add(uri);
					else if (moduleType.equals(ModuleType.RAR))
						vConnector.add(uri);
					else if (moduleType.equals(ModuleType.WAR)) {
						String contextRoot = null;
						// The context root is the file name without its extension: "sub/shop.war"
						// and "shop.war" both give "shop", as archive entries always use '/'. A
						// separator at index 0 is kept.
						int startIndex = uri.lastIndexOf('/');
						int endIndex = uri.lastIndexOf('.');
						if (startIndex > 0) {
							contextRoot = uri.substring(startIndex + 1, endIndex);
						}else{
							contextRoot = uri.substring(0, endIndex);
						}
						vWeb.add(uri);	
						vWebConextRoot.add(contextRoot);
					}
				}
			} catch (Throwable t) {
				// A failure to open or type one module is printed, and the loop goes on to the
				// next module.
				t.printStackTrace();
			}
		}
	}
}
