package jeus.servlet.jsp.compiler;

/**
 * Implementations narrow their output by dropping leading or trailing whitespace.
 */
public interface TrimEnable {
	// trim from the first character
	public void forwardTrim();

	// trim from the last character
	public void backwardTrim();
}
