/*
 * Modal login dialog that collects a node host, login name and password, checks that a remote node
 * answers, installs the matching security manager and logs in. okBT_actionPerformed does all the
 * work and writes its results into static WIOParameters fields and the static IsAdmin flag, which
 * stay set after the dialog closes. Callers use showDialog, which blocks until the dialog is
 * disposed and returns whether login succeeded. A failure shows an error and keeps the dialog open
 * for another try.
 */
package jeus.tool.manager.common;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.FontUIResource;

import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.server.NodeControllerStub;
import jeus.tool.common.CancelButtonDialog;
import jeus.tool.common.SecurityCheckUtil;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;
import jeus.util.Logger;
import jeus.util.SecurityUtil;

public class LoginDialog extends CancelButtonDialog {
	public static final String fs = System.getProperty("file.separator");
	public static final String RESOURCE_DIR = ".." + fs + "image";

	/**
	 * Static, so the admin result outlives the dialog; it is also handed to the node probe, which
	 * therefore sees the result of the previous login.
	 */
	public static boolean IsAdmin = false;
	JPanel		jPanel1		= new JPanel(); // center panel
	JPanel		jPanel2		= new JPanel(); // south panel
	JButton		cancelBT	= new JButton();
	JButton		okBT		= new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel		jLabel1		= new JLabel();
	JLabel		jLabel2		= new JLabel();
	JTextField	loginNameTF	= new JTextField();
	JPasswordField	passwordPF	= new JPasswordField();
	JTextField	hostTF		= new JTextField();

	public static final boolean CANCEL = true;
	public static final boolean OK = true;
	
	/**
	 * Both flags start false: Cancel sets isCanceled, and only a fully successful login sets isOk.
	 */
	private boolean isCanceled = false;
	private boolean isOk = false;

	JPanel		jPanel3		= new JPanel();
	JLabel		jeusLB		= new JLabel();
	ImageIcon jeusIcon;
	
	BorderLayout borderLayout1 = new BorderLayout();
	Border border1;
	Border border2;

//------------------ Multi-Language -----------------
	Translation translation = new Translation();
	/**
	 * Read once at construction, so every label uses the language in force when the dialog is
	 * built.
	 */
	String LANGUAGE = jeus.tool.manager.WIOParameters.LANGUAGE;
	String loginError_label = translation.getObject(LANGUAGE, "LoginError");
//------------------ Multi-Language -----------------
	
	
	public LoginDialog() {
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			jbInit();
		} catch (Exception exception)	{
			exception.printStackTrace();
		}
	}
	private void jbInit()
		throws Exception {

		//----------------------------------------------
		Translation translation = this.translation;
		translation.setUIFont (new FontUIResource(WIOParameters.FONT,Font.BOLD, WIOParameters.FONT_SIZE));
		//----------------------------------------------

		jeusIcon	= new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/jeus/tool/manager/image/login-image.jpg")));
		
		border1	= BorderFactory.createEmptyBorder(5, 5, 5, 5);
		border2	= new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(142, 142, 142));

		jeusLB.setBorder(border2);
		jeusLB.setIcon(jeusIcon);
		jPanel2.setBorder(BorderFactory.createEtchedBorder());

	//------------------ Multi-Language -----------------
		String cancel_label	= translation.getObject(LANGUAGE,"Cancel");
	//------------------ Multi-Language -----------------
		
		cancelBT.setText(cancel_label);
		// the cancel button becomes the default button while it has focus
		cancelBT.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					cancelBT_focusGained(e);
				}
				public void focusLost(FocusEvent e) {
					cancelBT_focusLost(e);
				}
			});
		cancelBT.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					cancelBT_actionPerformed(e);
				}
			});
			
	//------------------ Multi-Language -----------------
		String ok_label	= translation.getObject(LANGUAGE,"JOK");
	//------------------ Multi-Language -----------------
		
		okBT.setText(ok_label);
		okBT.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					okBT_actionPerformed(e);
				}
			});

		jPanel1.setLayout(gridBagLayout1);
			
	//------------------ Multi-Language -----------------
		String login_label	= translation.getObject(LANGUAGE,"LoginName");
		String password_label	= translation.getObject(LANGUAGE,"Password");
		String nodeName_label	= translation.getObject(LANGUAGE,"NodeName");
	//------------------ Multi-Language -----------------
		
		jLabel1.setText(login_label);
		jLabel2.setText(password_label);
		
		// Prefilled default name, selected at the end of jbInit so that typing replaces it.
		loginNameTF.setText("administrator");
		
		loginNameTF.setColumns(10);
		passwordPF.setColumns(10);
		hostTF.setColumns(10);
		// Prefills the shared HOST_NAME, which okBT_actionPerformed also rewrites after a host is
		// chosen.
		hostTF.setText(jeus.tool.manager.WIOParameters.HOST_NAME);
		
	//------------------ Multi-Language -----------------
		String welcome_label	= translation.getObject(LANGUAGE,"WelcomeMsg");
	//------------------ Multi-Language -----------------
		
		setTitle(welcome_label);
		
		// Modal, so show() in showDialog blocks until dispose() is called.
		setModal(true);
		jPanel3.setLayout(borderLayout1);
		jPanel3.setBorder(border1);
		getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
		
		JLabel nodeNameL = new JLabel(nodeName_label);
		jPanel1.add(nodeNameL,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
										   GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

		jPanel1.add(hostTF,
					new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
										   , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

		jPanel1.add(jLabel1,
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
										   , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

		jPanel1.add(loginNameTF,
					new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
										   , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

		jPanel1.add(jLabel2,
					new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
										   , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

		jPanel1.add(passwordPF,
					new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
										   , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

		getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);
		jPanel2.add(okBT, null);
		jPanel2.add(cancelBT, null);
		getContentPane().add(jPanel3, java.awt.BorderLayout.NORTH);
		jPanel3.add(jeusLB, java.awt.BorderLayout.CENTER);
		// OK is the default button so that Enter submits; cancelBT's focus listener swaps this
		// while Cancel has focus.
		getRootPane().setDefaultButton(okBT);
		loginNameTF.setSelectionStart(0);
		loginNameTF.setSelectionEnd(loginNameTF.getText().length());
	}

	public String getLoginName(){
		return loginNameTF.getText();
	}
	
	public String getHostName(){
		return hostTF.getText();
	}
	
	public String getPassword(){
		return String.valueOf(passwordPF.getPassword());
	}

	/**
	 * Closes with isOk still false, so showDialog returns false.
	 */
	void cancelBT_actionPerformed(ActionEvent e) {
		isCanceled = true;
		dispose();
	}

	/**
	 * Steps run in order: normalize the host name, detect an IP address, probe a remote node,
	 * install a security manager, log in, check admin rights, and only then close.
	 */
	void okBT_actionPerformed(ActionEvent e) {
		if(getHostName() != null && !getHostName().equalsIgnoreCase(jeus.tool.manager.WIOParameters.LOCAL_HOST_NAME)){
			if(getHostName().equalsIgnoreCase("localhost")
			|| getHostName().equalsIgnoreCase("127.0.0.1")
			) {
				jeus.tool.manager.WIOParameters.HOST_NAME = jeus.tool.manager.WIOParameters.LOCAL_HOST_NAME;
				jeus.tool.manager.WIOParameters.IS_LOCAL = true;
			}else{
				jeus.tool.manager.WIOParameters.HOST_NAME = getHostName();
				jeus.tool.manager.WIOParameters.IS_LOCAL = false;
			}
		}
		try{
			if(getHostName().equals(JeusProperties.getByName(getHostName()).getHostAddress())){
				jeus.tool.manager.WIOParameters.IS_IP_HOST = true;
				jeus.tool.manager.WIOParameters.HOST_IP = getHostName();
			}
		}catch(Exception ne){
		}

	//----------------------------------------------------
	// a remote node must be reachable before logging in
	if(!getHostName().equalsIgnoreCase("localhost")
		&& !getHostName().equals(jeus.tool.manager.WIOParameters.LOCAL_HOST_NAME)
		&& !getHostName().equals("127.0.0.1")) {
		try{
			// Throwaway connection used only to prove the node answers; the finally block
			// disconnects it even when the name lookup throws.
			NodeControllerStub test = new NodeControllerStub();
			test.setAdminCotrol(IsAdmin);
			test.connectTo(getHostName());
			try{
				// For an IP host, the name reported by the node replaces the IP in HOST_NAME.
				if(jeus.tool.manager.WIOParameters.IS_IP_HOST)
					jeus.tool.manager.WIOParameters.HOST_NAME = test.getHostName();
			}finally{
				test.disconnect();
			}
		}catch(Exception e2){
			e2.printStackTrace();
			// Returning here keeps the dialog open so the user can correct the host.
			JOptionPane.showMessageDialog(this,"Node : " + getHostName() + " is not reachable..",loginError_label,JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
	//----------------------------------------------------

		try {

			// IS_LOCAL is whatever the host check above left, and the local or remote security
			// manager must be installed before login is attempted.
			if (jeus.tool.manager.WIOParameters.IS_LOCAL){
				SecurityCheckUtil smUtil = new SecurityCheckUtil();
				smUtil.installJSMUtil();
			}else{
				JeusSecurityManager.installRemoteJSM(jeus.tool.manager.WIOParameters.CONNECTED_SYSTEM_HOST_ID());
			}

			// Login runs in two steps; the subject for LoginService is built in SYSTEM_DOMAIN from
			// the same name and password.
			JeusSecurityManager.login(getLoginName(), getPassword());
			// the node controller serves the requests of the login service's subject
			SecurityUtil.installClientSecurity(jeus.tool.manager.WIOParameters.CONNECTED_SYSTEM_HOST_ID());
			LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", getLoginName(), getPassword()));
			// Failing this authorization still counts as a successful login; it only clears
			// IsAdmin and writes a log entry.
			if ( !JeusSecurityManager.authorize(
				new Resource(1, "admin", "jeusadmin") ) ) {
                Logger.log(5241, getLoginName(), 3);
				IsAdmin = false;
			}else{
				IsAdmin = true;
			}

		}	catch (Throwable ex)	{
			// Any Throwable from the security steps is logged and shown with the same message code
			// and login name, and the dialog stays open.
			Logger.log(5240, getLoginName(), ex, 3);
			JOptionPane.showMessageDialog(this,ErrorMsgManager.getLocalizedString(5240,getLoginName())
			,loginError_label
			,JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Reached only after every step succeeded; dispose ends the modal show() in showDialog.
		isOk = true;
		dispose();
	}

	void cancelBT_focusGained(FocusEvent e) {
		getRootPane().setDefaultButton(cancelBT);
	}

	/**
	 * Restores OK as the default once focus leaves Cancel, matching the setting at the end of
	 * jbInit.
	 */
	void cancelBT_focusLost(FocusEvent e) {
		getRootPane().setDefaultButton(okBT);
	}

	/**
	 * Centers the preferred size, clamped to the screen: a 400x300 dialog on a 1920x1080 screen is
	 * placed at (760, 390). show() blocks because the dialog is modal, so the returned flag
	 * reflects how it was closed.
	 */
	public boolean showDialog() {
		 Dimension screenSize =
		 Toolkit.getDefaultToolkit().getScreenSize();
		 Dimension dialogSize = getPreferredSize();
		 if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height;
		 if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		 setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

		pack();
		show();

		return getOk();
	}
	
	public boolean getCanceled() {
		return isCanceled;
	}
	
	public boolean getOk() {
		return isOk;
	}
}
