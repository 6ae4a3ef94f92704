/*
 * The URLs are public, non-final statics read each time a request is built, so reassigning them
 * redirects every later request.
 */
package com.tortevex.constant;

/**
 * 服务器地址: requests are S_URL + "?type=...", avatars avatar_URL + file name. Both point at this
 * machine and may be reassigned.
 */
public class Http_help_url {
	public static String S_URL = "http://localhost:8080/api.php";
	public static String avatar_URL = "http://localhost:8080/avatar/";
}
