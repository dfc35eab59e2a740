package jeus.tool.common.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import jeus.tool.manager.WIOParameters;

/**
 * Converts one kind of configuration or deployment descriptor document between its XMLTree and
 * its descriptor object. A subclass names the document (getType, getPublicID, getSystemID) and
 * converts the tree (getUserObject, constructXMLTree); this class reads and writes the files.
 * Documents are read with validation as WIOParameters.XML_VALIDATION says.
 */
public abstract class XMLConverter {

	/** The WIOParameters type code of the document. */
	public abstract int getType();

	public abstract String getSystemID();

	public abstract String getPublicID();

	/** The descriptor object of the tree. */
	public abstract Object getUserObject(XMLTree xmlTree) throws XMLConverterException;

	/** The tree of the descriptor object. */
	public abstract XMLTree constructXMLTree(Object object);

	/** Chooses between the current document layout (true) and the older one; not every converter has both. */
	public void setWIO(boolean wio) {
	}

	/** The directory (or URL prefix) of the DTDs, as the tool options set it. */
	public String getDTDDir() {
		return WIOParameters.DTD_PATH;
	}

	public XMLTree loadXMLTree(InputStream in) throws XMLConverterException {
		return new XMLUtil().process(in, WIOParameters.XML_VALIDATION, getType());
	}

	public XMLTree loadXMLTree(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			return loadXMLTree(in);
		} finally {
			in.close();
		}
	}

	public Object load(InputStream in) throws Exception {
		return getUserObject(loadXMLTree(in));
	}

	public Object load(File file) throws Exception {
		return getUserObject(loadXMLTree(file));
	}

	public Object load(String fileName) throws Exception {
		return load(new File(fileName));
	}

	public void save(OutputStream out, Object object) throws Exception {
		XMLUtil xmlUtil = new XMLUtil();
		xmlUtil.generate(constructXMLTree(object), getPublicID(), getSystemID());
		xmlUtil.write(out);
	}

	/** Writes the file; its directory must exist. */
	public void save(File file, Object object) throws Exception {
		save(file, object, false);
	}

	/** Writes the file, making its directory first if makeDirs is true. */
	public void save(File file, Object object, boolean makeDirs) throws Exception {
		// the tree is built before the file is opened, so a failure leaves the old file as it was
		XMLUtil xmlUtil = new XMLUtil();
		xmlUtil.generate(constructXMLTree(object), getPublicID(), getSystemID());
		File dir = file.getAbsoluteFile().getParentFile();
		if (makeDirs && dir != null)
			dir.mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			xmlUtil.write(out);
		} finally {
			out.close();
		}
	}

	public void save(String fileName, Object object) throws Exception {
		save(new File(fileName), object);
	}
}
