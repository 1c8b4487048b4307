package net.aionstudios.jdc.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.aionstudios.jdc.database.QueryResults;

/**
 * Stand-in for the JDC database helper, over MariaDB. The settings jdc.db.url, jdc.db.user and
 * jdc.db.password (system properties) name the server.
 */
public class DatabaseUtils {

	/**
	 * Runs the SQL as a prepared statement with the parameters bound in order. The callers do not
	 * show what the boolean means; this stand-in ignores it. The list holds one QueryResults, with
	 * no rows for a statement that returns none.
	 */
	public static List<QueryResults> prepareAndExecute(String sql, boolean flag, Object... params) {
		try (Connection c = DriverManager.getConnection(System.getProperty("jdc.db.url", "jdbc:mariadb://localhost:3306/"),
				System.getProperty("jdc.db.user", "root"), System.getProperty("jdc.db.password", ""));
				PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			if (ps.execute()) {
				ResultSet rs = ps.getResultSet();
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new HashMap<>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						row.put(md.getColumnLabel(i), rs.getObject(i));
					}
					rows.add(row);
				}
			}
			List<QueryResults> results = new ArrayList<>();
			results.add(new QueryResults(rows));
			return results;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

}
