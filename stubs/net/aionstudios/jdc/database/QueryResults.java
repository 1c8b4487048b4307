package net.aionstudios.jdc.database;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JDC query results: the rows of one result set, each keyed by column label.
 */
public class QueryResults {

	private final List<Map<String, Object>> results;

	public QueryResults(List<Map<String, Object>> results) {
		this.results = results;
	}

	public List<Map<String, Object>> getResults() {
		return results;
	}

}
