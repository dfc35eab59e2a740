/*
 * Inspector for an EJB module whose children are one EJBXMLInsp for each bean declared in
 * ejb-jar.xml. getChildren selects every element under enterprise-beans, reads its ejb-name, and
 * picks the bean type from the element's local name. Each child gets the config paths for its
 * ejb-jar bean element and for the matching jeus-bean element. The built array is cached and
 * reused until this inspector or one of its children is marked dirty.
 */
package jeus.tool.builder.inspector.xml;

import java.util.ArrayList;

import javax.enterprise.deploy.shared.ModuleType;
import javax.xml.transform.TransformerException;

import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.EntityBean;
import jeus.management.j2ee.MessageDrivenBean;
import jeus.tool.builder.deploy.IDeployUnit;
import jeus.tool.xmlui.util.XMLUtil;
import jeus.xml.util.IXPathAPI;
import jeus.xml.util.XPathAPIFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EJBModuleXMLInsp extends ModuleXMLInspector {
	
	public static final String ENTERPRISE_BEANS = "enterprise-beans";
	public static final String SESSION = "session";
	public static final String ENTITY = "entity";
	public static final String MESSAGE_DRIVEN = "message-driven";
	public static final String BEANLIST = "beanlist";
	public static final String JEUS_BEAN = "jeus-bean";

	public static final String EJB_NAME = "ejb-name";
	public static final String SESSION_TYPE = "session-type";
	
	public EJBModuleXMLInsp(IDeployUnit deployUnit) {
		super(deployUnit, ModuleType.EJB, "META-INF/ejb-jar.xml");
	}

	public String getJ2eeConfigPath() {
		return "/ejb-jar";
	}

	public String getJ2eeConfigUIName() {
		return "ejb-jar";
	}

	public String getJeusConfigPath() {
		return "/jeus-ejb-dd" ;
	}

	public String getJeusConfigUIName() {
		return "jeus-ejb-dd";
	}

	// node : ejb-jar/enterprise-beans/session, entity, message-driven (outer)    -> 자식 node : ejb-name
	// node : jeus-ejb-dd/beanlist                                                -> 자식 node : jeus-bean/ejb-name
	public XMLInspector[] getChildren() {
		
		// dirty() also checks the children, so an edit inside any bean forces the whole list to be
		// rebuilt.
		if( !dirty() )
			return children;
		
		if( j2eeElement == null ) {
			return new XMLInspector[0];
		}
		
		ArrayList result = new ArrayList();
		// The descriptor's namespace prefix is put into the XPath so that the query matches
		// prefixed elements.
		String prefix = j2eeElement.getPrefix();
		if( prefix == null )
			prefix = "";
		String xpath = "./" + prefix + ":" + EJBModuleXMLInsp.ENTERPRISE_BEANS + "/*" ; // for session, entity, message-driven
        IXPathAPI xpathAPI = XPathAPIFactory.createXPathAPI();
		try
		{
			NodeList nodeList = xpathAPI.selectNodeList( j2eeElement, xpath );
			for( int i=0; i < nodeList.getLength(); i++ )
			{
				Node node = nodeList.item(i);
				Element ejbNode = XMLUtil.getFirstElement((Element)node, "ejb-name");
				String ejbName = XMLUtil.getValue(ejbNode);
				XMLInspector ejbInsp = null;
				// Any child that is neither session nor entity is treated as message-driven.
				if (node.getLocalName().equals("session")) {
					Element sessionType = XMLUtil.getFirstElement((Element)node, "session-type");
					String type = XMLUtil.getValue(sessionType);
					// The type joins the session-type text with "SessionBean", e.g. "Stateless"
					// gives "StatelessSessionBean".
					ejbInsp = new EJBXMLInsp( this, type + "SessionBean", ejbName, 
							new String[][] { { "ejb-jar", "/ejb-jar/enterprise-beans/$enterprise-beans$/session" } ,
											 { "jeus-ejb-dd", "/jeus-ejb-dd/beanlist/jeus-bean" } } );
				} else if (node.getLocalName().equals("entity")) {
					ejbInsp = new EJBXMLInsp( this, EntityBean.J2EE_TYPE, ejbName, 
							new String[][] { { "ejb-jar", "/ejb-jar/enterprise-beans/$enterprise-beans$/entity" } ,
											 { "jeus-ejb-dd", "/jeus-ejb-dd/beanlist/jeus-bean" } } );
				} else {
					ejbInsp = new EJBXMLInsp( this, MessageDrivenBean.J2EE_TYPE, ejbName, 
							new String[][] { { "ejb-jar", "/ejb-jar/enterprise-beans/$enterprise-beans$/message-driven" } ,
											 { "jeus-ejb-dd", "/jeus-ejb-dd/beanlist/jeus-bean" } } );
				}
				result.add( ejbInsp );
			}	
		} catch (TransformerException e) {
			// An XPath error is printed, and the beans gathered before it still become the
			// children.
			e.printStackTrace();
		}
		
		children = (XMLInspector[]) result.toArray( new XMLInspector[result.size()] );
		// Clearing the flag lets the next call return the cached array as long as nothing changes.
		dirty = false;
		return children;		
	}

	public String getType() {
		return EJBModule.J2EE_TYPE;
	}

	public String getUniqueId() {
		return "<EJBModule[name='" + getName() + "']>" ;
	}
}
