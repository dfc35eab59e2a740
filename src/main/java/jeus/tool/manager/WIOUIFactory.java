/*
 * Creates the panel for a context; callers treat null as no panel, leaving their display
 * unchanged.
 */
package jeus.tool.manager;

public interface WIOUIFactory {    
    public MainPanel createMainPanel(WIOContext context);

}
