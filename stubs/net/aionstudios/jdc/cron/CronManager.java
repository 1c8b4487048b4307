package net.aionstudios.jdc.cron;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the JDC cron manager: once started, runs every added job once a minute on a
 * background thread.
 */
public class CronManager {

	private static final List<CronJob> jobs = new CopyOnWriteArrayList<>();

	public static void addJob(CronJob job) {
		jobs.add(job);
	}

	public static void startCron() {
		ScheduledExecutorService cron = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "cron");
			t.setDaemon(true);
			return t;
		});
		cron.scheduleAtFixedRate(() -> {
			for (CronJob job : jobs) {
				try {
					job.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}, 1, 1, TimeUnit.MINUTES);
	}

}
