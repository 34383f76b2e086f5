/*
 * Builds the main screen as four activity-backed tabs that a bottom radio group switches between,
 * and logs an analytics event on each switch. At startup it sets up sharing, starts an update
 * check, and opens the user guide while the stored first-run flag reads true. The back key is
 * intercepted: one press shows a hint, and a second press within two seconds exits the whole app.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.sharesdk.framework.ShareSDK;

import com.velronor.tour.R;
import com.velronor.tour.comm.util.UIHelper;
import com.velronor.tour.core.AppManager;
import com.velronor.tour.task.CheckUpdateTask;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面
 */
public class MainActivity extends BaseTabActivity implements RadioGroup.OnCheckedChangeListener {
    // 上次按返回键的时间
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();

        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        ShareSDK.initSDK(MainActivity.this);
        // 检查在线更新
        CheckUpdateTask cut = new CheckUpdateTask(this, false);
        cut.execute();
        // 检测是不是第一次进入本应用
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of true means a device that never stored this key counts as a first launch.
        boolean isFirstIn = pref.getBoolean("isFirstIn", true);
        if (isFirstIn) {
            Intent it = new Intent(this, UserGuideActivity.class);
            startActivity(it);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        RadioGroup mainTab = (RadioGroup) findViewById(R.id.main_tab);
        mainTab.setOnCheckedChangeListener(this);

        TabHost tabHost = getTabHost();
        // Tabs whose content is an Intent need the local activity manager, so this call must come
        // before any addTab or TabHost throws.
        tabHost.setup(getLocalActivityManager());

        Intent it_home = new Intent(this, HomeActivity.class);
        // onCheckedChanged selects tabs by these tags, so renaming a tag means renaming it in both
        // places.
        tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home").setContent(it_home));

        Intent it_near = new Intent(this, NearActivity.class);
        tabHost.addTab(tabHost.newTabSpec("near").setIndicator("near").setContent(it_near));

        Intent it_tools = new Intent(this, ToolsActivity.class);
        tabHost.addTab(tabHost.newTabSpec("tools").setIndicator("tools").setContent(it_tools));

        Intent it_my = new Intent(this, MineActivity.class);
        tabHost.addTab(tabHost.newTabSpec("mine").setIndicator("mine").setContent(it_my));

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.btn_footbar_home:
            getTabHost().setCurrentTabByTag("home");
            MobclickAgent.onEvent(this, "home_click_id");
            break;
        case R.id.btn_footbar_near:
            getTabHost().setCurrentTabByTag("near");
            MobclickAgent.onEvent(this, "nearby_click_id");
            break;
        case R.id.btn_footbar_tools:
            getTabHost().setCurrentTabByTag("tools");
            MobclickAgent.onEvent(this, "tips_click_id");
            break;
        case R.id.btn_footbar_my:
            getTabHost().setCurrentTabByTag("mine");
            MobclickAgent.onEvent(this, "favour_click_id");
            break;
        default:
            break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        // Only the first down event of a press counts, so holding or releasing the key is not
        // another press; those events take the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {

            // 两次按返回键间隔2秒内则退出
            long currentTime = System.currentTimeMillis();
            // Example: last press at 10000 ms and a new one at 11500 ms gives 1500, not over 2000,
            // so the app exits. At 12500 ms the gap is 2500, so the time is stored again and the
            // hint shows. The initial 0 makes the first press always show the hint.
            if ((currentTime - lastBackPressTime) > 2000L) {
                lastBackPressTime = currentTime;
                UIHelper.showTextTips(MainActivity.this, R.string.msg_exit_tip);
            } else {
                AppManager.getAppManager().AppExit(this);
            }
        } else {
            // 不处理
            ret = super.dispatchKeyEvent(event);
        }
        // Returning true marks the back press as consumed, so the tab activities never receive it.
        return ret;
    }
}
