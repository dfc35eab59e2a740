/*
 * Base for inspectors below a module. It holds a type, a name, a parent, and the config paths and
 * UI names given at construction, and it has no children.
 */
package jeus.tool.builder.inspector.xml;

public abstract class LeafXMLInsp extends BaseXMLInspector {

	private String type;
	private String j2eeConfigPath;
	private String j2eeConfigUIName;
	private String jeusConfigPath;
	private String jeusConfigUIName;
	private String name;
	
	protected XMLInspector parent;
	
	/**
	 * config[0] holds the standard descriptor's UI name and path, and config[1] holds the JEUS
	 * descriptor's. For example, {"ejb-jar", "/ejb-jar/..."} is followed by {"jeus-ejb-dd",
	 * "/jeus-ejb-dd/beanlist/jeus-bean"}. Both rows need at least two entries.
	 */
	public LeafXMLInsp(XMLInspector parent, String type, String name, String[][] config) {
		this.name = name;
		this.type = type;
        this.parent = parent;
        this.j2eeConfigUIName = config[0][0];
        this.j2eeConfigPath = config[0][1];
        this.jeusConfigUIName = config[1][0];
        this.jeusConfigPath = config[1][1];
	}
	
	public XMLInspector[] getChildren() {
		return new XMLInspector[0];
	}
	
	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
	
    public void setName( String name ) {
    	this.name = name;
    }

	public String getJ2eeConfigPath() {
		return j2eeConfigPath;
	}

	public String getJ2eeConfigUIName() {
		return j2eeConfigUIName;
	}

	public String getJeusConfigPath() {
		return jeusConfigPath;
	}

	public String getJeusConfigUIName() {
		return jeusConfigUIName;
	}	
}
