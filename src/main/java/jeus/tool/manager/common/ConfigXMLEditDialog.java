/*
 * Shows a ConfigPane in a modal dialog and reports which of Save, Save As or Distribute closed it.
 * Each of those buttons first has the pane build its config and then checks it. An error keeps the
 * dialog open, shown in a message box unless setCustomizeErrorDlg was called; valid input records
 * the operation, marks the dialog OK and disposes it. Callers read getFinalOP and getConfig after
 * the modal call returns, and Cancel sets the operation to 0.
 */
package jeus.tool.manager.common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jeus.tool.common.CancelButtonDialog;
import jeus.tool.common.ConfigPane;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;

public class ConfigXMLEditDialog extends CancelButtonDialog implements ActionListener{

    /**
     * When false, a validation error leaves the dialog open with no message box, so the caller
     * must report it.
     */
    public boolean SHOW_ERROR_DEFAULT_DLG = true;

    ConfigPane confPane = new ConfigPane();
    Translation translation = new Translation();
    String LANGUAGE = WIOParameters.LANGUAGE;

    JPanel jPanel1 = new JPanel();
    JButton cancelBT = new JButton( translation.getObject(LANGUAGE, "Cancel") );
    JButton saveBT = new JButton( translation.getObject(LANGUAGE, "Save") );
    JButton saveAsBT = new JButton( translation.getObject(LANGUAGE, "SaveAs") );
    JButton distributeBT = new JButton(translation.getObject(LANGUAGE,"Distribute"));
    public static int SAVE = 1;
    public static int SAVE_AS = 2;
    public static int DISTRIBUTE = 3;
    /**
     * Reads SAVE until a button sets it, so a caller must check whether the dialog was cancelled
     * rather than rely on this value alone.
     */
    int finalOP = SAVE;


    public ConfigXMLEditDialog() {
        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the given pane in place of the one built by the field initializer; it has to be
     * assigned before jbInit wraps the pane in the scroll pane.
     */
    public ConfigXMLEditDialog(ConfigPane confPane) {
        this.confPane = confPane;

        try {
        	jbInit();
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }

    public int getFinalOP() {
        return this.finalOP;
    }

    public void setCustomizeErrorDlg() {
		SHOW_ERROR_DEFAULT_DLG = false;
    }

    public void actionPerformed(ActionEvent e) {

        if(e.getSource() == saveBT)
            save();
        else if(e.getSource() == saveAsBT)
            saveAs();
        else if(e.getSource() == distributeBT)
            distribute();
        else if(e.getSource() == cancelBT) {
            cancel();
        }
    }

    public void enableDistribute(boolean val) {
        distributeBT.setEnabled(val);
    }

    private void jbInit() throws Exception {
        this.setTitle("XML Edit Dialog");
        // Modal, so showing the dialog blocks the caller until a button disposes it.
        setModal(true);

        cancelBT.addActionListener(this);
        saveBT.addActionListener(this);
        saveAsBT.addActionListener(this);

        distributeBT.addActionListener(this);

        JScrollPane scroll = new JScrollPane(confPane);

        this.getContentPane().add(scroll, BorderLayout.CENTER);
        this.getContentPane().add(jPanel1, BorderLayout.SOUTH);

        jPanel1.add(distributeBT,null);
        jPanel1.add(saveBT,null);
        jPanel1.add(saveAsBT,null);
        jPanel1.add(cancelBT,null);
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
    }

    void cancel() {
        setCanceled();
        dispose();
        finalOP = 0;
    }

    void save() {
        // The pane must build its config first so the validity check sees the current input.
        createConfig();

        String message = checkInputValidity();
        if(message != null) {
            if(SHOW_ERROR_DEFAULT_DLG)
                JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        finalOP = SAVE;

        setOk();
        dispose();
    }

    void saveAs() {
        createConfig();

        String message = checkInputValidity();
        if(message != null) {
            if(SHOW_ERROR_DEFAULT_DLG)
                JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        finalOP = SAVE_AS;
        setOk();
        dispose();
    }

    public void distribute() {
        createConfig();

        String message = checkInputValidity();
        if(message != null) {
            if(SHOW_ERROR_DEFAULT_DLG)
                JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        finalOP = DISTRIBUTE;
        setOk();
        dispose();
    }

    public void setConfig(Object config) {
        confPane.setConfigObject(config);
    }

    public Object getConfig() {
        return confPane.getConfigObject();
    }

    private void createConfig() {
        confPane.createConfig();
    }

    public void removeCancel() {
        jPanel1.remove(cancelBT);
    }

    public void removeDistribute() {
        jPanel1.remove(distributeBT);
    }

    public String checkInputValidity()
    {
        try {
            // Any Throwable from the pane is reported as an error message, so the dialog stays open.
            return confPane.checkInputValidity();
        } catch(Throwable t) {
        	return t.toString();
        }
    }
}
