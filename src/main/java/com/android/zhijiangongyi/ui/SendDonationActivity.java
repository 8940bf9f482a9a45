/*
 * Collects a project's title, field, place, summary, target amount, three detail texts and four
 * images, checks them, and submits them in one request. Image picking runs through a popup:
 * clickImage records the tapped slot and a fresh target file, the popup calls click(int) to start
 * the camera or a gallery crop, and onActivityResult shows the picture in that slot and stores its
 * file in files. check fills the string fields from the editors and must pass before upload reads
 * them. The service started in onCreate is stopped in onDestroy, and both back paths ask for
 * confirmation before finishing.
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
import java.util.HashMap;
import java.util.Map;

// 发布项目
@ContentView(R.layout.publish_donation)
public class SendDonationActivity extends Activity implements
		UploadImagePopWindow.XclickLister, Common.ListDialogLister, MyhttpUtil.HttpCallBack {
	@ViewInject(R.id.view)
	private LinearLayout views;
	@ViewInject(R.id.image)
	private FrameLayout viewImage;
	@ViewInject(R.id.image6)
	private SquareImageViewConer2 viewImage6;
	@ViewInject(R.id.image1)
	private SquareImageViewConer1 viewImage1;
	@ViewInject(R.id.image2)
	private SquareImageViewConer1 viewImage2;
	@ViewInject(R.id.image3)
	private SquareImageViewConer1 viewImage3;
	@ViewInject(R.id.name)
	private EditText viewName;
	@ViewInject(R.id.address)
	private EditText viewAddress;
	@ViewInject(R.id.desc)
	private EditText viewDesc;
	@ViewInject(R.id.money)
	private EditText viewMoney;
	@ViewInject(R.id.info1)
	private EditText viewInfo1;
	@ViewInject(R.id.info2)
	private EditText viewInfo2;
	@ViewInject(R.id.info3)
	private EditText viewInfo3;
	@ViewInject(R.id.type)
	private TextView viewType;

	/**
	 * Filled only by check; upload reads these fields, so it relies on check having run just
	 * before it.
	 */
	private String name, address, desc, money, info1, info2, info3;
	private Intent serviceIntent;
	/**
	 * Chosen picture per slot, keyed by view id: R.id.upload for the cover, R.id.image1 to image3
	 * for the details. Picking again for the same slot replaces the earlier file.
	 */
	private Map<Integer, File> files = new HashMap<Integer, File>();
	/**
	 * After each clickImage this points at tempFile; the camera or crop writes there, and
	 * onActivityResult reads its path.
	 */
	private Uri imageUri;
	private File tempFile = new File(Common.getSDPath(),
			Common.getPhotoFileName());
	/**
	 * Request codes. RESULT_LOAD_IMAGE serves both the gallery crop and the crop started after a
	 * camera shot, so both paths end in the same branch of onActivityResult.
	 */
	private int CAMERA_RESULT = 100;
	private int RESULT_LOAD_IMAGE = 200;
	private UploadImagePopWindow upload;
	/**
	 * id is the view id of the slot being filled. type is the chosen list index, where -1 means
	 * nothing chosen yet, which check rejects.
	 */
	private int id, type = -1;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
		serviceIntent = new Intent(this, MyService.class);
		startService(serviceIntent);
		Common.checkEditorText(viewName);
		Common.checkEditorText(viewAddress);
		Common.checkEditorText(viewMoney);
		// The popup reports the camera or gallery choice back through click(int).
		upload = new UploadImagePopWindow(this, this, "");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService(serviceIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		System.gc();
	}

	@OnClick({ R.id.upload, R.id.image1, R.id.image2, R.id.image3 })
	public void clickImage(View view) {
		// A new file for each tap, so each slot keeps its own file; with one shared file every
		// entry in files would point at the last picture.
		tempFile = new File(Common.getSDPath(), Common.getPhotoFileName());
		imageUri = Uri.fromFile(tempFile);
		// Kept until onActivityResult, which uses it to pick the view that shows the picture and
		// the key it is stored under.
		id = view.getId();
		upload.showAtLocation(views, Gravity.CENTER, 0, 0);
	}

	@OnClick(R.id.type)
	public void clickType(View view) {
		String[] str = getResources().getStringArray(R.array.type);
		// The choice comes back through click(int, String), whose position is the index into
		// R.array.type.
		Common.showListDialog(this, str, -1, "", this);
	}

	/**
	 * Reads every editor into the fields, then tests them in a fixed order and shows a toast for
	 * the first missing item only. Returns true only when all texts are non-blank, a field is
	 * chosen and all four images are present.
	 */
	public boolean check() {
		boolean flag = false;
		name = viewName.getText().toString();
		address = viewAddress.getText().toString();
		desc = viewDesc.getText().toString();
		money = viewMoney.getText().toString();
		info1 = viewInfo1.getText().toString();
		info2 = viewInfo2.getText().toString();
		info3 = viewInfo3.getText().toString();
		if (StringUtil.isBlank(name)) { // 项目名称
			Common.showToast(this, "请填写项目名称", false);
		} else if (type == -1) { // 项目领域
			Common.showToast(this, "请选择项目领域", false);
		} else if (StringUtil.isBlank(address)) { // 项目地点
			Common.showToast(this, "请填写项目地点", false);
		}  else if (StringUtil.isBlank(desc)) { // 项目简介
			Common.showToast(this, "请填写项目简介", false);
		} else if (StringUtil.isBlank(money)) { // 目标捐赠金额
			Common.showToast(this, "请填写目标捐赠金额", false);
		} else if (StringUtil.isBlank(info1)) { // 项目详细
			Common.showToast(this, "请将三项项目详细填写完整", false);
		} else if (StringUtil.isBlank(info2)) { // 项目详细
			Common.showToast(this, "请将三项项目详细填写完整", false);
		} else if (StringUtil.isBlank(info3)) { // 项目详细
			Common.showToast(this, "请将三项项目详细填写完整", false);
		} else if (files.get(R.id.upload) == null) {
			Common.showToast(this, "请添加项目图片", false);
		} else if (files.get(R.id.image1) == null) {
			Common.showToast(this, "请将三项项目图片添加完整", false);
		} else if (files.get(R.id.image2) == null) {
			Common.showToast(this, "请将三项项目图片添加完整", false);
		} else if (files.get(R.id.image3) == null) {
			Common.showToast(this, "请将三项项目图片添加完整", false);
		} else {
			flag = true;
		}
		return flag;
	}

	@OnClick(R.id.ok)
	public void clickOk(View view) {
		if (check()) {
			upload();
		}
	}

	@OnClick({ R.id.back, R.id.title })
	public void clickBack(View view) {
		Common.showQuestionDialog(this, "退出后填写的信息将不会保存，确认退出么？",
				new Common.OnClickYesListener() {
					@Override
					public void onClickYes() {
						finish();
					}
				});
	}

	public void upload() {
		// With no stored user id nothing is sent and no message is shown.
		String userId = (String) SharedPreferencesUtils.getParam(this, "userID","");
		if(StringUtil.isNotBlank(userId)){
			RequestParams params = new RequestParams();
			params.addBodyParameter("productTitle", name);									//项目名称
			params.addBodyParameter("productImg", files.get(R.id.upload));					//项目图片(封面)
			// Sent as a decimal string, so position 2 becomes "2".
			params.addBodyParameter("class", type + "");										//项目分类
			params.addBodyParameter("address", address);									//项目地址
			params.addBodyParameter("productdesc", desc);									//项目简要描述
			params.addBodyParameter("productMoney", money);									//捐赠目标金额
			params.addBodyParameter("productContent", info1);
			params.addBodyParameter("productContent2", info2);
			params.addBodyParameter("productContent3", info3);
			params.addBodyParameter("img1", files.get(R.id.image1));						//项目详情图1
			params.addBodyParameter("img2", files.get(R.id.image2));						//项目详情图2
			params.addBodyParameter("img3", files.get(R.id.image3));						//项目详情图3
			params.addBodyParameter("userid", userId);										//用户ID
			// The reply arrives in result(String, String).
			MyhttpUtil.getIntance().get(this, params, UrlUtil.productadd, this, true);
		}
	}

	@Override
	public void click(int choice) {
		try {
			if (choice == 0) {// 拍照
				// The camera writes to a file under the storage path, so it is only started when
				// external storage is mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 用来执行拍摄动作
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定保存位置
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					// 进入拍摄状态
					startActivityForResult(intent, CAMERA_RESULT);
				} else {
					Toast.makeText(getApplication(), "sdcard无效或没有插入!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Asks the gallery to crop at 5:3 and write a 500 by 300 JPEG into imageUri
				// instead of returning the image in the intent.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 5);
				intent.putExtra("aspectY", 3);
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
		// The camera shot goes to Common.startPhotoZoom with RESULT_LOAD_IMAGE, so the cropped
		// picture returns through the next branch.
		if (requestCode == CAMERA_RESULT && resultCode == RESULT_OK) {
			Common.startPhotoZoom(this, imageUri, RESULT_LOAD_IMAGE);
		}
		// A result without a data intent is ignored and no file is recorded for the slot.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			if (imageUri != null) {
				try {
					if (id == R.id.upload) {
						// On the first cover pick the placeholder frame is hidden and the image
						// view shown in its place.
						viewImage.setVisibility(View.GONE);
						viewImage6.setVisibility(View.VISIBLE);
						Common.displayImage(viewImage6, this, imageUri.getPath());
					} else if (id == R.id.image1) {
						Common.displayImage(viewImage1, this, imageUri.getPath());
					} else if (id == R.id.image2) {
						Common.displayImage(viewImage2, this, imageUri.getPath());
					} else if (id == R.id.image3) {
						Common.displayImage(viewImage3, this, imageUri.getPath());
					}
					// Stored only after display; if display throws, the slot stays empty and check
					// will still ask for it.
					files.put(id, tempFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void click(int position, String result) {
		// position indexes the list shown in clickType; it is sent later as the class value.
		type = position;
		viewType.setText(result);
	}

	@Override
	public void result(String result, String url) {
		// Only Code 1 counts as success, giving a toast and finishing; a blank reply or any other
		// code leaves the form open without a message.
		if (StringUtil.isNotBlank(result)) {
			LG.d(LoginActivity.class, result);
			JSONObject json = JSONObject.parseObject(result);
			int code = json.getIntValue("Code");
			if (code == 1) {
				Common.showToast(this, "发布成功,请等待审核！", false);
				finish();
			}
		}
	}

	// 捕捉返回事件按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Common.showQuestionDialog(this, "退出后填写的信息将不会保存，确认退出么？",
					new Common.OnClickYesListener() {
						@Override
						public void onClickYes() {
							finish();
						}
					});
			// Consumes the first press so the screen only closes after confirmation; repeats from
			// a held key fall through to default handling.
			return true;
		} else {
			// 如果不是back键正常响应
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Adds nothing to the default state saving, so files, type, id and imageUri are not put
		// into the bundle.
		super.onSaveInstanceState(outState);
	}

}
