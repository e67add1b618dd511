/*
 * Stores per-app wifi and gprs traffic counters and launch times in three SQLite tables, TRAF,
 * TEMPTRAF and HISTORYTRAF, through static synchronized methods. Every method builds its own
 * DbHelper, gets a database from it, runs one query or a series of statements, and closes the
 * database before a normal return, so no connection is kept between calls. All methods are static
 * synchronized on the same class, so calls from different threads run one at a time. Some writers
 * store the counters as longs and others as strings, while several readers fetch them with
 * getString and parse them as long, so stored counter values must be decimal integers.
 */
package com.valronor.datastatiscal.core.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valronor.datastatiscal.core.domain.OpstatusDataModel;
import com.valronor.datastatiscal.core.service.TrafCountServiceC;
import com.valronor.datastatiscal.core.util.LogUtil;
import com.valronor.datastatiscal.core.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DbOperater {
    public static final String DIVIDE_SIGN = "#";

    /**
	 * @param appName
	 *            应用名称
	 * @param packageName
	 *            应用包名
	 * @param appType
	 *            应用类型
	 * @param appVersion
	 *            应用版本
	 * @param lastOpentime
	 *            上一次启动时间
	 * @param openTime
	 *            启动时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static synchronized void insertTrafData(String appName,String packageName, String appType,String appVersion,
										String lastOpentime,String openTime,
										long trafCountWifi, long trafCountGprs) {
		// A fresh helper is made for each call, and the database it returns is closed at the end
		// of the method, so nothing is cached between inserts.
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		// REPLACE INTO adds a row; if the row would break a uniqueness constraint on TRAF, SQLite
		// first deletes the clashing row, so every column, DATETIME included, is rewritten. The
		// bind array must follow the column list: packageName comes first even though appName is
		// the first parameter.
		db.execSQL(
				"REPLACE INTO TRAF(PACKAGE,APPNAME,APPTRAFWIFI,APPTRAFGPRS,APPTYPE,APPVERSION,LASTOPENTIME,OPENTIME,DATETIME)"
						+ " values(?,?,?,?,?,?,?,?,?)",
				new Object[] { packageName,appName, trafCountWifi,trafCountGprs,appType, appVersion,lastOpentime,openTime,
						Util.getTimeString() });
		db.close();
		}

	/**
	 * Overwrites both counters on the TRAF rows whose PACKAGE equals packageName. If no row
	 * matches, update changes nothing and creates no row, so insertTrafData must have run first
	 * for the counters to be stored.
	 */
	@SuppressLint("SimpleDateFormat")
	public static synchronized void updateTrafData(String packageName,
													  long trafCountWifi, long trafCountGprs) {
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		ContentValues updatedValues = new ContentValues();
		updatedValues.put("APPTRAFWIFI", trafCountWifi);
		updatedValues.put("APPTRAFGPRS", trafCountGprs);
		db.update("TRAF", updatedValues, "PACKAGE=?", new String[] { packageName });
	db.close();
	}
	//写入 TEMPTRAF 表
	@SuppressLint("SimpleDateFormat")
	public static synchronized void insertHistoryTrafData(String appName,String packageName, String appType,String appVersion,
													String lastOpentime,String openTime,
													long trafCountWifi, long trafCountGprs) {
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		// Uses the same column order and REPLACE behaviour as insertTrafData, but targets TEMPTRAF
		// and binds the appType argument as given.
		db.execSQL(
				"REPLACE INTO TEMPTRAF(PACKAGE,APPNAME,APPTRAFWIFI,APPTRAFGPRS,APPTYPE,APPVERSION,LASTOPENTIME,OPENTIME,DATETIME)"
						+ " values(?,?,?,?,?,?,?,?,?)",
				new Object[] { packageName,appName, trafCountWifi,trafCountGprs,appType, appVersion,lastOpentime,openTime,
						Util.getTimeString() });
		db.close();
	}
	//写入 HISTORYTRAF 表，APPTYPE 固定为 "0"
	@SuppressLint("SimpleDateFormat")
	public static synchronized void insertTempTrafData(String appName,String packageName, String appType,String appVersion,
													  String lastOpentime,String openTime,
													  long trafCountWifi, long trafCountGprs) {
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		// Rows written here are the ones read back by getAppHistoryTrafData, queryAllTempTrafData
		// and deletaHisTrafData.
		db.execSQL(
				"REPLACE INTO HISTORYTRAF(PACKAGE,APPNAME,APPTRAFWIFI,APPTRAFGPRS,APPTYPE,APPVERSION,LASTOPENTIME,OPENTIME,DATETIME)"
						+ " values(?,?,?,?,?,?,?,?,?)",
				new Object[] { packageName,appName, trafCountWifi,trafCountGprs,"0", appVersion,lastOpentime,openTime,
						Util.getTimeString() });
		db.close();
	}

	/**
	 * Deletes every TRAF row for the package; a package with no row leaves the table unchanged.
	 */
	public static synchronized void deleteTrafData(String packageName) {
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		db.delete("TRAF", "PACKAGE=? ",
				new String[] { packageName });
		db.close();
	}

	/**
	 * Reads every TRAF row but fills only package, both counters and DATETIME, so openTime and
	 * lastOpenTime stay null in the returned objects.
	 */
	public static synchronized List<AppTrafData> getAppTrafData() {
		List<AppTrafData> dataList = new ArrayList<AppTrafData>();
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		Cursor cur = db.query("TRAF", null, null, null, null, null,
				null);

		while (cur.moveToNext()) {
					AppTrafData appTrafData = new AppTrafData();
					appTrafData.packageName = cur
							.getString(cur
									.getColumnIndex("PACKAGE"));
					// Counters are read as strings and parsed with Long.valueOf, so a null or
					// non-numeric cell throws NumberFormatException.
					appTrafData.gprsTrad = Long.valueOf(cur.getString(cur
							.getColumnIndex("APPTRAFGPRS")));
					appTrafData.wifiTraf = Long.valueOf(cur.getString(cur
							.getColumnIndex("APPTRAFWIFI")));
					appTrafData.dateTime = cur.getString(cur
							.getColumnIndex("DATETIME"));
					dataList.add(appTrafData);
			}
		cur.close();
		db.close();
		return dataList;
	}
	//从 HISTORYTRAF 表读出指定包名的数据
	public static synchronized List<AppTrafData> getAppHistoryTrafData(String packageName) {
		List<AppTrafData> dataList = new ArrayList<AppTrafData>();
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		Cursor cur = db.query("HISTORYTRAF", null, null, null, null, null,
				null);
		while (cur.moveToNext()) {
			AppTrafData appTrafData = new AppTrafData();
			// packageName is set for every row, but the object is only added to the list when the
			// check below matches.
			appTrafData.packageName = cur
					.getString(cur
							.getColumnIndex("PACKAGE"));
			// A null or empty packageName skips every row, so the result is an empty list.
			// Otherwise only rows whose PACKAGE equals it are kept. Filtering happens in Java
			// after the whole HISTORYTRAF table is read, so cost grows with the table size, not
			// the number of matches.
			if(packageName!=null&&!"".equals(packageName)){
				if(packageName.equals(cur.getString(cur.getColumnIndex("PACKAGE")))){
					appTrafData.packageName = cur
							.getString(cur
									.getColumnIndex("PACKAGE"));
					appTrafData.gprsTrad = Long.valueOf(cur.getString(cur
							.getColumnIndex("APPTRAFGPRS")));
					appTrafData.wifiTraf = Long.valueOf(cur.getString(cur
							.getColumnIndex("APPTRAFWIFI")));
					appTrafData.openTime = cur.getString(cur
							.getColumnIndex("OPENTIME"));
					appTrafData.lastOpenTime = cur.getString(cur
							.getColumnIndex("LASTOPENTIME"));
					appTrafData.dateTime = cur.getString(cur
							.getColumnIndex("DATETIME"));
					dataList.add(appTrafData);
				}
			}

		}
		cur.close();
		db.close();
		return dataList;
	}
	//删除 TEMPTRAF 表中指定包名的数据
	public static synchronized void deletaAppHistoryTrafData(String packageName) {
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		db.delete("TEMPTRAF", "PACKAGE"
				+ "=?", new String[] { packageName });
		db.close();
	}
	//删除 HISTORYTRAF 表中列表内各包名的数据
	public static synchronized void deletaHisTrafData(List<OpstatusDataModel> list ) {
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		// list must be non-null because size() is called unguarded. Each package is deleted in its
		// own statement with no enclosing transaction, so a failure midway leaves the earlier
		// deletions in place.
		if(list.size()>0){
			for(int i=0;i<list.size();i++){
				db.delete("HISTORYTRAF", "PACKAGE"
						+ "=?", new String[] { list.get(i).packageName });
			}
		}

		db.close();
	}
	//删除 TEMPTRAF 表中列表内各包名的数据
	public static synchronized void deletaTempTrafData(List<OpstatusDataModel> list) {
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		// A null or empty list skips the loop; the database is still opened and closed.
		if(list!=null && list.size()>0){
			for(int i=0;i<list.size();i++){
				db.delete("TEMPTRAF", "PACKAGE"
						+ "=?", new String[] {list.get(i).packageName});
			}

		}

		db.close();
	}

	//读出 TEMPTRAF 表所有数据
	public static synchronized List<OpstatusDataModel> queryAllHistoryTrafData() {
		// Columns are named explicitly and every value, including the two traffic counters, is
		// kept as a string, so no number parsing can fail in this reader.
		List<OpstatusDataModel> allHistoryData = new ArrayList<OpstatusDataModel>();
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		Cursor cur = db.query("TEMPTRAF", new String[]{"PACKAGE",
				"APPNAME",
		"APPTRAFWIFI",
		"APPTRAFGPRS",
		"APPTYPE",
		"APPVERSION",
		"LASTOPENTIME",
		"OPENTIME",
		"DATETIME"},
				null, null, null, null,
				null);

		while (cur.moveToNext()) {
			OpstatusDataModel model=new OpstatusDataModel();
			model.packageName=cur.getString(cur.getColumnIndex("PACKAGE"));
			model.appName=cur.getString(cur.getColumnIndex("APPNAME"));
			model.wifiappTraffic=cur.getString(cur.getColumnIndex("APPTRAFWIFI"));
			model.gprsappTraffic=cur.getString(cur.getColumnIndex("APPTRAFGPRS"));
			model.appType=cur.getString(cur.getColumnIndex("APPTYPE"));
			model.appVersion=cur.getString(cur.getColumnIndex("APPVERSION"));
			model.lastOpenTime=cur.getString(cur.getColumnIndex("LASTOPENTIME"));
			model.openTime=cur.getString(cur.getColumnIndex("OPENTIME"));
			model.dateTime=cur.getString(cur.getColumnIndex("DATETIME"));
			allHistoryData.add(model);
		}
		cur.close();
		db.close();
		return allHistoryData;
	}
	//读出 HISTORYTRAF 表所有数据
	public static synchronized List<OpstatusDataModel> queryAllTempTrafData() {
		// The field mapping matches the TEMPTRAF reader above line for line, and only the source
		// table differs, so a column change should be made in both.
		List<OpstatusDataModel> allHistoryData = new ArrayList<OpstatusDataModel>();
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		Cursor cur = db.query("HISTORYTRAF", new String[]{"PACKAGE",
				"APPNAME",
				"APPTRAFWIFI",
				"APPTRAFGPRS",
				"APPTYPE",
				"APPVERSION",
				"LASTOPENTIME",
				"OPENTIME",
				"DATETIME"},
				null, null, null, null,
				null);

		while (cur.moveToNext()) {
			OpstatusDataModel model=new OpstatusDataModel();
			model.packageName=cur.getString(cur.getColumnIndex("PACKAGE"));
			model.appName=cur.getString(cur.getColumnIndex("APPNAME"));
			model.wifiappTraffic=cur.getString(cur.getColumnIndex("APPTRAFWIFI"));
			model.gprsappTraffic=cur.getString(cur.getColumnIndex("APPTRAFGPRS"));
			model.appType=cur.getString(cur.getColumnIndex("APPTYPE"));
			model.appVersion=cur.getString(cur.getColumnIndex("APPVERSION"));
			model.lastOpenTime=cur.getString(cur.getColumnIndex("LASTOPENTIME"));
			model.openTime=cur.getString(cur.getColumnIndex("OPENTIME"));
			model.dateTime=cur.getString(cur.getColumnIndex("DATETIME"));
			allHistoryData.add(model);
		}
		cur.close();
		db.close();
		return allHistoryData;
	}


    /**
     * Plain holder filled by getAppTrafData and getAppHistoryTrafData; the first leaves openTime
     * and lastOpenTime null. toString prints package, content, dateTime and both counters, but not
     * the two launch times.
     */
    public static class AppTrafData {

		public String packageName;

		public String openTime;

		public String lastOpenTime;

	public String content;

	public String dateTime;

	public long wifiTraf;

	public long gprsTrad;

	@Override
	public String toString() {
			return "AppTrafData [packageName=" + packageName + ", content="
				+ content + ", dateTime=" + dateTime + ", wifiTraf="
				+ wifiTraf + ", gprsTrad=" + gprsTrad + "]";
		}

	}

	public static synchronized String[] queryAppTrafData(String packageName) {
		// The result is {OPENTIME, LASTOPENTIME}. Both start as "0" and stay "0" when no row
		// matches. If several rows match, the loop keeps the values of the last one. Any exception
		// is printed and the current array is returned, so callers never see the failure.
		String[] openTime = { "0", "0" };
		try {
			DbHelper mMainDbHelper = new DbHelper();
			SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
			Cursor cursor = db.query("TRAF", new String[] {
							"OPENTIME",
							"LASTOPENTIME" },
					"PACKAGE" + "=?", new String[] { packageName },
					null, null, null);
			while (cursor.moveToNext()) {
				openTime[0] = cursor.getString(cursor.getColumnIndex("OPENTIME"));
				openTime[1] = cursor.getString(cursor.getColumnIndex("LASTOPENTIME"));
			}
			cursor.close();
			db.close();
			return openTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return openTime;
	}

	public static synchronized String[] queryAppTempTrafData(String packageName) {
		// Same result layout as queryAppTrafData: {OPENTIME, LASTOPENTIME}, defaulting to "0".
		String[] openTime = { "0", "0" };
		try {
			DbHelper mMainDbHelper = new DbHelper();
			SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
			Cursor cursor = db.query("TEMPTRAF", new String[] {
							"OPENTIME",
							"LASTOPENTIME" },
					"PACKAGE" + "=?", new String[] { packageName },
					null, null, null);
			// Same last-row-wins loop as queryAppTrafData, with the same "0" defaults when
			// TEMPTRAF has no row for the package.
			while (cursor.moveToNext()) {
				openTime[0] = cursor.getString(cursor.getColumnIndex("OPENTIME"));
				openTime[1] = cursor.getString(cursor.getColumnIndex("LASTOPENTIME"));
			}
			cursor.close();
			db.close();
			return openTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return openTime;
	}

	/**
	 * Sets both launch times on the package's TRAF rows. Exceptions are printed and swallowed, so
	 * a failed update is silent to the caller, and a package with no row is not inserted.
	 */
	public static synchronized void updateAppTime(String packageName,String openTime,String lastOpen) {
		try {
			DbHelper mMainDbHelper = new DbHelper();
			SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
			ContentValues updatedValues = new ContentValues();
			updatedValues.put("OPENTIME", openTime);
			updatedValues.put("LASTOPENTIME", lastOpen);
			db.update("TRAF", updatedValues, "PACKAGE"
					+ "=?", new String[] { packageName });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	//更新 TEMPTRAF 表中的启动时间
	public static synchronized void updateTempAppTime(String packageName,String openTime,String lastOpen) {
		// Unlike updateAppHisWifiTraf and updateHisGprsTraf, this TEMPTRAF update catches and
		// prints exceptions instead of letting them propagate.
		try {
			DbHelper mMainDbHelper = new DbHelper();
			SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
			ContentValues updatedValues = new ContentValues();
			updatedValues.put("OPENTIME", openTime);
			updatedValues.put("LASTOPENTIME", lastOpen);
			db.update("TEMPTRAF", updatedValues, "PACKAGE"
					+ "=?", new String[] { packageName });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the wifi counter as the given string. Readers such as getAllAppPacs parse it with
	 * Long.parseLong, so it must be a decimal integer, for example "1024"; there is no try/catch,
	 * so database errors reach the caller.
	 */
	public static synchronized void updateAppWifiTraf(String packageName,
			String wifiTra) {
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
			ContentValues updatedValues = new ContentValues();
			updatedValues.put("APPTRAFWIFI", wifiTra);
			db.update("TRAF", updatedValues, "PACKAGE"
					+ "=?", new String[] { packageName });
		db.close();
	}

	/**
	 * Same as updateAppWifiTraf but for the gprs column of TRAF; the string must also parse as a
	 * long for later readers.
	 */
	public static synchronized void updateGprsTraf(String packageName,
			String gprsTra) {
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
			ContentValues updatedValues = new ContentValues();
			updatedValues.put("APPTRAFGPRS", gprsTra);
			db.update("TRAF", updatedValues, "PACKAGE"
					+ "=?", new String[] { packageName });
		db.close();
	}
	//更新 TEMPTRAF 表中的 wifi 流量
	public static synchronized void updateAppHisWifiTraf(String packageName,
													  String wifiTra) {
		// Counterpart of updateAppWifiTraf on TEMPTRAF; the string is later returned unparsed by
		// getAllHisAppTraf and queryAllHistoryTrafData.
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		ContentValues updatedValues = new ContentValues();
		updatedValues.put("APPTRAFWIFI", wifiTra);
		db.update("TEMPTRAF", updatedValues, "PACKAGE"
				+ "=?", new String[] { packageName });
		db.close();
	}
	//更新 TEMPTRAF 表中的 gprs 流量
	public static synchronized void updateHisGprsTraf(String packageName,
												   String gprsTra) {
		// Counterpart of updateGprsTraf on TEMPTRAF; no row is created when the package is absent.
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		ContentValues updatedValues = new ContentValues();
		updatedValues.put("APPTRAFGPRS", gprsTra);
		db.update("TEMPTRAF", updatedValues, "PACKAGE"
				+ "=?", new String[] { packageName });
		db.close();
	}

	/**
	 * Maps each TRAF row to a TrafCountServiceC.AppTrafInfo with all nine columns. Counters go
	 * through Long.parseLong, so "2048" becomes 2048L, while a null or non-numeric cell throws
	 * NumberFormatException.
	 */
	public static synchronized List<TrafCountServiceC.AppTrafInfo> getAllAppPacs() {
		List<TrafCountServiceC.AppTrafInfo> pacs = new ArrayList<TrafCountServiceC.AppTrafInfo>();
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		Cursor cur = db.query("TRAF", null, null, null, null, null,
				null);
		while (cur.moveToNext()) {
			TrafCountServiceC.AppTrafInfo data = new TrafCountServiceC.AppTrafInfo();
			data.packageName = cur.getString(cur
					.getColumnIndex("PACKAGE"));
			data.trafCountWifi = Long.parseLong(cur.getString(cur
					.getColumnIndex("APPTRAFWIFI")));
			data.trafCountGprs = Long.parseLong(cur.getString(cur
					.getColumnIndex("APPTRAFGPRS")));
			data.appName = cur
					.getString(cur.getColumnIndex("APPNAME"));
			data.appType = cur
					.getString(cur.getColumnIndex("APPTYPE"));
			data.appVersion = cur.getString(cur
					.getColumnIndex("APPVERSION"));
			data.lastOpenTime = cur.getString(cur
					.getColumnIndex("LASTOPENTIME"));
			data.openTime = cur.getString(cur
					.getColumnIndex("OPENTIME"));
			data.dateTime = cur.getString(cur.getColumnIndex("DATETIME"));
			pacs.add(data);
		}
		cur.close();
		db.close();
		return pacs;
	}

	public static synchronized String[] getAllHisAppTraf(String packName) {
		// Returns {APPTRAFWIFI, APPTRAFGPRS} from TEMPTRAF as strings, each defaulting to "0" when
		// no row matches. With several matches the last row wins. There is no try/catch, so a
		// database error propagates.
		String[] trafs = { "0", "0" };
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		Cursor cur = db.query("TEMPTRAF", new String[] {
						"APPTRAFWIFI",
						"APPTRAFGPRS" },
				"PACKAGE" + "=?",
				new String[] { packName }, null, null, null);
		while (cur.moveToNext()) {
			trafs[0] = cur.getString(cur.getColumnIndex("APPTRAFWIFI"));
			trafs[1] = cur.getString(cur.getColumnIndex("APPTRAFGPRS"));
		}
		cur.close();
		db.close();
		return trafs;
	}
	//查询 TEMPTRAF 表中是否有该包名
	public static synchronized boolean isInHisAppDb(String packName) {
		// flag turns true on the first row and the loop then walks the remaining rows, so the
		// result only says whether at least one TEMPTRAF row has this package.
		boolean flag = false;
		DbHelper mMainDbHelper = new DbHelper();
		SQLiteDatabase db = mMainDbHelper.getSQLiteDatabase();
		Cursor cur = db.query("TEMPTRAF", null,
				"PACKAGE" + "=?", new String[]{packName},
				null, null, null);
		while (cur.moveToNext()) {
			flag = true;
		}
		cur.close();
		db.close();
		// Logs the result at error level through LogUtil on every call, whether or not a row was
		// found.
		LogUtil.e("查询历史表结果为---" + flag);
		return flag;
	}
}
