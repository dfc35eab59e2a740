/*
 * Callbacks through which frames and panels ask their host to show, add, remove or clear
 * AdminMainPanel views, or replace its element mapping.
 */
package jeus.tool.manager.adminui;

import jeus.tool.manager.common.ElementMapTable;

public interface AdminContainer {
	public void setFront(AdminMainPanel newPanel);
	public void setNewMapping(ElementMapTable newElementMapTable);
	public void addNewComponent(AdminMainPanel newComponent);
	public void deleteComponent(AdminMainPanel component);
	public void clear();
}
