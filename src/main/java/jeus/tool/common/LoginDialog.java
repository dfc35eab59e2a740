/*
 * Modal login window for the admin tool that collects a login name and password and checks them
 * with JeusSecurityManager before closing. Pressing OK installs the security utility, logs in, and
 * then requires authorization for the jeus/admin/jadmin resource; any failure shows a localized
 * error and keeps the dialog open for another try. showDialog centers the window, blocks until it
 * is disposed, and returns whether login succeeded. Enter activates OK by default, except while
 * the Cancel button has focus.
 */
package jeus.tool.common;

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
import javax.swing.JDialog;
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
import jeus.tool.manager.WIOParameters;
import jeus.util.ErrorMsgManager;
import jeus.util.Logger;

public class LoginDialog extends JDialog
{
	public final static String fs = System.getProperty("file.separator");
	private final static String CONFIG_DIR = WIOParameters.CONFIG_DIR;

	/**
	 * Directory holding LoginImage.gif, built from the JEUS home with the platform file separator.
	 */
	public final static String RESOURCE_DIR2 = WIOParameters.JEUS_HOME+fs+"classes"+fs+"jeus"+fs+"tool"+fs+"deployment"+fs+"resource";

    JPanel jPanel1 = new JPanel ();
    JPanel jPanel2 = new JPanel ();
    JButton cancelBT = new JButton ();
    JButton okBT = new JButton ();
    GridBagLayout gridBagLayout1 = new GridBagLayout ();
    JLabel jLabel1 = new JLabel ();
    JLabel jLabel2 = new JLabel ();
    JTextField loginNameTF = new JTextField ();
    JPasswordField passwordPF = new JPasswordField ();
    
    public final static boolean CANCEL = true;
    public final static boolean OK = true;
    
    /**
     * Only cancelBT_actionPerformed sets isCanceled and only a fully successful
     * okBT_actionPerformed sets isOk; closing the window leaves both false.
     */
    private boolean isCanceled = false;
    private boolean isOk = false;
    JPanel jPanel3 = new JPanel ();
    JLabel jeusLB = new JLabel ();
	ImageIcon jeusIcon;
    BorderLayout borderLayout1 = new BorderLayout ();
    Border border1;
    Border border2;
	Translation translation = new Translation();
	String language = WIOParameters.LANGUAGE;

    public LoginDialog ()
    {
        // A TitleIconFrame is passed as owner, so the dialog has a parent frame without one being
        // supplied.
        super (new TitleIconFrame ());
        // Turns on window event delivery so window events reach processWindowEvent even without a
        // registered listener.
        enableEvents (AWTEvent.WINDOW_EVENT_MASK);

        try {
            jbInit ();
        } catch (Exception e) { e.printStackTrace (); }
    }

	private void jbInit () throws Exception
    {
		translation.setUIFont(new FontUIResource(WIOParameters.FONT,Font.BOLD,WIOParameters.FONT_SIZE));

		jeusIcon = new ImageIcon(RESOURCE_DIR2+fs+"LoginImage.gif");
        border1 = BorderFactory.createEmptyBorder (5,5,5,5);
	    border2 = new EtchedBorder (EtchedBorder.RAISED,Color.white,new Color (142,142,142));
        jeusLB.setBorder (border2);
        jeusLB.setIcon (jeusIcon);
		jPanel2.setBorder (BorderFactory.createEtchedBorder ());

		String cancel_label = translation.getObject(language, "Cancel");
        cancelBT.setText (cancel_label);
        // while Cancel has focus, Enter triggers Cancel instead of OK
        cancelBT.addFocusListener (new FocusAdapter () {
            public void focusGained (FocusEvent e)
            {
                cancelBT_focusGained (e);
            }
            public void focusLost (FocusEvent e)
            {
                cancelBT_focusLost (e);
            }
        });
        cancelBT.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e)
            {
                cancelBT_actionPerformed (e);
            }
        });

		String ok_label = translation.getObject(language, "JOK");
        okBT.setText (ok_label);
        okBT.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e)
            {
                okBT_actionPerformed (e);
            }
        });

        jPanel1.setLayout (gridBagLayout1);

		String login_label = translation.getObject(language, "LoginName");
        String password_label = translation.getObject(language, "Password");
        jLabel1.setText (login_label);
        jLabel2.setText (password_label);

        // The login name starts preset and fully selected (see the end of jbInit), so typing
        // replaces it at once.
        loginNameTF.setText ("administrator");
        loginNameTF.setColumns (10);
        passwordPF.setColumns (10);

        setTitle ("Welcome JEUS Admin Tool");
		setModal (true);
        jPanel3.setLayout (borderLayout1);
        jPanel3.setBorder (border1);
        getContentPane ().add (jPanel1,  BorderLayout.CENTER);
        // Two-row grid: row 0 holds the login label and field, row 1 the password label and field,
        // each cell left-aligned with 5-pixel insets.
        jPanel1.add (jLabel2, new GridBagConstraints (0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 5, 5), 0, 0));
		jPanel1.add (loginNameTF, new GridBagConstraints (1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 5, 5), 0, 0));
        jPanel1.add (jLabel1, new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 5, 5), 0, 0));
        jPanel1.add (passwordPF, new GridBagConstraints (1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 5, 5), 0, 0));
        getContentPane ().add (jPanel2,  BorderLayout.SOUTH);
		jPanel2.add (okBT, null);
        jPanel2.add (cancelBT, null);
        getContentPane ().add (jPanel3,  BorderLayout.NORTH);
        jPanel3.add (jeusLB, BorderLayout.CENTER);
		// Makes Enter submit the form; the Cancel focus handlers temporarily swap this.
		getRootPane().setDefaultButton(okBT);
		loginNameTF.setSelectionStart(0);
		loginNameTF.setSelectionEnd(loginNameTF.getText().length());
    }

    public String getLoginName () { return loginNameTF.getText (); }
    /**
     * Converts the password characters into a String for the login call.
     */
    public String getPassword () { return String.valueOf (passwordPF.getPassword ()); }

    void cancelBT_actionPerformed (ActionEvent e)
    {
        isCanceled = true;
        dispose ();
    }

    void okBT_actionPerformed (ActionEvent e)
    {
		try {
			SecurityCheckUtil smUtil = new SecurityCheckUtil();
			// Installed before login so that JeusSecurityManager can work with it during the
			// check.
			smUtil.installJSMUtil();

			// login authentication
			JeusSecurityManager.login (getLoginName(), getPassword());
			// Authentication alone is not enough; the user must also be authorized for this admin
			// resource, or the dialog logs the name and shows the localized message for that code.
			if (!JeusSecurityManager.authorize (new Resource ("jeus", "admin", "jadmin"))){
				Logger.log (5241, getLoginName(), 3);
				JOptionPane.showMessageDialog(LoginDialog.this, ErrorMsgManager.getLocalizedString(5241, getLoginName()), "Login Error", JOptionPane.ERROR_MESSAGE);
				return; // on failure the dialog stays open
			}
		} catch (Throwable ex) {
			Logger.log (5240, getLoginName(), ex, 3);
			JOptionPane.showMessageDialog(LoginDialog.this, ErrorMsgManager.getLocalizedString(5240, getLoginName()), "Login Error", JOptionPane.ERROR_MESSAGE);
			return; // on failure the dialog stays open
		}
		// Reached only when login and authorization both succeed.
		isOk = true;
		dispose();
    }

	void cancelBT_focusGained (FocusEvent e)
		{ getRootPane().setDefaultButton(cancelBT); }
	void cancelBT_focusLost (FocusEvent e)
		{ getRootPane().setDefaultButton(okBT); }

    public boolean showDialog ()
    {
        Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
        Dimension dialogSize = getPreferredSize ();
          
        // Clamps the size to the screen so the centering offsets below never go negative.
        if (dialogSize.height > screenSize.height)
           dialogSize.height = screenSize.height;

        if (dialogSize.width > screenSize.width)  
           dialogSize.width = screenSize.width;

        // For example, a 1280x1024 screen and a 400x300 dialog put the top-left corner at (440,
        // 362).
        setLocation ((screenSize.width - dialogSize.width)/2
                    ,(screenSize.height - dialogSize.height)/2);
        pack();
        show (); // 대화 모드. 닫힐때까지 대기함.
        
		// False when the user cancels or closes the window.
		return getOk ();
    }

    public boolean getCanceled () { return isCanceled; }
    public boolean getOk () { return isOk; }
}
