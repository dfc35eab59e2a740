/*
 * Carries one resource reference's name, description, type, authority and sharing scope as
 * strings, filled by the four-argument constructor or by setters and read back by getters. print
 * writes the first four to standard output, one per line.
 */
package jeus.descriptor.tool;

/**
 * a class for mapping a resource reference element.
 */
public class ResourceReference implements java.io.Serializable{

	private String description = null;
	private String name = null;
	private String type = null;
	private String authority = null;
	/**
	 * The constructor does not set this field and print does not show it; only setSharingScope and
	 * getSharingScope use it, so it stays null until set.
	 */
	private String sharingScope = null;

	public void print(){
		System.out.println("  description = " + description);
		System.out.println("  name = " + name);
		System.out.println("  type = " + type);
		System.out.println("  authority = " + authority);
	}
	public ResourceReference() { }
	/**
	 * The parameter order differs from the field order: name comes before description.
	 */
	public ResourceReference(String name, String desc, String type, String auth) {
		this.name = name;
		this.description = desc;
		this.type = type;
		this.authority = auth;
	}

	public void setDescription(String paramDescription) {
		this.description = paramDescription;
	}
	public void setName(String paramName) {
		this.name = paramName;
	}
	public void setType(String paramType){
		this.type = paramType;
	}
	public void setAuthority(String paramAuthority) {
		this.authority = paramAuthority;
	}
	/**
	 * Sharing scope support
	 */
	public void setSharingScope(String val) {
		this.sharingScope = val;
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
	public String getAuthority() {
		return authority;
	}
	/**
	 * Sharing scope support
	 */
	public String getSharingScope() {
		return sharingScope;
	}
}
