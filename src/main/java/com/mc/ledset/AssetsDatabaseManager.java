package com.mc.ledset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the databases that ship as assets (ledmod.db3). An asset is copied to the app's
 * database folder the first time it is asked for; a downloaded database copied over that file
 * is then opened in its place.
 */
public class AssetsDatabaseManager {
	private static AssetsDatabaseManager mInstance = null;
	private final Context context;
	private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	public static void initManager(Context context) {
		if (mInstance == null)
			mInstance = new AssetsDatabaseManager(context);
	}

	public static AssetsDatabaseManager getManager() {
		return mInstance;
	}

	/** The folder of the databases. */
	public String getDatabaseFilepath() {
		return context.getDatabasePath(McSet.DBNAME).getParent();
	}

	public String getDatabaseFile(String dbfile) {
		return getDatabaseFilepath() + "/" + dbfile;
	}

	/** The model list that comes with a downloaded database. */
	public String getModXmlFile() {
		return getDatabaseFile(McSet.DBXML);
	}

	/** Returns the open database, or null when it is neither on disk nor among the assets. */
	public SQLiteDatabase getDatabase(String dbfile) {
		SQLiteDatabase db = databases.get(dbfile);
		if (db != null)
			return db;
		String path = getDatabaseFile(dbfile);
		if (!new File(path).exists() && !copyAsset(dbfile, path))
			return null;
		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		databases.put(dbfile, db);
		return db;
	}

	public boolean closeDatabase(String dbfile) {
		SQLiteDatabase db = databases.remove(dbfile);
		if (db == null)
			return false;
		db.close();
		return true;
	}

	private boolean copyAsset(String name, String path) {
		new File(path).getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(name);
			out = new FileOutputStream(path);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(out);
			closeQuietly(in);
			new File(path).delete();
			return false;
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
