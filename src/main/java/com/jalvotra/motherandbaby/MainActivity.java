/*
 * Hosts the two bottom tabs, 圈子 and 我的, in one container and switches between them on radio
 * checks. Each fragment is created on first use and cached in tabs, then swapped in with replace,
 * so switching back reuses the same instance.
 */
package com.jalvotra.motherandbaby;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Myinfo;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Quanzi;

/**
 * 首页：底部标签栏切换 圈子 / 我的
 */
public class MainActivity extends BaseActivity {
    /**
     * Slot 0 holds Fragment_Quanzi and slot 1 holds Fragment_Myinfo; each slot stays null until
     * that tab is first shown.
     */
    private final Fragment[] tabs = new Fragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RadioGroup rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId == R.id.rb_quanzi ? 0 : 1);
            }
        });
        // Checking the button after the listener is set fires onCheckedChanged, and that is what
        // shows the first tab at startup.
        rg_tab.check(R.id.rb_quanzi);
    }

    private void showTab(int index) {
        if (tabs[index] == null) {
            tabs[index] = index == 0 ? new Fragment_Quanzi() : new Fragment_Myinfo();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, tabs[index]).commit();
    }
}
