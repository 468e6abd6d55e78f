/*
 * Reads, counts, inserts and deletes rows of mp_module_mining through BasicDao2's query, insert
 * and delete helpers. MMultiRowMapper turns each cursor row into an MpModuleMining and is reused
 * by both the existence check and the full listing.
 */
package net.quatenex.szxy.zj.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlUtils;
import net.quatenex.szxy.zj.android.util.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.List;

import net.quatenex.szxy.zj.android.entity.MpModuleMining;

public class MpModuleMiningDao extends BasicDao2 {

	private static final String SQL_FINE_MPMODULEMININGS = "select * from mp_module_mining";
	private static final String SQL_QUERY_COUNT = "select count(*) num from mp_module_mining";


	/**
	 * Insert guarded by a lookup on id: the row is added only if no row with that id is found, and
	 * null input does nothing. The check and the insert are two separate calls.
	 */
	public void addMpModuleMiningIfNotExists(MpModuleMining mpModuleMining) {
		if(mpModuleMining == null) {
			return;
		}

		boolean isExists = query("mp_module_mining", MpModuleMining.getAllColumns(), "id=?", 
			new String[]{mpModuleMining.getId()}, null, null, null, new MMultiRowMapper()).size() > 0 ? true : false;
		
		if(!isExists) {
			insert("mp_module_mining", null, mpModuleMining.toContentValues());
		}
	}

	
	/**
	 * Inner class that maps one row per call; the row number argument is not used, and
	 * creation_time is parsed from its stored string.
	 */
	class MMultiRowMapper implements MultiRowMapper<MpModuleMining> {

		@Override
		public MpModuleMining mapRow(Cursor cursor, int num) throws SQLException {
			
			MpModuleMining mpModuleMining = new MpModuleMining();
			mpModuleMining.setId(cursor.getString(cursor.getColumnIndex("id")));
			mpModuleMining.setModuleId(cursor.getString(cursor.getColumnIndex("module_id")));
			mpModuleMining.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			mpModuleMining.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			mpModuleMining.setSchoolId(cursor.getString(cursor.getColumnIndex("school_id")));
			mpModuleMining.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
			mpModuleMining.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
			mpModuleMining.setOwnerType(cursor.getInt(cursor.getColumnIndex("owner_type")));
			mpModuleMining.setPlatformType(cursor.getInt(cursor.getColumnIndex("platform_type")));
			mpModuleMining.setName(cursor.getString(cursor.getColumnIndex("name")));
			mpModuleMining.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
	        return mpModuleMining;
		}
		
	}

	public int queryDataCount() {

		// The count column is aliased num in SQL_QUERY_COUNT, which is the name the mapper reads;
		// the Integer is unboxed by intValue.
		return query(SQL_QUERY_COUNT, null, new SingleRowMapper<Integer>(){

			@Override
			public Integer mapRow(Cursor cursor) throws SQLException {
				return cursor.getInt(cursor.getColumnIndex("num"));
			}
		}).intValue();
	}
	
	public List<MpModuleMining> getMpModuleMinings() {

		return query(SQL_FINE_MPMODULEMININGS, null, new MMultiRowMapper());
	}

	public void deleteMpModuleMiningsById(List<String> ids) {
		if(Validators.isEmpty(ids)) {
			return;
		}
		
		// The ids are bound as the selection arguments, one per id, to an IN list built for
		// ids.size() entries; a null or empty list has already returned above.
		delete("mp_module_mining", "id in " + SqlUtils.getInSQL(ids.size()), 
			ids.toArray(new String[ids.size()]));
	}

}
