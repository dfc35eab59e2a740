package jeus.tool.admin;

import java.io.File;

import jeus.tool.common.xml.XMLConverter;
import jeus.tool.util.SerializeManager;

/*
 * Manage DD files.
 */

public class ConfigFileManager {
	
	//Load/save xml or conf files.
	public static final String XML = "xml";
	public static final String CONF = "conf";

	private XMLConverter converter = null;

	public ConfigFileManager(XMLConverter converter) {
		super();
		this.converter = converter;
	}
	
	
	//Load DD files by the input file's extension.
	//If the extension is neither xml nor conf, return null. 
	public Object load(File file) throws Exception {
		String filename = file.getName();
		// The extension is the text after the last dot. A name with no dot yields the whole name,
		// which matches neither XML nor CONF, so null is returned.
		String fileExt = filename .substring(filename .lastIndexOf('.') + 1);
			
		if (fileExt.equals(XML))
			return converter.load(file);
		else if (fileExt.equals(CONF))
			return SerializeManager.deserialize(file);
		else
			return null;
	}
	
	/**
	 * Save DD files by marshalling or serialization
	 */
	public void save(File file, Object obj) throws Exception{

		String filename = file.getPath();
		// filepath keeps the trailing dot: for dir/app.xml it is dir/app., so the object is
		// written as both dir/app.xml and dir/app.conf.
		int nameDot = file.getName().lastIndexOf('.');
		int dot = nameDot < 0 ? filename.length() : filename.length() - file.getName().length() + nameDot;
		String filepath = filename.substring(0, dot) + ".";
		String fileExt = nameDot < 0 ? "" : filename.substring(dot+1, filename.length());

		// A jnlp file is only marshalled under its own name, and no conf copy is written.
		if (fileExt.equals("jnlp"))
		{
			converter.save(new File(filename),obj);
		}
		else
		{
			converter.save(new File(filepath+XML),obj);
			SerializeManager.serialize(new File(filepath+CONF),obj);
		}

	}
}
