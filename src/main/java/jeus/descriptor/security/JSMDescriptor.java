/*
 * Holds the security manager's configuration: map infos for authentication and for user, role and
 * resource lookups, cache sizes and lifetimes, file realm and certificate settings, and LDAP and
 * security database info. The constructor creates one default MapInfo for authentication and three
 * separate default MapInfos for the other lookups. setRealmType replaces all of these with a
 * single MapInfo of the given type, so afterwards getUserMapInfo, getRoleMapInfo,
 * getResourceMapInfo and the only element of getAuthMapInfos all return the same object. A change
 * made through any one of them shows in the others.
 */
package jeus.descriptor.security;

import java.io.Serializable;
import java.util.Vector;

import jeus.security.acl.MapInfo;
import jeus.security.acl.ldap.LDAPInfo;
import jeus.tool.admin.config.SecurityDBInfo;

public class JSMDescriptor implements Serializable {
	Vector authMapInfos;
	private MapInfo userMapInfo;
	private MapInfo roleMapInfo;
	private MapInfo resourceMapInfo;
	/**
	 * Each cache defaults to a size of 1361 and a time of 30 * 1000 = 30000. The units of the time
	 * are not fixed here.
	 */
	private int principalRoleCacheSize = 1361;
	private long principalRoleCacheTime = 30 * 1000;
	private int principalResourceCacheSize = 1361;
	private long principalResourceCacheTime = 30 * 1000;
	private int authFailureCacheSize = 1361;
	private long authFailureCacheTime = 30 * 1000;
	private String certificateFileName = "";
	private String certificateFilePass = "";
	private String fileRealmName = "file-realm.xml";
	/**
	 * Null until setLDAPInfo is called. The security DB info, by contrast, starts as a new default
	 * object.
	 */
	private LDAPInfo ldapInfo = null;
	private SecurityDBInfo sdbInfo = new SecurityDBInfo();
	
	public Vector primarys = null;
	
	public JSMDescriptor() {
		primarys = new Vector();
		authMapInfos = new Vector();
		authMapInfos.add(new MapInfo());
		
		userMapInfo = new MapInfo();
		roleMapInfo = new MapInfo();
		resourceMapInfo = new MapInfo();
	}

	public void setRealmType(String realmType) {
		MapInfo mapInfo = new MapInfo();
		mapInfo.setMapType(realmType);
		// Clearing first means the list always holds exactly one entry after this call, whatever
		// it held before.
		authMapInfos.clear();
		authMapInfos.add(mapInfo);
		
		userMapInfo = mapInfo;
		roleMapInfo = mapInfo;
		resourceMapInfo = mapInfo;
	}

	public String getRealmType() {
		// Reads from the user map. Before any setRealmType call this is the type of the default
		// MapInfo, not of the auth map.
		return userMapInfo.getMapType();
	}

	public Vector getAuthMapInfos() {
		return authMapInfos;
	}
	
	/**
	 * Searches from the end, so if several entries share a type, the last one added wins. If
	 * nothing matches, the loop ends on index 0 and returns that entry instead of null. An empty
	 * list returns null.
	 */
	public MapInfo getAuthMapInfo(String mapType) {
		MapInfo mapInfo = null;
		for(int i = authMapInfos.size()-1 ;  i >= 0 ;  i--) {
			mapInfo = (MapInfo)authMapInfos.elementAt(i);
			if(mapInfo.getMapType().equals(mapType))
				break;
		}
		return mapInfo;
	}

	public MapInfo getUserMapInfo() {
		return userMapInfo;
	}

	public MapInfo getRoleMapInfo() {
		return roleMapInfo;
	}

	public MapInfo getResourceMapInfo() {
		return resourceMapInfo;
	}

	public void setFileRealmName(String name) {
		fileRealmName = name;
	}

	public String getFileRealmName() {
		return fileRealmName;
	}

	public void setSecurityDBInfo(SecurityDBInfo sdb) {
		sdbInfo = sdb;
	}

	public SecurityDBInfo getSecurityDBInfo() {
		return sdbInfo;
	}

	public void setLDAPInfo(LDAPInfo ldapInfo) {
		this.ldapInfo = ldapInfo;
	}

	public LDAPInfo getLDAPInfo() {
		return ldapInfo;
	}

	public void setPrincipalResourceCacheSize(int size) {
		principalResourceCacheSize = size;
	}

	public int getPrincipalResourceCacheSize() {
		return principalResourceCacheSize;
	}

	public void setPrincipalResourceCacheTime(long time) {
		principalResourceCacheTime = time;
	}

	public long getPrincipalResourceCacheTime() {
		return principalResourceCacheTime;
	}

	public void setPrincipalRoleCacheSize(int size) {
		principalRoleCacheSize = size;
	}

	public int getPrincipalRoleCacheSize() {
		return principalRoleCacheSize;
	}

	public void setPrincipalRoleCacheTime(long time) {
		principalRoleCacheTime = time;
	}

	public long getPrincipalRoleCacheTime() {
		return principalRoleCacheTime;
	}

	public void setAuthFailureCacheSize(int size) {
		authFailureCacheSize = size;
	}

	public int getAuthFailureCacheSize() {
		return authFailureCacheSize;
	}

	public void setAuthFailureCacheTime(long time) {
		authFailureCacheTime = time;
	}

	public long getAuthFailureCacheTime() {
		return authFailureCacheTime;
	}
}
