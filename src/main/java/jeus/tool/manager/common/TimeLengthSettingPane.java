/*
 * Panel with a slider and text fields for a length of time, in seconds for MONITOR_INTERVAL or in
 * minutes for TIME_DURATION. The constructor sets the unit, range and tick labels from the type
 * before setInit lays out the fields that type uses. Moving the slider or calling setValue
 * rewrites the fields through setValuePanel, while getValue parses the fields back, so the value
 * returned is whatever text they hold, including user edits.
 */
package jeus.tool.manager.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.ConfigPane;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;

/**
 * Pane for setting a time length with a slider.
 * 
 */
public class TimeLengthSettingPane extends ConfigPane {
	Translation translation = new Translation();

	String LANGUAGE = WIOParameters.LANGUAGE;

	int INIT_VALUE;

	int MIN_VALUE;

	int MAX_VALUE;

	/**
	 * Type codes passed to the constructor; any other value gets the minute range, shows hour,
	 * minute and second fields, and makes getValue return 60.
	 */
	public static int MONITOR_INTERVAL = 1;

	public static int TIME_DURATION = 2;

	String unit = "";

	String title = translation.getObject(LANGUAGE, "TimeSetting");

	JSlider timeSlider = null;

	JPanel centerPane = new JPanel();

	JPanel valuePanel = new JPanel();

	JTextField hourTF = new JTextField(10);

	JTextField minTF = new JTextField(10);

	JTextField secTF = new JTextField(10);

	int type = MONITOR_INTERVAL;

	String second_label = translation.getObject(LANGUAGE, "Second");

	String minute_label = translation.getObject(LANGUAGE, "Minute");

	String hour_label = translation.getObject(LANGUAGE, "Hour");

	public TimeLengthSettingPane(String name, int type) {
		this.type = type;
		title = name;
		INIT_VALUE = 1;

		// Field initializers run before this body, so the translated labels are already set. An
		// interval runs from 1 to 600 seconds and a duration from 1 to 1440 minutes.
		if (type == MONITOR_INTERVAL) {
			unit = second_label;
			MIN_VALUE = 1;
			MAX_VALUE = 10 * 60;

		} else {
			unit = minute_label;
			MIN_VALUE = 1;
			MAX_VALUE = 24 * 60;
		}

		// time slider
		timeSlider = new JSlider(JSlider.HORIZONTAL, MIN_VALUE, MAX_VALUE,
				INIT_VALUE);
		timeSlider.setMajorTickSpacing(60);
		timeSlider.setPaintTicks(true);
		timeSlider.setPaintLabels(true);
		timeSlider.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

		// Create the label table
		int bigValue = 0;
		Hashtable labelTable = new Hashtable();
		// Labels every 60 steps with a running count, so ticks read in minutes for an interval and
		// in hours for a duration; with MAX_VALUE 600 the keys run from 0 to 540, labelled 0 to 9,
		// because the loop stops before MAX_VALUE.
		for (int num = 0; num < MAX_VALUE; num = num + 60) {
			labelTable.put(new Integer(num), new JLabel(String.valueOf(bigValue)));
			bigValue++;
		}
		timeSlider.setLabelTable(labelTable);

		setInit();
	}

	public void setInit() {
		Translation.setUIFont(new FontUIResource(
				WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
		setPreferredSize(new Dimension(350, 100));

		setLayout(new BorderLayout());

		timeSlider.addChangeListener(new SliderListener());

		JLabel titleL = new JLabel(new StringBuffer().append(title).append(" (")
				.append(unit).append(")").toString());
		add(titleL, BorderLayout.NORTH);
		add(centerPane, BorderLayout.CENTER);
		centerPane.setLayout(new BorderLayout());

		valuePanel.setLayout(new FlowLayout());

		// Intervals show minutes and seconds and durations show hours and minutes; the field a
		// type does not use is never added to the panel.
		if (type != MONITOR_INTERVAL) {
			JLabel hourL = new JLabel(hour_label);
			valuePanel.add(hourL, null);
			valuePanel.add(hourTF, null);
		}
		JLabel minuteL = new JLabel(minute_label);
		valuePanel.add(minuteL, null);
		valuePanel.add(minTF, null);

		if (type != TIME_DURATION) {
			JLabel secondL = new JLabel(second_label);
			valuePanel.add(secondL, null);
			valuePanel.add(secTF, null);
		}

		centerPane.add(valuePanel, BorderLayout.SOUTH);
		centerPane.add(timeSlider, BorderLayout.CENTER);

	}

	public void setValue(int value) {
		timeSlider.setValue(value);
		// The fields are written from the argument itself, not from the slider's resulting value.
		setValuePanel(value);
	}

	public int getValue() {
		if (type == MONITOR_INTERVAL) {
			// Inverse of setValuePanel: 2 minutes and 5 seconds give 125. Empty or non-numeric
			// field text throws NumberFormatException.
			int minValue = Integer.parseInt(minTF.getText());
			int secValue = Integer.parseInt(secTF.getText());
			return minValue * 60 + secValue;
		} else if (type == TIME_DURATION) {
			int hourValue = Integer.parseInt(hourTF.getText());
			int minValue = Integer.parseInt(minTF.getText());
			return hourValue * 60 + minValue;
		}
		// Reached only for a type that matches neither constant.
		return 60;
	}

	public void setValuePanel(int totalValue) {
		if (type == MONITOR_INTERVAL) {
			int hourValue = totalValue / 3600;
			// For an interval the minutes take the whole quotient and are not reduced by hours, so
			// 125 gives 2 and 5, and 600 gives 10 and 0; the hour field, which is not shown for
			// this type, gets dashes.
			int minValue = totalValue / 60;
			int secValue = totalValue % 60;

			hourTF.setText("----");
			minTF.setText(String.valueOf(minValue));
			secTF.setText(String.valueOf(secValue));
		} else if (type == TIME_DURATION) {
			// A duration of 90 minutes becomes 1 hour and 30 minutes; the seconds field, which is
			// not shown for this type, gets dashes.
			int hourValue = totalValue / 60;
			int minValue = totalValue % 60;

			hourTF.setText(String.valueOf(hourValue));
			minTF.setText(String.valueOf(minValue));
			secTF.setText("----");
		}
	}

	class SliderListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			JSlider source = (JSlider) e.getSource();
			// The fields update only once the drag ends, not on every intermediate value.
			if (!source.getValueIsAdjusting()) {
				int timeValue = source.getValue();
				setValuePanel(timeValue);
				repaint();
			}
		}
	}

}
