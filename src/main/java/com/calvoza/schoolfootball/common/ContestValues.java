/*
 * Static width, height and an APK file path shared across the app.
 */
package com.calvoza.schoolfootball.common;

public class ContestValues {

    /**
     * 宽高
     **/
    public static int n_height, n_width;
    public static String Classmate = "/Classmate.apk";
}
