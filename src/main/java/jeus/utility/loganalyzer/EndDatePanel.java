/*
 * Lets the user pick an end date with three combo boxes for year, month and day, each shown as a
 * label row laid out by GridBagLayout. The constructor splits ConstraintsPanel.currentDate on
 * colons into year, month and day tokens. It then fills each combo and selects the item equal to
 * its token, so the panel opens on the current date. The getters return the selected item strings
 * unchanged, with month and day always zero-padded to two digits.
 */
package jeus.utility.loganalyzer;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;

class EndDatePanel extends JPanel {
    /**
     * The constructor copies this from the shared static. It must hold three colon-separated
     * fields, or a nextToken call throws NoSuchElementException.
     */
    private String currentDate;

    Translation translation = new Translation();
    String LANGUAGE = WIOParameters.LANGUAGE;

    String year_label = translation.getObject(LANGUAGE, "Year");
    String month_label = translation.getObject(LANGUAGE, "Month");
    String date_label = translation.getObject(LANGUAGE, "Date");

    JLabel yearLabel = new JLabel(year_label+"  :");
    JLabel monthLabel = new JLabel(month_label+"  :");
    JLabel dayLabel = new JLabel(date_label+"  :");

    JComboBox yearCombo = new JComboBox(); 
    JComboBox monthCombo = new JComboBox();
    JComboBox dayCombo = new JComboBox();

    /**
     * The tooltip texts are fixed English strings and do not pass through Translation, unlike the
     * labels.
     */
    private void addToolTips(){
		Translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));

		yearLabel.setToolTipText("year");
		monthLabel.setToolTipText("month");
		dayLabel.setToolTipText("date");
		yearCombo.setToolTipText("end year");
		monthCombo.setToolTipText("end month");
		dayCombo.setToolTipText("end date");
    }
	
    public EndDatePanel() {
		Translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));

		currentDate = ConstraintsPanel.currentDate;

		// With "yyyy:MM:dd" input, the tokens come out in order as year, month and day, each still
		// zero-padded.
		StringTokenizer token = new StringTokenizer(currentDate, ":");
		String yearValue = token.nextToken();
		String monthValue = token.nextToken();
		String dayValue = token.nextToken();

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		String endDate_label = translation.getObject(LANGUAGE, "EndDate");
		
		setLayout(gbl);

		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// Each row is a label, a horizontal strut and the combo. Setting REMAINDER before the
		// combo ends the row, so the following vertical strut sits on its own row as spacing.
		add(yearLabel, gbc);
		add(Box.createHorizontalStrut(7), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		add(yearCombo, gbc);
		add(Box.createVerticalStrut(10), gbc);
		gbc.gridwidth = 1;

		add(monthLabel, gbc);
		add(Box.createHorizontalStrut(7), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		add(monthCombo, gbc);
		add(Box.createVerticalStrut(10), gbc);
		gbc.gridwidth = 1;

		add(dayLabel, gbc);
		add(Box.createHorizontalStrut(7), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		add(dayCombo, gbc);
		add(Box.createVerticalStrut(10), gbc);
	
		addToolTips();

		setBorder(new CompoundBorder( BorderFactory.createTitledBorder(endDate_label),
					BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		String yearName = null;
		String monthName = null;
		String dayName = null;

		int i, j, k;

		// Years run from 2000 to the later of 2010 and the current year. For i=7 the name is
		// "200"+"7" = "2007", and for i=10 it is 2000+10 = "2010". If the current year is before
		// 2000 nothing matches, and the combo keeps its first item, "2000", selected.
		int lastYear = Math.max(10, Integer.parseInt(yearValue) - 2000);
		for(i=0; i<=lastYear; i++) {
	    	if(i<10)
				yearName = "200".concat(String.valueOf(i));
	    	else
				yearName = String.valueOf(2000 + i);
    	
	    	if(yearValue.equals(yearName)){
				yearCombo.addItem(yearName);
				yearCombo.setSelectedItem(yearName);
	    	} else
				yearCombo.addItem(yearName);
		}
	
		// Months are built as "01" to "12" so they match the zero-padded MM token. For example,
		// token "03" equals the name built at j=3, "0"+"3", which is then selected.
		for(j=1; j<=12; j++) {
	    	if(j<10)
				monthName = "0".concat(String.valueOf(j));
	    	else
				monthName = String.valueOf(j);

	    	if(monthValue.equals(monthName)){
				monthCombo.addItem(monthName);
				monthCombo.setSelectedItem(monthName);
	    	} else
				monthCombo.addItem(monthName);
		}

		// Every month gets the same 31 entries, and no day and month combination is rejected here.
		for (k=1; k<=31; k++) {
	      	if(k<10)
				dayName = "0".concat(String.valueOf(k));
	    	else
				dayName = String.valueOf(k);

	    	if(dayValue.equals(dayName)){
				dayCombo.addItem(dayName);
				dayCombo.setSelectedItem(dayName);
	    	} else
				dayCombo.addItem(dayName);
		}

		setBorder(new CompoundBorder( BorderFactory.createTitledBorder(endDate_label),
					BorderFactory.createEmptyBorder(10, 10, 10, 10)));
    }

    /**
     * All items are Strings, so the cast holds. The first item added to an empty JComboBox becomes
     * selected, so each getter returns a value even when no token matched.
     */
    public String getEndYear() {
		String endYear = (String)yearCombo.getSelectedItem();
		return endYear;
    }

    public String getEndMonth() {
		String endMonth = (String)monthCombo.getSelectedItem();
		return endMonth;
    }

    public String getEndDay() {
		String endDay = (String)dayCombo.getSelectedItem();
		return endDay;
    }
}
