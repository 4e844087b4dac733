/*
 * Stores Java-serialized objects as one file per key in the app-private directory "objects", so
 * they outlive a restart. Each getInstance call builds a new manager over the same directory. A
 * key is used directly as the file name, so it must be a valid file name.
 */
package com.teldatra.flowplus.manager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 *<p>{@code PersistenceManager}
 *<p>Desscription : 对象持久化，每个 key 一个文件，重启后仍在
 **/
public class PersistenceManager {
	private static final String DIR_NAME = "objects";
	private File mDir;

	public static PersistenceManager getInstance(Context context) {
		return new PersistenceManager(context);
	}

	private PersistenceManager(Context context) {
		mDir = context.getDir(DIR_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null both when no file exists for the key and when reading or deserializing fails,
	 * so a caller cannot tell the two cases apart.
	 */
	public Object getObject(String key) {
		File file = new File(mDir, key);
		if (!file.exists())
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void putObject(String key, Object value) {
		try {
			// Opening the stream truncates any earlier file. A failed write, such as one for a
			// value that is not Serializable, can therefore leave the file empty, and getObject
			// then returns null for that key.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mDir, key)));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 删除全部保存的对象 */
	public void clear() {
		for (File file : mDir.listFiles()) {
			file.delete();
		}
	}
}
