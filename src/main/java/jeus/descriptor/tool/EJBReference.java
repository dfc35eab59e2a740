/*
 * Holds the six text fields of one EJB reference: description, name, type, home and remote names,
 * and link target. It has plain getters and setters, and print writes each field to standard
 * output on its own indented line.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class EJBReference implements Serializable {
	private String description;
	private String name;
	private String type;
	private String home;
	private String remote;
	private String ejbLink;	
	
	/**
	 * Unset fields print as the text null, because string concatenation turns a null reference
	 * into "null".
	 */
	public void print() {
		System.out.println("  description = "+description);
		System.out.println("  name = "+name);
		System.out.println("  type = "+type);
		System.out.println("  home = "+home);
		System.out.println("  remote = "+remote);
		System.out.println("  ejblink = "+ejbLink);
	}
	
	public EJBReference() {
		description = null;
		name = null;
		type = null;
		home = null;
		remote = null;
		ejbLink = null;
	}

	/**
	 * The arguments map in order to description, name, type, home, remote and ejbLink.
	 */
	public EJBReference(String d, String n, String t, String h, String r, String e) {
		description = d;
		name = n;
		type = t;
		home = h;
		remote = r;
		ejbLink = e;
	}
		
	public void setDescription(String paramDescription) {
		description = paramDescription;
	}
	
	public void setName(String paramName) {
		name = paramName;
	}
	
	public void setType(String paramType) {
		type = paramType;
	}
	
	public void setHome(String paramHome) {
		home = paramHome;
	}
	
	public void setRemote(String paramRemote) {
		remote = paramRemote;
	}
	
	public void setEJBLink(String paramEJBLink) {
		ejbLink = paramEJBLink;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}
	
	public String getHome() {
		return home;
	}
	
	public String getRemote() {
		return remote;
	}
	
	public String getEJBLink() {
		return ejbLink;
	}
	
}
