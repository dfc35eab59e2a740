package jeus.util;

/**
 * A failure of JarExtractor, with the number of its message in JeusMessage_Util.
 */
public class JarExtractorException extends JeusException {
	public JarExtractorException(int msgID, Throwable cause) {
		super(msgID, cause);
	}

	public JarExtractorException(int msgID, Object arg, Throwable cause) {
		super(msgID, arg, cause);
	}
}
