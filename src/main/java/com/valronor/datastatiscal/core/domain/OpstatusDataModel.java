/*
 * A plain holder that DbOperater fills from one table row, one field per column; traffic counts
 * stay text, as they are in the table.
 */
package com.valronor.datastatiscal.core.domain;

// 一个应用的一行流量记录，各列均为文本
public class OpstatusDataModel {

	public String packageName;

	public String appName;

	public String wifiappTraffic;

	public String gprsappTraffic;

	public String appType;

	public String appVersion;

	public String lastOpenTime;

	public String openTime;

	public String dateTime;
}
