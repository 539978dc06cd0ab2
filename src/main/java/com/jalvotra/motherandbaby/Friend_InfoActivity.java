/*
 * Loads the list of users the signed-in uid follows, once on open, and shows each with a name and
 * an avatar. A loading dialog covers the request and is closed after a reply or a network failure.
 * A non-zero rcode leaves the list and the placeholder untouched, while an empty data array shows
 * the rel_meishuju placeholder.
 */
package com.jalvotra.motherandbaby;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvotra.motherandbaby.adapter.BaseAdapterHelper;
import com.jalvotra.motherandbaby.adapter.QuickAdapter;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Uinfo;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注：the people the user follows (following an author puts them here)
 */
public class Friend_InfoActivity extends BaseActivity {
	private ListView listView_friend;
	private RelativeLayout rel_meishuju;
	/**
	 * Replaced wholesale by each successful parse and then handed to a new QuickAdapter, so it is
	 * the list the rows read from.
	 */
	List<Uinfo> info = new ArrayList<Uinfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_info);
		new TitleUtil(this).setTitle("我的关注");
		listView_friend = (ListView) findViewById(R.id.listView_friend);
		rel_meishuju = (RelativeLayout) findViewById(R.id.rel_meishuju);
		getlist_date();
	}

	private void getlist_date() {
		View view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// The content is set after show() because an AlertDialog builds its own layout when first
		// shown, which would replace a view set earlier.
		dialog.getWindow().setContentView(view);
		HttpUtils httpuitils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		httpuitils.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=friend&a=plist",
				params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jobj = new JSONObject(arg0.result);
					// Any rcode other than 0 skips the update, so the list stays as it was and
					// only the dialog closes below.
					if (jobj.optInt("rcode") == 0) {
						JSONArray data = jobj.optJSONArray("data");
						info = new Gson().fromJson(data.toString(), new TypeToken<List<Uinfo>>() {
						}.getType());
						// The placeholder is shown only when the parsed list is empty. For
						// example, data [] gives size 0 and the placeholder becomes VISIBLE.
						rel_meishuju.setVisibility(info.size() > 0 ? View.GONE : View.VISIBLE);
						listView_friend.setAdapter(new QuickAdapter<Uinfo>(Friend_InfoActivity.this, R.layout.list_item_friend_info, info) {
							@Override
							protected void convert(BaseAdapterHelper helper, Uinfo item) {
								helper.setText(R.id.tv_name, item.getUsername());
								BitmapDisplayConfig config = new BitmapDisplayConfig();
								// The same placeholder drawable is used while the avatar loads and
								// when it fails, so a row with a bad face address still shows an
								// image.
								config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
								config.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
								new BitmapUtils(Friend_InfoActivity.this).display(helper.getView(R.id.iv_face), item.getFace(), config);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached both after a parsed response and after a JSONException, so the dialog
				// closes after a reply whether or not it parsed.
				dialog.dismiss();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.d("网络异常");
				dialog.dismiss();
			}
		});
	}
}
