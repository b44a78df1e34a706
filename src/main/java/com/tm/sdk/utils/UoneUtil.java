package com.tm.sdk.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tm.sdk.proxy.Address;
import com.tm.sdk.proxy.Agent;

import java.net.InetAddress;
import java.net.URI;
import java.text.MessageFormat;

/**
 * Helpers that build proxy handshake headers and route URLs through the address that Agent
 * reports.
 */
public class UoneUtil {
	public final static String TAG = "UoneUtil";
	private static Address unavailableAddress = new Address(MatoConstant.unavailableAddress, 8123);

	/**
	 * byte[] to Int, big endian
	 * 
	 * @param bytes
	 * @return the Int
	 */
	private static int bytesToInt(byte[] bytes) {
		// Each shifted byte is masked so that a negative byte's sign extension cannot spill into
		// higher bits. Only indexes 0 to 3 are read. For example, {192,168,1,2} gives 0xC0A80102.
		int addr = (bytes[3] & 0xFF) | (bytes[2] << 8 & 0xFF00) | (bytes[1] << 16 & 0xFF0000) | (bytes[0] << 24 & 0xFF000000);
		return addr;
	}

	/**
	 * convert a ip string to byte[]
	 * 
	 * @param ipStr
	 * @return the byte[]
	 * @throws IllegalArgumentException
	 *             while the ipStr is invalid
	 */
	private static byte[] ipToBytesByInet(String ipStr) {
		try {
			// getByName also accepts host names and may do a DNS lookup. Any failure is rethrown
			// as IllegalArgumentException.
			return InetAddress.getByName(ipStr).getAddress();
		} catch (Exception e) {
			throw new IllegalArgumentException(ipStr + " is invalid IP");
		}
	}

	/**
	 * convert a ip string to Int
	 * 
	 * @param ipStr
	 * @return the Int
	 * @throws IllegalArgumentException
	 *             while the ipStr is invalid
	 */
	private static int ipToInt(String ipStr) {
		try {
			return bytesToInt(ipToBytesByInet(ipStr));
		} catch (Exception e) {
			throw new IllegalArgumentException(ipStr + " is invalid IP");
		}
	}

	/**
	 * Int to byte[], big endian
	 * 
	 * @param value
	 * @return the byte[]
	 */
	private static byte[] intToBytes(int value) {
		byte[] des = new byte[4];
		des[3] = (byte) (value & 0x000000FF);
		des[2] = (byte) ((value >> 8) & 0x000000FF);
		des[1] = (byte) ((value >> 16) & 0x000000FF);
		des[0] = (byte) ((value >> 24) & 0x000000FF);
		return des;
	}

	/**
	 * char to byte[], big endian
	 * 
	 * @param value
	 * @return the byte[]
	 */
	private static byte[] charToBytes(char value) {
		byte[] des = new byte[2];
		des[1] = (byte) (value & 0x000000FF); // low
		des[0] = (byte) ((value >> 8) & 0x000000FF); // high
		return des;
	}

	/**
	 * build the IPV4 info
	 * 
	 * @param des
	 *            the buffer to fill
	 * @param dst
	 *            the destination ip
	 * @param port
	 *            the destination port
	 */
	private static void buildIPV4Header(byte[] des, String dst, char port) {
		des[0] = 0;
		des[1] = 1;
		int ipint = ipToInt(dst);
		byte[] ipbytes = intToBytes(ipint);
		for (int i = 0; i < ipbytes.length; ++i) {
			des[i + 2] = ipbytes[i];
		}
		byte[] pbytes = charToBytes(port);
		for (int i = 0; i < pbytes.length; ++i) {
			des[i + 6] = pbytes[i];
		}
	}

	/**
	 * Build UDP Header
	 * 
	 * @param dst
	 *            " destination ip"
	 * @param port
	 *            " destination port"
	 */
	public static byte[] buildUDPHeader(String dst, char port) {
		// 8 bytes hold the 2-byte prefix, the 4-byte address and the 2-byte port written by
		// buildIPV4Header.
		byte[] info = new byte[8];
		buildIPV4Header(info, dst, port);
		return info;
	}

	/**
	 * Build TCP Header
	 * @param dst
	 *            " destination ip"
	 * @param port
	 *            " destination port"
	 */
	public static String buildTCPHeader(String dst, int port) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("CONNECT ");
		stringBuilder.append(dst);
		stringBuilder.append(":");
		stringBuilder.append(String.valueOf(port));
		stringBuilder.append(" HTTP/1.1\r\n\r\n");
		return stringBuilder.toString();
	}

	public static String getProxifiedUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			Address proxyAddr = getAddress();
			if (proxyAddr != null) {
				String scheme = null;
				Uri uri = Uri.parse(url);
				if (uri != null) {
					scheme = uri.getScheme();
					// && binds tighter than ||. file, jar and content URLs, and scheme-less URLs
					// starting with "/", are returned as they are.
					if (scheme != null
							&& (scheme.equalsIgnoreCase("file") || scheme.equalsIgnoreCase("jar")
									|| scheme.equalsIgnoreCase("content"))
							|| (TextUtils.isEmpty(scheme) && url.indexOf("/") == 0))
						return url;
				}
				try {
					URI _uri = URI.create(url);
					// Non-ASCII characters are percent-encoded. If parsing fails, the url is kept
					// as it was.
					url = _uri.toASCIIString();
				} catch (Exception e) {
					Log.e(TAG, "Create uri exception : " + e.getMessage() + ".revert url :" + url);
				}
				int begin = 0;
				String schemePart = "";
				String otherPart = url;
				begin = url.indexOf("://");
				if (begin != -1) {
					schemePart = url.substring(0, begin + 3);
					otherPart = url.substring(begin + 3);
				}
				// If the proxy host appears anywhere in the url, it is left alone, so a second
				// call does not prefix it twice.
				if (url.indexOf(proxyAddr.getHost()) == -1) {
					url = MessageFormat.format("{0}{1}:{2}/{3}", schemePart, proxyAddr.getHost(),
							String.valueOf(proxyAddr.getPort()), otherPart);
				}
			}
		}
		return url;
	}
	private static synchronized Address getSPEAddress() {
		Address addr;
		addr = Agent.getAddress();
		if (addr == null)
			addr = unavailableAddress;
		return addr;
	}

	private static synchronized Address getPUBAddress() {
		// This may return null, and then getProxifiedUrl leaves URLs untouched.
		return Agent.getAddress();
	}

	public static synchronized Address getAddress() {
		Address addr;
		// Mode 1 uses the PUB lookup. Mode 0 and every other value use SPE.
		switch (SdkMode.getMode()) {
			case 0:
				addr = getSPEAddress();
				break;
			case 1:
				addr = getPUBAddress();
				break;
			default:
				addr = getSPEAddress();
				break;
		}
		return addr;
	}

	public static int getProxyPort() {
		Address addr = getAddress();
		return (addr == null ? 8123 : addr.getPort());
	}
}
