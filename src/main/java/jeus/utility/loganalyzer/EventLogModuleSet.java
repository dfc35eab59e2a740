/*
 * Shows a labelled combo box of 19 module group names, preselected to WebContainer, and reports
 * the chosen name through getEventLogList. The label text is looked up in Translation under the
 * EventLogModule key, with ": " appended.
 */
package jeus.utility.loganalyzer;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;

class EventLogModuleSet extends JPanel
{
    Font lFont = new Font(null, Font.BOLD, 15);
    JLabel enventLabel = new JLabel();
    JComboBox eventCombo = new JComboBox();

	Translation translation;
	String LANGUAGE;
	
   private void addToolTips() {
       enventLabel.setToolTipText("Event Log Module List");
       eventCombo.setToolTipText("Event Log Module List");
   }
   
   public EventLogModuleSet(){
   		translation = new Translation();
		LANGUAGE = WIOParameters.LANGUAGE;
		
   		
   		translation.setUIFont (new FontUIResource(WIOParameters.FONT ,Font.BOLD,WIOParameters.FONT_SIZE));	
   		enventLabel.setFont(lFont);
   		
        String eventLogModule_label = translation.getObject(LANGUAGE, "EventLogModule");   		
        enventLabel.setText(new StringBuffer().append(eventLogModule_label).append(": ").toString());
        // This font replaces the lFont set above, so the label ends up with the configured font
        // name and size.
        enventLabel.setFont(new Font(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
        
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);
        
        // One GridBagConstraints object is reused for every add. The label and the strut share the
        // first row. Setting gridwidth to REMAINDER before adding the combo makes the combo end
        // that row, so the vertical strut goes on the next row.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(enventLabel , gbc);
        
        add(Box.createHorizontalStrut(7), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(eventCombo , gbc);
        add(Box.createVerticalStrut(10), gbc);
        
        // jeus log group
        eventCombo.addItem("WebContainer");
        eventCombo.addItem("EJB");
        eventCombo.addItem("JMS");
 		eventCombo.addItem("Manager");
 		eventCombo.addItem("JNDI");
 		eventCombo.addItem("JNLP");
 		eventCombo.addItem("JMX");
         eventCombo.addItem("TM");
        eventCombo.addItem("Scheduler");
        eventCombo.addItem("Security");
 		eventCombo.addItem("Session");
 		eventCombo.addItem("WebtoBLight");
 		eventCombo.addItem("WebT");
 		eventCombo.addItem("Util");
 		eventCombo.addItem("Pool");
		eventCombo.addItem("JAdmin");
		eventCombo.addItem("JDeploy");
		eventCombo.addItem("IBMMQ");
		eventCombo.addItem("Connector");
        eventCombo.setSelectedItem("WebContainer");  		
    }
 	
 	
 	/**
 	 * Returns the selected group name exactly as it was added below, for example "EJB".
 	 */
 	public String getEventLogList(){
 		String groupID = (String)eventCombo.getSelectedItem();
 		return groupID;
 	}
}
