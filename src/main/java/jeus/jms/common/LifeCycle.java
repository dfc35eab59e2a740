package jeus.jms.common;

import java.io.IOException;

/**
 * shutdownAll must work whether or not prepareShutdown was called first.
 */
public interface LifeCycle
{
	/**
	 * 인스턴스를 시작한다.
	 * 
	 * @throws IOException 시작 과정에서 입출력 문제가 발생한 경우.
	 */
	public void start() throws IOException;
	
	/**
	 * 자신의 종료를 위해 접속 서버들에게 종료를 알린다.
	 */
	public void prepareShutdown();
	
	/**
	 * JVM 프로세스 종료시점에 호출되어 컴포넌트의 종료 처리를 담당한다.
	 */
	public void shutdown();
	
	/**
	 * JVM 프로세스의 종료에 상관 없이 인스턴스를 종료한다.
	 * prepareShutdown 메소드 호출 없이도 사용된다.
	 */
	public void shutdownAll();
}
