/*
 * Scheduled job that deletes every form-token row created more than 29 minutes before the
 * database's current time.
 */
package com.lannotra.web.form;

import net.aionstudios.jdc.cron.CronDateTime;
import net.aionstudios.jdc.cron.CronJob;
import net.aionstudios.jdc.util.DatabaseUtils;

public class PurgeFormTokensCronJob extends CronJob {

	public PurgeFormTokensCronJob() {
		super(new CronDateTime());
	}
	
	/**
	 * The cutoff uses the database's NOW(), so the age is measured by the database clock and not
	 * the JVM clock.
	 */
	private String removeTokenAgeQuery = "DELETE FROM `hoh_front`.`form_tokens` WHERE created < (NOW() - INTERVAL 29 MINUTE);";

	@Override
	public void run() {
		DatabaseUtils.prepareAndExecute(removeTokenAgeQuery, false);
	}

}
