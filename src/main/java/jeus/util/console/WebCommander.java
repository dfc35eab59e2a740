package jeus.util.console;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.console.group.ServletEngineGroup;

/**
 * The servlet engines that the web commands work on, keyed by container name. Engines picked by
 * number (see englist and engselect) are used if any; otherwise the engines of the containers in
 * the "container.name" property, or of every container of the node.
 */
public class WebCommander {
	private static final HashMap<String, WebEngineMoMBean> selectedEngines = new HashMap<String, WebEngineMoMBean>();

	private static final List<String> selectedContainers = new ArrayList<String>();

	private WebCommander() {
	}

	public static MBeanServerConnection getMEJBUtility() {
		return Group.getUtility();
	}

	public static HashMap<String, WebEngineMoMBean> getSelectedEngineList() throws IOException, IllegalJeusSystemNameException {
		synchronized (selectedEngines) {
			if (!selectedEngines.isEmpty())
				return new HashMap<String, WebEngineMoMBean>(selectedEngines);
		}
		return ServletEngineGroup.getCachedWebEngineMoMBeanMap();
	}

	public static List<String> getSelectedContainerList() {
		synchronized (selectedEngines) {
			return new ArrayList<String>(selectedContainers);
		}
	}

	/**
	 * The servlet engine of every running container of the node.
	 */
	public static HashMap<String, WebEngineMoMBean> getAllEngineList() throws IOException {
		HashMap<String, WebEngineMoMBean> engines = new HashMap<String, WebEngineMoMBean>();
		MBeanServerConnection utility = getMEJBUtility();
		Vector<String> containers = JMXUtility.getContainerNames(utility, Group.getNodeName());
		for (String container : containers) {
			ObjectName name = JMXUtility.queryWebEngine(utility, container);
			if (name != null)
				engines.put(container, JMXUtility.getProxy(utility, name, WebEngineMoMBean.class, false));
		}
		return engines;
	}

	/**
	 * The names of the containers with a servlet engine, sorted; engine number n is entry n - 1.
	 */
	public static List<String> getAllContainerList() throws IOException {
		List<String> containers = new ArrayList<String>(getAllEngineList().keySet());
		Collections.sort(containers);
		return containers;
	}

	public static void updateSelectedEngineList(HashMap<String, WebEngineMoMBean> engines) {
		synchronized (selectedEngines) {
			selectedEngines.clear();
			selectedEngines.putAll(engines);
		}
	}

	public static void updateSelectedContainerList(List<String> containers) {
		synchronized (selectedEngines) {
			selectedContainers.clear();
			selectedContainers.addAll(containers);
		}
	}

	public static void clearSelectedEngineList() {
		synchronized (selectedEngines) {
			selectedEngines.clear();
		}
	}

	public static void clearSelectedContainerList() {
		synchronized (selectedEngines) {
			selectedContainers.clear();
		}
	}

	public static void addSelectedEngine(String containerName, WebEngineMoMBean engine) {
		synchronized (selectedEngines) {
			selectedEngines.put(containerName, engine);
		}
	}

	public static void addSelectedContainer(String containerName) {
		synchronized (selectedEngines) {
			selectedContainers.add(containerName);
		}
	}
}
