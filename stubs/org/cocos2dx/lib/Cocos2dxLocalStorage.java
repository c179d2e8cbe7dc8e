// Stand-in for the cocos2d-x engine's local storage: keeps each database table's items in memory.
package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxLocalStorage {

	private static final Map<String, Map<String, String>> sTables = new HashMap<String, Map<String, String>>();
	private static Map<String, String> sCurrent = table("jsb.sqlite", "data");

	private static Map<String, String> table(String dbName, String tableName) {
		String key = dbName + "/" + tableName;
		Map<String, String> table = sTables.get(key);
		if (table == null) {
			table = new HashMap<String, String>();
			sTables.put(key, table);
		}
		return table;
	}

	public static synchronized void init(String dbName, String tableName) {
		sCurrent = table(dbName, tableName);
	}

	public static synchronized void setItem(String key, String value) {
		sCurrent.put(key, value);
	}

	/** The stored value, or "" when the key was never set. */
	public static synchronized String getItem(String key) {
		String value = sCurrent.get(key);
		return value == null ? "" : value;
	}

	/** Closes the storage; what was set stays for the next init. */
	public static synchronized void destory() {
	}
}
