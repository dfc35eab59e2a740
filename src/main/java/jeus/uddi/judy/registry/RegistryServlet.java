/*
 * Starts and stops the UDDI registry for the servlet container. init reads registry settings from
 * a properties file in the configured UDDI directory, or writes a default file and uses the same
 * defaults, then copies each uddi.* setting to its juddi.* name. It builds one RegistryEngine,
 * keeps it in a static field for getRegistry, places it into jUDDI's own RegistryServlet by
 * reflection and initialises it. When a database connection can be obtained, it checks for three
 * default v3 tModels and has DefaultTModelBuilder create them if the registry reports their keys
 * invalid; destroy disposes the engine.
 */
package jeus.uddi.judy.registry;

import org.apache.juddi.datatype.request.GetTModelDetail;
import org.apache.juddi.datatype.response.DispositionReport;
import org.apache.juddi.datatype.response.Result;
import org.apache.juddi.datatype.response.TModelDetail;
import org.apache.juddi.error.RegistryException;
import org.apache.juddi.registry.RegistryEngine;
import org.apache.juddi.util.jdbc.ConnectionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import jeus.uddi.judy.RegistryContext;
import jeus.uddi.judy.util.DefaultTModelBuilder;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_UDDI;

public class RegistryServlet extends HttpServlet {
	private static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.uddi.registry");

	private static final String PROPERTY_FILE_NAME = "uddi.properties";

	/**
	 * Shared by every instance of this servlet; null until init assigns it.
	 */
	private static RegistryEngine registry = null;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		if (logger.isLoggable(JeusMessage_UDDI._2001_LEVEL)) {
			logger.log(JeusMessage_UDDI._2001_LEVEL, JeusMessage_UDDI._2001);
		}

		RegistryContext registryContext = RegistryContext.init(config
				.getServletContext());

		String uddiConfPath = registryContext.getUDDIConfPath();

		File propertyFile = new File(uddiConfPath, PROPERTY_FILE_NAME);

		Properties props = new Properties();

		// An IOException from reading or writing is only logged and start-up carries on with
		// whatever props holds; since every default is put into props before the file is written,
		// a failed write still leaves the defaults in effect.
		try {
			if (propertyFile.exists()) {
				FileInputStream in = new FileInputStream(propertyFile);
				try {
					props.load(in);
				} finally {
					in.close();
				}
			} else {
				/*
				 * No property file yet: write one with default values and use
				 * the same defaults.
				 */
				StringBuffer sb = new StringBuffer();

				// Lines starting with # are comments when the file is later loaded; uddi.version
				// is written commented out and never put into props, so props gets no uddi.version
				// entry.
				sb.append("## JEUS 5.0 UDDI Registry Properties (used by RegistryServer)\n");
				sb.append("##\n\n");

				sb.append("## The UDDI Registry supports both Version 2.0 and Version 3.0\n");
				sb.append("## In order to support only one version, You can use this property\n");
				sb.append("#uddi.version=2.0\n\n");

				sb.append("## The UDDI Operator Name\n");
				sb.append("uddi.operatorName=operator.example\n");

				props.put("uddi.operatorName", "operator.example");

				sb.append("\n");
				sb.append("## The UDDI Operator Site\n");
				sb.append("uddi.operatorURL=http://localhost:8088/uddi\n");

				props.put("uddi.operatorURL", "http://localhost:8088/uddi");

				sb.append("\n");
				sb.append("## The UDDI DataSource to use\n");
				sb.append("uddi.dataSource=java:comp/env/jdbc/uddiDB\n");

				props.put("uddi.dataSource", "java:comp/env/jdbc/uddiDB");

				sb.append("\n");
				sb.append("## The UDDI Authentication module to use\n");
				sb.append("uddi.auth=jeus.webservices.uddi.auth.DefaultAuthenticator\n");

				props.put("uddi.auth",
						"jeus.webservices.uddi.auth.DefaultAuthenticator");

				sb.append("\n");
				sb.append("## The UDDI Cryptor implementation to use\n");
				sb.append("uddi.cryptor=jeus.webservices.uddi.cryptor.DefaultCryptor\n");

				props.put("uddi.cryptor",
						"jeus.webservices.uddi.cryptor.DefaultCryptor");

				sb.append("\n");
				sb
						.append("## The maximum name size and maximum number of name elements\n");
				sb
						.append("## allows in several of the FindXxxx and SaveXxxx UDDI functions.\n");
				sb
						.append("uddi.maxNameElementsAllowed="
								+ 5
								+ "\n");
				// Stored as strings because Properties.getProperty returns null for non-String
				// values.
				props
						.put(
								"uddi.maxNameElementsAllowed",
								Integer
										.toString(5));

				sb
						.append("uddi.maxNameLengthAllowed="
								+ 255
								+ "\n");
				props
						.put(
								"uddi.maxNameLengthAllowed",
								Integer
										.toString(255));

				sb.append("\n");
				sb
						.append("## Registries that wish to restrict who can perform an inquiry\n");
				sb
						.append("## typically require authInfo for inquiry call.\n");
				sb.append("uddi.inquiry.authInfo.required=false\n");

				props.put("uddi.inquiry.authInfo.required", "false");

				sb.append("\n");
				sb
						.append("## Duration to maintain virtual deleted entities.\n");
				sb.append("## xsd:duration format - PnYnMnDTnHnMnS\n");
				sb.append("uddi.virtualDelete.duration="
						+ "P3M" + "\n");

				props.put("uddi.virtualDelete.duration",
						"P3M");

				sb.append("\n");

				FileWriter fw = new FileWriter(propertyFile);
				fw.write(sb.toString());
				fw.close();
			}
		} catch (IOException ioex) {
			if (logger.isLoggable(JeusMessage_UDDI._2005_LEVEL)) {
				logger.log(JeusMessage_UDDI._2005_LEVEL,
						JeusMessage_UDDI._2005, propertyFile.getAbsolutePath(),
						ioex);
			}
		}

		// the engine reads its settings under "juddi." names
		for (Iterator i = new ArrayList(props.keySet()).iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (key.startsWith("uddi.") && !props.containsKey("juddi." + key.substring(5)))
				props.put("juddi." + key.substring(5), props.get(key));
		}
		registry = new RegistryEngine(props);
		// Runs before registry.init(); an exception here propagates out of init, so the engine is
		// never initialised.
		handOnToSoapProcessor(registry);

		registry.init();

		try {
			// The connection only tests that the database can be reached and is not passed on; it
			// is closed once the tModel check ends. With no connection the check is skipped, and
			// an SQLException is printed without stopping start-up.
			Connection conn = ConnectionManager.acquireConnection();
			if (conn != null) {
				try {
					setUpDefaultTModels(registry);
				} finally {
					conn.close();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void destroy() {
		super.destroy();

		if (logger.isLoggable(JeusMessage_UDDI._2002_LEVEL)) {
			logger.log(JeusMessage_UDDI._2002_LEVEL, JeusMessage_UDDI._2002);
		}

		// Reads the static field, so destroying any instance disposes the one engine all instances
		// share.
		RegistryEngine registry = getRegistry();
		if (registry != null) {
			registry.dispose();
		}

	}

	public static RegistryEngine getRegistry() {
		return registry;
	}

	/**
	 * The inquiry and publish services (AxisHandler) run the served jUDDI's AxisProcessor, which
	 * takes the engine from jUDDI's own RegistryServlet: this engine is handed on to it there.
	 */
	private static void handOnToSoapProcessor(RegistryEngine engine) {
		try {
			// The target is a static field, so set takes null as the instance, and setAccessible
			// lets it be written from outside its class. Any reflection failure becomes
			// IllegalStateException carrying only the exception's text.
			Field field = org.apache.juddi.registry.RegistryServlet.class.getDeclaredField("registry");
			field.setAccessible(true);
			field.set(null, engine);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * Asks the engine for the three v3 tModel keys and returns when as many details come back as
	 * keys were asked for. Defaults are built only when a RegistryException's first result is
	 * E_INVALID_KEY_PASSED; fewer details without an exception, any other error number, or a
	 * report without results builds nothing.
	 */
	private void setUpDefaultTModels(RegistryEngine registry) {
		boolean flag = false;

		GetTModelDetail getTModel = new GetTModelDetail();

		getTModel.addTModelKey("uddi:uddi.org:v3_inquiry");
		getTModel.addTModelKey("uddi:uddi.org:v3_publication");
		getTModel.addTModelKey("uddi:uddi.org:v3_security");

		try {
			TModelDetail tModelDetail = (TModelDetail) registry
					.execute(getTModel);
			if (tModelDetail.getTModelVector().size() == getTModel
					.getTModelKeyVector().size()) {
				return;
			}
		} catch (RegistryException e) {
			DispositionReport dispositionReport = e.getDispositionReport();
			if (dispositionReport != null
					&& dispositionReport.getResultVector() != null) {
				Result result = (Result) dispositionReport.getResultVector()
						.elementAt(0);
				// 10210: invalid key passed, the default tModels are missing
				if (result.getErrno() == Result.E_INVALID_KEY_PASSED) {
					flag = true;
					if (logger.isLoggable(JeusMessage_UDDI._2003_LEVEL)) {
						logger.log(JeusMessage_UDDI._2003_LEVEL,
								JeusMessage_UDDI._2003, result.getErrInfo()
										.getErrMsg());
					}
				}
			} else {
				e.printStackTrace();
			}
		}

		if (flag == true) {
			DefaultTModelBuilder defaultTModelBuilder = DefaultTModelBuilder
					.getInstance();
			defaultTModelBuilder.buildDefaultTModels();
		}
	}
}
