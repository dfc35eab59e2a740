package jeus.tool.builder.wizard;

import java.util.EventObject;

/**
 * Deploy Wizard에서 버튼을 눌렀을 때 Listener에게 전달될 이벤트
 * 
 */
public class WizardEvent extends EventObject {

	/**
	 * WizardEvent를 발생시킨 이벤트 ID
	 */
	private String wizardPanelID;

	/**
	 * 생성자
	 * @param source 이벤트 소스
	 * @param eventSourceID WizardEvent를 발생시킨 이벤트 ID
	 */
	public WizardEvent(Object source, String eventSourceID) {
		super(source);
		// Listeners compare this ID with their own panel ID to decide whether the event concerns
		// them.
		this.wizardPanelID = eventSourceID;

	}

	/**
	 * WizardEvent를 발생시킨 이벤트 ID를 리턴
	 * 
	 * @return WizardEvent를 발생시킨 이벤트 ID
	 */
	public String getWizardPanelID() {
		return wizardPanelID;
	}
}
