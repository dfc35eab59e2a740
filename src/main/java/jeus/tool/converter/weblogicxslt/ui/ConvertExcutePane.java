/*
 * Runs the conversion set up on earlier wizard steps and shows its console output. A caller fills
 * the pane through its setters and setType, which chooses between a read-only domain path card and
 * ModuleInfoPane, where each source gets an editable module name. Pressing Start calls execute,
 * which reads the module names and launches InvokeThread. The thread sends System.out into the
 * text area and runs WLDomainToJeus on the domain path or WLEJBToJeus on each source path, then
 * restores System.out and re-enables Start. ModuleInfoPane and InvokeThread reach the outer pane's
 * fields through an owner reference.
 */
package jeus.tool.converter.weblogicxslt.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.TAPrintStream;
import jeus.tool.common.Translation;
import jeus.tool.converter.weblogicxslt.wltojeus.WLDomainToJeus;
import jeus.tool.converter.weblogicxslt.wltojeus.WLEJBToJeus;
import jeus.tool.converter.weblogicxslt.wltojeus.WLParameter;
import jeus.tool.deployment.EJBModule;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.DeployUnitManager;
import jeus.tool.manager.common.WizardPanel;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

public class ConvertExcutePane extends JPanel implements WizardPanel,
		ActionListener {
	String id = "ConvertExcutePane";
	String TITLE = "JEUS DD Conversion";
	String LANGUAGE = WIOParameters.LANGUAGE;
	Translation translation = new Translation();

	String start_label = translation.getObject(LANGUAGE, "Start");
	String clearOutput_label = translation.getObject(LANGUAGE, "ClearOutput");

	JButton exeBT = new JButton(start_label);
	JButton resetBT = new JButton(clearOutput_label);
	/**
	 * Maps each source name to the text field holding its editable module name; ModuleInfoPane
	 * fills it and getModuleList reads it. Entries are only ever added, so names from earlier
	 * lists stay but are not looked up again.
	 */
	Hashtable moduleNameList = new Hashtable();
	/**
	 * Built during field initialization with this pane as owner; its constructor reads
	 * owner.translation and owner.moduleNameList, which are declared above and are therefore
	 * already set.
	 */
	ModuleInfoPane mPane = new ModuleInfoPane(this);
	Color lineColor = Color.decode("#4F588B");
	/**
	 * Separator placed between SAVE_DIR and the generated DD file name.
	 */
	public static String FS = WLParameter.FS;
	JTextArea taskOutput;
	ArrayList sourceList;
	ArrayList sourcePathList;
	/**
	 * Module names taken from mPane in execute, index-aligned with sourcePathList for the worker
	 * thread.
	 */
	ArrayList moduleList;
	/**
	 * Target directory for DD-only mode; stays null until setSaveDir is called.
	 */
	String SAVE_DIR = null;
	boolean isPreMode = false;
	boolean ddFTPOnly = false;
	Hashtable engineList = null;

	JPanel optionPaneContainer = new JPanel();
	JPanel domainInfoPane = new JPanel();

	/**
	 * Selects both the visible card and which branch InvokeThread runs.
	 */
	int currentType = ConvertTypeSelectPane.ACTION_FROM_DOMAIN;
	JTextField domainPathTF = new JTextField();

	JPanel taskPane = new JPanel();
	CardLayout cardLayout = new CardLayout();
	/**
	 * Opens each EJB module path in predeploy mode.
	 */
	DeployUnitManager moduleRepository = new DeployUnitManager();

	public ConvertExcutePane() {
		try {
			setInit();
		} catch (Exception e) {
		}
	}

	public String getPanelID() {
		return id;
	}

	public int getType() {
		return currentType;
	}

	public void setInit() throws Exception {
		translation.setUIFont((new javax.swing.plaf.FontUIResource(
				WIOParameters.FONT, java.awt.Font.BOLD, WIOParameters.FONT_SIZE)));
		this.setLayout(new BorderLayout());

		JPanel topPane = new JPanel();
		topPane.setLayout(new GridBagLayout());

		String conversiosnInfo_label = translation.getObject(LANGUAGE,
				"ConversionInfo");

		JLabel conversionInfoL = new JLabel(conversiosnInfo_label);
		topPane.add(
				conversionInfoL,
				new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		domainInfoPane.setLayout(new GridBagLayout());
		String domainDir_label = translation.getObject(LANGUAGE, "DomainDir");
		JLabel domainL = new JLabel(domainDir_label);

		domainInfoPane.add(
				domainL,
				new GridBagConstraints(0, 0, 1, 1, 0.02, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		domainInfoPane.add(
				domainPathTF,
				new GridBagConstraints(1, 0, 1, 1, 0.98, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		// Display only; the value comes from setDomainSource.
		domainPathTF.setEditable(false);

		// Card keys match ConvertBasicPane: String.valueOf the ConvertTypeSelectPane action
		// constants.
		optionPaneContainer.setLayout(cardLayout);
		optionPaneContainer.add(domainInfoPane, String.valueOf(ConvertTypeSelectPane.ACTION_FROM_DOMAIN));
		optionPaneContainer.add(mPane, String.valueOf(ConvertTypeSelectPane.ACTION_FROM_EJB_MODULE));

		topPane.add(
				optionPaneContainer,
				new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		// Eight rows by 25 columns; InvokeThread routes System.out here during a run.
		taskOutput = new JTextArea(8, 25);
		taskOutput.setMargin(new Insets(5, 5, 5, 5));
		taskOutput.setEditable(false);

		taskPane.setLayout(new BorderLayout());
		taskPane.add(new JScrollPane(taskOutput), BorderLayout.CENTER);
		taskPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		this.add(topPane, BorderLayout.NORTH);
		this.add(taskPane, BorderLayout.CENTER);

		JPanel buttomPane = new JPanel();
		buttomPane.setLayout(new FlowLayout());
		buttomPane.add(exeBT, null);
		buttomPane.add(resetBT, null);
		exeBT.addActionListener(this);
		resetBT.addActionListener(this);
		this.add(buttomPane, BorderLayout.SOUTH);
	}

	public void showTheRightOne() {
		cardLayout.show(optionPaneContainer, String.valueOf(currentType));
	}

	public void setType(int typeValue) {
		currentType = typeValue;
		showTheRightOne();
	}

	public void setDomainSource(String domainPath) {
		domainPathTF.setText(domainPath);
	}

	/**
	 * Rebuilds the module rows for a new source list and clears the output of the previous run.
	 */
	public void setInitValues(ArrayList sourceList) {
		mPane.setInitValues(sourceList);
		clearTrace();
	}

	/**
	 * Must match the order and size of the list given to setInitValues, because InvokeThread pairs
	 * sourcePathList.get(i) with moduleList.get(i).
	 */
	public void setSourcePathList(ArrayList sourcePathList) {
		this.sourcePathList = sourcePathList;
	}

	public void setSaveDir(String val) {
		SAVE_DIR = val;
	}

	public void setPreMode(boolean val) {
		isPreMode = val;
	}

	public void setDeployEngineList(Hashtable engineList) {
		this.engineList = engineList;
	}

	public void setDDFTPOnly(boolean val) {
		ddFTPOnly = val;
	}

	public void clearTrace() {
		taskOutput.setText("");
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == exeBT) {
			execute();
		}

		if (e.getSource() == resetBT) {
			clearTrace();
		}
	}

	/**
	 * Module names are collected before the thread starts because InvokeThread reads moduleList.
	 * Disabling Start prevents a second run until the thread re-enables the button.
	 */
	public void execute() {
		getFinalModuleList();

		InvokeThread ex = new InvokeThread(this);
		exeBT.setEnabled(false);
		ex.start();
	}

	/**
	 * Returns null when no source list has been set, and also stores the result in moduleList.
	 */
	public ArrayList getFinalModuleList() {
		if (mPane == null) {
			return null;
		}
		moduleList = mPane.getModuleList();
		return moduleList;
	}

	/**
	 * Two-column grid: a header row, then one row per source with its name and a field prefilled
	 * with that name minus its last extension.
	 */
	public static class ModuleInfoPane extends JPanel {
		ArrayList sourceList;
		
		private final ConvertExcutePane owner;

		public ModuleInfoPane(ConvertExcutePane owner) {
			this.owner = owner;			
			try {
				setInit(null);
			} catch (Exception e) {
			}
		}

		public void setInitValues(ArrayList sourceList) {
			this.sourceList = sourceList;
			setInit(sourceList);
		}

		/**
		 * Clears and rebuilds every row, so it can be called again for a new list; a null list
		 * leaves only the header.
		 */
		public void setInit(ArrayList sourceList) {
			this.removeAll();
			this.setLayout(new GridLayout(0, 2));

			String sourceName_label = owner.translation.getObject(
					"SourceName");
			String moduleName_label = owner.translation.getObject(
					"ModuleName");

			JLabel srcLB = new JLabel(sourceName_label);
			JLabel moduleNameLB = new JLabel(moduleName_label);
			srcLB.setBorder(BorderFactory.createLineBorder(owner.lineColor));
			moduleNameLB.setBorder(BorderFactory.createLineBorder(owner.lineColor));
			this.add(srcLB);
			this.add(moduleNameLB);
			if (sourceList != null)
				for (int i = 0; i < sourceList.size(); i++) {
					String srcName = (String) sourceList.get(i);
					String moduleName = srcName;
					// Strips from the last dot: "app.jar" becomes "app", "a.b.jar" becomes "a.b",
					// and a name with no dot is used whole.
					int index = srcName.lastIndexOf('.');
					if (index >= 0) {
						moduleName = srcName.substring(0, index);
					}
					JLabel srcListLB = new JLabel("  " + srcName);
					srcListLB.setBorder(BorderFactory.createLineBorder(owner.lineColor));
					this.add(srcListLB);
					JTextField myField = new JTextField();
					myField.setBorder(BorderFactory.createLineBorder(owner.lineColor));
					// The two leading spaces are padding only; getModuleList trims them off.
					myField.setText("  " + moduleName);
					// Keyed by source name, so duplicate names share one entry and the later field
					// replaces the earlier one.
					owner.moduleNameList.put((String) sourceList.get(i), myField);
					this.add(myField);
				}
		}

		/**
		 * Builds names in source order. A source without a field falls back to its own name, and
		 * trim removes the padding along with any spaces typed at either end.
		 */
		public ArrayList getModuleList() {
			if (sourceList == null) {
				return null;
			}
			ArrayList moduleList = new ArrayList();
			for (int i = 0; i < sourceList.size(); i++) {
				String srcName = (String) sourceList.get(i);
				JTextField myField = (JTextField) owner.moduleNameList.get(srcName);
				if (myField == null) {
					moduleList.add(srcName);
				} else {
					moduleList.add(myField.getText().trim());
				}
			}
			return moduleList;
		}
	}

	static class InvokeThread extends Thread {
		
		private final ConvertExcutePane owner;
		public InvokeThread(ConvertExcutePane owner) {
			this.owner = owner;
		}

		public void run() {
			owner.exeBT.setEnabled(false);
			PrintStream originalOut = System.out;
			// Everything printed to System.out, including converter messages, goes to the text
			// area until the saved stream is restored; each exit path below restores it first.
			System.setOut(new TAPrintStream(owner.taskOutput,System.out));
			
			if(owner.currentType == ConvertTypeSelectPane.ACTION_FROM_DOMAIN){
				WLDomainToJeus dconv = new WLDomainToJeus();
				
				try {
					// Converts the directory shown in domainPathTF; only a normal return leads to
					// the success dialog.
					dconv.convertDomainToJeus(owner.domainPathTF.getText(), false, true);
					JOptionPane.showMessageDialog(owner.taskPane, "Conversion Finish!");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else{ 
				WLEJBToJeus convert = new WLEJBToJeus();
				// Without source paths nothing can run, so the error is reported, output is
				// restored and Start is re-enabled.
				if (owner.sourcePathList == null) {
					System.out.println("[" + "ERROR"
							+ "] Conversion Source Info is not sufficient");
					System.setOut(originalOut);
					owner.exeBT.setEnabled(true);
					return;
				}
				if (owner.isPreMode) {
					// Predeploy needs an engine list; without one the run ends with no message.
					if (owner.engineList == null) {
						System.setOut(originalOut);
						owner.exeBT.setEnabled(true);
						return;
					}
					convert.setEngineList(owner.engineList);
					int i=0;
					try {
						for (i = 0; i < owner.sourcePathList.size(); i++) {
							EJBModule myUnit = null;
							String ejbModulePath = (String) owner.sourcePathList
									.get(i);
							try {
								// A JeusException becomes its localized message, which is printed
								// and rethrown to stop the whole loop.
								myUnit = (EJBModule) owner.moduleRepository
										.openDeployUnit(ejbModulePath);
							} catch (JeusException je) {
								String msg = ErrorMsgManager
										.getLocalizedString(je);
								System.out.println(msg);
								throw new Exception(msg);
							}
							if (myUnit != null) {
								// The module name comes from the same index as the path, so
								// moduleList must align with sourcePathList.
								convert.predeploy(myUnit, (String) owner.moduleList.get(i),owner.ddFTPOnly);
							} else {
								throw new Exception("UNIT creation fail");
							}
						}
						JOptionPane.showMessageDialog(owner.taskPane, "Conversion Finish!");
					} catch (Exception e) {
						System.out.println(e.getMessage());
						e.printStackTrace();
					}

				} else {
					try {
						for (int i = 0; i < owner.sourcePathList.size(); i++) {
							// The output file is SAVE_DIR + FS + "jeus-ejb-dd_" + module + ".xml";
							// with SAVE_DIR "/out", FS "/" and module "app" this gives
							// "/out/jeus-ejb-dd_app.xml".
							convert.generateJeusDD(
									(String) owner.sourcePathList.get(i),
									owner.SAVE_DIR + FS + "jeus-ejb-dd_"
											+ (String) owner.moduleList.get(i)
											+ ".xml",false,true);
						}
						JOptionPane.showMessageDialog(owner.taskPane, "Conversion Finish!");
					} catch (Exception e) {
						System.out.println(e.getMessage());
						e.printStackTrace();
					}
				}
			}
			// On normal completion, restores the original stream and allows another run.
			System.setOut(originalOut); 
			owner.exeBT.setEnabled(true);
		}
	}
}
