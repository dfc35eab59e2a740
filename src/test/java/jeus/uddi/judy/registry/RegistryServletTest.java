/*
 * Boots a RegistryServlet against a fresh in-memory H2 database for each test and drives its
 * RegistryEngine directly with UDDI request objects. startRegistry writes uddi.properties into a
 * temporary folder, points a proxy ServletContext at that folder through the uddi.conf.path init
 * parameter, wraps it in a proxy ServletConfig and calls init; stopRegistry calls destroy after
 * each test. The tests reach the engine through the static RegistryServlet.getRegistry, so they
 * rely on init having run first.
 */
package jeus.uddi.judy.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.juddi.datatype.Name;
import org.apache.juddi.datatype.business.BusinessEntity;
import org.apache.juddi.datatype.request.FindBusiness;
import org.apache.juddi.datatype.request.GetAuthToken;
import org.apache.juddi.datatype.request.GetTModelDetail;
import org.apache.juddi.datatype.request.SaveBusiness;
import org.apache.juddi.datatype.response.AuthToken;
import org.apache.juddi.datatype.response.BusinessDetail;
import org.apache.juddi.datatype.response.BusinessList;
import org.apache.juddi.datatype.response.TModelDetail;
import org.apache.juddi.error.RegistryException;
import org.apache.juddi.registry.RegistryEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The UDDI registry on an embedded H2 database: it starts from its uddi.properties, stores a
 * business of a publisher and finds it by name.
 */
public class RegistryServletTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private RegistryServlet servlet;

	@Before
	public void startRegistry() throws Exception {
		final File conf = tmp.newFolder("uddi");
		FileWriter writer = new FileWriter(new File(conf, "uddi.properties"));
		// System.nanoTime in the JDBC URL gives each test its own in-memory database, and
		// DB_CLOSE_DELAY=-1 keeps it alive when its last connection closes. MODE=HSQLDB matches
		// the hsqldb create script in sqlFiles, which is listed with the publisher data that the
		// tests log in with.
		writer.write("uddi.operatorName=operator.example\n"
				+ "uddi.auth=jeus.webservices.uddi.auth.DefaultAuthenticator\n"
				+ "uddi.cryptor=jeus.webservices.uddi.cryptor.DefaultCryptor\n"
				+ "uddi.isUseDataSource=false\n"
				+ "uddi.jdbcDriver=org.h2.Driver\n"
				+ "uddi.jdbcUrl=jdbc:h2:mem:uddi" + System.nanoTime() + ";DB_CLOSE_DELAY=-1;MODE=HSQLDB\n"
				+ "uddi.jdbcUsername=sa\n"
				+ "uddi.jdbcPassword=\n"
				+ "uddi.isCreateDatabase=true\n"
				+ "uddi.databaseExistsSql=select * from BUSINESS_ENTITY\n"
				+ "uddi.sqlFiles=juddi-sql/hsqldb/create_database.sql,juddi-sql/insert_publishers.sql\n");
		// The file is closed before init, so its contents are flushed when the servlet reads them.
		writer.close();
		// Every ServletContext method answers null except getInitParameter for uddi.conf.path,
		// which names the folder holding the file just written.
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {ServletContext.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getInitParameter") && "uddi.conf.path".equals(args[0])) {
							return conf.getPath();
						}
						return null;
					}
				});
		// This proxy only supplies the context above; every other ServletConfig method returns
		// null.
		ServletConfig config = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {ServletConfig.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getServletContext") ? context : null;
					}
				});
		servlet = new RegistryServlet();
		servlet.init(config);
	}

	@After
	public void stopRegistry() {
		servlet.destroy();
	}

	@Test
	public void storesABusinessAndFindsItByName() throws Exception {
		RegistryEngine registry = RegistryServlet.getRegistry();
		// the publisher of the registry's initial data
		AuthToken token = (AuthToken) registry.execute(new GetAuthToken("jdoe", "any"));

		SaveBusiness save = new SaveBusiness();
		save.setAuthInfo(token.getAuthInfo());
		BusinessEntity business = new BusinessEntity();
		business.addName(new Name("Calculator Shop"));
		save.addBusinessEntity(business);
		BusinessDetail saved = (BusinessDetail) registry.execute(save);
		// A business key filled in by the save shows that the business was stored.
		assertNotNull(((BusinessEntity) saved.getBusinessEntityVector().get(0)).getBusinessKey());

		FindBusiness find = new FindBusiness();
		// The searched name is only the leading word of the saved name, and the test expects
		// exactly one hit, which holds because the database is new for this test.
		find.addName(new Name("Calculator"));
		BusinessList found = (BusinessList) registry.execute(find);
		assertEquals(1, found.getBusinessInfos().getBusinessInfoVector().size());

		// the default tModels were stored at start
		GetTModelDetail getTModel = new GetTModelDetail();
		// This key belongs to the tModels stored at start, not to anything this test saved.
		getTModel.addTModelKey("uddi:uddi.org:v3_publication");
		assertEquals(1, ((TModelDetail) registry.execute(getTModel)).getTModelVector().size());
	}

	@Test
	public void anUnknownPublisherGetsNoToken() throws Exception {
		try {
			// A publisher absent from the loaded data must make execute throw a RegistryException;
			// any other exception fails the test.
			RegistryServlet.getRegistry().execute(new GetAuthToken("nobody", "any"));
			fail("a token for an unknown publisher");
		} catch (RegistryException expected) {
		}
	}
}
