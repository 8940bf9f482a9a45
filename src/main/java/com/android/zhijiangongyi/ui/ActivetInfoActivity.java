/*
 * Shows one active's detail page and drives joining, paying and commenting. The active id and user
 * id come from the activeID and userID preferences, not the intent; onCreate loads the info with
 * getIndex and the first comment page with getMore, and every reply returns through result, which
 * branches on the request URL. The info reply fills the views in initView and sets money,
 * joinstate and stop, which decide whether the sign-up button joins directly or opens a fee tip
 * and then a payment window handing off to ApiyPay or WxPay. paySuccess, or a payCode of 0 found
 * on resume, calls join.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.DisplayUtil;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.CircleImageView;
import com.android.zhijiangongyi.view.CommentPopWindow;
import com.android.zhijiangongyi.view.DrawableCenterTextView;
import com.android.zhijiangongyi.view.PayPopWindow;
import com.android.zhijiangongyi.view.SquareImageViewConer2;
import com.android.zhijiangongyi.view.TipsPopWindow;
import com.android.zhijiangongyi.wxpay.WxPay;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.public_active_info)
public class ActivetInfoActivity extends Activity implements PayPopWindow.MyLister, TipsPopWindow.TipsLister,
        MyhttpUtil.HttpCallBack, CommentPopWindow.SendLister, ApiyPay.PayCallBack,
        LinearLayoutMessageAdapter.MessageCallBack {

    @ViewInject(R.id.title)
    private TextView viewTitle;
    @ViewInject(R.id.time)
    private TextView viewTime;
    @ViewInject(R.id.username)
    private TextView viewName;
    @ViewInject(R.id.city)
    private TextView viewCity;
    @ViewInject(R.id.info1)
    private TextView viewInfo;
    @ViewInject(R.id.image)
    private SquareImageViewConer2 viewImg;
    @ViewInject(R.id.imge1)
    private SquareImageViewConer2 viewImg1;
    @ViewInject(R.id.imge2)
    private SquareImageViewConer2 viewImg2;
    @ViewInject(R.id.imge3)
    private SquareImageViewConer2 viewImg3;
    @ViewInject(R.id.imge4)
    private SquareImageViewConer2 viewImg4;
    @ViewInject(R.id.imge5)
    private SquareImageViewConer2 viewImg5;
    @ViewInject(R.id.already_help)
    private TextView viewHelp;
    @ViewInject(R.id.avater_list)
    private LinearLayout viewGroups;
    @ViewInject(R.id.xListView1)
    private LinearLayout viewList;
    @ViewInject(R.id.active_time)
    private TextView viewATime;
    @ViewInject(R.id.stop_time)
    private TextView viewStime;
    @ViewInject(R.id.message_num)
    private TextView viewMessageNum;
    @ViewInject(R.id.traget_num)
    private TextView viewTnum;
    @ViewInject(R.id.address)
    private TextView viewAddress;
    @ViewInject(R.id.msg)
    private DrawableCenterTextView msg;
    @ViewInject(R.id.bottom)
    private RelativeLayout buttom;
    @ViewInject(R.id.contribution)
    private RelativeLayout signOn;
    @ViewInject(R.id.contribution_off)
    private RelativeLayout signOff;
    @ViewInject(R.id.view)
    private RelativeLayout views;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout load_lay;
    @ViewInject(R.id.loading)
    private ImageView loading;
    private RotateAnimation refreshingAnimation;

    /**
     * Comments loaded so far. result appends each evaluationlist page to it; getMore empties it
     * when page is 1, and onResume empties it too.
     */
    private JSONArray messageList = new JSONArray();

    @ViewInject(R.id.sv)
    private ScrollView sv;

    /**
     * The activeinfo object from the last successful info reply; null until one arrives, which
     * clickShare checks before building the share.
     */
    private JSONObject activeInfo;

    private CommentPopWindow comment;
    private LinearLayoutMessageAdapter adp;
    /**
     * Set from the activeID preference by getIndex, gift and getMore, and used to build the share
     * link.
     */
    private String activeID;
    /**
     * The reply's stop value; in initView, 1 shows the contribution button, and any other value
     * shows contribution_off.
     */
    private int stop;
    /**
     * Comment page sent to evaluationlist. It starts at 1, is reset to 1 after posting, and rises
     * by one per drag that ends at the bottom.
     */
    private int page = 1;
    private TipsPopWindow tips;
    private PayPopWindow popPay;
    /**
     * The reply's activemoney as a string, and null until the info arrives; in clickPay, null or
     * "0" means no fee tip is shown.
     */
    private String money;
    /**
     * Sent with every comment; "0" marks a top-level comment, set by clickEditor, while callback
     * sets a comment id to make the next post a reply.
     */
    private String parentid = "0";
    /**
     * The intent's state extra; any value other than -1 hides the bottom bar.
     */
    private int type = -1;
    /**
     * The reply's joinstate; 1 means the user has already joined, and both clickPay and initView
     * check for it.
     */
    private int joinstate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        ViewUtils.inject(this);

        viewList.setFocusable(false);
        type = this.getIntent().getIntExtra("state", -1);

        if (type != -1) {
            buttom.setVisibility(View.GONE);
        }

        sv.smoothScrollTo(0, 20);
        //滚动到底部时加载更多评论
        sv.setOnTouchListener(new TouchListenerImpl());

        // Both requests go out together, and their replies may come back in either order, because
        // result tells them apart by URL only.
        getIndex();
        getMore(false);

    }



    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        System.gc();
    }


    @OnClick({R.id.back})
    public void clickBack(View v) {
        finish();
        System.gc();
    }

    @OnClick({R.id.image_view_all})
    public void clickList(View v) {
        // Passes the preference ids on as extras, because ActiveHelpListActivity reads them from
        // its intent.
        String id = (String) SharedPreferencesUtils.getParam(this, "activeID", "");
        String uid = (String) SharedPreferencesUtils.getParam(this, "userID", "");
        Intent i = new Intent(this, ActiveHelpListActivity.class);
        i.putExtra("activeid", id);
        i.putExtra("uid", uid);
        startActivity(i);
    }

    @Override
    protected void onResume() {

        super.onResume();
        JPushInterface.onResume(this);

        try {
            // A stored payCode of 0 sends a join; the joinactive reply then stores -1, so later
            // resumes do not join again. The empty catch ignores, for example, a
            // ClassCastException when the stored value is not an Integer.
            int code = (Integer) SharedPreferencesUtils.getParam(this, "payCode", 1000);
            if (code == 0) {
                join();
            }
        } catch (Exception e) {
        }
        // Only the local list is cleared; shown comments stay until the next evaluationlist reply,
        // which then shows only the pages loaded after this resume.
        messageList = new JSONArray();
    }

    @OnClick(R.id.caction)
    public void clickShare(View v) {
        // Sharing needs the activeinfo reply; before it arrives, or when it failed, activeInfo is null.
        if (activeInfo == null) {
            return;
        }
        OnekeyShare oks = new OnekeyShare();
        // The shared link is UrlUtil.base followed by the share path and the active id.
        String url = UrlUtil.base + "/Share/activeinfo/activeid/" + activeID;

        oks.setSite(this.getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.setTitle(this.getString(R.string.app_name));
        oks.setTitleUrl(url);
        oks.setText(activeInfo.getString("activeName"));
        oks.setUrl(url);
        oks.setSite(this.getString(R.string.app_name));
        oks.setSiteUrl(url);

        if (StringUtil.isNotBlank(activeInfo.getString("activeImg"))) {
            oks.setImageUrl(activeInfo.getString("activeImg"));
        } else {
            // With no activeImg, a fixed image under UrlUtil.base is shared instead.
            oks.setImageUrl(UrlUtil.base + "/statics/admin/images/180.png");
        }

        // 启动分享GUI
        oks.show(this);
    }

    @OnClick({R.id.editor})
    private void clickEditor(View v) {
        // Resets parentid, so a comment started here is top-level and not a reply to the comment
        // chosen last through callback.
        parentid = "0";
        showPopComment("@楼主");
    }


    @OnClick(R.id.contribution)
    public void clickPay(View v) {

        // Three cases: money "0" while not joined sends join directly; money null or joinstate 1
        // does nothing; any other amount while not joined opens a TipsPopWindow. For example,
        // money "20" with joinstate 0 opens the tip with "20".
        if ("0".equals(money) || money == null
                || joinstate == 1) {
            if (money != null
                    && joinstate != 1) {
                join();
            }
        } else {
            tips = new TipsPopWindow(this, this, money,1);
            tips.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    public void join() {

        // Sends the activeid and userid preferences, and nothing when activeID is blank; result
        // handles the reply.
        String id = (String) SharedPreferencesUtils.getParam(this, "activeID", "");
        String uid = (String) SharedPreferencesUtils.getParam(this, "userID", "");
        if (!StringUtil.isBlank(id)) {

            RequestParams params = new RequestParams();

            params.addBodyParameter("activeid", id);
            params.addBodyParameter("userid", uid);
            MyhttpUtil.getIntance().get(this, params, UrlUtil.joinactive, this, false);
        }
    }

    /**
     * Also stores the id in activeID; result passes a Code 1 reply to initView, and shows the
     * server's msg otherwise.
     */
    public void getIndex() {
        String id = (String) SharedPreferencesUtils.getParam(this, "activeID", "");
        String uid = (String) SharedPreferencesUtils.getParam(this, "userID", "");

        if (!StringUtil.isBlank(id)) {
            this.activeID = id;
            RequestParams params = new RequestParams();

            params.addBodyParameter("activeid", id);
            params.addBodyParameter("userid", uid);
            MyhttpUtil.getIntance().get(this, params, UrlUtil.activeinfo, this, true);
        }
    }

    /**
     * Sends the same activeinfo request as getIndex, but without userid.
     */
    public void gift() {
        String id = (String) SharedPreferencesUtils.getParam(this, "activeID", "");

        if (!StringUtil.isBlank(id)) {
            this.activeID = id;
            RequestParams params = new RequestParams();

            params.addBodyParameter("activeid", id);
            MyhttpUtil.getIntance().get(this, params, UrlUtil.activeinfo, this, true);
        }
    }

    /**
     * Fills every view from one activeinfo object and keeps stop, money and joinstate for
     * clickPay.
     */
    public void initView(JSONObject json) {
        activeInfo = json;
        Common.displayImage(viewImg, this, json.getString("activeImg"));
        String num = activeInfo.getString("count");

        String str = this.getResources().getString(R.string.common_red,
                "已有 ", num, " 人参与活动");
        viewHelp.setText(Html.fromHtml(str));

        JSONArray pic = json.getJSONArray("headpic");
        // Cleared first because initView runs again after every join reply, and the avatars would
        // otherwise appear twice.
        viewGroups.removeAllViews();
        int width = DisplayUtil.dip2px(30, this);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // usedWidth adds 30 per avatar and stops adding once it reaches the screen width in pixels less
        // 20. On a 720-pixel screen avatars are added while usedWidth < 700: 30, 60 … 690, so at most 23.
        // The loop still walks the whole array.
        int usedWidth = 30;
        if (pic != null) {
            for (int i = 0, psize = pic.size(); i < psize; i++) {

                if (usedWidth < screenWidth - 20) {
                    JSONObject head = pic.getJSONObject(i);
                    CircleImageView avatar = new CircleImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            width, width);
                    params.setMargins(5, 5, 5, 5);
                    avatar.setLayoutParams(params);

                    Common.displayImage(avatar, this, head.getString("headpic"));

                    viewGroups.addView(avatar);

                    usedWidth += 30;
                }
            }
        }

        viewTitle.setText(activeInfo.getString("activeName").trim());
        viewTime.setText(activeInfo.getString("creatTime"));
        viewName.setText(activeInfo.getString("usernick"));
        viewCity.setText(activeInfo.getString("address"));
        viewInfo.setText(activeInfo.getString("activeContent"));


        // Each image slot is hidden when its URL is blank or exactly equals UrlUtil.base. A slot
        // hidden here is not made visible again by a later call.
        if (!UrlUtil.base.equals(json.getString("img1")) && StringUtil.isNotBlank(json.getString("img1"))) {
            Common.displayImage(viewImg1, this, json.getString("img1"));

        } else {
            viewImg1.setVisibility(View.GONE);
        }

        if (!UrlUtil.base.equals(json.getString("img2")) && StringUtil.isNotBlank(json.getString("img2"))) {
            Common.displayImage(viewImg2, this, json.getString("img2"));

        } else {
            viewImg2.setVisibility(View.GONE);
        }

        if (!UrlUtil.base.equals(json.getString("img3")) && StringUtil.isNotBlank(json.getString("img3"))) {
            Common.displayImage(viewImg3, this, json.getString("img3"));

        } else {
            viewImg3.setVisibility(View.GONE);
        }

        if (!UrlUtil.base.equals(json.getString("img4")) && StringUtil.isNotBlank(json.getString("img4"))) {
            Common.displayImage(viewImg4, this, json.getString("img4"));

        } else {
            viewImg4.setVisibility(View.GONE);
        }

        if (!UrlUtil.base.equals(json.getString("img5")) && StringUtil.isNotBlank(json.getString("img5"))) {
            Common.displayImage(viewImg5, this, json.getString("img5"));
        } else {
            viewImg5.setVisibility(View.GONE);
        }

        viewATime.setText("活动时间:" + json.getString("time"));
        viewStime.setText("报名截止时间:" + json.getString("stopTime"));
        viewTnum.setText("目标人数:" + json.getString("target"));
        viewAddress.setText("活动广场:" + json.getString("address"));


        stop = activeInfo.getIntValue("stop");
        money = activeInfo.getString("activemoney");
        joinstate = activeInfo.getIntValue("joinstate");

        int count = activeInfo.getIntValue("count");
        int target = activeInfo.getIntValue("target");
        // stop 1 shows the contribution button whatever joinstate is. Otherwise contribution_off
        // is shown, and msg says either already joined or full. For example, count 50 with target
        // 50 and joinstate 0 shows "报名人数已满"; count 49 or 51 shows contribution_off with msg
        // unchanged.
        if (stop == 1) {
            signOn.setVisibility(View.VISIBLE);
            signOff.setVisibility(View.GONE);
        } else {
            //判断是否已经报名
            if (joinstate == 1) {
                msg.setText("您已报名");
                signOn.setVisibility(View.GONE);
                signOff.setVisibility(View.VISIBLE);
            } else if (count == target) {
                msg.setText("报名人数已满");
                signOn.setVisibility(View.GONE);
                signOff.setVisibility(View.VISIBLE);
            } else {
                signOn.setVisibility(View.GONE);
                signOff.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void click(String money, int pay) {
        // pay 0 goes to ApiyPay, with the active name as subject and the name plus "报名费" as
        // description; any other value goes to WxPay with the name and the amount.
        if (pay == 0) {
            ApiyPay a = new ApiyPay(this, this);
            a.pay(this.activeInfo.getString("activeName"), this.activeInfo.getString("activeName") + "报名费", money);

        } else {
            WxPay w = new WxPay(this);
            w.getPay(this.activeInfo.getString("activeName"), money);
        }
    }

    @Override
    public void click(String money) {
        // Opens the payment window at the bottom of views with the same amount; the chosen method
        // comes back through click(money, pay).
        popPay = new PayPopWindow(this, this, money, false,1);
        popPay.showAtLocation(views, Gravity.BOTTOM, 0, 0);
    }

    public void showPopComment(String title) {
        // A new window is built on every call, and the text typed in it comes back through send.
        comment = new CommentPopWindow(this, this, "请输入评论");
        comment.showAtLocation(views, Gravity.CENTER, 0, 0);
    }

    public void getMore(boolean isLoading) {
        String id = (String) SharedPreferencesUtils.getParam(this, "activeID", "");

        if (!StringUtil.isBlank(id)) {
            // Page 1 starts a fresh list; any later page adds to what is already loaded.
            if (page == 1) {
                messageList = new JSONArray();
            }
            this.activeID = id;
            RequestParams params = new RequestParams();

            params.addBodyParameter("activeid", id);
            params.addBodyParameter("p", page + "");
            // isLoading becomes MyhttpUtil's last argument: false for the first load and for
            // scroll loads, true for the reload after a post.
            MyhttpUtil.getIntance().get(this, params, UrlUtil.evaluationlist, this, isLoading);
        }
    }

    public void comment(final String content) {
        String id = (String) SharedPreferencesUtils.getParam(this, "activeID", "");
        String uid = (String) SharedPreferencesUtils.getParam(this, "userID", "");
        if (!StringUtil.isBlank(id)) {

            RequestParams params = new RequestParams();

            params.addBodyParameter("activeid", id);
            params.addBodyParameter("userid", uid);
            // parentid is whatever clickEditor or callback set last.
            params.addBodyParameter("parentid", parentid);
            params.addBodyParameter("content", content);
            MyhttpUtil.getIntance().get(this, params, UrlUtil.evaluation, this, true);
        }
    }

    /**
     * A joinactive reply shows "报名成功！" for Code 1, else the server's msg. Either way payCode
     * becomes -1 so onResume stops rejoining, and the info reloads.
     */
    @Override
    public void result(String result, String url) {
        LG.d(LoginActivity.class, result);
        JSONObject json = JSONObject.parseObject(result);
        int code = json.getIntValue("Code");
        // The first chain handles info and join replies, and the second handles comment replies; a
        // URL can match only one branch.
        if (url.equals(UrlUtil.activeinfo)) {
            if (code == 1) {
                activeInfo = json.getJSONObject("activeinfo");
                initView(activeInfo);
            } else {
                Common.showToast(this, json.getString("msg"), false);
            }

        } else if (url.equals(UrlUtil.joinactive)) {
            SharedPreferencesUtils.setParam(this, "payCode", -1);
            Common.showToast(this, code == 1 ? "报名成功！" : json.getString("msg"), false);
            getIndex();
        }
        if (url.equals(UrlUtil.evaluation)) {
            Common.showHintDialog(this, code == 1 ? "评论成功！" : json.getString("msg"));
            // After any post, whether or not it succeeded, page goes back to 1, so getMore empties
            // messageList and reloads from the first page.
            this.page = 1;
            getMore(true);
        } else if (url.equals(UrlUtil.evaluationlist)) {
            if (code == 1) {
                // Each page is appended to messageList (getMore empties it for page 1), so the
                // count shows all comments loaded so far.
                if (json.getJSONArray("Evaluation") != null) {
                    messageList.addAll(json.getJSONArray("Evaluation"));
                    viewMessageNum.setText(messageList.size() + "条");
                    // A new adapter is built over the whole list for each page and handed viewList
                    // through setView.
                    adp = new LinearLayoutMessageAdapter(this, messageList, this);
                    adp.setView(viewList);
                } else {
                    viewMessageNum.setText(messageList.size() + "条");
                }
            }
        }

    }


    /**
     * When a drag ends, asks for the next comment page if scrollY plus view height equals the
     * child's measured height exactly, so one drag requests one page.
     */
    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    //由View的getScrollY方法获取当前竖直滑动的距离
                    int scrollY = view.getScrollY();
                    int contentHeight = view.getHeight();
                    // The scroll view's first child gives the full content height. For example,
                    // scrollY 1200 plus a view height of 800 equals a 2000-pixel child, so the
                    // next page is requested.
                    int scrollViewMeasuredHeight = sv.getChildAt(0).getMeasuredHeight();

                    //当滚动条距离底端距离为0时
                    if (scrollY + contentHeight == scrollViewMeasuredHeight) {

                        page = page + 1;
                        getMore(false);

                    }

                    break;

                default:
                    break;

            }

            // Returning false leaves the touch to the ScrollView, so scrolling still works as
            // usual.
            return false;
        }

    }


    @Override
    public void send(String text) {
        // CommentPopWindow's callback: the text is posted with the current parentid.
        comment(text);
    }



    @Override
    public void paySuccess() {
        // A payment reported as successful joins the active at once, without waiting for a resume.
        join();
    }


    /**
     * id becomes parentid, so the next comment sent replies to it; the window is shown with no
     * title.
     */
    @Override
    public void callback(String id, String nick) {
        parentid = id;
        showPopComment("");
    }

}
