/*
 * Scheduled job that deletes every row in the ajax token table whose created time is more than 89
 * minutes before the database clock.
 */
package com.lannotra.web.ajax;

import net.aionstudios.jdc.cron.CronDateTime;
import net.aionstudios.jdc.cron.CronJob;
import net.aionstudios.jdc.util.DatabaseUtils;

public class PurgeAjaxTokensCronJob extends CronJob {

	public PurgeAjaxTokensCronJob() {
		super(new CronDateTime());
	}
	
	/**
	 * The cutoff uses the database's NOW(), so a token created at 10:00 is removed by the first
	 * run after 11:29.
	 */
	private String removeTokenAgeQuery = "DELETE FROM `hoh_ajax`.`ajax_tokens` WHERE created < (NOW() - INTERVAL 89 MINUTE);";
	
	@Override
	public void run() {
		DatabaseUtils.prepareAndExecute(removeTokenAgeQuery, false);
	}
	
}
