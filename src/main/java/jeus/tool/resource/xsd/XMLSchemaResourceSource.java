package jeus.tool.resource.xsd;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * The Class XMLSchemaResourceSource.
 */
public class XMLSchemaResourceSource
{
	private HashMap _cache = new HashMap();

	/** The Constant XMLSCHEMA_RESOURCE_EXTENSION. */
	public static final String XMLSCHEMA_RESOURCE_EXTENSION = ".xsr";
	
	/** The Constant XMLSCHEMA_BASELOCATION. */
	public static final String XMLSCHEMA_BASELOCATION = "jeus/tool/webadmin/resource/xsd/";
	
	protected MultiKey buildKey(String location, Locale locale)
	{
		return new MultiKey(new Object[]{location, locale.toString()}, false);
	}
	
	/**
	 * Gets the XMLSchema resource.
	 * 
	 * @param baseLocation the base location
	 * @param schemaName  the schema name
	 * @param locale  the locale
	 * @return the XMLSchema resource
	 */
	public XMLSchemaResource getXMLSchemaResource(String baseLocation, String schemaName, Locale locale)
	{
		// The key holds only the schema name and locale. The same schema name read from two base
		// locations therefore shares one cache entry.
		MultiKey key = buildKey(schemaName, locale);
		XMLSchemaResource result = (XMLSchemaResource)_cache.get(key);
		if(result != null){
			return result;
		}
		
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String variant = locale.getVariant();

		// A trailing "/" is added only to a non-empty base. An empty base, as in main, resolves
		// names from the classpath root.
		if(baseLocation != null && baseLocation.trim().length() != 0 
				&& !baseLocation.endsWith("/"))
		{
			baseLocation = new StringBuffer().append(baseLocation).append("/").toString();
		}

		try
		{
			String location = new StringBuffer().append(baseLocation).append(schemaName).append(XMLSCHEMA_RESOURCE_EXTENSION).toString();
			result = readXMLSchemaResource(location);
		}
		catch(Exception ex)
		{
			// A read failure at one level is printed, and the search goes on with the more
			// specific levels.
			ex.printStackTrace();
		}
		// Each more specific file that exists replaces the current result. For example,
		// jeus-system.xsr is read, then jeus-system_ko.xsr, then jeus-system_ko_KR.xsr. Locale's
		// getters return empty strings, not null, so every step runs.
		if(language != null)
		{
			try
			{
				String location = new StringBuffer().append(baseLocation).append(schemaName).append("_").append(language).append(XMLSCHEMA_RESOURCE_EXTENSION).toString();
				XMLSchemaResource resource = readXMLSchemaResource(location);
				if(resource != null)
				{
					result = resource;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		if(language != null && country != null)
		{
			try
			{
				String location = new StringBuffer().append(baseLocation).append(schemaName).append("_").append(language).append("_").append(country).append(XMLSCHEMA_RESOURCE_EXTENSION).toString();
				XMLSchemaResource resource = readXMLSchemaResource(location);
				if(resource != null)
				{
					result = resource;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		if(language != null && country != null && variant != null)
		{
			try
			{
				String location = new StringBuffer().append(baseLocation).append(schemaName).append("_").append(language).append("_").append(country).append("_").append(variant).append(XMLSCHEMA_RESOURCE_EXTENSION).toString();
				XMLSchemaResource resource = readXMLSchemaResource(location);
				if(resource != null)
				{
					result = resource;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		// Only a found resource is cached, so a miss is looked up again on every call.
		if(result != null){
			_cache.put(key, result);
		}
		return result;
	}
	
	/**
	 * Drops every cached resource so the next lookups re-read the .xsr files.
	 */
	public void reset(){
		_cache.clear();
	}
		
	/**
	 * Gets the XMLSchema resource.
	 * 
	 * @param schemaName  the schema name
	 * @param locale  the locale
	 * @return the XMLSchema resource
	 */
	public XMLSchemaResource getXMLSchemaResource(String schemaName, Locale locale)
	{
		return getXMLSchemaResource(XMLSCHEMA_BASELOCATION, schemaName, locale);
	}

	/**
	 * Read XMLSchema resource.
	 * 
	 * @param location  the location
	 * @return the XMLSchema resource
	 * @throws IOException  Signals that an I/O exception has occurred
	 * @throws ClassNotFoundException  the class not found exception
	 */
	private XMLSchemaResource readXMLSchemaResource(String location) throws IOException, ClassNotFoundException
	{
		// Resolved through the context class loader, so location is a '/'-separated classpath
		// name, not a file path. A missing resource returns null instead of throwing.
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(location);
		if(is == null)
		{
			return null;
		}

		ObjectInputStream input = new ObjectInputStream(is);
		try
		{
			// The file must hold a serialized XMLSchemaResource. Any other class makes the cast
			// throw ClassCastException.
			return (XMLSchemaResource)input.readObject();
		}
		finally
		{
			input.close();
		}
	}
	
	/**
	 * Main.
	 *
	 * @param args the args
	 */
	public static void main(String[] args)
	{
		XMLSchemaResourceSource src = new XMLSchemaResourceSource();
		XMLSchemaResource resource = src.getXMLSchemaResource("", "jeus-system", Locale.getDefault());
		printLabel(resource, resource.getRoot());
	}
	
	/**
	 * Prints the label.
	 * 
	 * @param resource the resource
	 * @param elemDoc the elem doc
	 */
	public static void printLabel(XMLSchemaResource resource, ElementDocument elemDoc)
	{
		System.err.println(new StringBuffer().append(elemDoc.getLabel()).append(":").append(elemDoc.getDescription()).toString());
		// Each child entry's toString() is used as the id to look up its document, and the
		// children are printed depth-first.
		for(int i=0; i<elemDoc.getChildren().size(); i++)
		{
			printLabel(resource, resource.getElementDocument(elemDoc.getChildren().get(i).toString()));
		}
	}
}
