package jeus.server.enginecontainer;

import jeus.util.TimerService;

/**
 * The timer the engine container's resource checks (pool resizing and checks, stuck threads,
 * monitors) are scheduled on: started when the container boots, stopped when it shuts down.
 */
public class ResourceManager {
	public static void startTimer() {
		TimerService.getTimer();
	}

	public static void destroyTimer() {
		TimerService.cancel();
	}
}
