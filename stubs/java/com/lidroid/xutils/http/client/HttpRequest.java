// Stand-in for the xUtils library (not served by any registry): only the members this app calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
