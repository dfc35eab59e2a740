/*
 * Builds a form for one session bean's general settings: nine labelled rows plus an options
 * button, laid out in a two-column grid. Every constructor calls init, which draws the layout and
 * then fills the five class combos from an inspector created for javax.ejb.SessionBean. setValue
 * copies the child values of a session-bean DOM element into the fields, while getValue returns a
 * new element created in the session's document.
 */
package jeus.tool.builder.ui.custom;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeus.tool.builder.inspector.module.EJBInspector;
import jeus.tool.xmlui.XMLUIConstants;
import jeus.tool.xmlui.XMLUIPanel;
import jeus.tool.xmlui.engine.XMLUIEngine;
import jeus.tool.xmlui.engine.XMLUISession;
import jeus.tool.xmlui.util.MessageUtil;
import jeus.tool.xmlui.util.XMLUtil;

import org.w3c.dom.Element;

public class SessionBeanGeneralPanel extends XMLUIPanel  {

	public JTextField tfEjbName					= new JTextField();
	public JComboBox cbEjbClass			= new JComboBox();
	public JComboBox cbHome				= new JComboBox();
	public JComboBox cbRemote				= new JComboBox();
	public JComboBox cbLocalHome			= new JComboBox();
	public JComboBox cbLocal				= new JComboBox();
	public JTextField tfSvcEndpoint		= new JTextField();
	/**
	 * The leading empty string gives the combo a blank choice besides the two session types.
	 */
	public JComboBox cbSessionType		= new JComboBox(new String[] {"", "Stateless", "Stateful" });
	public JComboBox cbTxType				= new JComboBox(new String[] {"", "Bean", "Container"});
	public JButton btnOptions			 	= new JButton("Options..");

	/**
	 * Created in init and used there only to supply the class lists.
	 */
	private EJBInspector ejbInspector;

	public SessionBeanGeneralPanel(XMLUISession session, Object descriptor){
		super(session, descriptor);
		init();
	}

	public SessionBeanGeneralPanel(XMLUIEngine engine, Object descriptor){
		super(engine, descriptor);
		init();
	}

	public SessionBeanGeneralPanel(Object descriptor){
		super(descriptor);
		init();
	}

	/**
	 * The class combos are made editable so that a name missing from the inspector's lists can
	 * still be typed; each list is copied item by item in its order.
	 */
	public void init() {
		createGuiAndShow();
		cbEjbClass.setEditable(true);
		cbHome.setEditable(true);
		cbRemote.setEditable(true);
		cbLocalHome.setEditable(true);
		cbLocal.setEditable(true);

		ejbInspector = new EJBInspector("javax.ejb.SessionBean");

		Vector v = ejbInspector.getEjbClass();
		for(int k = 0; k < v.size(); k++) cbEjbClass.addItem(v.elementAt(k));

		v = ejbInspector.getHome();
		for(int k = 0; k < v.size(); k++) cbHome.addItem(v.elementAt(k));

		v = ejbInspector.getRemote();
		for(int k = 0; k < v.size(); k++) cbRemote.addItem(v.elementAt(k));

		v = ejbInspector.getLocalHome();
		for(int k = 0; k < v.size(); k++) cbLocalHome.addItem(v.elementAt(k));

		v = ejbInspector.getLocal();
		for(int k = 0; k < v.size(); k++) cbLocal.addItem(v.elementAt(k));
	}

	/**
	 * One constraints object is reused for all rows: each row sets gridx, gridy and weightx, and
	 * every other setting from the top carries over, so changing one there changes all rows.
	 * Column 0 holds labels at weight 0 and column 1 holds fields at weight 1, so extra width goes
	 * to the fields.
	 */
	private void createGuiAndShow() {
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.ipadx = 0;
		constraints.ipady = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.BOTH;

		JLabel ejbNameLabel = new JLabel("ejb-name*");
		// Required fields are marked both by the asterisk in the text and by this colour.
		ejbNameLabel.setForeground(XMLUIConstants.REQUIRED_COLOR);
		add(ejbNameLabel, constraints);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.weightx = 1;		add(tfEjbName, constraints);


		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 0;
		// The label text comes from the engine's message lookup under the given key, with the
		// second string as the fallback.
		JLabel ejbClassLabel = new JLabel(MessageUtil.getMessage(getEngine(),"message:ejb-class", "ejb-class*"));
		ejbClassLabel.setForeground(XMLUIConstants.REQUIRED_COLOR);
		add(ejbClassLabel, constraints);
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.weightx = 1;
		add(cbEjbClass, constraints);

		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.weightx = 0;
		add(new JLabel(MessageUtil.getMessage(getEngine(),"message:home", "home")), constraints);
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.weightx = 1;
		add(cbHome, constraints);


		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.weightx = 0;
		add(new JLabel("remote"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.weightx = 1;
		add(cbRemote, constraints);

		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.weightx = 0;
		add(new JLabel("local-home"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 4;
		constraints.weightx = 1;
		add(cbLocalHome, constraints);

		constraints.gridx = 0;
		constraints.gridy = 5;
		constraints.weightx = 0;
		add(new JLabel("local"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 5;
		constraints.weightx = 1;
		add(cbLocal, constraints);

		constraints.gridx = 0;
		constraints.gridy = 6;
		constraints.weightx = 0;
		add(new JLabel("service-endpoint"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 6;
		constraints.weightx = 1;
		add(tfSvcEndpoint, constraints);

		constraints.gridx = 0;
		constraints.gridy = 7;
		constraints.weightx = 0;
		JLabel sessionTypeLabel = new JLabel("session-type*");
		sessionTypeLabel.setForeground(XMLUIConstants.REQUIRED_COLOR);
		add(sessionTypeLabel, constraints);
		constraints.gridx = 1;
		constraints.gridy = 7;
		constraints.weightx = 1;
		add(cbSessionType, constraints);

		constraints.gridx = 0;
		constraints.gridy = 8;
		constraints.weightx = 0;
		JLabel txTypeLabel = new JLabel("transaction-type*");
		txTypeLabel.setForeground(XMLUIConstants.REQUIRED_COLOR);
		add(txTypeLabel, constraints);
		constraints.gridx = 1;
		constraints.gridy = 8;
		constraints.weightx = 1;
		add(cbTxType, constraints);


		// The button sits alone in row 9, right-aligned inside column 1.
		JPanel optionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		optionPanel.add(btnOptions);
		constraints.gridx = 1;
		constraints.gridy = 9;
		constraints.weightx = 1;
		add(optionPanel, constraints);

		btnOptions.setMnemonic('O');
		// Alt+O or a click opens the options dialog through showOptionsDlg.
		btnOptions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showOptionsDlg();
			}
		});

	}

	private void showOptionsDlg() {
	
	}

	public void resetValue() {
	
	}

	/**
	 * A null value is ignored and leaves the fields as they are; any other value is cast to
	 * Element, so a non-Element argument throws ClassCastException.
	 */
	public void setValue(Object val) {
		if(val == null) return;

		// val is Element of sessionBean
		Element sessionBean = (Element)val;
		// Each field reads the first element of its tag name through XMLUtil.getFirstElementValue.
		String ejbName = XMLUtil.getFirstElementValue(sessionBean, "ejb-name");
		String ejbClass = XMLUtil.getFirstElementValue(sessionBean, "ejb-class");
		String home = XMLUtil.getFirstElementValue(sessionBean, "home");
		String remote = XMLUtil.getFirstElementValue(sessionBean, "remote");

		String localHome = XMLUtil.getFirstElementValue(sessionBean, "local-home");
		String local = XMLUtil.getFirstElementValue(sessionBean, "local");
		String svcEndpoint = XMLUtil.getFirstElementValue(sessionBean, "service-endpoint");
		String sessionType = XMLUtil.getFirstElementValue(sessionBean, "session-type");
		String txType = XMLUtil.getFirstElementValue(sessionBean, "transaction-type");

		tfEjbName.setText(ejbName);

		// The class combos are editable, so the name read is shown even when the inspector did not
		// list it.
		cbEjbClass.setSelectedItem(ejbClass);

		cbHome.setSelectedItem(home);

		cbRemote.setSelectedItem(remote);

		cbLocalHome.setSelectedItem(localHome);

		cbLocal.setSelectedItem(local);

		tfSvcEndpoint.setText(svcEndpoint);

		// These two combos are not editable, so in Swing a value not among their three items
		// leaves the selection unchanged.
		cbSessionType.setSelectedItem(sessionType);

		cbTxType.setSelectedItem(txType);
	}

	/**
	 * Creates a new element named by getName() in the session's document; the field values are not
	 * written into it here.
	 */
	public Object getValue() {
		return XMLUtil.createElement(getSession().getDocument(), getName());
	}

}
