/*
 * Wraps AppTrafInfo, one TRAF row in the form DbOperater.getAllAppPacs returns it.
 */
package com.valronor.datastatiscal.core.service;

public class TrafCountServiceC {

	// 一个应用在 TRAF 表中的流量信息
	public static class AppTrafInfo {

		public String packageName;

		public String appName;

		public String appType;

		public String appVersion;

		public String lastOpenTime;

		public String openTime;

		public String dateTime;

		/**
		 * These counters are longs here, though the table stores them as text.
		 */
		public long trafCountWifi;

		public long trafCountGprs;
	}
}
