/*
 * Reads a monitor-definition XML file into a tree of MonitorContainer objects; the conversion runs
 * one way only, since constructXMLTree yields no tree. load parses the file through XMLUtil using
 * this converter's public and system identifiers, records the identifiers the document itself
 * declared under the file's path, stores the language, and then calls getUserObject. getUserObject
 * translates display names with that language and builds one MonitorItem per MonitorItem child. It
 * recurses for nested MonitorContainer children, so the depth of the object tree follows the
 * document.
 */
package jeus.tool.common.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.tool.monitorui.schema.MonitorContainer;
import jeus.tool.monitorui.schema.MonitorItem;

/**
 * Monitor Schema Converter class.
 * This class builds converter for MonitorContainer.
 */
public class MonitorSchemaConverter extends XMLConverter {

	/**
	 * getSystemID prefixes this file name with the directory returned by getDTDDir.
	 */
	public final static String SYSTEM_ID  = "jeus-monitor-xml.dtd";
	public final static String PUBLIC_ID = "-//Tmax Soft, Inc.//DTD EJB Main Config 1.0//EN";
	
	public final static String MONITOR_CONTAINER = "MonitorContainer";
	public final static String MONITOR_ITEM = "MonitorItem";

	public final static String NAME = "Name";
	public final static String TYPE = "Type";
	public final static String DISPLAY_NAME = "DisplayName";
	public final static String MULTI = "Multi";
	public final static String MAX_DEFAULT_VALUE = "MaxDefaultValue";
	public final static String CHART_MAX_ITEM = "ChartMaxItem";
	public final static String CHART_ITEM = "ChartItem";
	public final static String CHART_INDEX = "ChartIndex";
	
	public int getType()
	{
		// No type code is defined for monitor files; load passes this -1 to XMLUtil.process.
		return -1;
	}

	public String getSystemID()
	{
		return getDTDDir() + SYSTEM_ID;
	}

	public String getPublicID()
	{
		return PUBLIC_ID;
	}

	/*
	 * No output is needed for this converter
	 */
	public XMLTree constructXMLTree(Object object)
	{
		return null;
	}

	/**
	 * Set by load just before getUserObject runs, so a direct call to getUserObject uses the value
	 * an earlier load left, or null.
	 */
	private String language;
	public Object getUserObject(XMLTree xmlTree)
		throws XMLConverterException
	{
		Translation translation=new Translation();
		translation.setLanguage(language);

		// A root element with any other name yields null rather than an exception.
		if (!xmlTree.getName().equals(MONITOR_CONTAINER))
			return null;

		MonitorContainer container = null;

		if (xmlTree.getName().equals(MONITOR_CONTAINER)) {
			container = new MonitorContainer();
		}
		//Get Container Name
		container.setName(xmlTree.getAttribute(NAME));

		//Get Container DisplayName
		String displayName=xmlTree.getAttribute(DISPLAY_NAME);
		// A missing DisplayName leaves the container's display name unset; a present one is looked
		// up through Translation instead of being stored as written.
		if(displayName!=null)
		{
			container.setDisplayName(translation.getObject(displayName));
		}

		//Get type attribute
		container.setType(xmlTree.getAttribute(TYPE));

		//Get multi attribute
		container.setMulti(xmlTree.getAttribute(MULTI));

		// Only direct MonitorItem children are read; name, type and multi come from attributes,
		// while the four chart settings come from child element text.
		Enumeration itemEnum = xmlTree.elements(MONITOR_ITEM);
		while(itemEnum.hasMoreElements())
		{
			XMLTree itemTree = (XMLTree)itemEnum.nextElement();
			MonitorItem mitem = new MonitorItem();

			//Get the information about Item
			mitem.setName(itemTree.getAttribute(NAME));
			String itemDisplayName=itemTree.getAttribute(DISPLAY_NAME);
			if(itemDisplayName!=null)
			{
				mitem.setDisplayName(translation.getObject(itemDisplayName));
			}
			mitem.setType(itemTree.getAttribute(TYPE));
			mitem.setMulti(itemTree.getAttribute(MULTI));
			mitem.setChartItem(XMLUtil.getSubtreeValue(itemTree, CHART_ITEM));
			mitem.setChartIndex(XMLUtil.getSubtreeValue(itemTree, CHART_INDEX));
			mitem.setChartMaxItem(XMLUtil.getSubtreeValue(itemTree, CHART_MAX_ITEM));
			mitem.setMaxDefaultValue(XMLUtil.getSubtreeValue(itemTree, MAX_DEFAULT_VALUE));

			container.addMonitorItem(mitem);
		}

		// Add MonitorContainers
		Enumeration containerEnum = xmlTree.elements(MONITOR_CONTAINER);
		while(containerEnum.hasMoreElements())
		{
			XMLTree containerTree = (XMLTree)containerEnum.nextElement();
			// The recursive call shares the same language field, so nested containers are
			// translated the same way.
			MonitorContainer mContainer = (MonitorContainer)getUserObject(containerTree);
			container.addMonitorContainer(mContainer);
		}
		return container;
	}

	public Object load(File xmlFile, String language)
		throws Exception
	{
		// The stream is opened before the try, and the finally block closes it even when parsing
		// throws.
		InputStream in = new FileInputStream(xmlFile);
		XMLTree xmlTree;
		try
		{
			XMLUtil xmlUtil = new XMLUtil();
			boolean validate = WIOParameters.XML_VALIDATION;
			xmlTree = xmlUtil.process(in, validate, getPublicID(), getSystemID(), getType());
			// The identifiers stored here are the ones the parsed document declared, keyed by the
			// file's path.
			XMLDocTypeHolder.putPublicID(xmlFile.getPath(),xmlTree.getPublicID());
			XMLDocTypeHolder.putSystemID(xmlFile.getPath(),xmlTree.getSystemID());
		}
		finally
		{
			in.close();
		}
		this.language=language;
		return	getUserObject(xmlTree);
	}

}
