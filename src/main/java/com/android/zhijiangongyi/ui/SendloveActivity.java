/*
 * A form for publishing a love message: a name, a detail text, a cover image and five detail
 * images. Each image is taken with the camera or picked from the gallery through a popup.
 * clickImage records which slot was tapped and prepares a fresh output file. click(int) starts the
 * camera or gallery, and onActivityResult shows the image and stores its file under that slot's
 * view id. On OK, check validates everything, and upload posts it with the stored user id. result
 * closes the screen when the server answers Code 1.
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

@ContentView(R.layout.publish_love)
public class SendloveActivity extends Activity implements UploadImagePopWindow.XclickLister,MyhttpUtil.HttpCallBack{
	@ViewInject(R.id.name)
	private EditText viewName;//名称
	@ViewInject(R.id.info)
	private EditText viewInfo;//详细
	
	@ViewInject(R.id.view)
	private LinearLayout views;
	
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
	
	@ViewInject(R.id.image6)
	private SquareImageViewConer2 viewImage6;
	private String name,info;
	private UploadImagePopWindow upload;
	/**
	 * Keys are the tapped view ids: R.id.upload for the cover, R.id.image1 to R.id.image5 for
	 * details. Picking the same slot again overwrites its file, and check requires all six keys.
	 */
	private Map<Integer,File> files=new HashMap<Integer, File>();
	private File mPhotoFile;
	/**
	 * Replaced on every clickImage; the camera or crop writes its output to imageUri, and this
	 * same file is then stored in files.
	 */
	private File tempFile = new File(Common.getSDPath(), Common.getPhotoFileName());
	private Uri imageUri ;
	/**
	 * Camera and gallery both end with a RESULT_LOAD_IMAGE result, because a camera photo is
	 * handed on to cropping under that code.
	 */
	private int CAMERA_RESULT=100,RESULT_LOAD_IMAGE=200;
	/**
	 * Id of the image view tapped last; onActivityResult uses it to choose the slot for the
	 * returned image.
	 */
	private int id;
	private Intent serviceIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
		// The service's lifetime is tied to this screen: started here and stopped in onDestroy.
		serviceIntent=new Intent(this, MyService.class);
		startService(serviceIntent);
		Common.checkEditorText(viewName);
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
		// The popup is rebuilt on each resume; its choice comes back through click(int).
		upload=new UploadImagePopWindow(SendloveActivity.this, this, "");
	}
	@OnClick({R.id.upload,R.id.image1,R.id.image2,R.id.image3,
		R.id.image4,R.id.image5})
	public void clickImage(View v){
		// A new file for each pick, so files already stored for other slots keep their own images.
		tempFile = new File(Common.getSDPath(), Common.getPhotoFileName());
		imageUri = Uri.fromFile(tempFile);
		id=v.getId();
		upload.showAtLocation(views, Gravity.CENTER, 0, 0);
	}
	
	@OnClick(R.id.ok)
	public void clickOk(View v){
		if(check()){
			upload();
		}
	}
	
	/**
	 * Copies both texts into name and info, which upload sends later. It checks name, info, cover
	 * and image1 to image5 in that order and toasts only the first gap. Example: cover and image1
	 * set but image2 missing gives the detail-image toast and returns false.
	 */
	public boolean check(){
		boolean flag=false;
		name=viewName.getText().toString();
		info=viewInfo.getText().toString();
		if(StringUtil.isBlank(name)){
			Common.showToast(SendloveActivity.this, "请输入爱心消息名称", false);
		}else if(StringUtil.isBlank(info)){
			Common.showToast(SendloveActivity.this, "请输入爱心消息详细", false);
		}
	
		else if(files.get(R.id.upload)==null){
			Common.showToast(SendloveActivity.this, "请上传爱心消息图片", false);
		}else if(files.get(R.id.image1)==null){
			Common.showToast(SendloveActivity.this, "请输上传爱心消息详细图片", false);
		}else if(files.get(R.id.image2)==null){
			Common.showToast(SendloveActivity.this, "请输上传爱心消息详细图片", false);
		}else if(files.get(R.id.image3)==null){
			Common.showToast(SendloveActivity.this, "请输上传爱心消息详细图片", false);
		}else if(files.get(R.id.image4)==null){
			Common.showToast(SendloveActivity.this, "请输上传爱心消息详细图片", false);
		}else if(files.get(R.id.image5)==null){
			Common.showToast(SendloveActivity.this, "请输上传爱心消息详细图片", false);
		}else{
			flag=true;
		}
		return flag;
	}
	
	@OnClick({R.id.back,R.id.title})
	public void clickBack(View v){
		Common.showQuestionDialog(SendloveActivity.this, "退出后输入的信息将不会保存，确认退出么？", new Common.OnClickYesListener() {
			
			@Override
			public void onClickYes() {
				finish();
			}
		});
	}
	
	public void upload(){
		// With no stored userID the default "" is blank and nothing is sent or shown. activeClass
		// is fixed at "1", and the fields the form lacks go as empty strings.
		String userId=(String) SharedPreferencesUtils.getParam(SendloveActivity.this, "userID", "");
		if(!StringUtil.isBlank(userId)){
			RequestParams params=new RequestParams();
			params.addBodyParameter("userid",userId);
			params.addBodyParameter("activeClass","1");
			params.addBodyParameter("activeName",name);
			params.addBodyParameter("activedesc","");
			params.addBodyParameter("activeContent",info);
			params.addBodyParameter("activeImg",files.get(R.id.upload));
			params.addBodyParameter("img1",files.get(R.id.image1));
			params.addBodyParameter("img2",files.get(R.id.image2));
			params.addBodyParameter("img3",files.get(R.id.image3));
			params.addBodyParameter("img4",files.get(R.id.image4));
			params.addBodyParameter("img5",files.get(R.id.image5));
			params.addBodyParameter("time","");
			params.addBodyParameter("stopTime","");
			params.addBodyParameter("activemoney","");
			params.addBodyParameter("target","");
			// The server's reply arrives in result(String, String).
			MyhttpUtil.getIntance().get(this, params, UrlUtil.activeadd, this, true);
		}
	}

	@Override
	public void click(int type) {
		try{
			// Type 0 opens the camera. Any other value opens the gallery with a 5:3 crop scaled to
			// 500x300, written to imageUri.
			if(type==0){
				/**
				 * 打开照相机，准备拍照
				 */
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED )) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent,CAMERA_RESULT);
				} else {
					Toast.makeText(getApplication(), "sdcard无效或没有插入!", Toast.LENGTH_SHORT).show();
				}
			}else{
				/**
				 * 打开相册，准备相册获取图片
				 */
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 5);
				intent.putExtra("aspectY", 3);
				intent.putExtra("outputX", 500);
				intent.putExtra("outputY", 300);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("noFaceDetection", false);
				startActivityForResult(intent, RESULT_LOAD_IMAGE);
			}
		}catch(Exception e){
			Common.showToast(SendloveActivity.this, "无法打开相机或相册", false);
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera photo is sent to cropping under RESULT_LOAD_IMAGE, so it comes back into the
		// branch below like a gallery pick.
		if (requestCode == CAMERA_RESULT && resultCode == RESULT_OK) {
			Common.startPhotoZoom(SendloveActivity.this, imageUri, RESULT_LOAD_IMAGE);
		}
		
		// Only the cover slot swaps views: its placeholder frame is hidden and viewImage6 shows
		// the image.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data&&imageUri!=null) {
			switch (id) {
			case R.id.upload:
				viewImage.setVisibility(View.GONE);
				viewImage6.setVisibility(View.VISIBLE);
				Common.displayImage(viewImage6, SendloveActivity.this, imageUri.getPath());
				break;
			case R.id.image1:
				Common.displayImage(viewImage1, SendloveActivity.this, imageUri.getPath());
				break;
			case R.id.image2:
				Common.displayImage(viewImage2, SendloveActivity.this, imageUri.getPath());
				break;
			case R.id.image3:
				Common.displayImage(viewImage3, SendloveActivity.this, imageUri.getPath());
				break;
			case R.id.image4:
				Common.displayImage(viewImage4, SendloveActivity.this, imageUri.getPath());
				break;
			case R.id.image5:
				Common.displayImage(viewImage5, SendloveActivity.this, imageUri.getPath());
				break;
			default:
				break;
			}
		
			// The file is stored under id even when no case matched.
			files.put(id,tempFile);
		}
	}
	@Override
	public void result(String result, String url) {
		// A blank reply is ignored. Code 1 shows the awaiting-review message and closes the form;
		// any other code shows the server's msg and keeps the input.
		if(StringUtil.isNotBlank(result)){
			LG.d(LoginActivity.class, result);
			JSONObject json=JSONObject.parseObject(result);
			int code=json.getIntValue("Code");
			Common.showToast(SendloveActivity.this, code==1 ? "发布成功,请等待审核！" : json.getString("msg"), false);
			if(code==1){
				finish();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Only the first press is intercepted and consumed after asking for confirmation; repeat
		 // events from a held key fall through to the default handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK
                 && event.getRepeatCount() == 0) {
			 Common.showQuestionDialog(SendloveActivity.this, "退出后填写的信息将不会保存，确认退出么？", new Common.OnClickYesListener() {
				
				@Override
				public void onClickYes() {
					finish();
				}
			});
              
                 return true;
         } else {
                 return super.onKeyDown(keyCode, event);
         }
	}

}
