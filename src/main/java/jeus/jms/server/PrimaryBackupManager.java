/*
 * Holds this server's primary/backup role and its connections to the partner server. The role
 * follows from which descriptor is non-null: a backup descriptor makes this server a primary, and
 * a primary descriptor makes it a backup. Both can hold at once. Each setter links the entry back
 * through its pbManager field, so that entry's disconnections are routed here. A backup then
 * clears primaryAlive.
 */
package jeus.jms.server;

import jeus.descriptor.jms.ServerInfoDescriptor;

public class PrimaryBackupManager
{
	private ServerInfoDescriptor backupInfo;
	
	private ServerInfoDescriptor primaryInfo;

	private boolean isPrimary = false;
	
	private boolean isBackup = false;	
	
	private JMSServerEntry2 backupServerEntry;

	private JMSServerEntry2 primaryServerEntry;
	
	/**
	 * Starts false, and only setPrimaryAlive can make it true.
	 */
	private boolean primaryAlive = false;
	
	JMSFellowServerEntry primarybackupServerEntry;
	
	PrimaryBackupManager(
		ServerInfoDescriptor backupInfo,
		ServerInfoDescriptor primaryInfo)
	{
		this.backupInfo = backupInfo;
		this.primaryInfo = primaryInfo;
		
		if (backupInfo != null)
		{
			isPrimary = true;
		}

		if (primaryInfo != null)
		{
			isBackup = true;
		}		
	}
	
	final boolean isPrimary()
	{
		return isPrimary;
	}

	final boolean isBackup()
	{
		return isBackup;
	}

	public final ServerInfoDescriptor getBackupInfo()
	{
		return backupInfo;
	}

	public final ServerInfoDescriptor getPrimaryInfo()
	{
		return primaryInfo;
	}	
	
	public void setBackupEntry(JMSServerEntry2 backupServerEntry)
	{
		this.backupServerEntry = backupServerEntry;
		backupServerEntry.pbManager = this;
	}
	
	public void setPrimaryEntry(JMSServerEntry2 primaryServerEntry)
	{
		this.primaryServerEntry = primaryServerEntry;
		primaryServerEntry.pbManager = this;
	}
	
	public void setFellowServerEntry(JMSFellowServerEntry primarybackupServerEntry)
	{
		this.primarybackupServerEntry = primarybackupServerEntry;
		primarybackupServerEntry.pbManager = this;
	}	
	
	
	public void setPrimaryAlive(boolean value)
	{
		primaryAlive = value;		
	}	
	
	public boolean isPrimaryAlive()
	{
		return primaryAlive;
	}
	
	/**
	 * For a server that is not a backup, a disconnection changes nothing here.
	 */
	public final void notifyDisconnectionFellowServer(Exception ex)
	{
		if ( isBackup )
		{
			primaryAlive = false;						
		}	
	}

	public final void notifyDisconnection(Exception ex)
	{
		if ( isBackup )
		{
			primaryAlive = false;						
		}	
	}

	public JMSServerEntry2 getPrimaryServerEntry()
	{
		return primaryServerEntry;
	}
	
	public JMSServerEntry2 getBackupServerEntry()
	{
		return backupServerEntry;
	}

	public JMSFellowServerEntry getPrimaryBackupServerEntry()
	{
		return primarybackupServerEntry;		
	}	
	
}
