/*
 * Static fields hold the session and cached lists that all screens share for the life of the
 * process. Nothing in this class resets them, so whoever ends a session must clear each field
 * itself.
 */
package com.tortevex.constant;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;

/**
 * 全局数据: the logged-in user, the lists cached by the screens, and the last gallery's pictures.
 */
public class App {
	public static boolean login = false;
	public static String username = "";
	public static String userid = "";
	public static String company = "";
	public static String job = "";
	public static int num = 0;
	public static Bitmap avatar;
	/**
	 * Cached lists are stored by reference under string keys, so every screen reading the same key
	 * shares one list.
	 */
	public static HashMap<String, List<HashMap<String, Object>>> zixunmap = new HashMap<String, List<HashMap<String, Object>>>();
	public static Bitmap[] bitmaps;

	public static void setBitmaps(Bitmap[] b) {
		bitmaps = b;
	}
}
