/*
 * Banner carousel built from SwitchImageBean items. initUI inflates layout_slideshow once, then
 * builds one image page and one dot per bean, or one default page when there is no data, and gives
 * the DecoratorViewPager a new adapter. A single-thread scheduler runs SlideShowTask, which moves
 * currentItem forward by one, wrapping to the start, and posts to the handler, which moves the
 * pager. The page-change listener writes currentItem back on every selection, so swipes and timed
 * turns share one index. setListBean and the task both lock on the pager.
 */
package com.android.zhijiangongyi.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.model.SwitchImageBean;
import com.android.zhijiangongyi.ui.ProjectInfoActivity;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.DisplayUtil;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Auto-scrolling banner. The first page turn comes 1 second after construction, then one every 4
 * seconds; the turns stop while the view is off the window. Tapping a page opens the project it
 * belongs to.
 */
public class SlideShowView extends FrameLayout {
    private Context context;
    // 轮播的ImageView的list
    private List<ImageView> imageViewsList;
    // 放轮播点的list
    private List<View> dotViewsList;
    // 放图片地址的list
    private List<String> imageUrls = new ArrayList<String>();

    /**
     * Starts empty, so the first initUI call from the constructor shows the default page.
     */
    private List<SwitchImageBean> imageBan = new ArrayList<SwitchImageBean>();

    private DecoratorViewPager viewPager;
    // 当前轮播页
    private int currentItem = 0;
    // 定时任务
    private ScheduledExecutorService scheduledExecutorService;

    private ViewGroup parent;

    // Handler
    private Handler handler = new Handler() {
        // A Handler created without arguments is bound to the looper of the thread that builds the
        // view, so setCurrentItem runs there and not on the scheduler thread.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentItem);
        }

    };

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // 初始化
        initData();
        // The timer starts in the constructor, before the view is attached; the first attach
        // therefore leaves it running.
        startPlay();

    }

    // 开始轮播图切换
    private void startPlay() {
        // A new executor is made on each call, because an executor that has been shut down cannot
        // be scheduled again; onAttachedToWindow relies on this.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1,
                4, TimeUnit.SECONDS);
    }

    // 停止轮播图切换
    private void stopPlay() {
        // Shutdown cancels future turns, but a turn that has already started still finishes.
        scheduledExecutorService.shutdown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only after a detach, so the first attach after construction does not create a
        // second executor.
        if (scheduledExecutorService.isShutdown()) {
            startPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPlay();
        super.onDetachedFromWindow();
    }

    // 初始化相关Data
    private void initData() {
        imageViewsList = new ArrayList<ImageView>();
        dotViewsList = new ArrayList<View>();
        imageUrls = new ArrayList<String>();
        initUI(context);
    }

    public void setListBean(List<SwitchImageBean> imageBan) {
        // The lock needs viewPager to exist already, which the constructor's initUI provides. It
        // is the same lock SlideShowTask takes, so the task cannot take the modulo of a
        // half-rebuilt list; an empty list there would make it divide by zero.
        synchronized (viewPager) {
            this.imageBan = imageBan;
            imageViewsList = new ArrayList<ImageView>();
            dotViewsList = new ArrayList<View>();
            initUI(context);
        }
    }

    public void setNestedpParent(ViewGroup parent) {
        this.parent = parent;
        viewPager.setNestedpParent(parent);
    }

    private static final boolean isAutoPlay = true;

    // 初始化Views等UI
    private void initUI(Context context) {
        // Inflates only on the first call; later rebuilds reuse the inflated views and only clear
        // and refill the dots.
        if (viewPager == null) {
            LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this,
                    true);
        }

        LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        dotLayout.removeAllViews();

        // 没有数据时显示默认图片
        if (imageBan.size() == 0) {
            // The default page has no click listener and, because dots follow imageBan, no dot.
            SquareImageViewConer2 imageView = new SquareImageViewConer2(context);
            FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(lay);
			imageView.setBackgroundResource(R.drawable.default1);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViewsList.add(imageView);
        } else {
            for (int i = 0; i < imageBan.size(); i++) {
                SwitchImageBean s = imageBan.get(i);
                SquareImageViewConer2 imageView = new SquareImageViewConer2(context);
                FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(lay);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Common.displayImage(imageView, context, s.getFlashImg());
                // The product id is stored as text and sent to the tap handler for that page.
                imageView.setOnClickListener(new MyClick(s.getProductid()+""));
                imageViewsList.add(imageView);
            }
        }

        // 热点个数与图片特殊相等
        for (int i = 0; i < imageBan.size(); i++) {
            ImageView dotView = new ImageView(context);
            // Dots start as 8dp squares with margins of 4 raw pixels, and keep that size until the
            // first page selection resizes them.
            int w=DisplayUtil.dip2px(8, context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,w);
            params.leftMargin = 4;
            params.rightMargin = 4;
            dotLayout.addView(dotView, params);
            dotViewsList.add(dotView);
        }

        if (imageViewsList != null || imageViewsList.size() > 0) {
            viewPager = (DecoratorViewPager) findViewById(R.id.viewPager);
            viewPager.setFocusable(true);

            // A new adapter on every rebuild puts the new page list into the pager.
            viewPager.setAdapter(new MyPagerAdapter(imageViewsList));
            viewPager.setOnPageChangeListener(new MyPageChangeListener());
        }
    }

    /**
     * The id is passed only through the "projectID" shared preference; the Intent carries no
     * extras.
     */
    private class MyClick implements OnClickListener {
        private String id;

        public MyClick(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // 打开项目详情
            SharedPreferencesUtils.setParam(context, "projectID", id);
            context.startActivity(new Intent(context, ProjectInfoActivity.class));
        }
    }

    /**
     * 轮播切换任务
     *
     */
    private class SlideShowTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {
                // With 3 pages and currentItem at 2, (2 + 1) % 3 = 0, so the banner wraps to the
                // first page; with the single default page it stays at 0.
                currentItem = (currentItem + 1) % imageViewsList.size();
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    /**
     * Only clears each drawable's callback; the pages and their images stay in the list.
     */
    public void destoryBitmaps() {
        if (imageViewsList != null) {
            for (int i = 0; i < imageViewsList.size(); i++) {
                ImageView imageView = imageViewsList.get(i);
                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    // 解除drawable对view的引用
                    drawable.setCallback(null);
                }
            }
        }
    }

    /**
     * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
     *
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Shadows the outer constant. It records whether the last gesture settled onto a page
         * (true) or was a drag that did not settle (false).
         */
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
                    isAutoPlay = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 界面切换
                    isAutoPlay = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:// 滑动结束
                    // With 3 pages, dragging left on page 2 past the end goes to idle without
                    // settling, so the pager jumps to page 0; dragging right on page 0 jumps to
                    // page 2. Timed turns pass through settling, so they never set off this wrap.
                    if (viewPager.getCurrentItem() == viewPager.getAdapter()
                            .getCount() - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0);
                    } else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        viewPager.setCurrentItem(viewPager.getAdapter()
                                .getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Keeps the timer's index in step with manual swipes, so the next timed turn goes on
            // from the page the user chose.
            currentItem = pos;
            // Every dot uses the same image_border background, so only size marks the current
            // page: 9dp for the selected dot, 6dp for the others.
            for (int i = 0; i < dotViewsList.size(); i++) {
                int w = DisplayUtil.dip2px(9, context);
                if (i == pos) {
                    w=DisplayUtil.dip2px(9, context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,w);
                    params.leftMargin = 4;
                    params.rightMargin = 4;
                    dotViewsList.get(pos).setLayoutParams(params);
                    dotViewsList.get(pos).setBackgroundResource(R.drawable.image_border);
                } else {
                    w=DisplayUtil.dip2px(6, context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,w);
                    params.leftMargin = 4;
                    params.rightMargin = 4;
                    dotViewsList.get(i).setLayoutParams(params);
                    dotViewsList.get(i).setBackgroundResource(R.drawable.image_border);
                }
            }
        }

    }

    /**
     * 填充ViewPager的页面适配器
     *
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * Holds the list it was given; a later setListBean builds a new list and a new adapter
         * instead of changing this one.
         */
        private List<ImageView> viewsList;

        public MyPagerAdapter(List<ImageView> viewsList) {
            this.viewsList = viewsList;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            (((ViewPager) container)).removeView(viewsList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            (((ViewPager) container)).addView(viewsList.get(position));
            // The page view itself is the key, which isViewFromObject compares by identity.
            return viewsList.get(position);
        }

        @Override
        public int getCount() {
            return viewsList.size();
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores whatever it is given.
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }

        @Override
        public void finishUpdate(View view) {
        }
    }
}
