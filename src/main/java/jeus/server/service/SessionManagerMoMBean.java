/*
 * Management interface for a session manager: timeout and backup-trigger settings that can be read
 * and written, manager names, backup connection status, and statistics through StatisticsProvider.
 */
package jeus.server.service;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;

public interface SessionManagerMoMBean extends J2EEManagedObjectMBean, StatisticsProvider {
	public void setremovalTo(int value);
	public int getremvalTo();

	public void setbackupTrigger(int value);
	public int getbackupTrigger();

	public void setcheckTo(int value);
	public int getcheckTo();
	
	public int getpassivationTo();
	public void setpassivationTo(int value);
	
	public String getManagerName();
	public String getBackupManagerName();
	public boolean isBackupConnected();
}
