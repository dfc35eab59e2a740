/*
 * Builds a tabbed options panel from three sub-panes (XML, boot/operation and language) and moves
 * settings between them and the static fields of WIOParameters and XMLOptionParameter.
 * setInitValue copies the current static values into the sub-panes. The user edits them, and
 * saveSetting copies the edited values back before calling ToolOptionConverter.saveToolOption.
 * setInitValue should run before the pane is shown, so the controls reflect the current settings.
 */
package jeus.tool.manager.common;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JTabbedPane;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.ConfigPane;
import jeus.tool.common.Translation;
import jeus.tool.configui.XMLOptionParameter;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.xml.ToolOptionConverter;

/**
 * This pane is for all of Option Dialog
 * and contains sub ConfigurationPane
 *
 * @see jeus.tool.manager.common.BootOptionPane
 * @see jeus.tool.manager.common.LanguageOptionPane
 *
 */
public class AllOptionPane extends ConfigPane {

	Translation translation = new Translation();

	/**
	 * The language is read once, when the pane is built, so the tab titles below stay in that
	 * language even after saveSetting changes WIOParameters.LANGUAGE.
	 */
	String LANGUAGE = WIOParameters.LANGUAGE;

	String xmlTitle_label = translation.getObject(LANGUAGE, "XMLOptionTitle");
	String op_label = translation.getObject(LANGUAGE, "OperationOptionTitle");
	String languageTitle_label =
			translation.getObject(LANGUAGE, "LanguageOptionTitle");


	JTabbedPane backPane = new JTabbedPane();

	BootOptionPane bootPane = new BootOptionPane();
	LanguageOptionPane languagePane = new LanguageOptionPane();
	XMLOptionPane xmlPane = new XMLOptionPane();

	/**
	 * An Exception thrown by setInit is caught here and does not escape the constructor.
	 */
	public AllOptionPane() {
		try {
			setInit();
		} catch (Exception e) {
		}

	}

	public void setInit() throws Exception {

		Translation.setUIFont(new FontUIResource(WIOParameters.FONT,
		                                         Font.BOLD,
		                                         WIOParameters.FONT_SIZE));


		// The order of the calls fixes the tab indexes: the XML options are index 0, then the boot
		// options, then the language.
		backPane.addTab(xmlTitle_label, xmlPane);
		backPane.addTab(op_label, bootPane);
		backPane.addTab(languageTitle_label, languagePane);

		setLayout(new BorderLayout());
		add(backPane, BorderLayout.CENTER);
	}

	public void setInitValue() {
		bootPane.setInitValue(WIOParameters.IS_DYNAMIC_BOOT,
		                      WIOParameters.IS_XML_BOOT);

		languagePane.setInitValue(WIOParameters.LANGUAGE);

		bootPane.setCompileReload(WIOParameters.IS_EJB_RELOAD_FAST);

		xmlPane.setDefault(XMLOptionParameter.SHOW_DEFAULT_XML);
		xmlPane.setValidate(WIOParameters.XML_VALIDATION);
		xmlPane.setForce(WIOParameters.FORCED_DTD);
		xmlPane.setDTDDir(WIOParameters.DTD_PATH);
		xmlPane.setLocalDTDValidate(WIOParameters.LOCAL_DTD_VALIDATION);
		xmlPane.setIgnoreElementOrder(WIOParameters.IGNORE_ORDER_VALIDATE);
		xmlPane.setSaveBackup(WIOParameters.GENERATE_SAVE_BACKUP);

	}

	/**
	 * Only the language sub-pane takes part in createConfig; the boot and XML panes are not
	 * called.
	 */
	public void createConfig() {
		languagePane.createConfig();
	}

	public void saveSetting() {
		WIOParameters.IS_DYNAMIC_BOOT = bootPane.isDynamic();
		WIOParameters.IS_XML_BOOT = bootPane.isXML();
		WIOParameters.LANGUAGE = languagePane.getLanguage(); // language change
		// here
		WIOParameters.IS_EJB_RELOAD_FAST = bootPane.isCompileReload();
		XMLOptionParameter.SHOW_DEFAULT_XML = xmlPane.showDefault();
		WIOParameters.XML_VALIDATION = xmlPane.showValidate();
		WIOParameters.FORCED_DTD = xmlPane.showForce();
		WIOParameters.DTD_PATH = xmlPane.getDTDDir();
		WIOParameters.LOCAL_DTD_VALIDATION = xmlPane.showLocalDTDValidate();
		WIOParameters.IGNORE_ORDER_VALIDATE = xmlPane.showIgnoreElementOrder();
		WIOParameters.GENERATE_SAVE_BACKUP = xmlPane.showSaveBackup();

		// This call comes after every assignment above, so the save step follows the copying of
		// each value from the sub-panes.
		ToolOptionConverter.saveToolOption();
	}
}
