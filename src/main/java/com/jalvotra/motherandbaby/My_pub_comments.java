/*
 * Shows the signed-in user's own comments in a swipe-menu list, loads the first page when the view
 * is built, and loads more pages when scrolling stops on the footer row. A swipe action deletes a
 * comment on the server. The shared list info feeds the adapter, the click handlers and the paging
 * check: getlist_date replaces it, getMoreDate appends to it, and delComment removes one entry.
 * page holds the next page number to request, and loading blocks a new page request while one is
 * pending. The empty-state layout rel_meishuju is shown when the first load returns nothing or the
 * last comment is deleted.
 */
package com.jalvotra.motherandbaby;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Mycomment;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.jalvotra.motherandbaby.view.swipemenulistview.SwipeMenu;
import com.jalvotra.motherandbaby.view.swipemenulistview.SwipeMenuCreator;
import com.jalvotra.motherandbaby.view.swipemenulistview.SwipeMenuItem;
import com.jalvotra.motherandbaby.view.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论（左滑删除）
 */
public class My_pub_comments extends BaseActivity  implements AbsListView.OnScrollListener {
	/**
	 * The adapter reads this field on every call, so it sees the new list that getlist_date
	 * assigns here. List, menu and delete positions all index into this list.
	 */
	List<Mycomment> info =new ArrayList<Mycomment>();
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	private View moreView;
	/**
	 * Next page for getMoreDate. It starts at 2 because the initial request fetches the first page
	 * without a page parameter, and it goes up only when a page returns at least one item.
	 */
	int page=2;
	//数据的左滑
	private SwipeMenuListView listView_quznzi;
	private List_dateAdapter date_adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollcet);
		new TitleUtil(this).setTitle("我的评论(左滑删除)");
		initView();
	}

	private void initView() {
		listView_quznzi = (SwipeMenuListView) findViewById(R.id.listView_quznzi);
		date_adapter = new List_dateAdapter();
		// The response handler uses tv_load_more, pb_load_progress and rel_meishuju, which are
		// assigned just below. The request only starts here; its result arrives later.
		getlist_date();
		moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		rel_meishuju = (RelativeLayout) findViewById(R.id.rel_meishuju);
		listView_quznzi.setOnScrollListener(this);
		// The footer sits after all data rows, so its position equals info.size(). Both
		// onItemClick and onScrollStateChanged compare against that value.
		listView_quznzi.addFooterView(moreView);
		listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击的是底部“加载更多”时不跳转
				if(position!=info.size())
				{
					// The tapped comment's pcode is what the detail screen receives.
					Intent intent =new Intent(getApplicationContext(),TianziDetails1Activity.class);
					intent.putExtra("pcode", info.get(position).getPcode());
					startActivity(intent);
				}
			}
		});

		initSwipeListView();
	}

	private void initSwipeListView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		listView_quznzi.setMenuCreator(creator);
		listView_quznzi.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// index is the menu item's position within the swipe menu. Only one item is
				// created, so index 0 is the delete action.
				Mycomment item = info.get(position);
				item.getId();
				switch (index) {
					case 0:
						// The server identifies the comment by its code. The row position is
						// passed so the matching local entry can be removed on success.
						delComment(item.getCode(),position);
						break;
				}
			}
		});
	}
	
	/**
	 * applyDimension multiplies by the display density, and the cast truncates: at density 2.0, 90
	 * dp becomes 180 px; at 1.5, 90 dp becomes 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * 删除评论
	 */
	private void delComment(String code,final int position){
		HttpUtils util=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("code",code);
		util.send(HttpRequest.HttpMethod.POST, "http://api.service.example/td_muying/?m=appface&c=bbs_replay&a=del", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("delComment----->" + responseInfo.result);
				//{"rcode":0}
				try {
					JSONObject jobj =new JSONObject(responseInfo.result);
					int rcode =jobj.optInt("rcode");
					// optInt returns 0 when rcode is absent, so a reply without rcode also takes
					// the success branch.
					if(rcode==0){
						// Uses the position captured when the row was swiped, not a lookup by
						// code.
						info.remove(position);
						date_adapter.notifyDataSetChanged();//刷新适配器
						if (info.size()== 0) {
							rel_meishuju.setVisibility(View.VISIBLE);
						}
						T.showShort(getApplicationContext(), "删除成功");
					}
					else
						T.showShort(getApplicationContext(), "删除失败");
				} catch (JSONException e) {
					// A reply that is not JSON is only printed; no toast is shown and the list is
					// unchanged.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// A network failure is only logged; the comment stays in the list.
				LogUtils.d("网络异常");
			}
		});

	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	                     int totalItemCount) {
		// lastItem is the adapter position of the last visible row. For example, with 10 comments
		// the footer is at position 10, so seeing it gives lastItem 10, which is at least
		// info.size().
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	private int lastItem;
	private boolean loading;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case SCROLL_STATE_IDLE:
				// 停在底部加载视图时加载下一页
				if (lastItem >= info.size() && !loading) {
					loadMoreData();// 加载更多
				}
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				break;
			case SCROLL_STATE_FLING:
				break;
			default:
				break;
		}

	}

	private void loadMoreData() {
		// loading is set before the request so repeated idle states do not send duplicate
		// requests. getMoreDate clears it in onSuccess or onFailure.
		loading = true;
		// 开启线程加载更多
		new Thread() {
			public void run() {
				getMoreDate(); // 获取更多 date_list
			}
		}.start();
	}
	/**
	 * getCount covers only info; the ListView adds the footer row around this adapter.
	 */
	public class List_dateAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return info.size();
		}

		@Override
		public Object getItem(int position) {
			return info.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Rows are recycled: a new view gets its three TextViews cached in a ViewHolder tag,
			// and a reused view reads them back.
			if(convertView==null)
			{
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_ask_info, null);
				holder =new ViewHolder();
				holder.tv_desc = (TextView)convertView.findViewById(R.id.tv_desc);
				holder.tv_ask_type = (TextView)convertView.findViewById(R.id.tv_ask_type);
				holder.tv_ask_time = (TextView)convertView.findViewById(R.id.tv_ask_time);
				convertView.setTag(holder);
			}else
				holder=(ViewHolder) convertView.getTag();
			Mycomment item=(Mycomment) getItem(position);
			if(!item.getTitle().isEmpty())
			{
				holder.tv_desc.setText(item.getTitle());

			}
			holder.tv_ask_type.setText(item.getQuanzi());
			// regtime is a string of seconds since the epoch. Long.valueOf throws if it is not
			// numeric. Multiplying by 1000 gives milliseconds for Date, which is then shown as
			// "MM-dd HH:mm" in the device's default time zone.
			long lcc_time = Long.valueOf(item.getRegtime());
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
			Date reg_time = new Date(lcc_time*1000);
			String re_StrTime = sdf.format(reg_time);
			LogUtils.d(re_StrTime+"tttttttt");
			holder.tv_ask_time.setText(re_StrTime);
			BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
			config.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
			return convertView;
		}
		class ViewHolder {
			TextView tv_desc;
			TextView tv_ask_time;
			TextView tv_ask_type;
		}
		
	}
	/**
	 * Empty-state view shown in place of the list content.
	 */
	private RelativeLayout rel_meishuju;


	private void getlist_date() {
		// A loading dialog with a custom layout is shown before the request. All three callbacks
		// dismiss it.
		View loadingView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);// 得到加载view
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		
		AlertDialog loadingDialog = builder.create();  
		loadingDialog.show();  
		loadingDialog.getWindow().setContentView(loadingView);//设置布局  
		HttpUtils util=new HttpUtils();
		RequestParams params=new RequestParams();
		// Only uid is sent, with no page or num, so the server's default first page comes back.
		params.addBodyParameter("uid", Dapplication.userId);
		util.send(HttpRequest.HttpMethod.POST, "http://api.service.example/td_muying/?m=appface&c=bbs_replay&a=mylist", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("getlist_date----->"+ responseInfo.result);
				try {
					JSONObject jobj =new JSONObject(responseInfo.result);
					int rcode =jobj.optInt("rcode");
					if(rcode==0)
					{
						JSONArray data =jobj.optJSONArray("data");
							 Gson gson =new Gson();
							List<Mycomment> new_list = gson.fromJson(data.toString(), new TypeToken<List<Mycomment>>() {}.getType());
							// Replaces the whole list. This is the first-page load, so earlier
							// pages are not kept.
							info=new_list;
							if (info.size() > 0) {
								page = 2;
								rel_meishuju.setVisibility(View.GONE);
							} else {

								//没有产品，显示没有数据到你空页面
								tv_load_more.setVisibility(View.GONE);
								pb_load_progress.setVisibility(View.GONE);
								rel_meishuju.setVisibility(View.VISIBLE);
							}

							// Fewer than 10 items means there is no further page, so the footer is
							// hidden. The 10 matches the num sent by getMoreDate.
							if (info.size() < 10) {
								tv_load_more.setVisibility(View.GONE);
								pb_load_progress.setVisibility(View.GONE);
							} else {
								tv_load_more.setVisibility(View.VISIBLE);
								pb_load_progress.setVisibility(View.VISIBLE);

							}
							// The adapter is attached only here, so the list stays blank until the
							// first successful response with rcode 0.
							date_adapter=new List_dateAdapter();
							listView_quznzi.setAdapter(date_adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a parse failure or a nonzero rcode as well, so the dialog never
				// stays open on a received reply.
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.d("网络异常");
				loadingDialog.dismiss();
			}

			@Override
			public void onCancelled() {
				loadingDialog.dismiss();
			}
		});

	}
	//分页
	private void getMoreDate() {
		HttpUtils util=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "10");
		// page starts at 2 after the first load and grows by one for each non-empty page.
		params.addBodyParameter("page", String.valueOf(page));
		util.send(HttpRequest.HttpMethod.POST, "http://api.service.example/td_muying/?m=appface&c=bbs_replay&a=mylist", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Cleared first, so even a parse failure lets the next idle scroll retry.
				loading = false;
				try {
					List<Mycomment> new_list = new ArrayList<Mycomment>();
					JSONObject jobj =new JSONObject(responseInfo.result);
					int rcode =jobj.optInt("rcode");
					if(rcode==0)
					{
						JSONArray data =jobj.optJSONArray("data");
							 Gson gson =new Gson();
							 new_list = gson.fromJson(data.toString(), new TypeToken<List<Mycomment>>() {}.getType());
							 // The footer is reshown on every reply. When a page comes back empty,
							 // its text switches to "no more data" and the spinner hides. page
							 // does not change, so stopping on the footer again re-requests the
							 // same page.
							 tv_load_more.setVisibility(View.VISIBLE);
							 pb_load_progress.setVisibility(View.VISIBLE);
							if (new_list.size() > 0) {
								if (new_list != null && new_list.size() > 0) {
									info.addAll(new_list);
								}
								page++;
							} else {
								tv_load_more.setText("没有更多数据");
								pb_load_progress.setVisibility(View.GONE);
							}

							// Appended rows appear in place without resetting the adapter or
							// scroll position.
							date_adapter.notifyDataSetChanged();
							listView_quznzi.requestLayout();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loading = false;
			}

			@Override
			public void onCancelled() {
			}
		});
		
	}

}
