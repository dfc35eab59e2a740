package jeus.tool.builder.wizard;

/**
 * Wizard의 일부를 이루는 Panel
 * 
 */
public interface WizardPanel {

	/**
	 * WizardPanel의 ID를 알려주기 위한 method
	 * 
	 * @return wizardPanel ID
	 */
	String getWizardPanelID();

}
