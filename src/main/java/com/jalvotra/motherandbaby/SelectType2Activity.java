/*
 * Shows one step whose submit button opens MainActivity and removes this screen from the back
 * stack.
 */
package com.jalvotra.motherandbaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.utils.TitleUtil;

/**
 * 选择状态之后的一步，进入首页
 */
public class SelectType2Activity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_type2);
        // The header uses the activity's own label, so a subclass such as IntBabyActivity shows
        // whatever label it is given on the shared layout.
        new TitleUtil(this).setTitle(getTitle().toString());
        findViewById(R.id.rel_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SelectType2Activity.this, MainActivity.class));
                // Finishing means that going back from the home screen does not return here.
                finish();
            }
        });
    }
}
