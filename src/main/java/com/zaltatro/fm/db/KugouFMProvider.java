/*
 * Exposes one SQLite database of channel, playlist, download, user, favourite and cached-JSON
 * tables through an Android ContentProvider. Each incoming URI becomes a table name and, when the
 * URI ends in a numeric id, an extra _id condition. A static UriMatcher gives each path an integer
 * code, and getType, query, insert, delete and update each switch on that code. createTables
 * builds the current schema for a new database, while upgradeTables walks the version steps one at
 * a time to patch older databases, using helpers that test for tables and columns, add columns and
 * copy channel frequencies from a second database file. Writes notify the content resolver, so
 * cursors registered on a query URI can reload.
 */
package com.zaltatro.fm.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.fm.db.contract.DownloadsContract;
import com.zaltatro.fm.db.contract.JsonObjectContract;
import com.zaltatro.fm.db.contract.LastPlaylistContract;
import com.zaltatro.fm.db.contract.LiveAppointContract;
import com.zaltatro.fm.db.contract.MyChannelContract;
import com.zaltatro.fm.db.contract.ProgramCollectContract;
import com.zaltatro.fm.db.contract.ProgramInfoContract;
import com.zaltatro.fm.db.contract.ProgramPeriodContract;
import com.zaltatro.fm.db.contract.SearchHistoryContract;
import com.zaltatro.fm.db.contract.SongCacheContract;
import com.zaltatro.fm.db.contract.SongDownloadContract;
import com.zaltatro.fm.db.contract.SongPlaylistIndexContract;
import com.zaltatro.fm.db.contract.SongPlaylistContract;
import com.zaltatro.fm.db.contract.UserContract;
import com.zaltatro.framework.component.db.BaseContentProvider;
import com.zaltatro.framework.component.debug.VoiceLog;

/**
 * Supplies the database name, the version, the schema hooks and the four data operations on top of
 * BaseContentProvider, whose openReadableDb and openWritableDb give the SQLiteDatabase used here.
 * It holds no per-instance state; all routing comes from the shared static matcher.
 */
public class KugouFMProvider extends BaseContentProvider {
	/**
	 * Shared by every instance and thread. Most tables get an odd code for the collection path and
	 * the next even code for the same path followed by "/#". The json_object and program_info
	 * tables get only a collection code.
	 */
	private static final UriMatcher uriMatcher;
	static {
		// With NO_MATCH as the root code, an unregistered URI matches as -1, which falls to the
		// default branch of each switch and raises IllegalArgumentException.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("kugoufmdb", "mychannel", 1);
		// The "#" wildcard accepts only a numeric last segment. For example, ".../mychannel/7"
		// yields code 2, while ".../mychannel/abc" yields NO_MATCH, so ContentUris.parseId later
		// always sees digits.
		uriMatcher.addURI("kugoufmdb", "mychannel/#", 2);
		uriMatcher.addURI("kugoufmdb", "lastplaylist", 3);
		uriMatcher.addURI("kugoufmdb", "lastplaylist/#", 4);
		uriMatcher.addURI("kugoufmdb", "downloads", 5);
		uriMatcher.addURI("kugoufmdb", "downloads/#", 6);
		uriMatcher.addURI("kugoufmdb", "searchhistory", 7);
		uriMatcher.addURI("kugoufmdb", "searchhistory/#", 8);
		uriMatcher.addURI("kugoufmdb", "users", 9);
		uriMatcher.addURI("kugoufmdb", "users/#", 10);
		uriMatcher.addURI("kugoufmdb", "songcache", 11);// 所有歌曲缓存
		uriMatcher.addURI("kugoufmdb", "songcache/#", 12);
		//收藏音频		
		uriMatcher.addURI("kugoufmdb", "songplaylist", 13);
		uriMatcher.addURI("kugoufmdb", "songplaylist/#", 14);
		uriMatcher.addURI("kugoufmdb", "songplaylistindex", 15);
		uriMatcher.addURI("kugoufmdb", "songplaylistindex/#", 16);
		//直播预约
		uriMatcher.addURI("kugoufmdb", "liveappoint", 17);
		uriMatcher.addURI("kugoufmdb", "liveappoint/#", 18);
		//最近收听回听的表
		uriMatcher.addURI("kugoufmdb", "programPeroid", 19);
		uriMatcher.addURI("kugoufmdb", "programPeroid/#", 20);
		//下载的回听
		uriMatcher.addURI("kugoufmdb", "songdownload", 25);
		uriMatcher.addURI("kugoufmdb", "songdownload/#", 26);
		//节目收藏
		uriMatcher.addURI("kugoufmdb", "programCollect", 21);
		uriMatcher.addURI("kugoufmdb", "programCollect/#", 22);
		
		// No "/#" form is registered for this table or program_info, so a URI with an id appended
		// to either path does not match and every operation throws for it.
		uriMatcher.addURI("kugoufmdb", "json_object", 23);
		uriMatcher.addURI("kugoufmdb", "program_info", 24);
	}

	@Override
	protected String getDbName() {
		// The file name under which the base class opens the database; changing it starts a
		// separate, empty database.
		return "kugoufm.db";
	}

	@Override
	protected int getDbVersion() {
		// Raising this number runs upgradeTables from the stored version up to the new one, so
		// each new version needs a case there. createTables must produce the same tables and
		// columns, so that new and upgraded databases end up alike.
		return 13;
	}

	/**
	 * Builds every table at its version-13 layout in one pass. Most statements use IF NOT EXISTS,
	 * but json_object and program_info are created without it.
	 */
	@Override
	protected void createTables(SQLiteDatabase db) {

		// A column declared "INTEGER PRIMARY KEY" aliases SQLite's rowid. The id returned by
		// insert is therefore the _id value that the item URIs and the "_id=" conditions use.
		db.execSQL("CREATE TABLE IF NOT EXISTS mychannel"
				+ " (" + "_id INTEGER PRIMARY KEY,"
				+ "key INTEGER,"
				+ "type INTEGER,"
				+ "name TEXT,"
				+ "url TEXT,"
				+ "add_time INTEGER,"
                + "img_url TEXT,"
                + "hz TEXT,"
                + "ext1 TEXT," 
                + "ext2 TEXT,"
                + "ext3 TEXT" + ");");

		// Stores the ext1 to ext3 and hz columns directly. Older databases gain them through the
		// column checks in upgrade step 3.
		db.execSQL("CREATE TABLE IF NOT EXISTS lastplaylist"
				+ " (" + "_id INTEGER PRIMARY KEY,"
                + "key INTEGER,"
				+ "radio_name TEXT,"
				+ "program_key INTEGER,"
				+ "program_name TEXT,"
				+ "listen_people_nums INTEGER,"
				+ "radio_url TEXT,"
				+ "recent_listen_time INTEGER,"
				+ "radio_img_url TEXT,"
                + "radio_parent_key INTEGER,"
                + "hz TEXT,"
                + "ext1 TEXT," 
                + "ext2 TEXT," 
                + "ext3 TEXT" + ");");
		
		// The table is named Download while the URI path is "downloads". query, insert, delete and
		// update all map codes 5 and 6 to this name.
		db.execSQL("CREATE TABLE IF NOT EXISTS Download"
				+ " (_id INTEGER PRIMARY KEY,"
				+ "key TEXT,"
				+ "filePath TEXT,"
				+ "fileName TEXT,"
				+ "fileSize INTEGER,"
				+ "haveRead INTEGER,"
				+ "mimeType TEXT,"
				+ "state INTEGER,"
				+ "classid INTEGER,"
				+ "ext1 TEXT,"
				+ "ext2 TEXT,"
				+ "ext3 TEXT,"
				+ "ext4 TEXT,"
				+ "ext5 TEXT,"
				+ "createAt INTEGER,"
				+ "modifiedAt INTEGER" + ");");
		
		// The same statement appears in upgrade step 2, so a changed layout here must also be made
		// there or in a new step.
		db.execSQL("CREATE TABLE IF NOT EXISTS search_history"
				+ " (" + "_id INTEGER PRIMARY KEY,"
				+ "key INTEGER,"
				+ "name TEXT,"
				+ "parent INTEGER,"
				+ "time INTEGER" + ");");
		
		//这里注意扩展
		db.execSQL("CREATE TABLE IF NOT EXISTS LoginUser"
				+ " (" + "_id INTEGER PRIMARY KEY,"
				+ "userId INTEGER,"
				+ "appID TEXT,"
				+ "userName TEXT,"
				+ "userHeadUrl TEXT,"
				+ "sex TEXT,"
				+ "sessionId TEXT,"
				+ "createTime TEXT,"
				+ "mail TEXT,"
				+ "mobile TEXT,"
				+ "backup TEXT,"
				+ "backup1 TEXT,"
				+ "createAt INTEGER,"
				+ "modifiedAt INTEGER" + ");");
		// Same columns as LoginUser except that userId is TEXT. The user URIs (codes 9 and 10)
		// read and write only this table; LoginUser is touched only as the source of the copy
		// during upgrade.
		db.execSQL("CREATE TABLE IF NOT EXISTS LoginUserNew"
				+ " (" + "_id INTEGER PRIMARY KEY,"
				+ "userId TEXT,"
				+ "appID TEXT,"
				+ "userName TEXT,"
				+ "userHeadUrl TEXT,"
				+ "sex TEXT,"
				+ "sessionId TEXT,"
				+ "createTime TEXT,"
				+ "mail TEXT,"
				+ "mobile TEXT,"
				+ "backup TEXT,"
				+ "backup1 TEXT,"
				+ "createAt INTEGER,"
				+ "modifiedAt INTEGER" + ");");
		
		// Same column layout as the Download table, kept as a separate table reached through codes
		// 11 and 12.
		db.execSQL("CREATE TABLE IF NOT EXISTS songcache"
				+ " (_id INTEGER PRIMARY KEY,"
				+ "key TEXT,"
				+ "filePath TEXT,"
				+ "fileName TEXT,"
				+ "fileSize INTEGER,"
				+ "haveRead INTEGER,"
				+ "mimeType TEXT,"
				+ "state INTEGER,"
				+ "classid INTEGER,"
				+ "ext1 TEXT,"
				+ "ext2 TEXT,"
				+ "ext3 TEXT,"
				+ "ext4 TEXT,"
				+ "ext5 TEXT,"
				+ "createAt INTEGER,"
				+ "modifiedAt INTEGER" + ");");
		//收藏歌曲
		db.execSQL("CREATE TABLE IF NOT EXISTS songplaylist"
				+ " (" + "_id INTEGER PRIMARY KEY,"
                + "key TEXT,"
                + "playlist_name TEXT,"
                + "song_name TEXT,"
                + "dj_name TEXT,"
                + "program_key INTEGER,"
                + "program_name TEXT,"
                + "write_time INTEGER,"
                + "listen_people_nums INTEGER,"
                + "song_url TEXT,"
                + "recent_listen_time INTEGER," 
                + "song_img_url TEXT,"
                + "song_parent_key INTEGER," 
                + "hz TEXT,"
                + "show_name TEXT,"
                + "status INTEGER,"
                + "url TEXT,"
                + "duration INTEGER,"
                + "filePath TEXT,"
                + "bitrate INTEGER,"
                + "creatTime TEXT,"
                + "extName TEXT,"
                + "show_id TEXT,"
                + "ext1 TEXT,"
                + "ext2 TEXT,"
                + "ext3 TEXT,"
                + "ext4 TEXT,"
                + "ext5 TEXT" + ");");
		//收藏歌曲索引
		db.execSQL("CREATE TABLE IF NOT EXISTS songplaylistindex"
				+ " (" + "_id INTEGER PRIMARY KEY,"
                + "playlist_name TEXT,"
                + "selected INTEGER,"
                + "write_time INTEGER," 
                + "ext1 TEXT,"
                + "ext2 TEXT,"
                + "ext3 TEXT," 
                + "ext4 TEXT," 
                + "ext5 TEXT" + ");");
		//直播预约表
		db.execSQL("CREATE TABLE IF NOT EXISTS live_appoint"
				+ " (" + "_id INTEGER PRIMARY KEY,"
                + "key INTEGER,"
                + "liveImgUrl TEXT,"
                + "liveName TEXT,"
                + "radioName TEXT,"
                + "numLiveTime INTEGER" + ");");	
		//最近收听表
		db.execSQL("CREATE TABLE IF NOT EXISTS program_peroid"
				+ " (" + "_id INTEGER PRIMARY KEY,"
                + "recordKey INTEGER,"                
                + "recordTitle TEXT,"
                + "recordFileUrl TEXT,"
                + "recordCreatedAt TEXT,"                                
                + "recordImageUrl TEXT,"
                + "isCollect INTEGER,"
                + "isNew INTEGER,"
                + "recordPlayKey INTEGER,"  
                + "bitrate INTEGER,"                
                + "fileType TEXT,"  
                + "fileDuration TEXT,"                
                + "mRecentTime TEXT,"                
                + "recordPlayName TEXT,"
                + "file_low_url TEXT,"                
                + "high_file_size TEXT,"
                + "low_file_size TEXT,"
                + "last_play_pos INTEGER,"
                + "programdj TEXT,"
                + "mType INTEGER" + ");");				
		//收藏节目
		db.execSQL("CREATE TABLE IF NOT EXISTS programCollect"
				+ " (" + "_id INTEGER PRIMARY KEY," 
                + "key INTEGER," 
                + "showDj TEXT," 
                + "locationName TEXT," 
                + "channelKey INTEGER," 
                + "recordAmount INTEGER," 
                + "showName TEXT,"
                + "showDescrible TEXT," 
                + "showModifyAt TEXT,"
                + "isLive INTEGER," 
                + "categoryName TEXT," 
                + "channelName TEXT," 
                + "imgUrl TEXT," 
                + "sync_type INTEGER," 
                + "collect_type INTEGER," 
                + "add_time TEXT," 
                + "last_update_time TEXT" + ");");
		
		// AUTOINCREMENT makes SQLite never reuse the id of a deleted row, unlike the plain INTEGER
		// PRIMARY KEY tables above. Upgrade step 7 recreates this table with the identical
		// statement.
		db.execSQL("CREATE TABLE json_object(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "content TEXT," + "time_stamp TEXT);");
		// Same two-column layout as json_object. Upgrade step 10 recreates it with the identical
		// statement.
		db.execSQL("CREATE TABLE program_info(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "content TEXT," + "time_stamp TEXT);");
		
		//下载的回听
		db.execSQL("CREATE TABLE IF NOT EXISTS songdownload"
				+ " (_id INTEGER PRIMARY KEY,"
				+ "key TEXT,"
				+ "song_id TEXT,"
				+ "song_quality INTEGER,"
				+ "song_name TEXT,"
				+ "song_img_url TEXT,"
				+ "song_duration INTEGER,"
				+ "song_bitrate INTEGER,"
				+ "show_id TEXT,"
				+ "show_img_url TEXT,"
                + "show_name TEXT,"
                + "dj_name TEXT,"
                + "extName TEXT,"//拓展名
                + "type INTEGER,"//专辑还是回听
				+ "filePath TEXT,"//存储路径
				+ "fileName TEXT,"
				+ "fileSize INTEGER,"
				+ "haveRead INTEGER,"
				+ "mimeType TEXT,"
				+ "state INTEGER,"
				+ "classid INTEGER,"
                + "otherQualityFileSize INTEGER," //存储另一质量的音频大小
                + "otherQualityUrl TEXT," //存储另一质量的URL
                + "recordNumber TEXT," 
                + "ext1 TEXT," 
                + "ext2 TEXT," 
                + "ext3 TEXT," 
				+ "ext4 TEXT,"
				+ "ext5 TEXT,"
				+ "createAt INTEGER,"
				+ "modifiedAt INTEGER" + ");");
	}

	/**
	 * Runs each version step after oldVersion up to newVersion in order, then makes sure
	 * LoginUserNew exists whatever the starting version. Steps 3, 12 and 13 add columns only when
	 * they are absent. Steps 6, 7 and 10 drop a table and discard its rows.
	 */
	@Override
	protected void upgradeTables(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Reused by steps 2 to 4 to hold the DDL text before it runs; it carries nothing from one
		// step to the next.
		String upgradeTo = null;
		// Each intermediate version gets its own pass. For example, oldVersion 4 and newVersion 13
		// visit 5, 6, 7, 8, 9, 10, 11, 12 and 13, and 8, 9 and 11 fall to the default branch and
		// do nothing.
		for (int next = oldVersion + 1; next <= newVersion; next++) {
			switch(next) {
					// For databases from version 1, which lack the search_history table. IF NOT
					// EXISTS lets the step run even if the table is already there.
					case 2:
							// 搜索历史
							upgradeTo = "CREATE TABLE IF NOT EXISTS search_history"
							+ " (" + "_id INTEGER PRIMARY KEY,"
							+ "key INTEGER,"
							+ "name TEXT,"
							+ "parent INTEGER,"
							+ "time INTEGER" + ");";
							db.execSQL(upgradeTo);
						break;
					// Creates the original user table, then gives mychannel and lastplaylist their
					// hz and ext columns, then fills hz from the resource database.
					case 3:
							upgradeTo = "CREATE TABLE IF NOT EXISTS LoginUser"
							+ " (" + "_id INTEGER PRIMARY KEY,"
							+ "userId INTEGER,"
							+ "appID TEXT,"
							+ "userName TEXT,"
							+ "userHeadUrl TEXT,"
							+ "sex TEXT,"
							+ "sessionId TEXT,"
							+ "createTime TEXT,"
							+ "mail TEXT,"
							+ "mobile TEXT,"
							+ "backup TEXT,"
							+ "backup1 TEXT,"
							+ "createAt INTEGER,"
							+ "modifiedAt INTEGER" + ");";
							db.execSQL(upgradeTo);
							// 这里升级必须把两个表都进行拓展字段
							if (!columnExists(db, "mychannel",
									"hz")) {
								// ALTER TABLE ADD COLUMN fails in SQLite when the column already
								// exists, so each addition is guarded by columnExists.
								addColumn(db, "mychannel",
										"hz", "TEXT");
							}
							if (!columnExists(db, "lastplaylist",
									"hz")) {
								addColumn(db, "lastplaylist",
										"hz", "TEXT");
							}							
							if (!columnExists(db, "mychannel",
									"ext1")) {
								addColumn(db, "mychannel",
										"ext1", "TEXT");
							}
							if (!columnExists(db, "mychannel",
									"ext2")) {
								addColumn(db, "mychannel",
										"ext2", "TEXT");
							}
							if (!columnExists(db, "mychannel",
									"ext3")) {
								addColumn(db, "mychannel",
										"ext3", "TEXT");
							}
							if (!columnExists(db, "lastplaylist",
									"ext1")) {
								addColumn(db, "lastplaylist",
										"ext1", "TEXT");
							}
							if (!columnExists(db, "lastplaylist",
									"ext2")) {
								addColumn(db, "lastplaylist",
										"ext2", "TEXT");
							}
							if (!columnExists(db, "lastplaylist",
									"ext3")) {
								addColumn(db, "lastplaylist",
										"ext3", "TEXT");
							}
							// Must run after both hz columns are added, because its UPDATE
							// statements assign to hz. It also ends and restarts the open
							// transaction.
							updateRadioHz(db);
						break;
					case 4:
							// Creates the replacement user table whose userId column is TEXT
							// instead of INTEGER.
							upgradeTo = "CREATE TABLE IF NOT EXISTS LoginUserNew"
							+ " (" + "_id INTEGER PRIMARY KEY,"
							+ "userId TEXT,"
							+ "appID TEXT,"
							+ "userName TEXT,"
							+ "userHeadUrl TEXT,"
							+ "sex TEXT,"
							+ "sessionId TEXT,"
							+ "createTime TEXT,"
							+ "mail TEXT,"
							+ "mobile TEXT,"
							+ "backup TEXT,"
							+ "backup1 TEXT,"
							+ "createAt INTEGER,"
							+ "modifiedAt INTEGER" + ");";
							db.execSQL(upgradeTo);
							// The copy runs only when the old table is present, so a database
							// without LoginUser just gets an empty LoginUserNew.
							if(tableExists(db, "LoginUser")){
								VoiceLog.debug("jordan", "数据库升级，旧用户表存在");
								// INSERT ... SELECT pairs the two column lists by position, so
								// both lists must keep the same order. _id is copied too, which
								// keeps existing row ids.
								String insertTo = "insert into LoginUserNew (_id, "
										      + "userId, "
										      + "appID, "
										      + "userName, "
										      + "userHeadUrl, "
										      + "sex, " 
										      + "sessionId, "
										      + "createTime, "
										      + "mail, "
										      + "mobile, "
										      + "backup, "
										      + "backup1, "
										      + "createAt, "
										      + "modifiedAt) select _id, ";
										// The SELECT half of the statement; it names the same
										// columns in the same order as the INSERT list above.
										// Integer userId values land in a TEXT-affinity column, so
										// SQLite stores them as text.
										insertTo = insertTo + "userId, "
									      + "appID, "
									      + "userName, "
									      + "userHeadUrl, "
									      + "sex, " 
									      + "sessionId, "
									      + "createTime, "
									      + "mail, "
									      + "mobile, "
									      + "backup, "
									      + "backup1, "
									      + "createAt, "
									      + "modifiedAt from LoginUser";
								 db.execSQL(insertTo);
							}
						break;
					// Adds six tables in one step: songcache, songplaylist, songplaylistindex,
					// live_appoint, program_peroid and programCollect. Because program_peroid is
					// created here with file_low_url and the other later columns, the step-12
					// checks find those columns and skip them.
					case 5:
							// 所有歌曲缓存
							db.execSQL("CREATE TABLE IF NOT EXISTS songcache"
							+ " (_id INTEGER PRIMARY KEY,"
							+ "key TEXT,"
							+ "filePath TEXT,"
							+ "fileName TEXT,"
							+ "fileSize INTEGER,"
							+ "haveRead INTEGER,"
							+ "mimeType TEXT,"
							+ "state INTEGER,"
							+ "classid INTEGER,"
							+ "ext1 TEXT,"
							+ "ext2 TEXT,"
							+ "ext3 TEXT,"
							+ "ext4 TEXT,"
							+ "ext5 TEXT,"
							+ "createAt INTEGER,"
							+ "modifiedAt INTEGER" + ");");
							//收藏歌曲
							db.execSQL("CREATE TABLE IF NOT EXISTS songplaylist"
							+ " (" + "_id INTEGER PRIMARY KEY,"
			                + "key TEXT,"
			                + "playlist_name TEXT,"
			                + "song_name TEXT,"
			                + "dj_name TEXT,"
			                + "program_key INTEGER,"
			                + "program_name TEXT,"
			                + "write_time INTEGER,"
			                + "listen_people_nums INTEGER,"
			                + "song_url TEXT,"
			                + "recent_listen_time INTEGER," 
			                + "song_img_url TEXT,"
			                + "song_parent_key INTEGER," 
			                + "hz TEXT," 
			                + "show_name TEXT," 
			                + "status INTEGER,"
			                + "url TEXT,"
			                + "duration INTEGER,"
			                + "filePath TEXT,"
			                + "bitrate INTEGER,"
			                + "creatTime TEXT,"
			                + "extName TEXT,"
			                + "show_id TEXT," 
			                + "ext1 TEXT,"
			                + "ext2 TEXT,"
			                + "ext3 TEXT,"
			                + "ext4 TEXT,"
			                + "ext5 TEXT" + ");");
							//收藏歌曲索引
							db.execSQL("CREATE TABLE IF NOT EXISTS songplaylistindex"
							+ " (" + "_id INTEGER PRIMARY KEY,"
			                + "playlist_name TEXT,"
			                + "selected INTEGER,"
			                + "write_time INTEGER," 
			                + "ext1 TEXT,"
			                + "ext2 TEXT,"
			                + "ext3 TEXT," 
			                + "ext4 TEXT," 
			                + "ext5 TEXT" + ");");
							//直播预约
							db.execSQL("CREATE TABLE IF NOT EXISTS live_appoint"
							+ " (" + "_id INTEGER PRIMARY KEY,"
			                + "key INTEGER,"
			                + "liveImgUrl TEXT,"
			                + "liveName TEXT,"
			                + "radioName TEXT,"
			                + "numLiveTime INTEGER" + ");");	
							//最近收听
							db.execSQL("CREATE TABLE IF NOT EXISTS program_peroid"
							+ " (" + "_id INTEGER PRIMARY KEY,"                  
			                + "recordKey INTEGER,"                
			                + "recordTitle TEXT,"
			                + "recordFileUrl TEXT,"
			                + "recordCreatedAt TEXT,"                                
			                + "recordImageUrl TEXT,"
			                + "isCollect INTEGER,"
			                + "isNew INTEGER,"
			                + "recordPlayKey INTEGER,"  
			                + "bitrate INTEGER,"                
			                + "fileType TEXT,"  
			                + "fileDuration TEXT,"                
			                + "mRecentTime TEXT,"                
			                + "recordPlayName TEXT,"
			                + "file_low_url TEXT,"                
			                + "high_file_size TEXT,"
			                + "low_file_size TEXT,"
			                + "last_play_pos INTEGER,"
			                + "programdj TEXT,"
			                + "mType INTEGER" + ");");
							//回听收藏
							db.execSQL("CREATE TABLE IF NOT EXISTS programCollect"
							+ " (" + "_id INTEGER PRIMARY KEY," 
			                + "key INTEGER," 
			                + "showDj TEXT," 
			                + "locationName TEXT," 
			                + "channelKey INTEGER," 
			                + "recordAmount INTEGER," 
			                + "showName TEXT,"
			                + "showDescrible TEXT," 
			                + "showModifyAt TEXT,"
			                + "isLive INTEGER," 
			                + "categoryName TEXT," 
			                + "channelName TEXT," 
			                + "imgUrl TEXT," 
			                + "sync_type INTEGER," 
			                + "collect_type INTEGER," 
			                + "add_time TEXT," 
			                + "last_update_time TEXT" + ");");
						break;
					// Drops songplaylist and every row in it, then recreates it with the layout
					// createTables uses. IF EXISTS keeps the DROP from failing when the table is
					// absent.
					case 6:
						//将之前的数据删除，在重新建表
						db.execSQL("DROP TABLE IF EXISTS songplaylist");
						db.execSQL("CREATE TABLE IF NOT EXISTS songplaylist"
						+ " (" + "_id INTEGER PRIMARY KEY,"
		                + "key TEXT,"
		                + "playlist_name TEXT,"
		                + "song_name TEXT,"
		                + "dj_name TEXT,"
		                + "program_key INTEGER,"
		                + "program_name TEXT,"
		                + "write_time INTEGER,"
		                + "listen_people_nums INTEGER,"
		                + "song_url TEXT,"
		                + "recent_listen_time INTEGER," 
		                + "song_img_url TEXT,"
		                + "song_parent_key INTEGER," 
		                + "hz TEXT," 
		                + "show_name TEXT," 
		                + "status INTEGER,"
		                + "url TEXT,"
		                + "duration INTEGER,"
		                + "filePath TEXT,"
		                + "bitrate INTEGER,"
		                + "creatTime TEXT,"
		                + "extName TEXT,"
		                + "show_id TEXT," 
		                + "ext1 TEXT,"
		                + "ext2 TEXT,"
		                + "ext3 TEXT,"
		                + "ext4 TEXT,"
		                + "ext5 TEXT" + ");");
						break;
					// Starting from versions before 7, this is where an upgraded database first
					// gets json_object, since no earlier step creates it. Any cached rows are
					// discarded.
					case 7:
						//将之前的数据删除，在重新建表
						db.execSQL("DROP TABLE IF EXISTS json_object");
						db.execSQL("CREATE TABLE json_object(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ "content TEXT," + "time_stamp TEXT);");
					break;
					// The same drop-and-recreate pattern for program_info. Upgraded databases
					// first get the table here, with any earlier rows discarded.
					case 10:
						//将之前的数据删除，在重新建表
						db.execSQL("DROP TABLE IF EXISTS program_info");
						db.execSQL("CREATE TABLE program_info(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ "content TEXT," + "time_stamp TEXT);");
					break;
					// Creates the songdownload table already holding recordNumber, then adds four
					// columns to program_peroid for databases whose table was built before they
					// existed.
					case 12:
						//下载的回听
						db.execSQL("CREATE TABLE IF NOT EXISTS songdownload"
								+ " (_id INTEGER PRIMARY KEY,"
								+ "key TEXT,"
								+ "song_id TEXT,"             
								+ "song_quality INTEGER,"     
								+ "song_name TEXT,"
								+ "song_img_url TEXT,"
								+ "song_duration INTEGER,"
								+ "song_bitrate INTEGER,"
								+ "show_id TEXT,"             
								+ "show_img_url TEXT,"             
				                + "show_name TEXT,"
				                + "dj_name TEXT,"
				                + "extName TEXT,"
				                + "type INTEGER,"
								+ "filePath TEXT,"
								+ "fileName TEXT,"
								+ "fileSize INTEGER,"
								+ "haveRead INTEGER,"
								+ "mimeType TEXT,"
								+ "state INTEGER,"
								+ "classid INTEGER,"
				                + "otherQualityFileSize INTEGER," 
				                + "otherQualityUrl TEXT," 
				                + "recordNumber TEXT," 
				                + "ext1 TEXT," 
				                + "ext2 TEXT," 
				                + "ext3 TEXT," 
								+ "ext4 TEXT,"
								+ "ext5 TEXT,"  
								+ "createAt INTEGER,"
								+ "modifiedAt INTEGER" + ");");
						// Each column is added only when missing. A database whose program_peroid
						// came from step 5 or createTables already has all four, so nothing
						// changes.
						if (!columnExists(db, "program_peroid", "file_low_url")) {
							addColumn(db, "program_peroid", "file_low_url", "TEXT");
						}
						if (!columnExists(db, "program_peroid", "low_file_size")) {
							addColumn(db, "program_peroid", "low_file_size", "TEXT");
						}
						if (!columnExists(db, "program_peroid", "high_file_size")) {
							addColumn(db, "program_peroid", "high_file_size", "TEXT");
						}
						if (!columnExists(db, "program_peroid", "last_play_pos")) {
							addColumn(db, "program_peroid", "last_play_pos", "INTEGER");
						}
					break;
					// Adds recordNumber only to a songdownload table that lacks it. A table
					// created by step 12 already has the column, so the check skips it.
					case 13:
						if (!columnExists(db, "songdownload", "recordNumber")) {
							addColumn(db, "songdownload", "recordNumber", "TEXT");
						}
					break;
					// Versions 8, 9 and 11 and any number above 13 land here without changes.
					default:
						break;
			}

		}

		// Debug log of the two version numbers and whether LoginUserNew exists before the check
		// below.
		VoiceLog.debug("casey", "aa="+oldVersion+",bb="+newVersion+",sss="+tableExists(db, "LoginUserNew"));
		// Runs after every upgrade, not only one that passes version 4. It covers a database
		// reaching this point without LoginUserNew and repeats the step-4 copy from LoginUser when
		// that table exists.
		if(tableExists(db, "LoginUserNew") == false){
			String mUpgradeTo = "CREATE TABLE IF NOT EXISTS LoginUserNew"
					+ " (" + "_id INTEGER PRIMARY KEY,"
					+ "userId TEXT,"
					+ "appID TEXT,"
					+ "userName TEXT,"
					+ "userHeadUrl TEXT,"
					+ "sex TEXT,"
					+ "sessionId TEXT,"
					+ "createTime TEXT,"
					+ "mail TEXT,"
					+ "mobile TEXT,"
					+ "backup TEXT,"
					+ "backup1 TEXT,"
					+ "createAt INTEGER,"
					+ "modifiedAt INTEGER" + ");";

			db.execSQL(mUpgradeTo);
			if(tableExists(db, "LoginUser")){
				VoiceLog.debug("jordan", "数据库升级，旧用户表存在");
				// Same column-by-column INSERT ... SELECT as step 4, so the ids and values of old
				// user rows carry over.
				String insertTo = "insert into LoginUserNew (_id, "
						+ "userId, "
						+ "appID, "
						+ "userName, "
						+ "userHeadUrl, "
						+ "sex, "
						+ "sessionId, "
						+ "createTime, "
						+ "mail, "
						+ "mobile, "
						+ "backup, "
						+ "backup1, "
						+ "createAt, "
						+ "modifiedAt) select _id, ";
				insertTo = insertTo + "userId, "
						+ "appID, "
						+ "userName, "
						+ "userHeadUrl, "
						+ "sex, "
						+ "sessionId, "
						+ "createTime, "
						+ "mail, "
						+ "mobile, "
						+ "backup, "
						+ "backup1, "
						+ "createAt, "
						+ "modifiedAt from LoginUser";
				db.execSQL(insertTo);
			}
		}
	}

	/**
	 * Counts sqlite_master rows of type 'table' with the given name. The name is spliced straight
	 * into the SQL text, so it must not contain a single quote. Only the fixed names "LoginUser"
	 * and "LoginUserNew" are passed here.
	 */
	private boolean tableExists(SQLiteDatabase db, String tableName){
		//select count(*) from sqlite_master where type='table' and name='表名'  判断数据库中是否有这个表，返回这个表的个数
		String sql = "select count(*) from sqlite_master where type='table' and name='"+tableName+"'";
		Cursor cursor = db.rawQuery(sql,null);
		if(cursor!=null){
			// The count query returns exactly one row. A count of 0 skips the early return, closes
			// the cursor and reports false.
			if (cursor.moveToNext()){
				int count = cursor.getInt(0);
				VoiceLog.debug("casey", "count="+count);
				if(count>0){
					cursor.close();
					return true;
				}
			}
			cursor.close();
		}
		return false;
	}

	/**
	 * Looks up the sqlite_master entry named after the table and tests whether its stored CREATE
	 * statement contains the column name as text. Any exception yields false, and the cursor is
	 * closed on every path.
	 */
	private static boolean columnExists(SQLiteDatabase db, String table,
			String column) {
		boolean rst = false;
		Cursor c = null;
		try {
			// Both values are bound as arguments. The LIKE pattern "%" + column + "%" matches the
			// column name anywhere in the statement, ignoring ASCII case as SQLite's LIKE does by
			// default. For example, column "hz" matches "...hz TEXT...".
			c = db
					.rawQuery(
							"select * from sqlite_master where name = ? and sql like ?",
							new String[] { table, "%" + column + "%" });
			if (null != c && c.moveToFirst()) {
				rst = true;
			}
		} catch (Exception e) {
			// Closing here and again in finally is harmless, because both places check isClosed
			// first.
			if (null != c && !c.isClosed()) {
				c.close();
			}
			return false;
		} finally {
			if (null != c && !c.isClosed()) {
				c.close();
			}
		}
		return rst;
	}

	/**
	 * Add a column to a table using ALTER TABLE.
	 * 
	 * @param dataBase
	 * @param table
	 *            name of table
	 * @param column
	 *            name of column to be added
	 * @param type
	 *            column data type
	 * @param defaultValue
	 */
	private void addColumn(SQLiteDatabase dataBase, String table,
			String column, String type, String defaultValue) {
		String sql;
		// A null or empty defaultValue leaves out the DEFAULT clause. For example,
		// ("program_peroid", "last_play_pos", "INTEGER", null) gives "ALTER TABLE program_peroid
		// ADD COLUMN last_play_pos INTEGER". The default value is inserted as raw SQL text, so a
		// string default must carry its own quotes.
		if (TextUtils.isEmpty(defaultValue)) {
			sql = String.format("ALTER TABLE %s ADD COLUMN %s %s",
					table, column, type);
		} else {
			sql = String.format(
					"ALTER TABLE %s ADD COLUMN %s %s DEFAULT %s", table,
					column, type, defaultValue);
		}
		dataBase.execSQL(sql);
	}

	/**
	 * Add a column to a table using ALTER TABLE.
	 * 
	 * @param dataBase
	 * @param table
	 *            name of table
	 * @param column
	 *            name of column to be added
	 * @param type
	 *            column data type
	 */
	private void addColumn(SQLiteDatabase dataBase, String table,
			String column, String type) {

		// Every call in the upgrade steps uses this overload, so added columns get no default and
		// existing rows hold NULL in them.
		addColumn(dataBase, table, column, type, null);
	}
	
	/**
	 * SQLite refuses ATTACH inside an open transaction, so this commits and closes the transaction
	 * that is open on entry, attaches the second file, runs two updates, detaches it and opens a
	 * new transaction before returning. As a result, every upgrade step that ran before this call
	 * is already committed, and the caller still finds a transaction to end. Any failure is logged
	 * and swallowed, leaving hz unfilled.
	 */
	private void updateRadioHz(SQLiteDatabase db) {
		try {
			
			// end the current transaction
			db.setTransactionSuccessful();
			db.endTransaction();
			
			String path = null;
			// Uses the path the Context reports for resource.db. If there is no Context, it falls
			// back to a fixed path string.
			if (getContext() != null) {
				path = getContext().getDatabasePath("resource.db").getPath();
			}
			
			// The path is bound as an argument rather than spliced into the SQL. The attached
			// file's tables are then addressed with the "resourcedb." prefix.
			db.execSQL("ATTACH database ? AS resourcedb", new String[] { path == null ? "/data/data/com.zaltatro.fm/databases/resource.db"
					: path });
			
			// use sub query
			db.execSQL("UPDATE mychannel SET hz = (SELECT hz FROM resourcedb.channel WHERE key = mychannel.key) WHERE key = (SELECT key FROM resourcedb.channel WHERE key = mychannel.key)");
			db.execSQL("UPDATE lastplaylist SET hz = (SELECT hz FROM resourcedb.channel WHERE key = lastplaylist.key) WHERE key = (SELECT key FROM resourcedb.channel WHERE key = lastplaylist.key)");
			
		} catch (Exception e) {
			// Catches a missing file, a missing channel table or a failed ATTACH. The method
			// returns normally, so the upgrade carries on.
			VoiceLog.error("updateRadioHz:" + e.getMessage());
		} finally {
			try {
				// Runs in finally even when ATTACH failed. In that case DETACH itself fails, and
				// the inner catch only logs it.
				db.execSQL("DETACH DATABASE resourcedb");
			} catch (Exception e) {
				VoiceLog.error("updateRadioHz detach:" + e.getMessage());
			}
			// begin transaction
			db.beginTransaction();
		}
	}

	/**
	 * Returns a "dir" MIME type for collection codes and an "item" type for id codes. Codes 23 and
	 * 24 have only the dir form, and any unmatched URI throws IllegalArgumentException instead of
	 * returning null.
	 */
	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir/kugoufmdb.channel";
			break;
		case 2:
			type = "vnd.android.cursor.item/kugoufmdb.channel";
			break;
		case 3:
			type = "vnd.android.cursor.dir/kugoufmdb.lastplaylist";
			break;
		case 4:
			type = "vnd.android.cursor.item/kugoufmdb.lastplaylist";
			break;
		case 5:
			type = "vnd.android.cursor.dir/kugoufmdb.download";
			break;
		case 6:
			type = "vnd.android.cursor.item/kugoufmdb.download";
			break;
		case 7:
			type = "vnd.android.cursor.dir/kugoufmdb.searchhistory";
			break;
		case 8:
			type = "vnd.android.cursor.item/kugoufmdb.searchhistory";
			break;
		case 9:
			type = "vnd.android.cursor.dir/kugoufmdb.user";
			break;
		case 10:
			type = "vnd.android.cursor.item/kugoufmdb.user";
			break;
		case 11:
			type = "vnd.android.cursor.dir/kugoufmdb.songcache";
			break;
		case 12:
			type = "vnd.android.cursor.item/kugoufmdb.songcache";
			break;
		case 13:
			type = "vnd.android.cursor.dir/kugoufmdb.songplaylist";
			break;
		case 14:
			type = "vnd.android.cursor.item/kugoufmdb.songplaylist";
			break;
		case 15:
			type = "vnd.android.cursor.dir/kugoufmdb.songplaylistindex";
			break;
		case 16:
			type = "vnd.android.cursor.item/kugoufmdb.songplaylistindex";
			break;			
		case 17:
			type = "vnd.android.cursor.dir/kugoufmdb.liveappoint";
			break;
		case 18:
			type = "vnd.android.cursor.item/kugoufmdb.liveappoint";
			break;
		case 19:
			type = "vnd.android.cursor.dir/kugoufmdb.programPeroid";
			break;
		case 20:
			type = "vnd.android.cursor.item/kugoufmdb.programPeroid";
			break;
		case 21:
			type = "vnd.android.cursor.dir/kugoufmdb.programCollect";
			break;
		case 22:
			type = "vnd.android.cursor.item/kugoufmdb.programCollect";
			break;
		// json_object and program_info both report dir types because no id URI is registered for
		// them.
		case 23:
			type = "vnd.android.cursor.dir/kugoufmdb.json_object";
			break;
		case 24:
			type = "vnd.android.cursor.dir/kugoufmdb.program_info";
			break;
		case 25:
			type = "vnd.android.cursor.dir/kugoufmdb.songdownload";
			break;
		case 26:
			type = "vnd.android.cursor.item/kugoufmdb.songdownload";
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		return type;
	}

	/**
	 * Resolves the table, filter and sort order from the URI code, runs one SQLiteDatabase.query
	 * with no GROUP BY or HAVING, and returns the cursor registered on the request URI.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		
		String table = null;
		String sort = sortOrder;
		
		String where = selection;
		//类型该对应于各个表，主要的用处是删除和查询对表的操作
//		UriMatcher.match(uri) : 根据定义在UriMatcher 中的暗默协议，判断 Content
//		provider 是否处理 该 Uri , 如果可以的话，返回对应的整型代码；否则，返回UriMatcher.NO_MATCH 。
		int match = uriMatcher.match(uri);
		// Odd codes pass selection through unchanged. Even codes AND the caller's selection with
		// the id parsed from the URI. For example, ".../mychannel/7" with selection "type=?"
		// queries with "type=? AND _id=7".
		switch (match) {
		case 1:
			// An empty or null sortOrder becomes "_id", so rows come back in ascending id order; a
			// given sortOrder is used as is.
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "mychannel";
			break;
		case 2:
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + "=" + ContentUris.parseId(uri);
			} else {
				where = selection + " AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "mychannel";
			break;
		case 3:
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "lastplaylist";
			break;
		case 4:
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + "="
						+ ContentUris.parseId(uri);
			} else {
				where = selection + " AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "lastplaylist";
			break;
		case 5:
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "Download";
			break;
		case 6:
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + "=" + ContentUris.parseId(uri);
			} else {
				where = selection + " AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "Download";
			break;
		case 7:
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "search_history";
			break;
		case 8:
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + "="
						+ ContentUris.parseId(uri);
			} else {
				where = selection + " AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "search_history";
			break;
		case 9:
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			// Both user codes read LoginUserNew, the table the upgrade fills from the older
			// LoginUser.
			table = "LoginUserNew";
			break;
		case 10:
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + "="
						+ ContentUris.parseId(uri);
			} else {
				where = selection + " AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "LoginUserNew";
			break;
		case 11:
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "songcache";
			break;
		case 12:
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + "="
						+ ContentUris.parseId(uri);
			} else {
				where = selection + " AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "songcache";
			break;
		case 13:
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "songplaylist";
			break;
		case 14:
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + "="
						+ ContentUris.parseId(uri);
			} else {
				where = selection + " AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "songplaylist";
			break;
		case 15:
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "songplaylistindex";
			break;
		case 16:
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + "="
						+ ContentUris.parseId(uri);
			} else {
				where = selection + " AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "songplaylistindex";
			break;
		case 17:
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "live_appoint";
			break;
		case 18:
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + "="+ ContentUris.parseId(uri);
			} else {
				where = selection + " AND " + "_id" + "="+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "live_appoint";
			break;
		case 19:
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "program_peroid";
			break;
		case 20:
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + "="+ ContentUris.parseId(uri);
			} else {
				where = selection + " AND " + "_id" + "="+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "program_peroid";
			break;
		case 21:
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "programCollect";
			break;
		case 22:
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + "=" + ContentUris.parseId(uri);
			} else {
				where = selection + " AND " + "_id" + "="+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "programCollect";
			break;
		// For json_object and program_info the caller's sortOrder is dropped, and row order is
		// whatever SQLite returns. The selection is passed through as given.
		case 23:
			table = "json_object";
			sort = null;
			where = selection;
			break;
		case 24:
			table = "program_info";
			sort = null;
			where = selection;
			break;
		case 25:
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "songdownload";
			break;
		case 26:
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + "="+ ContentUris.parseId(uri);
			} else {
				where = selection + " AND " + "_id" + "="+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder))
				sort = "_id";
			table = "songdownload";
			break;			
		default:
			// The message includes the matcher code, which is -1 for an unregistered URI.
			throw new IllegalArgumentException("Unknown Uri: " + uri+" matcher"+match);
		}
		
		SQLiteDatabase db = openReadableDb();
		//返回的是table的一个游标  
		result = db.query(table, projection, where, selectionArgs, null, null, sort);
		// Registers the cursor on the request URI, so a notifyChange from insert, delete or update
		// on that URI can tell its observers to reload.
		result.setNotificationUri(getContext().getContentResolver(), uri);
		return result;
	}

	/**
	 * Inserts a copy of the values into the table for a collection code. It returns the new row's
	 * URI, built from the matching contract class's base URI and the row id, or null when the
	 * insert fails.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri insertUri = null;
		int match = uriMatcher.match(uri);
		ContentValues registeredValues;
		// Works on a copy so the caller's ContentValues object is not changed. A null argument
		// becomes an empty set of values.
		if (initialValues != null) {
			registeredValues = new ContentValues(initialValues);
		} else {
			registeredValues = new ContentValues();
		}
		//用于操作数据
		SQLiteDatabase db = openWritableDb();
		long rowId = 0;
		// Only collection codes are handled. An item URI such as ".../mychannel/7" (code 2)
		// reaches default and throws.
		switch (match) {
			case 1:
				rowId = db.insert("mychannel", null,registeredValues);
				// SQLiteDatabase.insert returns -1 on failure. The rowId > 0 check then leaves
				// insertUri null and sends no change notification.
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(MyChannelContract.uri, rowId);
					getContext().getContentResolver().notifyChange(insertUri, null);
				}
				break;
			case 3:
				rowId = db.insert("lastplaylist", null,registeredValues);
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(LastPlaylistContract.uri, rowId);
					getContext().getContentResolver().notifyChange(insertUri, null);
				}
				break;
			case 5:
				rowId = db.insert("Download", null,registeredValues);
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(DownloadsContract.uri, rowId);
					getContext().getContentResolver().notifyChange(insertUri, null);
				}
				break;
			case 7:
				rowId = db.insert("search_history", null,registeredValues);
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(SearchHistoryContract.uri, rowId);
					getContext().getContentResolver().notifyChange(insertUri, null);
				}
				break;
			case 9:
				rowId = db.insert("LoginUserNew", null,registeredValues);
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(UserContract.uri, rowId);
					getContext().getContentResolver().notifyChange(insertUri, null);
				}
				break;
			case 11:
				rowId = db.insert("songcache", null,registeredValues);
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(SongCacheContract.uri, rowId);
					getContext().getContentResolver().notifyChange(insertUri, null);
				}
				break;
			case 13:
				rowId = db.insert("songplaylist", null,registeredValues);
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(SongPlaylistContract.uri, rowId);
					getContext().getContentResolver().notifyChange(insertUri, null);
				}
				break;
			case 15:
				rowId = db.insert("songplaylistindex", null,registeredValues);
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(SongPlaylistIndexContract.uri, rowId);
					getContext().getContentResolver().notifyChange(insertUri, null);
				}
				break;
			case 17:
				rowId = db.insert("live_appoint", null,registeredValues);
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(LiveAppointContract.uri, rowId);
					getContext().getContentResolver().notifyChange(insertUri, null);
				}
				break;
			case 19:
				rowId = db.insert("program_peroid", null,registeredValues);
				// Logs every value inserted into program_peroid at debug level before the result
				// is checked.
				Log.d("strong", "插入最近收听的表 " + registeredValues.toString());
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(ProgramPeriodContract.uri, rowId);
					getContext().getContentResolver().notifyChange(insertUri, null);
				}
				break;
			case 21:
				rowId = db.insert("programCollect", null,registeredValues);
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(ProgramCollectContract.uri, rowId);
					getContext().getContentResolver().notifyChange(insertUri, null);
				}
				break;
			case 23:
				rowId = db.insert("json_object", null,registeredValues);
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(JsonObjectContract.uri, rowId);
					getContext().getContentResolver().notifyChange(insertUri, null);
				}
				break;
			case 24:
				rowId = db.insert("program_info", null,registeredValues);
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(ProgramInfoContract.uri, rowId);
					getContext().getContentResolver().notifyChange(insertUri, null);
				}
				break;
			case 25:
				rowId = db.insert("songdownload", null,registeredValues);
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(SongDownloadContract.uri, rowId);
					getContext().getContentResolver().notifyChange(insertUri, null);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown Uri: " + uri+" matcher"+match);
		  }
		return insertUri;
	}

	/**
	 * Deletes rows for any matched code and notifies observers of the request URI afterwards, even
	 * when no row was removed. It returns the number of rows deleted.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deletedNum = 0;
		int match = uriMatcher.match(uri);
		SQLiteDatabase db = openWritableDb();
		switch (match) {
		case 1:
			// A null selection passes a null WHERE clause, which removes every row of the table.
			deletedNum = db.delete("mychannel", selection,
					selectionArgs);
			break;
		case 2:
			// The id condition comes first and the caller's selection is ANDed after it. For
			// example, ".../mychannel/7" with "type=?" deletes where "_id=7 AND type=?", and
			// selectionArgs bind only to the caller's placeholders.
			long myChannelID = ContentUris.parseId(uri);
			deletedNum = db.delete("mychannel",
					"_id" + "=" + myChannelID
							+ (TextUtils.isEmpty(selection) ? "" : " AND "
									+ selection), selectionArgs);
			break;
		case 3:
			deletedNum = db.delete("lastplaylist", selection,
					selectionArgs);
			break;
		case 4:
			long lastPlaylistID = ContentUris.parseId(uri);
			deletedNum = db.delete("lastplaylist",
					"_id" + "=" + lastPlaylistID
							+ (TextUtils.isEmpty(selection) ? "" : " AND "
									+ selection), selectionArgs);
			break;
		case 5:
			deletedNum = db.delete("Download", selection,
					selectionArgs);
			break;
		case 6:
			long downloadsID = ContentUris.parseId(uri);
			deletedNum = db.delete("Download",
					"_id" + "=" + downloadsID
							+ (TextUtils.isEmpty(selection) ? "" : " AND "
									+ selection), selectionArgs);
			break;
		case 7:
			deletedNum = db.delete("search_history", selection,
					selectionArgs);
			break;
		case 8:
			long searchHisID = ContentUris.parseId(uri);
			deletedNum = db.delete("search_history",
					"_id" + "=" + searchHisID
							+ (TextUtils.isEmpty(selection) ? "" : " AND "
									+ selection), selectionArgs);
			break;
		case 9:
			deletedNum = db.delete("LoginUserNew", selection,
					selectionArgs);
			break;
		case 10:
			long userID = ContentUris.parseId(uri);
			deletedNum = db.delete("LoginUserNew",
					"_id" + "=" + userID
							+ (TextUtils.isEmpty(selection) ? "" : " AND "
									+ selection), selectionArgs);
			break;
		case 11:
			deletedNum = db.delete("songcache", selection,
					selectionArgs);
			break;
		case 12:
			long songCacheID = ContentUris.parseId(uri);
			deletedNum = db.delete("songcache",
					"_id" + "=" + songCacheID
							+ (TextUtils.isEmpty(selection) ? "" : " AND "
									+ selection), selectionArgs);
			break;
		case 13:
			deletedNum = db.delete("songplaylist", selection,
					selectionArgs);
			break;
		case 14:
			long songPlaylistID = ContentUris.parseId(uri);
			deletedNum = db.delete("songplaylist",
					"_id" + "=" + songPlaylistID
							+ (TextUtils.isEmpty(selection) ? "" : " AND "
									+ selection), selectionArgs);
			break;
		case 15:
			deletedNum = db.delete("songplaylistindex", selection,
					selectionArgs);
			break;
		case 16:
			long songPlaylistIndexID = ContentUris.parseId(uri);
			deletedNum = db.delete("songplaylistindex",
					"_id" + "=" + songPlaylistIndexID
							+ (TextUtils.isEmpty(selection) ? "" : " AND "
									+ selection), selectionArgs);
			break;	
		case 17:
			deletedNum = db.delete("live_appoint", selection,
					selectionArgs);
			break;
		case 18:
			long liveAppointID = ContentUris.parseId(uri);
			deletedNum = db.delete("live_appoint",
					"_id" + "=" + liveAppointID
							+ (TextUtils.isEmpty(selection) ? "" : " AND "
									+ selection), selectionArgs);
			break;
		case 19:
			deletedNum = db.delete("program_peroid", selection,
					selectionArgs);
			break;
		case 20:
			long programPeroidID = ContentUris.parseId(uri);
			deletedNum = db.delete("program_peroid",
					"_id" + "=" + programPeroidID
							+ (TextUtils.isEmpty(selection) ? "" : " AND "
									+ selection), selectionArgs);
			break;
		case 21:
			deletedNum = db.delete("programCollect", selection,
					selectionArgs);
			break;
		case 22:
			long programCollectID = ContentUris.parseId(uri);
			deletedNum = db.delete("programCollect",
					"_id" + "=" + programCollectID
							+ (TextUtils.isEmpty(selection) ? "" : " AND "
									+ selection), selectionArgs);
			break;
		// The json_object and program_info codes pass the selection through unchanged, since no id
		// URI exists for them.
		case 23:
			deletedNum = db.delete("json_object", selection,
					selectionArgs);
			break;
		case 24:
			deletedNum = db.delete("program_info", selection,
					selectionArgs);
			break;			
		case 25:
			deletedNum = db.delete("songdownload", selection,
					selectionArgs);
			break;
		case 26:
			long songDownloadID = ContentUris.parseId(uri);
			deletedNum = db.delete("songdownload",
					"_id" + "=" + songDownloadID
							+ (TextUtils.isEmpty(selection) ? "" : " AND "
									+ selection), selectionArgs);
			break;			
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri + " Matcher : " + match);
		}
		//当删除指定的URL对应的数据时，所有的该URL的监听者都会收到变化通知
		getContext().getContentResolver().notifyChange(uri, null);
		return deletedNum;
	}

	/**
	 * Updates rows for any matched code using the same id-condition pattern as delete. It notifies
	 * observers of the request URI whatever the row count, and returns the number of rows changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int updatedNum = 0;
		long id = 0;
		int match = uriMatcher.match(uri);
		//用于操作数据
		SQLiteDatabase db = openWritableDb();
		ContentValues updatedValues = null;
		// A null argument becomes an empty ContentValues; otherwise the copy keeps the caller's
		// object unchanged. Cases 23 and 24 below pass the original values instead of this copy.
		if (values == null) {
			updatedValues = new ContentValues();
		} else {
			updatedValues = new ContentValues(values);
		}
		switch (match) {
			case 1:
				// updatedNum starts at 0 and exactly one case adds to it, so the total is the row
				// count returned by the single update.
				updatedNum += db.update("mychannel",updatedValues, selection, selectionArgs);
				break;
			case 2:
				id = ContentUris.parseId(uri);
				// The same "_id=N AND selection" form as delete. With an empty selection the
				// condition is just "_id=N".
				updatedNum += db.update("mychannel", updatedValues,
						"_id" + "=" + id
								+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
				break;
			case 3:
				updatedNum += db.update("lastplaylist", updatedValues,selection, selectionArgs);
				break;
			case 4:
				id = ContentUris.parseId(uri);
				updatedNum += db.update("lastplaylist", updatedValues,
						"_id" + "=" + id
								+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
				break;
			case 5:
				updatedNum += db.update("Download",updatedValues, selection, selectionArgs);
				break;
			case 6:
				id = ContentUris.parseId(uri);
				updatedNum += db.update("Download", updatedValues,
						"_id" + "=" + id
								+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
				break;
			case 7:
				updatedNum += db.update("search_history",updatedValues, selection, selectionArgs);
				break;
			case 8:
				id = ContentUris.parseId(uri);
				updatedNum += db.update("search_history", updatedValues,
						"_id" + "=" + id
								+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
				break;
			case 9:
				updatedNum += db.update("LoginUserNew",updatedValues, selection, selectionArgs);
				break;
			case 10:
				id = ContentUris.parseId(uri);
				updatedNum += db.update("LoginUserNew", updatedValues,
						"_id" + "=" + id
								+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
				break;
			case 11:
				updatedNum += db.update("songcache", updatedValues, selection, selectionArgs);
				break;
			case 12:
				id = ContentUris.parseId(uri);
				updatedNum += db.update("songcache", updatedValues,
						"_id" + "=" + id
								+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
				break;
			case 13:
				updatedNum += db.update("songplaylist", updatedValues, selection, selectionArgs);
				break;
			case 14:
				id = ContentUris.parseId(uri);
				updatedNum += db.update("songplaylist", updatedValues,
						"_id" + "=" + id
								+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
				break;
			case 15:
				updatedNum += db.update("songplaylistindex", updatedValues, selection, selectionArgs);
				break;
			case 16:
				id = ContentUris.parseId(uri);
				updatedNum += db.update("songplaylistindex", updatedValues,
						"_id" + "=" + id
								+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
				break;				
			case 17:
				updatedNum += db.update("live_appoint", updatedValues, selection, selectionArgs);
				break;
			case 18:
				id = ContentUris.parseId(uri);
				updatedNum += db.update("live_appoint", updatedValues,
						"_id" + "=" + id
								+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
				break;
			case 19:
				updatedNum += db.update("program_peroid", updatedValues, selection, selectionArgs);
				break;
			case 20:
				id = ContentUris.parseId(uri);
				updatedNum += db.update("program_peroid", updatedValues,
						"_id" + "=" + id
								+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
				break;
			case 21:
				updatedNum += db.update("programCollect", updatedValues, selection, selectionArgs);
				break;
			case 22:
				id = ContentUris.parseId(uri);
				updatedNum += db.update("programCollect", updatedValues,
						"_id" + "=" + id
								+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
				break;
			case 23:
				updatedNum += db.update("json_object", values, selection, selectionArgs);
				break;
			case 24:
				updatedNum += db.update("program_info", values, selection, selectionArgs);
				break;				
			case 25:
				updatedNum += db.update("songdownload", updatedValues, selection, selectionArgs);
				break;
			case 26:
				id = ContentUris.parseId(uri);
				updatedNum += db.update("songdownload", updatedValues,
						"_id" + "=" + id
								+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown Uri: " + uri);
		}

		// Sent for the exact URI given, collection or item, after the update has run.
		getContext().getContentResolver().notifyChange(uri, null);
		//返回的是该表受影响的数据
		return updatedNum;
	}
}
