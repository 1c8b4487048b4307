package net.aionstudios.jdc.cron;

/**
 * Stand-in for the JDC cron job: CronManager runs run() on the job's schedule.
 */
public abstract class CronJob {

	public CronJob(CronDateTime schedule) {
	}

	public abstract void run();

}
