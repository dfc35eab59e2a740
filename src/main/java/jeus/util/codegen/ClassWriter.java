package jeus.util.codegen;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the Java source of a generated class (a stub, say): its package, imports, header, fields
 * and the methods made with createMethod.
 */
public class ClassWriter {
	private final String packageName;
	private final String declaration;
	private final List<String> imports = new ArrayList<String>();
	private final List<String> fields = new ArrayList<String>();
	private final List<MethodWriter> methods = new ArrayList<MethodWriter>();

	/** declaration: the class header without its brace, e.g. "public final class A_Stub extends B". */
	public ClassWriter(String packageName, String declaration) {
		this.packageName = packageName;
		this.declaration = declaration;
	}

	public void addImport(String name) {
		if (!imports.contains(name))
			imports.add(name);
	}

	/** A field declaration without its semicolon. */
	public void addField(String field) {
		fields.add(field);
	}

	public MethodWriter createMethod(String declaration) {
		MethodWriter mw = new MethodWriter(declaration);
		methods.add(mw);
		return mw;
	}

	public void write(Writer out) throws IOException {
		out.write(toString());
	}

	public String toString() {
		StringBuilder s = new StringBuilder();
		if (packageName != null && packageName.length() > 0)
			s.append("package ").append(packageName).append(";\n\n");
		for (String i : imports)
			s.append("import ").append(i).append(";\n");
		if (!imports.isEmpty())
			s.append('\n');
		s.append(declaration).append(" {\n");
		for (String f : fields)
			s.append("    ").append(f).append(";\n");
		for (MethodWriter m : methods)
			s.append('\n').append(m);
		s.append("}\n");
		return s.toString();
	}
}
