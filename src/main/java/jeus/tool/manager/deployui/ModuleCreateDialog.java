/*
 * Wizard dialog for creating a new deployment module. The first page picks the module type and
 * source, the second gathers file information, and a descriptor page is appended when the user
 * first leaves the type page. beforeNextCheck validates a page before the wizard moves on, and
 * beforeNext then carries that page's choices forward. The getters and beforeFinishCheck read the
 * results at the end.
 */
package jeus.tool.manager.deployui;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.WIOToolException;
import jeus.tool.manager.common.FileDirMapDescriptor;
import jeus.tool.manager.common.WizardDialog;
import jeus.tool.manager.common.WizardPanel;
import jeus.util.ErrorMsgManager;

public class ModuleCreateDialog extends WizardDialog {
    ModuleTypeSelectPane msPane = new ModuleTypeSelectPane();
    FileInfoPane fiPane = new FileInfoPane();
    /**
     * Stays null until the type page has been left once, so getDescriptor returns null before
     * then.
     */
    MainXMLPane xmlPane = null;

    Translation translation = new Translation();
    String LANGUAGE = WIOParameters.LANGUAGE;

    /**
     * Only the first two pages are added here, because the descriptor page depends on the type
     * chosen.
     */
    public ModuleCreateDialog() {
        super();
        Translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
        String createNewModule_label = translation.getObject(LANGUAGE, "CreateNewModule");
        setTitle(createNewModule_label);
        addCard(msPane);
        addCard(fiPane);
    }

    public void beforeNext(WizardPanel pane) {
        if (pane instanceof ModuleTypeSelectPane) {
            ModuleTypeSelectPane initPane = (ModuleTypeSelectPane) pane;
            int moduleType = initPane.getType();
            // "MainXMLPane" is the ID that MainXMLPane.getPanelID returns. Going back and forward
            // again reuses the existing page and only switches its type, so forms built earlier
            // stay in its per-type cache.
            if (!compList.contains("MainXMLPane")) {
                xmlPane = new MainXMLPane(moduleType);
                addCard(xmlPane);
            } else {
                WizardPanel tmpComp = (WizardPanel) mainPane
                        .getComponent(compList.indexOf("MainXMLPane"));
                if (tmpComp instanceof MainXMLPane) {
                    xmlPane = (MainXMLPane) tmpComp;
                    xmlPane.setType(moduleType);
                }
            }
        }
        if (pane instanceof FileInfoPane) {
            FileInfoPane fPane = (FileInfoPane) pane;
            // "wizard-key" matches the global ID that MainXMLPane gives its schema.
            ClassListHolder
                    .setFileDescriptor("wizard-key", fPane.getFileDescriptor());
        }
    }

    public boolean beforeNextCheck(WizardPanel pane) {
        String settingError_label = translation
                .getObject(LANGUAGE, "SettingError");
        String fileInfoSettingError_label = translation.getObject(LANGUAGE,
                "FileInfoSettingErr");

        if (pane instanceof ModuleTypeSelectPane) {
            ModuleTypeSelectPane mPane = (ModuleTypeSelectPane) pane;
            // A null or blank source path blocks the step.
            if (mPane.getSourcePath() == null
                    || mPane.getSourcePath().trim().equals("")) {
                String message = translation.getObject(LANGUAGE,
                        "DeploySourceFileMsg");
                JOptionPane.showMessageDialog(this, message,
                        settingError_label, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        if (pane instanceof FileInfoPane) {
            FileInfoPane fiPane = (FileInfoPane) pane;

            // An empty file list blocks the step, and so does a failed class-loadability check or
            // any Throwable raised by that check, whose text is then appended to the message.
            if (fiPane.getFileSize() == 0) {
                String message = translation
                        .getObject(LANGUAGE, "FileInfoErrMsg");
                JOptionPane.showMessageDialog(this, message,
                        fileInfoSettingError_label, JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // are all classes loadable?
            try {
                if (fiPane.isLoadable() == false) {
                    String message = translation.getObject(LANGUAGE,
                            "ClassFileErrMsg");
                    JOptionPane.showMessageDialog(this, message,
                            fileInfoSettingError_label,
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            } catch (Throwable t) {
                String message = translation.getObject(LANGUAGE,
                        "ClassFileErrMsg")
                        + ":" + t.toString();
                JOptionPane.showMessageDialog(this, message,
                        fileInfoSettingError_label, JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Uses the type held by msPane rather than the page argument. For type 1101, class
            // files with no WEB-INF directories in the descriptor need an explicit Yes before the
            // wizard proceeds.
            if (msPane.getType() == 1101) {
                if (fiPane.getClassList() != null
                        && fiPane.getClassList().size() > 0) {
                    FileDirMapDescriptor fdDesc = fiPane.getFileDescriptor();
                    if (fdDesc.getWEBINFDirectories() == null
                            || fdDesc.getWEBINFDirectories().hasNext() == false) {
                        String message = "The class files usually added with path '/WEB-INF/classes/'.\n Are you sure to continue?";
                        int value = JOptionPane.showConfirmDialog(this, message,
                                "File Selection Confirm", JOptionPane.YES_NO_OPTION);
                        if (value == JOptionPane.YES_OPTION) {
                            return true;
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public String getSourceName() {
        return msPane.getSourcePath();
    }

    public int getModuleType() {
        return msPane.getType();
    }

    public FileDirMapDescriptor getFileInfo() {
        return fiPane.getFileDescriptor();
    }

    /**
     * Holds the tree last returned by getDescriptor, including null.
     */
    XMLTree cachedDesc = null;

    public XMLTree getDescriptor() {
        if (xmlPane == null) {
            return null;
        }
        // Rebuilding runs MainXMLPane's validation, which may show a dialog and return null.
        cachedDesc = xmlPane.getDescriptor();
        return cachedDesc;
    }

    /**
     * Null means either a WIOToolException or a non-EJB type, and xmlPane must already exist.
     */
    public Vector getClientJarList() {
        try {
            return xmlPane.getClientJarList();
        } catch (WIOToolException we) {
            return null;
        }
    }

    public boolean beforeFinishCheck() {
        try {
            if (getDescriptor() == null) {
                return false;
            }

            // Called only so that a WIOToolException can stop the finish; the returned list is
            // discarded.
            xmlPane.getClientJarList();
            return true;
        } catch (WIOToolException we) {
            // The exception text is localized through ErrorMsgManager before it is displayed.
            String msg = ErrorMsgManager.getLocalizedString(we);
            JOptionPane.showMessageDialog(this, msg);
            return false;
        }
    }

}
