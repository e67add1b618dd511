/*
 * Static helpers that delete a directory tree and that save or load one Java-serialized object at
 * a file path. I/O failures are logged through RecordTrack and never thrown, so callers see only a
 * missing result.
 */
package com.valronor.core.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.valronor.tool.RecordTrack;

// 文件操作工具类
public class FileUtil  {
	
	// 删除目录文件，递归调用
	public static void delFolder(File folder) {
		if (folder.isDirectory()) {
			File fs[]=folder.listFiles();
			for (File file : fs) {
				if (file.isDirectory()) {
					// Subdirectories are emptied first because File.delete does nothing on a
					// non-empty directory; the delete results are ignored.
					delFolder(file);
				}
				file.delete();
			}
		}
		folder.delete();
	}
	
	// 序列化对象写入文件
	public static void writeSerializable(String path, Object object) {
		try {
			FileOutputStream fo = new FileOutputStream(path); 
			ObjectOutputStream so = new ObjectOutputStream(fo); 
			so.writeObject(object);
			so.close();
		} catch (IOException e) {
			RecordTrack.w("writeSerializable " + e);
		}
	}
	
	// 读取文件，将对象反序列化返回
	public static Object readSerializable(String path) {
		// Stays null when the file is missing, unreadable or of an unknown class, which cannot be
		// told apart from a stored null.
		Object object = null;
		try {
			FileInputStream fi = new FileInputStream(path);
			ObjectInputStream si = new ObjectInputStream(fi);
			object = si.readObject();
			si.close();
		} catch (Exception e) {
			RecordTrack.w("readSerializable " + e);
		} 
		return object;
	}
}
