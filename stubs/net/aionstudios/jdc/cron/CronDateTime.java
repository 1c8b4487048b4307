package net.aionstudios.jdc.cron;

/**
 * Stand-in for the JDC cron schedule. The no-argument form, the only one used, means every minute.
 */
public class CronDateTime {

}
