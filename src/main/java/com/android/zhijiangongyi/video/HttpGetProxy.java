/*
 * Runs a local HTTP relay bound to 127.0.0.1. A player is given a URL whose path is a
 * percent-encoded remote URL. Each accepted connection is served on its own daemon thread, which
 * decodes that path, requests the remote URL (forwarding any Range header), then streams the
 * remote status, headers and body back before closing. asynStartProxy must run before local URLs
 * are used, and the ServerSocket is the only shared state. prebuffer separately downloads the
 * first bytes of a URL into a cache file.
 */
package com.android.zhijiangongyi.video;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class HttpGetProxy {
	private final int port;
	private ServerSocket server;

	public HttpGetProxy(int port) {
		this.port = port;
	}

	/**
	 * Starts at most once: a later call returns while a socket exists. A failed bind leaves server
	 * null, so another call can try again.
	 */
	public void asynStartProxy() {
		if (server != null) {
			return;
		}
		try {
			// Backlog of 10 pending connections, bound to the loopback address only.
			server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			server = null;
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						Thread worker = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(s);
							}
						});
						worker.setDaemon(true);
						worker.start();
					} catch (IOException e) {
						// Any accept failure ends the accept loop, and no further clients are
						// served.
						return;
					}
				}
			}
		});
		// Daemon threads do not keep the process alive.
		t.setDaemon(true);
		t.start();
	}

	public String[] getLocalURL(String url) {
		String local;
		try {
			local = "http://127.0.0.1:" + port + "/" + URLEncoder.encode(url, "UTF-8");
		} catch (IOException e) {
			local = url;
		}
		return new String[] { url, local };
	}

	public String prebuffer(String url, int bytes) throws Exception {
		File dir = new File(C.getBufferDir());
		dir.mkdirs();
		// The file is named from the hex hashCode of the URL, so a repeat call for the same URL
		// overwrites the same file.
		File file = new File(dir, Integer.toHexString(url.hashCode()) + ".buf");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		// Asks for the first bytes only, e.g. bytes=100 sends "bytes=0-99".
		conn.setRequestProperty("Range", "bytes=0-" + (bytes - 1));
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int left = bytes;
			int n;
			// Each read is capped at the remaining count, so at most bytes are written even if the
			// server ignores Range. The end of the stream stops the loop early.
			while (left > 0 && (n = in.read(buf, 0, Math.min(buf.length, left))) != -1) {
				out.write(buf, 0, n);
				left -= n;
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Handles one client: parses the request line and headers, relays to the decoded remote URL,
	 * and in every case disconnects and closes the socket.
	 */
	private void serve(Socket s) {
		HttpURLConnection conn = null;
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String requestLine = readLine(in);
			String range = null;
			String line;
			// Headers end at the first empty line or at end of stream. Only a Range header is
			// kept, matched case-insensitively.
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
					range = line.substring(colon + 1).trim();
				}
			}
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
			OutputStream out = s.getOutputStream();
			// The path must hold something beyond the leading slash, so "GET / HTTP/1.1" gets a
			// 400 reply.
			if (parts.length < 2 || parts[1].length() < 2) {
				out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
				out.flush();
				return;
			}
			// Drops the leading slash and reverses the percent-encoding done by getLocalURL.
			String remote = URLDecoder.decode(parts[1].substring(1), "UTF-8");
			conn = (HttpURLConnection) new URL(remote).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (range != null) {
				conn.setRequestProperty("Range", range);
			}
			// getResponseCode performs the request; its status code and message are copied into
			// the client's status line.
			int code = conn.getResponseCode();
			StringBuilder head = new StringBuilder();
			head.append("HTTP/1.1 ").append(code).append(' ')
					.append(conn.getResponseMessage() == null ? "" : conn.getResponseMessage()).append("\r\n");
			// The null key is the remote status line. Connection-level headers are dropped because
			// the body is written as HttpURLConnection delivers it and the socket closes after one
			// reply.
			for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
				String k = e.getKey();
				if (k == null || k.equalsIgnoreCase("Connection") || k.equalsIgnoreCase("Transfer-Encoding")
						|| k.equalsIgnoreCase("Keep-Alive")) {
					continue;
				}
				for (String v : e.getValue()) {
					head.append(k).append(": ").append(v).append("\r\n");
				}
			}
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes("UTF-8"));
			// Error statuses carry their body on the error stream, which can be null, and then
			// only headers are sent.
			InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (body != null) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = body.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				body.close();
			}
			out.flush();
		} catch (IOException e) {
		} finally {
			// Reached on success and on any I/O failure alike; failures are otherwise swallowed
			// without a reply.
			if (conn != null) {
				conn.disconnect();
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reads bytes up to LF, drops every CR, and decodes the rest as UTF-8. It returns null only at
	 * end of stream with nothing read, so a blank line returns "".
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		if (c == -1 && b.size() == 0) {
			return null;
		}
		return b.toString("UTF-8");
	}
}
