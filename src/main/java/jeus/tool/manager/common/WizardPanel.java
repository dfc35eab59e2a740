package jeus.tool.manager.common;

/**
 * This classe have to be implemented in all the wizard panels
 */

public interface WizardPanel {
    /**
     * return the Id string of the pane
     */
    public String getPanelID();
}
