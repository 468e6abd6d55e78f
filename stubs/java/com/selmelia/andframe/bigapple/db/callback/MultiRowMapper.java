/*
 * Replacement for the bigapple framework's db.callback.MultiRowMapper (outside library, not
 * available here), written from its callers: maps the cursor's current row, one call per row.
 */
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

public interface MultiRowMapper<T> {

	T mapRow(Cursor cursor, int rowNum) throws SQLException;
}
