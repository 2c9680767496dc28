/*
 * Maps an integer request type to a new SAX handler bound to the given Context. creator builds a
 * fresh handler on every call, so handlers from different calls share no parsing state. EnumType
 * is declared alongside the type codes, but creator does not use it.
 */
package com.zennotec.parse;

import android.content.Context;

import org.xml.sax.helpers.DefaultHandler;

public class HandlerFactory {

	public static final int TYPE_BASE = 0;
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_REGIST = 2;
	public static final int TYPE_GET_SYSCOVER = 3;
	public static final int TYPE_BY_EMAIL = 4;
	public static final int TYPE_BY_CODE = 5;
	public static final int TYPE_FRIENDS = 6;
	public static final int TYPE_INVIT_FRIENDS = 7;
	public static final int TYPE_ADD_FRIENDS = 8;
	public static final int TYPE_CHANGE_USER_ICON = 9;
	public static final int TYPE_CHANGE_USER_COVER = 10;
	public static final int TYPE_INIT_SETTING_DATA = 11;
	public static final int TYPE_SETTING_DATA = 12;
	public static final int TYPE_WEIBOLIST = 13;
	public static final int TYPE_STATISTICS = 14;
	public static final int TYPE_SEARCHER_FRIENDS = 15;
	public static final int TYPE_ACTACCOUNT = 16;
	public static final int TYPE_UPLOADPLACE = 17;
	public static final int TYPE_CONTACT_REGISTER_FRIENDS = 18;
	public static final int TYPE_DELCOMMENT = 19;//删除微博评论
	public static final int TYPE_DELPOSTMOMENT = 20;//删除微博
	public static final int TYPE_CHECKUPD = 21;
	public static enum EnumType {
		ADD, INVITE
	}

	/**
	 * Every TYPE_ constant from 0 to 21 has a case; any other value falls to default and returns
	 * null, so callers get null for unknown codes. For example, creator(TYPE_DELCOMMENT, ctx)
	 * returns a new DelCommentHandler.
	 */
	public static DefaultHandler creator(int type, Context context) {
		DefaultHandler handler = null;
		switch (type) {
		case TYPE_BASE:
			handler = new BaseHandler(context);
			break;
		case TYPE_LOGIN:
			handler = new LoginHandler(context);
			break;
		case TYPE_REGIST:
			handler = new RegHandler(context);
			break;
		case TYPE_GET_SYSCOVER:
			handler = new GetSysCoverHandler(context);
			break;
		// The email and code types both get a ForgetPwdHandler, and the type itself is not passed
		// to it.
		case TYPE_BY_EMAIL:
			handler = new ForgetPwdHandler(context);
			break;
		case TYPE_BY_CODE:
			handler = new ForgetPwdHandler(context);
			break;
		case TYPE_FRIENDS:
			handler = new FriendsHandler(context);
			break;
		case TYPE_INVIT_FRIENDS:
			handler = new InviteFrdHandler(context);
			break;
		// The cases are not in numeric order (15 comes before 8, and 20 before 19), which does not
		// change which handler a code selects.
		case TYPE_SEARCHER_FRIENDS:
			handler = new FriendsSearchHandler(context);
			break;
		case TYPE_ADD_FRIENDS:
			handler = new AddFrdHandler(context);
			break;
		case TYPE_CHANGE_USER_ICON:
			handler = new ChangeUserIconHandler(context);
			break;
		case TYPE_CHANGE_USER_COVER:
			handler = new ChangeUserCoverHandler(context);
			break;
		case TYPE_INIT_SETTING_DATA:
			handler = new InitSettingDataHandler(context);
			break;
		case TYPE_SETTING_DATA:
			handler = new SettingHandler(context);
			break;
		case TYPE_WEIBOLIST:
			handler = new GetWeiboListHandler(context);
			break;
		case TYPE_DELPOSTMOMENT:
			handler = new DelPostMomentHandler(context);
			break;
		case TYPE_DELCOMMENT:
			handler = new DelCommentHandler(context);
			break;
		case TYPE_STATISTICS:
			handler = new StatisticsHandler(context);
			break;
		case TYPE_ACTACCOUNT:
			handler = new ActAccountHandler(context);
			break;
		case TYPE_UPLOADPLACE:
			handler = new UploadPlaceHandler(context);
			break;
		case TYPE_CONTACT_REGISTER_FRIENDS:
			handler = new ContactRegisterFrdHandler(context);
			break;
		case TYPE_CHECKUPD:
			handler = new CheckUpdHandler(context);
			break;
		default:
			break;
		}
		return handler;
	}
}
