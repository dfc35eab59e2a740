/*
 * Defines a tree of deployment-descriptor inspectors: each node pairs a standard element with a
 * JEUS element, exposes their config paths and UI names, and lists its child nodes under a unique
 * id.
 */
package jeus.tool.builder.inspector.xml;

import java.util.Map;

import org.w3c.dom.Element;

public interface XMLInspector 
{
	public String getJ2eeConfigPath();
	
	public String getJeusConfigPath();
	
 	public Element getJeusElement();

 	public Element getJ2eeElement();

 	public void setJeusElement(Element jeusElement);

 	public void setJ2eeElement(Element j2eeElement);
 	
	public String getType();
	
	public String getName();

	public String getJ2eeConfigUIName();
	
	public String getJeusConfigUIName();
	
	public XMLInspector[] getChildren();
	
	public String getUniqueId();
	
	public Map getSymbols();
	
	public boolean dirty();
}
