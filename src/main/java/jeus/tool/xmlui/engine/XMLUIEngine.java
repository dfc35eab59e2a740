package jeus.tool.xmlui.engine;

import java.net.URL;

/**
 * The engine of the schema-driven descriptor editors: it finds the UI schema of a descriptor
 * (&lt;resource base&gt;/&lt;root element&gt;.xml on the class path) from which the editor
 * panels are built.
 */
public class XMLUIEngine {
	private final String resourceBase;

	/** @param resourceBase the class path directory of the UI schemas, e.g. "/jeus/tool/resource/ui" */
	public XMLUIEngine(String resourceBase) {
		this.resourceBase = resourceBase.endsWith("/") ? resourceBase.substring(0, resourceBase.length() - 1) : resourceBase;
	}

	public String getResourceBase() {
		return resourceBase;
	}

	/** The UI schema of a descriptor's root element, or null if the engine has none. */
	public URL getSchemaResource(String rootName) {
		return XMLUIEngine.class.getResource(resourceBase + "/" + rootName + ".xml");
	}
}
