/*
 * Reports connectivity from ConnectivityManager's active network, and finds the device's first
 * non-loopback IP address by walking the network interfaces. Both connectivity checks go through
 * getActiveNetworkInfo. Both address lookups go through findAddress and differ only in whether
 * IPv6 results are accepted.
 */
package com.brineria.kaouyu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络状态工具
 */
public class NetUtils {

    /** 当前是否有可用网络 */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /** 当前网络是否为 wifi */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Checks only the type of the active network, not whether it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 第一个非回环地址（IPv4 或 IPv6），没有时返回 null */
    public static String getLocalIpAddress() {
        InetAddress address = findAddress(false);
        return address == null ? null : address.getHostAddress();
    }

    /** 第一个非回环的 IPv4 地址，没有时返回 null */
    public static String getPhoneIp() {
        InetAddress address = findAddress(true);
        return address == null ? null : address.getHostAddress();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service yields null, which both callers treat as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Returns the first match in the order the platform enumerates interfaces and their addresses;
     * a SocketException is printed and the result is null.
     */
    private static InetAddress findAddress(boolean ipv4Only) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null when no interfaces are found, hence the null
            // check.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && (!ipv4Only || address instanceof Inet4Address)) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
