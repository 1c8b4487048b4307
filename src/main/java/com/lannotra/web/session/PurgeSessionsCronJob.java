package com.lannotra.web.session;

import net.aionstudios.jdc.cron.CronDateTime;
import net.aionstudios.jdc.cron.CronJob;
import net.aionstudios.jdc.util.DatabaseUtils;

public class PurgeSessionsCronJob extends CronJob {

	public PurgeSessionsCronJob() {
		super(new CronDateTime());
	}
	
	/**
	 * Deletes sessions whose created time is more than 1439 minutes (just under a day) before the
	 * database's NOW().
	 */
	private String removeSessionAgeQuery = "DELETE FROM `hoh_front`.`sessions` WHERE created < (NOW() - INTERVAL 1439 MINUTE);";

	@Override
	public void run() {
		DatabaseUtils.prepareAndExecute(removeSessionAgeQuery, false);
	}

}
