/*
 * Hosts two tabs, HomeFragment and UserFragment, in R.id.home_view and switches between them by
 * hiding both and showing or adding the chosen one in a single transaction. The bottom menu icons
 * follow the selected tab through clearSelection followed by setting the chosen icon on. The
 * centre menu button shows a mask overlay whose album button opens PhotoActivity. Other code can
 * switch tabs through BusUtils, which reaches setTabSelection via OnView.
 */
package com.jalmeren.volute.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmeren.volute.App;
import com.jalmeren.volute.InterActivity;
import com.jalmeren.volute.R;
import com.jalmeren.volute.fragment.HomeFragment;
import com.jalmeren.volute.fragment.UserFragment;
import com.jalmeren.volute.inter.OnViewListener;
import com.jalmeren.volute.util.BusUtils;
import com.jalmeren.volute.util.Utils;
import com.unity3d.player.UnityPlayer;

public class HomeActivity extends InterActivity implements OnViewListener {

    private RelativeLayout menu_center;
    private RelativeLayout menu_home, menu_user;
    private HomeFragment mHomeFragment;
    private UserFragment mUserFragment;
    private FragmentManager mFragmentManager;

    /**
     * Tab indices accepted by setTabSelection; tabIndex holds the one last selected, starting with
     * HOME.
     */
    private final int HOME = 0;
    private final int MINE = 1;
    private int tabIndex = HOME;// 当前索引

    private RelativeLayout layout_mask;
    private ImageView tv_close, tv_album;
    private ImageView iv_menu_home, iv_menu_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(0, true);
        setContent(R.layout.activity_home);
        App.add(this);

        mFragmentManager = getSupportFragmentManager();
        // After a rotation or a restart the manager has brought the tabs back; they are kept, so
        // no second copy is added over them.
        for (Fragment fragment : mFragmentManager.getFragments()) {
            // Only these two fragment types are picked up; any other restored fragment is left
            // alone.
            if (fragment instanceof HomeFragment)
                mHomeFragment = (HomeFragment) fragment;
            else if (fragment instanceof UserFragment)
                mUserFragment = (UserFragment) fragment;
        }

        layout_mask = (RelativeLayout) findViewById(R.id.layout_mask);
        // The mask starts hidden; the centre menu shows it, and both the close button and the
        // album button hide it again.
        layout_mask.setVisibility(View.GONE);
        tv_close = (ImageView) findViewById(R.id.tv_close);
        tv_album = (ImageView) findViewById(R.id.tv_album);
        layout_mask.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        tv_album.setOnClickListener(this);

        menu_center = (RelativeLayout) findViewById(R.id.menu_center);
        menu_home = (RelativeLayout) findViewById(R.id.menu_home);
        menu_user = (RelativeLayout) findViewById(R.id.menu_user);
        menu_center.setOnClickListener(this);
        menu_home.setOnClickListener(this);
        menu_user.setOnClickListener(this);

        iv_menu_home = (ImageView) findViewById(R.id.iv_menu_home);
        iv_menu_user = (ImageView) findViewById(R.id.iv_menu_user);

        // On a fresh start this adds HomeFragment; when it was restored above, it is only shown.
        setTabSelection(tabIndex);
        // Registers this activity so that a tab change requested through BusUtils arrives in
        // OnView.
        BusUtils.get().setOnViewListener(this);

        // Sends Unity the message CloseSphere, with an empty argument, for the object named
        // EventSystem.
        UnityPlayer.UnitySendMessage("EventSystem", "CloseSphere", "");
    }

    @Override
    public void OnView(int index) {
        // An index other than HOME or MINE clears both icons and hides both fragments without
        // showing one, and tabIndex keeps its old value.
        setTabSelection(index);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Clicks for which Utils.isFastClick returns true are ignored.
        if (Utils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.tv_close:
                layout_mask.setVisibility(View.GONE);
                break;
            case R.id.tv_album:
                startActivity(new Intent(context, PhotoActivity.class));
                overridePendingTransition(R.anim.push_bottom_in,
                        R.anim.push_top_out);
                layout_mask.setVisibility(View.GONE);
                break;
            case R.id.menu_center:
                layout_mask.setVisibility(View.VISIBLE);
                break;
            case R.id.menu_home:
                // Tapping the tab that is already selected skips the transaction entirely.
                if (tabIndex != HOME)
                    setTabSelection(HOME);
                break;
            case R.id.menu_user:
                if (tabIndex != MINE)
                    setTabSelection(MINE);
                break;
        }
    }

    private void clearSelection() {
        iv_menu_home.setImageResource(R.drawable.icon_menu_home_off);
        iv_menu_user.setImageResource(R.drawable.icon_menu_user_off);
    }

    /**
     * Only fragments already created are hidden; a tab not yet opened has nothing in the manager.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mHomeFragment != null)
            transaction.hide(mHomeFragment);
        if (mUserFragment != null)
            transaction.hide(mUserFragment);
    }

    /**
     * Each tab fragment is created and added on first selection and only shown afterwards, so it
     * keeps its instance and view state across switches. commitAllowingStateLoss lets a switch
     * that arrives after the state has been saved go through without throwing, at the cost that
     * this change may be lost if the activity is recreated.
     */
    private void setTabSelection(int index) {
        clearSelection();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case HOME:
                tabIndex = HOME;
                iv_menu_home.setImageResource(R.drawable.icon_menu_home_on);
                if (mHomeFragment == null) {
                    mHomeFragment = new HomeFragment();
                    transaction.add(R.id.home_view, mHomeFragment);
                } else {
                    transaction.show(mHomeFragment);
                }
                break;
            case MINE:
                tabIndex = MINE;
                iv_menu_user.setImageResource(R.drawable.icon_menu_user_on);
                if (mUserFragment == null) {
                    mUserFragment = new UserFragment();
                    transaction.add(R.id.home_view, mUserFragment);
                } else {
                    transaction.show(mUserFragment);
                }
                break;
        }
        transaction.commitAllowingStateLoss();
    }

}
