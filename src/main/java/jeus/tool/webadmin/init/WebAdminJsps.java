/*
 * Builds two static lookup tables once, when the class is initialized, keyed by dotted web-admin
 * page names. The static initializer first creates both Hashtables and then registers each page
 * with a pair of puts that use the same key string. The jsps put stores a new ServletDescriptor
 * whose two constructor arguments are both that key. The jspMaps put stores a literal path made
 * from the key: the package prefix "jeus.tool.webadmin.jsps" is dropped, the remaining dots become
 * slashes and ".jsp" is appended. A caller looks up one name in both tables to get the page's
 * descriptor and its path; all access goes through the two public fields.
 */
package jeus.tool.webadmin.init;

import java.util.Hashtable;

import jeus.servlet.deployment.descriptor.ServletDescriptor;

/**
 * Holds only static state and a static initializer, so nothing needs an instance; the first access
 * to either field triggers class initialization, which runs the whole block below before the
 * caller sees the table.
 */
public class WebAdminJsps {

	/**
	 * Maps page name (String) to its ServletDescriptor. It is a raw Hashtable, so get returns
	 * Object and the caller must cast. get on an unknown name returns null, and get(null) throws
	 * NullPointerException. The field is public, static and not final, so any code can replace the
	 * table or add and remove entries. Hashtable synchronizes each single call, but a get here
	 * followed by a get on jspMaps is two separate calls with no lock held between them.
	 */
	public static Hashtable jsps;
	/**
	 * Maps the same page names to path strings that start with "/" and end with ".jsp". It is
	 * filled in step with jsps, one put right after the matching jsps put, so both tables hold the
	 * same key set when initialization ends; a name present in only one table can only result from
	 * changes made outside this block.
	 */
	public static Hashtable jspMaps;

	static {
		// Both tables must exist before the first put below. If these assignments moved after any
		// put, that put would run on a null field, and class initialization would fail with
		// ExceptionInInitializerError. Every later attempt to use the class would then fail with
		// NoClassDefFoundError.
		jsps = new Hashtable();
		// Uses the default Hashtable capacity and load factor, so the table rehashes several times
		// as the four hundred or more entries below go in; this affects only the one-time startup
		// cost, not the contents.
		jspMaps = new Hashtable();
		// Each page is registered by this put plus the jspMaps put that follows, both with an
		// identical key. Worked example: "jeus.tool.webadmin.jsps.DeployPermissionError" loses the
		// prefix, leaving ".DeployPermissionError"; the dot becomes "/" and ".jsp" is appended,
		// giving "/DeployPermissionError.jsp". A fresh descriptor object is built for every key,
		// so no two entries share a descriptor.
		jsps.put(
			"jeus.tool.webadmin.jsps.DeployPermissionError",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.DeployPermissionError",
				"jeus.tool.webadmin.jsps.DeployPermissionError"));
		// The path is a literal, not computed from the key. Each page therefore repeats its name
		// in five strings: three in the jsps put and two here. A one-character slip in this key
		// leaves jsps.get(name) returning a descriptor while jspMaps.get(name) returns null, and
		// nothing fails at startup.
		jspMaps.put(
			"jeus.tool.webadmin.jsps.DeployPermissionError",
			"/DeployPermissionError.jsp");
		// A key with no segment between the prefix and the page name maps to a path directly under
		// "/"; here "JNDITreeInfo" becomes "/JNDITreeInfo.jsp", with its letter case kept exactly.
		jsps.put(
			"jeus.tool.webadmin.jsps.JNDITreeInfo",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.JNDITreeInfo",
				"jeus.tool.webadmin.jsps.JNDITreeInfo"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.JNDITreeInfo",
			"/JNDITreeInfo.jsp");
		// An underscore inside a segment is not a separator: "JNDI_TreeView" keeps it and becomes
		// "/JNDI_TreeView.jsp". The pairs are written in ascending character-code order of key.
		// This key follows "JNDITreeInfo" because '_' (95) has a higher code than 'T' (84).
		jsps.put(
			"jeus.tool.webadmin.jsps.JNDI_TreeView",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.JNDI_TreeView",
				"jeus.tool.webadmin.jsps.JNDI_TreeView"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.JNDI_TreeView",
			"/JNDI_TreeView.jsp");
		// In character-code order uppercase letters come before lowercase ones, so the four root
		// names that start with a capital precede the "common" group. The ordering only helps a
		// reader of the source: a Hashtable does not keep insertion order, so enumerating either
		// table returns entries in hash order.
		jsps.put(
			"jeus.tool.webadmin.jsps.SystemTreeView",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.SystemTreeView",
				"jeus.tool.webadmin.jsps.SystemTreeView"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.SystemTreeView",
			"/SystemTreeView.jsp");
		// First key with a sub-package segment. The segment "common" between the prefix and the
		// page name becomes a directory, so "jeus.tool.webadmin.jsps.common.actionConfirm" maps to
		// "/common/actionConfirm.jsp".
		jsps.put(
			"jeus.tool.webadmin.jsps.common.actionConfirm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.common.actionConfirm",
				"jeus.tool.webadmin.jsps.common.actionConfirm"));
		// Path values are written with a leading "/" and the sub-package as the first directory;
		// every path in this block follows that form, so code that joins these paths to a base
		// needs no extra separator.
		jspMaps.put(
			"jeus.tool.webadmin.jsps.common.actionConfirm",
			"/common/actionConfirm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.common.actionResult",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.common.actionResult",
				"jeus.tool.webadmin.jsps.common.actionResult"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.common.actionResult",
			"/common/actionResult.jsp");
		// "distributePage" and "distributeResult" share a prefix and differ in their last segment.
		// Each has its own pair, so each lookup returns only its own descriptor and path.
		jsps.put(
			"jeus.tool.webadmin.jsps.common.distributePage",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.common.distributePage",
				"jeus.tool.webadmin.jsps.common.distributePage"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.common.distributePage",
			"/common/distributePage.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.common.distributeResult",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.common.distributeResult",
				"jeus.tool.webadmin.jsps.common.distributeResult"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.common.distributeResult",
			"/common/distributeResult.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.common.engineDistributeForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.common.engineDistributeForm",
				"jeus.tool.webadmin.jsps.common.engineDistributeForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.common.engineDistributeForm",
			"/common/engineDistributeForm.jsp");
		// Page names are not required to end in Form, Table or Monitor; "image" is registered
		// exactly like the rest and maps to "/common/image.jsp".
		jsps.put(
			"jeus.tool.webadmin.jsps.common.image",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.common.image",
				"jeus.tool.webadmin.jsps.common.image"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.common.image",
			"/common/image.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.common.statusMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.common.statusMonitorTable",
				"jeus.tool.webadmin.jsps.common.statusMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.common.statusMonitorTable",
			"/common/statusMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.common.statusThresholdDistributePage",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.common.statusThresholdDistributePage",
				"jeus.tool.webadmin.jsps.common.statusThresholdDistributePage"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.common.statusThresholdDistributePage",
			"/common/statusThresholdDistributePage.jsp");
		// "table" is a prefix of "tableSclass" (next pair), yet the two are separate keys.
		// Hashtable matches whole strings by equals and hashCode, never by prefix, so looking up
		// the ".common.table" name never returns the tableSclass entry. In character-code order
		// the shorter name comes first.
		jsps.put(
			"jeus.tool.webadmin.jsps.common.table",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.common.table",
				"jeus.tool.webadmin.jsps.common.table"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.common.table",
			"/common/table.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.common.tableSclass",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.common.tableSclass",
				"jeus.tool.webadmin.jsps.common.tableSclass"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.common.tableSclass",
			"/common/tableSclass.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.common.thresholdDistributeForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.common.thresholdDistributeForm",
				"jeus.tool.webadmin.jsps.common.thresholdDistributeForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.common.thresholdDistributeForm",
			"/common/thresholdDistributeForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.common.uploadFileServer",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.common.uploadFileServer",
				"jeus.tool.webadmin.jsps.common.uploadFileServer"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.common.uploadFileServer",
			"/common/uploadFileServer.jsp");
		// Last entry in the "common" group: "/common/waitingImage.jsp". New pages under this
		// sub-package belong in this run, between the names they sort between, to keep the block
		// readable.
		jsps.put(
			"jeus.tool.webadmin.jsps.common.waitingImage",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.common.waitingImage",
				"jeus.tool.webadmin.jsps.common.waitingImage"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.common.waitingImage",
			"/common/waitingImage.jsp");
		// The "conn_pool" group begins. The underscore in the directory segment is copied through
		// unchanged, giving "/conn_pool/cmMonitorTable.jsp"; only dots are turned into slashes.
		jsps.put(
			"jeus.tool.webadmin.jsps.conn_pool.cmMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.conn_pool.cmMonitorTable",
				"jeus.tool.webadmin.jsps.conn_pool.cmMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.conn_pool.cmMonitorTable",
			"/conn_pool/cmMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.conn_pool.cmsMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.conn_pool.cmsMonitorTable",
				"jeus.tool.webadmin.jsps.conn_pool.cmsMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.conn_pool.cmsMonitorTable",
			"/conn_pool/cmsMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.conn_pool.controlForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.conn_pool.controlForm",
				"jeus.tool.webadmin.jsps.conn_pool.controlForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.conn_pool.controlForm",
			"/conn_pool/controlForm.jsp");
		// "cpjsMonitorTable" comes after "controlForm" because 'p' has a higher code than 'o' at
		// the second character.
		jsps.put(
			"jeus.tool.webadmin.jsps.conn_pool.cpjsMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.conn_pool.cpjsMonitorTable",
				"jeus.tool.webadmin.jsps.conn_pool.cpjsMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.conn_pool.cpjsMonitorTable",
			"/conn_pool/cpjsMonitorTable.jsp");
		// The simple name "monitorTable" also appears under engineContainer and node. Only the
		// full dotted key keeps them apart: "/conn_pool/monitorTable.jsp",
		// "/engineContainer/monitorTable.jsp" and "/node/monitorTable.jsp". If the keys were cut
		// to the last segment, each later put would replace the earlier value, and only the node
		// entry would survive.
		jsps.put(
			"jeus.tool.webadmin.jsps.conn_pool.monitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.conn_pool.monitorTable",
				"jeus.tool.webadmin.jsps.conn_pool.monitorTable"));
		// This put stores the conn_pool path, so a caller that receives "monitorTable" without its
		// package cannot tell which of the three pages it names.
		jspMaps.put(
			"jeus.tool.webadmin.jsps.conn_pool.monitorTable",
			"/conn_pool/monitorTable.jsp");
		// The "ejb_engine" group begins. "activeManageForm" is registered again under node; the
		// two keys differ in their middle segment, so the tables hold two independent entries and
		// two paths.
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.activeManageForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.activeManageForm",
				"jeus.tool.webadmin.jsps.ejb_engine.activeManageForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.activeManageForm",
			"/ejb_engine/activeManageForm.jsp");
		// "beanCoreForm" sorts before "cmfieldsTable" and "coreForm" by plain character codes, not
		// by any grouping of related pages.
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.beanCoreForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.beanCoreForm",
				"jeus.tool.webadmin.jsps.ejb_engine.beanCoreForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.beanCoreForm",
			"/ejb_engine/beanCoreForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.cmfieldsTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.cmfieldsTable",
				"jeus.tool.webadmin.jsps.ejb_engine.cmfieldsTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.cmfieldsTable",
			"/ejb_engine/cmfieldsTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.coreForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.coreForm",
				"jeus.tool.webadmin.jsps.ejb_engine.coreForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.coreForm",
			"/ejb_engine/coreForm.jsp");
		// "cpjMonitor" also exists under engineContainer and servlet_engine, each with its own
		// descriptor. The three paths differ only in their directory:
		// "/ejb_engine/cpjMonitor.jsp", "/engineContainer/cpjMonitor.jsp" and
		// "/servlet_engine/cpjMonitor.jsp".
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.cpjMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.cpjMonitor",
				"jeus.tool.webadmin.jsps.ejb_engine.cpjMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.cpjMonitor",
			"/ejb_engine/cpjMonitor.jsp");
		// "cpjsMonitor" follows "cpjMonitor" because 'M' (77) has a lower code than 's' (115) at
		// the fourth character.
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.cpjsMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.cpjsMonitor",
				"jeus.tool.webadmin.jsps.ejb_engine.cpjsMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.cpjsMonitor",
			"/ejb_engine/cpjsMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.dbForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.dbForm",
				"jeus.tool.webadmin.jsps.ejb_engine.dbForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.dbForm",
			"/ejb_engine/dbForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.deployForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.deployForm",
				"jeus.tool.webadmin.jsps.ejb_engine.deployForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.deployForm",
			"/ejb_engine/deployForm.jsp");
		// "ejbConfig" opens a run of keys that share it as a prefix. Because a string sorts before
		// any longer string that starts with it, the bare name comes before each "ejbConfig_"
		// variant.
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig",
			"/ejb_engine/ejbConfig.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_bak",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_bak",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_bak"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_bak",
			"/ejb_engine/ejbConfig_bak.jsp");
		// Underscores in the page name pass straight into the file name: "ejbConfig_cmfields" maps
		// to "/ejb_engine/ejbConfig_cmfields.jsp". A directory is created only where the key has a
		// dot.
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_cmfields",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_cmfields",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_cmfields"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_cmfields",
			"/ejb_engine/ejbConfig_cmfields.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_db",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_db",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_db"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_db",
			"/ejb_engine/ejbConfig_db.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_deploy",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_deploy",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_deploy"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_deploy",
			"/ejb_engine/ejbConfig_deploy.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_ejb",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_ejb",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_ejb"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_ejb",
			"/ejb_engine/ejbConfig_ejb.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_entity",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_entity",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_entity"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_entity",
			"/ejb_engine/ejbConfig_entity.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_env",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_env",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_env"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_env",
			"/ejb_engine/ejbConfig_env.jsp");
		// "ejbConfig_find_method" has two underscores and still only one directory level,
		// "/ejb_engine/ejbConfig_find_method.jsp", because there is exactly one dot after the
		// prefix.
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_find_method",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_find_method",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_find_method"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_find_method",
			"/ejb_engine/ejbConfig_find_method.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_message_driven",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_message_driven",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_message_driven"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_message_driven",
			"/ejb_engine/ejbConfig_message_driven.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_performance",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_performance",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_performance"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_performance",
			"/ejb_engine/ejbConfig_performance.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_pool",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_pool",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_pool"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_pool",
			"/ejb_engine/ejbConfig_pool.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_resource",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_resource",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_resource"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_resource",
			"/ejb_engine/ejbConfig_resource.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_resource_env",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_resource_env",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_resource_env"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_resource_env",
			"/ejb_engine/ejbConfig_resource_env.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_stateful",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_stateful",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_stateful"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbConfig_stateful",
			"/ejb_engine/ejbConfig_stateful.jsp");
		// "ejbMainConfigForm" comes after every "ejbConfig_" key because 'M' follows 'C' at the
		// fourth character. The underscore after "ejbConfig" never takes part in that comparison.
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbMainConfigForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbMainConfigForm",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbMainConfigForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbMainConfigForm",
			"/ejb_engine/ejbMainConfigForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbMonitor",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbMonitor",
			"/ejb_engine/ejbMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbRefTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejbRefTable",
				"jeus.tool.webadmin.jsps.ejb_engine.ejbRefTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejbRefTable",
			"/ejb_engine/ejbRefTable.jsp");
		// "ejb_engineConfig" sorts after "ejbRefTable" since '_' (95) has a higher code than 'R'
		// (82). The package name "ejb_engine" recurs inside the page name, and both copies stay
		// literal in the path "/ejb_engine/ejb_engineConfig.jsp".
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig",
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig",
			"/ejb_engine/ejb_engineConfig.jsp");
		// Long keys such as this one repeat the same text five times across the pair. The
		// constructor's two arguments are identical to the key here, as in every entry, so a
		// change to one copy has to be made to all of them by hand.
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig_activeManagement",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig_activeManagement",
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig_activeManagement"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig_activeManagement",
			"/ejb_engine/ejb_engineConfig_activeManagement.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig_runtime",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig_runtime",
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig_runtime"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig_runtime",
			"/ejb_engine/ejb_engineConfig_runtime.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig_startup",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig_startup",
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig_startup"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineConfig_startup",
			"/ejb_engine/ejb_engineConfig_startup.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineControl",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineControl",
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineControl"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineControl",
			"/ejb_engine/ejb_engineControl.jsp");
		// "ejb_engineControl_cpjs" sorts after "ejb_engineControl" because it is longer with the
		// same start. The matching monitor pair follows the same pattern at "ejb_engineMonitor"
		// and "ejb_engineMonitor_cpjs".
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineControl_cpjs",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineControl_cpjs",
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineControl_cpjs"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineControl_cpjs",
			"/ejb_engine/ejb_engineControl_cpjs.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineMonitor",
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineMonitor",
			"/ejb_engine/ejb_engineMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineMonitor_cpjs",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineMonitor_cpjs",
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineMonitor_cpjs"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_engineMonitor_cpjs",
			"/ejb_engine/ejb_engineMonitor_cpjs.jsp");
		// "ejb_moduleConfig" and its three underscore variants form their own run after the
		// "ejb_engine..." keys, since 'm' follows 'e' at the fifth character.
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig",
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig",
			"/ejb_engine/ejb_moduleConfig.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig_permission",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig_permission",
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig_permission"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig_permission",
			"/ejb_engine/ejb_moduleConfig_permission.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig_role_assign",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig_role_assign",
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig_role_assign"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig_role_assign",
			"/ejb_engine/ejb_moduleConfig_role_assign.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig_tx_info",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig_tx_info",
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig_tx_info"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleConfig_tx_info",
			"/ejb_engine/ejb_moduleConfig_tx_info.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleMonitor",
				"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.ejb_moduleMonitor",
			"/ejb_engine/ejb_moduleMonitor.jsp");
		// "engineMonitorTable" is registered under four sub-packages: ejb_engine, jms_engine,
		// servlet_engine and ws_engine. The keys differ only in that segment, so each of the four
		// paths is reached only through its full name.
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.engineMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.engineMonitorTable",
				"jeus.tool.webadmin.jsps.ejb_engine.engineMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.engineMonitorTable",
			"/ejb_engine/engineMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.entityForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.entityForm",
				"jeus.tool.webadmin.jsps.ejb_engine.entityForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.entityForm",
			"/ejb_engine/entityForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.envTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.envTable",
				"jeus.tool.webadmin.jsps.ejb_engine.envTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.envTable",
			"/ejb_engine/envTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.findMethodTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.findMethodTable",
				"jeus.tool.webadmin.jsps.ejb_engine.findMethodTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.findMethodTable",
			"/ejb_engine/findMethodTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.messageDrivenForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.messageDrivenForm",
				"jeus.tool.webadmin.jsps.ejb_engine.messageDrivenForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.messageDrivenForm",
			"/ejb_engine/messageDrivenForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.moduleControlForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.moduleControlForm",
				"jeus.tool.webadmin.jsps.ejb_engine.moduleControlForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.moduleControlForm",
			"/ejb_engine/moduleControlForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.moduleMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.moduleMonitorTable",
				"jeus.tool.webadmin.jsps.ejb_engine.moduleMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.moduleMonitorTable",
			"/ejb_engine/moduleMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.monitorForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.monitorForm",
				"jeus.tool.webadmin.jsps.ejb_engine.monitorForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.monitorForm",
			"/ejb_engine/monitorForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.performanceForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.performanceForm",
				"jeus.tool.webadmin.jsps.ejb_engine.performanceForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.performanceForm",
			"/ejb_engine/performanceForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.permissionForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.permissionForm",
				"jeus.tool.webadmin.jsps.ejb_engine.permissionForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.permissionForm",
			"/ejb_engine/permissionForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.poolForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.poolForm",
				"jeus.tool.webadmin.jsps.ejb_engine.poolForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.poolForm",
			"/ejb_engine/poolForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.reloadForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.reloadForm",
				"jeus.tool.webadmin.jsps.ejb_engine.reloadForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.reloadForm",
			"/ejb_engine/reloadForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.resourceEnvRefTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.resourceEnvRefTable",
				"jeus.tool.webadmin.jsps.ejb_engine.resourceEnvRefTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.resourceEnvRefTable",
			"/ejb_engine/resourceEnvRefTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.resourceRefTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.resourceRefTable",
				"jeus.tool.webadmin.jsps.ejb_engine.resourceRefTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.resourceRefTable",
			"/ejb_engine/resourceRefTable.jsp");
		// "result" is the most reused simple name, with separate entries under ejb_engine,
		// engineContainer, jms_engine, node, security and servlet_engine. Each put adds a new key,
		// so none of the six overwrites another.
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.result",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.result",
				"jeus.tool.webadmin.jsps.ejb_engine.result"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.result",
			"/ejb_engine/result.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.roleAssignTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.roleAssignTable",
				"jeus.tool.webadmin.jsps.ejb_engine.roleAssignTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.roleAssignTable",
			"/ejb_engine/roleAssignTable.jsp");
		// "sclassManagerTable" also appears under servlet_engine. The two entries are unrelated in
		// the tables; the only thing they share is the last segment of the key.
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.sclassManagerTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.sclassManagerTable",
				"jeus.tool.webadmin.jsps.ejb_engine.sclassManagerTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.sclassManagerTable",
			"/ejb_engine/sclassManagerTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.securityRoleTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.securityRoleTable",
				"jeus.tool.webadmin.jsps.ejb_engine.securityRoleTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.securityRoleTable",
			"/ejb_engine/securityRoleTable.jsp");
		// "shutdownForm" and, two pairs later, "startupForm" are both repeated under
		// servlet_engine, giving "/ejb_engine/shutdownForm.jsp" and
		// "/servlet_engine/shutdownForm.jsp" as separate paths.
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.shutdownForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.shutdownForm",
				"jeus.tool.webadmin.jsps.ejb_engine.shutdownForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.shutdownForm",
			"/ejb_engine/shutdownForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.startupForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.startupForm",
				"jeus.tool.webadmin.jsps.ejb_engine.startupForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.startupForm",
			"/ejb_engine/startupForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.statefulSessionForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.statefulSessionForm",
				"jeus.tool.webadmin.jsps.ejb_engine.statefulSessionForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.statefulSessionForm",
			"/ejb_engine/statefulSessionForm.jsp");
		// Last ejb_engine entry. Here "txInfoTable" comes after "statefulSessionForm" because 't'
		// follows 's'.
		jsps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.txInfoTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ejb_engine.txInfoTable",
				"jeus.tool.webadmin.jsps.ejb_engine.txInfoTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ejb_engine.txInfoTable",
			"/ejb_engine/txInfoTable.jsp");
		// The "engineContainer" group begins. Mixed case in the directory segment is kept exactly,
		// so the path is "/engineContainer/autoDeployForm.jsp". Lookups are case-sensitive: a key
		// that starts "...jsps.enginecontainer." would not match.
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.autoDeployForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.autoDeployForm",
				"jeus.tool.webadmin.jsps.engineContainer.autoDeployForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.autoDeployForm",
			"/engineContainer/autoDeployForm.jsp");
		// "cmMonitor" and "cmsMonitor" differ by one letter. Because the key string is used whole,
		// a lookup of one never falls back to the other when it is missing; it returns null.
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.cmMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.cmMonitor",
				"jeus.tool.webadmin.jsps.engineContainer.cmMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.cmMonitor",
			"/engineContainer/cmMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.cmsMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.cmsMonitor",
				"jeus.tool.webadmin.jsps.engineContainer.cmsMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.cmsMonitor",
			"/engineContainer/cmsMonitor.jsp");
		// "containerControlForm" sorts between "cmsMonitor" and "cpjMonitor" because 'o' lies
		// between 'm' and 'p' at the second character.
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.containerControlForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.containerControlForm",
				"jeus.tool.webadmin.jsps.engineContainer.containerControlForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.containerControlForm",
			"/engineContainer/containerControlForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.cpjMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.cpjMonitor",
				"jeus.tool.webadmin.jsps.engineContainer.cpjMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.cpjMonitor",
			"/engineContainer/cpjMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.cpjsMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.cpjsMonitor",
				"jeus.tool.webadmin.jsps.engineContainer.cpjsMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.cpjsMonitor",
			"/engineContainer/cpjsMonitor.jsp");
		// "engineContainerConfig" leads a run of six underscore variants that map into the same
		// directory; for example, "engineContainerConfig_autoDeploy" becomes
		// "/engineContainer/engineContainerConfig_autoDeploy.jsp".
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig",
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig",
			"/engineContainer/engineContainerConfig.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_autoDeploy",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_autoDeploy",
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_autoDeploy"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_autoDeploy",
			"/engineContainer/engineContainerConfig_autoDeploy.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_engine",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_engine",
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_engine"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_engine",
			"/engineContainer/engineContainerConfig_engine.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_jmxManager",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_jmxManager",
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_jmxManager"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_jmxManager",
			"/engineContainer/engineContainerConfig_jmxManager.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_resRef",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_resRef",
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_resRef"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_resRef",
			"/engineContainer/engineContainerConfig_resRef.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_transaction",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_transaction",
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_transaction"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_transaction",
			"/engineContainer/engineContainerConfig_transaction.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_userLogging",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_userLogging",
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_userLogging"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerConfig_userLogging",
			"/engineContainer/engineContainerConfig_userLogging.jsp");
		// The control pair "engineContainerControl" and "engineContainerControl_cpjs" follows the
		// same naming as the ejb_engine control pair, yet shares no entry with it; every key is
		// independent.
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerControl",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerControl",
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerControl"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerControl",
			"/engineContainer/engineContainerControl.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerControl_cpjs",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerControl_cpjs",
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerControl_cpjs"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerControl_cpjs",
			"/engineContainer/engineContainerControl_cpjs.jsp");
		// "engineContainerForm" also exists under node. The two descriptors are separate objects
		// built from different key strings.
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerForm",
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerForm",
			"/engineContainer/engineContainerForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor",
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor",
			"/engineContainer/engineContainerMonitor.jsp");
		// The three monitor variants "_cms", "_cpjs" and "_tr" sort by their suffix characters,
		// 'm' < 'p' < 'r' at the second character after the underscore.
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor_cms",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor_cms",
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor_cms"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor_cms",
			"/engineContainer/engineContainerMonitor_cms.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor_cpjs",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor_cpjs",
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor_cpjs"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor_cpjs",
			"/engineContainer/engineContainerMonitor_cpjs.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor_tr",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor_tr",
				"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor_tr"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineContainerMonitor_tr",
			"/engineContainer/engineContainerMonitor_tr.jsp");
		// "engineStartForm" is repeated under node, mapping to
		// "/engineContainer/engineStartForm.jsp" here and "/node/engineStartForm.jsp" there.
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineStartForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineStartForm",
				"jeus.tool.webadmin.jsps.engineContainer.engineStartForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineStartForm",
			"/engineContainer/engineStartForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.engineTable",
				"jeus.tool.webadmin.jsps.engineContainer.engineTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.engineTable",
			"/engineContainer/engineTable.jsp");
		// This name and the three "jmx" forms that follow are all repeated under node with the
		// same simple names, so eight keys share four simple names.
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.jmxMletFileURLsTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.jmxMletFileURLsTable",
				"jeus.tool.webadmin.jsps.engineContainer.jmxMletFileURLsTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.jmxMletFileURLsTable",
			"/engineContainer/jmxMletFileURLsTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.jmxShutdownForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.jmxShutdownForm",
				"jeus.tool.webadmin.jsps.engineContainer.jmxShutdownForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.jmxShutdownForm",
			"/engineContainer/jmxShutdownForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.jmxStartupForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.jmxStartupForm",
				"jeus.tool.webadmin.jsps.engineContainer.jmxStartupForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.jmxStartupForm",
			"/engineContainer/jmxStartupForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.jmxUrlForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.jmxUrlForm",
				"jeus.tool.webadmin.jsps.engineContainer.jmxUrlForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.jmxUrlForm",
			"/engineContainer/jmxUrlForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.monitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.monitorTable",
				"jeus.tool.webadmin.jsps.engineContainer.monitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.monitorTable",
			"/engineContainer/monitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.resRefForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.resRefForm",
				"jeus.tool.webadmin.jsps.engineContainer.resRefForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.resRefForm",
			"/engineContainer/resRefForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.resRefTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.resRefTable",
				"jeus.tool.webadmin.jsps.engineContainer.resRefTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.resRefTable",
			"/engineContainer/resRefTable.jsp");
		// "result" again, here "/engineContainer/result.jsp". Changing the path string in this put
		// affects only this key, not the other "result" entries.
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.result",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.result",
				"jeus.tool.webadmin.jsps.engineContainer.result"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.result",
			"/engineContainer/result.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.trMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.trMonitorTable",
				"jeus.tool.webadmin.jsps.engineContainer.trMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.trMonitorTable",
			"/engineContainer/trMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.transactionForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.transactionForm",
				"jeus.tool.webadmin.jsps.engineContainer.transactionForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.transactionForm",
			"/engineContainer/transactionForm.jsp");
		// Last engineContainer entry. "userLoggingForm" sorts last since 'u' has the highest code
		// among the first letters in this group.
		jsps.put(
			"jeus.tool.webadmin.jsps.engineContainer.userLoggingForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.engineContainer.userLoggingForm",
				"jeus.tool.webadmin.jsps.engineContainer.userLoggingForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.engineContainer.userLoggingForm",
			"/engineContainer/userLoggingForm.jsp");
		// The "error" group has only this entry: "/error/errorMessage.jsp". A sub-package with a
		// single page still gets its own directory, because the path is built from every dot in
		// the key.
		jsps.put(
			"jeus.tool.webadmin.jsps.error.errorMessage",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.error.errorMessage",
				"jeus.tool.webadmin.jsps.error.errorMessage"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.error.errorMessage",
			"/error/errorMessage.jsp");
		// A root-level "index" maps to "/index.jsp". A separate node entry maps to
		// "/node/index.jsp", so the root page is reached only through the key with no middle
		// segment.
		jsps.put(
			"jeus.tool.webadmin.jsps.index",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.index",
				"jeus.tool.webadmin.jsps.index"));
		// The root and node index paths differ only by the "/node" directory, and the keys
		// likewise differ only by ".node", so the two tables stay paired entry by entry.
		jspMaps.put(
			"jeus.tool.webadmin.jsps.index",
			"/index.jsp");
		// The "jms_engine" group begins. "jms_engine" sorts after the root key "index" and before
		// the root key "jndi_index", because the key is compared whole, prefix included, not group
		// by group.
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.clientMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.clientMonitor",
				"jeus.tool.webadmin.jsps.jms_engine.clientMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.clientMonitor",
			"/jms_engine/clientMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.clientMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.clientMonitorTable",
				"jeus.tool.webadmin.jsps.jms_engine.clientMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.clientMonitorTable",
			"/jms_engine/clientMonitorTable.jsp");
		// "connFacConfigTable" and "connFacForm" precede "conn_facMonitor" because 'F' (70) has a
		// lower code than '_' (95) at the fifth character.
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.connFacConfigTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.connFacConfigTable",
				"jeus.tool.webadmin.jsps.jms_engine.connFacConfigTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.connFacConfigTable",
			"/jms_engine/connFacConfigTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.connFacForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.connFacForm",
				"jeus.tool.webadmin.jsps.jms_engine.connFacForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.connFacForm",
			"/jms_engine/connFacForm.jsp");
		// An underscore-split page name inside an underscore-split directory:
		// "jeus.tool.webadmin.jsps.jms_engine.conn_facMonitor" maps to
		// "/jms_engine/conn_facMonitor.jsp". Only the one dot after "jms_engine" becomes a slash.
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.conn_facMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.conn_facMonitor",
				"jeus.tool.webadmin.jsps.jms_engine.conn_facMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.conn_facMonitor",
			"/jms_engine/conn_facMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.datasourceConfigForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.datasourceConfigForm",
				"jeus.tool.webadmin.jsps.jms_engine.datasourceConfigForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.datasourceConfigForm",
			"/jms_engine/datasourceConfigForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.destConfigForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.destConfigForm",
				"jeus.tool.webadmin.jsps.jms_engine.destConfigForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.destConfigForm",
			"/jms_engine/destConfigForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.destConfigTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.destConfigTable",
				"jeus.tool.webadmin.jsps.jms_engine.destConfigTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.destConfigTable",
			"/jms_engine/destConfigTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.destMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.destMonitor",
				"jeus.tool.webadmin.jsps.jms_engine.destMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.destMonitor",
			"/jms_engine/destMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.destMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.destMonitorTable",
				"jeus.tool.webadmin.jsps.jms_engine.destMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.destMonitorTable",
			"/jms_engine/destMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.durableConfigTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.durableConfigTable",
				"jeus.tool.webadmin.jsps.jms_engine.durableConfigTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.durableConfigTable",
			"/jms_engine/durableConfigTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.durableForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.durableForm",
				"jeus.tool.webadmin.jsps.jms_engine.durableForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.durableForm",
			"/jms_engine/durableForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.durableMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.durableMonitor",
				"jeus.tool.webadmin.jsps.jms_engine.durableMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.durableMonitor",
			"/jms_engine/durableMonitor.jsp");
		// One of the four "engineMonitorTable" entries; this one maps to
		// "/jms_engine/engineMonitorTable.jsp".
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.engineMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.engineMonitorTable",
				"jeus.tool.webadmin.jsps.jms_engine.engineMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.engineMonitorTable",
			"/jms_engine/engineMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.generalConfigForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.generalConfigForm",
				"jeus.tool.webadmin.jsps.jms_engine.generalConfigForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.generalConfigForm",
			"/jms_engine/generalConfigForm.jsp");
		// "jms_engineConfig" leads five underscore variants. Their order comes from the first
		// differing letter after "Config_": c, d, d, g, s, with "dest" before "durable" since 'e'
		// < 'u'.
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig",
				"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig",
			"/jms_engine/jms_engineConfig.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_conn_fac",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_conn_fac",
				"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_conn_fac"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_conn_fac",
			"/jms_engine/jms_engineConfig_conn_fac.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_dest",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_dest",
				"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_dest"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_dest",
			"/jms_engine/jms_engineConfig_dest.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_durable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_durable",
				"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_durable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_durable",
			"/jms_engine/jms_engineConfig_durable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_general",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_general",
				"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_general"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_general",
			"/jms_engine/jms_engineConfig_general.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_storage",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_storage",
				"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_storage"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.jms_engineConfig_storage",
			"/jms_engine/jms_engineConfig_storage.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.jms_engineMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.jms_engineMonitor",
				"jeus.tool.webadmin.jsps.jms_engine.jms_engineMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.jms_engineMonitor",
			"/jms_engine/jms_engineMonitor.jsp");
		// "result" for jms_engine, "/jms_engine/result.jsp". It is unaffected by the other
		// "result" entries since Hashtable keys compare whole strings.
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.result",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.result",
				"jeus.tool.webadmin.jsps.jms_engine.result"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.result",
			"/jms_engine/result.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.sspoolMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.sspoolMonitor",
				"jeus.tool.webadmin.jsps.jms_engine.sspoolMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.sspoolMonitor",
			"/jms_engine/sspoolMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.storageConfigForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.storageConfigForm",
				"jeus.tool.webadmin.jsps.jms_engine.storageConfigForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.storageConfigForm",
			"/jms_engine/storageConfigForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.storageConfigTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.storageConfigTable",
				"jeus.tool.webadmin.jsps.jms_engine.storageConfigTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.storageConfigTable",
			"/jms_engine/storageConfigTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.jms_engine.storageDeleteForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jms_engine.storageDeleteForm",
				"jeus.tool.webadmin.jsps.jms_engine.storageDeleteForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jms_engine.storageDeleteForm",
			"/jms_engine/storageDeleteForm.jsp");
		// "jndi_index" sits at the root and maps to "/jndi_index.jsp". It is a separate key from
		// "index"; the shared suffix plays no part in lookup.
		jsps.put(
			"jeus.tool.webadmin.jsps.jndi_index",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.jndi_index",
				"jeus.tool.webadmin.jsps.jndi_index"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.jndi_index",
			"/jndi_index.jsp");
		// A root page: "jeus.tool.webadmin.jsps.login" drops the prefix to ".login", the dot
		// becomes "/" and ".jsp" is appended, giving "/login.jsp".
		jsps.put(
			"jeus.tool.webadmin.jsps.login",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.login",
				"jeus.tool.webadmin.jsps.login"));
		// As with every entry, the path is stored as a string only; no check runs here that a file
		// exists at "/login.jsp", so a wrong literal surfaces only when a caller uses it.
		jspMaps.put(
			"jeus.tool.webadmin.jsps.login",
			"/login.jsp");
		// The "node" group begins and is the largest block. "AppletResult" comes before
		// "activeManageForm" because uppercase 'A' (65) has a lower code than lowercase 'a' (97).
		jsps.put(
			"jeus.tool.webadmin.jsps.node.AppletResult",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.AppletResult",
				"jeus.tool.webadmin.jsps.node.AppletResult"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.AppletResult",
			"/node/AppletResult.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.activeManageForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.activeManageForm",
				"jeus.tool.webadmin.jsps.node.activeManageForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.activeManageForm",
			"/node/activeManageForm.jsp");
		// "appclientDeployForm", "appendNodeForm" and "applicationDeployForm" share "app" and sort
		// by their fourth letters, 'c' < 'e' < 'l'.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.appclientDeployForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.appclientDeployForm",
				"jeus.tool.webadmin.jsps.node.appclientDeployForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.appclientDeployForm",
			"/node/appclientDeployForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.appendNodeForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.appendNodeForm",
				"jeus.tool.webadmin.jsps.node.appendNodeForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.appendNodeForm",
			"/node/appendNodeForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.applicationDeployForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.applicationDeployForm",
				"jeus.tool.webadmin.jsps.node.applicationDeployForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.applicationDeployForm",
			"/node/applicationDeployForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.applicationDeployList",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.applicationDeployList",
				"jeus.tool.webadmin.jsps.node.applicationDeployList"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.applicationDeployList",
			"/node/applicationDeployList.jsp");
		// The "backupDelegate" form and table pair maps into "/node/" along with the later
		// "systemConfig_backupDelegate" entry. The tables do not link the three keys to each
		// other.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.backupDelegateForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.backupDelegateForm",
				"jeus.tool.webadmin.jsps.node.backupDelegateForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.backupDelegateForm",
			"/node/backupDelegateForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.backupDelegateTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.backupDelegateTable",
				"jeus.tool.webadmin.jsps.node.backupDelegateTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.backupDelegateTable",
			"/node/backupDelegateTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.bindDatasourceForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.bindDatasourceForm",
				"jeus.tool.webadmin.jsps.node.bindDatasourceForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.bindDatasourceForm",
			"/node/bindDatasourceForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.bootForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.bootForm",
				"jeus.tool.webadmin.jsps.node.bootForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.bootForm",
			"/node/bootForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.cloneContainerForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.cloneContainerForm",
				"jeus.tool.webadmin.jsps.node.cloneContainerForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.cloneContainerForm",
			"/node/cloneContainerForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.clusterDatasourceForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.clusterDatasourceForm",
				"jeus.tool.webadmin.jsps.node.clusterDatasourceForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.clusterDatasourceForm",
			"/node/clusterDatasourceForm.jsp");
		// "conpropertyForm", "consourceForm" and "consourceTable" follow "clusterDatasourceForm"
		// since 'o' > 'l' at the second character.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.conpropertyForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.conpropertyForm",
				"jeus.tool.webadmin.jsps.node.conpropertyForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.conpropertyForm",
			"/node/conpropertyForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.consourceForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.consourceForm",
				"jeus.tool.webadmin.jsps.node.consourceForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.consourceForm",
			"/node/consourceForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.consourceTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.consourceTable",
				"jeus.tool.webadmin.jsps.node.consourceTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.consourceTable",
			"/node/consourceTable.jsp");
		// "content_frame" sorts after the "consource" keys because 't' > 's' at the fourth
		// character, and it maps to "/node/content_frame.jsp".
		jsps.put(
			"jeus.tool.webadmin.jsps.node.content_frame",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.content_frame",
				"jeus.tool.webadmin.jsps.node.content_frame"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.content_frame",
			"/node/content_frame.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.datapropertyForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.datapropertyForm",
				"jeus.tool.webadmin.jsps.node.datapropertyForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.datapropertyForm",
			"/node/datapropertyForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.datasourceTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.datasourceTable",
				"jeus.tool.webadmin.jsps.node.datasourceTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.datasourceTable",
			"/node/datasourceTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.deployMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.deployMonitor",
				"jeus.tool.webadmin.jsps.node.deployMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.deployMonitor",
			"/node/deployMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.deployTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.deployTable",
				"jeus.tool.webadmin.jsps.node.deployTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.deployTable",
			"/node/deployTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.downForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.downForm",
				"jeus.tool.webadmin.jsps.node.downForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.downForm",
			"/node/downForm.jsp");
		// "earInfo", "earInfoDetail", "earUndeploy" and "earUndeployForm" show the prefix rule
		// twice: each shorter name comes first and is its own key.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.earInfo",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.earInfo",
				"jeus.tool.webadmin.jsps.node.earInfo"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.earInfo",
			"/node/earInfo.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.earInfoDetail",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.earInfoDetail",
				"jeus.tool.webadmin.jsps.node.earInfoDetail"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.earInfoDetail",
			"/node/earInfoDetail.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.earUndeploy",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.earUndeploy",
				"jeus.tool.webadmin.jsps.node.earUndeploy"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.earUndeploy",
			"/node/earUndeploy.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.earUndeployForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.earUndeployForm",
				"jeus.tool.webadmin.jsps.node.earUndeployForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.earUndeployForm",
			"/node/earUndeployForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.ejbDeployForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.ejbDeployForm",
				"jeus.tool.webadmin.jsps.node.ejbDeployForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.ejbDeployForm",
			"/node/ejbDeployForm.jsp");
		// "engineContainerForm" under node, separate from the engineContainer entry of the same
		// simple name. Each lookup returns its own descriptor object.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.engineContainerForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.engineContainerForm",
				"jeus.tool.webadmin.jsps.node.engineContainerForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.engineContainerForm",
			"/node/engineContainerForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.engineContainerTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.engineContainerTable",
				"jeus.tool.webadmin.jsps.node.engineContainerTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.engineContainerTable",
			"/node/engineContainerTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.engineStartForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.engineStartForm",
				"jeus.tool.webadmin.jsps.node.engineStartForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.engineStartForm",
			"/node/engineStartForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.exitForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.exitForm",
				"jeus.tool.webadmin.jsps.node.exitForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.exitForm",
			"/node/exitForm.jsp");
		// A long run of "ext..." keys follows, differing only by short infixes. Each infix is part
		// of the key, so mixing up two of them across a jsps put and its jspMaps put would not
		// fail at startup; it would leave one key with a descriptor and another with a path.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extLocalXaQcfForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extLocalXaQcfForm",
				"jeus.tool.webadmin.jsps.node.extLocalXaQcfForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extLocalXaQcfForm",
			"/node/extLocalXaQcfForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extLocalXaTcfForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extLocalXaTcfForm",
				"jeus.tool.webadmin.jsps.node.extLocalXaTcfForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extLocalXaTcfForm",
			"/node/extLocalXaTcfForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extQForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extQForm",
				"jeus.tool.webadmin.jsps.node.extQForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extQForm",
			"/node/extQForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extQcfForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extQcfForm",
				"jeus.tool.webadmin.jsps.node.extQcfForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extQcfForm",
			"/node/extQcfForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extSonicLocalXaQcfForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extSonicLocalXaQcfForm",
				"jeus.tool.webadmin.jsps.node.extSonicLocalXaQcfForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extSonicLocalXaQcfForm",
			"/node/extSonicLocalXaQcfForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extSonicLocalXaTcfForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extSonicLocalXaTcfForm",
				"jeus.tool.webadmin.jsps.node.extSonicLocalXaTcfForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extSonicLocalXaTcfForm",
			"/node/extSonicLocalXaTcfForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extSonicQForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extSonicQForm",
				"jeus.tool.webadmin.jsps.node.extSonicQForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extSonicQForm",
			"/node/extSonicQForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extSonicQcfForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extSonicQcfForm",
				"jeus.tool.webadmin.jsps.node.extSonicQcfForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extSonicQcfForm",
			"/node/extSonicQcfForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extSonicTForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extSonicTForm",
				"jeus.tool.webadmin.jsps.node.extSonicTForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extSonicTForm",
			"/node/extSonicTForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extSonicTcfForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extSonicTcfForm",
				"jeus.tool.webadmin.jsps.node.extSonicTcfForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extSonicTcfForm",
			"/node/extSonicTcfForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extSonicXaQcfForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extSonicXaQcfForm",
				"jeus.tool.webadmin.jsps.node.extSonicXaQcfForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extSonicXaQcfForm",
			"/node/extSonicXaQcfForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extSonicXaTcfForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extSonicXaTcfForm",
				"jeus.tool.webadmin.jsps.node.extSonicXaTcfForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extSonicXaTcfForm",
			"/node/extSonicXaTcfForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extTForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extTForm",
				"jeus.tool.webadmin.jsps.node.extTForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extTForm",
			"/node/extTForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extTcfForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extTcfForm",
				"jeus.tool.webadmin.jsps.node.extTcfForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extTcfForm",
			"/node/extTcfForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extTmaxForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extTmaxForm",
				"jeus.tool.webadmin.jsps.node.extTmaxForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extTmaxForm",
			"/node/extTmaxForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extXaQcfForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extXaQcfForm",
				"jeus.tool.webadmin.jsps.node.extXaQcfForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extXaQcfForm",
			"/node/extXaQcfForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extXaTcfForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extXaTcfForm",
				"jeus.tool.webadmin.jsps.node.extXaTcfForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extXaTcfForm",
			"/node/extXaTcfForm.jsp");
		// "extsourceTable" and "extsourceTmaxIbm" come after every "extX..." key because lowercase
		// 's' has a higher code than every uppercase letter used in the earlier infixes.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extsourceTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extsourceTable",
				"jeus.tool.webadmin.jsps.node.extsourceTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extsourceTable",
			"/node/extsourceTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.extsourceTmaxIbm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.extsourceTmaxIbm",
				"jeus.tool.webadmin.jsps.node.extsourceTmaxIbm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.extsourceTmaxIbm",
			"/node/extsourceTmaxIbm.jsp");
		// The node "index" maps to "/node/index.jsp". Removing the ".node" segment from this key
		// would collide with the root "index" put, and this later put would replace the root
		// entry's descriptor.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.index",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.index",
				"jeus.tool.webadmin.jsps.node.index"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.index",
			"/node/index.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.jarUploadForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.jarUploadForm",
				"jeus.tool.webadmin.jsps.node.jarUploadForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.jarUploadForm",
			"/node/jarUploadForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.jarUploadFormApplet",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.jarUploadFormApplet",
				"jeus.tool.webadmin.jsps.node.jarUploadFormApplet"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.jarUploadFormApplet",
			"/node/jarUploadFormApplet.jsp");
		// These four "jmx" entries repeat the simple names of the engineContainer ones, so
		// "/engineContainer/jmxUrlForm.jsp" and "/node/jmxUrlForm.jsp" are both registered.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.jmxMletFileURLsTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.jmxMletFileURLsTable",
				"jeus.tool.webadmin.jsps.node.jmxMletFileURLsTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.jmxMletFileURLsTable",
			"/node/jmxMletFileURLsTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.jmxShutdownForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.jmxShutdownForm",
				"jeus.tool.webadmin.jsps.node.jmxShutdownForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.jmxShutdownForm",
			"/node/jmxShutdownForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.jmxStartupForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.jmxStartupForm",
				"jeus.tool.webadmin.jsps.node.jmxStartupForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.jmxStartupForm",
			"/node/jmxStartupForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.jmxUrlForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.jmxUrlForm",
				"jeus.tool.webadmin.jsps.node.jmxUrlForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.jmxUrlForm",
			"/node/jmxUrlForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.jndiTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.jndiTable",
				"jeus.tool.webadmin.jsps.node.jndiTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.jndiTable",
			"/node/jndiTable.jsp");
		// "jndi_info" and "jndi_tree" sort after "jndiTable" since '_' has a higher code than 'T'.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.jndi_info",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.jndi_info",
				"jeus.tool.webadmin.jsps.node.jndi_info"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.jndi_info",
			"/node/jndi_info.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.jndi_tree",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.jndi_tree",
				"jeus.tool.webadmin.jsps.node.jndi_tree"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.jndi_tree",
			"/node/jndi_tree.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.mailpropertyForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.mailpropertyForm",
				"jeus.tool.webadmin.jsps.node.mailpropertyForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.mailpropertyForm",
			"/node/mailpropertyForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.mailsourceForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.mailsourceForm",
				"jeus.tool.webadmin.jsps.node.mailsourceForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.mailsourceForm",
			"/node/mailsourceForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.mailsourceTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.mailsourceTable",
				"jeus.tool.webadmin.jsps.node.mailsourceTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.mailsourceTable",
			"/node/mailsourceTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.monitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.monitorTable",
				"jeus.tool.webadmin.jsps.node.monitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.monitorTable",
			"/node/monitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.namingServerForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.namingServerForm",
				"jeus.tool.webadmin.jsps.node.namingServerForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.namingServerForm",
			"/node/namingServerForm.jsp");
		// "nodeConfig" leads seven underscore variants. Among them, "nodeConfig_sessionRouter"
		// precedes "nodeConfig_sessionRouterConfig" because it is a prefix of the longer name.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeConfig",
				"jeus.tool.webadmin.jsps.node.nodeConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig",
			"/node/nodeConfig.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_activeManagement",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeConfig_activeManagement",
				"jeus.tool.webadmin.jsps.node.nodeConfig_activeManagement"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_activeManagement",
			"/node/nodeConfig_activeManagement.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_cloneContainer",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeConfig_cloneContainer",
				"jeus.tool.webadmin.jsps.node.nodeConfig_cloneContainer"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_cloneContainer",
			"/node/nodeConfig_cloneContainer.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_engine",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeConfig_engine",
				"jeus.tool.webadmin.jsps.node.nodeConfig_engine"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_engine",
			"/node/nodeConfig_engine.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_engineContainer",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeConfig_engineContainer",
				"jeus.tool.webadmin.jsps.node.nodeConfig_engineContainer"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_engineContainer",
			"/node/nodeConfig_engineContainer.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_jmxManager",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeConfig_jmxManager",
				"jeus.tool.webadmin.jsps.node.nodeConfig_jmxManager"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_jmxManager",
			"/node/nodeConfig_jmxManager.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_sessionManager",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeConfig_sessionManager",
				"jeus.tool.webadmin.jsps.node.nodeConfig_sessionManager"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_sessionManager",
			"/node/nodeConfig_sessionManager.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_sessionRouter",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeConfig_sessionRouter",
				"jeus.tool.webadmin.jsps.node.nodeConfig_sessionRouter"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_sessionRouter",
			"/node/nodeConfig_sessionRouter.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_sessionRouterConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeConfig_sessionRouterConfig",
				"jeus.tool.webadmin.jsps.node.nodeConfig_sessionRouterConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeConfig_sessionRouterConfig",
			"/node/nodeConfig_sessionRouterConfig.jsp");
		// "nodeControl_..." keys come after every "nodeConfig_..." key, since 't' > 'f' at the
		// sixth character. Their order among themselves follows the letter after the underscore:
		// a, b, b, d, d, e, s.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeControl_appendNode",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeControl_appendNode",
				"jeus.tool.webadmin.jsps.node.nodeControl_appendNode"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeControl_appendNode",
			"/node/nodeControl_appendNode.jsp");
		// "nodeControl_bindDatasource" comes before "nodeControl_boot" because 'i' < 'o' at the
		// second letter after the underscore.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeControl_bindDatasource",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeControl_bindDatasource",
				"jeus.tool.webadmin.jsps.node.nodeControl_bindDatasource"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeControl_bindDatasource",
			"/node/nodeControl_bindDatasource.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeControl_boot",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeControl_boot",
				"jeus.tool.webadmin.jsps.node.nodeControl_boot"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeControl_boot",
			"/node/nodeControl_boot.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeControl_datasource",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeControl_datasource",
				"jeus.tool.webadmin.jsps.node.nodeControl_datasource"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeControl_datasource",
			"/node/nodeControl_datasource.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeControl_down",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeControl_down",
				"jeus.tool.webadmin.jsps.node.nodeControl_down"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeControl_down",
			"/node/nodeControl_down.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeControl_exit",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeControl_exit",
				"jeus.tool.webadmin.jsps.node.nodeControl_exit"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeControl_exit",
			"/node/nodeControl_exit.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeControl_startEngine",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeControl_startEngine",
				"jeus.tool.webadmin.jsps.node.nodeControl_startEngine"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeControl_startEngine",
			"/node/nodeControl_startEngine.jsp");
		// The "nodeDeploy_" run maps five variants into "/node/"; for example,
		// "nodeDeploy_servlet" gives "/node/nodeDeploy_servlet.jsp".
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeDeploy_appclient",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeDeploy_appclient",
				"jeus.tool.webadmin.jsps.node.nodeDeploy_appclient"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeDeploy_appclient",
			"/node/nodeDeploy_appclient.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeDeploy_application",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeDeploy_application",
				"jeus.tool.webadmin.jsps.node.nodeDeploy_application"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeDeploy_application",
			"/node/nodeDeploy_application.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeDeploy_ejb",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeDeploy_ejb",
				"jeus.tool.webadmin.jsps.node.nodeDeploy_ejb"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeDeploy_ejb",
			"/node/nodeDeploy_ejb.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeDeploy_rar",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeDeploy_rar",
				"jeus.tool.webadmin.jsps.node.nodeDeploy_rar"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeDeploy_rar",
			"/node/nodeDeploy_rar.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeDeploy_servlet",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeDeploy_servlet",
				"jeus.tool.webadmin.jsps.node.nodeDeploy_servlet"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeDeploy_servlet",
			"/node/nodeDeploy_servlet.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeDownConfirm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeDownConfirm",
				"jeus.tool.webadmin.jsps.node.nodeDownConfirm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeDownConfirm",
			"/node/nodeDownConfirm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeForm",
				"jeus.tool.webadmin.jsps.node.nodeForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeForm",
			"/node/nodeForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeMonitor",
				"jeus.tool.webadmin.jsps.node.nodeMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeMonitor",
			"/node/nodeMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.nodeTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.nodeTable",
				"jeus.tool.webadmin.jsps.node.nodeTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.nodeTable",
			"/node/nodeTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.rarDeployForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.rarDeployForm",
				"jeus.tool.webadmin.jsps.node.rarDeployForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.rarDeployForm",
			"/node/rarDeployForm.jsp");
		// "result", "result_deploy" and "result_undeploy" follow the prefix rule. The bare node
		// result is a different key from the five other "result" entries in this block.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.result",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.result",
				"jeus.tool.webadmin.jsps.node.result"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.result",
			"/node/result.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.result_deploy",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.result_deploy",
				"jeus.tool.webadmin.jsps.node.result_deploy"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.result_deploy",
			"/node/result_deploy.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.result_undeploy",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.result_undeploy",
				"jeus.tool.webadmin.jsps.node.result_undeploy"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.result_undeploy",
			"/node/result_undeploy.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.securityManagerForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.securityManagerForm",
				"jeus.tool.webadmin.jsps.node.securityManagerForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.securityManagerForm",
			"/node/securityManagerForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.servletDeployForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.servletDeployForm",
				"jeus.tool.webadmin.jsps.node.servletDeployForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.servletDeployForm",
			"/node/servletDeployForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.sessionManagerForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.sessionManagerForm",
				"jeus.tool.webadmin.jsps.node.sessionManagerForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.sessionManagerForm",
			"/node/sessionManagerForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.sessionManagerTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.sessionManagerTable",
				"jeus.tool.webadmin.jsps.node.sessionManagerTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.sessionManagerTable",
			"/node/sessionManagerTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.sessionRouterConfigForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.sessionRouterConfigForm",
				"jeus.tool.webadmin.jsps.node.sessionRouterConfigForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.sessionRouterConfigForm",
			"/node/sessionRouterConfigForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.sessionRouterForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.sessionRouterForm",
				"jeus.tool.webadmin.jsps.node.sessionRouterForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.sessionRouterForm",
			"/node/sessionRouterForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.sessionRouterTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.sessionRouterTable",
				"jeus.tool.webadmin.jsps.node.sessionRouterTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.sessionRouterTable",
			"/node/sessionRouterTable.jsp");
		// "setting" comes after the "sessionRouter" keys because 't' > 's' at the third character.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.setting",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.setting",
				"jeus.tool.webadmin.jsps.node.setting"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.setting",
			"/node/setting.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.startForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.startForm",
				"jeus.tool.webadmin.jsps.node.startForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.startForm",
			"/node/startForm.jsp");
		// "systemConfig" leads eight underscore variants, ordered by the first letter after the
		// underscore: b, c, d, e, m, n, s, u.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.systemConfig",
				"jeus.tool.webadmin.jsps.node.systemConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig",
			"/node/systemConfig.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_backupDelegate",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.systemConfig_backupDelegate",
				"jeus.tool.webadmin.jsps.node.systemConfig_backupDelegate"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_backupDelegate",
			"/node/systemConfig_backupDelegate.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_consource",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.systemConfig_consource",
				"jeus.tool.webadmin.jsps.node.systemConfig_consource"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_consource",
			"/node/systemConfig_consource.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_datasource",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.systemConfig_datasource",
				"jeus.tool.webadmin.jsps.node.systemConfig_datasource"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_datasource",
			"/node/systemConfig_datasource.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_extsource",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.systemConfig_extsource",
				"jeus.tool.webadmin.jsps.node.systemConfig_extsource"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_extsource",
			"/node/systemConfig_extsource.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_mailsource",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.systemConfig_mailsource",
				"jeus.tool.webadmin.jsps.node.systemConfig_mailsource"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_mailsource",
			"/node/systemConfig_mailsource.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_naming",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.systemConfig_naming",
				"jeus.tool.webadmin.jsps.node.systemConfig_naming"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_naming",
			"/node/systemConfig_naming.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_securityManager",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.systemConfig_securityManager",
				"jeus.tool.webadmin.jsps.node.systemConfig_securityManager"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_securityManager",
			"/node/systemConfig_securityManager.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_urlsource",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.systemConfig_urlsource",
				"jeus.tool.webadmin.jsps.node.systemConfig_urlsource"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.systemConfig_urlsource",
			"/node/systemConfig_urlsource.jsp");
		// "systemControl_monitorSetting" follows the "systemConfig_" run since 't' > 'f', and it
		// precedes "systemMonitor" since 'C' < 'M'.
		jsps.put(
			"jeus.tool.webadmin.jsps.node.systemControl_monitorSetting",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.systemControl_monitorSetting",
				"jeus.tool.webadmin.jsps.node.systemControl_monitorSetting"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.systemControl_monitorSetting",
			"/node/systemControl_monitorSetting.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.systemMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.systemMonitor",
				"jeus.tool.webadmin.jsps.node.systemMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.systemMonitor",
			"/node/systemMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.systemMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.systemMonitorTable",
				"jeus.tool.webadmin.jsps.node.systemMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.systemMonitorTable",
			"/node/systemMonitorTable.jsp");
		// "systemMonitor", "systemMonitorTable" and "systemMonitor_allservlet" sort as prefix,
		// then 'T' (84), then '_' (95).
		jsps.put(
			"jeus.tool.webadmin.jsps.node.systemMonitor_allservlet",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.systemMonitor_allservlet",
				"jeus.tool.webadmin.jsps.node.systemMonitor_allservlet"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.systemMonitor_allservlet",
			"/node/systemMonitor_allservlet.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.tongapplicationDeployForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.tongapplicationDeployForm",
				"jeus.tool.webadmin.jsps.node.tongapplicationDeployForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.tongapplicationDeployForm",
			"/node/tongapplicationDeployForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.tool_setting_form",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.tool_setting_form",
				"jeus.tool.webadmin.jsps.node.tool_setting_form"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.tool_setting_form",
			"/node/tool_setting_form.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.urlsourceForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.urlsourceForm",
				"jeus.tool.webadmin.jsps.node.urlsourceForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.urlsourceForm",
			"/node/urlsourceForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.node.urlsourceTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.urlsourceTable",
				"jeus.tool.webadmin.jsps.node.urlsourceTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.urlsourceTable",
			"/node/urlsourceTable.jsp");
		// Last node entry: "version" maps to "/node/version.jsp".
		jsps.put(
			"jeus.tool.webadmin.jsps.node.version",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.node.version",
				"jeus.tool.webadmin.jsps.node.version"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.node.version",
			"/node/version.jsp");
		// A root page, "/permissionError.jsp". It is not the same key as the capitalized
		// "DeployPermissionError" root entry; both the wording and the case differ.
		jsps.put(
			"jeus.tool.webadmin.jsps.permissionError",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.permissionError",
				"jeus.tool.webadmin.jsps.permissionError"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.permissionError",
			"/permissionError.jsp");
		// The "security" group begins. Its keys come in parallel families for acl, group, role and
		// user, each a separate set of entries.
		jsps.put(
			"jeus.tool.webadmin.jsps.security.aclControl",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.aclControl",
				"jeus.tool.webadmin.jsps.security.aclControl"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.aclControl",
			"/security/aclControl.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.aclForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.aclForm",
				"jeus.tool.webadmin.jsps.security.aclForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.aclForm",
			"/security/aclForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.aclListForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.aclListForm",
				"jeus.tool.webadmin.jsps.security.aclListForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.aclListForm",
			"/security/aclListForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.aclMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.aclMonitor",
				"jeus.tool.webadmin.jsps.security.aclMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.aclMonitor",
			"/security/aclMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.aclsControl",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.aclsControl",
				"jeus.tool.webadmin.jsps.security.aclsControl"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.aclsControl",
			"/security/aclsControl.jsp");
		// "aclsControl" and its "_delete", "_modify", "_save" variants follow "aclMonitor" because
		// lowercase 's' (115) has a higher code than 'M' (77). The same three suffixes repeat for
		// groups, roles and users.
		jsps.put(
			"jeus.tool.webadmin.jsps.security.aclsControl_delete",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.aclsControl_delete",
				"jeus.tool.webadmin.jsps.security.aclsControl_delete"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.aclsControl_delete",
			"/security/aclsControl_delete.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.aclsControl_modify",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.aclsControl_modify",
				"jeus.tool.webadmin.jsps.security.aclsControl_modify"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.aclsControl_modify",
			"/security/aclsControl_modify.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.aclsControl_save",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.aclsControl_save",
				"jeus.tool.webadmin.jsps.security.aclsControl_save"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.aclsControl_save",
			"/security/aclsControl_save.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.aclsMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.aclsMonitor",
				"jeus.tool.webadmin.jsps.security.aclsMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.aclsMonitor",
			"/security/aclsMonitor.jsp");
		// The "add...Form" keys come after all "acl..." keys since 'd' > 'c' at the second
		// character. "addACLForm" precedes "addGroupForm" because 'A' < 'G'.
		jsps.put(
			"jeus.tool.webadmin.jsps.security.addACLForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.addACLForm",
				"jeus.tool.webadmin.jsps.security.addACLForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.addACLForm",
			"/security/addACLForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.addGroupForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.addGroupForm",
				"jeus.tool.webadmin.jsps.security.addGroupForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.addGroupForm",
			"/security/addGroupForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.addRoleForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.addRoleForm",
				"jeus.tool.webadmin.jsps.security.addRoleForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.addRoleForm",
			"/security/addRoleForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.addUserForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.addUserForm",
				"jeus.tool.webadmin.jsps.security.addUserForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.addUserForm",
			"/security/addUserForm.jsp");
		// The "delete...Form" run maps four forms, for example "deleteUserForm" to
		// "/security/deleteUserForm.jsp". Each is registered independently of the matching "add"
		// and "modify" forms.
		jsps.put(
			"jeus.tool.webadmin.jsps.security.deleteACLForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.deleteACLForm",
				"jeus.tool.webadmin.jsps.security.deleteACLForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.deleteACLForm",
			"/security/deleteACLForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.deleteGroupForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.deleteGroupForm",
				"jeus.tool.webadmin.jsps.security.deleteGroupForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.deleteGroupForm",
			"/security/deleteGroupForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.deleteRoleForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.deleteRoleForm",
				"jeus.tool.webadmin.jsps.security.deleteRoleForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.deleteRoleForm",
			"/security/deleteRoleForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.deleteUserForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.deleteUserForm",
				"jeus.tool.webadmin.jsps.security.deleteUserForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.deleteUserForm",
			"/security/deleteUserForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.groupForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.groupForm",
				"jeus.tool.webadmin.jsps.security.groupForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.groupForm",
			"/security/groupForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.groupListForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.groupListForm",
				"jeus.tool.webadmin.jsps.security.groupListForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.groupListForm",
			"/security/groupListForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.groupMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.groupMonitor",
				"jeus.tool.webadmin.jsps.security.groupMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.groupMonitor",
			"/security/groupMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.groupsControl",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.groupsControl",
				"jeus.tool.webadmin.jsps.security.groupsControl"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.groupsControl",
			"/security/groupsControl.jsp");
		// "groupsControl_delete" is a different key from the "deleteGroupForm" entry above; the
		// tables keep no relation between names that share words.
		jsps.put(
			"jeus.tool.webadmin.jsps.security.groupsControl_delete",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.groupsControl_delete",
				"jeus.tool.webadmin.jsps.security.groupsControl_delete"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.groupsControl_delete",
			"/security/groupsControl_delete.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.groupsControl_modify",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.groupsControl_modify",
				"jeus.tool.webadmin.jsps.security.groupsControl_modify"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.groupsControl_modify",
			"/security/groupsControl_modify.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.groupsControl_save",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.groupsControl_save",
				"jeus.tool.webadmin.jsps.security.groupsControl_save"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.groupsControl_save",
			"/security/groupsControl_save.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.groupsMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.groupsMonitor",
				"jeus.tool.webadmin.jsps.security.groupsMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.groupsMonitor",
			"/security/groupsMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.modifyACLForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.modifyACLForm",
				"jeus.tool.webadmin.jsps.security.modifyACLForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.modifyACLForm",
			"/security/modifyACLForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.modifyGroupForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.modifyGroupForm",
				"jeus.tool.webadmin.jsps.security.modifyGroupForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.modifyGroupForm",
			"/security/modifyGroupForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.modifyRoleForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.modifyRoleForm",
				"jeus.tool.webadmin.jsps.security.modifyRoleForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.modifyRoleForm",
			"/security/modifyRoleForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.modifyUserForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.modifyUserForm",
				"jeus.tool.webadmin.jsps.security.modifyUserForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.modifyUserForm",
			"/security/modifyUserForm.jsp");
		// "result" under security, "/security/result.jsp". It sorts after the "modify..." keys
		// since 'r' > 'm'.
		jsps.put(
			"jeus.tool.webadmin.jsps.security.result",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.result",
				"jeus.tool.webadmin.jsps.security.result"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.result",
			"/security/result.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.roleForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.roleForm",
				"jeus.tool.webadmin.jsps.security.roleForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.roleForm",
			"/security/roleForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.roleListForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.roleListForm",
				"jeus.tool.webadmin.jsps.security.roleListForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.roleListForm",
			"/security/roleListForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.roleMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.roleMonitor",
				"jeus.tool.webadmin.jsps.security.roleMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.roleMonitor",
			"/security/roleMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.rolesControl",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.rolesControl",
				"jeus.tool.webadmin.jsps.security.rolesControl"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.rolesControl",
			"/security/rolesControl.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.rolesControl_delete",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.rolesControl_delete",
				"jeus.tool.webadmin.jsps.security.rolesControl_delete"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.rolesControl_delete",
			"/security/rolesControl_delete.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.rolesControl_modify",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.rolesControl_modify",
				"jeus.tool.webadmin.jsps.security.rolesControl_modify"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.rolesControl_modify",
			"/security/rolesControl_modify.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.rolesControl_save",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.rolesControl_save",
				"jeus.tool.webadmin.jsps.security.rolesControl_save"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.rolesControl_save",
			"/security/rolesControl_save.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.rolesMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.rolesMonitor",
				"jeus.tool.webadmin.jsps.security.rolesMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.rolesMonitor",
			"/security/rolesMonitor.jsp");
		// "saveForm" is also registered under servlet_engine, giving "/security/saveForm.jsp" and
		// "/servlet_engine/saveForm.jsp" as two independent entries.
		jsps.put(
			"jeus.tool.webadmin.jsps.security.saveForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.saveForm",
				"jeus.tool.webadmin.jsps.security.saveForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.saveForm",
			"/security/saveForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.securityMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.securityMonitor",
				"jeus.tool.webadmin.jsps.security.securityMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.securityMonitor",
			"/security/securityMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.securityTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.securityTable",
				"jeus.tool.webadmin.jsps.security.securityTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.securityTable",
			"/security/securityTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.userForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.userForm",
				"jeus.tool.webadmin.jsps.security.userForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.userForm",
			"/security/userForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.userListForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.userListForm",
				"jeus.tool.webadmin.jsps.security.userListForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.userListForm",
			"/security/userListForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.userMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.userMonitor",
				"jeus.tool.webadmin.jsps.security.userMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.userMonitor",
			"/security/userMonitor.jsp");
		// The "usersControl" family mirrors the acl, group and role families. Its four keys start
		// with "users", so they sort after "userMonitor" ('s' > 'M').
		jsps.put(
			"jeus.tool.webadmin.jsps.security.usersControl",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.usersControl",
				"jeus.tool.webadmin.jsps.security.usersControl"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.usersControl",
			"/security/usersControl.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.usersControl_delete",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.usersControl_delete",
				"jeus.tool.webadmin.jsps.security.usersControl_delete"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.usersControl_delete",
			"/security/usersControl_delete.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.usersControl_modify",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.usersControl_modify",
				"jeus.tool.webadmin.jsps.security.usersControl_modify"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.usersControl_modify",
			"/security/usersControl_modify.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.usersControl_save",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.usersControl_save",
				"jeus.tool.webadmin.jsps.security.usersControl_save"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.usersControl_save",
			"/security/usersControl_save.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.security.usersMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.security.usersMonitor",
				"jeus.tool.webadmin.jsps.security.usersMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.security.usersMonitor",
			"/security/usersMonitor.jsp");
		// The "servlet_engine" group begins. Its last put is followed by "servletmonitor", because
		// '_' (95) has a lower code than 'm' (109) at the eighth character.
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.allowedServerConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.allowedServerConfig",
				"jeus.tool.webadmin.jsps.servlet_engine.allowedServerConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.allowedServerConfig",
			"/servlet_engine/allowedServerConfig.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cgConfigForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cgConfigForm",
				"jeus.tool.webadmin.jsps.servlet_engine.cgConfigForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cgConfigForm",
			"/servlet_engine/cgConfigForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cgConfigTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cgConfigTable",
				"jeus.tool.webadmin.jsps.servlet_engine.cgConfigTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cgConfigTable",
			"/servlet_engine/cgConfigTable.jsp");
		// The "cg_..." keys sort after "cgConfigForm" and "cgConfigTable" since '_' > 'C'. The
		// underscore after "cg" stays in the file name, giving
		// "/servlet_engine/cg_connectorMonitorTable.jsp".
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cg_connectorMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cg_connectorMonitorTable",
				"jeus.tool.webadmin.jsps.servlet_engine.cg_connectorMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cg_connectorMonitorTable",
			"/servlet_engine/cg_connectorMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cg_contextMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cg_contextMonitorTable",
				"jeus.tool.webadmin.jsps.servlet_engine.cg_contextMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cg_contextMonitorTable",
			"/servlet_engine/cg_contextMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cg_sessionMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cg_sessionMonitorTable",
				"jeus.tool.webadmin.jsps.servlet_engine.cg_sessionMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cg_sessionMonitorTable",
			"/servlet_engine/cg_sessionMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.commandForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.commandForm",
				"jeus.tool.webadmin.jsps.servlet_engine.commandForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.commandForm",
			"/servlet_engine/commandForm.jsp");
		// "connectorConfig" and "connectorConfig_form" are a prefix pair. The later
		// "connector_backupform" sorts after "connectorTable" because '_' > 'T' right after
		// "connector".
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connectorConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.connectorConfig",
				"jeus.tool.webadmin.jsps.servlet_engine.connectorConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connectorConfig",
			"/servlet_engine/connectorConfig.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connectorConfig_form",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.connectorConfig_form",
				"jeus.tool.webadmin.jsps.servlet_engine.connectorConfig_form"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connectorConfig_form",
			"/servlet_engine/connectorConfig_form.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connectorInfo",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.connectorInfo",
				"jeus.tool.webadmin.jsps.servlet_engine.connectorInfo"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connectorInfo",
			"/servlet_engine/connectorInfo.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connectorModifyForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.connectorModifyForm",
				"jeus.tool.webadmin.jsps.servlet_engine.connectorModifyForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connectorModifyForm",
			"/servlet_engine/connectorModifyForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connectorMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.connectorMonitor",
				"jeus.tool.webadmin.jsps.servlet_engine.connectorMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connectorMonitor",
			"/servlet_engine/connectorMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connectorMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.connectorMonitorTable",
				"jeus.tool.webadmin.jsps.servlet_engine.connectorMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connectorMonitorTable",
			"/servlet_engine/connectorMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connectorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.connectorTable",
				"jeus.tool.webadmin.jsps.servlet_engine.connectorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connectorTable",
			"/servlet_engine/connectorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connector_backupform",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.connector_backupform",
				"jeus.tool.webadmin.jsps.servlet_engine.connector_backupform"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connector_backupform",
			"/servlet_engine/connector_backupform.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connector_webToB_backupform",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.connector_webToB_backupform",
				"jeus.tool.webadmin.jsps.servlet_engine.connector_webToB_backupform"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.connector_webToB_backupform",
			"/servlet_engine/connector_webToB_backupform.jsp");
		// "contextConfig" starts the context keys. "contextGroupModifyForm" and
		// "contextGroupTable" use a capital G, so they come before the "context_group..." keys
		// that use an underscore.
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.contextConfig",
				"jeus.tool.webadmin.jsps.servlet_engine.contextConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextConfig",
			"/servlet_engine/contextConfig.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextConfig_form",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.contextConfig_form",
				"jeus.tool.webadmin.jsps.servlet_engine.contextConfig_form"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextConfig_form",
			"/servlet_engine/contextConfig_form.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextGroupModifyForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.contextGroupModifyForm",
				"jeus.tool.webadmin.jsps.servlet_engine.contextGroupModifyForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextGroupModifyForm",
			"/servlet_engine/contextGroupModifyForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextGroupTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.contextGroupTable",
				"jeus.tool.webadmin.jsps.servlet_engine.contextGroupTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextGroupTable",
			"/servlet_engine/contextGroupTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextInfo",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.contextInfo",
				"jeus.tool.webadmin.jsps.servlet_engine.contextInfo"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextInfo",
			"/servlet_engine/contextInfo.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextModifyForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.contextModifyForm",
				"jeus.tool.webadmin.jsps.servlet_engine.contextModifyForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextModifyForm",
			"/servlet_engine/contextModifyForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.contextMonitor",
				"jeus.tool.webadmin.jsps.servlet_engine.contextMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextMonitor",
			"/servlet_engine/contextMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.contextMonitorTable",
				"jeus.tool.webadmin.jsps.servlet_engine.contextMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextMonitorTable",
			"/servlet_engine/contextMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.contextTable",
				"jeus.tool.webadmin.jsps.servlet_engine.contextTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.contextTable",
			"/servlet_engine/contextTable.jsp");
		// "context_groupConfig_" leads a long run that maps into a single directory. Despite two
		// underscores, "context_groupConfig_connector" has only one dot after the prefix, so its
		// path is "/servlet_engine/context_groupConfig_connector.jsp".
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_connector",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_connector",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_connector"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_connector",
			"/servlet_engine/context_groupConfig_connector.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_context",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_context",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_context"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_context",
			"/servlet_engine/context_groupConfig_context.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_cookie",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_cookie",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_cookie"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_cookie",
			"/servlet_engine/context_groupConfig_cookie.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_general",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_general",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_general"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_general",
			"/servlet_engine/context_groupConfig_general.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_jspengine",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_jspengine",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_jspengine"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_jspengine",
			"/servlet_engine/context_groupConfig_jspengine.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_logging",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_logging",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_logging"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_logging",
			"/servlet_engine/context_groupConfig_logging.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_manage",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_manage",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_manage"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_manage",
			"/servlet_engine/context_groupConfig_manage.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_session_deprecated",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_session_deprecated",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_session_deprecated"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_session_deprecated",
			"/servlet_engine/context_groupConfig_session_deprecated.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_virtualhost",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_virtualhost",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_virtualhost"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupConfig_virtualhost",
			"/servlet_engine/context_groupConfig_virtualhost.jsp");
		// "context_groupControl" and its suffixes follow the config run ('t' > 'f').
		// "context_groupControl_context_group" is the longest of these and still one directory
		// deep.
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl",
			"/servlet_engine/context_groupControl.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl_connector",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl_connector",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl_connector"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl_connector",
			"/servlet_engine/context_groupControl_connector.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl_context",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl_context",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl_context"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl_context",
			"/servlet_engine/context_groupControl_context.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl_context_group",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl_context_group",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl_context_group"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupControl_context_group",
			"/servlet_engine/context_groupControl_context_group.jsp");
		// The "context_groupMonitor" keys come after the control keys since 'M' > 'C', and their
		// suffixes order as connector before session.
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupMonitor",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupMonitor",
			"/servlet_engine/context_groupMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupMonitor_connector",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupMonitor_connector",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupMonitor_connector"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupMonitor_connector",
			"/servlet_engine/context_groupMonitor_connector.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupMonitor_session",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupMonitor_session",
				"jeus.tool.webadmin.jsps.servlet_engine.context_groupMonitor_session"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.context_groupMonitor_session",
			"/servlet_engine/context_groupMonitor_session.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cookieConfigForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cookieConfigForm",
				"jeus.tool.webadmin.jsps.servlet_engine.cookieConfigForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cookieConfigForm",
			"/servlet_engine/cookieConfigForm.jsp");
		// One of the three "cpjMonitor" entries. Its servlet_engine key maps to
		// "/servlet_engine/cpjMonitor.jsp".
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpjMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cpjMonitor",
				"jeus.tool.webadmin.jsps.servlet_engine.cpjMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpjMonitor",
			"/servlet_engine/cpjMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpjsMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cpjsMonitor",
				"jeus.tool.webadmin.jsps.servlet_engine.cpjsMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpjsMonitor",
			"/servlet_engine/cpjsMonitor.jsp");
		// "cpwConfig", "cpwConfigForm", "cpwForm", "cpwMonitor" and "cpwMonitorTable", then
		// "cpwsControlForm" and "cpwsMonitor". The "cpws" names come last because 's' outranks
		// every uppercase letter after "cpw".
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpwConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cpwConfig",
				"jeus.tool.webadmin.jsps.servlet_engine.cpwConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpwConfig",
			"/servlet_engine/cpwConfig.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpwConfigForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cpwConfigForm",
				"jeus.tool.webadmin.jsps.servlet_engine.cpwConfigForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpwConfigForm",
			"/servlet_engine/cpwConfigForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpwForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cpwForm",
				"jeus.tool.webadmin.jsps.servlet_engine.cpwForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpwForm",
			"/servlet_engine/cpwForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpwMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cpwMonitor",
				"jeus.tool.webadmin.jsps.servlet_engine.cpwMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpwMonitor",
			"/servlet_engine/cpwMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpwMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cpwMonitorTable",
				"jeus.tool.webadmin.jsps.servlet_engine.cpwMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpwMonitorTable",
			"/servlet_engine/cpwMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpwsControlForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cpwsControlForm",
				"jeus.tool.webadmin.jsps.servlet_engine.cpwsControlForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpwsControlForm",
			"/servlet_engine/cpwsControlForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpwsMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.cpwsMonitor",
				"jeus.tool.webadmin.jsps.servlet_engine.cpwsMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.cpwsMonitor",
			"/servlet_engine/cpwsMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.customeHeaderForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.customeHeaderForm",
				"jeus.tool.webadmin.jsps.servlet_engine.customeHeaderForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.customeHeaderForm",
			"/servlet_engine/customeHeaderForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.dbConnPoolTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.dbConnPoolTable",
				"jeus.tool.webadmin.jsps.servlet_engine.dbConnPoolTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.dbConnPoolTable",
			"/servlet_engine/dbConnPoolTable.jsp");
		// The servlet_engine "engineMonitorTable" has "_cpws" and "_webt" variants, each a
		// separate key. A lookup of the bare name returns only the bare entry.
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.engineMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.engineMonitorTable",
				"jeus.tool.webadmin.jsps.servlet_engine.engineMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.engineMonitorTable",
			"/servlet_engine/engineMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.engineMonitorTable_cpws",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.engineMonitorTable_cpws",
				"jeus.tool.webadmin.jsps.servlet_engine.engineMonitorTable_cpws"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.engineMonitorTable_cpws",
			"/servlet_engine/engineMonitorTable_cpws.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.engineMonitorTable_webt",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.engineMonitorTable_webt",
				"jeus.tool.webadmin.jsps.servlet_engine.engineMonitorTable_webt"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.engineMonitorTable_webt",
			"/servlet_engine/engineMonitorTable_webt.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.jspEngineConfigForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.jspEngineConfigForm",
				"jeus.tool.webadmin.jsps.servlet_engine.jspEngineConfigForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.jspEngineConfigForm",
			"/servlet_engine/jspEngineConfigForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.listenerIdConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.listenerIdConfig",
				"jeus.tool.webadmin.jsps.servlet_engine.listenerIdConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.listenerIdConfig",
			"/servlet_engine/listenerIdConfig.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.loggingConfigForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.loggingConfigForm",
				"jeus.tool.webadmin.jsps.servlet_engine.loggingConfigForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.loggingConfigForm",
			"/servlet_engine/loggingConfigForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.manageConfigForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.manageConfigForm",
				"jeus.tool.webadmin.jsps.servlet_engine.manageConfigForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.manageConfigForm",
			"/servlet_engine/manageConfigForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.monitoringIntvControlForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.monitoringIntvControlForm",
				"jeus.tool.webadmin.jsps.servlet_engine.monitoringIntvControlForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.monitoringIntvControlForm",
			"/servlet_engine/monitoringIntvControlForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.restartForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.restartForm",
				"jeus.tool.webadmin.jsps.servlet_engine.restartForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.restartForm",
			"/servlet_engine/restartForm.jsp");
		// "result" and "result_cgconfig" follow the prefix rule. This is the last of the six
		// "result" entries in the block.
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.result",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.result",
				"jeus.tool.webadmin.jsps.servlet_engine.result"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.result",
			"/servlet_engine/result.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.result_cgconfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.result_cgconfig",
				"jeus.tool.webadmin.jsps.servlet_engine.result_cgconfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.result_cgconfig",
			"/servlet_engine/result_cgconfig.jsp");
		// The servlet_engine "saveForm" is kept apart from the security one only by the
		// ".servlet_engine." segment of its key.
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.saveForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.saveForm",
				"jeus.tool.webadmin.jsps.servlet_engine.saveForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.saveForm",
			"/servlet_engine/saveForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.sclassManagerTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.sclassManagerTable",
				"jeus.tool.webadmin.jsps.servlet_engine.sclassManagerTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.sclassManagerTable",
			"/servlet_engine/sclassManagerTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servletMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servletMonitor",
				"jeus.tool.webadmin.jsps.servlet_engine.servletMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servletMonitor",
			"/servlet_engine/servletMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servletMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servletMonitorTable",
				"jeus.tool.webadmin.jsps.servlet_engine.servletMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servletMonitorTable",
			"/servlet_engine/servletMonitorTable.jsp");
		// "servlet_engineConfig" leads five underscore variants. Its ".servlet_engine" package
		// segment and its page-name prefix are the same text, so the path repeats it:
		// "/servlet_engine/servlet_engineConfig.jsp".
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig",
			"/servlet_engine/servlet_engineConfig.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_context_group",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_context_group",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_context_group"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_context_group",
			"/servlet_engine/servlet_engineConfig_context_group.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_cpw",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_cpw",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_cpw"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_cpw",
			"/servlet_engine/servlet_engineConfig_cpw.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_session",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_session",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_session"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_session",
			"/servlet_engine/servlet_engineConfig_session.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_startup",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_startup",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_startup"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_startup",
			"/servlet_engine/servlet_engineConfig_startup.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_webcontainer",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_webcontainer",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_webcontainer"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineConfig_webcontainer",
			"/servlet_engine/servlet_engineConfig_webcontainer.jsp");
		// The control run adds suffixes "_cpjs", "_cpws", "_restart" and "_save", ordered by their
		// letters after the underscore (c, c, r, s), with 'j' < 'w' deciding the first two.
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl",
			"/servlet_engine/servlet_engineControl.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_cpjs",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_cpjs",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_cpjs"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_cpjs",
			"/servlet_engine/servlet_engineControl_cpjs.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_cpws",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_cpws",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_cpws"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_cpws",
			"/servlet_engine/servlet_engineControl_cpws.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_restart",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_restart",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_restart"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_restart",
			"/servlet_engine/servlet_engineControl_restart.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_save",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_save",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_save"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineControl_save",
			"/servlet_engine/servlet_engineControl_save.jsp");
		// The monitor run has suffixes "_cpjs", "_cpws", "_session" and "_webt". Each adds a
		// distinct key, although their paths share the "/servlet_engine/servlet_engineMonitor"
		// start.
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor",
			"/servlet_engine/servlet_engineMonitor.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_cpjs",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_cpjs",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_cpjs"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_cpjs",
			"/servlet_engine/servlet_engineMonitor_cpjs.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_cpws",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_cpws",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_cpws"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_cpws",
			"/servlet_engine/servlet_engineMonitor_cpws.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_session",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_session",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_session"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_session",
			"/servlet_engine/servlet_engineMonitor_session.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_webt",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_webt",
				"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_webt"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.servlet_engineMonitor_webt",
			"/servlet_engine/servlet_engineMonitor_webt.jsp");
		// "sessionInfo", "sessionInfoTable" and "sessionInfo_old" sort as prefix, then 'T', then
		// '_', the same way as the other triples above.
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.sessionInfo",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.sessionInfo",
				"jeus.tool.webadmin.jsps.servlet_engine.sessionInfo"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.sessionInfo",
			"/servlet_engine/sessionInfo.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.sessionInfoTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.sessionInfoTable",
				"jeus.tool.webadmin.jsps.servlet_engine.sessionInfoTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.sessionInfoTable",
			"/servlet_engine/sessionInfoTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.sessionInfo_old",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.sessionInfo_old",
				"jeus.tool.webadmin.jsps.servlet_engine.sessionInfo_old"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.sessionInfo_old",
			"/servlet_engine/sessionInfo_old.jsp");
		// "shutdownForm" and "startupForm" under servlet_engine match the ejb_engine simple names;
		// only the package segment separates the entries.
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.shutdownForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.shutdownForm",
				"jeus.tool.webadmin.jsps.servlet_engine.shutdownForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.shutdownForm",
			"/servlet_engine/shutdownForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.startupForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.startupForm",
				"jeus.tool.webadmin.jsps.servlet_engine.startupForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.startupForm",
			"/servlet_engine/startupForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.threadStatusTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.threadStatusTable",
				"jeus.tool.webadmin.jsps.servlet_engine.threadStatusTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.threadStatusTable",
			"/servlet_engine/threadStatusTable.jsp");
		// The "virtualHost..." run places "virtualHostAddForm" before "virtualHostForm" because
		// 'A' < 'F'.
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.virtualHostAddForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.virtualHostAddForm",
				"jeus.tool.webadmin.jsps.servlet_engine.virtualHostAddForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.virtualHostAddForm",
			"/servlet_engine/virtualHostAddForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.virtualHostForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.virtualHostForm",
				"jeus.tool.webadmin.jsps.servlet_engine.virtualHostForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.virtualHostForm",
			"/servlet_engine/virtualHostForm.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.virtualHostTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.virtualHostTable",
				"jeus.tool.webadmin.jsps.servlet_engine.virtualHostTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.virtualHostTable",
			"/servlet_engine/virtualHostTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.webcontainerConfigForm",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servlet_engine.webcontainerConfigForm",
				"jeus.tool.webadmin.jsps.servlet_engine.webcontainerConfigForm"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servlet_engine.webcontainerConfigForm",
			"/servlet_engine/webcontainerConfigForm.jsp");
		// The "servletmonitor" group uses all-lowercase names such as "allmonitortable", copied
		// exactly into "/servletmonitor/allmonitortable.jsp". A lookup with different
		// capitalization returns null.
		jsps.put(
			"jeus.tool.webadmin.jsps.servletmonitor.allmonitortable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servletmonitor.allmonitortable",
				"jeus.tool.webadmin.jsps.servletmonitor.allmonitortable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servletmonitor.allmonitortable",
			"/servletmonitor/allmonitortable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servletmonitor.monitorSetting",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servletmonitor.monitorSetting",
				"jeus.tool.webadmin.jsps.servletmonitor.monitorSetting"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servletmonitor.monitorSetting",
			"/servletmonitor/monitorSetting.jsp");
		// "servletAllMonitorTable" follows "monitorSetting" because lowercase 's' > 'm'. It is a
		// different key from "allmonitortable" in the same group.
		jsps.put(
			"jeus.tool.webadmin.jsps.servletmonitor.servletAllMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servletmonitor.servletAllMonitorTable",
				"jeus.tool.webadmin.jsps.servletmonitor.servletAllMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servletmonitor.servletAllMonitorTable",
			"/servletmonitor/servletAllMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.servletmonitor.thresholdSetting",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.servletmonitor.thresholdSetting",
				"jeus.tool.webadmin.jsps.servletmonitor.thresholdSetting"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.servletmonitor.thresholdSetting",
			"/servletmonitor/thresholdSetting.jsp");
		// The "ws_engine" group sorts last of all, since "ws" follows every other name after the
		// prefix. Its "engineMonitorTable" is the fourth entry with that simple name.
		jsps.put(
			"jeus.tool.webadmin.jsps.ws_engine.engineMonitorTable",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ws_engine.engineMonitorTable",
				"jeus.tool.webadmin.jsps.ws_engine.engineMonitorTable"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ws_engine.engineMonitorTable",
			"/ws_engine/engineMonitorTable.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ws_engine.ws_engineConfig",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ws_engine.ws_engineConfig",
				"jeus.tool.webadmin.jsps.ws_engine.ws_engineConfig"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ws_engine.ws_engineConfig",
			"/ws_engine/ws_engineConfig.jsp");
		jsps.put(
			"jeus.tool.webadmin.jsps.ws_engine.ws_engineControl",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ws_engine.ws_engineControl",
				"jeus.tool.webadmin.jsps.ws_engine.ws_engineControl"));
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ws_engine.ws_engineControl",
			"/ws_engine/ws_engineControl.jsp");
		// Last pair in the block. No key repeats in this initializer, so every put added an entry,
		// and each table ends with one entry per page under identical key sets.
		jsps.put(
			"jeus.tool.webadmin.jsps.ws_engine.ws_engineMonitor",
			new ServletDescriptor(
				"jeus.tool.webadmin.jsps.ws_engine.ws_engineMonitor",
				"jeus.tool.webadmin.jsps.ws_engine.ws_engineMonitor"));
		// After this put the static initializer returns and class initialization completes; from
		// then on the tables change only if code elsewhere writes to them through the public
		// fields.
		jspMaps.put(
			"jeus.tool.webadmin.jsps.ws_engine.ws_engineMonitor",
			"/ws_engine/ws_engineMonitor.jsp");
	}
}
