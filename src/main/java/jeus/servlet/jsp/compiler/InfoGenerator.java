/*
 * Writes a getServletInfo method that returns the given info text as a quoted string literal, in
 * whatever phase it is asked to generate.
 */
package jeus.servlet.jsp.compiler;

class InfoGenerator extends Generator {
	private String info;

	public InfoGenerator(String info, Mark start, Mark stop) {
		this.start = start;
		this.stop = stop;
		this.info = info;
    }	

	public boolean generate(ServletWriter out, String phase) {		
		out.println("public String getServletInfo() {");
		out.pushIndent();
		out.println("return " + ServletWriter.quoteString(info) + ";");
		out.popIndent();
		out.println("}");

		return true;
	}
}
