/*
 * Contract for panels that keep a WIOContext and produce a panel for a given context.
 */
package jeus.tool.manager;

public interface MainPanel {
	public void setContext(WIOContext context);
	public WIOContext getContext();
	public MainPanel getMainPanel(WIOContext context); 
}
