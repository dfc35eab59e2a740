package jeus.external;

/**
 * A mutable holder for one property description. Children let properties nest into a tree. Every
 * field stays null until its setter runs, and nothing is validated.
 */
public class ResourcePropertyInfo {

	private String name;
	private ResourcePropertyInfo[] children;
	private String description;
	private String defaultVale;

	/**
	 * Gets name of this property
	 * @return name of this property
	 */
	public String getName() {
		return name;
	}

	/**
	 * set name of a property
	 * @param name name of this property
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets child properties of this property
	 * @return an array of ResourcePropertyInfo
	 */
	public ResourcePropertyInfo[] getChildren() {
		// Returns the stored array itself, not a copy, so changes made by the caller are visible
		// here.
		return children;
	}

	/**
	 * set children 
	 * @param children child properties of this property
	 */
	public void setChildren(ResourcePropertyInfo[] children) {
		this.children = children;
	}

	/**
	 * get description of this property
	 * @return description of this property
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * set description of this property.
	 * @param description description of this property
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * get default value of this property
	 * @return default value
	 */
	public String getDefaultVale() {
		return defaultVale;
	}
	
	/**
	 * set default value of this property.
	 * 
	 * @param defaultVale default value of this property
	 */
	public void setDefaultVale(String defaultVale) {
		this.defaultVale = defaultVale;
	}
	
}
