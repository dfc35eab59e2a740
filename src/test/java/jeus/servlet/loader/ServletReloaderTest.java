/*
 * Builds a context without a server through CompileManager's container; JspEngineTest reuses
 * startContext for the same purpose. The test checks that destroying a SingleThreadModel servlet
 * reaches each pooled instance. It takes two instances from a ServletReloader, returns both,
 * resets a static counter, calls destroyServlet, and expects two destroy calls.
 */
package jeus.servlet.loader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.servlet.GenericServlet;
import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;

import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ServletConfigImpl;
import jeus.servlet.jsp.compiler.batch.CompileManager;

import org.junit.Test;

public class ServletReloaderTest {

	static {
		try {
			System.setProperty("jeus.home", Files.createTempDirectory("jeus-home-reloader").toFile().getAbsolutePath());
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** A SingleThreadModel servlet that counts its destroy calls. */
	public static class CountingServlet extends GenericServlet implements SingleThreadModel {
		/**
		 * Static, so destroy calls from every instance add to one count.
		 */
		static int destroyed;

		public void service(ServletRequest req, ServletResponse res) {
		}

		public void destroy() {
			destroyed++;
		}
	}

	/**
	 * Starts the context group G with the context C (path /C) on the given document base in the batch
	 * JSP compiler's container, which builds a context and its loader without a server.
	 */
	public static CompileManager startContext(String engine, File app, String maxInstancePoolSize) throws Exception {
		// The no-argument constructor is reached through reflection with setAccessible so it can
		// be called from this package.
		Constructor make = CompileManager.class.getDeclaredConstructor();
		make.setAccessible(true);
		CompileManager manager = (CompileManager) make.newInstance();
		manager.initConstants(engine, true, false);
		manager.setConfigByXML(false);
		ContextGroupDescriptor group = new ContextGroupDescriptor();
		group.setGroupName("G");
		ContextDescriptor ctx = new ContextDescriptor();
		ctx.setContextName("C");
		ctx.setContextPath("/C");
		ctx.setDocBase(app.getAbsolutePath());
		ctx.setWebAppDescriptor(new WebAppDescriptor());
		// The pool size is set only when given; null leaves the descriptor's own setting.
		if (maxInstancePoolSize != null)
			ctx.setMaxInstancePoolSize(maxInstancePoolSize);
		group.getDefaultVirtualHostDescriptor().addContextDescriptor(ctx);
		WebMainDescriptorJB desc = new WebMainDescriptorJB();
		desc.addContextGroupDescriptor("G", group);
		manager.setWebContainerDescriptor(desc);
		manager.startContainer(true);
		return manager;
	}

	/**
	 * Destroying a SingleThreadModel servlet whose pool holds two instances destroys both, each
	 * once.
	 */
	@Test(timeout = 120000)
	public void destroyReachesEveryPooledInstance() throws Exception {
		File app = Files.createTempDirectory("reloader-app").toFile();
		new File(app, "WEB-INF").mkdirs();
		// A pool size of 4 leaves room for the two instances taken below.
		CompileManager manager = startContext("reloader_servlet_engine1", app, "4");
		try {
			Context context = manager.getContextGroup("G").getContextByName("C");
			ServletConfigImpl config = new ServletConfigImpl(context);
			config.setInitParams(new Hashtable());
			ServletReloader reloader = new ServletReloader(context.getContextLoader(), CountingServlet.class.getName(), config);
			// Both instances are taken before either is put back, and then both are returned; the
			// expected count of 2 means each pooled instance is destroyed once.
			Servlet first = reloader.getServlet();
			Servlet second = reloader.getServlet();
			reloader.putServlet(first);
			reloader.putServlet(second);
			// Reset just before destroyServlet, so only destroys from that call are counted.
			CountingServlet.destroyed = 0;
			reloader.destroyServlet();
			assertEquals(2, CountingServlet.destroyed);
		} finally {
			// Destroys the class loaders even when an assertion fails.
			manager.getClassLoadManager().destroy();
		}
	}
}
