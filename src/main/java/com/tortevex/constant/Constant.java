/*
 * Keeps the token fields as mutable statics, so every screen reads one shared copy.
 */
package com.tortevex.constant;

/**
 * 登录令牌, cleared on exit.
 */
public class Constant {
	public static String expires_in = "";
	public static String xtoken = "";
	public static String token = "";
	public static String token_secret = "";
}
