/*
 * Swing form that gathers the inputs for an FTP transfer: a local source file or directory, a
 * target node, an FTP home root and a target URI. setInit, called from the constructor, lays out a
 * caption above a Source panel and a Target panel. The Set button opens a file chooser, and the
 * chosen path fills the source field and also the URI while the URI is blank. Callers read the
 * inputs through getters that turn blank text into null. checkInputValidity reports the first
 * missing required field.
 */
package jeus.tool.manager.common;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.ConfigPane;
import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;

public class FTPToolPane extends ConfigPane  implements ActionListener 
{
    /**
     * Prefixes returned by getHomeType for the three homeCB entries, in the same order.
     */
    public static final String HOME_JEUS = "jeus:/";
    public static final String HOME_EJB = "ejb:/";
    public static final String HOME_SERVLET = "servlet:/";    
    
    JPanel backPane = new JPanel();

    /**
     * Field initializers run in declaration order, so translation and LANGUAGE must stay above the
     * label strings that call translation.getObject.
     */
    Translation translation = new Translation();
    String LANGUAGE = WIOParameters.LANGUAGE;

    String target_label = translation.getObject(LANGUAGE, "Target");
    JLabel targetLB = new JLabel(target_label);

    JPanel sourcePane = new JPanel();
    JPanel targetPane = new JPanel();
    
    String node_label = translation.getObject(LANGUAGE, "Node");
    String FTPHome_label = translation.getObject(LANGUAGE, "FTPHome");
    String uri_label = translation.getObject(LANGUAGE, "URI");

    JLabel nodeLB = new JLabel(node_label);
    JLabel homeLB = new JLabel(FTPHome_label);
    JLabel uriLB = new JLabel(uri_label);

    JTextField nodeTF = new JTextField();
    JTextField uriTF = new JTextField();
    JComboBox homeCB = new JComboBox();

    JTextField sourceTF = new JTextField();    
    
    String set_label = translation.getObject(LANGUAGE, "Set");
    JButton sourceBT = new JButton(set_label);
    
    /**
     * Parent frame that owns the file chooser dialog opened from actionPerformed.
     */
    JFrame myFrame;

    public FTPToolPane(JFrame parentFrame)
    {
        myFrame = parentFrame;
        // Any exception from building the layout is swallowed, leaving a partly built pane instead
        // of failing construction.
        try
        {
            setInit();
        }
        catch (Exception e)
        {
        }
    }

    public void setInit() throws Exception{
        // Sets the UI font from WIOParameters before any panel is built.
        Translation.setUIFont
            (new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));

        setLayout(new GridBagLayout());

        backPane.setLayout(new GridBagLayout());
        targetPane.setLayout(new GridBagLayout());
        sourcePane.setLayout(new GridBagLayout());
        
        String source_label = translation.getObject(LANGUAGE, "Source");
        
        sourcePane.setBorder(BorderFactory.createTitledBorder("Source"));
        targetPane.setBorder(BorderFactory.createTitledBorder("Target"));

        String FTPOption_label = translation.getObject(LANGUAGE, "FTPOption");
        JLabel FTPOptionL = new JLabel(FTPOption_label);

        // Outer grid: caption in row 0, Source panel in row 1, Target panel in row 2, each
        // spanning two columns.
        add(FTPOptionL,
            new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                                   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                   new Insets(5,5,5,5), 0, 0));
        add(sourcePane,
            new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                                   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                   new Insets(5,5,5,5), 0, 0));
        add(targetPane,
            new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                                   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                   new Insets(5,5,5,5), 0, 0));

        // Item order must match the index checks in getHomeType: 0 JEUS, 1 EJB, 2 SERVLET.
        homeCB.addItem("JEUS");
        homeCB.addItem("EJB");
        homeCB.addItem("SERVLET");
         
        sourceTF.setColumns(10);
        
        sourceBT.addActionListener(this);
        // Left cells take weight 0.2 and right cells 0.8 in these first rows, giving most extra
        // width to the text field.
        sourcePane.add(sourceBT,
                       new GridBagConstraints(0, 1, 1, 1, 0.2, 0.0,
                                              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                              new Insets(5,5,5,5), 0, 0));
        sourcePane.add(sourceTF,
                       new GridBagConstraints(1, 1, 1, 1, 0.8, 0.0,
                                              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                              new Insets(5,5,5,5), 0, 0));
        
        targetPane.add(nodeLB,
                       new GridBagConstraints(0, 1, 1, 1, 0.2, 0.0,
                                              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                              new Insets(5,5,5,5), 0, 0));
        targetPane.add(nodeTF,
                       new GridBagConstraints(1, 1, 1, 1, 0.8, 0.0,
                                              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                              new Insets(5,5,5,5), 0, 0));
        targetPane.add(homeLB,
                       new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                              new Insets(5,5,5,5), 0, 0));
        targetPane.add(homeCB,
                       new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                              new Insets(5,5,5,5), 0, 0));
        targetPane.add(uriLB,
                       new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                              new Insets(5,5,5,5), 0, 0));
        targetPane.add(uriTF,
                       new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                              new Insets(5,5,5,5), 0, 0));        
    }
    
    /**
     * Directories can be chosen as well as files. Cancelling or an empty selection leaves the
     * fields unchanged, and a URI already typed is kept. For example, picking /tmp/app.war with an
     * empty URI sets the source to /tmp/app.war and the URI to app.war.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() ==  sourceBT)
        {
            final String fileChooserType = "OpenSource";
            String openSource_label = translation.getObject(LANGUAGE,
                                                            fileChooserType);
            
            DefaultPathFileChooser fileChooser = new DefaultPathFileChooser( openSource_label,
                                                                             false, true);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            int returnVal = fileChooser.showFileDialog(myFrame, null);
            if(returnVal != JFileChooser.APPROVE_OPTION)
                return;
    
            File sourceFile = fileChooser.getSelectedFile();
            
            if (sourceFile == null) return;
            sourceTF.setText(sourceFile.getPath());

            if (uriTF.getText() == null ||
                uriTF.getText().equals(""))
            {
                uriTF.setText(sourceFile.getName());
            }
        }
    }
    


    /**
     * Any index other than 0 or 1, including -1 for no selection, maps to the servlet home.
     */
    public String getHomeType()
    {
        if (homeCB.getSelectedIndex() == 0)
            return HOME_JEUS;
        else if (homeCB.getSelectedIndex() == 1)
            return HOME_EJB;
        else
            return HOME_SERVLET;
    }

    /**
     * Whitespace-only input counts as empty and yields null; otherwise the text comes back
     * untrimmed, surrounding spaces included.
     */
    public String getNode()
    {
        String node = nodeTF.getText();
        if (node.trim().equals("")) return null;
        return node;
    }

    /**
     * Same blank-to-null rule as getNode.
     */
    public String getUri()
    {
        String uri = uriTF.getText();
        if (uri.trim().equals("")) return null;
        return uri;
    }
    
    /**
     * Same blank-to-null rule as getNode; a non-null result is the path text as shown, not checked
     * for existence.
     */
    public String getSourcePath()
    {
        String source = sourceTF.getText();
        if (source.trim().equals("")) return null;
        return source;
    }

    /**
     * Returns the translated message for the first failing check, source before node, or null when
     * both are set; the URI and home are not checked here.
     */
    public String checkInputValidity()
    {
        String sourceErrMsg = translation.getObject(LANGUAGE, "SourceErrMsg");
        String nodeErrMsg = translation.getObject(LANGUAGE, "NodeErrMsg");
        
        if (getSourcePath() == null)
            return sourceErrMsg;
        else if (getNode() == null)
            return nodeErrMsg;

        return null;
    }
}
