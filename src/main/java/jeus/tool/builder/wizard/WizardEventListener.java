package jeus.tool.builder.wizard;

/**
 * DeployWizard의 Panel에서 Event가 발생했을 때 이를 처리하는 Listener
 * 
 */
public interface WizardEventListener {

	/**
	 * Next Panel로 이동할때 이 메소드를 호출하여 이벤트를 처리한다.
	 * 
	 * @param evt wizard event
	 */
	void next(WizardEvent evt);

	/**
	 * Previous Panel로 이동할때 이 메소드를 호출하여 이벤트를 처리한다.
	 * 
	 * @param evt wizard event
	 */
	void previous(WizardEvent evt);

	/**
	 * 최초의 Panel을 시작할 때 이 메소드를 호출하여 이벤트를 처리한다.
	 * 
	 * @param evt wizard event
	 */
	void begin(WizardEvent evt);

	/**
	 * 최초의 Panel로 부터 Cancel시 이 메소드를 호출하여 이벤트를 처리한다.
	 * 
	 * @param evt wizard event
	 */
	void cancel(WizardEvent evt);

	/**
	 * 마지막 Panel로 부터 Finish시 이 메소드를 호출하여 이벤트를 처리한다.
	 * 
	 * @param evt wizard event
	 */
	void finish(WizardEvent evt);
}
