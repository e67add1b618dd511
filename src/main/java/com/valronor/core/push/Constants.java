/*
 * Shared constants for the push feature: storage folder names, display and click type codes
 * compared against each incoming push, keys read from its ext map, and the intent extras that
 * carry a push's link and id to the click handler.
 */
package com.valronor.core.push;

public class Constants {

	public static final int PUSH_THREAD_NUM = 2;
	
	public static final String PUSH_CATALOG = "QUAMETOR/PUSH/Catelog";
	public static final String PUSH_DETAIL = "QUAMETOR/PUSH/Detail";
	public static final String PUSH_LOG = "QUAMETOR/PUSH/Log";
	public static final String TEMP = ".temp";
	
	/**
	 * Compared with the push's displayType in PushLogic, which has branches only for GENERAL,
	 * MEDIUM, LONG and SENIOR.
	 */
	public class PUSH_DISPLAY_TYPE{
		public static final int GENERAL = 1;
		public static final int POP = 2;
		public static final int MEDIUM = 3;
		public static final int SENIOR = 4;
		public static final int LONG = 5;
	}
	
	/**
	 * LONG_PICS_KEY holds a JSON string whose image URLs sit under LONG_PIC1_KEY and
	 * LONG_PIC2_KEY.
	 */
	public class PUSH_PROTOCOL{
		//ext值
		public static final String SHOW_TOP = "showInTop";
		public static final String MEDIUM_PIC_KEY = "intermediateNotification";
		public static final String LONG_PICS_KEY = "stripNotification";
		public static final String LONG_PIC1_KEY = "middleImage";
		public static final String LONG_PIC2_KEY = "bigImage";
		public static final String SENIOR_EXT_KEY = "advancedNotification";
		public static final String SENIOR_EXT_IMAGES_KEY = "images";
		public static final String SENIOR_EXT_IMAGES_URL_KEY = "url";
	}
	
	public class PUSH_CLICK_TYPE{
		public static final int HTML = 5;
	}
	
	public class PUSH_INTENT_EXTRA{
		public static final String HTTP = "pushHttp";
		public static final String ID = "pushID";
	}

}
