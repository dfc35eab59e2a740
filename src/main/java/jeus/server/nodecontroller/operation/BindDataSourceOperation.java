/*
 * Binds a data source from three length-prefixed strings and one serialized settings Vector. The
 * settings are copied into a DBDSBindInfo by fill. Only data-source types other than plain DS read
 * the pool fields, and each field is read by its fixed index.
 */
package jeus.server.nodecontroller.operation;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Vector;

import jeus.io.impl.StreamHandlerImpl;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.jdbc.datasource.DBDSBinder;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.NodeControllerSession;

/**
 * Binds a data source in the naming service of the node: the vendor, export name and data source
 * class, then the serialized settings as the administration tools list them (the properties, the
 * type and, for a pooled type, the pool settings in their fixed order). Answers whether it was
 * bound.
 */
public final class BindDataSourceOperation extends AbstractOperation {
	public BindDataSourceOperation(NodeControllerSession session) {
		super(session);
		// The permission is the node resource with the "bindDataSource" action; authorize checks
		// it before any data is read.
		permission = PermissionMaker.makeResourcePermission(this.permissionName, "bindDataSource");
		opcode = OperationFactory.BIND_DBDS;
		// Each UTF string is preceded by a SHORT holding its byte length, and the byte array by an
		// INT. Length fields are not stored in dataList, so the vendor, export name, class name
		// and settings end up at indexes 0 to 3.
		dataType = new DataType[] { DataType.SHORT, DataType.UTF, DataType.SHORT, DataType.UTF, DataType.SHORT,
				DataType.UTF, DataType.INT, DataType.BYTEARRAY };
	}

	public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
		DBDSBindInfo info = new DBDSBindInfo();
		info.setVendor((String) dataList.get(0));
		info.setExportName((String) dataList.get(1));
		info.setDataSourceClassName((String) dataList.get(2));
		// The bytes must hold one serialized Vector. A stream or class-loading error is thrown out
		// of execute, and nothing is written back.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) dataList.get(3)));
		fill(info, (Vector) in.readObject());
		handler.write(Boolean.valueOf(DBDSBinder.bind(info, true)));
	}

	/**
	 * Settings are read by position, each cast to a fixed wrapper type; an element of another type
	 * throws ClassCastException.
	 */
	static void fill(DBDSBindInfo info, Vector settings) {
		info.properties = (Vector) settings.get(0);
		int type = ((Integer) settings.get(1)).intValue();
		info.setDataSourceType(type);
		// A plain DS stops after the properties and type, so its Vector needs only two elements.
		// Every other type reads indexes 2 through 18, so it needs nineteen elements.
		if (type == DBDSBindInfo.DS)
			return;
		info.setMin(((Integer) settings.get(2)).intValue());
		info.setMax(((Integer) settings.get(3)).intValue());
		info.setStep(((Integer) settings.get(4)).intValue());
		// The resizing period and waiting time must be sent as Long, not Integer, or the cast
		// fails.
		info.setResizingPeriod(((Long) settings.get(5)).longValue());
		info.setWaiting(((Boolean) settings.get(6)).booleanValue());
		info.setWaitingTime(((Long) settings.get(7)).longValue());
		info.setOperationTO(((Integer) settings.get(8)).intValue());
		info.setDelegationRequired(((Boolean) settings.get(9)).booleanValue());
		info.setNullTxDelegate((String) settings.get(10));
		info.setMaxUseCount(((Integer) settings.get(11)).intValue());
		info.setDBARequired(((Boolean) settings.get(12)).booleanValue());
		info.setDBADelegate((String) settings.get(13));
		info.setCheckQuery((String) settings.get(14));
		info.setDbaTO(((Integer) settings.get(15)).intValue());
		info.setBackupDelegate((String) settings.get(16));
		info.setStmtCachingSize(((Integer) settings.get(17)).intValue());
		info.setFetchSize(((Integer) settings.get(18)).intValue());
	}
}
