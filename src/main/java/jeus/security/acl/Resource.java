/*
 * Names a protected item as a type, a name and an action, and keeps the type both as a string and
 * as an index into resTypeString. Equality compares the index, name and action. The hash is the
 * product of the name and action hash codes, and each setter recomputes it. toString caches
 * "type|name|action", and the setters clear that cache. implies treats "*" as a wildcard at the
 * type, name or action level.
 */
package jeus.security.acl;

import java.io.Serializable;
import jeus.security.acl.Permission;

import jeus.util.ErrorMsgManager;

/**
 * A sort of resource, it corresponds to a specific resource.
 *
 */
public class Resource implements Serializable, Permission {
	/**
	 * Array positions match the TYPE_ constants from 0 to 6; TYPE_ETC (7) has no entry and marks a
	 * type not in this table.
	 */
	final static public String resTypeString[] =
		{ "*", "jeus", "servlet", "ejb", "jndi", "jms", "jdbc" };

	final static public int TYPE_ALL = 0;
	final static public int TYPE_JEUS = 1;
	final static public int TYPE_SERVLET = 2;
	final static public int TYPE_EJB = 3;
	final static public int TYPE_JNDI = 4;
	final static public int TYPE_JMS = 5;
	final static public int TYPE_JDBC = 6;
	final static public int TYPE_ETC = 7;

	private int resTypeIndex = TYPE_ETC;
	private String resType = "";
	private String resName = "";
	private String resAction = "";
	private String fullName;
	private String description;
	private int hash;

	/** constructor **/
	public Resource(
		int resTypeIndex,
		String resName,
		String action,
		String description) {
		this(resTypeIndex, resName, action);
		this.description = description;
	}

	/** constructor **/
	public Resource(int resTypeIndex, String resName, String action) {
		// Only indexes 0 to 6 are accepted here, so TYPE_ETC and any other value throw
		// IllegalArgumentException.
		if (resTypeIndex >= 0 && resTypeIndex < resTypeString.length) {
			this.resTypeIndex = resTypeIndex;
			resType = resTypeString[resTypeIndex];
		} else {
			throw new java.lang.IllegalArgumentException(
				ErrorMsgManager.getLocalizedString(8185));
		}

		this.resName = resName;
		this.resAction = action;
		// The type plays no part in the hash; two resources that differ only in type share a hash,
		// and equals tells them apart. A null name or action throws NullPointerException.
		hash = resName.hashCode() * action.hashCode();
	}

	/** constructor **/
	public Resource(String restype, String resname, String action, String description) {
		this(restype, resname, action);
		this.description = description;
	}

	/** constructor **/
	public Resource(String restype, String resname, String action) {
		// An unknown type string leaves the index at TYPE_ETC while resType keeps the given
		// string; equals compares only the index, so two unknown type strings with the same name
		// and action count as equal.
		for (int i = 0; i < resTypeString.length; i++) {
			if (resTypeString[i].equals(restype)) {
				resTypeIndex = i;
				break;
			}
		}
		resType = restype;
		resName = resname;
		resAction = action;
		hash = resName.hashCode() * action.hashCode();
	}

	public final int getResTypeIndex() {
		return resTypeIndex;
	}

	public final String getResType() {
		return resType;
	}

	public final String getResName() {
		return resName;
	}

	public final String getResAction() {
		return resAction;
	}

	public final void setResType(String restype) {
		resType = restype;
		// The index is reset before the search so an unknown string does not keep the previous
		// index.
		resTypeIndex = TYPE_ETC;
		for (int i = 0; i < resTypeString.length; i++) {
			if (resTypeString[i].equals(resType)) {
				resTypeIndex = i;
				break;
			}
		}
		fullName = null;
	}

	public final void setResName(String resname) {
		resName = resname;
		fullName = null;
		hash = resName.hashCode() * resAction.hashCode();
	}

	public final void setResAction(String action) {
		resAction = action;
		fullName = null;
		hash = resName.hashCode() * resAction.hashCode();
	}

	public final void setDescription(String _description) {
		description = _description;
	}

	public final String getDescription() {
		return description;
	}

	public final int hashCode() {
		return hash;
	}

	public final String toString() {
		// Built once and reused until a setter clears fullName.
		if (fullName == null) {
			fullName = resType + "|" + resName + "|" + resAction;
		}

		return fullName;
	}

	public final boolean equals(Object another) {
		if (this == another) { // trivial case
			return true;
		} else if (another instanceof Resource) {
			Resource anotherResource = (Resource) another;
			return (
				resTypeIndex == (anotherResource).getResTypeIndex()
					&& resName.equals((anotherResource).getResName())
					&& resAction.equals((anotherResource).getResAction()));
		} else {
			return false;
		}
	}

	public final boolean implies(Resource res) {
		// Checks run from broadest to narrowest. For example, "servlet|*|GET" implies every
		// resource whose type string is "servlet", whatever its name or action. These wildcard
		// branches compare type strings, while the final equals compares indexes.
		if (resType.equals("*")) {
			return true;
		}
		if (resName.equals("*")) {
			return (resType.equals(res.getResType()));
		}
		if (resAction.equals("*")) {
			return (
				resType.equals(res.getResType())
					&& resName.equals(res.getResName()));
		}

		return equals(res);
	}
}
