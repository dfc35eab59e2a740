/*
 * Offers a choice between two version families through a pair of grouped radio buttons, plus a
 * checkbox for saving a report file. getJeusVersion maps the selected button's action command to a
 * short version string, and getKeepAlive reports the checkbox state. ConstraintsPanel places both
 * values in its info array.
 */
package jeus.utility.loganalyzer;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;

class ETCCheckPanel extends JPanel 
{
    /**
     * Each string serves as both a button's text and its action command. getJeusVersion compares
     * against a literal copy of versionCheck1, so the two must change together.
     */
    String versionCheck1 = "JEUS3.1 under";
    String versionCheck2 = "JEUS3.2 over";

    String LANGUAGE = WIOParameters.LANGUAGE;
    Translation translation = new Translation();

    JRadioButton jeus3Button = new JRadioButton(versionCheck1);
    JRadioButton jeus4Button = new JRadioButton(versionCheck2);
    String saveReportFile_label = translation.getObject(LANGUAGE, "SaveReportFile");
    JCheckBox checkButton = new JCheckBox(saveReportFile_label);
    ButtonGroup group = new ButtonGroup();
	
    public ETCCheckPanel() 
    {
	Translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));

	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();

	setLayout(gbl);
	
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;

	jeus3Button.setActionCommand(versionCheck1);
	jeus4Button.setActionCommand(versionCheck2);
	// Preselecting one button means the group always has a selection, so group.getSelection() in
	// getJeusVersion has a model to read.
	jeus4Button.setSelected(true);

	group.add(jeus3Button);
	group.add(jeus4Button);

	add(jeus3Button,gbc);
	add(Box.createHorizontalStrut(7), gbc);
	// Each row ends by setting REMAINDER on the vertical strut, and gridwidth is then reset to 1
	// so the next component starts a new row.
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	add(Box.createVerticalStrut(10), gbc);
	gbc.gridwidth=1;

	add(jeus4Button,gbc);
	add(Box.createHorizontalStrut(7), gbc);
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	add(Box.createVerticalStrut(10), gbc);
	gbc.gridwidth=1;

	add(checkButton,gbc);
	add(Box.createHorizontalStrut(7), gbc);
	gbc.gridwidth=GridBagConstraints.REMAINDER;

	String etc_label = translation.getObject(LANGUAGE, "Etc");
			
	setBorder(new CompoundBorder( BorderFactory.createTitledBorder(etc_label),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));
    }

    /**
     * Only the exact text of versionCheck1 yields "3.x"; any other command, including the default
     * selection, yields "4.x".
     */
    public String getJeusVersion()
    {
		String version = null;
		String command = group.getSelection().getActionCommand();

		if(command.equals("JEUS3.1 under"))
			version = "3.x";
		else
			version = "4.x";

		return version;
    }


    /**
     * Returns the save-report checkbox state, which ConstraintsPanel turns into the "true"/"false"
     * option string.
     */
    public boolean getKeepAlive()
    {
		return checkButton.isSelected();
    }

}
