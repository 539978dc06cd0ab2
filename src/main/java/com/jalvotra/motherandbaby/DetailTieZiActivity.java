/*
 * Shows the activity_detail_tie_zi layout; it reads no extras and sets no listeners.
 */
package com.jalvotra.motherandbaby;

import android.app.Activity;
import android.os.Bundle;

public class DetailTieZiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_tie_zi);
    }
    
    
}
