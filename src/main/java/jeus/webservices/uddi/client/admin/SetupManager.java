/*
 * Changes the list of registry operators held in the session attribute "operators", a Vector that
 * SetupManagerServlet loads before creating this class. Each add, edit or delete modifies that
 * Vector in place, then rewrites registry.prop from it in full. Each action returns the setup.jsp
 * view path for the caller to forward to.
 */
package jeus.webservices.uddi.client.admin;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.util.View;

public class SetupManager
{

	/** home sub directories **/
	private static final String CLASSES_DIR = System.getProperty("uddiexplorer.home") + "WEB-INF/classes";
	/** view 경로 prefix **/
	public static final String ADMIN_PATH = "admin/";

	HttpServletRequest req;
	HttpServletResponse res;

	public SetupManager(HttpServletRequest req, HttpServletResponse res)
	{
		this.req = req;
		this.res = res;
	}
	
	/**
	 * Appending at the end gives the new operator the next free registry.N index when the file is
	 * rewritten.
	 */
	public String AddOperator() throws Exception
	{
		Vector operators = (Vector)req.getSession().getAttribute("operators");
		
		RegistryOperator operator = new RegistryOperator();
		operator.setName(req.getParameter("name"));
		operator.setInquiryURL(req.getParameter("inquiryURL"));
		operator.setPublishURL(req.getParameter("publishURL"));
		
		operators.add(operator);
		saveOperators();
		
		return ADMIN_PATH+"setup.jsp";
	}
	
	public String EditOperator() throws Exception
	{
		Vector operators = (Vector)req.getSession().getAttribute("operators");
		// A zero-based Vector index, read from a request attribute. Non-numeric text throws
		// NumberFormatException, and an out-of-range index throws ArrayIndexOutOfBoundsException.
		int key = Integer.parseInt((String)req.getAttribute("key"));
		
		RegistryOperator operator = new RegistryOperator();
		operator.setName(req.getParameter("name"));
		operator.setInquiryURL(req.getParameter("inquiryURL"));
		operator.setPublishURL(req.getParameter("publishURL"));
		
		// Removing and then re-inserting at the same index keeps the operator's position, so its
		// registry.N number does not change.
		operators.remove(key);
		operators.add(key, operator);
		saveOperators();
	
		return ADMIN_PATH+"setup.jsp";
	}

	public String DeleteOperator() throws Exception
	{
		Vector operators = (Vector)req.getSession().getAttribute("operators");
		int key = Integer.parseInt((String)req.getAttribute("key"));
		
		// Later operators shift down and are renumbered on save. Deleting index 1 of 3 writes the
		// former index 2 as registry.1, which keeps the numbering contiguous for the loader.
		operators.remove(key);
		saveOperators();
		
		return ADMIN_PATH+"setup.jsp";
	}

	/**
	 * Overwrites the file on every call. Each operator gets a registry.i line holding its name,
	 * plus name.inquiryURL and name.publishURL lines. The name is escaped as a key, so for "My
	 * Reg" the key becomes "My\ Reg.inquiryURL".
	 */
	private void saveOperators()
	{
		File registryURLFile = new File(View.CLASSES_DIR, "registry.prop");
		Vector operators = (Vector)req.getSession().getAttribute("operators");

		try
		{
			FileWriter fw = new FileWriter(registryURLFile);		
			
			try {
			for(int i=0;i<operators.size();i++) {
	   			RegistryOperator operator = (RegistryOperator)operators.get(i);
	    		String name = operator.getName();

				fw.write("registry."+ i +"="+ escapeProperty(name, false) +"\n");
				fw.write( escapeProperty(name, true) +".inquiryURL=" + escapeProperty(operator.getInquiryURL(), false)+ "\n");
				fw.write(escapeProperty(name, true) +".publishURL=" + escapeProperty(operator.getPublishURL(), false)+ "\n");
				fw.write("\n");
			}
			} finally {
				fw.close();
			}
		}
		catch(Exception e)	{ throw new RuntimeException(e); }
	}

	/**
	 * Keys get '=', ':', ' ', '#' and '!' backslash-escaped, so "a=b" becomes "a\=b". Values
	 * escape only a leading space. Null becomes the text "null".
	 */
	private static String escapeProperty(String s, boolean isKey)
	{
		String str = String.valueOf(s);
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\f': sb.append("\\f"); break;
				case '=': case ':': case ' ': case '#': case '!':
					if (isKey || (c == ' ' && i == 0))
						sb.append('\\');
					sb.append(c);
					break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
