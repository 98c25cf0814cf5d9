/*
 * Hosts the three main tabs (order center, map, personal center) in a BZTabHost, each tab paired
 * by position with one fragment. A page change is passed on to the new page's fragment when that
 * fragment is an OnPageChangeListener and not detached. The back key exits only on a second press
 * within two seconds, and only while the current tab fragment is a visible BaseFragment.
 */
package com.velmevia.yxtms.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.CodeHandlingFragment;
import com.velmevia.yxtms.base.PushRouteActivity;
import com.velmevia.yxtms.home.MapFragment;
import com.velmevia.yxtms.order.OrderManagerFragment;
import com.velmevia.yxtms.own.PersonalCenterFragment;
import com.velmevia.yxtms.weight.BZTabHost;
import com.quavitec.bzframeworkpublic.ToastUtils;
import com.quavitec.bzframeworkui.BaseFragment;

import java.util.ArrayList;

/**
 * 首页
 */
public class MainActivity extends PushRouteActivity {

    private BZTabHost tabHost;

    /**
     * Starts at 0, so the first back press is always more than two seconds after it and only shows
     * the toast.
     */
    private long lastBackPressTime ;

    private CodeHandlingFragment mapFragment;

    /**
     * 初始化组件
     */
    @Override
    protected void initView() {
        super.initView();
        tabHost = (BZTabHost) findViewById(R.id.tabhost);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        /**
         *tab要展示的fragmnt
         */
        ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        /**
         * 接单中心
         */
        tabHost.addTab(tabHost.createTab().setTitle("接单中心").setNormalIconRes(R.drawable.main_order_normal).setSelectedIconRes(R.drawable.main_order_selected));
        // Fragments are added in the same order as their tabs, so tab index i shows
        // mFragments.get(i).
        mFragments.add(new OrderManagerFragment());

        /**
         * 地图
         */
        tabHost.addTab(tabHost.createTab().setTitle("地图").setNormalIconRes(R.drawable.main_map_normal).setSelectedIconRes(R.drawable.main_map_selected));
        mapFragment = new MapFragment();
        mFragments.add(mapFragment);
        /**
         * 我的
         */
        tabHost.addTab(tabHost.createTab().setTitle("我的").setNormalIconRes(R.drawable.ic_own_normal).setSelectedIconRes(R.drawable.ic_own_selected));
        PersonalCenterFragment fragment = new PersonalCenterFragment();
        mFragments.add(fragment.setLazyLoad(true).setPendingLoads(1));

        // Must come after all three tabs and fragments are added, since it binds the list to the
        // tabs by index.
        tabHost.setupWithFragments(mFragments, getSupportFragmentManager());
        tabHost.addPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment fragment = tabHost.getFragment(position);
                // Only fragments that implement the listener and are still attached are told which
                // page was selected.
                if (fragment instanceof ViewPager.OnPageChangeListener && !fragment.isDetached()) {
                    ((ViewPager.OnPageChangeListener) fragment).onPageSelected(position);
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_main;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first down event of a back press counts, so holding the key does not repeat the
        // exit check.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0){

            Fragment fragment = tabHost.getCurrentFragment();

            // When the current fragment is not a visible BaseFragment the key falls through to the
            // default handling at the end.
            if(fragment instanceof BaseFragment){
                if(fragment.isVisible()){

                    //如果与上次点击的时间间隔大于2秒则不退出
                    if (System.currentTimeMillis() - lastBackPressTime > 2*1000){
                        //并更新lastBackPressTime
                        lastBackPressTime = System.currentTimeMillis();
                        ToastUtils.showShortToast("再按一次退出");
                    }else{
                        finish();
                    }
                    // The event is consumed on both paths, so the default back action never runs
                    // here.
                    return true;
                }
            }

        }

        return super.onKeyDown(keyCode, event);
    }
}
