/*
 * Wizard page that shows a deployment's description, asks for confirmation, then runs the
 * deployment while showing a progress bar and a scrolling log. setDeployArg must be called before
 * the Yes button is pressed: it sets the bar's range from the step count and the text from the
 * description. deployStart passes the stored DeployArg, together with this pane, to a new
 * DeployProgress and starts it. While a run is marked active, the wizard's Finish button and Yes
 * are disabled until deployStatusSetting(false) turns them back on, and the ProgressPane methods
 * move the bar and append lines to the log.
 */
package jeus.tool.manager.deployui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.ProgressPane;
import jeus.tool.manager.common.WizardDialog;
import jeus.tool.manager.common.WizardPanel;
import jeus.tool.manager.deploy.DeployArg;
import jeus.tool.manager.deploy.DeployProgress;

public class DeployProgressPane extends JPanel implements WizardPanel, ProgressPane {

    Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;
	String sourcePath;
	JLabel sourcePathLB = new JLabel();


    private String newline = "\n";
    private static final String RESOURCE_DIR = ".."+WIOParameters.FS+"image";
    String id = "DeployProgressPane";
	String TITLE = translation.getObject(LANGUAGE,"DeployProgressView");
    
	JPanel backPane = new JPanel();
    // labels...
    JLabel explainLB = new JLabel();

    String yes_label = translation.getObject(LANGUAGE,"Yes");
    String clearTrace_label = translation.getObject(LANGUAGE,"ClearTrace");
    JButton startBT = new JButton(yes_label);
    JButton resetBT = new JButton(clearTrace_label);

    /**
     * Set only through deployStatusSetting and read by isProgress; startProgress and endProgress
     * leave it alone.
     */
    boolean isDeployProgress = false;

    WizardDialog parentDlg = null;
    JTextArea explainArea1 = new JTextArea("no description");

    JTextArea taskOutput;

    DeployArg arg;

    JProgressBar progressBar;
  
	public String getPanelID() {
		return id;
	}

    public DeployProgressPane(WizardDialog dlg) {
		super();
        parentDlg = dlg;
        // Created before setInit, which sets its value and adds it to the layout.
        progressBar = new JProgressBar();

        try {
            setInit();
        }
        catch(Exception ex)
        {
        }
    }

	/**
	 * Only the bar is zeroed; the log keeps its text, unlike clearTrace.
	 */
	public void reset() {
		if(progressBar != null)
			progressBar.setValue(0);
	}
	public void setMax(int val) {
		if(progressBar != null) {
			progressBar.setMaximum(val);
		}
	}

	/**
	 * The bar runs from 0 to the step count, so with 4 steps setProgressValue(2, ...) shows 50%.
	 * The argument is used directly, so a null arg throws here.
	 */
	public void setDeployArg(DeployArg arg) {
		this.arg = arg;
		
		progressBar.setMinimum(0);	
		progressBar.setMaximum(arg.stepCount());
		
		explainArea1.setText(arg.getDescription());
		explainArea1.setEditable(false);

        repaint();
      	
	}
	public void setInit() throws Exception{
        Translation translation = this.translation;
 	    Translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
        setLayout(new BorderLayout());

	    progressBar.setValue(0);
		progressBar.setStringPainted(true);
        taskOutput = new JTextArea(8, 25);
        taskOutput.setMargin(new Insets(5,5,5,5));
        taskOutput.setEditable(false);

		add(backPane,"Center");

		explainArea1.setLineWrap(true);
		explainArea1.setWrapStyleWord(true);
		explainArea1.setOpaque(false);
		explainLB.setFont(new Font("font1", Font.BOLD, 16));
		explainLB.setText(TITLE);
		backPane.setLayout(new BorderLayout());
		JPanel infoPane = new JPanel();
		infoPane.setLayout(new BorderLayout());	
		
		BorderFactory.createLineBorder(Color.black, 2);
		String deploymentInfo_label = translation.getObject(LANGUAGE,"DeploymentInfo");
		infoPane.setBorder(BorderFactory.createTitledBorder(deploymentInfo_label ));
		infoPane.add(explainArea1, BorderLayout.CENTER);
		
		JPanel progressPane = new JPanel();
		
        progressPane.setLayout(new BorderLayout());
		
		String confirm = translation.getObject(LANGUAGE,"DeployConfirmMsg");
 	
		JLabel confirmLB = new JLabel(confirm);
		
		JPanel confirmPane = new JPanel();
		confirmPane.setLayout(new BorderLayout());

		confirmPane.add(confirmLB,BorderLayout.CENTER);
		
		JPanel btPane = new JPanel();
		btPane.setLayout(new BorderLayout());
		btPane.add(new JLabel(""), BorderLayout.CENTER);
		btPane.add(resetBT, BorderLayout.EAST);
		confirmPane.add(startBT, BorderLayout.EAST);
		
		JPanel prUpPane = new JPanel();

  
		prUpPane.setLayout( new GridBagLayout() );

		// The confirmation row and the bar sit in grid rows 2 and 3, each spanning two columns and
		// stretching horizontally.
		prUpPane.add( confirmPane,
           new GridBagConstraints( 0, 2, 2, 1, 0.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(5, 5, 5, 5), 0, 0 ) );
   
		prUpPane.add( progressBar,
           new GridBagConstraints( 0, 3, 2, 1, 0.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(5, 5, 5, 5), 0, 0 ) );

		progressPane.add(prUpPane,BorderLayout.NORTH);

		JPanel taskPane = new JPanel();
		taskPane.setLayout(new BorderLayout());
		taskPane.add(new JScrollPane(taskOutput), BorderLayout.CENTER);
		taskPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5)); 
		progressPane.add(taskPane, BorderLayout.CENTER);
		
		progressPane.add(btPane, BorderLayout.SOUTH);

        startBT.addActionListener(new ActionListener() {
            // implements java.awt.event.ActionListener
            public void actionPerformed(ActionEvent e) {
                deployStart();
            }
        });
       
        resetBT.addActionListener(new ActionListener() {
            // implements java.awt.event.ActionListener
            public void actionPerformed(ActionEvent e) {
                clearTrace();
            }
        });
		
		JPanel descPane = new JPanel();
        descPane.setLayout( new GridBagLayout() );

		descPane.add( explainLB,
           new GridBagConstraints( 0, 0, 2, 1, 1.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(5, 15, 5, 15), 0, 0 ) );
			
         descPane.add( new JLabel("  "),
           new GridBagConstraints( 0, 1, 2, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(5, 15, 5, 15), 0, 0 ) );

		descPane.add( infoPane,
           new GridBagConstraints( 0, 4, 2, 1, 0.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(0, 5, 0, 5), 0, 0 ) );
		
         descPane.add( new JLabel("  "),
           new GridBagConstraints( 0, 5, 2, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(5, 15, 5, 15), 0, 0 ) );
		
		
		
		backPane.add(descPane, BorderLayout.NORTH);

		backPane.add(progressPane, BorderLayout.CENTER);
	}
    /**
     * Resets both the bar and the log, for the Clear Trace button.
     */
    public void clearTrace() {
        progressBar.setValue(0);
        taskOutput.setText("");
    }
	/**
	 * Marks the run active first, so Finish and Yes are disabled before DeployProgress starts.
	 */
	public void deployStart() {
		deployStatusSetting(true);
        DeployProgress progress = new DeployProgress(arg, this);
        progress.start();
	}
   	public boolean isProgress() {
		return isDeployProgress;
	}
	/**
	 * Keeps the flag, the wizard's Finish button and the Yes button in step: an active run
	 * disables both buttons and an inactive one enables them.
	 */
	public void deployStatusSetting(boolean isStatus) {
		isDeployProgress = isStatus;
		if(isStatus == true){
			parentDlg.enableFinish(false);
			startBT.setEnabled(false);
		}
		else{
			parentDlg.enableFinish(true);
			startBT.setEnabled(true);
		}
	}
    /**
     * Sets the bar to an absolute step value, not an increment, then logs the line and moves the
     * caret to the end so the scroll pane follows the newest text.
     */
    public void setProgressValue(int progressValue, String value) {
        progressBar.setValue(progressValue);
        taskOutput.append(value + newline);
        taskOutput.setCaretPosition(taskOutput.getDocument().getLength());
        repaint();
    }
     /**
      * The one-argument form only logs; the bar does not move.
      */
     public void setProgressValue(String value) {
        setInfoValue(value);
    }
    public void setInfoValue(String value) {
        taskOutput.append(value + newline);
        taskOutput.setCaretPosition(taskOutput.getDocument().getLength());
        repaint();
    }
	/**
	 * Toggles only the Yes button; the active flag and the Finish button are untouched.
	 */
	public void startProgress() {
		startBT.setEnabled(false);
	}
	public void endProgress() {
		startBT.setEnabled(true);
	}
}
