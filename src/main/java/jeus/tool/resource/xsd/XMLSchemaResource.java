package jeus.tool.resource.xsd;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The documentation of the elements of one XML schema in one language (an .xsr file): the root
 * element's document and the document of each element by its id.
 */
public class XMLSchemaResource implements Serializable
{
	private String schemaName;
	private ElementDocument root;
	private HashMap documents = new HashMap();

	public XMLSchemaResource(String schemaName)
	{
		this.schemaName = schemaName;
	}

	public String getSchemaName()
	{
		return schemaName;
	}

	public ElementDocument getRoot()
	{
		return root;
	}

	public void setRoot(ElementDocument root)
	{
		this.root = root;
		addElementDocument(root);
	}

	public void addElementDocument(ElementDocument document)
	{
		documents.put(document.getId(), document);
	}

	/** The document of the element, or ElementDocument.SHARED_NULL if the schema has none. */
	public ElementDocument getElementDocument(String id)
	{
		ElementDocument document = (ElementDocument)documents.get(id);
		return document != null ? document : ElementDocument.SHARED_NULL;
	}
}
