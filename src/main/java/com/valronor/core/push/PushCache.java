/*
 * Saves pushes that could not be shown as serialized files in the catalog folder. start reads each
 * file back, deletes it and hands the push to the thread pool again.
 */
package com.valronor.core.push;

import android.content.Context;

import com.unicom.push.shell.model.UnipushInfo;
import com.valronor.core.tool.FileUtil;
import com.valronor.core.tool.SDUtil;

import java.io.File;

public class PushCache {

	public void start(Context context) {
		File catelog = SDUtil.getPushCatelogPath();
		File[] files = catelog.listFiles();
		if(files.length != 0){
			for(File file:files){
				Object obj = read(file.getPath());
				if(obj != null && obj instanceof UnipushInfo){
					UnipushInfo pushInfo = (UnipushInfo)obj;
					// The file is deleted before the push is resubmitted; if the push fails again,
					// PushLogic writes a fresh file under the same push id.
					FileUtil.delFolder(file);
					ThreadPool.getInstance().addTask(context, pushInfo);
				}
			}
		}
	}
	
	public Object read(String filePath){
		return FileUtil.readSerializable(filePath);
	}
	
	public void write(String filePath, Object obj){
		FileUtil.writeSerializable(filePath, obj);
	}

}
