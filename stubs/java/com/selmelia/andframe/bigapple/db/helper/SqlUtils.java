/*
 * Replacement for the bigapple framework's db.helper.SqlUtils (outside library, not available
 * here), written from its callers.
 */
package com.selmelia.andframe.bigapple.db.helper;

public abstract class SqlUtils {

	/**
	 * The placeholder list for an IN clause, e.g. 3 gives "(?,?,?)".
	 */
	public static String getInSQL(int count) {
		StringBuilder sql = new StringBuilder("(");
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sql.append(",");
			}
			sql.append("?");
		}
		sql.append(")");
		return sql.toString();
	}
}
