/*
 * Keeps one shared writable SQLite connection and wraps insert, update, delete, query and raw SQL
 * on it, most calls synchronized on the single instance. getInstance builds that instance, which
 * opens the database through DatabaseOpenHelper at schema version 3, and builds it again if the
 * connection was closed. loadVideo finds a video by its link, inserting a row first when none
 * exists, and copies the stored id, status, path and thumbnail onto the object.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Database{

	private static DatabaseOpenHelper dbHelper;
	private static SQLiteDatabase database;
	private static Database instance;

	private Database(Context context) {
		dbHelper = new DatabaseOpenHelper(context, "com.example.antianxiety.android.db", null, 3);					
		openDatabase();
	}
	
	public static synchronized Database getInstance(Context context) {		
		// The null test comes first, so on the first call database is not read while still null.
		if (instance == null || !database.isOpen()) {
			instance = new Database(context);
		}
		return instance;
	}
// insert methods	
	
	private void insertVideo(ResourceVideo video){
		ContentValues values = new ContentValues();
		values.put("resource_video_title", video.getName());
		values.put("resource_video_link1", video.getTitle());
		values.put("resource_video_link2", video.getLink());
		insert("resources_video_table", values);
	}
// query helpers

	public synchronized int update(String table, String where, ContentValues values){
		return database.update(table, values, where, null);
	}

	public synchronized Cursor rawQuery(String sql){
		return database.rawQuery(sql, null);
	}
	
	public synchronized Cursor queryWhere(String table, String where){
		return database.query(table, null, where, null, null, null, null);
	}
	
	/**
	 * Selection entries go in as raw SQL terms prefixed a. or b.; groupBy entries follow ORDER BY.
	 * E.g. tables x, y, keys id, xid, selection1 {"k=1"}, selection2 {"m=2"} give SELECT * FROM x
	 * a INNER JOIN y b ON a.id=b.xid WHERE  a.k=1 AND  b.m=2.
	 */
	public Cursor queryJoin(String table1, String table2, String key1, String key2, 
			String[] selection1, String[] selection2, String[] groupBy){
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ").append(table1).append(" a INNER JOIN ").append(table2).
		append(" b ON a.").append(key1).append("=b.").append(key2);
		if (selection1 != null) {
			sql.append(" WHERE ");
			for (int i=0; i < selection1.length; i++) {			
				if (i != 0) {
					sql.append(" AND ");
				}
				sql.append(" a.").append(selection1[i]);
			}
		}
		if (selection2 != null) {		
			if (selection1 == null){
				sql.append(" WHERE ");
			}
			for (int i=0; i < selection2.length; i++) {			
				// The first b. term needs AND only when a. terms came before it.
				if (i != 0 || selection1 != null) {
					sql.append(" AND ");
				}
				sql.append(" b.").append(selection2[i]);
			}
		}
		if (groupBy != null) {		
			sql.append(" ORDER BY ");
			for (int i=0; i < groupBy.length; i++) {			
				if (i != 0) {
					sql.append(", ");
				}
				sql.append(groupBy[i]);
			}
		}
		return rawQuery(sql.toString());
	}

	public synchronized Cursor query(String table, String[] columns, 
			String selection, String[] selectionArgs, String groupBy, 
			String having, String orderBy){
		return database.query(table, columns, selection, selectionArgs, 
				groupBy, having, orderBy);
	}
	
	/**
	 * open database for writing
	 */
	public synchronized void openDatabase(){		
		database = dbHelper.getWritableDatabase();
	}

	public synchronized void insert(String table, ContentValues values){
		// A null values set inserts nothing.
		if (values != null){
			database.insert(table, null, values);
		}
	}
	
	public void loadVideo(ResourceVideo video){
		String[] linkArgs = new String[]{String.valueOf(video.getLink())};
		Cursor cursor = query("resources_video_table", null, "resource_video_link2=?", linkArgs, null, null, null);
		// No row for this link: insert one, then query again to read the id the database assigned.
		if (cursor == null || !cursor.moveToFirst()){			
			if (cursor != null) cursor.close();
			insertVideo(video);
			cursor = query("resources_video_table", null, "resource_video_link2=?", linkArgs, null, null, null);
		}
		if (cursor != null && cursor.moveToFirst()){			
			// Indexes follow the column order in DatabaseOpenHelper: 0 resource_id, 4 status, 5
			// path, 6 thumb.
			video.setId(cursor.getInt(0));
			video.setPath(cursor.getString(5));		
			video.setStateFromCode(cursor.getInt(4));
			video.setThumb(cursor.getString(6));
		}
		if (cursor != null) cursor.close();
	}
	
	public synchronized int delete(String table, String where){
		return database.delete(table, where, null);
	}

	public synchronized void execSQL(String sql){
		database.execSQL(sql);
	}
}
