package jeus.tool.manager.common;

/**
 * A panel showing a progress bar with an info text above it.
 */
public interface ProgressPane {
	/* set the progress bar value together with its info text */
	public void setProgressValue(int num, String info);

	/* set the text value above the progress bar */
	public void setInfoValue(String info);
	
	public void startProgress();
	
	public void endProgress();
	
	public void reset();
	
	public void setMax(int num);
}
