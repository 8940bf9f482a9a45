/*
 * Collects a new activity post (text fields, an activity date, a signup deadline and six pictures)
 * and sends it with the stored user id in one request. Tapping a picture slot records the slot's
 * view id and a fresh target file, then shows the popup, whose choice comes back through click to
 * start the camera or the album picker with that file as output. onActivityResult shows the
 * returned image in the tapped slot and stores the file in files under that view id, so check and
 * upload later read each picture by id. The slot, target URI and files map are carried across
 * recreation in the saved-state bundle, and the server reply arrives in result.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.MyService;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.SquareImageViewConer1;
import com.android.zhijiangongyi.view.SquareImageViewConer2;
import com.android.zhijiangongyi.view.UploadImagePopWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The layout is set by this annotation, and the annotated view fields stay null until
 * ViewUtils.inject runs in onCreate.
 */
@ContentView(R.layout.publish_action)
public class SendActiveActivity extends Activity implements UploadImagePopWindow.XclickLister,
		MyhttpUtil.HttpCallBack {
	@ViewInject(R.id.image)
	private FrameLayout viewImage;
	@ViewInject(R.id.image1)
	private SquareImageViewConer1 viewImage1;
	@ViewInject(R.id.image2)
	private SquareImageViewConer1 viewImage2;
	@ViewInject(R.id.image3)
	private SquareImageViewConer1 viewImage3;
	@ViewInject(R.id.image4)
	private SquareImageViewConer1 viewImage4;
	@ViewInject(R.id.image5)
	private SquareImageViewConer1 viewImage5;
	@ViewInject(R.id.time)
	private TextView viewTime;
	@ViewInject(R.id.sign)
	private TextView viewSign;
	@ViewInject(R.id.info)
	private EditText viewInfo;
	@ViewInject(R.id.desc)
	private EditText viewDesc;
	@ViewInject(R.id.name)
	private EditText viewName;
	@ViewInject(R.id.address)
	private EditText viewAddress;
	@ViewInject(R.id.money)
	private EditText viewMoney;
	@ViewInject(R.id.num)
	private EditText viewNum;
	/**
	 * Created in onResume, so it exists before any slot can be tapped.
	 */
	private UploadImagePopWindow upload;
	@ViewInject(R.id.image6)
	private SquareImageViewConer2 viewImage6;
	@ViewInject(R.id.view)
	private LinearLayout views;
	/**
	 * Keys are slot view ids (R.id.upload and R.id.image1 to image5), and check requires all six.
	 * Picking again for the same slot replaces its entry, and onRestoreInstanceState replaces the
	 * whole map.
	 */
	private Map<Integer, File> files = new HashMap<Integer, File>();
	/**
	 * The file the next camera shot or crop writes to. Each slot tap replaces it, so only the
	 * latest tap's file is stored when the result returns.
	 */
	private File tempFile = new File(Common.getSDPath(),
			Common.getPhotoFileName());
	/**
	 * Request codes are 100 for the camera and 200 for the album and crop. onActivityResult
	 * compares them to tell the two flows apart.
	 */
	private int CAMERA_RESULT = 100;
	private int RESULT_LOAD_IMAGE = 200;
	/**
	 * Always built from tempFile, and every place that changes one rebuilds the other, so the URI
	 * given to the camera names the file later put into files.
	 */
	private Uri imageUri = Uri.fromFile(tempFile); // 获取文件的Uri
	private String path;
	/**
	 * View id of the last tapped slot. It picks the view to show the image in and is the key for
	 * files.
	 */
	private int id;
	/**
	 * The same intent is used to start MyService in onCreate and to stop it in onDestroy, so the
	 * service runs for this activity's lifetime.
	 */
	private Intent serviceIntent;
	/**
	 * These copies of the form text are filled by check and read by upload, so upload only sends
	 * values from a check that returned true.
	 */
	private String name;
	private String money;
	private String address;
	private String time;
	private String sign;
	private String info;
	private String desc;
	private String num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加入activity管理
		ExitManager.getInstance().addActivity(this);
		// Must run before the checkEditorText calls below, which use the injected fields.
		ViewUtils.inject(this);
		serviceIntent = new Intent(this, MyService.class);
		startService(serviceIntent);
		Common.checkEditorText(viewName);
		Common.checkEditorText(viewAddress);
		Common.checkEditorText(viewMoney);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The push library is told about pause here and about resume in onResume, as a matched
		// pair.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService(serviceIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		System.gc();
		// The popup is rebuilt on every resume. clickImage relies on it being non-null.
		upload = new UploadImagePopWindow(this, this, "");
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5,
			R.id.upload })
	public void clickImage(View view) {
		// A new target file and URI are made on every tap. The id saved below tells
		// onActivityResult which slot the result belongs to.
		tempFile = new File(Common.getSDPath(), Common.getPhotoFileName());
		imageUri = Uri.fromFile(tempFile); // 获取文件的Uri
		LG.e(SendActiveActivity.class, "path:" + imageUri.toString());
		id = view.getId();
		// The popup's choice is delivered to click(int), which then starts the camera or the
		// album.
		upload.showAtLocation(views, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app can cause this activity to be destroyed while it runs, so the target URI,
		// the tapped slot and the files picked so far are saved here. onRestoreInstanceState
		// rebuilds tempFile from the URI, and the result is still stored under the right slot.
		path = imageUri.toString();
		// The URI is saved as a string, and onRestoreInstanceState turns it back into tempFile.
		outState.putSerializable("path", path);
		outState.putInt("id", id);
		outState.putSerializable("files", (HashMap<Integer, File>) files);
		LG.e(SendActiveActivity.class, "拍照 path:" + path);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This mirrors the keys written in onSaveInstanceState. tempFile is rebuilt from the saved
		// URI string so that files.put later stores the file the camera wrote to.
		path = (String) savedInstanceState.getSerializable("path");
		id = savedInstanceState.getInt("id");
		files = (Map<Integer, File>) savedInstanceState.getSerializable("files");
		tempFile = new File(Uri.parse(path).getPath());
		imageUri = Uri.fromFile(tempFile); // 获取文件的Uri
		LG.e(SendActiveActivity.class, "拍照 path:" + imageUri);
	}

	/**
	 * 报名时间
	 * 
	 * @param view
	 */
	@OnClick({ R.id.sign })
	public void clickSign(View view) {
		// A deadline can be chosen only after an activity time is set. The picked date is kept
		// only if Common.compare(time, end) is true; otherwise a toast shows and the field is
		// unchanged.
		time = viewTime.getText().toString();
		if (StringUtil.isNotBlank(time)) {
			Common.showDateDialog(this, new Common.OnSelectListener() {

				@Override
				public void onClickYes(String end) {
					if (Common.compare(time, end)) {
						viewSign.setText(end);
					} else {
						Common.showToast(SendActiveActivity.this, "报名截止时间不能晚于活动时间",
								false);
					}

				}
			});
		} else {
			Common.showToast(this, "请选择活动时间", false);
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.time })
	public void clickTime(View view) {
		Common.showDateDialog(this, new Common.OnSelectListener() {

			@Override
			public void onClickYes(String end) {
				// Today's date is formatted as yyyy-MM-dd, and the pick is accepted only when
				// Common.compare(end, currentTime) is true.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String currentTime = format.format(new Date());
				if (Common.compare(end, currentTime)) {
					viewTime.setText(end);
				} else {
					Common.showToast(SendActiveActivity.this, "活动时间不能早于当前时间",
							false);
				}

			}
		});
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.push })
	public void clickOk(View view) {
		if (check()) {
			upload();
		}
	}

	/**
	 * 非空验证
	 * 
	 * @return
	 */
	public boolean check() {
		// All fields are read first, so upload sends exactly what was checked. Rules run in order
		// and only the first failure shows a toast; with both name and address empty, only the
		// name message appears. Money is read but never required.
		boolean flag = false;
		name = viewName.getText().toString();
		money = viewMoney.getText().toString();
		address = viewAddress.getText().toString();
		time = viewTime.getText().toString();
		sign = viewSign.getText().toString();
		info = viewInfo.getText().toString();
		desc = viewDesc.getText().toString();
		num = viewNum.getText().toString();

		if (StringUtil.isBlank(name)) {
			Common.showToast(this, "请输入活动名称", false);
		} else if (StringUtil.isBlank(address)) {
			Common.showToast(this, "请输入活动地址", false);
		} else if (StringUtil.isBlank(time)) {
			Common.showToast(this, "请选择活动时间", false);
		} else if (StringUtil.isBlank(desc)) {
			Common.showToast(this, "请输入活动简介", false);
		} else if (StringUtil.isBlank(num)) {
			Common.showToast(this, "请输入活动人数", false);
		} else if (StringUtil.isBlank(sign)) {
			Common.showToast(this, "请选择报名时间", false);
		} else if (StringUtil.isBlank(info)) {
			Common.showToast(this, "请输入活动详细", false);
		} else if (!Common.compare(time, sign)) {
			Common.showToast(this, "报名截止时间不能大于活动时间", false);
		} else if (files.get(R.id.upload) == null) {
			Common.showToast(this, "请上传活动图片", false);
		} else if (files.get(R.id.image1) == null) {
			Common.showToast(this, "请输上传活动详细图片", false);
		} else if (files.get(R.id.image2) == null) {
			Common.showToast(this, "请输上传活动详细图片", false);
		} else if (files.get(R.id.image3) == null) {
			Common.showToast(this, "请输上传活动详细图片", false);
		} else if (files.get(R.id.image4) == null) {
			Common.showToast(this, "请输上传活动详细图片", false);
		} else if (files.get(R.id.image5) == null) {
			Common.showToast(this, "请输上传活动详细图片", false);
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.back, R.id.cancel })
	public void clickBack(View view) {
		// The screen closes only when the dialog is confirmed.
		Common.showQuestionDialog(this, "退出后输入的信息将不会保存，确认退出么？",
				new Common.OnClickYesListener() {

					@Override
					public void onClickYes() {
						SendActiveActivity.this.finish();
					}

				});
	}

	public void upload() {
		// The user id comes from shared preferences with an empty default. If it is blank, nothing
		// is sent and no message is shown.
		String userId = (String) SharedPreferencesUtils.getParam(this,
				"userID", "");
		if (!StringUtil.isBlank(userId)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", userId);
			params.addBodyParameter("activeClass", "2");
			params.addBodyParameter("activeName", name);
			params.addBodyParameter("activedesc", desc);
			params.addBodyParameter("activeContent", info);
			// Each picture is attached as a file body part under its own field name, read from
			// files by slot id.
			params.addBodyParameter("activeImg", files.get(R.id.upload));
			params.addBodyParameter("img1", files.get(R.id.image1));
			params.addBodyParameter("img2", files.get(R.id.image2));
			params.addBodyParameter("img3", files.get(R.id.image3));
			params.addBodyParameter("img4", files.get(R.id.image4));
			params.addBodyParameter("img5", files.get(R.id.image5));
			params.addBodyParameter("time", time);
			params.addBodyParameter("stopTime", sign);
			params.addBodyParameter("address", address);
			params.addBodyParameter("activemoney", money);
			params.addBodyParameter("target", num);
			// The reply is delivered to result(response, url) through the HttpCallBack interface
			// this class implements.
			MyhttpUtil.getIntance().get(this, params, UrlUtil.activeadd, this,
					true);
		}
	}

	@Override
	public void click(int type) {
		try {
			// Type 0 means the camera, and any other value opens the album. If neither can be
			// started, a toast says so.
			if (type == 0) {// 拍照
				// The camera is started only when external storage is mounted, since tempFile is
				// created under Common.getSDPath().
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) { // 判断存储卡是否可以用，可用进行存储
					Intent intent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// 照相获取图片
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, CAMERA_RESULT);
				} else {
					Toast.makeText(getApplication(), "sdcard无效或没有插入!",
							Toast.LENGTH_SHORT).show();
				}
			} else { // 相册
				// The picker is asked to crop at a 5:3 ratio to 500 by 300 and to write to
				// imageUri rather than return data. These extras are read by the picker app.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 5);
				intent.putExtra("aspectY", 3);

				// outputX,outputY 是剪裁图片的宽高
				intent.putExtra("outputX", 500);
				intent.putExtra("outputY", 300);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("noFaceDetection", false);
				startActivityForResult(intent, RESULT_LOAD_IMAGE);
			}
		} catch (Exception e) {
			Common.showToast(this, "无法打开相机或相册", false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LG.e(SendActiveActivity.class, "拍照：进入");
		try {
			if (requestCode == CAMERA_RESULT && resultCode == Activity.RESULT_OK) { // 如果是调用相机拍照时
				LG.e(SendActiveActivity.class, "拍照：裁剪");
				// A successful shot is not stored yet. The file is passed to Common.startPhotoZoom
				// with the album's request code, and displaying and storing happen in the branch
				// below.
				Common.startPhotoZoom(this, imageUri, RESULT_LOAD_IMAGE);
			}
			// This branch needs a non-null data intent, but the image itself is read from
			// imageUri, the file given as output.
			if (requestCode == RESULT_LOAD_IMAGE
					&& resultCode == Activity.RESULT_OK && null != data) {
				LG.e(SendActiveActivity.class, "拍照：裁剪返回："
						+ imageUri);
				if (imageUri != null) {
					LG.e(SendActiveActivity.class, "拍照：要显示图片："
							+ imageUri + "id:" + id);
					// Slot ids other than the six cases display nothing, but the file is still
					// stored below.
					switch (id) {
					case R.id.upload:
						// The cover slot hides the placeholder frame and shows the picture in
						// viewImage6 instead.
						viewImage.setVisibility(View.GONE);
						viewImage6.setVisibility(View.VISIBLE);
						Common.displayImage(viewImage6, this, imageUri.getPath());
						break;
					case R.id.image1:
						Common.displayImage(viewImage1, this, imageUri.getPath());
						break;
					case R.id.image2:
						Common.displayImage(viewImage2, this, imageUri.getPath());
						break;
					case R.id.image3:
						Common.displayImage(viewImage3, this, imageUri.getPath());
						break;
					case R.id.image4:
						Common.displayImage(viewImage4, this, imageUri.getPath());
						break;
					case R.id.image5:
						Common.displayImage(viewImage5, this, imageUri.getPath());
						break;
					}
					// Put after the switch, so a second pick for the same slot replaces the
					// earlier file.
					files.put(id, tempFile);
				}
			}
		} catch (Exception e) {
			// Failures are only logged: no slot changes and the user sees no message.
			e.printStackTrace();
			LG.e(SendActiveActivity.class, "拍照：报错了" + imageUri + "id:"
					+ id);
		}
	}

	@Override
	public void result(String response, String url) {
		// A blank reply is ignored. Only Code 1 shows the success toast and closes the screen, and
		// any other code shows nothing.
		if (StringUtil.isNotBlank(response)) {
			LG.d(LoginActivity.class, response);
			JSONObject jb = JSONObject.parseObject(response);
			int code = jb.getIntValue("Code");
			if (1 == code) {
				Common.showToast(this, "发布成功,请等待审核！", false);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) opens the confirmation and is consumed.
		// Repeats of a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Common.showQuestionDialog(this, "退出后填写的信息将不会保存，确认退出么？",
					new Common.OnClickYesListener() {

						@Override
						public void onClickYes() {
							SendActiveActivity.this.finish();
						}

					});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
