/*
 * Presents a modal, ownerless dialog with two XML editor tabs, one for the standard webservice
 * descriptor and one for the JEUS descriptor, and writes both into the assembly archive on Ok. The
 * DOM elements passed in back the panels: switching tabs copies the edits of the tab being left
 * into its element, and edits to the standard tab are also replayed onto the JEUS document and
 * reconciled by the RuntimeDDAdjuster. Ok commits the selected tab, then writes both files; if
 * either write fails the dialog stays open with an error.
 */
package jeus.tool.builder.ui;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jeus.deploy.archivist.AbstractArchive;
import jeus.service.descriptor.DescriptorFile;
import jeus.tool.builder.Constants;
import jeus.tool.builder.util.RuntimeDDAdjuster;
import jeus.tool.xmlui.XMLUIPanel;
import jeus.tool.xmlui.engine.ChangeHistory;
import jeus.tool.xmlui.util.XMLUtil;
import jeus.xml.util.ElementOrderTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebserviceDlg extends JDialog implements ChangeListener{
	RuntimeDDAdjuster adjuster;
	AbstractArchive assemblyArchive = null;
	
	String j2eeDDFilePath;
	String jeusDDFilePath;
	
	DescriptorFile standardWebserviceDescriptor;
	DescriptorFile jeusWebserviceDescriptor;
	
	Element j2eeElement;
	Element jeusElement;
	
	XMLUIPanel j2eePanel;
	XMLUIPanel jeusPanel;
	
	JTabbedPane mainTabPane = new JTabbedPane();
	JPanel btnPanel = new JPanel();

	JButton btnOk = new JButton("Ok");
	JButton btnCancel = new JButton("Cancel");

	/**
	 * Reset by doOk and set by either writer, so the second file is still attempted when the first
	 * write fails.
	 */
	private boolean saveFailed;
    
    private static final String FS = Constants.FS;

	public WebserviceDlg(
			AbstractArchive assemblyArchive,
			RuntimeDDAdjuster adjuster,
			String j2eeDDFilePath,
			String jeusDDFilePath,
			DescriptorFile standardWebserviceDescriptor ,
			DescriptorFile jeusWebserviceDescriptor ,
			Element j2eeElement,
			Element jeusElement,
			XMLUIPanel j2eePanel,
			XMLUIPanel jeusPanel){
		super((JFrame)null, true);
		this.adjuster = adjuster;
		this.assemblyArchive = assemblyArchive;
		this.j2eeDDFilePath = j2eeDDFilePath;
		this.jeusDDFilePath = jeusDDFilePath;
		this.standardWebserviceDescriptor = standardWebserviceDescriptor;
		this.jeusWebserviceDescriptor = jeusWebserviceDescriptor;
		this.j2eeElement = j2eeElement;
		this.jeusElement = jeusElement;
		this.j2eePanel = j2eePanel;
		this.jeusPanel = jeusPanel;
		setTitle("Webservice");
		createGUIAndShow();
	}
	
	private void createGUIAndShow(){
		getContentPane().setLayout(new BorderLayout());
		setBounds(330 , 320 , 640 , 510);
		btnOk.setMnemonic('O');
		btnOk.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				doOk();
			}
		});
		
		btnCancel.setMnemonic('C');
		btnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				doCancel();
			}
		});

		btnPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		btnPanel.add(btnOk);
		btnPanel.add(btnCancel);
		mainTabPane.add(j2eePanel);
		mainTabPane.add(jeusPanel);
		mainTabPane.addChangeListener(this);
		getContentPane().add(mainTabPane, BorderLayout.CENTER);
		getContentPane().add(btnPanel, BorderLayout.SOUTH);
	}
	
	private void doOk(){
		saveFailed = false;
		// stateChanged commits only on a tab switch, so the selected tab's edits must be copied
		// into its element before writing.
		updateXML(mainTabPane.getSelectedComponent());
		writeStandardDescriptor();
		writeJeusDescriptor();
		if (saveFailed) {
			JOptionPane.showMessageDialog(this, "Could not write the descriptor files.", "Webservice", JOptionPane.ERROR_MESSAGE);
			return;
		}
		dispose();
	}

	private void doCancel(){
		dispose();
	}

	private void writeStandardDescriptor(){
		Document document = j2eeElement.getOwnerDocument();
		File file = null;
		FileOutputStream standardFOS = null;
		try {
			// The descriptor path is resolved under the archive's URI, joined with FS.
			String standardFileName =  assemblyArchive.getArchiveUri() + FS + j2eeDDFilePath;
			file = new File(standardFileName);
			standardFOS = new FileOutputStream(file);
			// Looks up the element-order table for the J2EE namespace, which writeDocument uses
			// together with the descriptor.
			ElementOrderTable t = XMLUtil.getElementOrderTable(document ,   "http://java.sun.com/xml/ns/j2ee");
			XMLUtil.writeDocument(document, standardFOS, 
					standardWebserviceDescriptor , t);
			standardFOS.flush();
		}catch(Exception e) {
			saveFailed = true;
			e.printStackTrace() ;
		}
		finally {
			try {
				if(standardFOS != null)
					standardFOS.close();
				file = null;
			}catch(Exception e) {
				e.printStackTrace() ;
			}
		}
		
		// Echoes the pretty-printed UTF-8 document to System.out after each write attempt, whether
		// or not the file write succeeded.
		XMLSerializer ser ;
		ser = new XMLSerializer (new OutputFormat("xml", "UTF-8", true));
		ser.setOutputByteStream(System.out);
		
		try {
			ser.serialize(document);
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}

	private void writeJeusDescriptor(){
		Document document = jeusElement.getOwnerDocument();
		File file = null;
		FileOutputStream jeusFOS = null;
		try {
			String jeusFileName = assemblyArchive.getArchiveUri() + FS + jeusDDFilePath;
			file = new File(jeusFileName);
			jeusFOS = new FileOutputStream(file);
			ElementOrderTable t = XMLUtil.getElementOrderTable(document , "http://www.tmaxsoft.com/xml/ns/jeus");
			XMLUtil.writeDocument(document, jeusFOS, 
					jeusWebserviceDescriptor , t);
			jeusFOS.flush() ;
            jeusFOS.close();
		}catch(Exception e) {
			saveFailed = true;
			e.printStackTrace() ;
		}
		finally {
			try {
				if(jeusFOS != null)
					jeusFOS.close();
				file = null;
			}catch(Exception e) {
				e.printStackTrace() ;
			}
		}

		XMLSerializer ser ;
		ser = new XMLSerializer (new OutputFormat("xml", "UTF-8", true));
		ser.setOutputByteStream(System.out);

		try {
			ser.serialize(document);
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * With two tabs, the newly selected one tells which was left: landing on jeusPanel commits the
	 * standard tab, anything else commits the JEUS tab.
	 */
	public void stateChanged(ChangeEvent e){
		Component currentComp = mainTabPane.getSelectedComponent();
		if (currentComp == jeusPanel){
			this.updateXML(j2eePanel);
		}else{
			this.updateXML(jeusPanel);
		}
	}

	/**
	 * Committing the standard tab copies the panel's element into j2eeElement, replays the change
	 * history kept in that panel's session onto the JEUS document, lets the adjuster bring
	 * jeusElement in line with j2eeElement, and reloads the JEUS tab. Committing the JEUS tab only
	 * copies its own content back.
	 */
	private void updateXML(Component currentComp){
		if (currentComp == j2eePanel){
			XMLUtil.replaceChildNodes(j2eeElement , (Element)j2eePanel.getValue());
			try{
				ChangeHistory history = (ChangeHistory)j2eePanel.getSession().getAttribute("jeus.tool.xmlui.history");
				history.execute(jeusElement.getOwnerDocument());
				adjuster.adjust(j2eeElement, jeusElement);
				jeusPanel.setValue(jeusElement);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			XMLUtil.replaceChildNodes(jeusElement , (Element)jeusPanel.getValue());
		}
	}

}
