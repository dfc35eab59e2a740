/*
 * Keeps a class description that a reader fills in after construction: the constructor fixes the
 * name, modifiers, annotations and package, and the add methods append fields, constructors and
 * methods in call order. Lookups scan those lists and return the first match, throwing
 * NoSuchFieldException or NoSuchMethodException when nothing matches. Constructors and methods are
 * matched on their exact parameter TypeInfo arrays. Basic holds the name, modifiers and annotation
 * arrays shared by the class, its package and each member, and each member keeps a reference back
 * to this object.
 */
package jeus.util.reflect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class description as the readers (RuntimeReader, BytecodeReader) fill it in: the class, its
 * package and its declared fields, constructors and methods, each with its annotations.
 */
public class DefaultClassInfo implements ClassInfo {
	private final Basic self;
	private final TypeInfo type;
	private final boolean isInterface;
	private final Basic pkg;
	private final List<Field> fields = new ArrayList<Field>();
	private final List<Constructor> constructors = new ArrayList<Constructor>();
	private final List<Method> methods = new ArrayList<Method>();

	public DefaultClassInfo(String className, int modifiers, boolean isInterface, AnnotationInfo[] annotations,
			AnnotationInfo[] declaredAnnotations) {
		this.self = new Basic(className, modifiers, annotations, declaredAnnotations);
		this.type = TypeInfo.getType(className);
		this.isInterface = isInterface;
		int dot = className.lastIndexOf('.');
		// The package is the text before the last dot, e.g. "a.b.C" gives "a.b"; a class with no
		// dot gets the empty package name.
		this.pkg = new Package(dot < 0 ? "" : className.substring(0, dot));
	}

	public void addField(String name, int modifiers, AnnotationInfo[] annotations) {
		fields.add(new Field(name, modifiers, annotations, this));
	}

	public void addConstructor(int modifiers, TypeInfo[] params, AnnotationInfo[] annotations) {
		// A constructor is named after its class, like java.lang.reflect.Constructor.
		constructors.add(new Constructor(getName(), modifiers, params, annotations, this));
	}

	public void addMethod(String name, int modifiers, TypeInfo[] params, AnnotationInfo[] annotations) {
		methods.add(new Method(name, modifiers, params, annotations, this));
	}

	public String getName() {
		return self.getName();
	}

	public int getModifiers() {
		return self.getModifiers();
	}

	public boolean isAnnotationPresent(TypeInfo annoType) {
		return self.isAnnotationPresent(annoType);
	}

	public AnnotationInfo getAnnotation(TypeInfo annoType) {
		return self.getAnnotation(annoType);
	}

	public AnnotationInfo[] getAnnotations() {
		return self.getAnnotations();
	}

	public AnnotationInfo[] getDeclaredAnnotations() {
		return self.getDeclaredAnnotations();
	}

	public String toString() {
		return self.getName();
	}

	public TypeInfo getType() {
		return type;
	}

	public PackageInfo getPackage() {
		// The cast cannot fail because pkg is always created as a Package.
		return (PackageInfo) pkg;
	}

	public boolean isInterface() {
		return isInterface;
	}

	public FieldInfo[] getDeclaredFields() {
		// A new array on each call, so callers cannot change the list, though the Field objects in
		// it are shared.
		return fields.toArray(new FieldInfo[fields.size()]);
	}

	public FieldInfo getDeclaredField(String name) throws NoSuchFieldException {
		for (Field f : fields) {
			if (f.getName().equals(name))
				return f;
		}
		throw new NoSuchFieldException(getName() + "." + name);
	}

	public ConstructorInfo[] getDeclaredConstructors() {
		return constructors.toArray(new ConstructorInfo[constructors.size()]);
	}

	public ConstructorInfo getDeclaredConstructor(TypeInfo... params) throws NoSuchMethodException {
		for (Constructor c : constructors) {
			// Arrays.equals compares element by element with equals, so a lookup matches only when
			// every TypeInfo equals the stored one, in the same order and count.
			if (Arrays.equals(c.params, params))
				return c;
		}
		throw new NoSuchMethodException(getName() + ".<init>" + Arrays.asList(params));
	}

	public MethodInfo[] getDeclaredMethods() {
		return methods.toArray(new MethodInfo[methods.size()]);
	}

	public MethodInfo getDeclaredMethod(String name, TypeInfo... params) throws NoSuchMethodException {
		// Only the name and parameter types are compared; no return type is kept.
		for (Method m : methods) {
			if (m.getName().equals(name) && Arrays.equals(m.params, params))
				return m;
		}
		throw new NoSuchMethodException(getName() + "." + name + Arrays.asList(params));
	}

	/** A name, modifiers and annotations. */
	public static class Basic implements BasicInfo {
		private final String name;
		private final int modifiers;
		private final AnnotationInfo[] annotations;
		private final AnnotationInfo[] declaredAnnotations;

		protected Basic(String name, int modifiers, AnnotationInfo[] annotations, AnnotationInfo[] declaredAnnotations) {
			this.name = name;
			this.modifiers = modifiers;
			// A null array becomes an empty one, so getAnnotation and the getters never meet null.
			this.annotations = annotations == null ? new AnnotationInfo[0] : annotations;
			// With no declared annotations given, they are the same array as all annotations;
			// every member and the package are built this way.
			this.declaredAnnotations = declaredAnnotations == null ? this.annotations : declaredAnnotations;
		}

		public String getName() {
			return name;
		}

		public int getModifiers() {
			return modifiers;
		}

		public boolean isAnnotationPresent(TypeInfo annoType) {
			return getAnnotation(annoType) != null;
		}

		/**
		 * Returns the first annotation whose type equals annoType, or null when none does.
		 */
		public AnnotationInfo getAnnotation(TypeInfo annoType) {
			for (int i = 0; i < annotations.length; i++) {
				if (annotations[i].getAnnotationType().equals(annoType))
					return annotations[i];
			}
			return null;
		}

		public AnnotationInfo[] getAnnotations() {
			// Cloned so that callers cannot change the stored array; the AnnotationInfo elements
			// are shared.
			return annotations.clone();
		}

		public AnnotationInfo[] getDeclaredAnnotations() {
			return declaredAnnotations.clone();
		}

		public String toString() {
			return name;
		}
	}

	private static class Package extends Basic implements PackageInfo {
		Package(String name) {
			// A package has no modifiers and no annotations.
			super(name, 0, null, null);
		}
	}

	private static class Member extends Basic implements MemberInfo {
		private final ClassInfo declaringClass;

		Member(String name, int modifiers, AnnotationInfo[] annotations, ClassInfo declaringClass) {
			// A member's declared annotations are its annotations, since members pass no separate
			// declared set.
			super(name, modifiers, annotations, null);
			this.declaringClass = declaringClass;
		}

		public ClassInfo getDeclaringClass() {
			return declaringClass;
		}
	}

	private static class Field extends Member implements FieldInfo {
		Field(String name, int modifiers, AnnotationInfo[] annotations, ClassInfo declaringClass) {
			super(name, modifiers, annotations, declaringClass);
		}
	}

	private static class Constructor extends Member implements ConstructorInfo {
		/**
		 * Kept as given, without a copy, and compared as a whole by getDeclaredConstructor.
		 */
		final TypeInfo[] params;

		Constructor(String name, int modifiers, TypeInfo[] params, AnnotationInfo[] annotations, ClassInfo declaringClass) {
			super(name, modifiers, annotations, declaringClass);
			this.params = params;
		}
	}

	private static class Method extends Member implements MethodInfo {
		final TypeInfo[] params;

		Method(String name, int modifiers, TypeInfo[] params, AnnotationInfo[] annotations, ClassInfo declaringClass) {
			super(name, modifiers, annotations, declaringClass);
			this.params = params;
		}
	}
}
