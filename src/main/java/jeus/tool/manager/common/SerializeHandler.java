/*
 * Converts an XML descriptor file into a Java-serialized ".ser" file beside it, and reads such
 * files back. The numeric type picks a converter by position: getTypeIndex finds the type in
 * typeList, and the same index selects the class name in converterName, so those two arrays must
 * stay the same length and order. serialize(String, int) loads the source through that converter
 * and passes the resulting object down through the String and File overloads, which write it with
 * an ObjectOutputStream. deserialize mirrors this path for reading.
 */
package jeus.tool.manager.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jeus.tool.common.xml.XMLConverter;
import jeus.tool.manager.WIOParameters;

public class SerializeHandler {
	/**
	 * Parallel to converterName: the entry at position i here selects the converter at position i
	 * there, so adding a type means adding to both arrays at the same position.
	 */
	static int[] typeList = { 1, 2, 4, 3, 601, 7, 1100, 1101, 1103, 1102,
			1105, 1000, 1002, 1001 };

	static String[] converterName = {
			"jeus.tool.manager.xml.WIOSystemConfigConverter",
			"jeus.tool.manager.xml.WIOEJBMainConfigConverter",
			"jeus.tool.manager.xml.WIOWEBContainerConfigConverter",
			"jeus.tool.manager.xml.WIOJMSDescriptorConverter",
			"jeus.tool.manager.xml.WIOJNLPResourceDescriptorConverter",
			"jeus.tool.manager.xml.WIOFileRealmDescriptorConverter",
			"jeus.tool.common.xml.EJBModuleDescriptorConverter",
			"jeus.tool.common.xml.WebAppDescriptorConverter",
			"jeus.tool.common.xml.ApplicationDescriptorConverter",
			"jeus.tool.common.xml.ApplicationClientDescriptorConverter",
			"jeus.tool.common.xml.RARModuleDescriptorConverter",
			"jeus.tool.manager.xml.WIOEJBDescriptorConverter",
			"jeus.tool.manager.xml.WIOWEBDescriptorConverter",
			"jeus.tool.manager.xml.WIOClientContainerDescriptorConverter" };

	static String[] descName = { "jeus.tool.admin.config.JeusSystemConfig",
			"jeus.descriptor.ejb.EJBMainDescriptor",
			"jeus.servlet.deployment.descriptor.WebContainerDescriptor",
			"jeus.descriptor.jms.JMSDescriptor",
			"jeus.descriptor.jnlp.JNLPResourceDescriptor",
			"jeus.descriptor.security.RealmDescriptor",
			"jeus.descriptor.tool.EJBModuleDescriptor",
			"jeus.servlet.deployment.descriptor.WebAppDescriptor",
			"jeus.descriptor.tool.ApplicationDescriptor",
			"jeus.descriptor.tool.ApplicationClientDescriptor",
			"jeus.descriptor.tool.RARModuleDescriptor",  
			"jeus.descriptor.ejb.EJBModDescriptor",
			"jeus.descriptor.tool.JeusWebDescriptor",
			"jeus.descriptor.jeusserver.ClientContainerDescriptor" };

	public SerializeHandler() {
	}

	/**
	 * Linear search that returns the first matching position, or -1 when the type is absent;
	 * serialize(String, int) turns -1 into an exception.
	 */
	public static int getTypeIndex(int givenType) {
		for (int i = 0; i < typeList.length; i++)
			if (typeList[i] == givenType)
				return i;
		return -1;
	}

	public static void serialize(String sourcePath, int type) throws Exception {
		// Splits at the last separator and keeps the separator in the prefix; with no separator
		// lastIndexOf gives -1, so prePath is empty and name is the whole path.
		String prePath = sourcePath.substring(0, sourcePath
				.lastIndexOf(WIOParameters.FS) + 1);
		String name = sourcePath.substring(sourcePath
				.lastIndexOf(WIOParameters.FS) + 1);

		String filePreName = null;
		// Only the last extension is dropped: "conf.xml" gives "conf" and "a.b.xml" gives "a.b",
		// while a name without a dot is kept whole, so "/d/conf.xml" becomes "/d/conf.ser".
		int pointIndex = name.lastIndexOf(".");
		if (pointIndex == -1)
			filePreName = name;
		else
			filePreName = name.substring(0, pointIndex);
		String targetName = new StringBuffer().append(prePath).append(
				filePreName).append(".ser").toString();
		File sourceFile = new File(sourcePath);
		int index = getTypeIndex(type);
		if (index == -1)
			throw new Exception(new StringBuffer().append(
					"Can't find proper context type for = ").append(type)
					.toString());
		// The converter is created reflectively, so the named class needs an accessible
		// no-argument constructor and must implement XMLConverter, or the cast fails.
		Class converterClass = Class.forName(converterName[index]);
		XMLConverter converter = (XMLConverter) converterClass.newInstance();
		Object desc = converter.load(sourceFile);

		serialize(targetName, desc);
	}

	public static void serialize(String filename, Object object)
			throws Exception {
		File file = new File(filename);
		serialize(file, object);
	}

	public static void serialize(File file, Object object) throws Exception {
		// Opening the stream creates the file or truncates an existing one.
		FileOutputStream ostream = new FileOutputStream(file);
		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(ostream);
			objectOutputStream.writeObject(object);
			// The flush is needed because the finally block closes only the file stream, which
			// would not push out data still buffered inside the ObjectOutputStream.
			objectOutputStream.flush();
		} finally {
			ostream.close();
		}
	}

	public static Object deserialize(String filename) throws Exception {
		File file = new File(filename);
		return deserialize(file);
	}

	public static Object deserialize(File file) throws Exception {
		FileInputStream istream = new FileInputStream(file);
		try {
			ObjectInputStream objectInputStream = new ObjectInputStream(istream);
			// Reads exactly one object, the one written by serialize(File, Object); the caller
			// casts it to the expected descriptor type.
			return objectInputStream.readObject();
		} finally {
			istream.close();
		}
	}

}
