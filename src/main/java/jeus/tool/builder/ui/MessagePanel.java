/*
 * Provides an application-wide message log and debug switch: building a panel creates a read-only
 * text area that collects lines from the static showMessage, and a right-click menu on it clears
 * them. Static flags decide whether debug messages are printed and whether System.err points at
 * the console or at a DebugOutputStream. The text area and buffer are static, so every call goes
 * to the most recently built panel, and showMessage or clearMessage need a panel to exist first.
 */
package jeus.tool.builder.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.SoftBevelBorder;

import jeus.tool.builder.util.DebugOutputStream;
import jeus.tool.builder.util.NullOutputStream;

public class MessagePanel extends JPanel {

    private static final int BORDER_ROWS = 7;
    private static final int BORDER_COLUMNS = 50;
    public static JTextArea taMsgBoard;
    public JPanel statusPanel;
    public JLabel labelDisplay = new JLabel("Welcome to JEUS Builder");
    JPopupMenu pm;

    public MessagePanel() {
        createUI();
    }

    private static boolean debug = false;
    private static boolean systemOut = true;
    /**
     * Autoflushing print stream that takes the place of System.err while console output is off.
     */
    private static PrintStream debugStream = new PrintStream(new DebugOutputStream() , true) ;
    /**
     * Captures System.err as it was when the class loaded, so setSystemOut(true) can restore it
     * after any number of switches.
     */
    private static PrintStream consoleErr = System.err ;

    public static boolean isDebug(){
        return debug ;
    }

    public static void setDebug(boolean f){
        debug = f ;
    }

    public static boolean isSystemOut(){
        return systemOut ;
    }
    
    // Routes System.err to the debug stream when console output is turned off.
    public static void setSystemOut( boolean t ){
        systemOut = t ;
        if(!t)
            System.setErr( debugStream ) ;
        else
            System.setErr( consoleErr ) ;
    }
    
    /**
     * Prints with a [DEBUG] prefix to whatever System.err currently is, and returns the flag so
     * callers can test it in the same call.
     */
    public static boolean debug(String msg){
        if(isDebug()){
            System.err.println("[DEBUG] "+msg) ;
        }
        return isDebug();
    }

    public static PrintStream getDebugPrintStream(){
        return System.err ;
    }

    /**
     * When debugging is off, each call hands out a new NullOutputStream instead of System.err.
     */
    public static OutputStream getDebugOutputStream(){
        if(isDebug()){
            return System.err ;
        }else{
            return new NullOutputStream() ;
        }
    }
    
    private void createUI() {
        setLayout(new BorderLayout());

        taMsgBoard = new JTextArea(BORDER_ROWS, BORDER_COLUMNS);
        taMsgBoard.setEditable(false);

        JScrollPane sPane = new JScrollPane();
        sPane.getViewport().add(taMsgBoard);
        // The listener reads pm only on a button-3 press, by which time createUI has assigned it
        // below.
        taMsgBoard.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3) {
                    pm.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
        );
        pm = new JPopupMenu();
        JMenuItem mi = new JMenuItem("clear");
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearMessage();
            }
        }
        );
        pm.add(mi);

        statusPanel = new JPanel();
        statusPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        statusPanel.add(labelDisplay);

        this.add(sPane, "Center");
    }

    /**
     * Holds every message since the last clear; showMessage adds a newline per message and
     * replaces the whole text area content with the buffer each time.
     */
    private static StringBuffer sb = new StringBuffer();

    public static void showMessage(String msg) {
        sb.append(msg + '\n');
        taMsgBoard.setText(sb.toString());
    }

    public static void clearMessage() {
        sb = new StringBuffer();
        taMsgBoard.setText("");
    }
}
