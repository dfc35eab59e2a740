package jeus.tool.resource.xsd;

import java.util.Locale;

import jeus.xml.binding.util.JeusBinding;

/**
 * The Class ElementDocumentUtil.
 */
public class ElementDocumentUtil
{

	/**
	 * Gets the element document.
	 * 
	 * @param xsrSource the xsr source
	 * @param parentElement  the parent element
	 * @param elementName  the element name
	 * @param locale  the locale
	 * @return the element document
	 */
	public static ElementDocument getElementDocument(XMLSchemaResourceSource xsrSource, Object parentElement, String elementName, Locale locale)
	{
		// Anything that is not a JeusBinding, including null, gets the shared empty document
		// instead of null. This lets getLabel and getDescription chain without a null check.
		if(!(parentElement instanceof JeusBinding))
		{
			return ElementDocument.SHARED_NULL;
		}

		// Any failure here, including a null xsrSource, also ends in the shared empty document.
		// The schema is chosen by the binding's root name. The element name is mapped to an id
		// within that schema.
		try
		{
			JeusBinding binding = (JeusBinding)parentElement;
			String rootName = binding.getRootName(null);
			String id = binding.getElementId(elementName);
			XMLSchemaResource xsr = xsrSource.getXMLSchemaResource(rootName, locale);
			if(xsr != null)
			{
				return xsr.getElementDocument(id);
			}
			return ElementDocument.SHARED_NULL;
		}
		catch(Exception e)
		{
			return ElementDocument.SHARED_NULL;
		}
	}

	/**
	 * Gets the label.
	 * 
	 * @param xsrSource the xsr source
	 * @param parentElement  the parent element
	 * @param elementName  the element name
	 * @param locale  the locale
	 * @return the label
	 */
	public static String getLabel(XMLSchemaResourceSource xsrSource, Object parentElement, String elementName, Locale locale)
	{
		return getElementDocument(xsrSource, parentElement, elementName, locale).getLabel();
	}

	/**
	 * Gets the description.
	 * 
	 * @param xsrSource the xsr source
	 * @param parentElement  the parent element
	 * @param elementName  the element name
	 * @param locale  the locale
	 * @return the description
	 */
	public static String getDescription(XMLSchemaResourceSource xsrSource, Object parentElement, String elementName, Locale locale)
	{
		return getElementDocument(xsrSource, parentElement, elementName, locale).getDescription();
	}
}
