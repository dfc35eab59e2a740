/*
 * Builds a DefaultClassInfo from a class file read with ASM, without loading the class. Collector
 * records the header and class annotations as ASM visits them, and for each field, constructor or
 * method it queues a Runnable. The queue is needed because a member's annotations arrive through
 * the visitor returned after the member is visited, and the DefaultClassInfo itself is created
 * only in visitEnd. Values turns each annotation's elements into a name-to-value map, converting
 * Type to TypeInfo and enums to EnumInfo, and recurses for nested annotations and arrays.
 */
package jeus.util.reflect.bytecode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import jeus.util.reflect.AnnotationInfo;
import jeus.util.reflect.BytecodeReader;
import jeus.util.reflect.ClassInfo;
import jeus.util.reflect.DefaultClassInfo;
import jeus.util.reflect.EnumInfo;
import jeus.util.reflect.TypeInfo;

/**
 * Describes classes from their class files (read with ASM) without loading them. Only the
 * annotations kept at run time (RuntimeVisible) are reported, and only the declared ones.
 */
public class ASMClassReader extends BytecodeReader {

	public ClassInfo readClass(String className) throws IOException {
		// The thread's context class loader is tried first, and this class's own loader when the
		// thread has none.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = ASMClassReader.class.getClassLoader();
		// "a.b.C" becomes the resource "a/b/C.class", so a nested class has to be named with its
		// "$", as in "a.b.C$D".
		InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class");
		if (in == null)
			throw new IOException("no class file for " + className);
		try {
			return readClass(in);
		} finally {
			// The stream is closed here even when parsing throws.
			in.close();
		}
	}

	public ClassInfo readClass(InputStream is) throws IOException {
		Collector collector = new Collector();
		// The flags skip method bodies, debug data and frames, so only declarations and
		// annotations are visited.
		new ClassReader(is).accept(collector, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
		// info is set in visitEnd, which ClassReader.accept calls last, so it is complete here.
		return collector.info;
	}

	private static TypeInfo type(Type t) {
		// Arrays take their descriptor with dots, e.g. String[] gives "[Ljava.lang.String;" as
		// Class.getName spells it; other types take their class name, such as "int" or
		// "java.lang.String".
		return TypeInfo.getType(t.getSort() == Type.ARRAY ? t.getDescriptor().replace('/', '.') : t.getClassName());
	}

	private static TypeInfo[] params(String descriptor) {
		// The return type is dropped, e.g. "(ILjava/lang/String;)V" gives the two types int and
		// java.lang.String.
		Type[] args = Type.getArgumentTypes(descriptor);
		TypeInfo[] types = new TypeInfo[args.length];
		for (int i = 0; i < args.length; i++)
			types[i] = type(args[i]);
		return types;
	}

	/** Modifiers as java.lang.reflect.Modifier has them (the low 12 access bits). */
	private static int modifiers(int access) {
		// E.g. a public abstract interface, 0x0601, keeps all its bits, while synthetic (0x1000)
		// and any higher flags are dropped.
		return access & 0xfff;
	}

	private static class Collector extends ClassVisitor {
		/**
		 * Null until visitEnd; the queued members must not run before then.
		 */
		DefaultClassInfo info;
		private String className;
		private int access;
		private final List<AnnotationInfo> classAnnotations = new ArrayList<AnnotationInfo>();
		/**
		 * Adds to info that wait for visitEnd, one for each field, constructor and method, kept in
		 * visiting order.
		 */
		private final List<Runnable> members = new ArrayList<Runnable>();

		Collector() {
			super(Opcodes.ASM9);
		}

		public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
			// Internal names use slashes, e.g. "a/b/C" becomes "a.b.C".
			this.className = name.replace('/', '.');
			this.access = access;
		}

		public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
			// Returning null makes ASM skip an annotation that is not kept at run time.
			return visible ? new Values(descriptor, classAnnotations) : null;
		}

		public FieldVisitor visitField(final int access, final String name, String descriptor, String signature, Object value) {
			final List<AnnotationInfo> annotations = new ArrayList<AnnotationInfo>();
			members.add(new Runnable() {
				public void run() {
					// Runs at visitEnd, by which time the FieldVisitor below has filled
					// annotations.
					info.addField(name, modifiers(access), annotations.toArray(new AnnotationInfo[annotations.size()]));
				}
			});
			return new FieldVisitor(Opcodes.ASM9) {
				public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
					return visible ? new Values(desc, annotations) : null;
				}
			};
		}

		public MethodVisitor visitMethod(final int access, final String name, final String descriptor, String signature,
				String[] exceptions) {
			// The static initializer and synthetic methods are left out entirely.
			if (name.equals("<clinit>") || (access & Opcodes.ACC_SYNTHETIC) != 0)
				return null;
			final List<AnnotationInfo> annotations = new ArrayList<AnnotationInfo>();
			members.add(new Runnable() {
				public void run() {
					AnnotationInfo[] a = annotations.toArray(new AnnotationInfo[annotations.size()]);
					// "<init>" entries become constructors; every other name becomes a method.
					if (name.equals("<init>"))
						info.addConstructor(modifiers(access), params(descriptor), a);
					else
						info.addMethod(name, modifiers(access), params(descriptor), a);
				}
			});
			return new MethodVisitor(Opcodes.ASM9) {
				public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
					return visible ? new Values(desc, annotations) : null;
				}
			};
		}

		public void visitEnd() {
			AnnotationInfo[] a = classAnnotations.toArray(new AnnotationInfo[classAnnotations.size()]);
			// The same array serves as both annotations and declared annotations, since a class
			// file holds only the class's own annotations.
			info = new DefaultClassInfo(className, modifiers(access), (access & Opcodes.ACC_INTERFACE) != 0, a, a);
			// Members are added in the order ASM visited them.
			for (Runnable member : members)
				member.run();
		}
	}

	/** Collects the element values of one annotation (or of one array value when target is a list). */
	private static class Values extends AnnotationVisitor {
		private final String descriptor;
		private final List<AnnotationInfo> target;
		private final List<Object> arrayTarget;
		/**
		 * A LinkedHashMap keeps the elements in the order the class file lists them.
		 */
		private final Map<String, Object> values = new LinkedHashMap<String, Object>();

		Values(String descriptor, List<AnnotationInfo> target) {
			super(Opcodes.ASM9);
			this.descriptor = descriptor;
			this.target = target;
			this.arrayTarget = null;
		}

		private Values(List<Object> arrayTarget) {
			super(Opcodes.ASM9);
			this.descriptor = null;
			this.target = null;
			this.arrayTarget = arrayTarget;
		}

		private void put(String name, Object value) {
			// In array mode the element name is null and discarded; values are appended in order.
			if (arrayTarget != null)
				arrayTarget.add(value);
			else
				values.put(name, value);
		}

		public void visit(String name, Object value) {
			// Class literals arrive as ASM Type and become TypeInfo; strings, boxed primitives and
			// primitive arrays pass unchanged.
			put(name, value instanceof Type ? type((Type) value) : value);
		}

		public void visitEnum(String name, String desc, String value) {
			put(name, new EnumInfo(type(Type.getType(desc)), value));
		}

		public AnnotationVisitor visitAnnotation(final String name, String desc) {
			final List<AnnotationInfo> nested = new ArrayList<AnnotationInfo>();
			// The inner Values adds the nested annotation to a one-element list in its own
			// visitEnd, and is then read back and stored under the element name in the enclosing
			// Values.
			return new Values(desc, nested) {
				public void visitEnd() {
					super.visitEnd();
					put(name, nested.get(0));
				}
			};
		}

		public AnnotationVisitor visitArray(final String name) {
			final List<Object> items = new ArrayList<Object>();
			return new Values(items) {
				public void visitEnd() {
					// The collected items are stored in the enclosing Values as one Object[] under
					// the element's name.
					Values.this.put(name, items.toArray());
				}
			};
		}

		public void visitEnd() {
			// Only an instance built with a target list makes an AnnotationInfo; array-mode
			// instances just fill their list.
			if (target != null)
				target.add(new AnnotationInfo(type(Type.getType(descriptor)), values));
		}
	}
}
