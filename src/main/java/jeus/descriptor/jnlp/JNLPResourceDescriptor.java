package jeus.descriptor.jnlp;

import java.io.Serializable;

/**
 * A resource of a JNLP (Java Web Start) description: a jar or a native library with the platform it is for.
 */
public class JNLPResourceDescriptor implements Serializable {

	public JNLPResourceDescriptor() {
	}

	public String rscname;
	public String rscpath;
	public String os;
	public String arch;
	public String locale;
	public String version;

}
