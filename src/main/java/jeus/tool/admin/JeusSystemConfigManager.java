/*
 * Writes the whole system configuration to an XML file and, beside it, one serialized main
 * descriptor per node. load() reads only the XML back, so the .conf files are a side product of
 * save(), not something load() uses.
 */
package jeus.tool.admin;

import java.io.File;

import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.common.xml.JeusSystemConfigConverter;
import jeus.tool.util.SerializeManager;

public class JeusSystemConfigManager
{
	public void save(File xmlFile, Object object) throws Exception {
		JeusSystemConfigConverter converter = new JeusSystemConfigConverter();
		converter.save(xmlFile, object);

		// The extension is cut at the last dot of the whole path. For example, "conf/system.xml"
		// with nodes A and B gives "conf/system_A.conf" and "conf/system_B.conf". A path whose
		// only dot is at index 0 is kept whole.
		String path = xmlFile.getPath();
		int index = path.lastIndexOf('.');
		String filePath = null;
		if (index > 0)
			filePath = path.substring(0, index);
		else
			filePath = path;
		serializeJeusMainDescriptors(filePath, object);
	}


	public Object load(File xmlFile) throws Exception {
		JeusSystemConfigConverter converter = new JeusSystemConfigConverter();
		return converter.load(xmlFile);
	}
	
	/**
	 * A null object writes no .conf files; any other object must be a JeusSystemConfig or the cast
	 * throws.
	 */
	private void serializeJeusMainDescriptors(String filePath, Object object) throws Exception {
		if (object == null) return;
		String[] nodeList = ((JeusSystemConfig) object).getNodeList();
		for (int i=0; i<nodeList.length; i++) {
			String nodeName = nodeList[i];
			String serPath = (new StringBuffer()).append(filePath).append("_").append(nodeName).append(".conf").toString();
			
			SerializeManager.serialize(serPath, 
						((JeusSystemConfig) object).toJeusMainDescriptor(nodeName));
		}
	}
}
