package jeus.descriptor.ejb;

import java.io.Serializable;

/**
 * A security role and the data assigned to it (the users and groups of the role).
 */
public class RoleInfo implements Serializable {
	private String role;
	private Object data;

	public RoleInfo() {
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public RoleInfo(String role, Object data) {
		this.role = role;
		this.data = data;
	}

}
