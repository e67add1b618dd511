/*
 * Each getSQLiteDatabase call opens a new handle and runs the CREATE TABLE IF NOT EXISTS
 * statements again, so calling it many times is harmless. The caller must close what it gets.
 */
package com.valronor.datastatiscal.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Opens the traffic database, one SQLite file under the external storage directory, and creates
 * its tables on first use. TRAF and TEMPTRAF keep one row a package; HISTORYTRAF keeps a list.
 */
public class DbHelper {
	private static final String DB_FILE = "QUAMETOR/datastatiscal.db";

	/**
	 * Ends with the parenthesis that closes CREATE TABLE, so it must be appended last, after each
	 * table's PACKAGE column.
	 */
	private static final String COLUMNS = "APPNAME TEXT,APPTRAFWIFI TEXT,APPTRAFGPRS TEXT,APPTYPE TEXT,"
			+ "APPVERSION TEXT,LASTOPENTIME TEXT,OPENTIME TEXT,DATETIME TEXT)";

	public SQLiteDatabase getSQLiteDatabase() {
		File file = new File(Environment.getExternalStorageDirectory(), DB_FILE);
		// openOrCreateDatabase creates the file but not its folder, so the QUAMETOR folder is made
		// first.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS TRAF(PACKAGE TEXT PRIMARY KEY," + COLUMNS);
		db.execSQL("CREATE TABLE IF NOT EXISTS TEMPTRAF(PACKAGE TEXT PRIMARY KEY," + COLUMNS);
		db.execSQL("CREATE TABLE IF NOT EXISTS HISTORYTRAF(PACKAGE TEXT," + COLUMNS);
		return db;
	}
}
