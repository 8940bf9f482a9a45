/*
 * Shows one donation project's detail screen and drives everything on it. The project id comes
 * from the "projectID" shared preference, and getIndex and getMore request the project details and
 * the first page of comments. Every server reply comes back through result, which dispatches on
 * the request URL to fill the views, append comments, award coins or confirm a donation. The
 * sponsor video runs from clickVideo through startShowVideo and the delayToStartPlay handler to
 * onPrepared, and onCompletion reports the watch through playVideo. Donations start in clickPay
 * and end in giveMoney, reached either from paySuccess or from the "payCode" preference polled
 * every 500 ms by run while the screen is resumed.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.LinearLayoutMessageAdapter;
import com.android.zhijiangongyi.apliy.ApiyPay;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.DisplayUtil;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.video.C;
import com.android.zhijiangongyi.video.HttpGetProxy;
import com.android.zhijiangongyi.video.MyVideoView;
import com.android.zhijiangongyi.video.Utils;
import com.android.zhijiangongyi.view.CommentPopWindow;
import com.android.zhijiangongyi.view.GoldPopWindow;
import com.android.zhijiangongyi.view.PayPopWindow;
import com.android.zhijiangongyi.view.SquareImageViewConer2;
import com.android.zhijiangongyi.view.CircleImageView;
import com.android.zhijiangongyi.wxpay.WxPay;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.math.BigDecimal;

@ContentView(R.layout.project_info)
public class ProjectInfoActivity extends Activity implements PayPopWindow.MyLister, MyhttpUtil.HttpCallBack,
        CommentPopWindow.SendLister, ApiyPay.PayCallBack, LinearLayoutMessageAdapter.MessageCallBack {

    @ViewInject(R.id.xListView1)
    private LinearLayout viewList;
    @ViewInject(R.id.info)
    private TextView viewInfo;
    @ViewInject(R.id.info1)
    private TextView viewInfo1;
    @ViewInject(R.id.info2)
    private TextView viewInfo2;
    @ViewInject(R.id.imge1)
    private SquareImageViewConer2 viewImg1;
    @ViewInject(R.id.imge2)
    private SquareImageViewConer2 viewImg2;
    @ViewInject(R.id.imge3)
    private SquareImageViewConer2 viewImg3;
    @ViewInject(R.id.message_num)
    private TextView viewMessageNum;
    @ViewInject(R.id.city)
    private TextView viewCity;
    @ViewInject(R.id.time)
    private TextView viewTime;
    @ViewInject(R.id.money)
    private TextView viewMoney;
    @ViewInject(R.id.username)
    private TextView viewName;
    @ViewInject(R.id.image)
    private SquareImageViewConer2 viewImg;
    @ViewInject(R.id.title)
    private TextView viewTitle;
    @ViewInject(R.id.videoView)
    private FrameLayout lay;
    @ViewInject(R.id.progressBar1)
    private ProgressBar viewBar;
    @ViewInject(R.id.view)
    private RelativeLayout views;
    @ViewInject(R.id.videoView1)
    private MyVideoView viewVideo;
    @ViewInject(R.id.bottom)
    private LinearLayout buttom;
    @ViewInject(R.id.avater_list)
    private LinearLayout viewGroups;
    @ViewInject(R.id.contribution_off)
    private RelativeLayout signOff;
    @ViewInject(R.id.contribution)
    private RelativeLayout signOn;
    @ViewInject(R.id.already_donated)
    private TextView viewDonated;
    @ViewInject(R.id.tips)
    private TextView viewTips;
    @ViewInject(R.id.sv)
    private ScrollView sv;
    @ViewInject(R.id.loading)
    private ImageView loading;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout load_lay;
    @ViewInject(R.id.video_progress)
    private ProgressBar vieoLoad;
    @ViewInject(R.id.videoImage)
    private FrameLayout videpImage;
    @ViewInject(R.id.videoPlay)
    private ImageView videoPlay;
    @ViewInject(R.id.already_help)
    private TextView viewHelp;
    @ViewInject(R.id.lable)
    private TextView viewLable;
    /**
     * Created anew on each clickPay; the chosen amount and method come back through click.
     */
    private PayPopWindow popPay;
    /**
     * Null until the productinfo reply reaches initView, so clickShare checks it, while click
     * reads it directly.
     */
    private JSONObject productDetail;
    /**
     * Read from the "state" intent extra; 1 hides the bottom bar, and any other value, including
     * the default -1, leaves it shown.
     */
    private int type = -1;
    private LinearLayoutMessageAdapter adp;
    /**
     * Replaced by the reply for page 1 and appended to for later pages, so it holds every comment
     * loaded so far.
     */
    private JSONArray messageList = new JSONArray();
    /**
     * One-based comment page sent as "p"; the touch listener raises it at the bottom of the
     * scroll, and a successful comment resets it to 1.
     */
    private int page = 1;
    private CommentPopWindow comment;
    /**
     * "0" makes a new comment top-level; callback sets it to the id of the comment being replied
     * to.
     */
    private String parentid = "0";
    private String projectID;
    /**
     * Scratch value used first for the amount raised and then for the donor count in initView.
     */
    private String num;
    /**
     * Amount chosen in the pay window, kept here so giveMoney can send it once payment completes.
     */
    private String money;
    /**
     * The "companyid" from the project's company object, sent back by playVideo so the server can
     * credit this video.
     */
    private int videoId;
    /**
     * True only between onPrepared and onCompletion; it blocks a second start in clickVideo and
     * makes back navigation ask for confirmation.
     */
    private boolean isPlay = false;
    private RotateAnimation refreshingAnimation;
    private MediaController mediaController;
    /**
     * Stays empty unless initView finds a company URL that is non-blank and not just UrlUtil.base,
     * and clickVideo ignores both of those cases.
     */
    private String videoUrl = "";
    private HttpGetProxy proxy;
    /**
     * With this false, startShowVideo skips the proxy and posts the play message with no delay.
     */
    private boolean enablePrebuffer = false;
    /**
     * Milliseconds to wait before setting the video path when prebuffering is on.
     */
    private long waittime = 8000;
    /**
     * Set when the path is handed to the video view so onPrepared can log how long the first
     * buffering took.
     */
    private long startTimeMills;
    private GoldPopWindow popGold;

    /**
     * Views must be injected before any of them is touched, so the inject call has to stay ahead
     * of the setup below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        ViewUtils.inject(this);
        viewList.setFocusable(false);
        messageList = new JSONArray();
        viewVideo.setFocusable(false);
        type = getIntent().getIntExtra("state", -1);
        if (type == 1) {
            buttom.setVisibility(View.GONE);
        }
        viewList.setFocusable(false);
        lay.setDrawingCacheEnabled(false);
        // Asks the ScrollView not to intercept gestures that start on the comment list, and
        // returns false so the list still handles the touch itself.
        viewList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sv.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        sv.smoothScrollTo(0, 20);
        // This listener triggers the next comment page when a drag ends at the bottom of the
        // content.
        sv.setOnTouchListener(new TouchListenerImpl());
        // The buffer directory is created first so that clearing old cache files has a directory
        // to work on.
        new File(C.getBufferDir()).mkdirs();
        Utils.clearCacheFile(C.getBufferDir());

        // creating a media controller
        mediaController = new MediaController(this);
        viewVideo.setMediaController(mediaController);
        viewVideo.setOnPreparedListener(mOnPreparedListener);
        viewVideo.setOnCompletionListener(completionListener);
        // Two independent requests; their replies can arrive in either order because result
        // handles each URL separately.
        getIndex();
        getMore();
    }

    /**
     * The pay-polling runnable is posted on delayToStartPlay, so clearing that handler stops both
     * the polling and any pending video start; onResume posts the polling again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        delayToStartPlay.removeCallbacksAndMessages(null);
        showController.removeCallbacksAndMessages(null);
        System.gc();
    }

    /**
     * A watch is only credited when onCompletion calls playVideo, so leaving mid-play asks first
     * and forfeits the coins.
     */
    @OnClick(R.id.code)
    public void clickBack(View v) {
        delayToStartPlay.removeCallbacksAndMessages(null);
        showController.removeCallbacksAndMessages(null);
        if (isPlay) {
            Common.showQuestionDialog(this, "您的爱心广告还没有看完，现在退出不能获得该广告的公益币，确定退出么？", new Common.OnClickYesListener() {

                @Override
                public void onClickYes() {
                    viewVideo.stopPlayback();
                    finish();
                    System.gc();
                }
            });
        } else {
            finish();
            System.gc();
            viewVideo.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Starts the 500 ms polling of "payCode" that completes a donation made while this screen
        // was in the background.
        delayToStartPlay.post(run);
    }

    @OnClick(R.id.weixinhao)
    private void clickEditor(View v) {
        // Reset so the comment goes to the project owner and not as a reply to the last comment
        // answered.
        parentid = "0";
        showPopComment("@楼主");
    }

    @OnClick(R.id.progress)
    public void clickProgress(View v) {
        startActivity(new Intent(this, ProjectProgressActivity.class));
    }

    @OnClick(R.id.share)
    public void clickShare(View v) {
        final OnekeyShare oks = new OnekeyShare();
        String url = UrlUtil.base + "/Share/productinfo/productid/" + projectID;
        oks.setTitleUrl(url);
        oks.setText(viewTitle.getText().toString());
        oks.setUrl(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        // Falls back to a fixed image on the server when the details have not loaded or have no
        // product image.
        if (productDetail != null && StringUtil.isNotBlank(productDetail.getString("productImg"))) {
            oks.setImageUrl(productDetail.getString("productImg"));
        } else {
            oks.setImageUrl(UrlUtil.base + "/statics/admin/images/180.png");
        }
        oks.show(this);
    }

    /**
     * The no-argument handlers are created on the main thread, so startShowVideo can run on this
     * worker thread and still have the video path set on the UI thread.
     */
    @OnClick(R.id.videoPlay)
    public void clickVideo(View v) {
        if (!isPlay && !UrlUtil.base.equals(videoUrl) && StringUtil.isNotBlank(videoUrl)) {
            viewVideo.setFocusable(false);
            videoPlay.setVisibility(View.GONE);
            vieoLoad.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    startShowVideo();
                }
            }).start();
        }
    }

    @OnClick(R.id.signup)
    public void clickPay(View v) {
        // This activity is passed as the listener, so the window's choice comes back through
        // click.
        popPay = new PayPopWindow(this, this, "0", true, 3);
        popPay.showAtLocation(views, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Does nothing if no project id is stored; the reply is handled in result under
     * UrlUtil.productinfo.
     */
    public void getIndex() {
        String id = (String) SharedPreferencesUtils.getParam(this, "projectID", "");
        if (!StringUtil.isBlank(id)) {
            projectID = id;
            RequestParams params = new RequestParams();
            params.addBodyParameter("productid", id);
            MyhttpUtil.getIntance().post(this, params, UrlUtil.productinfo, this, true);
        }
    }

    /**
     * Sent only for a logged-in user, since the server needs the user id to award coins for this
     * project's video.
     */
    public void playVideo() {
        String id = (String) SharedPreferencesUtils.getParam(this, "userID", "");
        String pro = (String) SharedPreferencesUtils.getParam(this, "projectID", "");
        if (!StringUtil.isBlank(id)) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", id);
            params.addBodyParameter("productid", pro);
            params.addBodyParameter("companyid", videoId + "");
            MyhttpUtil.getIntance().get(this, params, UrlUtil.watchvideo, this, true);
        }
    }

    /**
     * Requests the page held in page; result decides whether to replace or append based on that
     * same value.
     */
    public void getMore() {
        String id = (String) SharedPreferencesUtils.getParam(this, "projectID", "");
        if (!StringUtil.isBlank(id)) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("productid", id);
            params.addBodyParameter("p", page + "");
            MyhttpUtil.getIntance().get(this, params, UrlUtil.evaluationlist, this, false);
        }
    }

    /**
     * Sends parentid, so the same request posts a top-level comment or a reply, depending on how
     * the comment window was opened.
     */
    public void comment(String content) {
        String id = (String) SharedPreferencesUtils.getParam(this, "projectID", "");
        String uid = (String) SharedPreferencesUtils.getParam(this, "userID", "");
        if (!StringUtil.isBlank(id)) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("productid", id);
            params.addBodyParameter("userid", uid);
            params.addBodyParameter("parentid", parentid);
            params.addBodyParameter("content", content);
            MyhttpUtil.getIntance().get(this, params, UrlUtil.evaluation, this, false);
        }
    }

    /**
     * Payment method sent to the server with the donation: 1 when click chose ApiyPay, 2 for
     * WxPay.
     */
    private int state;

    /**
     * Uses money and state set earlier by click, so it must run only after a pay choice has been
     * made.
     */
    public void giveMoney() {
        String id = (String) SharedPreferencesUtils.getParam(this, "projectID", "");
        String uid = (String) SharedPreferencesUtils.getParam(this, "userID", "");
        if (!StringUtil.isBlank(id)) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("productid", id);
            params.addBodyParameter("userid", uid);
            params.addBodyParameter("money", money);
            params.addBodyParameter("state", state + "");
            MyhttpUtil.getIntance().get(this, params, UrlUtil.giftmoney, this, false);
        }
    }

    public void initView(JSONObject json) {
        productDetail = json;
        Common.displayImage(viewImg, this, json.getString("productImg"));
        // The percentage is computed only when at least one amount is present; otherwise the label
        // shows 0%.
        if (StringUtil.isNotBlank(productDetail.getString("money")) || StringUtil.isNotBlank(productDetail.getString("productMoney"))) {
            viewLable.setText(
                    Common.getProgrss(productDetail.getDoubleValue("money"), productDetail.getDoubleValue("productMoney")) + "%");
        } else {
            viewLable.setText("0%");
        }
        num = productDetail.getString("money");
        if (!StringUtil.isNotBlank(num)) {
            num = "0";
        }
        viewDonated.setText(Html.fromHtml(getResources().getString(R.string.alredy_money, num)));
        num = productDetail.getString("count");
        if (!StringUtil.isNotBlank(num)) {
            num = "0";
        }
        viewHelp.setText(Html.fromHtml(getResources().getString(R.string.alredy_people, num)));

        if (StringUtil.isNotBlank(productDetail.getString("productMoney"))) {
            viewMoney.setText(productDetail.getString("productMoney") + "元");
        } else {
            viewMoney.setText("0元");
        }
        if (StringUtil.isNotBlank(productDetail.getString("productMoney"))) {
            // The bar works in hundredths of a yuan, so 0.29 times 100, which the double gives as
            // 28.999999999999996, is rounded half-up to 29 instead of being truncated to 28.
            BigDecimal maxValue = new BigDecimal(productDetail.getDoubleValue("productMoney") * 100).setScale(0,
                    BigDecimal.ROUND_HALF_UP);
            viewBar.setMax(maxValue.intValue());
        } else {
            viewBar.setMax(0);
        }
        BigDecimal progressValue = new BigDecimal(productDetail.getDoubleValue("money") * 100).setScale(0,
                BigDecimal.ROUND_HALF_UP);
        viewBar.setProgress(progressValue.intValue());
        JSONArray pic = json.getJSONArray("headpic");
        viewGroups.removeAllViews();
        // Avatars are 30 dp, but wp counts 30 per avatar against the screen width w in pixels;
        // with w = 720, wp values 30 through 690 pass the check against 700, so at most 23 avatars
        // are added and the loop skips the rest.
        int width = DisplayUtil.dip2px(30, this);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int w = wm.getDefaultDisplay().getWidth();
        int wp = 30;
        if (pic != null) {
            try {
                int psize = pic.size();
                for (int i = 0; i < psize; i++) {
                    if (wp < w - 20) {
                        JSONObject s = pic.getJSONObject(i);
                        CircleImageView yuanImage = new CircleImageView(this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                        params.setMargins(5, 5, 5, 5);
                        yuanImage.setLayoutParams(params);
                        Common.displayImage(yuanImage, this, s.getString("headpic"));
                        viewGroups.addView(yuanImage);
                        wp += 30;
                    }
                }
            } catch (Exception e) {
            }
        }
        viewTitle.setText(productDetail.getString("productTitle"));
        viewTime.setText(productDetail.getString("creatTime"));
        viewName.setText(productDetail.getString("usernick"));
        viewCity.setText(productDetail.getString("address"));
        viewInfo.setText(productDetail.getString("productContent"));
        viewInfo1.setText(productDetail.getString("productContent2"));
        viewInfo2.setText(productDetail.getString("productContent3"));
        // An image field equal to just UrlUtil.base means no image, and that slot is hidden.
        if (!UrlUtil.base.equals(json.getString("img1"))) {
            Common.displayImage(viewImg1, this, json.getString("img1"));
        } else {
            viewImg1.setVisibility(View.GONE);
        }
        if (!UrlUtil.base.equals(json.getString("img2"))) {
            Common.displayImage(viewImg2, this, json.getString("img2"));
        } else {
            viewImg2.setVisibility(View.GONE);
        }
        if (!UrlUtil.base.equals(json.getString("img3"))) {
            Common.displayImage(viewImg3, this, json.getString("img3"));
        } else {
            viewImg3.setVisibility(View.GONE);
        }
        // State 5 shows the alternative contribution block in place of the normal one.
        if (json.getIntValue("state") == 5) {
            signOn.setVisibility(View.GONE);
            signOff.setVisibility(View.VISIBLE);
        } else {
            signOn.setVisibility(View.VISIBLE);
            signOff.setVisibility(View.GONE);
        }
        viewTips.setText(Html.fromHtml(getResources().getString(R.string.tips)));
        // The video id is always taken, but the URL only when usable, so a project without a video
        // leaves videoUrl empty and clickVideo does nothing.
        JSONObject video = productDetail.getJSONObject("company");
        if (!UrlUtil.base.equals(video.getString("url")) && StringUtil.isNotBlank(video.getString("url"))) {
            videoUrl = video.getString("url");
        }
        videoId = video.getIntValue("companyid");
    }

    public void showPopComment(String title) {
        comment = new CommentPopWindow(this, this, title);
        comment.showAtLocation(views, Gravity.CENTER, 0, 0);
    }

    /**
     * Pay 0 uses ApiyPay, which reports back through paySuccess; any other value uses WxPay, which
     * is given no callback here, so that path depends on the "payCode" polling in run.
     */
    @Override
    public void click(String string, int pay) {
        money = string;
        if (pay == 0) {
            state = 1;
            ApiyPay apiyPay = new ApiyPay(this, this);
            apiyPay.pay(productDetail.getString("productTitle"), productDetail.getString("productTitle"), string);
        } else {
            state = 2;
            WxPay wxPay = new WxPay(this);
            wxPay.getPay(productDetail.getString("productTitle"), string);
        }
    }

    /**
     * Every reply hides the bottom loading spinner, whatever the URL; a Code other than 1 is
     * ignored except for the watch report.
     */
    @Override
    public void result(String response, String url) {
        LG.d(LoginActivity.class, response);
        load_lay.setVisibility(View.GONE);
        loading.clearAnimation();
        JSONObject json = JSONObject.parseObject(response);
        int code = json.getIntValue("Code");
        if (code == 1) {
            if (url.equals(UrlUtil.productinfo)) {
                initView(json.getJSONObject("productinfo"));
            } else if (url.equals(UrlUtil.evaluation)) {
                Common.showHintDialog(this, "评论成功！");
                page = 1;
                getMore();
            } else if (url.equals(UrlUtil.evaluationlist)) {
                // Later pages extend the list, so the count shown is the number loaded so far, not
                // a total from the server.
                if (page > 1) {
                    messageList.addAll(json.getJSONArray("Evaluation"));
                } else {
                    messageList = json.getJSONArray("Evaluation");
                }
                if (messageList != null) {
                    viewMessageNum.setText(messageList.size() + "条");
                    // A new adapter is built over the whole list each time, and it refills the
                    // comment LinearLayout.
                    adp = new LinearLayoutMessageAdapter(this, messageList, this);
                    adp.setView(viewList);
                } else {
                    viewMessageNum.setText("0条");
                }
            } else if (url.equals(UrlUtil.watchvideo)) {
                // A score of 0 means the server gave nothing because this user already watched the
                // video.
                int score = json.getIntValue("score");
                UserControler.u.AddIntegral(score);
                if (score != 0) {
                    popGold = new GoldPopWindow(this, score + "");
                    popGold.showAtLocation(views, Gravity.CENTER, 0, 0);
                } else {
                    Common.showToast(this, "您已看过该视频，不能重复获得公益币哦！", false);
                }
            } else if (url.equals(UrlUtil.giftmoney)) {
                int score = json.getIntValue("score");
                if (score > 0) {
                    Common.showToast(this, "捐款成功", false);
                    UserControler.u.AddIntegral(score);
                    getIndex();
                    // Reset so the polling runnable does not submit the same donation again.
                    SharedPreferencesUtils.setParam(this, "payCode", -1);
                    popGold = new GoldPopWindow(this, score + "");
                    popGold.showAtLocation(views, Gravity.CENTER, 0, 0);
                }
            }
        } else {
            if (url.equals(UrlUtil.watchvideo)) {
                Common.showToast(this, "您已看过该视频，不能重复获得公益币哦！", false);
            }
        }
    }

    @Override
    public void send(String content) {
        comment(content);
    }

    @Override
    public void paySuccess() {
        giveMoney();
    }

    /**
     * Called from the comment list when the user replies to a comment; the reply target is stored
     * before the window opens.
     */
    @Override
    public void callback(String parentId, String content) {
        parentid = parentId;
        showPopComment("");
    }

    /**
     * Runs once the path set by delayToStartPlay has been prepared; it hides the cover and
     * spinner, then starts playback and marks it as playing.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            vieoLoad.setVisibility(View.GONE);
            videpImage.setVisibility(View.GONE);
            viewVideo.start();
            isPlay = true;
            long waitTotal = System.currentTimeMillis() - startTimeMills;
            Log.e("tag", "预加载开关:" + enablePrebuffer + ",等待缓冲时间:" + waittime + ",首次缓冲时间:" + waitTotal);
        }
    };
    /**
     * Restores the play cover and clears isPlay before reporting the finished watch to the server.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            vieoLoad.setVisibility(View.GONE);
            videoPlay.setVisibility(View.VISIBLE);
            videpImage.setVisibility(View.VISIBLE);
            isPlay = false;
            playVideo();
        }
    };

    /**
     * Runs on the worker thread from clickVideo. With prebuffering on, it starts a local proxy on
     * port 9110 and buffers 3 * 1048576 = 3,145,728 bytes. If buffering throws, videoUrl keeps the
     * proxy's local URL from urls[1], and playback starts after waittime. Otherwise the play
     * message is sent at once.
     */
    public void startShowVideo() {
        if (enablePrebuffer) {
            // 启动本地代理
            proxy = new HttpGetProxy(9110);
            proxy.asynStartProxy();
            String[] urls = proxy.getLocalURL(videoUrl);
            String mp4Url = urls[0];
            videoUrl = urls[1];
            try {
                String prebufferFilePath = proxy.prebuffer(mp4Url, 3 * 1048576);
                videoUrl = prebufferFilePath;
                Log.e("tag", "预加载文件：" + prebufferFilePath);
            } catch (Exception e) {

            }
            delayToStartPlay.sendEmptyMessageDelayed(0, waittime);
        } else {
            delayToStartPlay.sendEmptyMessageDelayed(0, 0);
        }
        // MediaController.show with a timeout of 0 keeps the controller shown until it is hidden
        // explicitly.
        showController.sendEmptyMessage(0);
    }

    /**
     * Also carries the payCode polling runnable. Setting the path begins preparation, which ends
     * in onPrepared.
     */
    private Handler delayToStartPlay = new Handler() {

        public void handleMessage(android.os.Message msg) {
            mediaController.setVisibility(View.INVISIBLE);
            startTimeMills = System.currentTimeMillis();
            viewVideo.setVideoPath(videoUrl);
        };
    };

    private Handler showController = new Handler() {

        public void handleMessage(android.os.Message msg) {
            mediaController.show(0);
        };
    };

    /**
     * Only the first press of Back is handled, and returning true consumes it, so the confirmation
     * dialog is not shown again for repeated key events.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (isPlay) {
                Common.showQuestionDialog(this, "您的爱心广告还没有看完，现在退出不能获得该广告的公益币，确定退出么？", new Common.OnClickYesListener() {

                    @Override
                    public void onClickYes() {
                        viewVideo.stopPlayback();
                        finish();
                    }
                });
            } else {
                finish();
                viewVideo.stopPlayback();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class TouchListenerImpl implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
            // The check runs only when the finger lifts, so one drag can request at most one page.
            case MotionEvent.ACTION_UP:// 一次滑动只加载一页
                // 拿到当前已经滚动的距离
                int scrollY = view.getScrollY();
                int height = view.getHeight();
                int scrollViewMeasuredHeight = sv.getChildAt(0).getMeasuredHeight();
                // Exact equality means the view must sit exactly at the bottom of its child; any
                // other position loads nothing.
                if ((scrollY + height) == scrollViewMeasuredHeight) {
                    load_lay.setVisibility(View.VISIBLE);
                    refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(ProjectInfoActivity.this,
                            R.anim.rotating);
                    LinearInterpolator lir = new LinearInterpolator();
                    refreshingAnimation.setInterpolator(lir);
                    loading.startAnimation(refreshingAnimation);
                    page++;
                    getMore();
                }
                break;
            default:
                break;
            }
            return false;
        }

    }

    /**
     * Reads "payCode", defaulting to 1000 when unset, and reschedules itself every 500 ms until
     * the value is 0. Then it sets the value to -1, calls giveMoney and stops rescheduling until
     * the next onResume.
     */
    private Runnable run = new Runnable() {

        @Override
        public void run() {
            // 如点击支付成功则调起接口
            int code = (Integer) SharedPreferencesUtils.getParam(ProjectInfoActivity.this, "payCode", 1000);
            if (code == 0) {
                SharedPreferencesUtils.setParam(ProjectInfoActivity.this, "payCode", -1);
                giveMoney();
            } else {
                delayToStartPlay.postDelayed(run, 500);
            }
        }
    };
}
