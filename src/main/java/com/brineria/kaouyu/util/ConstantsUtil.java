/*
 * Base server and image addresses, kept as non-final static strings.
 */
package com.brineria.kaouyu.util;

public class ConstantsUtil {
	public static String SERVER_URL ="http://192.168.56.1:8080/hello/";
	public static String IMAGE_URL = "http://192.168.56.1:8080/static/image/";
}
