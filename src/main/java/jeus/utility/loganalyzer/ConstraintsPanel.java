/*
 * Builds a horizontal row of analysis filter panels. A start-date and an end-date panel always
 * come first. After them come either a radio panel, when the type is 2002, or a message-info panel
 * followed by an extra-options panel for any other type. The getters read the chosen values back
 * as string arrays or flags, and each one works only if the branch taken at construction created
 * the panel it reads. The static currentDate string is shared with EndDatePanel, which splits it
 * on colons to preselect today.
 */
package jeus.utility.loganalyzer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.utility.loganalyzer.tree.TreeNodeObject;

class ConstraintsPanel extends JPanel
{
	StartDatePanel startDatePanel = new StartDatePanel();
	EndDatePanel endDatePanel = new EndDatePanel();
	MessageInfoPanel messageInfoPanel;
	RadioPanel radioPanel;
	ETCCheckPanel etcCheckPanel;

	/**
	 * Both fields are static, so currentDate is computed once, when the class is initialized, and
	 * it does not advance for panels built later. The pattern gives a four-digit year and a
	 * two-digit month and day separated by colons, which is the layout EndDatePanel tokenizes.
	 */
	private static SimpleDateFormat fileformat = new SimpleDateFormat("yyyy:MM:dd");
	public static String currentDate = fileformat.format(Calendar.getInstance().getTime());

	Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;

	public ConstraintsPanel(TreeNodeObject node)
	{
		int nodeType = node.getType();

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		add(startDatePanel);
		add(Box.createVerticalStrut(15));
		add(endDatePanel);
		add(Box.createVerticalStrut(15));
		// The JMS flag matters only in the non-2002 branch, where it is passed to
		// MessageInfoPanel.
		boolean isJMS = node.isJMS();		
		
		if(nodeType == 2002)
		{
			radioPanel = new RadioPanel();
			add(radioPanel);
			add(Box.createVerticalStrut(15));
		}
		else
		{
			messageInfoPanel = new MessageInfoPanel(nodeType, isJMS);
			add(messageInfoPanel);
			add(Box.createVerticalStrut(15));
			etcCheckPanel = new ETCCheckPanel();
			add(etcCheckPanel);
			add(Box.createVerticalStrut(15));
		}
	}

	/**
	 * Builds the same layout as the node constructor but takes the type directly and always passes
	 * false as the JMS flag.
	 */
	public ConstraintsPanel(int logType)
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		add(startDatePanel);
		add(Box.createVerticalStrut(15));
		add(endDatePanel);
		add(Box.createVerticalStrut(15));
		if(logType == 2002)
		{
			radioPanel = new RadioPanel();
			add(radioPanel);
			add(Box.createVerticalStrut(15));
		}
		else
		{
			messageInfoPanel = new MessageInfoPanel(logType, false);
			add(messageInfoPanel);
			add(Box.createVerticalStrut(15));
			etcCheckPanel = new ETCCheckPanel();
			add(etcCheckPanel);
			add(Box.createVerticalStrut(15));
		}
	}

	/**
	 * Returns six strings in a fixed order: start year, month and day, then end year, month and
	 * day.
	 */
	public String[] getDate()
	{
		String startYear = startDatePanel.getStartYear();
		String startMonth = startDatePanel.getStartMonth();
		String startDay = startDatePanel.getStartDay();

		String endYear = endDatePanel.getEndYear();
		String endMonth = endDatePanel.getEndMonth();
		String endDay = endDatePanel.getEndDay();

		String[] analysisDate = {startYear, startMonth, startDay, endYear, endMonth, endDay};
		return analysisDate;
	}

	/**
	 * The array order differs from the fetch order: operator, message level, engine error level,
	 * log group, version ("3.x" or "4.x"), then the checkbox state as "true" or "false". Call this
	 * only on a panel built for a type other than 2002, because only that branch creates
	 * messageInfoPanel and etcCheckPanel.
	 */
	public String[] getInfo()
	{
		String op = messageInfoPanel.getOperator();
		String group = messageInfoPanel.getLogGroup();
		String errLevel = messageInfoPanel.getEngineErrLevel();
		String msgLevel = messageInfoPanel.getMessageLevel();

		String version = etcCheckPanel.getJeusVersion();
		String option = String.valueOf(etcCheckPanel.getKeepAlive());

		String[] analysisInfo = {op, msgLevel, errLevel, group, version, option}; 
		return analysisInfo;
	}

	/**
	 * Both this and getAccessReport depend on radioPanel, which exists only when the panel was
	 * built with type 2002.
	 */
	public int getType()
	{
		return radioPanel.getAnalysisType();
	}

	public boolean getAccessReport()
	{
		return radioPanel.getKeepAlive();
	}
}
