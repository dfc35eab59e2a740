/*
 * Lets the user pick event log messages from a candidate list into a selection list and, on OK,
 * appends one line per selected message to an event registration file under the host's config
 * directory. The constructor stores the code table, message list, result display and host name,
 * then builds the UI. The two arrow buttons move entries between the lists. OK writes the file and
 * Cancel skips it; both then pass the shared static isCanceled flag to ResultDisplay.loadPanel.
 * msgTable must map each message in msgList to its code, because the file holds codes rather than
 * message text.
 */
package jeus.utility.loganalyzer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.util.JeusRootClassLoader;
import jeus.utility.loganalyzer.common.ANALogger;

public class EventLogListSet extends JPanel
{
	
	/**
	 * Static, so one value is shared by every instance; OK sets it to false and Cancel sets it to
	 * true just before loadPanel receives it.
	 */
	public static boolean   isCanceled = false;
	
	/** Separator */
	private String    fs;
	/**
	 * Both OK and Cancel end by calling loadPanel on this display.
	 */
	private ResultDisplay    rds;
	
	/** event logging code table */
	private HashMap   msgTable;
	/** event logging code list */
	private Vector    msgList;	
	/**
	 * Becomes the last directory name of the output path, JEUS_HOME/config/hostName.
	 */
	private String	  hostName;
	/**
	 * Holds the text of the last error that the constructor or the OK handler logged.
	 */
	private String    message = null;
			
	
	Translation translation;
	String LANGUAGE;
	
    JPanel     jPanel1 	= new JPanel();
    JPanel     jPanel2 	= new JPanel();
    JPanel     jPanel3 	= new JPanel();
    JPanel     jPanel4 	= new JPanel();
    JPanel     jPanel5 	= new JPanel();
    JPanel     jPanel6 	= new JPanel();
    JPanel     jPanel7 	= new JPanel();
    JPanel     jPanel8 	= new JPanel();
    BorderLayout borderLayout1 	= new BorderLayout();
    BorderLayout borderLayout2 	= new BorderLayout();
    BorderLayout borderLayout3 	= new BorderLayout();
    GridBagLayout gridBagLayout1  = new GridBagLayout();
    GridLayout  gridLayout 	= new GridLayout(2, 1); 
    GridLayout  gridLayout1 	= new GridLayout(2, 1);
    GridBagLayout gridBagLayout2 	= new GridBagLayout();
    JScrollPane jScrollPane2 = new JScrollPane();
    JScrollPane jScrollPane1 = new JScrollPane();
    JButton     unsetContentBT = new JButton();
    JButton     setContentBT = new JButton();
    JLabel      selectedLB = new JLabel();
    JLabel      candidateLB = new JLabel();
    JLabel      execPro = new JLabel();
    /**
     * Free text naming the program; it is trimmed and written as the second bracketed field of
     * each line.
     */
    JTextField  execProName = new JTextField("",30);
    JList       selectedLST = new JList();
    JList       candidateLST = new JList();
    JButton     cancelBT = new JButton();
    JButton     okBT = new JButton();
    /**
     * Backs candidateLST; jbInit fills it once from msgList and nothing in this class changes it
     * afterwards.
     */
    DefaultListModel candidateModel = new DefaultListModel();
    /**
     * Backs selectedLST; >> adds to it, << removes from it, getSelectedObject reads it, and no
     * entry is ever held twice.
     */
    DefaultListModel selectedModel = new DefaultListModel();
    String dialogTitle = null;
    String selectedName = null;
    String candidateName = null;
    
    
    
    public EventLogListSet(HashMap msgTable, Vector msgList, ResultDisplay rds, String hostName) {
    	translation = new Translation();
    	LANGUAGE = WIOParameters.LANGUAGE;
    	fs = WIOParameters.FS;
    	this.rds = rds;
    	this.msgTable = msgTable;
    	this.msgList = msgList;
    	this.hostName = hostName;
		// A layout failure is only logged, so construction still completes with a partly built
		// panel.
		try {
			jbInit();
		} catch (Exception e) {
			message = "EventLog registration loading failure";
			ANALogger.log(message, e);
		}
    }

	 private void jbInit() throws Exception {
			// Applies the configured font through Translation before any label or button text is
			// set.
			translation.setUIFont (new FontUIResource(WIOParameters.FONT ,Font.BOLD,WIOParameters.FONT_SIZE));	
										
			
	        jPanel2.setLayout(gridBagLayout1);
	        // The candidate pane is wider (350) than the selection pane (150); both are 400 high.
	        jScrollPane1.setPreferredSize(new Dimension(350, 400));
	        jScrollPane2.setPreferredSize(new Dimension(150, 400));

	        // A null msgList leaves the candidate list empty instead of throwing.
	        if (msgList != null) {    	    		 // null check
	        	for (int i = 0; i < msgList.size(); i++) {
	        		candidateModel.addElement(msgList.get(i));
	        	}
	        }
	        
	        unsetContentBT.setText("<<");
	        unsetContentBT.addActionListener(new java.awt.event.ActionListener() {
	          public void actionPerformed(ActionEvent e) {
	            unsetContentBT_actionPerformed(e);
	          }
	        });
	
	        setContentBT.setText(">>");
	        setContentBT.addActionListener(new java.awt.event.ActionListener() {
	          public void actionPerformed(ActionEvent e) {
	            setContentBT_actionPerformed(e);
	          }
	        });
	
	        String logMsgChoice_label =translation.getObject(LANGUAGE, "LogMsgChoice");
	        String logMsgList_label = translation.getObject(LANGUAGE, "LogMsgList");
	        
	        selectedLB.setText(logMsgChoice_label);
	        candidateLB.setText(logMsgList_label);
	
	        String cancel_label = translation.getObject(LANGUAGE, "Cancel");   
	        cancelBT.setText(cancel_label);
	        cancelBT.addActionListener(new java.awt.event.ActionListener() {
	          public void actionPerformed(ActionEvent e) {
	            cancelBT_actionPerformed(e);
	          }
	        });
	        
	        String ok_label = translation.getObject(LANGUAGE, "JOK");    
	        okBT.setToolTipText("");  
	        okBT.setText(ok_label);
	        okBT.addActionListener(new java.awt.event.ActionListener() {
	          public void actionPerformed(ActionEvent e) {
	            okBT_actionPerformed(e);
	          }
	        });
			
	        String execFileName_label = translation.getObject(LANGUAGE,"ExecFilename");
	        execPro.setText(execFileName_label);
	        
	        jPanel1.setBorder(BorderFactory.createEtchedBorder());
	        jPanel4.setBorder(BorderFactory.createEtchedBorder());
	
	        candidateLST.setModel(candidateModel);
	        selectedLST.setModel(selectedModel);
	        
	        jPanel1.add(okBT, null);
	        jPanel1.add(cancelBT, null);  
	        jPanel6.setLayout(borderLayout2);
	        jPanel6.add(candidateLB, BorderLayout.NORTH);        
	        jPanel6.add(jScrollPane1, BorderLayout.CENTER);
	         
	        jPanel7.setLayout(gridLayout1);
	        jPanel7.add(setContentBT);
	        jPanel7.add(unsetContentBT);  
	        
	        jPanel8.setLayout(borderLayout3);
	        jPanel8.add(selectedLB, BorderLayout.NORTH);
	        jPanel8.add(jScrollPane2, BorderLayout.CENTER);
	        // jPanel2 lays out one row of three cells: the candidate list at column 0, the >> and
	        // << buttons stacked at column 1, and the selected list at column 2.
	        jPanel2.add(jPanel6,          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
	                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	        jPanel2.add(jPanel7,          new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
	                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));  
	        jPanel2.add(jPanel8,          new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
	                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	        
	        jScrollPane2.getViewport().add(selectedLST, null);
	        jScrollPane1.getViewport().add(candidateLST, null);  
	        jPanel4.add(execPro, null); 
	        jPanel4.add(execProName, null);

	        // Two rows of equal height: the program name field sits above the OK/Cancel buttons,
	        // and both are placed below the lists.
	        jPanel5.setLayout(gridLayout);
	        jPanel5.add(jPanel4);
	        jPanel5.add(jPanel1);
	                
	        setLayout(borderLayout1);
	        add(jPanel5, BorderLayout.SOUTH);
	        add(jPanel2, BorderLayout.CENTER);
	 }
	
   void setContentBT_actionPerformed(ActionEvent e) {
		// Each selected candidate is added only if it is not already present, so pressing >> twice
		// on the same message adds it once.
		Object[]   selectedValues = candidateLST.getSelectedValues();
		for (int i = 0; i < selectedValues.length; i++) {
			if (!selectedModel.contains(selectedValues[i]))
				selectedModel.addElement(selectedValues[i]);
		}
  }
  
  void unsetContentBT_actionPerformed(ActionEvent e) {
		// The selected list holds no duplicates, so removeElement, which drops only the first
		// match, removes each chosen entry completely.
		Object[]  selectedValues = selectedLST.getSelectedValues();
		for (int i = 0; i < selectedValues.length; i++) {
			selectedModel.removeElement(selectedValues[i]);
		}
  }


  /**
   * Copies the selected model into a new Vector in display order; with nothing selected it returns
   * an empty Vector rather than null, so the OK loop writes nothing.
   */
  public Vector getSelectedObject() {
      Object[] array= selectedModel.toArray();
      Vector selectedList = new Vector();
      if (array.length == 0) {
          return selectedList;
      }
      for (int i = 0; i < array.length; i++) {                
              selectedList.add(array[i]);
      }  
      return selectedList;
  }
  /**
   * Registration Event Log file creating
   *
   * @param   ae
   */
	private void okBT_actionPerformed(java.awt.event.ActionEvent ae) 
	{
		String jeus_version = readVersion();
		// The name is "event_" plus the version text after its first space: the fallback "Jeus
		// 3.0.0" gives "event_3.0.0". A version with no space makes indexOf return -1, so the
		// whole string is used.
		String fileName = new StringBuffer().append("event_").append(jeus_version.substring(jeus_version.indexOf(" ") + 1)).toString();	
		String dir = new StringBuffer().append(WIOParameters.JEUS_HOME).append(fs).append("config").append(fs).append(hostName).toString();
		File  writeFile = new File(dir);
		
		// mkdirs also creates missing parent directories; its result is not checked, so any
		// failure shows up later when FileWriter opens the path.
		if (!writeFile.isDirectory()) {
			writeFile.mkdirs();
		}
		
		String writePath = new StringBuffer().append(dir).append(fs).append(fileName).toString();
		
		BufferedWriter writer = null;
		try {
			// The file is opened in append mode, so each OK press adds lines to an existing file
			// instead of replacing it.
			writer = new BufferedWriter(new FileWriter(writePath, true));        		
			
			Vector selectList = getSelectedObject();
			Enumeration messageList = selectList.elements();
			String execPath = execProName.getText();		
			
			while (messageList.hasMoreElements()) {
				String message = (String)messageList.nextElement();	
				// Each selected message must be a key in msgTable; a missing key makes toString
				// throw, which stops the writing and lands in the catch that logs the failure.
				String codeNum = msgTable.get(message).toString();
				
				// Example: code 1234 and program text " run.sh " give the line "[1234][run.sh]"
				// followed by a newline.
				String line = new StringBuffer().append("[").append(codeNum).append("][").append(execPath.trim()).append("]\n").toString();
				
				writer.write(line); 
			}
			writer.flush();
			// The finally block closes the writer again; closing an already closed BufferedWriter
			// has no effect.
			writer.close();  
		} catch (Exception e) {
			message = "EventLog file creating failure";
			ANALogger.log(message, e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ce) {
					// a failure while closing is not reported
				}
			}
		}
		// Runs whether or not writing succeeded, so the display is reloaded even after a logged
		// failure.
		this.isCanceled = false;
		rds.loadPanel(this.isCanceled);
		
	}

	private void cancelBT_actionPerformed(java.awt.event.ActionEvent ae) 
	{
		// Nothing is written here; the flag is set, both list references are dropped and the
		// display is reloaded.
		this.isCanceled = true;
		candidateLST = null;    
		selectedLST = null;
		rds.loadPanel(this.isCanceled);
	}
	
	/**
	 * Reads the public static field "version" of the server's version class through the root class
	 * loader; any Throwable, such as a missing class or field, returns the fixed fallback string
	 * instead.
	 */
	private String readVersion(){
		try {
			Class cl = JeusRootClassLoader.loader.loadClass("jeus.server.manager.JeusVersion");
			Field fl = cl.getField("version");
			return (String)fl.get(null);
		} catch (Throwable t){
			return "Jeus 3.0.0";
		}
	}
	
}
