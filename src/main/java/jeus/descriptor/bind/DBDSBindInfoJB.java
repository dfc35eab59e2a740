/*
 * Turns an XML-bound database definition (DatabaseType) into a DBDSBindInfo for the JDBC data
 * source layer. getDBDSBindInfoDescriptor first copies the top-level settings. It then gathers the
 * standard connection fields and every free-form property into one Vector of ConnectorProperty
 * entries. Last, and only when a connection-pool element exists, it copies the delegation, sizing,
 * waiting and check-query settings. setDBPropertyValue is the shared helper that turns one named
 * field into a property entry. The result is a new DBDSBindInfo, not this subclass.
 */
package jeus.descriptor.bind;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.servlet.deployment.descriptor.bind.BindedDescriptor;
import jeus.xml.binding.jeusDD.DatabaseConnectionPoolType;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.TypePropertyType;
import jeus.xml.binding.jeusDD.WaitFreeConnectionType;

public class DBDSBindInfoJB extends DBDSBindInfo implements Serializable, BindedDescriptor {
    public static final String PR_DATABASE_NAME = "DatabaseName";
    public static final String PR_DATA_SOURCE_NAME = "DataSourceName";
    public static final String PR_SERVICE_NAME = "ServiceName";
    public static final String PR_DESCRIPTION = "Description";
    public static final String PR_NETWORK_PROTOCOL = "NetworkProtocol";
    public static final String PR_PASSWORD = "Password";
    public static final String PR_PORT_NUMBER = "PortNumber";
    public static final String PR_SERVER_NAME = "ServerName";
    public static final String PR_USER = "User";
    public static final String PR_DRIVER_TYPE = "DriverType";

    /**
     * Appends one ConnectorProperty to propertyList. It does nothing when the list is null, the
     * name is null or blank, or the value is null or whitespace-only, so an absent XML field
     * leaves no entry. Only PortNumber is typed java.lang.Integer; every other name is typed
     * java.lang.String. The value is stored as given, untrimmed.
     */
    public static void setDBPropertyValue(Vector propertyList, String givenName, String value) {
        if (propertyList == null)
            return;
        if ( (givenName == null) || (givenName.trim().equals("")) )
            return;
        if (value == null || value.trim().equals("")) return;
        ConnectorProperty citem = new ConnectorProperty();
        citem.setName(givenName);
        if (givenName.equals(PR_PORT_NUMBER))
            citem.setType("java.lang.Integer");
        else citem.setType("java.lang.String");
        citem.setValue(value);
        propertyList.add(citem);
    }


    public static DBDSBindInfo getDBDSBindInfoDescriptor(DatabaseType dbt) {
        DBDSBindInfo dbInfo = new DBDSBindInfo();
        if (dbt.getVendor() != null)
            dbInfo.setVendor(dbt.getVendor());

        if (dbt.getExportName() != null)
            dbInfo.setExportName(dbt.getExportName());

        dbInfo.setDataSourceType(dbt.getDataSourceType());

        if (dbt.getDataSourceClassName() != null)
            dbInfo.setDataSourceClassName(dbt.getDataSourceClassName());

        dbInfo.setAutoCommitValue(dbt.isAutoCommit());

        Vector newProperty = new Vector();
        setDBPropertyValue(newProperty, PR_DATABASE_NAME, dbt.getDatabaseName());
        setDBPropertyValue(newProperty, PR_DATA_SOURCE_NAME, dbt.getDataSourceName());
        setDBPropertyValue(newProperty, PR_SERVICE_NAME, dbt.getServiceName());
        setDBPropertyValue(newProperty, PR_DESCRIPTION, dbt.getDescription());
        setDBPropertyValue(newProperty, PR_NETWORK_PROTOCOL, dbt.getNetworkProtocol());
        setDBPropertyValue(newProperty, PR_PASSWORD, dbt.getPassword());

        // The port is added only when it is explicitly set in the XML, so an unset port never
        // becomes an entry holding the getter's default value.
        if (dbt.isSetPortNumber()) {
            setDBPropertyValue(newProperty, PR_PORT_NUMBER, String.valueOf(dbt.getPortNumber()));
        }
        setDBPropertyValue(newProperty, PR_SERVER_NAME, dbt.getServerName());
        setDBPropertyValue(newProperty, PR_USER, dbt.getUser());
        // The user is recorded twice: as a User property entry and directly on dbInfo. A free-form
        // property named User, handled in the loop below, overrides this value. With several such
        // properties the last one wins, and the Vector then holds more than one User entry.
        dbInfo.setUser(dbt.getUser());
        setDBPropertyValue(newProperty, PR_DRIVER_TYPE, dbt.getDriverType());
        // Free-form properties are copied as given, type included, without the blank checks of
        // setDBPropertyValue. They come after the standard fields in the Vector.
        List pList = dbt.getProperty();
        for (int i = 0; i < pList.size(); i++) {
            TypePropertyType prop = (TypePropertyType) pList.get(i);
            ConnectorProperty citem = new ConnectorProperty();
            citem.setName(prop.getName());
            citem.setValue(prop.getValue());
            citem.setType(prop.getType());
            newProperty.add(citem);
            if (prop.getName().equals(PR_USER)) {
                dbInfo.setUser(prop.getValue());
            }
        }
        // Replaces the properties field wholesale rather than adding to it.
        dbInfo.properties = newProperty;

        DatabaseConnectionPoolType cpt = dbt.getConnectionPool();
        // Without a connection-pool element none of the settings below is touched, and
        // DBDSBindInfo's own defaults stay.
        if (cpt != null) {
            // A DBA delegate marks DBA as required and takes its timeout. Without one, required is
            // false, the delegate is an empty string and the timeout is -1.
            if (cpt.getDelegationDba() != null) {
                if (cpt.getDelegationDba() != null)
                    dbInfo.setDBADelegate(cpt.getDelegationDba());

                dbInfo.setDBARequired(true);
                dbInfo.setDbaTO(cpt.getDbaTimeout());
            } else {
                dbInfo.setDBARequired(false);
                dbInfo.setDBADelegate("");
                dbInfo.setDbaTO(-1);
            }

            // Null-transaction delegation follows the same pattern: a delegate sets required to
            // true; otherwise required is false and the delegate is empty.
            if (cpt.getDelegationDatasource() != null) {
                dbInfo.setDelegationRequired(true);

                if (cpt.getDelegationDatasource() != null)
                    dbInfo.setNullTxDelegate(cpt.getDelegationDatasource());
            } else {
                dbInfo.setDelegationRequired(false);
                dbInfo.setNullTxDelegate("");
            }

            if (cpt.getPooling() != null) {
                dbInfo.setMax(cpt.getPooling().getMax());
                dbInfo.setMin(cpt.getPooling().getMin());
                dbInfo.setResizingPeriod(cpt.getPooling().getPeriod());
                dbInfo.setStep(cpt.getPooling().getStep());

            }

            WaitFreeConnectionType wfct = cpt.getWaitFreeConnection();
            // Without a wait element, waiting is switched off and the waiting time is left as it
            // was.
            if (wfct != null) {


                dbInfo.setWaiting(wfct.isEnableWait());
                dbInfo.setWaitingTime(wfct.getWaitTime());
            } else {
                dbInfo.setWaiting(false);
            }

            // These are copied whenever the pool element exists, whether or not each one was given
            // in the XML.
            dbInfo.setMaxUseCount(cpt.getMaxUseCount());
            dbInfo.setCheckQuery(cpt.getCheckQuery());

            dbInfo.setCheckQueryClassName(cpt.getCheckQueryClass());
            dbInfo.setCheckQueryPeriod(cpt.getCheckQueryPeriod());
            dbInfo.setStmtCachingSize(cpt.getStmtCachingSize());
            dbInfo.setFetchSize(cpt.getStmtFetchSize());


        }

        return dbInfo;
    }
}
