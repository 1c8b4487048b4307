/*
 * Passes the identifier "article" and the manager to the ProcessorSet base constructor.
 */
package com.lannotra.web.article;

import net.aionstudios.jdc.processor.ProcessorManager;
import net.aionstudios.jdc.processor.ProcessorSet;

public class ArticleSet extends ProcessorSet {

	public ArticleSet(ProcessorManager pm) {
		super("article", pm);
	}

}
