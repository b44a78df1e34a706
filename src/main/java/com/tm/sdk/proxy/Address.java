package com.tm.sdk.proxy;

import java.net.InetSocketAddress;

/**
 * 代理地址：主机与端口
 */
public class Address {
	private final String host;
	private final int port;

	public Address(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public InetSocketAddress toSocketAddress() {
		return new InetSocketAddress(host, port);
	}
}
