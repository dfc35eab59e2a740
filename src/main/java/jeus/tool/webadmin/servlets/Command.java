package jeus.tool.webadmin.servlets;

import java.io.Serializable;

/**
 * A command of the system tree applet to SystemTreeViewServlet: its name and the data sent with
 * it.
 */
public class Command implements Serializable {
	private String cmd;
	private String data;

	public Command(String cmd, String data) {
		this.cmd = cmd == null ? "" : cmd;
		this.data = data;
	}

	public String getCmd() {
		return cmd;
	}

	public String getData() {
		return data;
	}

	public String toString() {
		return cmd + (data == null ? "" : " " + data);
	}
}
