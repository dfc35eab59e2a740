package jeus.external;

public class ExternalResourceProperty {
	
	private String name;
	private String type;
	private String value;

	public ExternalResourceProperty(String name, String type, String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}
	
	/**
	 * Validates the name and type of this external resource property.
	 * The name and type must not be empty and the type must be one of
	 * the supported property types.
	 * @throws InvalidPropertyException
	 */
	public void validate() throws InvalidPropertyException {
		// A null name or type throws NullPointerException here, not InvalidPropertyException.
		if (name.equals("") || type.equals("")) {
			throw new InvalidPropertyException();
		}
		
		// Only these exact, case-sensitive class names pass, so a primitive name such as "int" is
		// rejected.
		if (type.equals("java.lang.Boolean") 
				|| type.equals("java.lang.String")
				|| type.equals("java.lang.Integer")
				|| type.equals("java.lang.Double")
				|| type.equals("java.lang.Byte")
				|| type.equals("java.lang.Short")
				|| type.equals("java.lang.Long")
				|| type.equals("java.lang.Float")
				|| type.equals("java.lang.Character")
				|| type.equals("java.util.Properties")) {
			return;
		}
		throw new InvalidPropertyException();
	}
	
	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

}
