package jeus.tool.manager.deploy;

/**
 * Common contract for the input of each module type's deployment.
 */
public interface DeployArg {
	/** 입력정보의 설명 */
	public String getDescription();

	/** 작업 단계 수를 리턴 */
	public int stepCount();
}
