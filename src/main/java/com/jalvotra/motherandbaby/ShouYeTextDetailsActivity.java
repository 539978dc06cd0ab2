/*
 * Shows the text passed in the "desc" intent extra and closes when rel_finsh is tapped.
 */
package com.jalvotra.motherandbaby;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShouYeTextDetailsActivity  extends Activity{

    private TextView tv_desc;
    private String desc;
    private RelativeLayout rel_finsh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A BitmapDrawable with no bitmap draws nothing, so the window's default background is not
        // painted behind the layout.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setContentView(R.layout.activity_shou_ye_text_details);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        // When the extra is absent this is null, and the text view then shows no text.
        desc = getIntent().getStringExtra("desc");
        rel_finsh = (RelativeLayout)findViewById(R.id.rel_finsh);
        tv_desc.setText(desc);
        rel_finsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
