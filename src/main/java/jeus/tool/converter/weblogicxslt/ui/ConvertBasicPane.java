/*
 * Collects the inputs for a conversion run as a wizard page with two cards, chosen by the
 * ConvertTypeSelectPane action value passed to setType. The domain card picks a directory. The EJB
 * module card picks a source file or directory and a mode: DD-only, which asks for a save
 * directory, or predeploy, which shows an EngineSelectPane for EJB and an FTP-only checkbox. Every
 * button and radio button sends its events to actionPerformed, which either opens a
 * DefaultPathFileChooser or switches the detail card. Callers read the results through the
 * getters, which return either chooser results or current text field values.
 */
package jeus.tool.converter.weblogicxslt.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.WizardPanel;

/**
 * Acts as the listener for all of its own controls, so actionPerformed tells events apart by their
 * source.
 */
public class ConvertBasicPane extends JPanel implements WizardPanel,
		ActionListener {
	/**
	 * Copied from WIOParameters.LANGUAGE when the panel is built; the labels below are looked up
	 * once with this value.
	 */
	String LANGUAGE = WIOParameters.LANGUAGE;
	Translation translation = new Translation();

	String id = "ConvertBasicPane";
	String TITLE = "JEUS DD Conversion";
	/**
	 * Last paths picked through the file choosers; each stays null until its chooser is approved.
	 */
	String sourcePath;
	String domainPath;
	String saveDirPath;

	/**
	 * Labels are resolved in field initializers, which run before the constructor, so the
	 * components declared below can use them.
	 */
	String sourcePathSet_label = translation.getObject(LANGUAGE, "SourcePath");
	String set_label = translation.getObject(LANGUAGE, "Set");
	String option_label = translation.getObject(LANGUAGE, "Option");
	String jeusDDcreate_label = translation.getObject(LANGUAGE,
			"JeusDDCreate");
	String preDeployment_label = translation
			.getObject(LANGUAGE, "PreDeployment");

	String ftpJeusDD_label = translation.getObject(LANGUAGE, "FTPJEUSDD");

	JLabel sourceLB = new JLabel(sourcePathSet_label);
	JTextField sourcePathTF = new JTextField();
	JButton setBT = new JButton(set_label);

	JButton setSaveDirBT = new JButton(set_label);

	JLabel optionLB = new JLabel(option_label + " : ");
	JRadioButton ddOnlyRB = new JRadioButton(jeusDDcreate_label);
	JRadioButton preRB = new JRadioButton(preDeployment_label);
	ButtonGroup bg = new ButtonGroup();

	JTextField saveDirTF = new JTextField();
	JPanel detailOptionPane = new JPanel();
	JCheckBox ftpddonlyCB = new JCheckBox(ftpJeusDD_label);

	/**
	 * Stays null until setInit builds it; getEngineList relies on it.
	 */
	EngineSelectPane engineSelectPane = null;

	JPanel backEJBModulePane = new JPanel();
	JPanel backDomainPane = new JPanel();

	JButton setDomainBT = new JButton(set_label);
	JTextField domainPathTF = new JTextField();

	/**
	 * Card names are String.valueOf the ConvertTypeSelectPane action constants, the same keys
	 * setInit registers.
	 */
	CardLayout myLayout = new CardLayout();
	/**
	 * Starts on the domain card, which is also the card CardLayout shows first because
	 * backDomainPane is added first.
	 */
	int currentType = ConvertTypeSelectPane.ACTION_FROM_DOMAIN;

	public ConvertBasicPane() {
		try {
			setInit();
		} catch (Exception e) {
		}
	}

	public String getPanelID() {
		return id;
	}

	public void setInit() throws Exception {
		// Passes a bold font built from WIOParameters.FONT and FONT_SIZE to Translation.setUIFont
		// before any layout is built.
		translation.setUIFont((new javax.swing.plaf.FontUIResource(
				WIOParameters.FONT, java.awt.Font.BOLD, WIOParameters.FONT_SIZE)));
		backEJBModulePane.setLayout(new GridBagLayout());
		backDomainPane.setLayout(new GridBagLayout());

		// EJB card rows: 0 is the title across both columns, 1 is the Set button beside the source
		// field, 2 is the option label beside the radio buttons, and 3 holds the option detail
		// cards across both columns.
		backEJBModulePane.add(
				sourceLB,
				new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		backEJBModulePane.add(
				setBT,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		backEJBModulePane.add(
				sourcePathTF,
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		backEJBModulePane.add(
				optionLB,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		setBT.addActionListener(this);
		setDomainBT.addActionListener(this);
		setSaveDirBT.addActionListener(this);

		JPanel rbPane = new JPanel(new FlowLayout());

		rbPane.add(ddOnlyRB, null);
		rbPane.add(preRB, null);
		// DD-only is the default mode, which matches ddOnlyPane being the first card added to
		// detailOptionPane.
		ddOnlyRB.setSelected(true);
		bg.add(ddOnlyRB);
		bg.add(preRB);

		// The radio buttons also report to actionPerformed, which flips detailOptionPane between
		// its ddonly and pre cards.
		preRB.addActionListener(this);
		ddOnlyRB.addActionListener(this);

		String saveDir_label = translation.getObject(LANGUAGE, "SaveDir");
		detailOptionPane.setLayout(new CardLayout());
		JPanel ddOnlyPane = new JPanel();
		ddOnlyPane.setLayout(new GridBagLayout());
		JLabel saveDirL = new JLabel(saveDir_label);
		// The save-dir row weights 0.05, 0.9 and 0.05 give the text field 90% of any extra width.
		ddOnlyPane.add(
				saveDirL,
				new GridBagConstraints(0, 0, 1, 1, 0.05, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		ddOnlyPane.add(
				saveDirTF,
				new GridBagConstraints(1, 0, 1, 1, 0.9, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		ddOnlyPane.add(
				setSaveDirBT,
				new GridBagConstraints(2, 0, 1, 1, 0.05, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		String noteMsg_label = translation.getObject(LANGUAGE, "DDNoteMsg");

		JPanel preOptionPane = new JPanel();
		preOptionPane.setLayout(new BorderLayout());
		// Predeploy card: note text on top, engine choice for EJB in the center, FTP-only checkbox
		// at the bottom.
		engineSelectPane = new EngineSelectPane(EngineSelectPane.EJB);

		JLabel noteMsgL = new JLabel(noteMsg_label);
		preOptionPane.add(noteMsgL, BorderLayout.NORTH);
		preOptionPane.add(engineSelectPane, BorderLayout.CENTER);
		preOptionPane.add(ftpddonlyCB, BorderLayout.SOUTH);
		detailOptionPane.add(ddOnlyPane, "ddonly");
		detailOptionPane.add(preOptionPane, "pre");
		backEJBModulePane.add(
				rbPane,
				new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		backEJBModulePane.add(
				detailOptionPane,
				new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		String domainDirSet_label = translation.getObject(LANGUAGE,
				"DomainDirSet");
		JLabel domainDirL = new JLabel(domainDirSet_label);
		// The domain card has two rows: the title label across both columns, then the Set button
		// beside the domain path field.
		backDomainPane.add(
				domainDirL,
				new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		backDomainPane.add(
				setDomainBT,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		backDomainPane.add(
				domainPathTF,
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		// Cards are registered under String.valueOf of the type constants, the same keys
		// showTheRightOne uses.
		setLayout(myLayout);
		add(backDomainPane, String.valueOf(ConvertTypeSelectPane.ACTION_FROM_DOMAIN));
		add(backEJBModulePane,String.valueOf(ConvertTypeSelectPane.ACTION_FROM_EJB_MODULE));
	}

	/**
	 * Shows the card for currentType; CardLayout.show ignores a name with no card, so an unknown
	 * type leaves the current card visible.
	 */
	public void showTheRightOne() {
		CardLayout myLayout = (CardLayout) getLayout();
		myLayout.show(this, String.valueOf(currentType));
	}

	/**
	 * Callers switch between the domain and EJB module views here; getType then reports the same
	 * value.
	 */
	public void setType(int typeValue) {
		currentType = typeValue;
		showTheRightOne();
	}

	public int getType() {
		return currentType;
	}

	/**
	 * Each event source is a different control, so at most one branch runs per event.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == setBT) {
			setSource();
		}

		if (e.getSource() == setDomainBT) {
			setDomainSource();
		}

		if (e.getSource() == preRB || e.getSource() == ddOnlyRB) {
			CardLayout cl = (CardLayout) (detailOptionPane.getLayout());
			// The selection is read after the click, so the visible card always matches the
			// selected radio button.
			if (preRB.isSelected()) {
				cl.show(detailOptionPane, "pre");
			} else {
				cl.show(detailOptionPane, "ddonly");
			}
		}

		if (e.getSource() == setSaveDirBT) {
			setSaveDirPath();
		}
	}

	/**
	 * Opens a directories-only chooser; on anything but approval nothing changes, otherwise the
	 * path is stored and shown in saveDirTF.
	 */
	public void setSaveDirPath() {
		String selectSaveDir_label = translation.getObject(LANGUAGE, "SelectSaveDir");
		String select_label = translation.getObject(LANGUAGE,"Select");
		
		DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(selectSaveDir_label, false,true);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fileChooser.showFileDialog(this, select_label);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;
		saveDirPath = fileChooser.getSelectedFile().getPath();
		saveDirTF.setText(saveDirPath);
	}

	/**
	 * Also directories only; the chosen path goes to domainPath and domainPathTF.
	 */
	public void setDomainSource() {
		String openDeployUnit_label = translation.getObject(LANGUAGE, "OpenDeployUnit");
		String select_label = translation.getObject(LANGUAGE,"Select");				
		
		DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(openDeployUnit_label, false,true);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fileChooser.showFileDialog(this, select_label);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;
		domainPath = fileChooser.getSelectedFile().getPath();
		domainPathTF.setText(domainPath);
	}
	
	/**
	 * Returns the last chooser result, not domainPathTF's text, so it is null until a directory
	 * has been chosen.
	 */
	public String getDomainPath() {
		return domainPath;
	}

	/**
	 * Unlike the other choosers this one accepts files or directories, so a source may be a single
	 * file or a directory.
	 */
	public void setSource() {
		String openDeployUnit_label = translation.getObject(LANGUAGE, "OpenDeployUnit");
		String select_label = translation.getObject(LANGUAGE,"Select");		
		DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(openDeployUnit_label, false,true);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		int returnVal = fileChooser.showFileDialog(this, select_label);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;
		sourcePath = fileChooser.getSelectedFile().getPath();
		sourcePathTF.setText(sourcePath);
	}

	/**
	 * Reads the text field, so the result includes a path typed by hand as well as chooser
	 * results.
	 */
	public String getSourcePath() {
		return sourcePathTF.getText();
	}

	/**
	 * ddOnlyRB and preRB share a ButtonGroup, so false means DD-only mode.
	 */
	public boolean isPredeploy() {
		return preRB.isSelected();
	}

	public String getSaveDir() {
		return saveDirTF.getText();
	}

	public boolean isFTPDDOnly() {
		return ftpddonlyCB.isSelected();
	}

	/**
	 * Delegates to the EngineSelectPane that setInit built with the EJB type.
	 */
	public Hashtable getEngineList() {
		return engineSelectPane.getSelectedEngineList();
	}
}
