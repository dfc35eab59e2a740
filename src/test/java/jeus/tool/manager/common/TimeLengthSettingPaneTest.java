package jeus.tool.manager.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The monitoring interval pane (seconds, shown as minutes and seconds) gives back the value it was
 * set to.
 */
public class TimeLengthSettingPaneTest {

	@Test
	public void anIntervalOfAnHourOrMoreKeepsItsHours() {
		TimeLengthSettingPane pane = new TimeLengthSettingPane("Interval", TimeLengthSettingPane.MONITOR_INTERVAL);
		pane.setValue(3700);
		assertEquals(3700, pane.getValue());
	}
}
