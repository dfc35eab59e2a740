/*
 * Lets the user choose an event-log module, then loads that module's message catalogue and passes
 * it to the result display. On Choice, the module name from EventLogModuleSet becomes a class
 * name, which is loaded through JeusRootClassLoader. Each "id=pattern" string in
 * JeusMessage.messages is parsed into a pattern-to-id map and an ordered pattern list. Both go to
 * a new EventLogListSet, which ResultDisplay.eventPanelShow displays. The map and list are static,
 * so every dialog instance shares them, and each Choice clears them first.
 */
package jeus.utility.loganalyzer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.CancelButtonDialog;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.util.JeusRootClassLoader;
import jeus.util.message.JeusMessage;
import jeus.utility.loganalyzer.common.ANALogger;

public class EventLogDialog extends CancelButtonDialog {
    Translation translation = new Translation();
    String LANGUAGE = WIOParameters.LANGUAGE;

    /**
     * Both collections are static and filled only by parseMessage; the map starts with room for
     * 10000 entries.
     */
    private static HashMap msgTable = new HashMap(10000);
    private static Vector msgList = new Vector();

    private JPanel dialogMain = new JPanel();
    private JPanel submitPanel = new JPanel();

    private EventLogModuleSet ems;

    String choice_label = translation.getObject(LANGUAGE, "Choice");
    String cancel_label = translation.getObject(LANGUAGE, "Cancel");

    public JButton submitButton = new JButton(choice_label); 
    private JButton cancelButton = new JButton(cancel_label);

    private ResultDisplay rds;
    private String hostName = null;
	
    private String message = null;

    BorderLayout borderLayout = new BorderLayout();

    public EventLogDialog(ResultDisplay rds){
		this.rds = rds;

		hostName = WIOParameters.HOST_NAME;        

		try{
			String choiceLogMsg_label = translation.getObject(LANGUAGE, "ChoiceLogMsg");

			setTitle(choiceLogMsg_label);
			jbInit();
			pack();
		}catch(Exception ex){
			message = translation.getObject(LANGUAGE, "LogModuleDialogFail");
			ANALogger.log(message, ex);
		}	
    }

    /**
     * This constructor skips jbInit, so no components are built and rds stays null.
     */
    public EventLogDialog() { }

	/**
	 * Any exception thrown here is caught in the rds constructor and logged under the translated
	 * failure message, and pack is then skipped.
	 */
	void jbInit() throws Exception {
    	Translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));

		ems = new EventLogModuleSet();
	
		dialogMain.setLayout(borderLayout);
		getContentPane().add(dialogMain);
		dialogMain.add(ems, BorderLayout.CENTER);

		submitPanel.add(submitButton);
		submitPanel.add(cancelButton);
		dialogMain.add(submitPanel, BorderLayout.SOUTH);

		submitButton.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
				waitCursor();

				try{	
		    		// Clearing first keeps patterns from an earlier choice out of the new list
		    		// set.
		    		msgTable.clear();
	            	msgList.clear();

					String moduleName = ems.getEventLogList();

					// loadModuleList logs its own failures and then rethrows them, so on error no
					// list set is built or shown.
					loadModuleList(moduleName);
					// Create Swing Component For Event Message Report
					EventLogListSet logListSet = new EventLogListSet(msgTable, msgList, rds, hostName);

					// Event Message Panel Display
					rds.eventPanelShow(logListSet);

				} catch (Throwable io) {
	        		message = "EventLog setting failure";
		    		ANALogger.log(message, io);
				}
				// These run after the catch, so the dialog closes and the cursor is restored
				// whether or not loading succeeded.
				dispose();
				rollbackCursor();
	    	}
		});

		cancelButton.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
    }

    private void waitCursor() {
		Cursor c = new Cursor(Cursor.WAIT_CURSOR);
		setCursor(c);
    }

    private void rollbackCursor() {
		Cursor c = new Cursor(Cursor.DEFAULT_CURSOR);
		setCursor(c);
    }

    private void loadModuleList(String moduleName) {
		String nameBase = "jeus.util.message";
		ClassLoader loader = null;
		Class jeusMessage = null;
		String moduleFilePath = null;

		try {
	    	// For a module name "ABC", the class loaded is "jeus.util.message.JeusMessage_ABC".
	    	moduleFilePath = nameBase + "." + "JeusMessage_" + moduleName;

			loader = JeusRootClassLoader.loader;

			jeusMessage = loader.loadClass(moduleFilePath);
            // The created instance is not used further, but newInstance initializes the loaded
            // class before the static messages array is read.
            JeusMessage message = (JeusMessage)jeusMessage.newInstance();
			String[] messages = JeusMessage.messages;

			for (int i=0; i<messages.length; i++) {
				parseMessage(messages[i]);
			}
		} catch (Exception e) {
			this.message = "Jeus Log Message loading failure";
			ANALogger.log(this.message, e);
			throw new RuntimeException(this.message, e);
		} 
	}

	/**
	 * Splits at the first '=' and skips strings that have none. For "123=Server started", the map
	 * stores "Server started" → 123 and the list appends "Server started". A non-numeric id throws
	 * NumberFormatException, which loadModuleList catches and rethrows. A duplicate pattern keeps
	 * the last id in the map but appears twice in the list.
	 */
	private static void parseMessage(String msg) {
		String pattern = null;
		int idx = msg.indexOf('=');
		if (idx == -1) 
			return;

		Integer msgID = Integer.valueOf(msg.substring(0, idx));
		pattern = msg.substring(idx+1);    		
		msgTable.put(pattern , msgID);
		msgList.addElement(pattern);
	}
}
