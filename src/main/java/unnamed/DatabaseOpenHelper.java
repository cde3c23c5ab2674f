/*
 * Creates and migrates the app's SQLite schema of five tables: news, resource videos, updates,
 * symptoms and records. onCreate builds every table from parallel arrays of column names and type
 * clauses. onUpgrade raises the version one step at a time, applying each step's change, except
 * that a version 1 database is dropped and rebuilt at once.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	public DatabaseOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * columnNames and typeOptions are read pairwise by index and must have the same length. E.g.
	 * table t, names {a, b}, types {integer, text} give CREATE TABLE t (a integer,b text);.
	 */
	private String buildCreateTable(String tableName, 
			String[] columnNames, String[] typeOptions){
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(tableName).append(" (");
		for (int i=0; i<columnNames.length; i++){			
			if (i != 0){
				sql.append(",");
			}
			sql.append(columnNames[i]+" "+typeOptions[i]);						
		}
		sql.append(");");
		return sql.toString();
	}
	
	/**
	 * Runs from onCreate and after dropTables, so no table may exist yet; these CREATE TABLE
	 * statements have no IF NOT EXISTS.
	 */
	private void createTables(SQLiteDatabase db) {
		// add news table
		db.execSQL(buildCreateTable("news_table", new String[]{
				"news_article_id","news_time_int","news_title","news_preview"
		}, new String[]{"integer","integer","text","text"}));
		// add resource videos table
		db.execSQL(buildCreateTable("resources_video_table", new String[]{
				"resource_id","resource_video_title","resource_video_link1",
				"resource_video_link2","resource_video_status","resource_video_path",
				"resource_video_thumb"
		}, new String[]{
				"INTEGER PRIMARY KEY AUTOINCREMENT","text","text",
				"text","INTEGER NOT NULL DEFAULT 0","text","text"
		}));
		// add updates table
		db.execSQL(buildCreateTable("updates_table", new String[]{
				"update_id","update_type","update_sku","update_timestamp",
				"update_loaded","update_title","update_description"
		}, new String[]{
				"integer primary key autoincrement","integer","text","integer",
				"integer","text","text"
		}));
		// add symptoms table
		db.execSQL(buildCreateTable("symptoms_table", new String[]{
				"symp_id","symp_name","symp_activity","symp_description", "symp_definer_id",
				"symp_label0","symp_label1","symp_label2","symp_label3", "symp_label4",
				"symp_unit0","symp_unit1","symp_unit2","symp_unit3","symp_unit4",
				"symp_parameter0","symp_parameter1","symp_parameter2","symp_parameter3","symp_parameter4",
				"symp_was_uploaded","symp_upload_action","symp_update_time","symp_datatype",
				"symp_in_process","symp_revision"
		}, new String[]{
				"integer","text","integer","text","integer",
				"text","text","text","text","text",
				"text","text","text","text","text",
				"text","text","text","text","text",
				"integer not null default 0","integer not null default 0",
				"integer not null default 0","integer not null default 0",
				"integer not null default 0","integer not null default 0"
		}));
		// add records table
		db.execSQL(buildCreateTable("records_table", new String[]{
				"tr_id",	"tr_account_id","tr_symp_id","tr_symp_date",
				"tr_symp_p1","tr_symp_p2","tr_symp_p3","tr_symp_p4",
				"tr_symp_p5", "tr_notes","tr_modified",	"tr_record_uploaded",
				"tr_record_upload_action","tr_record_in_process","tr_record_revision"
		}, new String[]{
				"integer",	"integer","integer","integer",
				"text","text","text","text",
				"text", "text","integer not null default 0",	"integer not null default 0",
				"integer not null default 0","integer not null default 0","integer not null default 0"
		}));
	}

	private void dropTables(SQLiteDatabase db) {
		// IF EXISTS lets the drop go on even when a table is missing.
		db.execSQL("DROP TABLE IF EXISTS news_table");
		db.execSQL("DROP TABLE IF EXISTS records_table");
		db.execSQL("DROP TABLE IF EXISTS resources_video_table");
		db.execSQL("DROP TABLE IF EXISTS symptoms_table");
		db.execSQL("DROP TABLE IF EXISTS updates_table");		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this when the database file has no schema yet.
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From version 2 to 3: case 2 adds the revision columns, oldVersion becomes 3 and the loop
		// ends. Versions with no case just advance.
		while(oldVersion < newVersion){
			switch(oldVersion){
			case 1:
				// Version 1 data is discarded; every table is rebuilt from the current schema, which
				// already holds what the later steps add, so they are skipped.
				dropTables(db);
				createTables(db);				
				return;
			case 2:
				// These match symp_revision and tr_record_revision in createTables, so upgraded
				// and fresh databases end with the same columns.
				db.execSQL("ALTER TABLE symptoms_table ADD symp_revision INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE records_table ADD tr_record_revision INTEGER NOT NULL DEFAULT 0");
				break;
			}
			oldVersion += 1;
		}
	}
}
