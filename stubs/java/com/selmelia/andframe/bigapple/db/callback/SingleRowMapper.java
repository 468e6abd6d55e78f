/*
 * Replacement for the bigapple framework's db.callback.SingleRowMapper (outside library, not
 * available here), written from its callers: maps the one row a query answers.
 */
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

public interface SingleRowMapper<T> {

	T mapRow(Cursor cursor) throws SQLException;
}
