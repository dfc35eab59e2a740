/*
 * Represents a web application as a DeployUnit: it locates WEB-INF/web.xml and any JEUS web
 * descriptor under the unpacked root, derives the module name from the source file name, and turns
 * the parsed WebAppDescriptor into a ContextDescriptor. getContextDescriptor reads the inherited
 * descriptor field, so that field must already hold the parsed web.xml. The context name, path and
 * doc base all come from getModuleName, which falls back to the source name when no name was set.
 */
package jeus.tool.deployment;

import java.io.File;
import java.util.Hashtable;

import jeus.descriptor.tool.EJBReference;
import jeus.descriptor.tool.ResourceEnvironReference;
import jeus.descriptor.tool.ResourceReference;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.tool.common.WIOParameters;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.manager.common.FileDirMapDescriptor;
import jeus.util.ErrorMsgManager;

public class WEBModule extends DeployUnit
{
	public static final String WEB_INF = "WEB-INF";
	public static final String DESCRIPTOR = "web.xml";
	public static final String DD_DESCRIPTOR = "jeus-web-dd.xml";

	public static final String SERVLET_HOME = "webhome/servlet_home";
	public static final String SERVLET_HOME_AUTO = "servlet:";

	public static final String WEB_CONF = "web.conf";

	public static final String JEUS_DESCRIPTOR_PREFIX = "jeus-web-dd";

	private String moduleName = null;

	public WEBModule(String source) 
	{
		super(source);
		converter = new jeus.tool.common.xml.WebAppDescriptorConverter();
	}

	public String getDescriptorPath()
	{
		return new StringBuffer().append(root).append(fs).append(WEB_INF).append(fs).append(DESCRIPTOR).toString();
	}

	public String getJeusDDToBePath()
	{
		// An existing WEB-INF file whose name starts with jeus-web-dd is preferred; only when none
		// exists is the default WEB-INF/jeus-web-dd.xml path returned, as the place to create one.
		String mayExistPath = getJeusDescriptorPath();
		if (mayExistPath != null)
			return mayExistPath;
		return new StringBuffer().append(root).append(fs).append(WEB_INF).append(fs).append(DD_DESCRIPTOR).toString();
	}

	public String getJeusDescriptorPath()
	{
		String absPath = new StringBuffer().append(root).append(fs).append(WEB_INF).toString();
		String jeusDDName = null;
		File absFile = new File(absPath);
		// listFiles returns null when WEB-INF is missing or is not a directory, and that case is
		// reported as no descriptor.
		File[] listFiles = absFile.listFiles();

		if (listFiles == null)
			return null;
		if (listFiles.length == 0)
			return null;

		// Each regular file whose name starts with the prefix replaces the previous match, so
		// jeus-web-dd.xml and jeus-web-dd-old.xml both qualify and the last one in listFiles order
		// wins; File does not define that order.
		for(int i = 0; i < listFiles.length; i ++)
		{
			File oneFile = listFiles[i];
			String fileName = oneFile.getName();
			if (oneFile.isFile() && (fileName != null))
			{
				if (fileName.startsWith(JEUS_DESCRIPTOR_PREFIX))
					jeusDDName = fileName;
			}
		}
		if (jeusDDName == null)
			return null;

		return new StringBuffer().append(root).append(fs).append(WEB_INF).append(fs).append(jeusDDName).toString();
	}

	public ContextDescriptor getJeusDescriptor()
	{
		String jeusDDPath = getJeusDescriptorPath();
		if (jeusDDPath == null) return null;
		ContextDescriptor context = null;
		return context;
	}

	public String getSourceFullName()
	{
		String source = getSource();
		return source.substring(source.lastIndexOf(fsc)+1);
	}

	public String getSourceName()
	{
		String source = getSource();
		String name = source.substring(source.lastIndexOf(fsc)+1);
		// The same as the RAR variant: "shop.war" gives "shop", and a dotless name is kept whole.
		int index = name.lastIndexOf('.');
		if (index >= 0)
			return name.substring(0, index);
		return name;
	}


	public WEBModule(String source, boolean isWIO) throws Exception
	{
		super(source, isWIO);
		// The name is fixed from the source once the base unit is built; setModuleName can replace
		// it later.
		moduleName = getSourceName();
	}

	public WEBModule(String source, FileDirMapDescriptor fileDesc, XMLTree xmldescriptor) throws Exception
	{
		super(source, fileDesc, xmldescriptor);
		moduleName = getSourceName();
	}

	public void setModuleName(String name)
	{
		this.moduleName = name;
	}

	public String getModuleName()
	{
		// Fills the name from the source on first use for instances made with the single-argument
		// constructor, which leaves moduleName null.
		if (moduleName == null)
			moduleName = getSourceName();
		return moduleName;
	}

	public String getPublicID()
	{
		return WIOParameters.getPublicID(1101);
	}

	public String getSystemID()
	{
		return WIOParameters.getSystemID(1101);
	}

	public int getUnitType()
	{
		return 1101;
	}

	public int getJeusDDType()
	{
		return 1002;
	}

	public ContextDescriptor getContextDescriptor() throws Exception
	{
		// The cast sits outside the try block, so a descriptor that is not a WebAppDescriptor
		// raises ClassCastException rather than the wrapped Exception.
		WebAppDescriptor moduleDescriptor = (WebAppDescriptor) descriptor;
		ContextDescriptor ctxDescriptor = new ContextDescriptor();

		// For a module named "shop", the context is named "shop", is served at "/shop" and uses
		// doc base "shop".
		try {
			// context name.
			ctxDescriptor.setContextName(getModuleName());
			
			// context path.
			ctxDescriptor.setContextPath((new StringBuffer("/")).append(getModuleName()).toString());

			// doc base.
			ctxDescriptor.setDocBase(getModuleName());


			// ejb refs.
			EJBReference[] ejbRefs = moduleDescriptor.getEJBRefs();
			if (ejbRefs != null) 
			{
				Hashtable newEnv = new Hashtable();

				// Each EJB reference maps its name to "link : " plus its ejb-link when the link is
				// non-empty, and to an empty string otherwise; for example, link OrderBean gives
				// "link : OrderBean". Hashtable rejects null keys, so a reference without a name
				// throws NullPointerException, and for duplicate names the last value is kept.
				for(int i = 0; i < ejbRefs.length; i++) 
				{
					// get name.
					String target = ejbRefs[i].getName();
					
					// get value.
					String value = "";
					String ejbLink = ejbRefs[i].getEJBLink();
					if (ejbLink != null && !ejbLink.equals(""))
					{
						ejbLink = "link : "+ ejbLink;
						value = ejbLink;
					}
					newEnv.put(target, value);
				}
				ctxDescriptor.setEJBRefs(newEnv);
			}

			// resource refes.
			ResourceReference[] resRefs = moduleDescriptor.getResourceRefs();
			if (resRefs != null) 
			{
				Hashtable newRefs = new Hashtable();
				// Resource references are recorded by name only, each with an empty value.
				for(int i = 0; i < resRefs.length; i++) 
				{
					// get name.
					String target = resRefs[i].getName();

					// get value.
					String value = "";
					newRefs.put(target, value);
				}

				ctxDescriptor.setResourceRefs(newRefs);
			}

			// resource env refes.
			ResourceEnvironReference[] resEnvRefs = moduleDescriptor.getResourceEnvRefs();
			if (resEnvRefs != null) 
			{
				Hashtable newRefs = new Hashtable();
				// Resource environment references likewise map each name to an empty string.
				for(int i = 0; i < resEnvRefs.length; i++) 
				{
					// get name.
					String target = resEnvRefs[i].getName();

					// get value.
					String value = "";
					newRefs.put(target, value);
				}

				ctxDescriptor.setResourceEnvRefs(newRefs);
			}
			return ctxDescriptor;

		} catch (DescriptorException de) 
		{
			// A DescriptorException is turned into a plain Exception that carries only the
			// localized message, so the original type and cause are not passed on.
			String msg = ErrorMsgManager.getLocalizedString(de);
			throw new Exception(msg);
		}
	}
}
