/*
 * Exercises DbOperater's static calls on the three traffic tables, and each test uses its own
 * package names. One test for each table covers inserts, updates, reads and deletes. A last test
 * checks how unknown packages read and that reads close the database file they open.
 */
package com.valronor.datastatiscal.core.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valronor.datastatiscal.core.domain.OpstatusDataModel;
import com.valronor.datastatiscal.core.service.TrafCountServiceC;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbOperaterTest {

	/**
	 * Only packageName is set, since the list deletes below match rows on it.
	 */
	private static List<OpstatusDataModel> packages(String... names) {
		OpstatusDataModel[] models = new OpstatusDataModel[names.length];
		for (int i = 0; i < names.length; i++) {
			models[i] = new OpstatusDataModel();
			models[i].packageName = names[i];
		}
		return Arrays.asList(models);
	}

	@Test
	public void trafKeepsOneRowAPackageWithItsCountersAndTimes() {
		DbOperater.insertTrafData("Mail", "com.a.mail", "1", "2.0", "t0", "t1", 1, 2);
		DbOperater.insertTrafData("Maps", "com.a.maps", "1", "3.0", "t0", "t1", 3, 4);
		// Updates replace values: mail's counters go from 1 and 2 to 10 and 20, and the
		// single-column updates for maps take text such as 30 and 40.
		DbOperater.updateTrafData("com.a.mail", 10, 20);
		DbOperater.updateAppTime("com.a.mail", "t3", "t2");
		DbOperater.updateAppWifiTraf("com.a.maps", "30");
		DbOperater.updateGprsTraf("com.a.maps", "40");

		List<DbOperater.AppTrafData> rows = DbOperater.getAppTrafData();
		assertEquals(2, rows.size());
		for (DbOperater.AppTrafData row : rows) {
			boolean mail = row.packageName.equals("com.a.mail");
			assertEquals(mail ? 10 : 30, row.wifiTraf);
			assertEquals(mail ? 20 : 40, row.gprsTrad);
		}
		// The first row from getAllAppPacs is the mail row, inserted first, and it carries the
		// updated 10 as trafCountWifi.
		TrafCountServiceC.AppTrafInfo mail = DbOperater.getAllAppPacs().get(0);
		assertEquals("Mail", mail.appName);
		assertEquals("2.0", mail.appVersion);
		assertEquals(10, mail.trafCountWifi);
		// queryAppTrafData returns the two times in the same order updateAppTime took them.
		assertArrayEquals(new String[] { "t3", "t2" }, DbOperater.queryAppTrafData("com.a.mail"));

		// Inserting a package already in TRAF adds no second row, because PACKAGE is the primary
		// key.
		DbOperater.insertTrafData("Mail", "com.a.mail", "1", "2.1", "t3", "t4", 0, 0);
		assertEquals(2, DbOperater.getAllAppPacs().size());
		DbOperater.deleteTrafData("com.a.mail");
		assertEquals("com.a.maps", DbOperater.getAppTrafData().get(0).packageName);
		assertEquals(1, DbOperater.getAppTrafData().size());
	}

	@Test
	public void tempTrafKeepsCountersAndTimesAndDeletesByPackageOrList() {
		// The calls named History or His keep one row per package here, apart from TRAF;
		// queryAppTrafData below still reads zeros for the same package.
		DbOperater.insertHistoryTrafData("Mail", "com.b.mail", "1", "2.0", "t0", "t1", 1, 2);
		DbOperater.insertHistoryTrafData("Maps", "com.b.maps", "1", "3.0", "t0", "t1", 3, 4);
		DbOperater.updateTempAppTime("com.b.mail", "t3", "t2");
		DbOperater.updateAppHisWifiTraf("com.b.mail", "50");
		DbOperater.updateHisGprsTraf("com.b.mail", "60");

		// getAllHisAppTraf returns the wifi text and then the GPRS text, after the updates to 50
		// and 60.
		assertArrayEquals(new String[] { "50", "60" }, DbOperater.getAllHisAppTraf("com.b.mail"));
		assertArrayEquals(new String[] { "t3", "t2" }, DbOperater.queryAppTempTrafData("com.b.mail"));
		assertArrayEquals(new String[] { "0", "0" }, DbOperater.queryAppTrafData("com.b.mail"));
		assertTrue(DbOperater.isInHisAppDb("com.b.maps"));
		List<OpstatusDataModel> all = DbOperater.queryAllHistoryTrafData();
		assertEquals(2, all.size());
		assertEquals("Maps", all.get(1).appName);
		// Counters passed in as numbers come back as text, so 3 reads as "3".
		assertEquals("3", all.get(1).wifiappTraffic);

		// A null list deletes nothing.
		DbOperater.deletaTempTrafData(null);
		assertEquals(2, DbOperater.queryAllHistoryTrafData().size());
		DbOperater.deletaAppHistoryTrafData("com.b.mail");
		assertFalse(DbOperater.isInHisAppDb("com.b.mail"));
		// Deleting by list removes the row of each named package; here that is the last row,
		// leaving none.
		DbOperater.deletaTempTrafData(packages("com.b.maps"));
		assertTrue(DbOperater.queryAllHistoryTrafData().isEmpty());
	}

	@Test
	public void historyTrafKeepsAListPerPackage() {
		// The calls named Temp write HISTORYTRAF, the one table without a primary key, so mail
		// keeps two rows.
		DbOperater.insertTempTrafData("Mail", "com.c.mail", "7", "2.0", "t0", "t1", 1, 2);
		DbOperater.insertTempTrafData("Mail", "com.c.mail", "7", "2.0", "t1", "t2", 5, 6);
		DbOperater.insertTempTrafData("Maps", "com.c.maps", "7", "3.0", "t0", "t1", 3, 4);

		List<DbOperater.AppTrafData> mail = DbOperater.getAppHistoryTrafData("com.c.mail");
		assertEquals(2, mail.size());
		// Rows come back in insert order, so the second mail row holds 5 and t2.
		assertEquals(5, mail.get(1).wifiTraf);
		assertEquals("t2", mail.get(1).openTime);
		// An empty package name matches nothing.
		assertTrue(DbOperater.getAppHistoryTrafData("").isEmpty());
		List<OpstatusDataModel> all = DbOperater.queryAllTempTrafData();
		assertEquals(3, all.size());
		// The first row's appType reads "0", even though "7" was passed as the third argument.
		assertEquals("0", all.get(0).appType);

		// One list entry removes every mail row, leaving only maps.
		DbOperater.deletaHisTrafData(packages("com.c.mail"));
		assertEquals("com.c.maps", DbOperater.queryAllTempTrafData().get(0).packageName);
		assertEquals(1, DbOperater.queryAllTempTrafData().size());
	}

	/** The process's open handles on the traffic database's file. */
	private static long openDatabaseFiles() throws IOException {
		// Counts the entries in /proc/self/fd whose link ends in datastatiscal.db, so it only
		// works on Linux; a link that vanishes while it is being read is skipped.
		try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
			return handles.filter(handle -> {
				try {
					return Files.readSymbolicLink(handle).toString().endsWith("datastatiscal.db");
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}

	@Test
	public void unknownPackageReadsAsZeroAndAbsentAndReadsCloseTheDatabase() throws Exception {
		// The first count is the baseline; an equal count after the reads shows that every read
		// closed its handle.
		long open = openDatabaseFiles();
		// An unknown package reads as "0" and "0" rather than null, and the history check reports
		// it absent.
		assertArrayEquals(new String[] { "0", "0" }, DbOperater.queryAppTrafData("com.none"));
		assertArrayEquals(new String[] { "0", "0" }, DbOperater.getAllHisAppTraf("com.none"));
		assertFalse(DbOperater.isInHisAppDb("com.none"));
		assertTrue(DbOperater.getAllAppPacs().isEmpty());
		assertEquals(open, openDatabaseFiles());
	}
}
