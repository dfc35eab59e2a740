/*
 * Base type for objects that carry one persistent bean field, identified by fieldIdx, between JDBC
 * rows or parameters and the bean. EJBStorer checks fieldIdx against the bean's modified flags and
 * chains parameter positions through the values that store returns.
 */
package jeus.ejb.container.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jeus.ejb.bean.objectbase.FieldAccessor;

public abstract class FieldRW {
	public int fieldIdx;

	public boolean isCollection;
	public boolean isSet;
	
	public boolean isResultSet = false;

	public void setCollection(boolean b) {
		isCollection = b;
	}
	public void setSet(boolean b) {
		isSet = b;
	}

	public int getIndex() {
		return fieldIdx;
	}

	abstract public int load(FieldAccessor ejbBean, ResultSet rs, int i) throws Exception;
	/**
	 * The return value must be the number of parameters bound starting at i, because EJBStorer
	 * adds it to find the next position.
	 */
	abstract public int store(FieldAccessor ejbBean, PreparedStatement sql, int i) throws Exception;

	
	/** Stores the field at the given 0-based parameter positions (+1); a one-column field uses the first. */
	public int store(FieldAccessor ejbBean, PreparedStatement sql, int[] indexes) throws Exception {
		return store(ejbBean, sql, indexes[0] + 1);
	}
	abstract public String[] getColNames();
	abstract public int getNumColumn();

	abstract public int getNumColumeConsumption();
	abstract public Object read(ResultSet rs, int idx, boolean lazy, boolean isCollection) throws Exception;
	abstract public int write(Object f, PreparedStatement sql, int i) throws Exception;

}
