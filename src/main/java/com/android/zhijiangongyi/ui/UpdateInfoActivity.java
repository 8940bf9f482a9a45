/*
 * Lets the signed-in user edit their nickname, city, address and avatar, with the fields
 * pre-filled from the shared UserControler.u. Tapping the avatar opens an UploadImagePopWindow,
 * which calls back click(int) to start either the camera or a cropping gallery picker; both write
 * into tempFile through imageUri. The camera result is sent on to a crop step that returns under
 * the gallery request code, so one branch of onActivityResult shows the image and marks tempFile
 * for upload. On OK, check() copies the fields into name, city and address, and upload() posts
 * them to UrlUtil.useredit. result() then replaces the stored user on success.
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
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.User;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.CircleImageView;
import com.android.zhijiangongyi.view.UploadImagePopWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

/**
 * @category  修改用户的个人信息
 *
 */
@ContentView(R.layout.user_info)
public class UpdateInfoActivity extends Activity implements UploadImagePopWindow.XclickLister,MyhttpUtil.HttpCallBack{
	//获取昵称 
	@ViewInject(R.id.name)
	private EditText viewNick;
	//获取地址
	@ViewInject(R.id.address)
	private EditText viewAddress;
	//获取所在城市
	@ViewInject(R.id.card)
	private EditText viewCity;
	//获取头像
	@ViewInject(R.id.avater)
	private CircleImageView viewAvter;
	/**
	 * Points at tempFile; assigned in clickAvater and read by both click() and onActivityResult,
	 * so it is null until the avatar has been tapped once.
	 */
	private Uri imageUri;// The Uri to store the big bitmap
	//内容的view
	@ViewInject(R.id.views)
	private LinearLayout views;
	
	/**
	 * Created anew on each avatar tap; because this activity is its XclickLister, the window's
	 * choice comes back through click(int).
	 */
	private UploadImagePopWindow upload;
	//拍照requestCode
	private int CAMERA_RESULT=100;
	//选择图片requestCode
	private int RESULT_LOAD_IMAGE = 200;
	
	/**
	 * Built once with the activity, so every camera shot or gallery crop overwrites the same file,
	 * and the last pick is the one uploaded.
	 */
	private File tempFile = new File(Common.getSDPath(), Common.getPhotoFileName());  
	private Bitmap photo;
	/**
	 * Stays null until an image result arrives; upload() sends headpic only when this is set, and
	 * check() accepts null only if the user already has a headpic.
	 */
	private File mPhotoFile;
	/**
	 * name, city and address are filled by check() and read by upload(), so they hold current
	 * input only after a check() call.
	 */
	private String address;
	private String city;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		// Injection must run before checkEditorText and init(), because the @ViewInject fields are
		// null until ViewUtils fills them and the @ContentView layout is set.
		ViewUtils.inject(this);
		Common.checkEditorText(viewNick);
		Common.checkEditorText(viewAddress);
		Common.checkEditorText(viewCity);
		init();
	}
	public void init(){
		// When no user is held in UserControler.u, every field is left empty.
		User u=UserControler.u;
		if(u!=null){
			if(StringUtil.isNotBlank(u.getUsernick())){
				viewNick.setText(u.getUsernick());
			}
			if(StringUtil.isNotBlank(u.getAddress())){
				viewAddress.setText(u.getAddress());
			}
			if(StringUtil.isNotBlank(u.getProcity())){
				viewCity.setText(u.getProcity());
			}
			// Without a stored headpic the avatar shows the app logo drawable instead.
			if(StringUtil.isNotBlank(u.getHeadpic())){
				Common.displayImage(viewAvter, this, u.getHeadpic());
			}else{
				viewAvter.setImageResource(R.drawable.logo);
			}
		}
	}
	//头像
	@OnClick(R.id.avater)
	public void clickAvater(View v){
		// imageUri must be set before the pop window can call click(), since both the camera and
		// the gallery intents pass it as EXTRA_OUTPUT.
		imageUri = Uri.fromFile(tempFile);
		upload=new UploadImagePopWindow(this,this,"请选择上传的头像");
		upload.showAtLocation(views, Gravity.CENTER,0,0);
	}
	//返回
	@OnClick(R.id.back)
	public void clickBack(View v){
		finish();
	}
	//确认
	@OnClick(R.id.ok)
	public void clickOk(View v){
		// check() must run first, since it fills the fields that upload() sends.
		if(check()){
			upload();
		}
	}
	public boolean check(){
		// Checks run in order and only the first failure is reported; for example, a blank
		// nickname with a blank city shows only the nickname toast.
		boolean ok = false;
		name=viewNick.getText().toString();
		city=viewCity.getText().toString();
		address=viewAddress.getText().toString();
		if(StringUtil.isBlank(name)){
			Common.showToast(this, "请输入您的昵称！",false);
		}else if(StringUtil.isBlank(city)){
			Common.showToast(this, "请输入您的所在城市！",false);
		}else if(StringUtil.isBlank(address)){
			Common.showToast(this, "请输入您常用的详细地址！",false);
		}else{
			// An avatar is required only when no new photo was picked and the stored user has no
			// headpic either.
			if(mPhotoFile==null&&StringUtil.isBlank(UserControler.u.getHeadpic())){
				Common.showToast(this, "请选择要上传的头像图片！",false);
			}else{
				ok=true;
			}
		}
		return ok;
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
	}
	@Override
	public void click(int type) {
		try {
			// Type 0 opens the camera; any other value opens the gallery picker.
			if (type == 0) {
				// The camera is started only when external storage is mounted, because its output
				// goes to the file behind imageUri.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent getImageByCamera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
							imageUri);
					startActivityForResult(getImageByCamera,
							CAMERA_RESULT);
				} else {
					Toast.makeText(getApplication(), "sdcard无效或没有插入!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Asks for a 5:3 crop scaled to 500x300 JPEG, written to imageUri rather than
				// returned in the intent ("return-data" false).
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT, null);
	            getImage.setType("image/*");
	            getImage.putExtra("crop", "true");
	            getImage.putExtra("aspectX", 5);
	            getImage.putExtra("aspectY", 3);
	            getImage.putExtra("outputX", 500);
	            getImage.putExtra("outputY", 300); 
	            getImage.putExtra("scale", true);
	            getImage.putExtra("return-data", false);
	            getImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	            getImage.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	            getImage.putExtra("noFaceDetection", false);
				startActivityForResult(getImage,RESULT_LOAD_IMAGE);
			}
		} catch (Exception e) {
		}
	}
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
	super.onActivityResult(requestCode, resultCode, data);   
	
	// A successful shot is handed to the crop step under RESULT_LOAD_IMAGE, so the cropped image
	// comes back through the branch below.
	if( requestCode == CAMERA_RESULT && resultCode == Activity.RESULT_OK){//拍照后返回的  
		Common.startPhotoZoom1(this, imageUri, RESULT_LOAD_IMAGE);
	
	}
	
	
	
	// Needs a non-null result intent; on success it shows the image from imageUri's path and marks
	// tempFile as the file to upload.
	if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK  &&  null != data&& null!=imageUri)   
	{   
		Common.displayImage(viewAvter, this, imageUri.getPath());
		mPhotoFile=tempFile;
	
	}
	}
	private void destoryImage() {
		if (photo != null) {
			photo.recycle();
			photo = null;
		}

	}
	public void upload(){
		// With no saved userID nothing is sent and no message is shown.
		String id= (String) SharedPreferencesUtils.getParam
				(this, "userID", "");
		if(!StringUtil.isBlank(id)){
			RequestParams params=new RequestParams();
			params.addBodyParameter("userid", id);
			if(mPhotoFile!=null){
				// The avatar goes as a file part; without a new pick the server keeps the old
				// headpic.
				params.addBodyParameter("headpic", mPhotoFile);
			}
			params.addBodyParameter("usernick", name);
			params.addBodyParameter("procity",city);
			params.addBodyParameter("address",address);
			MyhttpUtil.getIntance().post(this, params, UrlUtil.useredit, this, true);
		}
	}
	@Override
	public void result(String response, String url) {
		LG.d(LoginActivity.class,response);
		JSONObject json=JSONObject.parseObject(response);
		// Code 1 means success: the returned userInfo replaces UserControler.u and is also saved
		// raw under "user", which ViewPageActivity parses at the next start.
		if(json.getIntValue("Code")==1){
			User u=JSONObject.parseObject(json.getString("userInfo"),User.class);
			UserControler.u=u;
			SharedPreferencesUtils.setParam(
					this, "userID", u.getUserid()+"");
			SharedPreferencesUtils.setParam(
					this, "user", json.getString("userInfo"));
			SharedPreferencesUtils.setParam(
					this, "phone", u.getPhone());
			finish();
		}
		// The server's msg is shown for both success and failure; on success it runs after
		// finish().
		Common.showToast(this, json.getString("msg"),false);
	}

}
