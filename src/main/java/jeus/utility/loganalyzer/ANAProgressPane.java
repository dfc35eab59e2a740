/*
 * A progress dialog for a log analysis run. The constructor asks the parent for the total size,
 * casting the parent to UserSetDialog or RuleSetWIO as chosen by flag. It then builds a LongTask
 * and a RepeatThread, and jbInit lays out the window and starts both. Every repeatInterval seconds
 * the poll thread calls logObject.invokeTask() and pushes the returned size and message into the
 * bar and the text area. Polling stops when a status reports its end, when stop() is called, or
 * when Cancel is pressed; all three work through the shared isRepeat flag. log() adds exception
 * traces wrapped between the two marker strings.
 */
package jeus.utility.loganalyzer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jeus.tool.common.CancelButtonDialog;
import jeus.util.SimpleLogDateFormat;
import jeus.utility.loganalyzer.common.LogAnalyzerException;

class ANAProgressPane extends CancelButtonDialog
{
	private JButton stopButton;
	private CancelButtonDialog parent;
	private JProgressBar myBar;
	private JTextArea taskOutput = new JTextArea(12, 20);
	private final String stackTrPrefix = "<<__Exception__>>";
	private final String stackTrPostfix = "<<__!Exception__>>";
	private StringWriter out = null;
	private PrintWriter pout = null;

	public LongTask task;
	public RepeatThread repeatThread;
	private JScrollPane scrollPane;
	public static SimpleLogDateFormat dateFormat = new SimpleLogDateFormat("[yyyy.MM.dd HH:mm:ss] ");
	private String newline = "\n";
	private LogAnalyzeService logObject;
	/**
	 * The poll period in seconds, because RepeatThread multiplies it by 1000 before sleeping.
	 */
	private int repeatInterval = 5;
	private boolean isRepeat = true;
	private AnalysisStatus status;

	public ANAProgressPane(CancelButtonDialog parent, boolean flag,LogAnalyzeService logObject)
	{
		this.parent = parent;
		this.logObject = logObject;
		stopButton = new JButton("Cancel");

		setTitle("Running........");
		long size;
		String interval;

		size = 0L;
		// The jeus.loganalyzer.interval property, trimmed, replaces the 5-second default.
		interval = System.getProperty("jeus.loganalyzer.interval");
		if (interval != null)
			repeatInterval = Integer.parseInt(interval.trim());

		try
		{
			// A parent of the other type throws ClassCastException, which the catch below handles
			// by printing it and disposing the dialog.
			if (flag)
				size = ((UserSetDialog)parent).getTotalSize(this);
			else
				size = ((RuleSetWIO)parent).getTotalSize(this);
			task = new LongTask(parent, this, (int) size, logObject.getMachineName(), flag);
			repeatThread = new RepeatThread(this);

			// The bar's maximum comes from the task, so status sizes are shown against that
			// length.
			myBar = new JProgressBar(0, task.getLengthOfTask());
			myBar.setValue(0);
			myBar.setStringPainted(true);
			myBar.setPreferredSize(new Dimension(300, 20));
			taskOutput.setEditable(false);

			jbInit();
			pack();
		} catch(Exception ex) {
			ex.printStackTrace();
			dispose();
		}
	}

	private void jbInit() throws LogAnalyzerException
	{
		JPanel panel = new JPanel();
		panel.add(stopButton);
		panel.add(myBar);

		JPanel contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(panel, "North");

		scrollPane = new JScrollPane(taskOutput);

		contentPane.add(scrollPane, "Center");
		contentPane.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
		getContentPane().add(contentPane);

		// The task starts before the poll thread, so the first poll, one interval later, already
		// has work to report.
		task.go();

		repeatThread.start();
		Cursor c = new Cursor(Cursor.WAIT_CURSOR);
		setCursor(c);

		// Cancel stops the task, ends the poll loop and closes the service. Anything close throws
		// is printed, so both dialogs are still disposed.
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				task.stop();
				isRepeat = false;
				try {
					logObject.close();
				} catch (Throwable t){
					t.printStackTrace();
				}
				dispose();
				parent.dispose();
			}
		});
	}


	public void setMessage(String message)
	{
		// Each line is prefixed with the current time in dateFormat. Moving the caret to the end
		// keeps the newest line in view.
		taskOutput.append(dateFormat.format(new Date())+message + newline);
		taskOutput.setCaretPosition(taskOutput.getDocument().getLength());
	}


	public void setBarValue(int i, String message)
	{
		myBar.setValue(i);
		setMessage(message);
		JScrollBar bar = scrollPane.getVerticalScrollBar();
		// Scrolling to the maximum keeps the message just appended visible.
		bar.setValue(bar.getMaximum()); 
	}


	public void log(String msg, Throwable e)
	{
		// New writers on each call keep traces from an earlier call out of this output.
		out = new StringWriter();
		pout = new PrintWriter(out, true);		
		printStackTraces(e);
		// For a LogAnalyzerException the root cause gets its own marked block after the outer one;
		// a null root cause adds nothing.
		if(e instanceof LogAnalyzerException)
			printStackTraces(((LogAnalyzerException)e).getRootCause());		
		taskOutput.append(msg + newline);
		taskOutput.append(out.toString());
		taskOutput.setCaretPosition(taskOutput.getDocument().getLength());
	}


	public void stop()
	{
		isRepeat = false;
	}


	static class RepeatThread extends Thread
	{
		private final ANAProgressPane owner;

		RepeatThread(ANAProgressPane owner)
		{
			this.owner = owner;
		}

		public void run()
		{
			try {
				// The loop sleeps before each poll. A null status is skipped and polling goes on;
				// an ending status gets one last update and then clears isRepeat.
				while(owner.isRepeat){
					sleep(owner.repeatInterval * 1000);
					if(owner.logObject != null) {
						owner.status = owner.logObject.invokeTask();
						if (owner.status != null) {
							if(owner.status.isEnd()) {
								owner.setBarValue
									(owner.status.getSize(),
									 owner.status.getMsg());
								owner.isRepeat = false;
							} else {
								owner.setBarValue
									(owner.status.getSize(),
									 owner.status.getMsg());
							}
						}
					}
				}
			} catch(InterruptedException ie) {
				ie.printStackTrace();
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
	}



	private void printStackTraces(Throwable t)
	{
		// A null throwable writes nothing. Otherwise the output is a newline, the prefix marker
		// and a newline, then the trace, then a newline and the postfix marker.
		if(t != null) {
			out.write("\n" + stackTrPrefix + "\n");
			innerPrintStackTraces(t);
			out.write("\n" + stackTrPostfix);
		}
	}


	private void innerPrintStackTraces(Throwable t)
	{
		Throwable nextT = null;
		if(nextT != null) {
			innerPrintStackTraces(nextT);
		} else {		
			// pout writes into out, so the trace lands in the same buffer as the markers, followed
			// by the throwable's string form and its message.
			t.printStackTrace(pout);
		}
		
		out.write(t.toString() + " : " + t.getMessage());
	}
}
