package jeus.tool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes a descriptor object to a file by Java serialization (the .conf and .ser files the
 * engines read) and reads it back.
 */
public class SerializeManager {

	public static void serialize(File file, Object object) throws IOException {
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null)
			dir.mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	public static void serialize(String path, Object object) throws IOException {
		serialize(new File(path), object);
	}

	public static Object deserialize(File file) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	public static Object deserialize(String path) throws IOException, ClassNotFoundException {
		return deserialize(new File(path));
	}
}
