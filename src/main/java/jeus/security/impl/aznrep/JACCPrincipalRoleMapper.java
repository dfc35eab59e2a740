/*
 * Receives a role PermissionMap to map principals to roles per JACC context id.
 */
package jeus.security.impl.aznrep;

import jeus.security.base.PermissionMap;

public interface JACCPrincipalRoleMapper {

  public void addPrincipalRoleMapping(PermissionMap pMap, String contextID);
}
