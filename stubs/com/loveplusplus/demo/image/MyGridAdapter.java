// Stand-in for the grid adapter of the "loveplusplus" image demo library (not served by any registry):
// one square-ish ImageView per URL, loaded with BitmapUtils.
package com.loveplusplus.demo.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

public class MyGridAdapter extends BaseAdapter {
    private final String[] urls;
    private final Context context;
    private final BitmapUtils bitmapUtils;

    public MyGridAdapter(String[] urls, Context context) {
        this.urls = urls;
        this.context = context;
        this.bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.length;
    }

    @Override
    public String getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = (int) (90 * context.getResources().getDisplayMetrics().density);
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        }
        bitmapUtils.display(image, urls[position]);
        return image;
    }
}
