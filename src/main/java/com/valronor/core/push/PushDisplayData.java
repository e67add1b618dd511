/*
 * Plain holder for what one notification shows, filled by PushLogic and passed to UiNotification;
 * mTime is "HH:mm".
 */
package com.valronor.core.push;

public class PushDisplayData {

	enum Type{
		general,
		medium,
		longer,
		seniro
	}
	
	public int mID = 0;
	public Type mType;
	public String mTitle = null;
	public String mContent = null;
	public String mTime = null;
	public String mAddress = null;
	public String mPicturePath1 = null;
	public String mPicturePath2 = null;
	public boolean mIsShowTop = false;
	
}
