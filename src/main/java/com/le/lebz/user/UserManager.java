/*
 * Keeps the logged-in user's data in the "LEBZ" SharedPreferences through static methods only.
 * getUserManager(Context) must run first to bind the preferences; until then getters return null
 * (getError and isLogin return false) and writers do nothing or return false. Login stores either
 * a full profile or only a ticket, isLogin reads the ticket and an error flag, and logout wipes
 * the whole file.
 */
package com.le.lebz.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.le.lebz.bridge.CallBack;
import com.le.lebz.servers.entity.HttpResponseRegisterEntity;

/**
 * 登录相关
 * 管理用户信息，登陆状态等
 */
public class UserManager {
	public static final String TICKET = "ticket";
    public static final String EMAIL = "email";
    public static final String PICTURE = "picture";
    public static final String UID = "uid";
    public static final String STATUS = "status";
    public static final String REGIST_FROM = "regist_from";
    public static final String NICKNAME = "nickname";    
    public static final String USERNAME = "username";
    public static final String MOBILE = "mobile";
	public static final String LETV_UID = "letv_uid";
	public static final String LBZ_HOME_URL = "lbz_Home_Url";
	public static final String SHY_TICKET = "shy_ticket";


	public static final String LBZ_CURRENT_ENV = "lbz_Current_Env";
	public static final String IS_ERROR = "is_error";


	/**
	 * All state is static, so this single instance carries no data of its own.
	 */
	private static UserManager userManager = new UserManager();

	private static Context mContext;
	private static SharedPreferences mSharedPreferences;

	/**
	 * Each call replaces the stored context and preferences, so the context of the latest caller
	 * is the one kept.
	 */
	public static UserManager getUserManager(Context context) {
		mContext = context;
		mSharedPreferences = mContext.getSharedPreferences("LEBZ", Context.MODE_PRIVATE);
		return userManager;
	}

	/**
	 * Writes nothing if the entity is null or the preferences are unbound; commit writes
	 * synchronously.
	 */
	public static void saveUser(HttpResponseRegisterEntity resultEntity) {
		if (mSharedPreferences != null) {
			if (resultEntity != null) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString(UID, resultEntity.uid);
				editor.putString(EMAIL, resultEntity.email);
				editor.putString(STATUS, resultEntity.status);
				editor.putString(USERNAME, resultEntity.username);
				editor.putString(NICKNAME, resultEntity.nickname);
				editor.putString(MOBILE, resultEntity.mobile);
				editor.putString(PICTURE, resultEntity.picture);
				editor.putString(REGIST_FROM, resultEntity.regist_from);
				editor.putString(TICKET, resultEntity.ticket);
				editor.commit();
			}
		}
	}

	/**
	 * 只保存ticket，其余用户信息清空
	 */
	public static void saveUser(String ticket) {
		// An empty or null ticket is ignored, and the old profile fields are not kept but set to
		// "".
		if (mSharedPreferences != null && !TextUtils.isEmpty(ticket)){
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(UID, "");
			editor.putString(EMAIL, "");
			editor.putString(STATUS, "");
			editor.putString(USERNAME, "");
			editor.putString(NICKNAME, "");
			editor.putString(MOBILE, "");
			editor.putString(PICTURE, "");
			editor.putString(REGIST_FROM, "");
			editor.putString(TICKET, ticket);
			editor.commit();
		}

	}

	/**
	 * 获取所保存的用户信息
	 */
    public static String getUser(String key){
		// A missing key gives "", while unbound preferences give null, so callers can tell the two
		// cases apart.
		if (mSharedPreferences!=null){
			return mSharedPreferences.getString(key, "");
		}
		return null;
    }

	/**
	 * 获取当前用户的ticket
	 */
	public static String getTicket() {
		if (mSharedPreferences != null) {
			return getUser(TICKET);
		}
		return null;
	}

	/**
	 * 获取当前用户的uid
	 */
	public static String getUid() {
		if (mSharedPreferences != null) {
			return getUser(UID);
		}
		return null;
	}

	/**
	 * 获取跳转到的home页面的网址
	 */
	public static String getLbzHomeUrl() {
		if (mSharedPreferences != null) {
			return getUser(LBZ_HOME_URL);
		}
		return null;
	}

	/**
	 * 获取所保存的乐视uid
	 */
	public static String getLetvUid() {
		if (mSharedPreferences != null) {
			return getUser(LETV_UID);
		}
		return null;
	}


	/**
	 * 当前用户是否登录
	 */
	public static boolean isLogin() {
		if(mSharedPreferences != null){
			// When the error flag is set the user counts as logged in whatever the ticket;
			// otherwise only a non-empty ticket counts.
			if(getError()){
				return true;
			}else{
				return !"".equals(getUser(TICKET));
			}

		}
		return false;
	}

	/**
	 * 退出登录
	 */
	public static void logout(){
		if(mSharedPreferences!=null){
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			// clear removes every key in the file, including the home URL, Letv uid, environment
			// and error flag, not just the profile.
			edit.clear().commit();
		}
	}

	/**
	 * Packs seven profile fields into a CallBack string, with missing ones as "". Each
	 * getUserManager call rebinds from the stored mContext, which throws NullPointerException if
	 * no context was ever bound.
	 */
	public static String getCallBackData(){
		CallBack callBack = new CallBack();
		getUserManager(mContext);
        callBack.addKeyValue(EMAIL,getUser(EMAIL));
		getUserManager(mContext);
        callBack.addKeyValue(USERNAME,getUser(USERNAME));
        getUserManager(mContext);
        callBack.addKeyValue(PICTURE,getUser(PICTURE));
        getUserManager(mContext);
        callBack.addKeyValue(UID,getUser(UID));
        getUserManager(mContext);
        callBack.addKeyValue(STATUS,getUser(STATUS));
        getUserManager(mContext);
        callBack.addKeyValue(REGIST_FROM,getUser(REGIST_FROM));
        getUserManager(mContext);
        callBack.addKeyValue(NICKNAME,getUser(NICKNAME));
		return callBack.getString();
	}

	/**
	 * Returns whether the value was written, which is false only when the preferences are unbound.
	 */
	public static boolean setData (String key, String data){
		if (mSharedPreferences != null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(key, data);
			editor.commit();
			return  true;
		}
		return false;
	}

	public static boolean setData (String key, boolean data){
		if (mSharedPreferences != null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean(key, data);
			editor.commit();
			return  true;
		}
		return false;
	}

	public static String getData(String key) {
		if (mSharedPreferences != null) {
			return mSharedPreferences.getString(key, "");
		}
		return null;
	}

	public static void setError( boolean flag) {
		setData(IS_ERROR, flag);
	}

	/**
	 * Defaults to false when the flag was never set.
	 */
	public static boolean getError() {
		if (mSharedPreferences != null) {
			return mSharedPreferences.getBoolean(IS_ERROR, false);
		}
		return false;
	}


}
