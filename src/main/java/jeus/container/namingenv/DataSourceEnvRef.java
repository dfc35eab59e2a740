package jeus.container.namingenv;

import javax.naming.NamingException;
import javax.sql.DataSource;

import jeus.jdbc.datasource.DataSourceGenerator;
import jeus.jdbc.info.JDBCConnectionPoolInfo;

/**
 * A data source defined by @DataSourceDefinition: bound under its java: name as the data source
 * made from the definition.
 */
public class DataSourceEnvRef extends EnvRef {
	private final JDBCConnectionPoolInfo info;

	public DataSourceEnvRef(String exportName, JDBCConnectionPoolInfo info) {
		super(exportName);
		this.info = info;
	}

	public JDBCConnectionPoolInfo getConnectionPoolInfo() {
		return info;
	}

	@Override
	public Object getBindingObject(NamingEnvManager manager) throws NamingException {
		try {
			Object ds = DataSourceGenerator.getDataSource(info);
			return EnvObjectFactory.reference(DataSource.class, EnvObjectFactory.KIND_OBJECT, ds);
		} catch (Exception e) {
			NamingException ne = new NamingException("cannot make the data source " + name + ": " + e);
			ne.setRootCause(e);
			throw ne;
		}
	}
}
