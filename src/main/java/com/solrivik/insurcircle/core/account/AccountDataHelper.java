/*
 * Stores and reads the account's login values (uid, login status, username, password, chat uid,
 * chat sig and chat login flag, user mode, auto-login and save-password flags) as preferences
 * under one named store through StorageManager. Every public writer and reader funnels through the
 * two generic helpers, and each reader supplies 0, "" or false as the fallback. Clearing is
 * separate: it resolves the store name and key names through StorageProperties and removes them in
 * one call.
 */
package com.solrivik.insurcircle.core.account;

import android.content.Context;

import com.solrivik.dm.StorageManager;
import com.solrivik.utils.storage.StorageProperties;

public class AccountDataHelper {
	private AccountDataHelper() {
		
	}
	
	/**
	 * Name of the preference store that writeData and readData always pass to StorageManager.
	 */
	private static final String PREF_NAME = "Accounts";
	
	/**
	 * The static type of value picks E, so an int, String or boolean is handed to putPreferValue
	 * unchanged under the given key.
	 */
	private static <E> void writeData(Context context, String key, E value) {
		StorageManager.getInstance(context).putPreferValue(PREF_NAME, key, value);
	}
	
	/**
	 * The type of defValue fixes E, so readUid passes 0 and gets an int back, and readUsername
	 * passes "" and gets a String.
	 */
	private static <E> E readData(Context context, String key, E defValue) {
		return StorageManager.getInstance(context).getPreferValue(PREF_NAME, key, defValue);
	}
	
	public static void writeUid(Context context, int value) {
		writeData(context, "uid", value);
	}
	
	public static int readUid(Context context) {
		return readData(context, "uid", 0);
	}
	
	public static void writeLoginStatus(Context context, int value) {
		writeData(context, "login_status", value);
	}
	
	public static int readLoginStatus(Context context) {
		return readData(context, "login_status", 0);
	}
	
	public static void writeUsername(Context context, String value) {
		writeData(context, "username", value);
	}
	
	public static String readUsername(Context context) {
		return readData(context, "username", "");
	}
	
	public static void writePassword(Context context, String value) {
		writeData(context, "password", value);
	}
	
	public static String readPassword(Context context) {
		return readData(context, "password", "");
	}
	
	public static void writeChatLoginStatus(Context context, boolean value) {
		writeData(context, "im_login_status", value);
	}
	
	public static boolean readChatLoginStatus(Context context) {
		return readData(context, "im_login_status", false);
	}
	
	public static void writeChatUid(Context context, String value) {
		writeData(context, "im_user_id", value);
	}
	
	public static String readChatUid(Context context) {
		return readData(context, "im_user_id", "");
	}
	
	public static void writeChatSig(Context context, String value) {
		writeData(context, "im_sig", value);
	}
	
	public static String readChatSig(Context context) {
		return readData(context, "im_sig", "");
	}
	
	public static void writeUserMode(Context context, boolean value) {
		writeData(context, "user_mode", value);
	}
	
	public static boolean readUserMode(Context context) {
		return readData(context, "user_mode", false);
	}
	
	/**
	 * Unlike the readers and writers, this does not use PREF_NAME or the literal keys: the store
	 * name comes from the "pref_name" property, or "BAApplication" when it is unset. Each key name
	 * comes from a property of the same name. All nine names go to removePreferValues in one
	 * array.
	 */
	public static void clearAccountData(Context context) {
		StorageProperties properties = StorageProperties.getInstance(context);
		String name = properties.getProperty("pref_name", "BAApplication");
		String uid = properties.getProperty("uid");
		String login_status = properties.getProperty("login_status");
		String username = properties.getProperty("username");
		String password = properties.getProperty("password");
		String im_status = properties.getProperty("im_login_status");
		String im_user_id = properties.getProperty("im_user_id");
		String im_sig = properties.getProperty("im_sig");
		String user_mode = properties.getProperty("user_mode");
		String auto_login = properties.getProperty("auto_login");
		StorageManager.getInstance(context).removePreferValues(name, new String[]{uid, login_status, username, 
																				 password, im_status, im_user_id, 
																				 im_sig, user_mode, auto_login});
	}
	
	public static void writeAutoLoginStatus(Context context, boolean value) {
		writeData(context, "auto_login", value);
	}
	
	public static boolean readAutoLoginStatus(Context context) {
		return readData(context, "auto_login", false);
	}
	
	public static void writePasswordStatus(Context context, boolean value) {
		writeData(context, "is_save_password", value);
	}
	
	/**
	 * Reads the flag that writePasswordStatus stores under "is_save_password", with false as the
	 * fallback.
	 */
	public static boolean isPasswordPersisted(Context context) {
		return readData(context, "is_save_password", false);
	}
}
