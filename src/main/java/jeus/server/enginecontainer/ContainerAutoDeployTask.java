/*
 * A timer task that polls an auto-deploy directory and deploys or undeploys application archives
 * as files appear, change or vanish. On each tick, run lists the directory and compares each
 * file's last-modified time with the times stored in deployedModuleMap and deployedFailMap. It
 * first undeploys removed files, then deploys new or changed ones. deployAddedFiles picks a target
 * by suffix: .ear goes to the engine container, .jar to the EJB engine found through JNDI, and
 * .war to the web engine after extraction into a workspace directory. The three maps persist
 * across ticks and hold full paths as keys.
 */
package jeus.server.enginecontainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.Vector;

import javax.naming.InitialContext;

import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.jeusserver.EARDescriptor;
import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.ejb.ejbserver.EJBServerController;
import jeus.ejb.util.FileUtil;
import jeus.servlet.common.WebContainerControl;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.tool.deployment.ApplicationDeployManager;
import jeus.tool.deployment.WEBDeployManager;
import jeus.util.JeusProperties;
import jeus.util.Logger;

/**
 * EngineContainerAutoDeployement daemon Task
 *
 */
public class ContainerAutoDeployTask extends TimerTask {
	private File autoDeployPath;
	/**
	 * Maps a module path to the last-modified Date it had when its deploy threw; run retries that
	 * path only after this time changes, so an unchanged broken archive is not redeployed on every
	 * tick.
	 */
	private HashMap deployedFailMap = new HashMap();
	/**
	 * Maps each deployed module path to its last-modified Date at deploy time; run uses it to spot
	 * both files that changed and files that disappeared.
	 */
	private HashMap deployedModuleMap = new HashMap();
	/**
	 * Maps a .war path to the context name taken from its descriptor, because undeployContext is
	 * keyed by context name rather than by file.
	 */
	private HashMap contextNameMap = new HashMap();
	private EngineContainer container;
	/**
	 * The value "_NULL" is replaced on first EAR or WAR deploy by the web engine's first context
	 * group name, or by "NULL" when no web engine runs; later files then reuse the resolved value.
	 */
	private String contextGroup;
	private boolean isFastDeploy = false;
	private static String fs = JeusProperties.fs;
	private String property_path = JeusProperties.JEUS_AUTO_DEPLOY_DEFAULT_PATH
			+ fs + "standard.property";

	public ContainerAutoDeployTask(EngineContainerDescriptor desc,
			EngineContainer container) {
		// Creates the directory when absent so that run has a directory to list.
		autoDeployPath = new File(desc.getAutoDeployPath());
		if (!autoDeployPath.exists()) {
			autoDeployPath.mkdirs();
		}
		contextGroup = desc.getAutoDeployContextGroup();
		isFastDeploy = desc.isFastAutoDeploy();
		this.container = container;
	}

	/**
	 * Each entry is a full path built by run; failures are caught per file, so one bad archive
	 * does not stop the others. A file with any other suffix matches no branch but is still
	 * recorded in deployedModuleMap.
	 */
	private void deployAddedFiles(String[] moduleFileList) {
		for (int i = 0; i < moduleFileList.length; i++) {
			try {
				if (moduleFileList[i].endsWith(".ear")) {
					if (contextGroup.equals("_NULL")) {
						if (StartThread.webContainer != null) {
							Vector result = WebContainerManager.ENGINE_CONTROLLER
									.getContextGroupNames();
							contextGroup = (String) result.get(0);
						} else {
							contextGroup = "NULL";
						}
					}
					EARDescriptor earD = ApplicationDeployManager
							.getEARDescriptorFromEAR(moduleFileList[i],
											contextGroup);
					container.deploy(earD, isFastDeploy);
				} else if (moduleFileList[i].endsWith(".jar")) {
					InitialContext ctx = new InitialContext();
					if (StartThread.ejbContainer != null) {
						EJBServerController ejbConStub = (EJBServerController) ctx
								.lookup(StartThread.ejbContainer);
						// Workspace directory is
						// JEUS_EAR_HOME/<containerName>/.workspace/<module>; for
						// ".../autodeploy/shop.jar" the jar is copied to
						// .../.workspace/shop/shop.jar and the descriptor is read from that copy.
						String ejb_home = JeusProperties.JEUS_EAR_HOME + fs
								+ EngineContainer.containerName + fs
								+ ".workspace" + fs + getModuleName(moduleFileList[i]);
						FileUtil.copyFile(moduleFileList[i], ejb_home + fs
								+ getModuleName(moduleFileList[i]) + ".jar");
						String ejb_jar_path = ejb_home + fs
								+ getModuleName(moduleFileList[i]) + ".jar";
						EJBModDescriptor moduleD = EJBModuleDescriptor
								.toEJBModDescriptorFromJar(ejb_jar_path,
														   property_path);
						// The descriptor's module name must equal the file's base name, because
						// undeployRemovedFiles undeploys a jar by the name derived from its file
						// path.
						if (!moduleD.getModuleName().equals(getModuleName(moduleFileList[i])))
							throw new Exception("[ContainerAutoDeployTask] module-name in descriptor["
									+ moduleD.getModuleName()
									+ "] is not matched with jar-file name["
									+ moduleFileList[i] + "]");
						moduleD.setJarPath(ejb_jar_path);
						moduleD.setFullPath(ejb_jar_path);
						moduleD.validate();
						ejbConStub.deploy(moduleD, isFastDeploy, false);
					} else {
						// The file still reaches the deployedModuleMap put below, so it counts as
						// deployed and is not tried again until its modification time changes.
						Logger.log("[ContainerAutoDeployTask] ejb engine is not running ", 0);
					}
				} else if (moduleFileList[i].endsWith(".war")) {
					InitialContext ctx = new InitialContext();
					if (contextGroup.equals("_NULL")) {
						if (StartThread.webContainer != null) {
							Vector result = WebContainerManager.ENGINE_CONTROLLER.getContextGroupNames();
							contextGroup = (String) result.get(0);
						} else {
							contextGroup = "NULL";
						}
					}
					if (StartThread.webContainer != null) {
						WebContainerControl webConStub = (WebContainerControl) ctx.lookup(StartThread.webContainer);
						String warPath = JeusProperties.JEUS_EAR_HOME + fs + EngineContainer.containerName + fs
								+ ".workspace" + fs + getModuleName(moduleFileList[i]);
						// Any existing WEB-INF/.warjspwork under the workspace is deleted before
						// the archive is extracted over it.
						File warFile = new File(warPath + fs + "WEB-INF" + fs + ".warjspwork");
						if (warFile.exists()) {
							FileUtil.delete(warFile);
						}
						FileUtil.extractJar(moduleFileList[i], null, warPath);
						ContextDescriptor ctxDesc = WEBDeployManager
								.getContextDescriptorFromWarForAuto(moduleFileList[i], warPath, property_path, null);
						ctxDesc.setEarDeploy(false);
						ctxDesc.setWarDeploy(true);
						WebAppDescriptor webDesc = WEBDeployManager.getWebAppDescriptorFromWar(moduleFileList[i]);
						webConStub.deployContext(contextGroup, ctxDesc, webDesc);
						// Stored so that undeployRemovedFiles can later undeploy this war by
						// context name.
						contextNameMap.put(moduleFileList[i], ctxDesc.getContextName());
					} else {
						Logger.log("[ContainerAutoDeployTask] servlet engine is not running ", 0);
					}
				}
				deployedModuleMap.put(moduleFileList[i],
						new Date(new File(moduleFileList[i]).lastModified()));
			} catch (Throwable e) {
				deployedFailMap.put(moduleFileList[i], new Date(new File(
						moduleFileList[i]).lastModified()));
				Logger.log("[ContainerAutoDeployTask] fail to deploy ["
						+ moduleFileList[i] + "] : ", e, 0);
			}
		}
	}

	/**
	 * Entries come from deployedModuleMap keys. The finally block removes each entry even when
	 * undeploy fails or the engine is not running, so a removed file is never undeployed twice.
	 */
	private void undeployRemovedFiles(String[] moduleFileList) {
		for (int i = 0; i < moduleFileList.length; i++) {
			try {
				if (moduleFileList[i].endsWith(".ear")) {
					container.undeploy(getModuleName(moduleFileList[i]));
				} else if (moduleFileList[i].endsWith(".jar")) {
					InitialContext ctx = new InitialContext();
					if (StartThread.ejbContainer != null) {
						EJBServerController ejbConStub = (EJBServerController) ctx
								.lookup(StartThread.ejbContainer);
						ejbConStub.undeploy(getModuleName(moduleFileList[i]), false);
					}
				} else if (moduleFileList[i].endsWith(".war")) {
					InitialContext ctx = new InitialContext();
					if (StartThread.webContainer != null) {
						WebContainerControl webConStub = (WebContainerControl) ctx.lookup(StartThread.webContainer);
						String contextName = (String) contextNameMap.get(moduleFileList[i]);
						if(contextName != null) {
							// Uses the current contextGroup field, which is the group resolved
							// during deployment.
							webConStub.undeployContext(contextGroup, contextName);
							contextNameMap.remove(moduleFileList[i]);
						} else {
							Logger.log("[ContainerAutoDeployTask] there is no contextName ["
									+ moduleFileList[i] + "] : ", 0);
						}
					}
				}
			} catch (Throwable e) {
				Logger.log("[ContainerAutoDeployTask] fail to undeploy ["
						+ moduleFileList[i] + "] : ", e, 0);
			} finally {
				deployedModuleMap.remove(moduleFileList[i]);
			}
		}
	}
	
	/**
	 * Strips the directory and extension; with '/' as separator, "/apps/auto/shop.war" gives begin
	 * 11 and end 15, so the result is "shop". A bare "shop.war" gives begin 0 and the same result.
	 */
	private String getModuleName(String path) {
		int end = path.lastIndexOf('.');
		int begin = path.lastIndexOf(File.separatorChar) + 1;
		
		if (begin > 0)
			return path.substring(begin, end);
		else
			return path.substring(0, end);
	}

	public void run() {
		String[] moduleFileList = autoDeployPath.list();
		ArrayList newFiles = new ArrayList();
		// Starts as every deployed path; each one found unchanged on disk is removed, so what
		// remains is vanished files plus changed ones, and a changed file is undeployed and then
		// redeployed.
		ArrayList deletedFiles = new ArrayList(deployedModuleMap.keySet());
		for (int i = 0; i < moduleFileList.length; i++) {
			// Builds the full path so that it matches the keys stored by deployAddedFiles.
			String module = autoDeployPath.getPath() + JeusProperties.fs
					+ moduleFileList[i];
			if (deployedModuleMap.containsKey(module)) {
				File f = new File(module);
				if (deployedModuleMap.get(module).equals(
						new Date(f.lastModified()))) {
					deletedFiles.remove(module);
				} else {
					newFiles.add(module);
				}
			} else if (deployedFailMap.containsKey(module)) {
				File f = new File(module);
				if (!deployedFailMap.get(module).equals(
						new Date(f.lastModified()))) {
					deployedFailMap.remove(module);
					newFiles.add(module);
				}
			} else {
				newFiles.add(module);
			}
		}
		// Undeploy runs before deploy so that the old version of a changed module is removed
		// before its new version is deployed.
		if (deletedFiles.size() > 0) {
			undeployRemovedFiles((String[]) deletedFiles.toArray(new String[0]));
		}
		if (newFiles.size() > 0) {
			deployAddedFiles((String[]) newFiles.toArray(new String[0]));
		}
	}
}
