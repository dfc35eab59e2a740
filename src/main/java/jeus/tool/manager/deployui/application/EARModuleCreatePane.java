/*
 * Provides a dialog page for choosing EAR modules. Four grouped radio buttons set the module type
 * shown by an EARModuleTable, and that table's model is built from the file set of the descriptor
 * registered under this panel's external ID. getValue returns the table's module list and also
 * stores it as the descriptor; createConfig just calls it.
 */
package jeus.tool.manager.deployui.application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.manager.common.FileDirMapDescriptor;
import jeus.tool.manager.deployui.ClassListHolder;

public class EARModuleCreatePane extends ConfigContainerPanel implements ActionListener {

	JRadioButton connRB;
	JRadioButton ejbRB;
	JRadioButton javaRB;
	JRadioButton webRB;
	EARModuleTable moduleTB;

	ButtonGroup bg;

	public EARModuleCreatePane() {
		super();
	}

	public EARModuleCreatePane(ConfigContainer desc) {
		super(desc);
	}

	/**
	 * Lays out a bordered basicPane at the top, with the radio buttons above the scrolling module
	 * table.
	 */
	public void setInit(ConfigContainer anyConfig) throws Exception {

		JPanel rbPanel = new JPanel();
	
		// The ButtonGroup makes the four buttons exclusive; none starts selected, so setType is
		// not called on the table until a button is clicked.
		bg = new ButtonGroup();
		connRB = new JRadioButton("connector");
		ejbRB = new JRadioButton("ejb");
		javaRB = new JRadioButton("java");
		webRB = new JRadioButton("web");

		bg.add(connRB);
		bg.add(ejbRB);
		bg.add(javaRB);
		bg.add(webRB);

		connRB.addActionListener(this);
		ejbRB.addActionListener(this);
		javaRB.addActionListener(this);
		webRB.addActionListener(this);

		this.mySchema = anyConfig;
		this.setLayout(new BorderLayout());	

		this.add(basicPane, BorderLayout.NORTH);
		basicPane.setLayout(new BorderLayout());
		basicPane.setBorder(BorderFactory.createLineBorder(Color.black));

		rbPanel.setLayout(new FlowLayout());
		rbPanel.add(connRB, null);
		rbPanel.add(ejbRB, null);
		rbPanel.add(javaRB, null);
		rbPanel.add(webRB, null);

		// When no descriptor is registered for the external ID, the model gets an empty set and
		// the table starts with no files.
		FileDirMapDescriptor fdesc = ClassListHolder.getFileDescriptor(getExternalID());
		Set fileSet = new HashSet();
		if (fdesc != null) {
			fileSet = fdesc.getFilesSet();
		}
		EARModuleMapModel model = new EARModuleMapModel(fileSet);
		moduleTB = new EARModuleTable(model);
		JScrollPane scrollPane = new JScrollPane(moduleTB);
		scrollPane.setPreferredSize(new Dimension(230,170));

		basicPane.add(rbPanel, BorderLayout.NORTH);
		basicPane.add(scrollPane, BorderLayout.CENTER);
	}	

	/**
	 * All four buttons share this listener, which checks which one is selected rather than the
	 * event source.
	 */
	public void actionPerformed(ActionEvent e) {
		if (connRB.isSelected()) {
			moduleTB.setType(EARModuleMapModel.CONNECTOR);
		} else if (ejbRB.isSelected()) {
			moduleTB.setType(EARModuleMapModel.EJB);
		} else if (javaRB.isSelected()) {
			moduleTB.setType(EARModuleMapModel.JAVA);
		} else if (webRB.isSelected()) {
			moduleTB.setType(EARModuleMapModel.WEB);
		}
	}

	public void createConfig() {
		this.getValue();
	}

	/**
	 * override method.
	 * value is the module list of the table, also stored as the descriptor.
	 */
	public Object getValue() {
		// Storing the list in descriptor as well as returning it means createConfig refreshes the
		// descriptor from the table's current contents.
		ArrayList val = moduleTB.getModuleList();
		this.descriptor = val;
		return val;
	}

}
