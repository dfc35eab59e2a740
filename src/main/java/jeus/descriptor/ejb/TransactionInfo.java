package jeus.descriptor.ejb;

import java.io.Serializable;

/**
 * The transaction attribute of a method of an enterprise bean.
 */
public class TransactionInfo implements Serializable {
	private EJBMethodInfo info;
	private int type;

	public TransactionInfo() {
	}

	public EJBMethodInfo getInfo() {
		return info;
	}

	public void setInfo(EJBMethodInfo info) {
		this.info = info;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The names of the transaction attributes, indexed by their codes.
	 */
	public static final String[] state = {"NotSupported", "Required", "Supports", "RequiresNew", "Mandatory", "Never"};

	public TransactionInfo(EJBMethodInfo info, int type) {
		this.info = info;
		this.type = type;
	}

}
