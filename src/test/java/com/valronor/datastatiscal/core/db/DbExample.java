/*
 * Writes to TRAF through DbOperater's static calls, with no setup, and prints what getAppTrafData
 * and queryAppTrafData return.
 */
package com.valronor.datastatiscal.core.db;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Records two apps' traffic through DbOperater and prints what it reads back. */
@RunWith(RobolectricTestRunner.class)
public class DbExample {

	@Test
	public void run() {
		DbOperater.insertTrafData("Mail", "com.example.mail", "1", "2.0", "09:00", "10:00", 1024, 2048);
		DbOperater.insertTrafData("Maps", "com.example.maps", "1", "5.1", "08:00", "11:00", 4096, 512);
		// updateTrafData replaces the mail counters with 1500 and 2500; it does not add to them.
		DbOperater.updateTrafData("com.example.mail", 1500, 2500);
		for (DbOperater.AppTrafData data : DbOperater.getAppTrafData()) {
			System.out.println("TRAF: " + data);
		}
		System.out.println("open times of com.example.maps: " + Arrays.toString(DbOperater.queryAppTrafData("com.example.maps")));
	}
}
