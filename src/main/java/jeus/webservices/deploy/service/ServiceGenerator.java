package jeus.webservices.deploy.service;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.util.logging.JeusLogger;
import jeus.webservices.deploy.GenClassValidator;
import jeus.webservices.deploy.WebservicesDeploymentException;
import jeus.webservices.ext.wsdlj2ee.tojava.J2eeEmitter;
import jeus.webservices.ext.wsdlj2ee.tojava.JaxRpcMapper;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.j2ee.Webservices;
import jeus.xml.binding.webservicesHelper.JaxRpcMappingBindingHelper;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

/**
 * Generates the server side of the JAX-RPC web services of a module (JSR-109): for each
 * webservice-description of its webservices.xml, the WSDL is run through J2eeEmitter with the
 * description's JAX-RPC mapping file, which writes a Tie for each port (and the endpoint
 * interfaces and types the module lacks), and the sources are compiled into the module's classes
 * (WEB-INF/classes of a web module, the root of an EJB module). The Ties found are kept in the
 * ServiceGenContext, from which the module's start creates and registers them. With fast
 * deployment, Ties compiled by an earlier run that still match the WSDL are kept.
 */
public class ServiceGenerator {
	public static final int WEB_MODULE = 1;
	public static final int EJB_MODULE = 2;

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.webservices");

	private String archiveUri;
	private ClassLoader loader;
	private int moduleType;
	private boolean fastDeploy;
	private boolean keepGenerated;
	private ServiceGenContext genContext;

	/**
	 * @param archive the module (an exploded directory)
	 * @param loader the module's class loader, or null outside a server
	 * @param moduleType WEB_MODULE or EJB_MODULE
	 * @param context the web context being deployed (jeus.servlet.engine.Context), or null
	 * @param modulePair the EJB module's ModulePair, or null
	 *            <p>
	 *            Both are read from the archive instead; the results go to the ServiceGenContext.
	 */
	public ServiceGenerator(AbstractArchive archive, ClassLoader loader, int moduleType,
			boolean fastDeploy, boolean keepGenerated, Object context, Object modulePair) {
		this.archiveUri = archive.getArchiveUri();
		this.loader = loader;
		this.moduleType = moduleType;
		this.fastDeploy = fastDeploy;
		this.keepGenerated = keepGenerated;
		this.genContext = new ServiceGenContext(archiveUri, moduleType);
	}

	public ServiceGenContext getGenContext() {
		return genContext;
	}

	private String getInfDir() {
		return moduleType == EJB_MODULE ? "META-INF" : "WEB-INF";
	}

	private File getClassesDir() {
		return moduleType == EJB_MODULE ? new File(archiveUri) : new File(archiveUri, "WEB-INF" + File.separator + "classes");
	}

	/**
	 * Reads the module's webservices.xml and generates its endpoints.
	 */
	public void generate() throws Exception {
		AbstractArchive archive = FileArchiveFactory.openArchiveStatic(new File(archiveUri));
		Webservices webservices;
		try {
			WebservicesDeploymentDescriptorFile ddFile = new WebservicesDeploymentDescriptorFile(getInfDir());
			if (!ddFile.existsDescriptorFile(archive)) {
				return;
			}
			webservices = (Webservices) ddFile.getDeploymentDescriptor(archive);
		} finally {
			archive.close();
		}
		generate(webservices);
	}

	public void generate(Webservices webservicesDD) throws Exception {
		AbstractArchive archive = FileArchiveFactory.openArchiveStatic(new File(archiveUri));
		try {
			WebservicesPair pair = WebservicesPair.makeNewPair(getInfDir(), archive);
			genContext.setWebservicesPair(pair != null ? pair : new WebservicesPair(webservicesDD, null));
			for (Iterator i = webservicesDD.getWebserviceDescription().iterator(); i.hasNext();) {
				generate((WebserviceDescriptionType) i.next(), archive);
			}
		} finally {
			archive.close();
		}
	}

	private void generate(WebserviceDescriptionType desc, AbstractArchive archive) throws Exception {
		if (desc.getWsdlFile() == null) {
			throw new WebservicesDeploymentException("no <wsdl-file> in the webservice-description "
					+ desc.getWebserviceDescriptionName());
		}
		File root = new File(archiveUri);
		File wsdlFile = new File(root, desc.getWsdlFile().getValue());
		if (!wsdlFile.isFile()) {
			throw new WebservicesDeploymentException("WSDL file not found : " + wsdlFile);
		}

		J2eeEmitter emitter = new J2eeEmitter();
		if (desc.getJaxrpcMappingFile() != null) {
			File mappingFile = new File(root, desc.getJaxrpcMappingFile().getValue());
			emitter.setJaxRpcMapper(new JaxRpcMapper(
					JaxRpcMappingBindingHelper.unmarshallFromFile(mappingFile.getPath())));
		}
		emitter.setServerSide(true);
		emitter.setDeploying(true);
		emitter.setEjbEndpoint(moduleType == EJB_MODULE);
		emitter.setArchive(archive, moduleType == EJB_MODULE ? new String[] {""} : new String[] {"WEB-INF/classes/"});
		emitter.setClassLoader(loader);
		emitter.setImports(true);

		File classesDir = getClassesDir();
		classesDir.mkdirs();
		File srcDir = new File(System.getProperty("java.io.tmpdir"), "jeus-ws-gen-"
				+ Integer.toHexString(archiveUri.hashCode()) + "-" + System.currentTimeMillis());
		srcDir.mkdirs();
		try {
		emitter.setOutputDir(srcDir.getPath(), classesDir.getPath());
		emitter.setKeepGenerated(keepGenerated);
		emitter.setDoCompile(true);
		emitter.setCompileClasspath(getCompileClasspath(classesDir));

		List ties = new ArrayList();
		boolean reuse = false;
		if (fastDeploy) {
			// parse only, and keep the Ties of an earlier run while they still fit the WSDL
			emitter.setDoCompile(false);
			emitter.setKeepGenerated(false);
			emitter.setOutputDir(new File(srcDir, "check").getPath(), new File(srcDir, "check").getPath());
			emitter.run(wsdlFile.getPath());
			collectEndpoints(desc, emitter.getSymbolTable(), ties, false);
			try {
				GenClassValidator.validate(ties, emitter.getSymbolTable(), getModuleLoader(classesDir));
				reuse = true;
			} catch (Exception e) {
				logger.fine("fast deployment regenerates the web services : " + e.getMessage());
				ties.clear();
			}
			emitter.setDoCompile(true);
			emitter.setKeepGenerated(keepGenerated);
			emitter.setOutputDir(srcDir.getPath(), classesDir.getPath());
		}
		if (!reuse) {
			emitter.run(wsdlFile.getPath());
		}
		collectEndpoints(desc, emitter.getSymbolTable(), ties, true);
		} finally {
			if (!keepGenerated) {
				deleteTree(srcDir);
			}
		}
	}

	/**
	 * Finds the Tie of each port component of the description, by the binding of its wsdl-port.
	 */
	private void collectEndpoints(WebserviceDescriptionType desc, SymbolTable symbolTable, List ties, boolean record) {
		for (Iterator i = desc.getPortComponent().iterator(); i.hasNext();) {
			PortComponentType pc = (PortComponentType) i.next();
			QName wsdlPort = pc.getWsdlPort().getValue();
			QName serviceQName = null;
			BindingEntry bEntry = null;
			for (Iterator s = symbolTable.getDefinition().getServices().values().iterator(); s.hasNext() && bEntry == null;) {
				Service service = (Service) s.next();
				Port port = service.getPort(wsdlPort.getLocalPart());
				if (port != null && port.getBinding() != null) {
					serviceQName = service.getQName();
					bEntry = symbolTable.getBindingEntry(port.getBinding().getQName());
				}
			}
			if (bEntry == null) {
				throw new WebservicesDeploymentException("wsdl-port " + wsdlPort + " of the port component "
						+ pc.getPortComponentName().getValue() + " is not in the WSDL");
			}
			String bindingName = bEntry.getName();
			int dot = bindingName.lastIndexOf('.');
			String tieClassName = (dot > 0 ? bindingName.substring(0, dot + 1) : "")
					+ bEntry.getBinding().getQName().getLocalPart() + "_Tie";
			ties.add(tieClassName);
			if (record) {
				String servletLink = null;
				String ejbLink = null;
				if (pc.getServiceImplBean() != null) {
					if (pc.getServiceImplBean().getServletLink() != null) {
						servletLink = pc.getServiceImplBean().getServletLink().getValue();
					}
					if (pc.getServiceImplBean().getEjbLink() != null) {
						ejbLink = pc.getServiceImplBean().getEjbLink().getValue();
					}
				}
				genContext.addEndpoint(new ServiceGenContext.Endpoint(pc.getPortComponentName().getValue(), tieClassName,
						servletLink, ejbLink, serviceQName, wsdlPort));
			}
		}
	}

	private ClassLoader getModuleLoader(File classesDir) throws IOException {
		if (loader != null) {
			return loader;
		}
		return new URLClassLoader(new URL[] {classesDir.toURI().toURL()}, getClass().getClassLoader());
	}

	/**
	 * The module's classes and libraries, the URLs of its class loader chain and this JVM's class
	 * path.
	 */
	private String getCompileClasspath(File classesDir) {
		StringBuffer cp = new StringBuffer(classesDir.getPath());
		File lib = new File(archiveUri, "WEB-INF" + File.separator + "lib");
		File[] jars = lib.listFiles();
		for (int i = 0; jars != null && i < jars.length; i++) {
			if (jars[i].getName().endsWith(".jar")) {
				cp.append(File.pathSeparator).append(jars[i].getPath());
			}
		}
		for (ClassLoader l = loader; l != null; l = l.getParent()) {
			if (l instanceof URLClassLoader) {
				URL[] urls = ((URLClassLoader) l).getURLs();
				for (int i = 0; i < urls.length; i++) {
					if ("file".equals(urls[i].getProtocol())) {
						String path;
						try {
							path = new File(urls[i].toURI()).getPath();
						} catch (Exception e) {
							path = new File(urls[i].getPath()).getPath();
						}
						cp.append(File.pathSeparator).append(path);
					}
				}
			}
		}
		return cp.toString();
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		file.delete();
	}
}
