/*
 * Represents a resource adapter archive as a DeployUnit: it derives the module name from the
 * source path, locates META-INF/ra.xml under the unpacked root, and turns that descriptor tree
 * into a Descriptor through RARModuleDescriptorConverter. The two throwing constructors build the
 * descriptor right after the base unit is set up, while the single-argument constructor only
 * installs the converter. The public ID, system ID and unit type all come from the same fixed code
 * 1105, and no JEUS descriptor path or type is offered.
 */
package jeus.tool.deployment;

import java.util.ArrayList;
import java.util.Vector;

import jeus.descriptor.tool.Descriptor;
import jeus.tool.common.WIOParameters;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.manager.common.FileDirMapDescriptor;

public class RARModule extends DeployUnit
{
	public static final String DESCRIPTOR = "ra.xml";

	private String moduleName = null;

	private String[] contents = null;

	public RARModule(String source) 
	{
		super(source);
		converter = new jeus.tool.common.xml.RARModuleDescriptorConverter();
	}

	public String getSourceFullName()
	{
		String source = getSource();
		// Keeps everything after the last fsc; when there is none, lastIndexOf gives -1 and the
		// whole source is returned. For example, with fsc as '/', "a/b/x.rar" gives "x.rar".
		return source.substring(source.lastIndexOf(fsc)+1);
	}

	public String getSourceName()
	{
		String source = getSource();
		String name = source.substring(source.lastIndexOf(fsc)+1);
		// Only the last extension is stripped: "x.v1.rar" gives "x.v1", a name without a dot is
		// returned unchanged, and ".rar" gives an empty name.
		int index = name.lastIndexOf('.');
		if (index >= 0)
			return name.substring(0, index);
		return name;
	}

	public String getDescriptorPath()
	{
		return new StringBuffer().append(root).append(fs).append("META-INF").append(fs).append(DESCRIPTOR).toString();
	}

	public String getJeusDDToBePath()
	{
		return null;
	}

	public ArrayList getAdaptorFiles()
	{
		ArrayList adaptorNames = new ArrayList();
		// Collects the path of each FileInfo entry; a null or empty list yields an empty
		// ArrayList, never null.
		Vector fileList = getFileContents();
		if ( (fileList != null) && (fileList.size() > 0)) 
		{
			for(int k = 0; k < fileList.size(); k ++)
			{
				FileInfo fInfo = (FileInfo) fileList.get(k);
				adaptorNames.add(fInfo.getFile().getPath());
			}
		}
		return adaptorNames;
	}

	public void openPackage() throws Exception
	{	
		super.openPackage();
	}


	public RARModule(String source, boolean isWIO) throws Exception
	{
		super(source, isWIO);
		moduleName = getSourceName();
		converter = new jeus.tool.common.xml.RARModuleDescriptorConverter();
		// The converter is assigned on the line before because this call uses it to turn the
		// descriptor tree into the Descriptor.
		descriptor = (Descriptor) converter.getUserObject(getDescriptorTree());
	}

	public RARModule(String source, FileDirMapDescriptor fileDesc, XMLTree xmldescriptor) throws Exception
	{
		super(source, fileDesc, xmldescriptor);
		moduleName = getSourceName();
		converter = new jeus.tool.common.xml.RARModuleDescriptorConverter();
		descriptor = (Descriptor) converter.getUserObject(getDescriptorTree());
	}

	public String getPublicID()
	{
		return WIOParameters.getPublicID(1105);
	}

	public String getSystemID()
	{
		return WIOParameters.getSystemID(1105);
	}

	public int getUnitType()
	{
		return 1105;
	}

	public int getJeusDDType()
	{
		return -1; // No Supported type
	}
}
