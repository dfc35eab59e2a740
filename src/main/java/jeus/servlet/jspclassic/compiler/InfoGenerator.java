/*
 * Writes a `getServletInfo()` method into the generated servlet that returns the stored info text
 * as a quoted Java string literal.
 */
package jeus.servlet.jspclassic.compiler;

class InfoGenerator extends Generator {

    private String info;

    public InfoGenerator(String info, Mark start, Mark stop) {
	this.start = start;
	this.stop = stop;
	this.info = info;
    }

    public void generate(ServletWriter writer, String phase) {
	writer.println("public String getServletInfo() {");
	writer.pushIndent();
	writer.println(new StringBuffer().append("return ").append(ServletWriter.quoteString(info)).append(";").toString());
	writer.popIndent();
	writer.println("}");
    }
}
