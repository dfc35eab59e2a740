/*
 * Shared base for descriptor inspectors. It copies edited elements into the inspector's current
 * standard and JEUS elements, and it keeps a dirty flag that subclasses clear once they rebuild
 * their children. Identity is defined by name.
 */
package jeus.tool.builder.inspector.xml;

import java.util.Collections;
import java.util.Map;

import jeus.tool.xmlui.util.XMLUtil;

import org.w3c.dom.Element;

public abstract class BaseXMLInspector implements XMLInspector {
	public static final XMLInspector[] EMPTY_INSPECTORS = new XMLInspector[0];
	
	protected XMLInspector[] children;
	
	protected boolean dirty;
	
	/**
	 * Does nothing when this inspector has no current standard element. Otherwise the element's
	 * child nodes are replaced from the given element, and the inspector is marked dirty.
	 */
	public void setJ2eeElement( Element j2eeElement )
	{
		Element myJ2eeElement = getJ2eeElement();
		if( myJ2eeElement == null )
			return ;
			
		XMLUtil.replaceChildNodes( myJ2eeElement, j2eeElement );
		dirty = true;
	}
	
	public void setJeusElement( Element jeusElement )
	{
		Element myJeusElement = getJeusElement();
		if( myJeusElement == null )
			return ;
			
		XMLUtil.replaceChildNodes( myJeusElement, jeusElement );
		dirty = true;		
	}
	
	public boolean dirty() {
		if( dirty )
			return true;
		
		// When no children have been built yet, the inspector counts as dirty. This makes callers
		// such as EJBModuleXMLInsp.getChildren build the children on the first call.
		if( children != null ) {
			for( int i=0; i < children.length; i++ ) {
				if( children[i].dirty() )
					return true;
			}
			return false;
		}
		return true;
	}

	public String toString() {
		return getType() + ":" + getName();	
	}
	
	/**
	 * Two inspectors are equal when their names match, whatever their type.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof BaseXMLInspector) {
			return ((BaseXMLInspector)o).getName().equals(getName());
		}
		
		return false;
	}

    public Map getSymbols() {
        return Collections.EMPTY_MAP;
    }
}
