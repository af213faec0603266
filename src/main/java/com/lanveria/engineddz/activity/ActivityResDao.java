/*
 * Wraps one table keyed by entity name. selectData reads a row into an ActivityResEntity,
 * insertData adds or replaces a row, and updateData rewrites an existing row. toValues maps the
 * entity to columns for both writes. The helper opens the database on first use, and creates the
 * table at that point.
 */
package com.lanveria.engineddz.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The table of the activity web view's cached resources (entity name, save path, version), kept in
 * a SQLite database of the app.
 */
public class ActivityResDao {
	private static final String DB_NAME = "activity_res.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "activity_res";
	private static final String COL_ENTITY_NAME = "entity_name";
	private static final String COL_SAVE_PATH = "save_path";
	private static final String COL_VERSION = "version";

	private final SQLiteOpenHelper mHelper;

	public ActivityResDao(Context context) {
		// Using the application context keeps the helper from holding on to an activity.
		mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ENTITY_NAME + " TEXT PRIMARY KEY, "
						+ COL_SAVE_PATH + " TEXT, " + COL_VERSION + " INTEGER)");
			}

			// Empty: a higher DB_VERSION would leave the existing table unchanged.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The entry of this entity name, or null when there is none. */
	public ActivityResEntity selectData(String entityName) {
		// The entity name is passed as a bound argument, so it is matched literally. As the column
		// is the primary key, at most one row matches.
		Cursor cursor = mHelper.getReadableDatabase().query(TABLE,
				new String[] { COL_ENTITY_NAME, COL_SAVE_PATH, COL_VERSION },
				COL_ENTITY_NAME + "=?", new String[] { entityName }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			ActivityResEntity entity = new ActivityResEntity();
			// Columns are read by position, in the order of the projection above.
			entity.setEntityName(cursor.getString(0));
			entity.setSavePath(cursor.getString(1));
			entity.setVersion(cursor.getInt(2));
			return entity;
		} finally {
			// The cursor is closed on both the found and the not-found paths.
			cursor.close();
		}
	}

	/** Adds the entry, replacing one of the same entity name. Returns the row id, -1 on failure. */
	public long insertData(ActivityResEntity entity) {
		// CONFLICT_REPLACE removes a row with the same entity name first, so inserting twice keeps
		// one row with the latest values.
		return mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(entity),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Updates the save path and version of the entry of this entity name; returns the rows changed. */
	public int updateData(ActivityResEntity entity) {
		// When no row has the name, this returns 0 and adds nothing.
		return mHelper.getWritableDatabase().update(TABLE, toValues(entity),
				COL_ENTITY_NAME + "=?", new String[] { entity.getEntityName() });
	}

	private static ContentValues toValues(ActivityResEntity entity) {
		ContentValues values = new ContentValues();
		values.put(COL_ENTITY_NAME, entity.getEntityName());
		values.put(COL_SAVE_PATH, entity.getSavePath());
		values.put(COL_VERSION, entity.getVersion());
		return values;
	}
}
