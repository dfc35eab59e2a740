/*
 * Reads a compiled Java class file just far enough to return the package of the class it defines.
 * doWork opens the file into the shared static stream, then calls the readers in class-file order:
 * magic number, version, constant pool, then access flags and this-class index. The pool is kept
 * in a static list indexed like the file's own 1-based pool. The this-class index therefore finds
 * a class entry, whose stored name index finds the internal class name. The static state is reset
 * and reused on each call.
 */
package jeus.tool.builder.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public class ClassUtil {
	// -----------------<< variables >>--------------------------------
	private final static int BUFSIZE = 8 * 1024;
	/**
	 * Shared by every reader method, and set by doWork before any of them runs.
	 */
	private static DataInputStream dis;
	/**
	 * Position in vConstantPool of the class entry for the class this file defines, set by
	 * readClassInfo.
	 */
	private static int this_class_index;
	private static Vector vConstantPool = new Vector();

	// -----------------<< constant pool tags >>-----------------------
	public final static byte CONSTANT_Utf8 = 1;
	public final static byte CONSTANT_Integer = 3;
	public final static byte CONSTANT_Float = 4;
	public final static byte CONSTANT_Long = 5;
	public final static byte CONSTANT_Double = 6;
	public final static byte CONSTANT_Class = 7;
	public final static byte CONSTANT_Fieldref = 9;
	public final static byte CONSTANT_String = 8;
	public final static byte CONSTANT_Methodref = 10;
	public final static byte CONSTANT_InterfaceMethodref = 11;
	public final static byte CONSTANT_NameAndType = 12;

	// -----------------<< access flags >>--------------------------------
	public final static short ACC_FINAL = 0x0010;
	public final static short ACC_INTERFACE = 0x0200;
	public final static short ACC_ABSTRACT = 0x0400;

	// ---------------------<< instance variables >>------------------------
	private int constant_pool_count;

	/**
	 * return a package name(with dots) of the given '.class' file. 
	 */
	public static String getClassFilePackageName(File file)
			throws Throwable {
		return doWork( file.toString() );
	}

	/**
	 * return a package name(with dots) of the given '.class' file. 
	 */
	public static String getClassFilePackageName(String file_name)
			throws Throwable {
		return doWork( file_name );
	}

	/**
	 * return a package name(with dots) of the given '.class' file. 
	 */
	private static String doWork(String file_name) throws Throwable {
		// Clears the entries left by the previous file, so list positions start again from 0.
		vConstantPool.removeAllElements();
		dis = new DataInputStream( new BufferedInputStream(
				new FileInputStream( file_name ), BUFSIZE ) );
		try {
        readID( file_name );
        readVersion();
        readConstantPool();
        readClassInfo();
        Integer   nameIndex        = (Integer) vConstantPool.get( this_class_index );
        String    className        = (String) vConstantPool.get( nameIndex );
        int       index            = className.lastIndexOf('/');
        // Internal names use '/'. For example, a/b/Foo gives a.b, and a name with no slash, in the
        // default package, gives an empty string.
        String    pkgName           = index < 0 ? "" : className.substring( 0, index );
		return  pkgName.replace( '/', '.' );
		} finally {
			dis.close();
		}
    }
    

	// -----------------<< private >>--------------------------------
	private final static void readID(String file_name) throws IOException,
			ClassFormatException {
		// The standard class-file magic number that every Java class file begins with.
		int magic = 0xcafebabe;
		if ( dis.readInt() != magic ) {
			throw new ClassFormatException( file_name
					+ " is not a Java .class file" );
		}
	}

	private final static void readVersion() throws IOException,
			ClassFormatException {
		// The minor and major version are read only to advance the stream, so any version is
		// accepted.
		dis.readUnsignedShort();
		dis.readUnsignedShort();
	}

	private final static void readConstantPool() throws IOException,
			ClassFormatException {
		int constant_pool_count = dis.readUnsignedShort();
		// Slot 0 is a placeholder because pool indices in the file start at 1. With it, indices
		// read from the file can be used directly as list positions.
		vConstantPool.addElement( null );

		for ( int i = 1; i < constant_pool_count; i++ ) {
			byte tag = dis.readByte();
			Object item = null;
			switch ( tag ) {
				case CONSTANT_Utf8 :
					// readUTF reads a two-byte length followed by modified UTF-8, which is the
					// same layout as a Utf8 pool entry.
					item = dis.readUTF();
					break;
				case CONSTANT_Integer :
					item = new Integer( dis.readInt() );
					break;
				case CONSTANT_Float :
					item = new Float( dis.readFloat() );
					break;
				case CONSTANT_Long :
					item = new Long( dis.readLong() );
					break;
				case CONSTANT_Double :
					item = new Double( dis.readDouble() );
					break;
				case CONSTANT_Class :
					item = readUnsignedShort_Once();
					break;
				case CONSTANT_String :
					item = readUnsignedShort_Once();
					break;
				case CONSTANT_Fieldref :
					item = readUnsignedShort_twice();
					break;
				case CONSTANT_Methodref :
					item = readUnsignedShort_twice();
					break;
				case CONSTANT_InterfaceMethodref :
					item = readUnsignedShort_twice();
					break;
				case CONSTANT_NameAndType :
					item = readUnsignedShort_twice();
					break;
				// Tags beyond the named constants are consumed by their byte widths so that later
				// entries stay aligned: one byte plus one index here, and one or two indices
				// below.
				case 15 :
					dis.readUnsignedByte();
					item = readUnsignedShort_Once();
					break;
				case 16 :
				case 19 :
				case 20 :
					item = readUnsignedShort_Once();
					break;
				case 17 :
				case 18 :
					item = readUnsignedShort_twice();
					break;
			}
			vConstantPool.addElement( item );
			/* Long and Double entries take up two slots in the constant pool. */
			if ( tag == CONSTANT_Double || tag == CONSTANT_Long ) {
				vConstantPool.addElement( null );
				i++;
			}
		}
	}

	//---------------------------------<< for constant pool tags 7 and 8 >>------
	private static Integer readUnsignedShort_Once() throws IOException {
		return new Integer( dis.readUnsignedShort() );
	}

	private static Integer[] readUnsignedShort_twice() throws IOException {
		return new Integer[ ] { new Integer( dis.readUnsignedShort() ),
				new Integer( dis.readUnsignedShort() )
		};
	}

	private final static void readClassInfo() throws IOException,
			ClassFormatException {
		int access_flags = dis.readUnsignedShort();
		// An interface flag implies abstract, so an interface that is also marked final is
		// rejected below.
		if ( (access_flags & ACC_INTERFACE) != 0 ) {
			access_flags |= ACC_ABSTRACT;
		}
		// Check for illegal combinations of access flags
		if ( (access_flags & ACC_ABSTRACT) != 0
				&& (access_flags & ACC_FINAL) != 0 ) {
			throw new ClassFormatException( "Class can't be both final and abstract" );
		}
		this_class_index = dis.readUnsignedShort();
		// The superclass index is read and discarded, since nothing after this_class is needed.
		dis.readUnsignedShort();
	}

}
