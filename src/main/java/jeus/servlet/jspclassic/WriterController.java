/*
 * Lets callers switch writing off or on and query that state.
 */
package jeus.servlet.jspclassic;

public interface WriterController {

	public void setDisableWriting(boolean disableWriting);
	public boolean isDisableWriting();
}
