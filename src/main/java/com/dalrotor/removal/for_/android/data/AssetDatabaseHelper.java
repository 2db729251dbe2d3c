/*
 * Opens SQLite databases bundled as app assets by copying each asset into a database folder under
 * the app's files directory and opening the copy read-write. The constructor sets the static
 * dbDir, which getDbDir, getDbPath and odbuptonewdb all read, so the most recently constructed
 * helper decides the folder for every instance. getDatabase caches open handles by name. On a
 * cache miss it first runs odbuptonewdb, then makes sure the folder exists, copies the asset over
 * any existing file and opens it.
 */
package com.dalrotor.removal.for_.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AssetDatabaseHelper 
{
	private static AssetDatabaseHelper instance = null;
	private static String assetsDbName = "AssetsDatabase";
	/**
	 * Shared by all instances; each constructor overwrites it, and it stays empty if getFilesDir
	 * returns null.
	 */
	static private String dbDir = "";

	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private Context context = null;

	public AssetDatabaseHelper(Context context) 
	{
		this.context = context;
		File f = context.getFilesDir();
		if(f != null)
		{
			dbDir = f.getAbsolutePath().toString() + "/database";
		}	
	}

	private String getDbDir() 
	{
		// dbDir is used as a format string with the package name as argument; a path without
		// format specifiers comes back unchanged.
		return String.format(dbDir, context.getApplicationInfo().packageName);
	}

	private String getDbPath(String dbName) 
	{
		return getDbDir() + "/" + dbName;
	}

	private boolean copyAsset(String assetName, String dbPath) 
	{
		boolean result = true;

		InputStream is = null;
		FileOutputStream fos = null;

		try 
		{
			is = context.getAssets().open(assetName);
			fos = new FileOutputStream(dbPath);

			byte[] buffer = new byte[1024];
			int len = -1;
			// read returns -1 at end of stream, which ends the loop; on an exception the partly
			// written file is left in place and false is returned.
			while ((len = is.read(buffer)) > 0) 
			{
				fos.write(buffer, 0, len);
			}
		} 
		catch (Exception e) 
		{
			result = false;
			e.printStackTrace();
		} 
		finally 
		{
			try 
			{
				if (is != null) 
				{
					is.close();
				}
				if (fos != null) 
				{
					fos.close();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	public SQLiteDatabase getDatabase(String dbName) 
	{
		SQLiteDatabase ret = null;
		SQLiteDatabase cached = databases.get(dbName);
		// A closed cached handle is not reused; a fresh copy and open replaces it in the map.
		if (cached != null && cached.isOpen()) 
		{
			return cached;
		}

		if (context != null) 
		{
			odbuptonewdb();
			String db_dir = getDbDir();
			String dbPath = getDbPath(dbName);
			File sddb = new File(dbPath);

			File db_dir_file = new File(db_dir);
			if (db_dir_file.exists()) 
			{
				// nothing to do here
			} 
			else if (!db_dir_file.mkdirs()) 
			{
				// Returns null here, and also when context is null or the copy fails.
				return null;
			}

			if (copyAsset(dbName, dbPath)) 
			{
				ret = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				if (ret != null) 
				{
					databases.put(dbName, ret);
				}
			}

		}
		return ret;

	}

	// Moves a leftover processwhite.db into the app's databases folder unless the patch marker exists.
	public void odbuptonewdb() 
	{
		String newdbpath = "/data/data/"+context.getPackageName()+ "/databases/lionigoredb";
		// A relative path, so the marker is looked up relative to the process working directory.
		File patchfile = new File("indbstrpatch");

		File f = new File(dbDir + "/processwhite.db");
		
		if (!patchfile.exists() && f.exists())
		{
			InputStream is = null;
			FileOutputStream fos = null;
			try 
			{
				is = new FileInputStream(f.getAbsolutePath());
				fos = new FileOutputStream(newdbpath);
				byte[] buffer = new byte[1444];
				int len = -1;
				while ((len = is.read(buffer)) != -1) 
				{
					fos.write(buffer, 0, len);
				}
				is.close();
				// The source is deleted only after the whole copy succeeds; if the target
				// databases folder is missing, FileOutputStream throws and the source is kept.
				f.delete();
			}
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			finally 
			{
				try 
				{
					if (is != null) 
					{
						is.close();
					}
					if (fos != null) 
					{
						fos.close();
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
}
