/*
 * Turns an XML UI container into table columns and turns each DOM element into one row of cell
 * strings. getColumns picks the column names, either those the container declares or the names of
 * its simple-typed items, and keeps in fields the column list and which columns are flag columns.
 * getRow then evaluates one slash-separated path per column against the element. getRow reads the
 * cols field, so getColumns must have run on this parser before a row is built when the container
 * supplies its own column expressions.
 */
package jeus.tool.xmlui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import jeus.tool.xmlui.schema.XMLUIContainer;
import jeus.tool.xmlui.schema.XMLUIElement;
import jeus.tool.xmlui.util.XMLUtil;

import org.w3c.dom.Element;

public class DefaultColumnParser implements IColumnParser{

	private String[] cols;
	private Set empties;

	public DefaultColumnParser() {
		empties = new HashSet();
	}

	@Override
	public String[] getColumns(XMLUIContainer container) {
		if (container.getColumnNames().length > 0)
			return cols = container.getColumnNames();

		ArrayList columns = new ArrayList();
		XMLUIElement subItems[] = container.getConfigItem();
		for (int i = 0; i < subItems.length; i++) {
			String itemType = subItems[i].getItemType();
			
			// a type with a bracketed suffix like p[...] is checked by its base name p
			int bracketIndex = itemType == null ? -1 : itemType.indexOf("[");
			if (bracketIndex > 0) 
				itemType = itemType.substring(0, bracketIndex);

			// Items with no type or a listed type become columns; e.g. items a:string, b:int[..]
			// and c:other give the columns a and b.
			if (itemType == null || itemType.trim().length() == 0 || AVAILABLE_TYPES.contains(itemType)) {
				columns.add(subItems[i].getName());

				if (itemType != null && itemType.equals("empty"))
					empties.add(subItems[i].getName());
			}
		}

		// With no usable item, cols holds a single null as a marker that getRow detects, while the
		// header shown is the single name "data".
		if (columns.size() == 0) {
			cols = new String[] { null };
			return new String[] { "data" };
		}
		return cols = (String[]) columns.toArray(new String[columns.size()]);
	}

	@Override
	public String[] getRow(XMLUIContainer container, Element element) {
		
		String[] exprs = container.getColumnExprs();
		if (exprs == null || exprs.length == 0)
			exprs = getColumns(container);

		// Marker case: the whole row is the element's own value in one cell.
		if (cols.length == 1 && cols[0] == null) {
			if (container != null)
				return new String[] { XMLUtil.getValue(element) };
			else
				return new String[] { "" };
		}

		String[] data = new String[exprs.length];
		for (int i = 0; i < exprs.length; i++) {
			String expr = exprs[i];
			boolean empty = false;
			boolean hasElementName = false;
			// A leading @ or an empty-typed column makes the cell a flag: true when every path
			// step is found, else false.
			if (expr.startsWith("@") || empties.contains(expr)) {
				if (expr.startsWith("@"))
					expr = expr.substring(1);
				empty = true;
			}

			Vector context = new Vector();
			context.add(element);
			boolean reached = true;
			
			StringTokenizer tokenizer = new StringTokenizer(expr, "/");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				// Each step descends only from the first element of the current context, so
				// matches beyond the first are not followed further.
				Element first = (Element) context.get(0);
				if (token.equals("*"))
					context = XMLUtil.getChildNodes(first);
				else if (token.equals("%")) {
					hasElementName = true;
					break;
				}
				else if (token.startsWith("[") && token.endsWith("]")) {
					// A bracketed token like [a|b] tries each alternative in order and keeps the
					// first that has matching children; % among them yields the element name
					// instead.
					StringTokenizer choiceTokenizer = new StringTokenizer(token.substring(1, token.length()-1), "|");
					while (choiceTokenizer.hasMoreTokens()) {
						String subexpr = choiceTokenizer.nextToken().trim();
						if (subexpr.equals("%")) {
							hasElementName = true;
							break;
						}
						context = XMLUtil.getChildNodes(first, subexpr);
						if (context != null && context.size() > 0)
							break;
					}
				}
				else
					context = XMLUtil.getChildNodes(first, token);
				// On a failed step or %, the context falls back to the last element reached, so a
				// value column whose path stops early shows that element's value, e.g. "a/b" with
				// no b child gives the value of a.
				if (context == null || context.size() == 0 || hasElementName) {
					reached = false;
					context = new Vector();
					context.add(first);
					break;
				}
			}

			if (hasElementName) {
				data[i] = XMLUtil.getName((Element) context.get(0));
			}
			else if (context != null && context.size() != 0) {
				Vector elements = context;
				if (empty) {
					if (reached && elements.size() > 0)
						data[i] = "true";
					else
						data[i] = "false";
				}
				else {
					// All elements matched by the final step are joined with ", ", e.g. two
					// matches 80 and 81 give "80, 81"; a null value adds nothing.
					StringBuffer buf = new StringBuffer();
					for (int j = 0; j < elements.size(); j++) {
						String value = XMLUtil.getValue((Element) elements.get(j));
						buf.append(value == null ? "" : value);
						if (j + 1 < elements.size())
							buf.append(", ");
					}
					data[i] = buf.toString();
				}
			}
			else
				data[i] = "";
		}

		return data;
	}

	/**
	 * Item types accepted as columns; items of other types are left out of the generated column
	 * list.
	 */
	private static Set AVAILABLE_TYPES = new HashSet();
	static {
		AVAILABLE_TYPES.add("string");
		AVAILABLE_TYPES.add("empty");
		AVAILABLE_TYPES.add("choice");
		AVAILABLE_TYPES.add("echoice");
		AVAILABLE_TYPES.add("boolean");
		AVAILABLE_TYPES.add("int");
		AVAILABLE_TYPES.add("float");
		AVAILABLE_TYPES.add("long");
		AVAILABLE_TYPES.add("double");
		AVAILABLE_TYPES.add("date");
		AVAILABLE_TYPES.add("dateTime");
		AVAILABLE_TYPES.add("qname");
		AVAILABLE_TYPES.add("referred");
	}
}
