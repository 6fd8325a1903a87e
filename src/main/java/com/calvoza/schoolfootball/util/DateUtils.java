package com.calvoza.schoolfootball.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** 两条聊天消息相隔超过此毫秒数时显示时间 **/
	private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;

	/** 格式化时间：yyyy-MM-dd HH:mm **/
	public static String getFormatTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/** 毫秒数（文本）格式化为时间 **/
	public static String getTime(String millis) {
		return getFormatTime(new Date(Long.parseLong(millis)));
	}

	/** 毫秒数（文本）：当前消息与上一条相隔超过5分钟时为true **/
	public static boolean IsShowTime(String lastMillis, String millis) {
		return Long.parseLong(millis) - Long.parseLong(lastMillis) > SHOW_TIME_INTERVAL;
	}
}
