/*
 * Shows a one-row form for picking the tool's display language from English, Korean and Japanese,
 * and applies the choice to the shared WIOParameters settings. A caller builds the pane, can
 * preselect the current language with setInitValue, and later calls createConfig. createConfig
 * reads the combo box through getLanguage and saves the tool options. When the new language
 * differs from the one in force when the pane was built, it asks the user to exit.
 */
package jeus.tool.manager.common;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.ConfigPane;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.xml.ToolOptionConverter;
import jeus.tool.util.FileUtil;

public class LanguageOptionPane extends ConfigPane{
	
	/**
	 * Snapshot of the language at construction time. createConfig compares against it, and the
	 * labels and the exit dialog title use it.
	 */
	String LANGUAGE = jeus.tool.manager.WIOParameters.LANGUAGE;
	/**
	 * Declared before the label strings because instance fields initialize in textual order, so
	 * translation must exist when the labels are looked up.
	 */
	Translation translation = new Translation();
	
//------------------ Multi-Language -----------------
	String language_label	= translation.getObject(LANGUAGE,"Language");
	String language_label_title	= translation.getObject(LANGUAGE,"LanguageTitle");
//------------------ Multi-Language -----------------
	
	JLabel languageLB			= new JLabel(language_label);
	JLabel lgTitleLB			= new JLabel(language_label_title);
	JComboBox languageCB		= new JComboBox();
	JPanel backPane = new JPanel();

	public LanguageOptionPane() {
		try {
			setInit();
		} catch (Exception exception) {
		}
	}
	
	public LanguageOptionPane(String language) {
		try {
			setInit();
			setInitValue(language);
		} catch (Exception exception) {
		}
	}
	
	public void setInit() throws Exception {

		Translation translation = this.translation;
		translation.setUIFont (new FontUIResource(WIOParameters.FONT,Font.BOLD, WIOParameters.FONT_SIZE));

		backPane.setLayout(new GridBagLayout());
		
		// Item order fixes the index mapping used by setInitValue and getLanguage: 0 is English, 1
		// is Korean, 2 is Japanese.
		languageCB.addItem("English");
		languageCB.addItem("Korean");
		languageCB.addItem("Japanese");

		backPane.add(lgTitleLB, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
				, new Insets(5,5,5,5),0,0) );
				
		backPane.add(languageLB, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
				, new Insets(5,5,5,5),0,0) );
				
		backPane.add(languageCB, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
				, new Insets(5,5,5,5),0,0) );		
				
		backPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		this.setLayout(new BorderLayout());
		this.add(backPane,BorderLayout.NORTH);
	}

	/**
	 * Matching ignores case, and any value other than English or Korean, for example "Chinese",
	 * selects Japanese.
	 */
	public void setInitValue(String language) {
		if(language.equalsIgnoreCase("English"))
			languageCB.setSelectedIndex(0);
			
		else if(language.equalsIgnoreCase("Korean"))
			languageCB.setSelectedIndex(1);
					
		else
			languageCB.setSelectedIndex(2);
	}
	
	/**
	 * Besides returning the name, this switches the shared WIOParameters.FONT for Korean and
	 * Japanese; English leaves the font as it was.
	 */
	public String getLanguage() {
		if(languageCB.getSelectedIndex() == 0)
			return "English";
		else if(languageCB.getSelectedIndex() == 1)
		{
			WIOParameters.FONT = "gulim";
			return "Korean";
		}
		else
		{
			WIOParameters.FONT = "MS GOTHIC";
			return "Japanese";
		}
	}
	
	public void deleteWorkspace() {		
		File workingDir = new File(WIOParameters.WORKING_DIR);
		FileUtil.rmdir(workingDir);	
	}
	
	public void createConfig() {
		// The shared language is set before saveToolOption runs, so the saved options carry the
		// new choice.
		WIOParameters.LANGUAGE = getLanguage();
		ToolOptionConverter.saveToolOption();
			
		// For example, a pane built under English with English still selected returns at once,
		// while switching to Korean goes on to the exit prompt.
		if (LANGUAGE.equalsIgnoreCase(WIOParameters.LANGUAGE))
			return;			
		else
			exit();
	}
	
	public void exit() {
		// The message is looked up in the newly chosen language, while the title below uses the
		// starting one.
		String lang = WIOParameters.LANGUAGE;
		String exitMsg	= translation.getObject(lang,"EXIT_MSG");
		
		String confirm_label	= translation.getObject(LANGUAGE,"Confirm");

		int returnVal = JOptionPane.showConfirmDialog (this													 
			,	exitMsg				 
			, 	confirm_label
			, 	JOptionPane.DEFAULT_OPTION                           
			);
			
		// DEFAULT_OPTION shows a single OK button whose result equals YES_OPTION, so OK removes
		// the working directory and ends the JVM; closing the dialog returns CLOSED_OPTION and the
		// tool keeps running.
		if (returnVal == JOptionPane.YES_OPTION){
			deleteWorkspace();															 
			System.exit (0);
		}																
	}	
}
