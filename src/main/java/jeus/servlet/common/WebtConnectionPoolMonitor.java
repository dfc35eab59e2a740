package jeus.servlet.common;

import java.util.Enumeration;

import jeus.servlet.deployment.descriptor.WebtConnectionPoolDescriptor;

import tmax.webt.WebtConnectionPool;

/**
 *   주기적으로 Webt Connection Pool Group 들을 조회한다.
 */
public class WebtConnectionPoolMonitor extends Monitor {

	/** webt connection pool의 유효성을 체크할것인지의 여부 */
	private boolean checkIdle = false;
	/** idle Connection이 Valid할때 그것을 체크할것인지의 여부 */
	private boolean checkAlive = false;

	/**
	 * 생성자
	 */
	WebtConnectionPoolMonitor(WebtConnectionPoolDescriptor descr) {
		super("WebtPoolMonitor");
		if( descr != null ) {
			checkIdle  = descr.getCheckIdle();
			checkAlive = descr.getCheckAlive();
		}
	}

	/**
	 * Both flags must be true. With a null descriptor both stay false, and the monitor never runs.
	 */
	protected boolean isEnabled() {
		return((this.period > 0) && checkIdle && checkAlive);
	}

	/**
	 * webt connection pool 모니터에게 지정된 일을 수행하게 한다.
	 */
	protected void doJob() {
		Enumeration groupNames = WebtConnectionPool.getGroupNames();
		while(groupNames.hasMoreElements()){
			String groupName = (String)groupNames.nextElement();
			// The returned group is discarded; only the lookup is performed for each group name.
			WebtConnectionPool.getGroup(groupName);
		}
	}
}
