/*
 * Inspects a WAR module's WEB-INF/web.xml, mapping the web-app and jeus-web-dd roots, and builds
 * one servlet inspector for each servlet element under web-app. The child list is cached and
 * rebuilt only when the dirty flag is set or no list exists yet. Each child keeps this inspector
 * as its parent, both to look up its own element and to build its unique id.
 */
package jeus.tool.builder.inspector.xml;

import java.util.ArrayList;

import javax.enterprise.deploy.shared.ModuleType;
import javax.xml.transform.TransformerException;

import jeus.management.j2ee.Servlet;
import jeus.management.j2ee.WebModule;
import jeus.tool.builder.deploy.IDeployUnit;
import jeus.tool.xmlui.util.XMLUtil;
import jeus.xml.util.IXPathAPI;
import jeus.xml.util.XPathAPIFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebModuleXMLInsp extends ModuleXMLInspector
{
	public static final String SERVLET 			= "servlet";
	public static final String SERVLET_NAME 	= "servlet-name";
	
	public WebModuleXMLInsp(IDeployUnit deployUnit)
	{
		super(deployUnit, ModuleType.WAR, "WEB-INF/web.xml");
	}
	
	public String getJ2eeConfigPath()
	{
		return "/web-app";
	}
	
	public String getJ2eeConfigUIName()
	{
		return "web-app";
	}
	
	public String getJeusConfigPath()
	{
		return "/jeus-web-dd";
	}
	
	public String getJeusConfigUIName()
	{
		return "jeus-web-dd"; 
	}
	
	public XMLInspector[] getChildren()
	{
		// The cached array is reused only while dirty is false.
		if(! dirty && children != null)
			return children;
		
		// Without a web-app element, an empty array is returned and nothing is cached, so a later
		// call tries again.
		if(j2eeElement == null)
			return new XMLInspector[0];
		
		ArrayList result = new ArrayList();
		
		String prefix = j2eeElement.getPrefix();
		if(prefix == null)
			prefix = "";
		
		String xpath = new StringBuffer().append("./").append(prefix).append(":servlet").toString();
		
		IXPathAPI xpathAPI = XPathAPIFactory.createXPathAPI();
		try 
		{
			NodeList nodeList = xpathAPI.selectNodeList(j2eeElement, xpath);
			
			for(int i=0; i < nodeList.getLength(); i++)
			{
				Element servlet = (Element)nodeList.item(i);
				String servletName = XMLUtil.getFirstElementValue(servlet, "servlet-name");
				
				// Each child gets a config whose first row pairs the web-app UI name with the
				// servlet path and whose second row is all nulls.
				result.add(new ServletXMLInsp(this, Servlet.J2EE_TYPE, servletName, new String[][] { new String[]{"web-app", "/web-app/servlet"}, new String[]{null, null} }));
			}
		}  
		catch (TransformerException e) 
		{
			// On an XPath failure the stack trace is printed, and the children collected so far
			// are still cached and dirty is cleared.
			e.printStackTrace();
		}
		
		children = (XMLInspector[])(result.toArray(new XMLInspector[result.size()]));
		dirty=false;
		
 		return children;
	}
	
	public String getType()
	{
		return WebModule.J2EE_TYPE;
	}
	
	public String getUniqueId()
	{
		return new StringBuffer().append("<WebModule[name='").append(getName()).append("']>").toString();
	}
}
