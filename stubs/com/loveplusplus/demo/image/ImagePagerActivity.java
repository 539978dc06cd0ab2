// Stand-in for the image pager of the "loveplusplus" image demo library (not served by any registry):
// pages through extra "image_urls" (String[]) from extra "image_index" (int), with an "i/n" indicator.
package com.loveplusplus.demo.image;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.lidroid.xutils.BitmapUtils;

public class ImagePagerActivity extends Activity {
    private static final String EXTRA_IMAGE_URLS = "image_urls";
    private static final String EXTRA_IMAGE_INDEX = "image_index";

    private ViewPager pager;
    private TextView indicator;
    private String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        if (urls == null) {
            urls = new String[0];
        }
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);
        final BitmapUtils bitmapUtils = new BitmapUtils(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setTag(urls[position]);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bitmapUtils.display(image, urls[position]);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        pager.setCurrentItem(index);
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        indicator.setText(urls.length == 0 ? "" : (position + 1) + "/" + urls.length);
    }
}
