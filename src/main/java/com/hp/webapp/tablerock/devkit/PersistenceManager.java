/*
 * Keeps a map of serialized objects in memory, loaded lazily from persistence.ser in the data
 * folder. The whole file is rewritten after each save or delete. Each public call folds its key
 * and up to two addresses into one string key. Every read and write of the map goes through a
 * synchronized method.
 */
package com.hp.webapp.tablerock.devkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Objects kept across restarts, by key in one of three scopes: global, a
 * device, or a device for one client PC. They are serialized to one file in
 * the data folder (the "DataPath" setting; relative to the working folder).
 */
public class PersistenceManager {

	/**
	 * This is null until getStore first runs; after that it is the one map that save writes out.
	 */
	private static HashMap m_store;

	public static String GetAppPath() {
		return Preferences.getValue("HomePath");
	}

	public static File getDataFolder() {
		String path = Preferences.getValue("DataPath");
		// With no DataPath setting, the folder is "data", relative to the working folder.
		return new File(path == null ? "data" : path);
	}

	public static Object GetObject(String key, String devAddress) {
		return get(scopedKey(key, devAddress, null));
	}

	public static Object GetObject(String key, String devAddress, String clientAddress) {
		return get(scopedKey(key, devAddress, clientAddress));
	}

	public static void SaveObject(String key, Object value) {
		put(scopedKey(key, null, null), value);
	}

	public static void SaveObject(String key, Object value, String devAddress) {
		put(scopedKey(key, devAddress, null), value);
	}

	public static void SaveObject(String key, Object value, String devAddress, String clientAddress) {
		put(scopedKey(key, devAddress, clientAddress), value);
	}

	public static synchronized boolean DeleteObject(String key, String devAddress) {
		boolean found = getStore().remove(scopedKey(key, devAddress, null)) != null;
		save();
		return found;
	}

	private static String scopedKey(String key, String devAddress, String clientAddress) {
		// A missing scope becomes the text "null": key "k" for device "d" with no client gives
		// "k|d|null".
		return key + "|" + devAddress + "|" + clientAddress;
	}

	private static synchronized Object get(String scopedKey) {
		return getStore().get(scopedKey);
	}

	private static synchronized void put(String scopedKey, Object value) {
		getStore().put(scopedKey, value);
		save();
	}

	private static HashMap getStore() {
		// Only synchronized callers reach this, so the lazy load runs once.
		if (m_store == null) {
			m_store = new HashMap();
			File file = new File(getDataFolder(), "persistence.ser");
			if (file.exists()) {
				try {
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
					// If this read fails, the empty map stays, and the next save writes it over
					// the unreadable file.
					m_store = (HashMap) in.readObject();
					in.close();
				} catch (Exception e) {
					LogFile.msg("PersistenceManager: cannot read " + file + ": " + e);
				}
			}
		}
		return m_store;
	}

	/**
	 * Writes the whole map each time. Errors are only logged, so callers see no failure and the
	 * memory copy can differ from the file.
	 */
	private static void save() {
		File folder = getDataFolder();
		folder.mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "persistence.ser")));
			out.writeObject(m_store);
			out.close();
		} catch (IOException e) {
			LogFile.msg("PersistenceManager: cannot save: " + e);
		}
	}
}
