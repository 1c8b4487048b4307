/*
 * Sets up the web application when JDC calls initialize(): it loads rich-text tag definitions,
 * builds one processor set per feature area from the shared processor manager, and creates that
 * area's processors. It then queues three purge cron jobs and starts the cron scheduler. Each set
 * is built before the processors that take it, and every job is added before the scheduler starts.
 */
package com.lannotra.web;

import com.lannotra.web.account.AccountSet;
import com.lannotra.web.account.LoginFormAccountProcessor;
import com.lannotra.web.account.RegisterFormAccountProcessor;
import com.lannotra.web.account.VerifyAccountProcessor;
import com.lannotra.web.ajax.AjaxSet;
import com.lannotra.web.ajax.GenerateAjaxTokenProcessor;
import com.lannotra.web.ajax.PurgeAjaxTokensCronJob;
import com.lannotra.web.analytics.AnalyticsProcessor;
import com.lannotra.web.analytics.AnalyticsSet;
import com.lannotra.web.article.ArticleProcessor;
import com.lannotra.web.article.ArticleSet;
import com.lannotra.web.article.ArticleTitleProcessor;
import com.lannotra.web.article.NewsArticlesProcessor;
import com.lannotra.web.errors.ErrorsSet;
import com.lannotra.web.errors.NotFoundProcessor;
import com.lannotra.web.event.EventListingsProcessor;
import com.lannotra.web.event.EventSet;
import com.lannotra.web.footer.CopyrightFooterProcessor;
import com.lannotra.web.footer.FooterSet;
import com.lannotra.web.form.FormSet;
import com.lannotra.web.form.GenerateFormTokenProcessor;
import com.lannotra.web.form.PurgeFormTokensCronJob;
import com.lannotra.web.form.ValidateFormTokenProcessor;
import com.lannotra.web.link.LinkSet;
import com.lannotra.web.link.LoginReturnLinkProcessor;
import com.lannotra.web.link.RegisterReturnLinkProcessor;
import com.lannotra.web.session.PrintIDSessionProcessor;
import com.lannotra.web.session.PurgeSessionsCronJob;
import com.lannotra.web.session.SessionSet;
import com.lannotra.web.session.ValidateSessionProcessor;
import com.lannotra.web.sponsor.SponsorListingsProcessor;
import com.lannotra.web.sponsor.SponsorSet;

import net.aionstudios.jdc.JDC;
import net.aionstudios.jdc.cron.CronManager;
import net.aionstudios.richtext.RichTextConfig;
import net.aionstudios.richtext.RichTextParser;

public class Main extends JDC {

	/**
	 * The steps run in source order, so sets and processors exist before any cron job runs.
	 */
	@Override
	public void initialize() {
		
		// The path is relative, so it resolves against the process working directory. The tags
		// must be loaded before any rich-text parsing, including the line below.
		RichTextConfig.loadRichTextTags("./libs/richtext/");
		// Parses a fixed sample markup string and prints the result to standard output on every
		// start.
		System.out.println(RichTextParser.getRichText("smg [image /image.png]h[/]"));
		
		// Every set below takes the same manager returned by getProcessorManager().
		SessionSet ss = new SessionSet(this.getProcessorManager());
		
		// The processor objects are not kept in variables; each is only handed its set at
		// construction.
		new ValidateSessionProcessor(ss);
		new PrintIDSessionProcessor(ss);
		
		FormSet fs = new FormSet(this.getProcessorManager());

		new GenerateFormTokenProcessor(fs);
		new ValidateFormTokenProcessor(fs);
		
		AjaxSet as = new AjaxSet(this.getProcessorManager());

		new GenerateAjaxTokenProcessor(as);

		AccountSet acs = new AccountSet(this.getProcessorManager());

		new RegisterFormAccountProcessor(acs);
		new LoginFormAccountProcessor(acs);
		new VerifyAccountProcessor(acs);

		ErrorsSet es = new ErrorsSet(this.getProcessorManager());

		new NotFoundProcessor(es);
		
		ArticleSet ars = new ArticleSet(this.getProcessorManager());

		new NewsArticlesProcessor(ars);
		new ArticleTitleProcessor(ars);
		new ArticleProcessor(ars);

		LinkSet ls = new LinkSet(this.getProcessorManager());

		new LoginReturnLinkProcessor(ls);
		new RegisterReturnLinkProcessor(ls);

		SponsorSet sss = new SponsorSet(this.getProcessorManager());

		new SponsorListingsProcessor(sss);
		
		EventSet ess = new EventSet(this.getProcessorManager());
		
		new EventListingsProcessor(ess);
		
		FooterSet fts = new FooterSet(this.getProcessorManager());
		new CopyrightFooterProcessor(fts);
		
		AnalyticsSet als = new AnalyticsSet(this.getProcessorManager());
		new AnalyticsProcessor(als);

		// The purge jobs are handed to CronManager before startCron() below.
		CronManager.addJob(new PurgeSessionsCronJob());
		CronManager.addJob(new PurgeFormTokensCronJob());
		CronManager.addJob(new PurgeAjaxTokensCronJob());
		
		// Called once, after all three addJob calls, with nothing following it in initialize().
		CronManager.startCron();

	}

}
