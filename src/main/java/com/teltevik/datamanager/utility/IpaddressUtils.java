/*
 * Returns the server's own address, and a request's client address that prefers the first
 * X-Forwarded-For entry.
 */
package com.teltevik.datamanager.utility;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

/**
 * 本机地址（审计记录）和客户端地址。
 */
public class IpaddressUtils {

	public static String getServerIp() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			// Falls back to the loopback address when the local host name cannot be resolved.
			return "127.0.0.1";
		}
	}

	/**
	 * 经过代理时取X-Forwarded-For的第一个地址。
	 */
	public static String getIp(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (ip == null || ip.isEmpty() || "unknown".equalsIgnoreCase(ip)) {
			return request.getRemoteAddr();
		}
		return ip.split(",")[0].trim();
	}
}
