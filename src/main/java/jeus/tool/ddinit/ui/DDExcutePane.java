/*
 * Runs the descriptor generator from a wizard page and shows its console output in a text area.
 * setInit builds a message-level combo box, a read-only trace area and two buttons. The generate
 * button calls execute, which copies the chosen level into the static JeusDDStatic.DD_LOG_LEVEL
 * and starts a worker thread. The worker points System.out at the trace area while JeusDDInit sets
 * its parameters and runs, then restores the previous stream.
 */
package jeus.tool.ddinit.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.TAPrintStream;
import jeus.tool.common.Translation;
import jeus.tool.ddinit.JeusDDInit;
import jeus.tool.ddinit.JeusDDStatic;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.WizardPanel;

public class DDExcutePane extends JPanel implements WizardPanel, ActionListener {

	Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;
	
	String id = "DDExcutePane";
    String TITLE = translation.getObject(LANGUAGE, "DDTitle");
    
    String generationStart_label = translation.getObject(LANGUAGE, "GenerateStart");
    String clearTrace_label = translation.getObject(LANGUAGE, "ClearTrace");

    JButton exeBT = new JButton(generationStart_label);
    JButton resetBT = new JButton(clearTrace_label);

    JComboBox levelCB = new JComboBox();
    
    Hashtable moduleNameList = new Hashtable();
    Color lineColor = Color.decode("#4F588B");
    
    JTextArea taskOutput;
    ArrayList sourceList;
    ArrayList sourcePathList;
    ArrayList moduleList;
    String SAVE_DIR = null;
    	
    public DDExcutePane() {
        try {        	
            setInit();
        } catch (Exception e) {
        }
    }

    public String getPanelID() {
        return id;
    }

    public void setInit() throws Exception {
        Translation.setUIFont(new FontUIResource(WIOParameters.FONT, java.awt.Font.BOLD, WIOParameters.FONT_SIZE));

        setLayout(new BorderLayout());
        JPanel topPane = new JPanel();
        // The order of these items is the index mapping used by setLogLevel and getLogLevelString:
        // 0 quiet, 1 inform, 2 verbose, 3 debug.
        levelCB.addItem("quiet");
        levelCB.addItem("inform");
        levelCB.addItem("verbose");
        levelCB.addItem("debug");
        topPane.setLayout(new GridBagLayout());
        String generationTrace_label = translation.getObject(LANGUAGE, "GenerationTrace");
        JLabel genTraceL = new JLabel(generationTrace_label);
        topPane.add(genTraceL,  new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        
        String messageLevel_label = translation.getObject(LANGUAGE, "MessageLevel");
        JLabel msgLevelL = new JLabel(messageLevel_label); 
        topPane.add(msgLevelL,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        topPane.add(levelCB,  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        taskOutput = new JTextArea(8, 25);
        taskOutput.setMargin(new Insets(5,5,5,5));
        taskOutput.setEditable(false);
        JPanel taskPane = new JPanel();
        taskPane.setLayout(new BorderLayout());
        taskPane.add(new JScrollPane(taskOutput) , BorderLayout.CENTER);
        taskPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(topPane, BorderLayout.NORTH);
        add(taskPane, BorderLayout.CENTER);
        JPanel buttomPane = new JPanel();
        buttomPane.setLayout(new FlowLayout());
        buttomPane.add(exeBT, null);
        buttomPane.add(resetBT, null); 
        exeBT.addActionListener(this);
        resetBT.addActionListener(this);
        add(buttomPane, BorderLayout.SOUTH);
    }

    /**
     * The list argument is ignored; only the trace is cleared.
     */
    public void setInitValues(ArrayList sourceList) {
    	clearTrace();
    }
    
    public void setSourcePathList(ArrayList sourcePathList) {
        this.sourcePathList = sourcePathList;
    }
    
    public void setSaveDir(String val) {
    	SAVE_DIR = val;
    }

    public void clearTrace() {
        taskOutput.setText("");
    }

    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == exeBT)
        {
            execute();
        }
        if(e.getSource() == resetBT)
        {
            clearTrace();
        }
    }

    /**
     * Selects by item text. Because the combo box is not editable, a value that is not one of the
     * four items leaves the selection as it was.
     */
    public void setLogLevel(String value) {
    	levelCB.setSelectedItem(value);
    }
    
    /**
     * Copies the selected index straight into the shared static level; with no selection (index
     * -1) the previous level stays.
     */
    public void setLogLevel() {
        if(levelCB.getSelectedIndex() == 0) {
            JeusDDStatic.DD_LOG_LEVEL = 0;
        } else if(levelCB.getSelectedIndex() == 1) {
            JeusDDStatic.DD_LOG_LEVEL = 1;
        } else if(levelCB.getSelectedIndex() == 2) {
            JeusDDStatic.DD_LOG_LEVEL = 2;
        } else if(levelCB.getSelectedIndex() == 3) {
            JeusDDStatic.DD_LOG_LEVEL = 3;
        }
    }

    /**
     * Also writes the static level as a side effect; with no selection it returns "quiet" without
     * changing the level.
     */
    public String getLogLevelString() {
        if(levelCB.getSelectedIndex() == 0) {
            JeusDDStatic.DD_LOG_LEVEL = 0;
            return "quiet";
        } else if(levelCB.getSelectedIndex() == 1) {
            JeusDDStatic.DD_LOG_LEVEL = 1;
            return "inform";
        } else if(levelCB.getSelectedIndex() == 2) {
            JeusDDStatic.DD_LOG_LEVEL = 2;
            return "verbose";
        } else if(levelCB.getSelectedIndex() == 3) {
            JeusDDStatic.DD_LOG_LEVEL = 3;
            return "debug";
        }
        return "quiet";
    }

    /**
     * The level is written before the thread starts, so the run sees it from its first step.
     */
    public void execute() {
        setLogLevel();
        InvokeThreadDD ex = new InvokeThreadDD(this);
        ex.start();
    }
    
    static class InvokeThreadDD extends Thread {
        private final DDExcutePane owner;
        
        public InvokeThreadDD(DDExcutePane owner) {
            this.owner = owner;
        }

        public void run() {
          // Locking on the class object makes overlapping runs wait for each other, so two runs
          // never swap System.out at the same time.
          synchronized (InvokeThreadDD.class) {
            PrintStream originalOut = System.out;
            // System.out is process-wide, so anything any thread prints during the run also lands
            // in the trace area. Stack traces from printStackTrace go to System.err and are not
            // captured here.
            System.setOut(new TAPrintStream(owner.taskOutput, originalOut));        
            try {
                JeusDDInit ddinit = new JeusDDInit();
                // A false result skips generation and reports the failure in the trace instead.
                if(ddinit.setParameters()) {
                    ddinit.execute();
                } else {
                    System.out.println("Parameter setting fail...");
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            // Restores the stream saved before the redirect, both after success and after a caught
            // exception.
            System.setOut(originalOut);
          }
        }
   }
}
