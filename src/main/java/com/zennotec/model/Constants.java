/*
 * Shared constants: keys for stored values and extras, file names and paths under /sdcard, server
 * endpoint strings, int request and result codes, and action names tied to the push notification
 * service. Several values are concatenated from others when the class loads. Changing a piece such
 * as ROOT, DOT or FORMAT_XML therefore also changes every path built from it.
 */
package com.zennotec.model;

import java.io.File;

public class Constants {
	public static final String USER_UID = "uid";
	public static final String USER_NAME = "name";
	public static final String USER_PHONE = "phone";
	public static final String USER_EMAIL = "email";
	public static final String USER_SEX = "sex";
	public static final String USER_BIRTHDAY = "birth";
	public static final String USER_STATE = "state";
	public static final String FORMAT_XML = "xml";
	public static final String FORMAT_PNG = "png";
	public static final String FORMAT_JPG = "jpg";
	public static final String FORMAT_ZIP = "zip";
	public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
	public static final String IS_FIRST = "is_first";
	/**
	 * SP_NAME_PUSH, SP_NAME and SPTJ_NAME are three distinct names on the same zennotec stem, two
	 * of them adding a suffix after it.
	 */
	public static final String SP_NAME_PUSH = "zennotec_push";
	public static final String IS_PUSH_STARTED = "IS_PUSH_STARTED";
	public static final int NOTIFY_UPLOADING = 1;
	public static final String SP_NAME = "zennotec";
	public static final String SPTJ_NAME = "zennotec_tj";
	public static final String IMAGE_JPG = "image/jpg";
	public static final String USER_PHOTO_NAME = "photoname";
	public static final String USER_PHOTO_IP = "photoip";
	public static final String USER_COVER_NAME = "covname";
	public static final String USER_COVER_IP = "covip";
	public static final String USER_SETTING = "setting";
	public static final String USER_COVER_URI = "cover_uri";
	public static final String USER_PHOTO_URI = "photo_uri";
	public static final String USER_LOCAL_IMAGE_URI = "local_image_uri";    //本机存在的头像
	public static final String USER_UPLOAD_CONTACTS = "upload_contacts";
	public static final String USER_CAPTURE_PHOTO = "captur_photo";
	public static final String USER_CAPTURE_COVER = "captur_cover";
	public static final String TAKE_PLACE = "place";
	public static final String TAKE_CAPTURE_URI = "capture_uri";
	public static final String PATH_BACKUP_NAME = "backup";
	/**
	 * ROOT has no trailing separator, so paths built from it insert File.separator, while
	 * IMAGE_SAVEPATH and aac_path below already end in a slash and take a file name directly.
	 */
	public static final String ROOT = "/sdcard";
	public static final String DOT = ".";
	/**
	 * Evaluates to /sdcard + separator + backup + . + xml, which is /sdcard/backup.xml where the
	 * separator is a slash; the ZIP path below differs only in its zip extension.
	 */
	public static final String BACKUP_XML_PATH = ROOT + File.separator+PATH_BACKUP_NAME+DOT+FORMAT_XML;
	public static final String BACKUP_ZIP_PATH = ROOT + File.separator+PATH_BACKUP_NAME+DOT+FORMAT_ZIP;
	public static final String PIC = "pic";
	public static final String COMMIT_FAILURE = "commit_failure";
	public static final String TJ_SUCCESS = "tj_success";
	public static final String path_photo_temp_name = "photo_temp";
	public static final String path_cover_temp_name = "cover_temp";
	/**
	 * Unlike FORMAT_JPG, this includes the leading dot, so DOT + FORMAT_JPG equals JPG and both
	 * give .jpg.
	 */
	public static final String JPG = ".jpg";
	public static final String icon_path_camera = "/sdcard/DCIM/Camera/.zennotec";
	/**
	 * Gives /sdcard/DCIM/Camera/.zennotec/photo_temp.jpg. The leading dot in the folder name marks
	 * it hidden on Unix-like systems.
	 */
	public static final String TAKE_CAMARO_PHOTO_PATH = icon_path_camera + File.separator+path_photo_temp_name+ JPG;
	/**
	 * Gives /sdcard/DCIM/Camera/.zennotec/cover_temp.jpg, in the same folder as the photo temp
	 * file.
	 */
	public static final String TAKE_CAMARO_COVER_PATH = icon_path_camera + File.separator+path_cover_temp_name+ JPG;
	public static final String CURRENT_TIME = "current_time";
	public static final String RESULT_OK = "OK";
	public static final String JIHUO_SUCCESS = "jihuo_success";
	public static final String PreUri = "pre_uri";
	/**
	 * A suffix string, so photoname + APPEND_MAX_NAME gives photoname_max.
	 */
	public static final String APPEND_MAX_NAME = "_max";
	public static final String HTTP = "http://";
	
	/**
	 * A path without a host: IP followed by this value gives the same string as IP_REAL followed
	 * by pic.
	 */
	public static final String REQUEST_PIC_URI = "/api/real/pic";
	/**
	 * Each service name appears in three key families, with the suffix _id, the suffix _url and
	 * the prefix auth_, as in sina_id, sina_url and auth_sina.
	 */
	public static final String SINA_ID = "sina_id";
	public static final String WANGYI_ID = "wangyi_id";
	public static final String TENCENT_ID = "tencent_id";
	public static final String SOHU_ID = "sohu_id";
	public static final String RENREN_ID = "renren_id";
	public static final String DOUBAN_ID = "douban_id";
	public static final String  SINA_URL = "sina_url";
	public static final String  WANGYI_URL = "wangyi_url";
	public static final String  TENCENT_URL = "tencent_url";
	public static final String  SOHU_URL = "sohu_url";
	public static final String  RENREN_URL = "renren_url";
	public static final String  DOUBAN_URL = "douban_url";
	public static final String AUTH_SINA = "auth_sina";
	public static final String AUTH_WANGYI = "auth_wangyi";
	public static final String AUTH_TENCENT = "auth_tencent";
	public static final String AUTH_SOHU = "auth_sohu";
	public static final String AUTH_RENREN = "auth_renren";
	public static final String AUTH_DOUBAN = "auth_douban";
	
	public static final int REQUEST_PHOTO = 0 ;
	public static final int REQUEST_COVER = 1 ;
	public static final int REQUEST_COVER_NUM = 50 ;
	public static final int num_per_page = 40;
	public static final int num_per_page_place = 20;
	public static final int PHOTO_PIC_WH = 400 ;
	/**
	 * TAKE_PICTURE through GRIDACT_SHARE_PICTURE hold 10 through 20, each value used once, so a
	 * new code in this group needs 21 or higher to stay distinct.
	 */
	public static final int TAKE_PICTURE = 10 ;
	public static final int TAKE_CUT = 11 ;
	public static final int GRIDACT		 = 12 ;
	public static final int RESULT_CODE = 13 ;
	public static final int RESULT_DEL_DISCUSS_IMG = 14 ;
	public static final int TAKE_PHOTO_PICTURE = 15 ;
	public static final int GRIDACT_PHOTO		 = 16 ;
	public static final int RESULT_ACTION		 = 17 ;
	public static final int MUSIC_TO_SHARE		 = 18 ;
	public static final int TAKE_SHARE_PICTURE		 = 19 ;
	public static final int GRIDACT_SHARE_PICTURE    = 20 ;
	public static final int SHARE_MOMENT_LOCALE_PIC_W = 32  ;
	public static final int SHARE_MOMENT_LOCALE_PIC_H = 60  ;
	
	/**
	 * Task codes 1 and 2 compare equal to other ints here, such as REQUEST_COVER and
	 * NOTIFY_UPLOADING (both 1), so a bare value does not show which group it came from.
	 */
	public static final int 	TASKTYPE_GET		 	=  1 ;	
	public static final int 	TASKTYPE_DOWN			=  2 ;
	
	public static final String 	CHANGE_TOP_BACKGROUND 	= 	"change_top_background"  ;
	/**
	 * Each of the four endpoints below equals IP_REAL plus one word (user, act, path, hom), and
	 * REQUEST_MUSIC_URI is the same string as IP_REAL. None is built from IP, so changing the host
	 * means editing each literal.
	 */
	public static final String  REQUEST_USER_URI		=	"http://api.socialapp.example/api/real/user" ;
	public static final String	REQUEST_ACT_URI			=	"http://api.socialapp.example/api/real/act"  ;
	public static final String  REQUEST_PATH_URI		=	"http://api.socialapp.example/api/real/path" ;
	public static final String  REQUEST_HOM_URI		=	"http://api.socialapp.example/api/real/hom" ;
	public static final String 	SER_PATH_UID			=  	"pathUid" ;
	public static final String 	THEME_THROUGHT			=  	"theme_thought" ;
	public static final String 	EXTRA_REQUEST						=  	"extra_request" ;
	public static final String 	ISDELETE			=  	"is_delete" ;
	/**
	 * Evaluates to /sdcard/place_map.jpg where the separator is a slash.
	 */
	public static final String 	MAP_PLACE_PATH		=  	ROOT + File.separator+"place_map.jpg" ;
	public static final String 	LOMO_RESULT		    =  	"lomo_share" ;
	
	public static final String	APP_RECOMMENT_URI_TEST		=  	"http://web.socialapp.example/rdmapp.action" ;
	public static final String 	FRIEND_OPRATOR			=   "oprator";
	public static final String 	FRIEND_ACCEPT_IGNORE	=   "accept_ignore";
	public static final String 	FRIEND_ADD			    =   "add";
	public static final String 	SER_LIANLUOACT			=   "zennotecACT";
	public static final String 	REQUEST_MUSIC_URI		    =   "http://api.socialapp.example/api/real/";
	public static final String 	COMMENT_TYPE_HEARD		    =   "heard";
	public static final String 	REQUEST_PEOPLE_FOR_SHARE_MOMENT		    =   "request_people_for_share_moment";
	public static final String 	EXTRA_IS_BACK		    =   "isback";
	public static final String 	EXTRA_THEME		    		=   "theme";
	public static final String 	EXTRA_SHARE_TYPE		    =   "sharetype";
	public static final String 	EXTRA_SHARE_MOMENT		    =   "share_moment";
	public static final String 	EXTRA_CONTACT		    	=   "contact";
	public static final String 	EXTRA_FRIEND		    	=   "friend";
	public static final String 	EXTRA_USER		    		=   "user";
	public static final String 	EXTRA_PHOTO		    		=   "photo";
	public static final String 	EXTRA_NAME		    		=   "name";
	public static final String 	EXTRA_ZENNOTEC		    	=   "zennotec";
	public static final String 	EXTRA_SESSION		    	=   "session";
	public static final String 	EXTRA_COVER		    		=   "cover";
	public static final String 	EXTRA_FEEDTYPE		    	=   "feedType";
	
	public static final String IMAGE_SAVEPATH ="/sdcard/zennotec/img-save/";
	/**
	 * A relative form, with a trailing slash and no leading slash, unlike ROOT.
	 */
	public static final String ROOT_MNT = "mnt/";
	public static final String aac_path = "/sdcard/zennotec/aac/";
	
	public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";
	public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";
	/**
	 * Each of these keys holds its own constant name as its value, so XMPP_HOST is "XMPP_HOST".
	 */
	public static final String XMPP_HOST = "XMPP_HOST";
	public static final String XMPP_PORT = "XMPP_PORT";
	public static final String XMPP_USERID = "XMPP_USERID";
	public static final String XMPP_USERNAME = "XMPP_USERNAME";
	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";
	public static final String API_KEY = "API_KEY";
	public static final String VERSION = "VERSION";
	/**
	 * 1000 * 60 evaluates to 60000, which is one minute if read as milliseconds.
	 */
	public static final int    CLOCK_UPDATE_GAP   = 1000 * 60; 
	public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
	public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
	public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";
	public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";
	/**
	 * 8192 is 8 * 1024.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 8192;
	public static final String IP_REAL = "http://api.socialapp.example/api/real/";
    public static final String IP = "http://api.socialapp.example";
	/**
	 * Attributes for NotificationService
	 */
	public static final String ACTION_SHOW_NOTIFICATION = "com.zennotec.push.SHOW_NOTIFICATION";
	/**
	 * These action names share the com.zennotec.push prefix with SERVICE_NAME, which spells a
	 * fully qualified class name as a string.
	 */
	public static final String ACTION_NOTIFICATION_CLICKED = "com.zennotec.push.NOTIFICATION_CLICKED";
	public static final String ACTION_NOTIFICATION_CLEARED = "com.zennotec.push.NOTIFICATION_CLEARED";
	public static final String ACTION_RECONNECT = "com.zennotec.push.ACTION_RECONNECT";
	public static final String SERVICE_NAME = "com.zennotec.push.NotificationService";
	
	
	public static final String CLEAR_POPUP_BAR="CLEAR_POPUP_BAR";
	
}
