/*
 * Checks that an event fired on a child progress object reaches the parent's listener exactly
 * once, whether the child has no listeners or two. A helper builds an event with a RUNNING START
 * status for a given source. Another registers a listener that records every event into the list
 * it returns.
 */
package jeus.deploy.status;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.enterprise.deploy.spi.status.ProgressListener;

import org.junit.Test;

public class JeusProgressObjectTest {

	private static ProgressEvent event(JeusProgressObject source) {
		return new ProgressEvent(source, null, new DeploymentStatusImpl(StateType.RUNNING, CommandType.START));
	}

	private static List<ProgressEvent> listen(JeusProgressObject progress) {
		final List<ProgressEvent> got = new ArrayList<ProgressEvent>();
		progress.addProgressListener(new ProgressListener() {
			public void handleProgressEvent(ProgressEvent e) {
				got.add(e);
			}
		});
		return got;
	}

	@Test
	public void theParentGetsAnEventOfAChildWithoutListeners() {
		JeusProgressObject parent = new JeusProgressObject();
		List<ProgressEvent> got = listen(parent);
		// Built with the parent, so its events are passed on to that parent.
		JeusProgressObject child = new JeusProgressObject(parent);
		child.fireProgressEvent(event(child));
		// One event reaches the parent even though the child has no listener of its own.
		assertEquals(1, got.size());
	}

	@Test
	public void theParentGetsAnEventOfAChildWithTwoListenersOnce() {
		JeusProgressObject parent = new JeusProgressObject();
		List<ProgressEvent> got = listen(parent);
		JeusProgressObject child = new JeusProgressObject(parent);
		listen(child);
		// A second listener on the child, to show that forwarding does not happen once per child
		// listener.
		listen(child);
		child.fireProgressEvent(event(child));
		// Still exactly 1 for the parent, though two child listeners handled the event.
		assertEquals(1, got.size());
	}
}
