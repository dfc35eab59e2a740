package jeus.tool.builder.tree;

import java.util.EventListener;

import javax.management.ObjectName;

/**
 * This JEUSTreeListener is to be called by JEUSTree. When a module is started,
 * stopped or undeployed from the tree's popup menu, JEUSTree will call the
 * method in this listener.
 * 
 * 
 */
public interface JEUSTreeListener extends EventListener {
	/**
	 * When fired from the popup menu, this is called before the tree refreshes the module's nodes.
	 */
	void startModule(ObjectName objectName);

	void stopModule(ObjectName objectName);

	void undeployModule(ObjectName objectName);
}
