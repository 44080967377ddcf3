/*
 * Supplies OkHttp with plain java.net sockets; each factory method passes its arguments straight
 * to the matching Socket constructor.
 */
package com.veldatix.libs.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Plain sockets for OkHttp.
 */
public class XSocketFactory extends SocketFactory {

	/**
	 * Returns an unconnected socket, which the caller must connect itself.
	 */
	@Override
	public Socket createSocket() {
		return new Socket();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		// This form resolves the host and connects at once, so lookup and connection failures
		// surface here as IOException.
		return new Socket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return new Socket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return new Socket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return new Socket(address, port, localAddress, localPort);
	}
}
