/*
 * Writes an entity bean's changed persistent state to a relational database through JDBC. When
 * ejbStoreSQL is set, the modified flags first go to the optional checker. Changed CLOB and BLOB
 * columns are then written through locators in their own select/update passes. After that, a
 * "column = ?" pair is appended to the ejbStoreSQL prefix for each modified field, followed by
 * whereClause, and field values are bound before the primary key values. When ejbStoreSQL is null,
 * the single relationship field's pending removals and additions are batched through ejbDeleteSQL
 * and ejbAddSQL. Failures other than ContainerException are wrapped as ContainerException 3211.
 */
package jeus.ejb.container.persistence;

import java.io.OutputStream;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import jeus.ejb.bean.objectbase.EJBLocalObjectImpl;
import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.ContainerException;
import jeus.util.Serializer;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * The public fields work in pairs: fieldRWs[i] is checked through modified[fieldRWIdx[i]], entry j
 * of ClobFieldRWs or BlobFieldRWs is read from column j+1 of the matching select SQL, and
 * pkeyFieldRWs must bind in the order that whereClause and the LOB SQL expect.
 */
public class EJBStorer {

	/** FieldRW List */
	public FieldRW[] fieldRWs;

	/** index into the modified info for each entry of fieldRWs */
	public int [] fieldRWIdx;
	
	/** SQL to call when store() is called */
	public String ejbStoreSQL = null;
	
	/** PersistenceChecker that detects the fields to be updated */
	public PersistenceChecker checker = null;

	/** WHERE clause for ejbStore() method */
	public String whereClause;
	
	/** Delete SQL for CMR */
	public String ejbDeleteSQL;

	/** Add SQL for CMR */
	public String ejbAddSQL;

	/** CMPFieldRWs whose value type is java.sql.Clob */
	public ArrayList ClobFieldRWs;
	/** CMPFieldRWs whose value type is java.sql.Blob */
	public ArrayList BlobFieldRWs;

	/** SQL for retrieving java.sql.Clob objects from the database */
	public String ClobSelectSQL;
	/** SQL for retrieving java.sql.Blob objects from the database */
	public String BlobSelectSQL;

	/** SQL for updating java.sql.Clob objects of the database */
	public String ClobUpdateSQL;
	/** SQL for updating java.sql.Blob objects of the database */
	public String BlobUpdateSQL;


	/** FieldRW that holds primary keys */
	public FieldRW[] pkeyFieldRWs;

	/**
	 * Updates the changed field's value into RDBMS.
	 * If <code>PersistenceChecker</code> is exists, before field comparison, 
	 * <code>PersistenceChecker</code> knows whether field what will be the member of
	 * ejbStore evoluated or not.
	 */
	public void store(FieldAccessor ejbBean, Connection con) throws ContainerException {
		PreparedStatement stat = null;
		try {
			// For CMP, ejbStoreSQL is only the head of the statement; the SET list and whereClause
			// are appended to this copy on every call.
			String rtSQL = ejbStoreSQL;
			
			boolean[] modified = ejbBean._getModifiedInfo();

			if (ejbStoreSQL != null) {
				// CMP
				// field comparison skip
				if (checker != null)
					checker.getUpdateList(modified);

				// LOB columns are written before the main UPDATE, each on its own statements, and
				// each helper returns at once when none of its fields is flagged.
				if (ClobSelectSQL != null)
					storeCLOB(ejbBean, con, modified);

				if (BlobSelectSQL != null)
					storeBLOB(ejbBean, con, modified);

				boolean added = false;

				for (int i = 0; i < fieldRWIdx.length; i++)
					if (modified[fieldRWIdx[i]]) {
						String[] colNames = fieldRWs[i].getColNames();
						for (int j = 0; j < colNames.length; j++) {
							// The flag keeps a comma from going before the first pair; fields A
							// (column a) and B (columns b1, b2) give "a = ? , b1 = ? , b2 = ? "
							// plus whereClause.
							if (!added)
								added = true;
							else
								rtSQL += " , ";
							rtSQL += colNames[j] + " = ? ";
						}
					}

				// With no modified non-LOB field, no statement is prepared at all.
				if (added) {
					rtSQL += whereClause;
					stat = con.prepareStatement(rtSQL);
					// Each store returns how many parameters it bound, so in the example above A
					// binds at 1 and B at 2 and 3, and the keys start at 4.
					int index = 1;
					for (int i = 0; i < fieldRWIdx.length; i++)
						if (modified[fieldRWIdx[i]])
							index += fieldRWs[i].store(ejbBean, stat, index);
					
					for (int i = 0; i < pkeyFieldRWs.length; i++)
							pkeyFieldRWs[i].store(ejbBean, stat, index + i);

					try {
						stat.execute();
					} finally {
						// A failure while closing is swallowed so it cannot replace the result or
						// exception of execute.
						try {stat.close();} catch (Throwable t) {}
					}
				}
			} else {
				// CMR case , ejbDeleteSQL, ejbAddSQL
				// only one FieldRW which corresponds to CMR
				CMRFieldRW fieldRW = (CMRFieldRW)fieldRWs[0];
				// A missing relation set, or one with no recorded modification, leaves nothing to
				// write.
				RelationSet set = fieldRW.getField(ejbBean);
				if (set == null)
					return;
				EJBLocalObjectImpl[][] lists = set.getModification();
				if (lists == null)
					return;

				for (int k = 0; k < 2; k++) {
					// The code treats lists[0] as removed related objects, written with
					// ejbDeleteSQL, and lists[1] as added ones, written with ejbAddSQL.
					if (lists[k].length == 0) // no modification in this relationship
						continue;
					if (k == 0)
						rtSQL = ejbDeleteSQL;
					else
						rtSQL = ejbAddSQL;
					stat = con.prepareStatement(rtSQL);
					for (int i = 0; i < lists[k].length; i++) {
						// Each batched row binds the owner's keys at 1..n and the related object
						// at n+1, so two key columns put it at 3.
						for (int j = 0; j < pkeyFieldRWs.length; j++)
							pkeyFieldRWs[j].store(ejbBean, stat, j + 1);
						fieldRW.storeField(lists[k][i], stat, pkeyFieldRWs.length + 1);
						stat.addBatch();
					}
					try {
					stat.executeBatch();
					} finally {
						try {stat.close();} catch (Throwable t) {}
					}
				}
			}
		} catch (ContainerException t) {
			throw t; 
		} catch (Throwable t1) {
			throw new ContainerException(3211, t1);
		}
	}

	public String toString() {
		if (ejbStoreSQL != null) // CMP
			return ejbStoreSQL;
		else
			return "[" + ejbDeleteSQL + "] [" + ejbAddSQL + "]";
	}

	/**
	 * Writes every CLOB column, not only the changed ones, once any CLOB field is modified.
	 * Locators are selected by primary key, and content is written through oracle.sql.CLOB
	 * character streams. If a stored value is null or longer than the new text, ClobUpdateSQL runs
	 * once and a fresh select supplies the locators for that column and all later ones.
	 */
	private void storeCLOB(FieldAccessor ejbBean, Connection con, boolean[] modified) throws ContainerException 
	{
		PreparedStatement stat = null;
		PreparedStatement selectStat = null;
		ResultSet rs = null;
		ResultSet rss = null;

		try {
			boolean clobModified = false;
			for (int i=0; i<ClobFieldRWs.size(); i++)
				if (modified[((CMPFieldRW)ClobFieldRWs.get(i)).getIndex()]) {
					clobModified = true;
					break;
				}

			if (!clobModified)
				return;

			// flag records that this method turned auto-commit off, so only then does it commit,
			// roll back and restore auto-commit; otherwise the caller's transaction is left open.
			boolean flag = false;
			boolean initialized = false;
			// Auto-commit is turned off for the locator writes. It is restored after commit or
			// rollback only if it was on before.
			if (con.getAutoCommit()) {
				flag = true;
				con.setAutoCommit(false);
			}

			try {
				stat = con.prepareStatement(ClobSelectSQL);
				for (int i = 0; i < pkeyFieldRWs.length; i++)
					pkeyFieldRWs[i].store(ejbBean, stat, i + 1);

				rs = stat.executeQuery();

				if (!rs.next())
					throw new SQLException(" Could not get java.sql.Clob to write");

				for (int j=0; j<ClobFieldRWs.size(); j++) {
					// Column j+1 holds the locator for ClobFieldRWs entry j.
					Clob clob = rs.getClob(j+1);

					String content = (String)(ejbBean._get(((FieldRW)ClobFieldRWs.get(j)).fieldIdx, true));

					// A null field is written as empty text, so a longer stored value triggers the
					// reset path.
					if (content == null)
						content = new String("");

					char[] contents = content.toCharArray();

					// Example: stored text of 10 characters and new text of 4 take the reset path;
					// once initialized, every later column is read from the new result set.
					if (initialized || clob == null || clob.length() > contents.length) {
						if (!initialized) {
							// The first statement is kept so that finally can close it along with
							// rs.
							selectStat = stat;
							stat = con.prepareStatement(ClobUpdateSQL);
							for (int i = 0; i < pkeyFieldRWs.length; i++)
								pkeyFieldRWs[i].store(ejbBean, stat, i + 1);
							stat.executeUpdate();
							stat.close();

							stat = con.prepareStatement(ClobSelectSQL);
							for (int i = 0; i < pkeyFieldRWs.length; i++)
								pkeyFieldRWs[i].store(ejbBean, stat, i + 1);

							rss = stat.executeQuery();

							if (rss.next()) 
								initialized = true;
						}
	
						if (initialized)
							clob = rss.getClob(j+1);
					}

					if (clob == null)
						throw new SQLException(" Could not get java.sql.Clob to write");

					Writer writer = ((CLOB)clob).getCharacterOutputStream();
					writer.write(contents);
					writer.flush();
					writer.close();
				}

				if (flag) {
					con.commit();
					con.setAutoCommit(true);
				}
			}
			catch (Throwable t) {
				// Rollback is skipped if auto-commit was already off on entry, leaving that
				// decision to the caller.
				if (flag && stat != null)
					con.rollback();
				if (flag)
					con.setAutoCommit(true);
				throw t;
			}
		}
		catch (ContainerException ce) {
			throw ce;
		}
		catch (Throwable t) {
			throw new ContainerException(3211,t);
		} 
		finally {
			if (rs != null)
				try { rs.close(); } catch (Throwable t) { }
			if (selectStat != null)
				try { selectStat.close(); } catch (Throwable t) { }
			if (rss != null)
				try { rss.close(); } catch (Throwable t) { }
			if (stat != null)
				try { stat.close(); } catch (Throwable t) { }
		}

	} // end of storeCLOB

	/**
	 * Same locator procedure as storeCLOB, but each value is serialized with Serializer and
	 * written through oracle.sql.BLOB binary streams.
	 */
	private void storeBLOB(FieldAccessor ejbBean, Connection con, boolean[] modified) throws ContainerException 
	{
		PreparedStatement stat = null;
		PreparedStatement selectStat = null;
		ResultSet rs = null;
		ResultSet rss = null;

		try {
			boolean blobModified = false;
			for (int i=0; i<BlobFieldRWs.size(); i++)
				if (modified[((CMPFieldRW)BlobFieldRWs.get(i)).getIndex()]) {
					blobModified = true;
					break;
				}

			if (!blobModified)
				return;

			boolean flag = false;
			boolean initialized = false;
			boolean isNull = false;

			try {
				if (con.getAutoCommit()) {
					flag = true;
					con.setAutoCommit(false);
				}

				stat = con.prepareStatement(BlobSelectSQL);
				for (int i=0; i<pkeyFieldRWs.length; i++)
					pkeyFieldRWs[i].store(ejbBean, stat, i+1);

				rs = stat.executeQuery(); 

				if (!rs.next())
					throw new SQLException(" Could not get java.sql.Blob to write");

				for (int j=0; j<BlobFieldRWs.size(); j++) {
					Blob blob = rs.getBlob(j+1);

					Object content;
					content = (ejbBean._get(((FieldRW)BlobFieldRWs.get(j)).fieldIdx, true));

					byte[] buf = null;

					// Setting blob to null forces the BlobUpdateSQL reset, and isNull then skips
					// the write, so the column keeps whatever that update leaves.
					if (content == null) {
						// null content: reset the column through the update SQL and write nothing
						blob = null;
						isNull = true;
					} else {
						isNull = false;
						Serializer serial = new Serializer();
						buf = serial.serialize(content);
					}

					// buf is null only when blob was set to null just above, and the check
					// short-circuits before buf.length is read.
					if (initialized || blob == null || blob.length() > buf.length) {
						if (!initialized) {
							selectStat = stat;
							stat = con.prepareStatement(BlobUpdateSQL);
							for (int i=0; i<pkeyFieldRWs.length; i++)
								pkeyFieldRWs[i].store(ejbBean, stat, i+1);
							stat.executeUpdate();
							stat.close();

							stat = con.prepareStatement(BlobSelectSQL);
							for (int i=0; i<pkeyFieldRWs.length; i++)
								pkeyFieldRWs[i].store(ejbBean, stat, i+1);

							rss = stat.executeQuery();

							if (rss.next()) 
								initialized = true;
						}

						if (initialized)
							blob = rss.getBlob(j+1);
					}


					if (blob == null)
						throw new SQLException(" Could not get java.sql.Blob to write");

					if (!isNull) {
						OutputStream os = ((BLOB)blob).getBinaryOutputStream();
						os.write(buf);
						os.flush();
						os.close();
					}
				}

				if (flag) {
					con.commit();
					con.setAutoCommit(true);
				}
			}
			catch (Throwable t) {
				if (flag && stat != null)
					con.rollback();
				if (flag)
					con.setAutoCommit(true);
				throw t;
			}
		}
		catch (ContainerException ce) {
			throw ce;
		}
		catch (Throwable t) {
			throw new ContainerException(3211, t);
		}
		finally {
			if (rs != null)
				try { rs.close(); } catch (Throwable t) { }
			if (selectStat != null)
				try { selectStat.close(); } catch (Throwable t) { }
			if (rss != null)
				try { rss.close(); } catch (Throwable t) { }
			if (stat != null)
				try { stat.close(); } catch (Throwable t) { }
		}

	} // end of storeBLOB

}
