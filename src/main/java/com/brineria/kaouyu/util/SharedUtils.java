/*
 * Stores and reads back the app's local settings and cached data as single values in one private
 * SharedPreferences file named by FIIL_NAME. Each value has a put method and a get method that
 * share one key string; the key literal in the pair, not the method name, decides which stored
 * entry is touched. Each put opens its own editor and calls commit, which writes synchronously on
 * the calling thread, so separate puts are separate writes with no grouping between them. Getters
 * return a fixed default when the key was never written, and callers must compare against that
 * default themselves. A few puts serialize a List<String> to JSON with fastjson before storing it.
 */
package com.brineria.kaouyu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own: every method takes a Context, looks up the same preferences file and
 * works on one key. Since the file is shared, any key string reused by two pairs would make them
 * overwrite each other, so a new pair needs a key not already used here. Most values are Strings,
 * including numbers and flags, so readers must parse them. The exceptions are the welcome flag
 * (boolean) and "wx_sex" (int).
 */
public class SharedUtils {
	/** 保存对象数据到本地 **/
	private static final String FIIL_NAME = "kaouyu";
	/**
	 * Key for the single boolean entry in the file; it is read with getBoolean, so writing a
	 * String under this key would make getWelcomeBoolean fail with a ClassCastException.
	 */
	private static final String NODE_NAME = "welcome";

	/**
	 * Gives callers the raw SharedPreferences for the same private file the rest of the class
	 * uses, so anything written through it is visible to the typed getters below and the reverse.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE);
	}
	/**
	 * Stores the update flag as a String under "if_can_update"; a null argument is stored as null,
	 * and getString then returns the default "1" because a null put removes the key.
	 */
	public static void putUpdateState(Context context, String if_can_update) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("if_can_update", if_can_update);
		editor.commit();
	}
	/**
	 * Returns "1" until putUpdateState has run, so an app that has never stored the flag reads the
	 * same value a caller would get by storing "1".
	 */
	public static String getUpdateState(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"if_can_update", "1");
	}
	/**
	 * Saves the caller's string under the key "IMEI", replacing any previous value; the method
	 * does not read the device itself.
	 */
	public static void putIMEI(Context context, String userinfo) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("IMEI", userinfo);
		editor.commit();
	}
	/**
	 * Returns the sentinel "暂无信息" when nothing was stored; the same sentinel is the default for
	 * most String getters in this class, so one comparison against it works for all of them.
	 */
	public static String getIMEI(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"IMEI", "暂无信息");
	}

	/**
	 * Writes the "qxydyd" entry; it pairs only with getQXYDYD.
	 */
	public static void putQXYDYD(Context context, String qxydyd) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("qxydyd", qxydyd);
		editor.commit();
	}
	/**
	 * Defaults to "0" rather than the common sentinel, so a caller parsing this as an integer gets
	 * 0 on first run instead of a NumberFormatException.
	 */
	public static String getQXYDYD(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"qxydyd", "0");
	}
	public static void putQXTLYD(Context context, String qxtlyd) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("qxtlyd", qxtlyd);
		editor.commit();
	}
	/**
	 * Defaults to "0" like getQXYDYD; the two keys "qxtlyd" and "qxydyd" differ by two letters, so
	 * copying one pair to make another must change both literals.
	 */
	public static String getQXTLYD(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"qxtlyd", "0");
	}

	/**
	 * Stores the flag under "if_wx_fx"; the getter's default is "NO", so callers are expected to
	 * compare against literal strings.
	 */
	public static void putWxfx(Context context, String if_wx_fx) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("if_wx_fx", if_wx_fx);
		editor.commit();
	}
	/**
	 * Returns "NO" until a value is stored; any other text passed to putWxfx is returned
	 * unchanged.
	 */
	public static String getWxfx(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"if_wx_fx", "NO");
	}
	/**
	 * Caches a model string given by the caller under "DeviceModel"; the getter returns it
	 * verbatim.
	 */
	public static void putDeviceModel(Context context, String userinfo) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("DeviceModel", userinfo);
		editor.commit();
	}
	public static String getDeviceModel(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"DeviceModel", "暂无信息");
	}
	/**
	 * Stores the string under "IP"; nothing here checks its format.
	 */
	public static void putIP(Context context, String userinfo) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("IP", userinfo);
		editor.commit();
	}
	public static String getIP(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"IP", "暂无信息");
	}
	/**
	 * Stores the whole user-info string under one key, so each call replaces the previous value
	 * entirely rather than merging fields.
	 */
	public static void putUserInfo(Context context, String userinfo) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("userinfo", userinfo);
		editor.commit();
	}
	public static String getUserInfo(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"userinfo", "暂无信息");
	}
	/**
	 * Reads the boolean under NODE_NAME with default false, so a fresh install reports false until
	 * putWelcomeBoolean(context, true) has been committed.
	 */
	public static boolean getWelcomeBoolean(Context context) {
		boolean isFirst = context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getBoolean(
				NODE_NAME, false);
		return isFirst;
	}

	/**
	 * Commits before returning, so a getWelcomeBoolean call made right after this on any thread
	 * sees the new value.
	 */
	public static void putWelcomeBoolean(Context context,
			boolean isFirst) {
		Editor editor = context.getSharedPreferences(
				FIIL_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(NODE_NAME, isFirst);
		editor.commit();
	}

	/**
	 * Uses key "cityName", which is a different entry from "city_name" used by putWXCity; the two
	 * city values never overwrite each other.
	 */
	public static void putCityName(Context context, String cityName) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("cityName", cityName);
		editor.commit();
	}
	public static String getCityName(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"cityName", "暂无信息");
	}
	/**
	 * Stores under "wx_name"; the parameter name wx_name is also reused by putWXProvince and
	 * putWXCity, but those write to their own keys.
	 */
	public static void putWXName(Context context, String wx_name) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("wx_name", wx_name);
		editor.commit();
	}
	public static String getWXName(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"wx_name", "暂无信息");
	}
	public static void putWXOpenId(Context context, String openId) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("openId", openId);
		editor.commit();
	}
	public static String getWXOpenId(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"openId", "暂无信息");
	}
	public static void putHeadurl(Context context, String head_url) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("head_url", head_url);
		editor.commit();
	}
	public static String getHeadurl(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"head_url", "暂无信息");
	}
	/**
	 * Despite the parameter name, the value goes to "province_name" and is read back only by
	 * getWXProvince.
	 */
	public static void putWXProvince(Context context, String wx_name) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("province_name", wx_name);
		editor.commit();
	}
	public static String getWXProvince(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"province_name", "暂无信息");
	}
	/**
	 * Writes "city_name"; see putCityName for the separate "cityName" entry.
	 */
	public static void putWXCity(Context context, String wx_name) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("city_name", wx_name);
		editor.commit();
	}
	public static String getWXCity(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"city_name", "暂无信息");
	}
	/**
	 * The only int entry in the file: it is written with putInt, and getWXSex must keep reading it
	 * with getInt, or the stored type will not match.
	 */
	public static void putWXSex(Context context, int wx_sex) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putInt("wx_sex", wx_sex);
		editor.commit();
	}
	/**
	 * Returns 0 when the key is absent, so a stored 0 and a missing value look the same to the
	 * caller.
	 */
	public static int getWXSex(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getInt(
				"wx_sex", 0);
	}
	/**
	 * Stores under "unionid", which is separate from "guest_unionid" written by putGuestUnionid.
	 */
	public static void putWXUnionid(Context context, String unionid) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("unionid", unionid);
		editor.commit();
	}
	public static String getWXUnionid(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"unionid", "暂无信息");
	}
	public static void putMobile(Context context, String mobile) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("mobile", mobile);
		editor.commit();
	}
	public static String getMobile(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"mobile", "暂无信息");
	}
	/**
	 * The date is kept as caller-formatted text under "qdate"; no parsing or comparison happens
	 * here.
	 */
	public static void putQdDate(Context context, String date) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("qdate", date);
		editor.commit();
	}
	public static String getQdDate(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"qdate", "暂无信息");
	}

	/**
	 * Keeps the guest identifier apart from the "unionid" entry, so code can hold both at once.
	 */
	public static void putGuestUnionid(Context context, String unionid) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("guest_unionid", unionid);
		editor.commit();
	}
	public static String getGuestUnionid(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"guest_unionid", "暂无信息");
	}
	public static void putLevel(Context context, String level) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("level", level);
		editor.commit();
	}
	/**
	 * Defaults to "1", so a caller that parses the level as a number gets 1 before any level was
	 * saved.
	 */
	public static String getLevel(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"level", "1");
	}
	/**
	 * Report entries come in summary/detail pairs ("dw_report" and "dw_report_detail", "dl_report"
	 * and "dl_report_detail"); each pair is written by separate commits, so one can be updated
	 * without the other.
	 */
	public static void putDWReport(Context context, String data) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("dw_report", data);
		editor.commit();
	}
	public static String getDWReport(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"dw_report", "暂无信息");
	}
	/**
	 * Writes the detail half of the "dw_report" pair; the method name spells Detial but the key is
	 * "dw_report_detail".
	 */
	public static void putDWReportDetial(Context context, String data) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("dw_report_detail", data);
		editor.commit();
	}
	public static String getDWReportDetial(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"dw_report_detail", "暂无信息");
	}

	/**
	 * Same layout as the dw pair but under keys starting with "dl_".
	 */
	public static void putDLReport(Context context, String data) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("dl_report", data);
		editor.commit();
	}
	public static String getDLReport(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"dl_report", "暂无信息");
	}
	public static void putDLReportDetial(Context context, String data) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("dl_report_detail", data);
		editor.commit();
	}
	public static String getDLReportDetial(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"dl_report_detail", "暂无信息");
	}


	/**
	 * Progress is stored as a String and read back with default "0", so callers parse it; a
	 * non-numeric value passed here would reach that parse unchanged.
	 */
	public static void putImproveWordsProcess(Context context, String process) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("improve_words_process", process);
		editor.commit();
	}
	public static String getImproveWordsProcess(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"improve_words_process", "0");
	}
	/**
	 * Listening progress uses its own key and the same "0" default as the words progress.
	 */
	public static void putImproveListenProcess(Context context, String process) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("improve_listen_process", process);
		editor.commit();
	}
	public static String getImproveListenProcess(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"improve_listen_process", "0");
	}
	/**
	 * Stores the first part's data as one opaque string; its structure is defined by whoever
	 * writes it.
	 */
	public static void putImproveWordsPart1Data(Context context, String data) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("improve_words_part1_data", data);
		editor.commit();
	}
	public static String getImproveWordsPart1Data(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"improve_words_part1_data", "暂无信息");
	}
	/**
	 * Position entries default to "-1", so parsing them gives -1 when nothing was saved, which
	 * lets callers tell "no saved position" apart from index 0.
	 */
	public static void putImproveWordsPart1Postion(Context context, String postion) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("improve_words_part1_position", postion);
		editor.commit();
	}
	/**
	 * Example: before any put, Integer.parseInt of the result is -1; after
	 * putImproveWordsPart1Postion(ctx, "3") it is 3.
	 */
	public static String getImproveWordsPart1Postion(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"improve_words_part1_position", "-1");
	}
	public static void putImproveWordsPart2Data(Context context, String data) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("improve_words_part2_data", data);
		editor.commit();
	}
	public static String getImproveWordsPart2Data(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"improve_words_part2_data", "暂无信息");
	}

	/**
	 * Option data for part 2 lives in its own key next to "improve_words_part2_data", so the two
	 * can be saved at different times.
	 */
	public static void putImproveWordsPart2OptionData(Context context, String data) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("improve_words_part2_option_data", data);
		editor.commit();
	}
	public static String getImproveWordsPart2OptionData(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"improve_words_part2_option_data", "暂无信息");
	}

	public static void putImproveWordsPart2Postion(Context context, String postion) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("improve_words_part2_position", postion);
		editor.commit();
	}
	public static String getImproveWordsPart2Postion(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"improve_words_part2_position", "-1");
	}
	/**
	 * Part 3 keeps the same "-1" position default as parts 1 and 2.
	 */
	public static void putImproveWordsPart3Postion(Context context, String postion) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("improve_words_part3_position", postion);
		editor.commit();
	}
	public static String getImproveWordsPart3Postion(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"improve_words_part3_position", "-1");
	}
	public static void putImproveWordsPart3Data(Context context, String data) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("improve_words_part3_data", data);
		editor.commit();
	}
	public static String getImproveWordsPart3Data(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"improve_words_part3_data", "暂无信息");
	}
	/**
	 * Words and listening task-end results use separate keys, so saving one never clears the
	 * other.
	 */
	public static void putImproveWordsTaskEndData(Context context, String data) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("improve_words_task_end_data", data);
		editor.commit();
	}
	public static String getImproveWordsTaskEndData(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"improve_words_task_end_data", "暂无信息");
	}
	public static void putImproveListenTaskEndData(Context context, String data) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("improve_listen_task_end_data", data);
		editor.commit();
	}
	public static String getImproveListenTaskEndData(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"improve_listen_task_end_data", "暂无信息");
	}
	/**
	 * The listening flow has a single part, so it has one position key and one data key, unlike
	 * the three numbered words parts.
	 */
	public static void putImproveListenPartPostion(Context context, String postion) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("improve_listen_part_position", postion);
		editor.commit();
	}
	public static String getImproveListenPartPostion(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"improve_listen_part_position", "-1");
	}
	public static void putImproveListenPartData(Context context, String data) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("improve_listen_part_data", data);
		editor.commit();
	}
	public static String getImproveListenPartData(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"improve_listen_part_data", "暂无信息");
	}
	/**
	 * Key "words_taskData" is separate from "IfHasWordsTask" and "IfHasWordsTaskContent"; the
	 * three are written independently.
	 */
	public static void putImproveWordsTaskinfo(Context context, String taskData) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("words_taskData", taskData);
		editor.commit();
	}
	public static String getImproveWordsTaskinfo(Context context){
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"words_taskData", "暂无信息");
	}
	public static void putImproveListenTaskinfo(Context context, String taskData) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("listen_taskData", taskData);
		editor.commit();
	}
	public static String getImproveListenTaskinfo(Context context){
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"listen_taskData", "暂无信息");
	}
	/**
	 * Reads the flag written by putIfHasWordsTask; before that it returns the "暂无信息" sentinel, not
	 * an empty or false value.
	 */
	public static String getIfHasWordsTask(Context context){
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"IfHasWordsTask", "暂无信息");
	}
	public static void putIfHasWordsTask(Context context, String ifhas){
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("IfHasWordsTask", ifhas);
		editor.commit();
	}
	/**
	 * Content paired with the IfHasWordsTask flag, under its own key; nothing here keeps the two
	 * consistent.
	 */
	public static String getIfHasWordsTaskContent(Context context){
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"IfHasWordsTaskContent", "暂无信息");
	}
	public static void putIfHasWordsTaskContent(Context context, String content){
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("IfHasWordsTaskContent", content);
		editor.commit();
	}
	/**
	 * Listening counterpart of getIfHasWordsTask, with the same sentinel default.
	 */
	public static String getIfHasListenTask(Context context){
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"IfHasListenTask", "暂无信息");
	}
	public static void putIfHasListenTask(Context context, String ifhas){
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("IfHasListenTask", ifhas);
		editor.commit();
	}
	public static String getIfHasListenTaskContent(Context context){
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"IfHasListenTaskContent", "暂无信息");
	}
	public static void putIfHasListenTaskContent(Context context, String content){
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("IfHasListenTaskContent", content);
		editor.commit();
	}
	/**
	 * Stores the plan as one string under "ListenPlan"; each put replaces it whole.
	 */
	public static String getListenPlan(Context context){
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"ListenPlan", "暂无信息");
	}
	public static void putListenPlan(Context context, String content){
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("ListenPlan", content);
		editor.commit();
	}
	/**
	 * Reads key "IfIfRKXShow", the same literal that putIfIfRKXShow writes, so the pair works
	 * although the two method names differ.
	 */
	public static String getIfRKXShow(Context context){
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"IfIfRKXShow", "暂无信息");
	}
	public static void putIfIfRKXShow(Context context, String ifhas){
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("IfIfRKXShow", ifhas);
		editor.commit();
	}
	/**
	 * Returns the sentinel until putIfWelcomGuideShow stores a value; this flag is separate from
	 * the boolean welcome entry under NODE_NAME.
	 */
	public static String getIfWelcomGuideShow(Context context){
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"IfWelcomGuideShow", "暂无信息");
	}
	public static void putIfWelcomGuideShow(Context context, String ifhas){
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("IfWelcomGuideShow", ifhas);
		editor.commit();
	}

	/**
	 * Stores the order identifier as given; a later call overwrites it, so only the most recent id
	 * is kept.
	 */
	public static void putOrderId(Context context, String orderid) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("orderid", orderid);
		editor.commit();
	}
	public static String getOrderId(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"orderid", "暂无信息");
	}


	public static void putProductName(Context context, String product_name) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("product_name", product_name);
		editor.commit();
	}
	public static String getProductName(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"product_name", "暂无信息");
	}


	/**
	 * Writes the "shenqi" entry as plain text.
	 */
	public static void putShenqi(Context context, String shenqi) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("shenqi", shenqi);
		editor.commit();
	}
	public static String getShenqi(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"shenqi", "暂无信息");
	}

	/**
	 * Reads key "kaobao" and returns the sentinel whenever that key is absent from the file.
	 */
	public static String getKaobao(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"kaobao", "暂无信息");
	}

	/**
	 * Stores the submission flag under "if_composition" as a String supplied by the caller.
	 */
	public static void putIfSubmitComposition(Context context, String if_composition) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("if_composition", if_composition);
		editor.commit();
	}
	public static String getIfSubmitComposition(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"if_composition", "暂无信息");
	}

	/**
	 * Serializes the list with fastjson into a JSON array string before storing, e.g. ["a","b"];
	 * the getter returns that text without parsing it.
	 */
	public static void putReadHighLight(Context context, List<String> if_ReadHighLight) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		String if_recommend_str = JSON.toJSONString(if_ReadHighLight);
		editor.putString("if_ReadHighLight", if_recommend_str);
		editor.commit();
	}
	/**
	 * Callers must parse the JSON themselves and must check for "暂无信息" first, since that default
	 * is not a JSON array.
	 */
	public static String getReadHighLight(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"if_ReadHighLight", "暂无信息");
	}
	/**
	 * Same serialization as putReadHighLight but under "if_ListenHighLight"; the parameter keeps
	 * the read-side name.
	 */
	public static void putListenHighLight(Context context, List<String> if_ReadHighLight) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		String if_recommend_str = JSON.toJSONString(if_ReadHighLight);
		editor.putString("if_ListenHighLight", if_recommend_str);
		editor.commit();
	}
	public static String getListenHighLight(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"if_ListenHighLight", "暂无信息");
	}
	/**
	 * Stores the list as JSON under "if_TranslationHighLight".
	 */
	public static void putTranslationHighLight(Context context, List<String> if_ReadHighLight) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		String if_recommend_str = JSON.toJSONString(if_ReadHighLight);
		editor.putString("if_TranslationHighLight", if_recommend_str);
		editor.commit();
	}
	public static String getTranslationHighLight(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"if_TranslationHighLight", "暂无信息");
	}

	/**
	 * Stores the list as JSON under "if_WriteHighLight".
	 */
	public static void putWriteHighLight(Context context, List<String> if_ReadHighLight) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		String if_recommend_str = JSON.toJSONString(if_ReadHighLight);
		editor.putString("if_WriteHighLight", if_recommend_str);
		editor.commit();
	}
	public static String getWriteHighLight(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"if_WriteHighLight", "暂无信息");
	}

	/**
	 * Stores the list as a JSON array under "_showtips", replacing any earlier list rather than
	 * appending to it.
	 */
	public static void putOnceShowTips(Context context, List<String> types) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		String if_recommend_str = JSON.toJSONString(types);
		editor.putString("_showtips", if_recommend_str);
		editor.commit();
	}
	/**
	 * Unlike the other list getters, the default here is valid JSON: a one-element list holding
	 * the sentinel, which serializes to ["暂无信息"], so callers can always parse the result as an
	 * array.
	 */
	public static String getOnceShowTips(Context context) {
		List<String> types = new ArrayList<>();
		types.add("暂无信息");
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"_showtips",JSON.toJSONString(types));
	}

	/**
	 * The key "if_open" is generic; any other pair that used the same literal would share this
	 * entry.
	 */
	public static void putIfOpenMK(Context context, String if_open) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("if_open", if_open);
		editor.commit();
	}
	public static String getIfOpenMK(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"if_open", "暂无信息");
	}
	/**
	 * The four result-back entries use the keys "tl_back", "yd_back", "fy_back" and "xz_back";
	 * each getter returns the sentinel until its own put has run.
	 */
	public static void putTLReasultBack(Context context, String tl_back) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("tl_back", tl_back);
		editor.commit();
	}
	public static String getTLReasultBack(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"tl_back", "暂无信息");
	}
	/**
	 * Reuses the parameter name tl_back, but writes to "yd_back".
	 */
	public static void putYDReasultBack(Context context, String tl_back) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("yd_back", tl_back);
		editor.commit();
	}
	public static String getYDReasultBack(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"yd_back", "暂无信息");
	}
	/**
	 * Writes to "fy_back"; the parameter name is shared with the other result-back puts.
	 */
	public static void putFYReasultBack(Context context, String tl_back) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("fy_back", tl_back);
		editor.commit();
	}
	public static String getFYReasultBack(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"fy_back", "暂无信息");
	}
	/**
	 * Writes to "xz_back".
	 */
	public static void putXZReasultBack(Context context, String tl_back) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("xz_back", tl_back);
		editor.commit();
	}
	public static String getXZReasultBack(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"xz_back", "暂无信息");
	}
	/**
	 * Stores the identifier under "ty_uid"; it is separate from the "unionid" and "guest_unionid"
	 * entries.
	 */
	public static void putTYUid(Context context, String ty_uid) {
		Editor editor = context.getSharedPreferences(FIIL_NAME,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString("ty_uid", ty_uid);
		editor.commit();
	}
	public static String getTYUid(Context context) {
		return context.getSharedPreferences(
				FIIL_NAME, android.content.Context.MODE_PRIVATE).getString(
				"ty_uid", "暂无信息");
	}
}
