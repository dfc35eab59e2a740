package jeus.webservices.deploy.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.util.List;

import jeus.util.file.FileUtils;
import jeus.webservices.ext.wsdlj2ee.tojava.J2eeEmitter;
import jeus.webservices.ext.wsdlj2ee.tojava.JaxRpcMapper;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.webservicesHelper.JaxRpcMappingBindingHelper;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;

/**
 * Generates the client side of a module's JAX-RPC service-refs: for each service-ref with a
 * wsdl-file, its WSDL is run through J2eeEmitter with the service-ref's JAX-RPC mapping file,
 * which writes the service interface, its locator, the endpoint interfaces, stubs and types that
 * the module lacks, and compiles them into the module's classes directory.
 */
public abstract class WSStubGenerator {
	protected List serviceRefPairs;
	protected ClassLoader loader;

	protected WSStubGenerator(List serviceRefPairs, ClassLoader loader) {
		this.serviceRefPairs = serviceRefPairs;
		this.loader = loader;
	}

	/** where the module's classes go, under the module directory */
	protected abstract File getClassesDir(File moduleDir);

	/**
	 * @param moduleDir the module directory (a web module's document base, an application
	 *            client's or an EJB module's client view directory)
	 * @param fastDeploy keep the stubs when the service interface of a service-ref can be loaded
	 */
	public void generate(String moduleDir, boolean fastDeploy, boolean keepGenerated) throws Exception {
		File root = new File(moduleDir);
		File classesDir = getClassesDir(root);
		classesDir.mkdirs();
		ClassLoader moduleLoader = new URLClassLoader(new URL[] {classesDir.toURI().toURL()},
				loader != null ? loader : getClass().getClassLoader());
		for (Iterator i = serviceRefPairs.iterator(); i.hasNext();) {
			ServiceRefType ref = ((ServiceRefPair) i.next()).getStdRef();
			if (ref.getWsdlFile() == null) {
				continue;
			}
			if (fastDeploy && ref.getServiceInterface() != null && isLoadable(moduleLoader, ref.getServiceInterface().getValue())) {
				continue;
			}
			J2eeEmitter emitter = new J2eeEmitter();
			if (ref.getJaxrpcMappingFile() != null) {
				String mapping = locate(root, ref.getJaxrpcMappingFile().getValue());
				emitter.setJaxRpcMapper(new JaxRpcMapper(JaxRpcMappingBindingHelper.unmarshallFromFile(
						toLocalPath(mapping))));
			}
			File srcDir = new File(System.getProperty("java.io.tmpdir"), "jeus-ws-stub-"
					+ Integer.toHexString(moduleDir.hashCode()) + "-" + System.currentTimeMillis());
			emitter.setServerSide(false);
			emitter.setClassLoader(moduleLoader);
			emitter.setOutputDir(srcDir.getPath(), classesDir.getPath());
			emitter.setKeepGenerated(keepGenerated);
			emitter.setDoCompile(true);
			emitter.setCompileClasspath(getCompileClasspath(classesDir));
			try {
				emitter.run(locate(root, ref.getWsdlFile().getValue()));
			} finally {
				if (!keepGenerated) {
					FileUtils.deleteDirectoryRecursively(srcDir);
				}
			}
		}
	}

	/** a local file path for a located URL; a resource inside a jar is copied to a temporary file */
	private static String toLocalPath(String location) throws Exception {
		URL url = new URL(location);
		if ("file".equals(url.getProtocol())) {
			return new File(url.toURI()).getPath();
		}
		File tmp = File.createTempFile("jeus-ws-mapping", ".xml");
		tmp.deleteOnExit();
		InputStream in = url.openStream();
		try {
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return tmp.getPath();
	}

	private static boolean isLoadable(ClassLoader loader, String className) {
		try {
			Class.forName(className, false, loader);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * The URL of a module file: under the module directory, else a resource of the module's
	 * loader.
	 */
	protected String locate(File root, String path) throws IOException {
		File file = new File(root, path);
		if (file.isFile()) {
			return file.toURI().toString();
		}
		URL url = loader != null ? loader.getResource(path) : null;
		if (url == null) {
			throw new IOException("cannot find " + path + " in the module " + root);
		}
		return url.toString();
	}

	private String getCompileClasspath(File classesDir) {
		StringBuffer cp = new StringBuffer(classesDir.getPath());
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
}
