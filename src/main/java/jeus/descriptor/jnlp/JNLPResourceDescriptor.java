package jeus.descriptor.jnlp;

import java.io.Serializable;

/**
 * The resources of a JNLP (Java Web Start) description, as parallel arrays: entry i of each array
 * describes one jar or native library and the platform it is for.
 */
public class JNLPResourceDescriptor implements Serializable {

	public JNLPResourceDescriptor() {
	}

	public String[] rscname;
	public String[] rscpath;
	public String[] os;
	public String[] arch;
	public String[] locale;
	public String[] version;

}
