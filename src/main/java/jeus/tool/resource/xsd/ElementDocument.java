package jeus.tool.resource.xsd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The documentation of one element of an XML schema: its label and description (in the language
 * of the resource) and the ids of its child elements.
 */
public class ElementDocument implements Serializable
{
	/** The document of an element that has none: no label, no description, no children. */
	public static final ElementDocument SHARED_NULL = new ElementDocument(null, "", "");

	private String id;
	private String label;
	private String description;
	private List children = new ArrayList();

	public ElementDocument(String id, String label, String description)
	{
		this.id = id;
		this.label = label;
		this.description = description;
	}

	public String getId()
	{
		return id;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/** The ids of the child elements, in schema order. */
	public List getChildren()
	{
		return children;
	}

	public void addChild(String childId)
	{
		children.add(childId);
	}

	public String toString()
	{
		return id;
	}
}
