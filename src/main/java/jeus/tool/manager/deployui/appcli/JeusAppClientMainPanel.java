/*
 * Builds the configuration panel for an application-client descriptor from a ConfigContainer
 * schema and fills it from an XMLTree. setValue pushes the tree into the child panels, stores it
 * as the config object, then calls clearBaboTab, which removes the env, ejb-ref, res-ref and
 * res-env-ref tabs when the tree has no such element. setInitSubContainers lays out the
 * sub-containers. Multi, Double and exclusive ones go to the inherited setInit helpers. Every
 * other one gets a panel, either a custom class built by reflection or the default, which is
 * registered in configManagerList and then shown as an advanced row in basicPane or as a tab.
 */
package jeus.tool.manager.deployui.appcli;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.configui.AdvancedConfigPanel;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigExclusiveContainer;

public class JeusAppClientMainPanel extends ConfigContainerPanel {

	public JeusAppClientMainPanel() {
		super();
	}

	public JeusAppClientMainPanel(ConfigContainer desc) {
		super(desc);

		tabPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
			}
		});
	}

	/**
	 * Only an XMLTree replaces the config object; for any other value clearBaboTab still runs on
	 * the object set earlier, so a tree must already be in place.
	 */
	public void setValue(Object val) {
		if (val instanceof XMLTree) {
			XMLTree valTree = (XMLTree)val;

			// Values go to the child panels before the tree is stored, and clearBaboTab reads the
			// stored tree, so it must come after both.
			setConfigurationValue(valTree); // set -> JPanel
			setConfigObject(valTree);
		}

		clearBaboTab();
		repaint();
	}

	/**
	 * Tabs are found by title, so a tab is only removed when its title equals the element name,
	 * which happens when the sub-container has no display name or its display name is that same
	 * name.
	 */
	public void clearBaboTab() {
		XMLTree valTree = (XMLTree)getConfigObject();
		Vector envTrees = valTree.getElements("env");
		// env is tested through its element list and the others through their first element;
		// either way a missing section drops its tab, and nothing here adds a removed tab back on
		// a later setValue.
		if ((envTrees == null) || (envTrees.size() == 0)) {
			int tabid = tabPane.indexOfTab("env");
			if (tabid != -1)
				tabPane.removeTabAt(tabid);
		}

		XMLTree ejbRefTree = valTree.getFirstElement("ejb-ref");
		if (ejbRefTree == null) {
			int tabid = tabPane.indexOfTab("ejb-ref");
			if (tabid != -1)
				tabPane.removeTabAt(tabid);
		}

		XMLTree resRefTree = valTree.getFirstElement("res-ref");
		if (resRefTree == null) {
			int tabid = tabPane.indexOfTab("res-ref");
			if (tabid != -1)
				tabPane.removeTabAt(tabid);
		}

		XMLTree resEnvRefTree = valTree.getFirstElement("res-env-ref");
		if (resEnvRefTree == null) {
			int tabid = tabPane.indexOfTab("res-env-ref");
			if (tabid != -1)
				tabPane.removeTabAt(tabid);		
		}
	}

	/**
	 * y_index is the basicPane grid row where advanced rows start; it grows by one per advanced
	 * row, so the tab pane lands below them.
	 */
	public void setInitSubContainers(ConfigContainer[] subContainers, int y_index) {
		int advancedCount = 0;

		for (int i = 0; i < subContainers.length; i++) {
			ConfigContainer subContainer = subContainers[i];

			// The external ID is pushed into each sub-container before its panel is built, so the
			// panels see it during construction.
			if (externalID != null)  {
				subContainer.setGlobalID(externalID);
			}

			ConfigContainerPanel newPanel = null;

			// Dispatch order matters: multi="true" wins over type Double, which wins over being
			// exclusive; only the remaining containers get panels and tabs below.
			if ((subContainer.getMulti() != null) && (subContainer.getMulti().equals("true"))) {
				if (subContainer instanceof ConfigExclusiveContainer) {
					setInitExclusiveMulti(subContainer);
				}
				else {
					setInitMulti(subContainer);
				}
			} else if ((subContainer.getType() != null) && (subContainer.getType().equals("Double")) ) {
				setInitDouble(subContainer);
			} else if (subContainer instanceof ConfigExclusiveContainer) {
				setInitExclusiveSingle(subContainer);
			} else {
				if ( (subContainer.getContainerUIClass() != null) && (!subContainer.getContainerUIClass().trim().equals("")) ) {
					try {
						String uri = subContainer.getContainerUIClass();
						// The named class must be a ConfigContainerPanel subclass with a public
						// constructor that takes a ConfigContainer.
						Class containerPanelClass = Class.forName(uri);
						// the custom panel class must have a constructor taking a ConfigContainer
						Constructor c = containerPanelClass.getConstructor(new Class[]{configContainerClass == null ? configContainerClass = loadClass("jeus.tool.configui.schema.ConfigContainer") : configContainerClass});
						newPanel = (ConfigContainerPanel)c.newInstance(new Object[]{subContainer});
					} catch (ClassNotFoundException e) {
						System.out.println("class not found : "+subContainer.getContainerUIClass());
					} catch (InstantiationException ie) {
						System.out.println("class instantiation error : "+subContainer.getContainerUIClass());
					} catch (IllegalAccessException iae) {
					} catch (Exception ex) {
						// Other failures, such as a missing constructor or a class that is not a
						// ConfigContainerPanel, are printed here, and the finally block then falls
						// back to the default panel.
						ex.printStackTrace();
					} finally {
						// if not Instantiated, default init.
						if (newPanel == null) {
							newPanel = new ConfigContainerPanel(subContainer);
						}
					}
				} else {
					newPanel = new ConfigContainerPanel(subContainer);
				}
				// Registered under its name here; for advanced containers this entry is replaced
				// at the end of that branch by the AdvancedConfigPanel wrapper, so later lookups
				// by name return the wrapper.
				configManagerList.setPanel(subContainer.getName(), newPanel);

				// be a Advanced?
				if ((subContainer.getAdvanced() != null) && (subContainer.getAdvanced().equals("true"))) {
					advancedCount++;
					JLabel advancedNameLB = new JLabel();
					if ((subContainer.getDisplayName() == null) || subContainer.getDisplayName().trim().equals("")) {
						advancedNameLB.setText(subContainer.getName());
					} 
					else {
						advancedNameLB.setText(subContainer.getDisplayName());
					}
					ConfigContainerPanel subPane = (ConfigContainerPanel)configManagerList.getPanel(subContainer.getName());
					AdvancedConfigPanel advancedPane = new AdvancedConfigPanel(subContainer, subPane);

					// Label in column 0 and wrapper in column 1 of the same row; with y_index 3
					// and two advanced containers, rows 3 and 4 are used and the tab pane goes to
					// row 5.
					basicPane.add(advancedNameLB, new GridBagConstraints(0, y_index, 1, 1, 0.0,0.0				  
						 , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
							
					basicPane.add(advancedPane, new GridBagConstraints(1, y_index, 1, 1, 0.0, 0.0
						 , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
					configManagerList.setPanel(subContainer.getName(), advancedPane);
					y_index ++;
				} else {
					String displayName = subContainer.getDisplayName();
					if ((displayName == null) || (displayName.trim().equals(""))) {
						displayName = subContainer.getName();
					}
					// The tab title is the display name, or the name when it is blank;
					// clearBaboTab's title lookup depends on this.
					tabPane.addTab(displayName, newPanel);
				}
			}
		}

		// The tab pane is added only when it holds at least one tab, and it spans xml_x_max
		// columns.
		if (tabPane.getTabCount() > 0) {
			basicPane.add(tabPane, new GridBagConstraints(0, y_index, xml_x_max, 1, 0.0, 0.0
					 , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		}
	}

	/**
	 * Filled on the first custom-panel lookup and reused afterwards.
	 */
	static Class configContainerClass;
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// NoClassDefFoundError is an Error, so the catch clauses around the constructor lookup
			// do not take it; it leaves setInitSubContainers once the finally block has run.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
