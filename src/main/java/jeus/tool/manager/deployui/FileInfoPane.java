/*
 * Wizard page that wraps a content chooser and answers questions about the files it has selected:
 * the file count, the class list and whether the file map can be loaded. Each query reads the
 * chooser's current file descriptor at call time.
 */
package jeus.tool.manager.deployui;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

import jeus.tool.manager.common.ClassInfoManager;
import jeus.tool.manager.common.FileDirMapDescriptor;
import jeus.tool.manager.common.WIOContentChooser;
import jeus.tool.manager.common.WizardPanel;

public class FileInfoPane extends JPanel implements WizardPanel
{
	String id = "FileInfoPane";

	WIOContentChooser contentPane = new WIOContentChooser();

	public String getPanelID() {
		return id;
	}
	
	public FileInfoPane()
	{
		// Layout errors are swallowed, so the pane is still created, possibly empty.
		try {
			setInit();
		}catch( Exception e) {
			//ignore
		}
	}
	
	public void setInit() throws Exception
	{
		setLayout( new BorderLayout() );		
		add( contentPane, "Center" );
	}
	
	public int getFileSize()
	{
		FileDirMapDescriptor fdesc = contentPane.getFileDescriptor();
		return fdesc.getNumOfFile();
	}

    /**
     * Builds a fresh ClassInfoManager on each call, so the answer follows the files selected at
     * that moment.
     */
    public boolean isLoadable() throws Throwable
    {
		ClassInfoManager mng = new ClassInfoManager(contentPane.getFileDescriptor());
		return mng.isFileMapLoadable();    	
    }
    
    public FileDirMapDescriptor getFileDescriptor()
    {
      return contentPane.getFileDescriptor();	
    }
    
    public ArrayList getClassList()
    {
    	FileDirMapDescriptor fdesc = contentPane.getFileDescriptor();
    	return fdesc.getClassList();
    }
}
