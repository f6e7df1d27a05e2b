/*
 * Saves single Serializable objects to files in the app's private storage using Java object
 * serialization, and reads them back. saveObject writes one object per named file. readObject
 * first runs the cheap isExistDataCache check, then returns the stored object or null.
 * isReadDataCache tests readability by doing a full read.
 */
package com.mibedex.pento.manager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CacheManager {

	/**
	 * 保存对象
	 * @param ser
	 * @param file
	 */
	public static boolean saveObject(Context context, Serializable ser, String file) {
		boolean isSuccess = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any earlier content, so the file holds only the object saved
			// last.
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// A stream can still be null if opening failed, so each close sits in its own try;
				// its exception is swallowed and the other close still runs.
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return isSuccess;
	}

	/**
	 * 读取对象
	 * @param file
	 * @return
	 */
	public static Serializable readObject(Context context, String file) {
		if (!isExistDataCache(context, file))
			return null;
		Serializable ser = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			ser = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				// A stored class that no longer matches the current one can never be read, so the
				// file is deleted and the next read returns null at once.
				File data = context.getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return ser;
	}
	
	/**
	 * 缓存对象是否可读取
	 * @param context
	 * @param cacheFile
	 * @return
	 */
	public static boolean isReadDataCache(Context context, String cacheFile){
		// This deserializes the whole object just to test it, so it costs as much as readObject
		// and may delete an incompatible file.
		return readObject(context,cacheFile)!=null;
	}

	/**
	 * 判断缓存是否存在
	 * @param cachefile
	 * @return
	 */
	public static boolean isExistDataCache(Context context, String cachefile) {
		boolean exist = false;
		if (context == null){
			return exist;
		}
		File data = context.getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}
}
