/*
 * Sends requests to the app's server endpoints and passes each parsed reply to an HttpCallBack,
 * together with the URL it came from. get, getPay and post first check connectivity, then post
 * through xUtils, which reports back asynchronously. They show a loading indicator and hand the
 * callback the body re-serialized as JSON. pay builds an XML body from a map and sends it over
 * HttpURLConnection on the calling thread, so it blocks until the reply is read. It flattens the
 * XML reply into a JSON object for the callback. For the activeinfo, goodsinfo and productinfo
 * URLs, the shared Handler and close runnable delay hiding the indicator by one second.
 */
package com.android.zhijiangongyi.http;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.DvAppUtil;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyhttpUtil {
	private static HttpUtils http;
	private static MyhttpUtil mHttp;

	/**
	 * Lazily creates the shared 10-second-timeout client and the singleton. The settings are
	 * reapplied on every call: cache expiry 0 so responses are not reused, 10 request threads and
	 * UTF-8 response text.
	 */
	public static MyhttpUtil getIntance() {
		if (http == null) {
			http = new HttpUtils(10 * 1000);
		}
		if (mHttp == null) {
			mHttp = new MyhttpUtil();
		}
		http.configCurrentHttpCacheExpiry(0L);
		http.configDefaultHttpCacheExpiry(0L);
		http.configRequestThreadPoolSize(10);
		http.configResponseTextCharset("utf-8");
		return mHttp;
	}

	public interface HttpCallBack {
		void result(String result, String url);
	}

	private HttpCallBack call;

	/**
	 * Sends the request as an HTTP POST. When the network is unavailable, only the hint dialog is
	 * shown and nothing is sent.
	 */
	public void get(final Context ctx, RequestParams params, final String url,
			final HttpCallBack call, final boolean isLoading) {
		if (!DvAppUtil.isNetworkAvailable(ctx)) {
			Common.showHintDialog(ctx, "网络未连接！");
		} else {
			this.call = call;
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				public void onStart() {
					// Detail pages (activeinfo, goodsinfo, productinfo) get the full-screen
					// showLoadingLay variant, other URLs get showLoading, and with isLoading false
					// nothing is shown.
					if (isLoading && (UrlUtil.activeinfo.equals(url)||UrlUtil.goodsinfo.equals(url)||UrlUtil.productinfo.equals(url) )) {
						Common.showLoadingLay(ctx);
					} else if (isLoading) {
						Common.showLoading(ctx);
					}
					super.onStart();
				}

				// On failure the indicator is hidden but the callback is not invoked, so callers
				// get no result at all.
				public void onFailure(HttpException error, String msg) {
					Common.cancelLoading();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Detail URLs close the indicator after a one-second delay even when isLoading
					// was false; other URLs close it at once, and only if they opened it.
					if (UrlUtil.activeinfo.equals(url) || UrlUtil.goodsinfo.equals(url)||UrlUtil.productinfo.equals(url) ) {
						h.postDelayed(close, 1000);
					} else if (isLoading) {
						Common.cancelLoading();
					}
					LG.d(MyhttpUtil.class, url + "-" + responseInfo.result);
					// A blank body skips the callback. A body that fails to parse as a JSON object
					// throws into the catch, so the callback is skipped there too.
					if (StringUtil.isNotBlank(responseInfo.result)) {
						try {
							JSONObject j = JSONObject.parseObject(responseInfo.result);
							call.result(j.toJSONString(), url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	public void getPay(final Context ctx, RequestParams params, final String url,
			final HttpCallBack call, final boolean isLoading) {
		if (!DvAppUtil.isNetworkAvailable(ctx)) {
			Common.showHintDialog(ctx, "网络未连接！");
		} else {
			this.call = call;
			// Differs from get only in marking the request body as application/xml.
			params.setContentType("application/xml");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				public void onStart() {
					if (isLoading && (UrlUtil.activeinfo.equals(url)||UrlUtil.goodsinfo.equals(url)||UrlUtil.productinfo.equals(url) )) {
						Common.showLoadingLay(ctx);
					} else if (isLoading) {
						Common.showLoading(ctx);
					}
					super.onStart();
				}

				public void onFailure(HttpException error, String msg) {
					Common.cancelLoading();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (UrlUtil.activeinfo.equals(url) || UrlUtil.goodsinfo.equals(url)||UrlUtil.productinfo.equals(url) ) {
						h.postDelayed(close, 1000);
					} else if (isLoading) {
						Common.cancelLoading();
					}
					LG.d(MyhttpUtil.class, url + "-" + responseInfo.result);
					if (StringUtil.isNotBlank(responseInfo.result)) {
						try {
							JSONObject j = JSONObject.parseObject(responseInfo.result);
							call.result(j.toJSONString(), url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	public void post(final Context ctx, RequestParams params, final String url,
			final HttpCallBack call, final boolean isLoading) {
		if (!DvAppUtil.isNetworkAvailable(ctx)) {
			Common.showHintDialog(ctx, "网络未连接！");
		} else {
			this.call = call;
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				public void onStart() {
					// Unlike get, any URL uses showLoadingLay when isLoading is set.
					if (isLoading) {
						Common.showLoadingLay(ctx);
					}
					super.onStart();
				}

				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (UrlUtil.activeinfo.equals(url) || UrlUtil.goodsinfo.equals(url)||UrlUtil.productinfo.equals(url) ) {
						h.postDelayed(close, 1000);
					} else if (isLoading) {
						Common.cancelLoading();
					}
					LG.d(MyhttpUtil.class, url + "-" + responseInfo.result);
					if (StringUtil.isNotBlank(responseInfo.result)) {
						try {
							JSONObject j = JSONObject.parseObject(responseInfo.result);
							call.result(j.toJSONString(), url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				public void onFailure(HttpException error, String msg) {
					Common.cancelLoading();
				}
			});
		}
	}

	public static void pay(String reqUrl, Map<String, String> paramsMap, HttpCallBack call) {
		// Keys are written as raw tag names and values are escaped, in keySet order; e.g.
		// {"a":"x<y"} becomes <xml><a>x&lt;y</a></xml>.
		StringBuilder parmas = new StringBuilder();
		parmas.append("<xml>");
		for (String key : paramsMap.keySet()) {
			parmas.append("<" + key + ">" + escapeXml(paramsMap.get(key)) + "</" + key + ">");
		}
		parmas.append("</xml>");
		try {
			byte[] xmlbyte = parmas.toString().getBytes("UTF-8");
			URL url = new URL(reqUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			// The length is taken from the UTF-8 bytes, not the character count, because
			// multi-byte characters make these differ.
			urlConnection.setRequestProperty("Content-Length", String.valueOf(xmlbyte.length));
			urlConnection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			urlConnection.setRequestProperty("X-ClientType", "2");
			urlConnection.getOutputStream().write(xmlbyte);
			urlConnection.getOutputStream().flush();
			urlConnection.getOutputStream().close();
			// Any non-200 status throws, and the outer catch swallows it, so the callback is not
			// called.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConnection.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int l;
				while ((l = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, l);
				}
				@SuppressWarnings("unused")
				String xml = "<?xml version=\"1.0 \" encoding=\"UTF-8\" ?>"+ outStream.toString("UTF-8");
				outStream.close();
				// Each start tag except the root becomes a JSON string entry:
				// <xml><a>1</a><b>2</b></xml> gives {"a":"1","b":"2"}. A repeated tag overwrites
				// the earlier value, and a nested element makes nextText throw, which skips the
				// callback.
				XmlPullParser xpp = Xml.newPullParser();
				try {
					xpp.setInput(new ByteArrayInputStream(outStream.toString("UTF-8").getBytes()), "UTF-8");
					int type = xpp.getEventType();
					JSONObject json = new JSONObject();
					while (type != XmlPullParser.END_DOCUMENT) {
						switch (type) {
						case XmlPullParser.START_TAG:
							String name = xpp.getName();
							if (!name.equalsIgnoreCase("xml")) {
								json.put(name, xpp.nextText());
							}
							break;
						}
						type = xpp.next();
					}
					call.result(json.toJSONString(), reqUrl);
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				throw new RuntimeException("请求url失败");
			}
		} catch (Exception e) {
		}
		return;
	}

	// Escapes element text so parameter values cannot alter the request XML
	private static String escapeXml(String value) {
		// A null value becomes the text "null". The ampersand is replaced first so that the
		// entities added afterwards are not escaped again; e.g. "a&<b" becomes "a&amp;&lt;b".
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Created when the singleton is constructed, it binds to that thread's Looper, so getIntance
	 * must first run on a thread that has one.
	 */
	private Handler h = new Handler();
	
	/**
	 * One instance is shared, so each delayed post runs cancelLoading on its own.
	 */
	private Runnable close = new Runnable() {
		@Override
		public void run() {
			Common.cancelLoading();
		}
	};
}
