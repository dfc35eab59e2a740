package jeus.xml.binding.appclientHelper;

/**
 * An env-entry of an application client: the name it is bound under, the class of its value
 * (java.lang.String, java.lang.Integer, ...) and the value as written.
 */
public class EnvEntry {
	private final String entryName;
	private final String entryType;
	private final String entryValue;

	public EnvEntry(String entryName, String entryType, String entryValue) {
		this.entryName = entryName;
		this.entryType = entryType;
		this.entryValue = entryValue;
	}

	public String getEntryName() {
		return entryName;
	}

	public String getEntryType() {
		return entryType;
	}

	public String getEntryValue() {
		return entryValue;
	}
}
