/*
 * Worker thread that processes one HTML-type push. It records an access for the push, downloads
 * the push's pictures into a per-push detail folder, fills a PushDisplayData and shows it through
 * UiNotification, then deletes the folder. If storage is missing, a download fails or the display
 * type has no branch, the push is serialized into the catalog folder, where PushCache finds it and
 * runs it again later.
 */
package com.valronor.core.push;

import android.content.Context;

import com.unicom.push.shell.model.UnipushInfo;
import com.valronor.core.tool.FileUtil;
import com.valronor.core.tool.JasonUtils;
import com.valronor.core.tool.LogicHttp;
import com.valronor.core.tool.SDUtil;
import com.valronor.tool.RecordTrack;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PushLogic extends Thread {

	private UnipushInfo mPushInfo = null;
	private Context mContext = null;
	private PushDisplayData mDisplay = null;

	private LogicHttp mLogicHttp = null;

	public PushLogic(Context context, UnipushInfo unipushInfo) {
		mContext = context;
		mPushInfo = unipushInfo;
		mLogicHttp = new LogicHttp(mContext);
	}

	public void run() {
		boolean needPutFile = false;

		// Pushes of any other click type are ignored entirely, including the statistics.
		if (mPushInfo.pushType == Constants.PUSH_CLICK_TYPE.HTML) {
			RecordTrack.d("start pushLogic:" + mPushInfo.toString());
			
			// The access is recorded before any download, so a push that ends up cached still
			// counts once here, and again on each rerun.
			PushStatistics.getInstance(mContext).setAccess(""+mPushInfo.pushId);
			
			File detail = SDUtil.getPushDetailPath(mPushInfo.pushId);

			// A null detail folder means no storage; the push is saved for a later rerun.
			if (detail == null) {
				RecordTrack.d("pushLogic sdcard not exist");
				PushCache cache = new PushCache();
				cache.write(SDUtil.getPushCatelogPath().getPath()
						+ File.separator
						+ mPushInfo.pushId,mPushInfo);
		} else {

			mDisplay = new PushDisplayData();

			switch (mPushInfo.displayType) {
			// 普通
			case Constants.PUSH_DISPLAY_TYPE.GENERAL:
				RecordTrack.d("general");
				needPutFile = downloadPic(detail, mPushInfo.iconUrl);
				if (needPutFile) {
					mDisplay.mType = PushDisplayData.Type.general;
					// Each local path is the detail folder plus the last path segment of the URL,
					// the same name downloadPic saves under. For example, a URL ending in
					// /img/icon.png gives <detail>/icon.png.
					mDisplay.mPicturePath1 = detail.getPath()
							+ File.separator
							+ mPushInfo.iconUrl.substring(mPushInfo.iconUrl
									.lastIndexOf(File.separator) + 1);
				}
				break;
			// 中图
			case Constants.PUSH_DISPLAY_TYPE.MEDIUM:
				RecordTrack.d("medium");
				String mediumPicData = (String) mPushInfo.ext
						.get(Constants.PUSH_PROTOCOL.MEDIUM_PIC_KEY);
				// Both pictures must download for the medium layout to be used.
				needPutFile = downloadPic(detail, mPushInfo.iconUrl,
						mediumPicData);
				if (needPutFile) {
					mDisplay.mType = PushDisplayData.Type.medium;
					mDisplay.mPicturePath1 = detail.getPath()
							+ File.separator
							+ mPushInfo.iconUrl.substring(mPushInfo.iconUrl
									.lastIndexOf(File.separator) + 1);
					mDisplay.mPicturePath2 = detail.getPath()
							+ File.separator
							+ mediumPicData.substring(mediumPicData
									.lastIndexOf(File.separator) + 1);
				}
				break;
			// 长条
			case Constants.PUSH_DISPLAY_TYPE.LONG:
				RecordTrack.d("long");
				String longPicsData = (String) mPushInfo.ext
						.get(Constants.PUSH_PROTOCOL.LONG_PICS_KEY);

				// JSON with the two image URLs under "middleImage" and "bigImage"
				Map<String, JasonUtils.TYPE> longPicsKeys = new HashMap<String, JasonUtils.TYPE>();
				longPicsKeys.put(Constants.PUSH_PROTOCOL.LONG_PIC1_KEY,
						JasonUtils.TYPE.STRING);
				longPicsKeys.put(Constants.PUSH_PROTOCOL.LONG_PIC2_KEY,
						JasonUtils.TYPE.STRING);
				Map<String, Object> map = JasonUtils
						.parseJSON(longPicsData, longPicsKeys);

				String longPic1 = map.get(Constants.PUSH_PROTOCOL.LONG_PIC1_KEY)
						.toString();
				String longPic2 = map.get(Constants.PUSH_PROTOCOL.LONG_PIC2_KEY)
						.toString();

				// The JSON parse is assumed to yield both keys; toString is called on each value
				// directly.
				needPutFile = downloadPic(detail, longPic1, longPic2);
				if (needPutFile) {
					mDisplay.mType = PushDisplayData.Type.longer;
					mDisplay.mPicturePath1 = detail.getPath()
							+ File.separator
							+ longPic1.substring(longPic1
									.lastIndexOf(File.separator) + 1);
					mDisplay.mPicturePath2 = detail.getPath()
							+ File.separator
							+ longPic2.substring(longPic2
									.lastIndexOf(File.separator) + 1);
				}
				break;
			// 高级
			case Constants.PUSH_DISPLAY_TYPE.SENIOR:
				RecordTrack.d("senior");
				String seniorExtData = (String) mPushInfo.ext
						.get(Constants.PUSH_PROTOCOL.SENIOR_EXT_KEY);
				// The picture URL is extracted from the advancedNotification JSON, and the icon is
				// downloaded first.
				String seniorPicData = JasonUtils
						.parseSeniorImgJason(seniorExtData);

				needPutFile = downloadPic(detail, mPushInfo.iconUrl,
						seniorPicData);
				if (needPutFile) {
					mDisplay.mType = PushDisplayData.Type.seniro;
					mDisplay.mPicturePath1 = detail.getPath()
							+ File.separator
							+ mPushInfo.iconUrl.substring(mPushInfo.iconUrl
									.lastIndexOf(File.separator) + 1);
					mDisplay.mPicturePath2 = detail.getPath()
							+ File.separator
							+ seniorPicData.substring(seniorPicData
									.lastIndexOf(File.separator) + 1);
				}
				break;
			// Display types without a branch, such as POP, leave needPutFile false, so the push is
			// cached rather than shown.
			default:
				break;
			}

			if (needPutFile) {
				RecordTrack.d("pushLogic download pic finish");

				mDisplay.mID = (int) mPushInfo.pushId;
				mDisplay.mAddress = mPushInfo.pushUrl;
				mDisplay.mTitle = mPushInfo.title;
				mDisplay.mContent = mPushInfo.desc;
				// Only the exact string "true" counts; a missing key or a non-String value gives
				// false.
				mDisplay.mIsShowTop = "true".equals(mPushInfo.ext.get(Constants.PUSH_PROTOCOL.SHOW_TOP));

				// Both values are zero-padded, so 9:05 becomes "09:05".
				String hour = String.format("%02d", Calendar.getInstance()
						.get(Calendar.HOUR_OF_DAY));
				String minute = String.format("%02d", Calendar.getInstance()
						.get(Calendar.MINUTE));
				mDisplay.mTime = hour + ":" + minute;

				UiNotification ui = new UiNotification(mContext, mDisplay);
				ui.display();
				// The pictures are deleted as soon as display() returns.
				FileUtil.delFolder(detail);
			} else {
				// Pictures that did download stay in the detail folder, and the next run skips
				// them because downloadPic checks for existing files.
				RecordTrack.d("pushLogic download pic fail, push save to sdcard");
				PushCache cache = new PushCache();
				cache.write(SDUtil.getPushCatelogPath().getPath()
						+ File.separator
						+ mPushInfo.pushId,mPushInfo);
			}
		}
	}
  }
	
	 /**
	  * Downloads the URLs in order into detail and stops at the first failure, returning false.
	  * Each file is fetched under a .temp name and renamed only on success, so a partial download
	  * never passes the exists check. At least one URL is required, because the do-while reads
	  * picUrl[0] before testing the length.
	  */
	 private boolean downloadPic(File detail, String... picUrl){
		 boolean flag = true;
		 
		 mLogicHttp = new LogicHttp(mContext);
		 mLogicHttp.SetPara("GET");
		 
		 int index = 0;
		 do{
			 String picName = picUrl[index].substring(picUrl[index].lastIndexOf(File.separator) + 1);
			 File picFile = new File(detail, picName);
			 
			 if(picFile.exists()){
				 index++;
				 RecordTrack.d("file exist:" + picName);
			 } else {
				 picName = picName + Constants.TEMP;
				 File tempFile = new File(detail, picName);
				 // A leftover temp file from an interrupted attempt is removed before downloading
				 // again.
				 if(tempFile.exists()){
					 tempFile.delete();
				 }
				 
				 if(mLogicHttp.DownLoadFile(picUrl[index], tempFile, 0)){
					 tempFile.renameTo(picFile);
					 index++;
				 } else {
					 flag = false;
					 break;
				 }
			 }
		 }while(index < picUrl.length);
		 
		 return flag;
	 }
}
