package jeus.deploy.util;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Reads the class annotations of a class file and tells whether the class must be loaded for the
 * given kind of component: a CDI bean-defining annotation or a session bean annotation.
 */
public class JavaEEClassAnnotationChecker extends ClassVisitor {
	public enum CheckerType {
		CDI(new String[] { "Ljavax/enterprise/context/ApplicationScoped;", "Ljavax/enterprise/context/SessionScoped;",
				"Ljavax/enterprise/context/ConversationScoped;", "Ljavax/enterprise/context/RequestScoped;",
				"Ljavax/enterprise/context/Dependent;", "Ljavax/interceptor/Interceptor;", "Ljavax/decorator/Decorator;",
				"Ljavax/enterprise/inject/Model;" }),
		SESSION_BEAN(new String[] { "Ljavax/ejb/Stateless;", "Ljavax/ejb/Stateful;", "Ljavax/ejb/Singleton;" });

		private final String[] descriptors;

		private CheckerType(String[] descriptors) {
			this.descriptors = descriptors;
		}
	}

	private final CheckerType type;

	private boolean found;

	public JavaEEClassAnnotationChecker(CheckerType type) {
		super(Opcodes.ASM5);
		this.type = type;
	}

	public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
		for (String descriptor : type.descriptors) {
			if (descriptor.equals(desc))
				found = true;
		}
		return null;
	}

	public boolean needClassLoading() {
		return found;
	}
}
