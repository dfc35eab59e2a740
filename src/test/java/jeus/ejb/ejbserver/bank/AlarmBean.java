package jeus.ejb.ejbserver.bank;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.TimedObject;
import javax.ejb.Timer;

/** A stateless session bean of the test module: a call sets a timer, whose timeout keeps its note. */
public class AlarmBean implements SessionBean, TimedObject {
	public static final BlockingQueue RUNG = new LinkedBlockingQueue();

	private SessionContext ctx;

	public void ejbCreate() {
	}

	public void ring(String note, long delay) {
		ctx.getTimerService().createTimer(delay, note);
	}

	public void ejbTimeout(Timer timer) {
		RUNG.add(timer.getInfo());
	}

	public void setSessionContext(SessionContext ctx) {
		this.ctx = ctx;
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}
}
