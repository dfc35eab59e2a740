/*
 * Shows a panel of three combo boxes for choosing a start year, month and day, under a translated
 * titled border. The constructor splits ConstraintsPanel.currentDate into its three parts and lays
 * out one label, gap and combo row for each in a GridBagLayout. It fills the combos with
 * zero-padded strings and preselects the entries equal to those parts. The getters return the
 * selected strings as shown.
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

class StartDatePanel extends JPanel {
    private String currentDate;

    Translation translation = new Translation();

    String LANGUAGE = WIOParameters.LANGUAGE;

    /**
     * Label texts are looked up by key in the configured language when the panel is constructed.
     */
    String year_label = translation.getObject(LANGUAGE, "Year");

    String month_label = translation.getObject(LANGUAGE, "Month");

    String date_label = translation.getObject(LANGUAGE, "Date");

    String startDate_label = translation.getObject(LANGUAGE, "StartDate");

    JLabel yearLabel = new JLabel(year_label + "  :");

    JLabel monthLabel = new JLabel(month_label + "  :");

    JLabel dayLabel = new JLabel(date_label + "  :");

    JComboBox yearCombo = new JComboBox();

    JComboBox monthCombo = new JComboBox();

    JComboBox dayCombo = new JComboBox();

    /**
     * Resets the global UI font through Translation.setUIFont, then sets fixed English tool tips;
     * the constructor calls it once all rows are added.
     */
    private void addToolTips() {
        Translation.setUIFont(new FontUIResource(
                WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));

        yearLabel.setToolTipText("year");
        monthLabel.setToolTipText("month");
        dayLabel.setToolTipText("date");
        yearCombo.setToolTipText("start year");
        monthCombo.setToolTipText("start month");
        dayCombo.setToolTipText("start date");
    }

    public StartDatePanel() {
        Translation.setUIFont(new FontUIResource(
                WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
        // currentDate needs at least three colon-separated tokens; with fewer, nextToken throws
        // NoSuchElementException and construction fails.
        currentDate = ConstraintsPanel.currentDate;
        // current date is formatted as year:month:day
        StringTokenizer token = new StringTokenizer(currentDate, ":");

        // Matching below is string equality, so a month of "3" would not match "03" and the first
        // item added stays selected.
        String yearValue = token.nextToken();
        String monthValue = token.nextToken();
        String dayValue = token.nextToken();

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        this.setLayout(gbl);

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        this.add(yearLabel, gbc);
        this.add(Box.createHorizontalStrut(7), gbc);
        // REMAINDER makes the combo end the row after the label and the 7-pixel strut; the
        // following vertical strut then fills a row of its own as 10 pixels of spacing.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.add(yearCombo, gbc);
        this.add(Box.createVerticalStrut(10), gbc);

        // gridwidth goes back to 1 so the next label takes one cell instead of a whole row.
        gbc.gridwidth = 1;
        this.add(monthLabel, gbc);
        this.add(Box.createHorizontalStrut(7), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.add(monthCombo, gbc);
        this.add(Box.createVerticalStrut(10), gbc);

        gbc.gridwidth = 1;
        this.add(dayLabel, gbc);
        this.add(Box.createHorizontalStrut(7), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.add(dayCombo, gbc);
        this.add(Box.createVerticalStrut(10), gbc);

        addToolTips();
        // The inner 10-pixel empty border pads the rows away from the titled frame.
        this.setBorder(new CompoundBorder(BorderFactory
                .createTitledBorder(startDate_label), BorderFactory
                .createEmptyBorder(10, 10, 10, 10)));

        String yearName = null;
        String monthName = null;
        String dayName = null;
        // Years run from 2000 to the later of 2010 and the current year; i = 10 gives "2010". A
        // current year before 2000 matches nothing, and the first item added, 2000, stays selected.
        int lastYear = Math.max(10, Integer.parseInt(yearValue) - 2000);
        for (int i = 0; i <= lastYear; i++) {
            if (i < 10) {
                yearName = "200" + i;
            } else {
                yearName = String.valueOf(2000 + i);
            }
            if (yearValue.equals(yearName)) {
                yearCombo.addItem(yearName);
                yearCombo.setSelectedItem(yearName);
            } else {
                yearCombo.addItem(yearName);
            }
        }
        // Months run "01" to "12" and days "01" to "31" whatever the month, so a day such as "31"
        // stays selectable for any month.
        for (int j = 1; j <= 12; j++) {
            if (j < 10) {
                monthName = "0" + j;
            } else {
                monthName = String.valueOf(j);
            }
            if (monthValue.equals(monthName)) {
                monthCombo.addItem(monthName);
                monthCombo.setSelectedItem(monthName);
            } else {
                monthCombo.addItem(monthName);
            }
        }
        for (int k = 1; k <= 31; k++) {
            if (k < 10) {
                // Days below 10 are zero-padded, so k = 7 gives "07", matching the two-digit form
                // of the current date.
                dayName = "0" + k;
            } else {
                dayName = String.valueOf(k);
            }
            if (dayValue.equals(dayName)) {
                dayCombo.addItem(dayName);
                dayCombo.setSelectedItem(dayName);
            } else {
                dayCombo.addItem(dayName);
            }
        }
    }

    /**
     * Returns the selected year as its string, such as "2010", not as a number.
     */
    public String getStartYear() {
        String startYear = (String) yearCombo.getSelectedItem();
        return startYear;
    }

    public String getStartMonth() {
        String startMonth = (String) monthCombo.getSelectedItem();
        return startMonth;
    }

    public String getStartDay() {
        String startDay = (String) dayCombo.getSelectedItem();
        return startDay;
    }
}
