package jeus.util.codegen;

/**
 * Writes the Java source of one method body, indenting the blocks it opens (try, catch,
 * finally).
 */
public class MethodWriter {
	private static final String INDENT = "    ";

	private final String declaration;
	private final StringBuilder body = new StringBuilder();
	private int indent = 1;
	private boolean lineStart = true;

	/** declaration: the method header without its brace, e.g. "public int size()". */
	public MethodWriter(String declaration) {
		this.declaration = declaration;
	}

	/** Writes text on the current line. */
	public void w(String text) {
		if (lineStart) {
			for (int i = 0; i < indent; i++)
				body.append(INDENT);
			lineStart = false;
		}
		body.append(text);
	}

	/** Writes text and ends the line. */
	public void wln(String text) {
		w(text);
		wln();
	}

	public void wln() {
		body.append('\n');
		lineStart = true;
	}

	public void wtry() {
		wln("try {");
		indent++;
	}

	/** Closes the open block and opens "catch (exceptionDeclaration)". */
	public void wcatch(String exceptionDeclaration) {
		indent--;
		wln("} catch (" + exceptionDeclaration + ") {");
		indent++;
	}

	public void wfinally() {
		indent--;
		wln("} finally {");
		indent++;
	}

	/** Closes the try statement. */
	public void wtryend() {
		indent--;
		wln("}");
	}

	public String toString() {
		return INDENT + declaration + " {\n" + body + INDENT + "}\n";
	}
}
