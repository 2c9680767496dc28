/*
 * Defines and seeds the single-table SQLite database behind the statistics counters. The G_S_
 * constants name thirty text columns, CreateTable_STA joins them into one CREATE TABLE statement,
 * and onCreate runs it and inserts one starting row. SQLiteOpenHelper calls onCreate only when the
 * database file is first opened through getReadableDatabase or getWritableDatabase. It calls
 * onUpgrade when the stored version is below VERSION, and onUpgrade drops the table and rebuilds
 * it through onCreate, so every upgrade discards the stored row and starts again from the seeded
 * values.
 */
package com.zennotec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * The provider's UriMatcher registers this name as its path, while its URI_G_S constant spells
	 * the same name out literally, so the two must agree.
	 */
	public static final String TABLE_NAME = "lianluosta";
	/**
	 * The provider also uses this name to build the _id=N clause for single-row URIs.
	 */
	public static final String ID = "_id";
	public static final String G_S_COMMENT_CLICK = "comment_click";// 评论弹窗
	public static final String G_S_FRD_EDIT = "frd_edit";// 好友编辑
	public static final String G_S_ADD_FRD = "add_frd";// 加好友
	public static final String G_S_LOGOUT = "logout";// 注销
	public static final String G_S_MESSAGE_ACTIVE = "message_active";// 消息活跃
	public static final String G_S_ROUND_HEAD = "round_head";// 头像换圈圈
	public static final String G_S_MUSIC_ICON = "music_icon";// 音乐换图标
	public static final String G_S_FRD_HEAD = "frd_head";// 朋友圈头像
	public static final String G_S_MESSAGE_NOTICE = "message_notice";// 消息通知
	public static final String G_S_FRD_NOTICE = "frd_notice";// 圈友重新排序
	public static final String G_S_ONLINE_TIME = "online_time";// 在线时长
	public static final String G_S_LOGIN_TIME = "login_time";// 登陆时长
	public static final String G_S_EXIT = "exit";// 退出
	public static final String G_S_TO_SLIP = "to_slip";// 切换滑动面板
	public static final String G_S_INVITE_FRD = "invite_frd";// 邀请好友
	public static final String G_S_TAKE_PHOTO = "take_photo";// 调用照相
	public static final String G_S_MENU_CLICK = "menu_click";// 点击menu
	public static final String G_S_SETTING = "setting";// 设置按钮
	public static final String G_S_SCRAW = "scraw";// 使用涂鸦
	public static final String G_S_LOMO0 = "lomo_zer";//LOMO独占
	public static final String G_S_LOMO1 = "lomo_fir";//正常
	public static final String G_S_LOMO2 = "lomo_sec";//加晕影
	public static final String G_S_LOMO3 = "lomo_thi";//更换照片
	public static final String G_S_LOMO4 = "lomo_for";//历史
	public static final String G_S_LOMO5 = "lomo_fif";//分享
	public static final String G_S_LOMO6 = "lomo_six";//上一个
	public static final String G_S_LOMO7 = "lomo_sev";//下一个
	public static final String G_S_LOMO8 = "lomo_eig";//LOMO播放增数
	public static final String G_S_LOMO9 = "lomo_nin";//LOMO播放增时(秒)
	public static final String G_S_LOMO10 = "lomo_ten";//LOMO停留增时(毫秒)
	/**
	 * Every column is varchar(20), which gives SQLite text affinity, so values are stored and
	 * returned as the strings written. IF NOT EXISTS lets the statement run again after
	 * onUpgrade's drop without error. A column added here reaches existing installs only if
	 * VERSION is raised, because onCreate does not run again on an existing database.
	 */
	public static final String CreateTable_STA = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
		// id
		+ ID + " integer primary key autoincrement, "

		// 评论弹窗，好友编辑，加好友，注销，消息活跃，换圈圈，换图标，朋友圈换头像，消息通知，圈友重新排序
		+ G_S_COMMENT_CLICK + " varchar(20), " + G_S_FRD_EDIT + " varchar(20), "
		+ G_S_ADD_FRD + " varchar(20), " + G_S_LOGOUT + " varchar(20), "
		+ G_S_MESSAGE_ACTIVE + " varchar(20), " + G_S_ROUND_HEAD + " varchar(20), "
		+ G_S_MUSIC_ICON + " varchar(20), " + G_S_FRD_HEAD + " varchar(20), "
		+ G_S_MESSAGE_NOTICE + " varchar(20), " + G_S_FRD_NOTICE + " varchar(20), "

		// 在线时长，登陆时长，退出，切换滑动面板，邀请好友，调用照相，点击menu，点击设置，使用涂鸦
		+ G_S_ONLINE_TIME + " varchar(20), " + G_S_LOGIN_TIME + " varchar(20), "
		+ G_S_EXIT + " varchar(20), " + G_S_TO_SLIP + " varchar(20), "
		+ G_S_INVITE_FRD + " varchar(20), " + G_S_TAKE_PHOTO + " varchar(20), "
		+ G_S_MENU_CLICK + " varchar(20), " + G_S_SETTING + " varchar(20), "
		+ G_S_SCRAW + " varchar(20), "
		
		+ G_S_LOMO0 + " varchar(20), " 
		+ G_S_LOMO1 + " varchar(20), " + G_S_LOMO2 + " varchar(20), " 
		+ G_S_LOMO3 + " varchar(20), " + G_S_LOMO4 + " varchar(20), " 
		+ G_S_LOMO5 + " varchar(20), " + G_S_LOMO6 + " varchar(20), " 
		+ G_S_LOMO7 + " varchar(20), " + G_S_LOMO8 + " varchar(20), " 
		+ G_S_LOMO9 + " varchar(20), " + G_S_LOMO10 + " varchar(20)" + ")";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on devices holding an older version,
	 * which resets the table.
	 */
	private final static int VERSION = 2;
	private final static String DBNAME = "zennotec";

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		Log.i("out", "CreateTable_STA = " + CreateTable_STA);
		db.execSQL(CreateTable_STA);
		// Builds the single seeded row with one put per column; a column left out here would start
		// as NULL.
		ContentValues cvStat = new ContentValues();
		cvStat.put(G_S_COMMENT_CLICK, "0.0");
		cvStat.put(G_S_FRD_EDIT, "1.0");
		cvStat.put(G_S_ADD_FRD, "2.0");
		cvStat.put(G_S_LOGOUT, "3.0");
		cvStat.put(G_S_MESSAGE_ACTIVE, "4.0");
		cvStat.put(G_S_ROUND_HEAD, "5.0");
		cvStat.put(G_S_MUSIC_ICON, "6.0");
		cvStat.put(G_S_FRD_HEAD, "7.0");
		cvStat.put(G_S_MESSAGE_NOTICE, "8.0");
		cvStat.put(G_S_FRD_NOTICE, "9.0");

		// These three values carry extra trailing zeros, and with text affinity they are kept
		// character for character rather than normalised.
		cvStat.put(G_S_ONLINE_TIME, "10.0000000000000");
		cvStat.put(G_S_LOGIN_TIME, "11.0000000000000");
		cvStat.put(G_S_EXIT, "12.0000000000000");
		cvStat.put(G_S_TO_SLIP, "13.0");
		cvStat.put(G_S_INVITE_FRD, "14.0");
		cvStat.put(G_S_TAKE_PHOTO, "15.0");
		cvStat.put(G_S_MENU_CLICK, "16.0");
		cvStat.put(G_S_SETTING, "17.0");
		cvStat.put(G_S_SCRAW, "18.0");
		
		cvStat.put(G_S_LOMO0, "19.0");
		cvStat.put(G_S_LOMO1, "20.0");
		cvStat.put(G_S_LOMO2, "21.0");
		cvStat.put(G_S_LOMO3, "22.0");
		cvStat.put(G_S_LOMO4, "23.0");
		cvStat.put(G_S_LOMO5, "24.0");
		cvStat.put(G_S_LOMO6, "25.0");
		cvStat.put(G_S_LOMO7, "26.0");
		cvStat.put(G_S_LOMO8, "27.0");
		cvStat.put(G_S_LOMO9, "28.0");
		cvStat.put(G_S_LOMO10, "29.0");
		// On a freshly created table this row gets _id 1 from autoincrement, since no rows precede
		// it.
		db.insert(TABLE_NAME, null, cvStat);
	}

	// 更新表
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is dropped rather than altered, so stored values are lost; onCreate then
		// recreates it and reinserts the seeded row.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
