// Stand-in for the ShareSDK sign-in and share service (plain local stand-in): only the members this app calls.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private volatile boolean valid;
	private volatile PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return valid;
	}

	public void removeAccount(boolean removeCookie) {
		valid = false;
		db.userId = null;
		db.userName = null;
		db.userIcon = null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void authorize() {
		valid = true;
	}

	public void showUser(String account) {
		Thread t = new Thread(() -> {
			db.userId = "local_" + name;
			db.userName = "本机" + name + "用户";
			db.userIcon = System.getProperty("zhijiangongyi.base", "http://app.example") + "/img/sns_" + name + ".png";
			valid = true;
			PlatformActionListener l = listener;
			if (l != null) {
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", db.userId);
				res.put("nickname", db.userName);
				l.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		}, "sharesdk-" + name);
		t.setDaemon(true);
		t.start();
	}
}
