/*
 * Shows the current user's own forum posts in a swipe-to-delete list that loads page by page.
 * initView fetches the first page through getlist_date behind a loading dialog, and scrolling onto
 * the footer row fetches later pages through getMoreDate. The shared info list backs the adapter:
 * the first load replaces it, later pages are appended to it, and deletes shrink it. A swipe menu
 * removes a post from info right away and then posts its pcode to the server. The page counter
 * tracks which page to request next, and the loading flag stops a new page request from starting
 * while one is still pending.
 */
package com.jalvotra.motherandbaby;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Tianzi_Info;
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

public class My_pub_TieZi extends BaseActivity implements OnScrollListener{

	private SwipeMenuListView listView_quznzi;
	private List_dateAdapter date_adapter;
	/**
	 * Backing list for List_dateAdapter, which reads this field on every call, so any change to it
	 * needs notifyDataSetChanged to show.
	 */
	List<Tianzi_Info> info = new ArrayList<Tianzi_Info>();

	private View moreView;
	private ProgressBar pb_load_progress;
	private TextView tv_load_more;
	/**
	 * Index of the last visible row, counting the footer, which sits at position info.size();
	 * onScroll keeps it current.
	 */
	private int lastItem;
	/**
	 * Set before a page request starts and cleared when it succeeds or fails; onScrollStateChanged
	 * will not start another request while it is true.
	 */
	private boolean loading;
	private RelativeLayout rel_meishuju;
	/**
	 * Next page number for getMoreDate; getlist_date always fetches page 1, so this starts at 2
	 * and grows only after a non-empty page.
	 */
	int page = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_mycollcet);
	new TitleUtil(this).setTitle("我的帖子(左滑删除)");
	initView();
	}
	
	private void initView() {
		listView_quznzi = (SwipeMenuListView)findViewById(R.id.listView_quznzi);
		date_adapter = new List_dateAdapter();
		// The request is asynchronous; its callback runs later on the main thread and sets the
		// adapter after the footer below has been attached.
		getlist_date();
		 moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		rel_meishuju = (RelativeLayout) findViewById(R.id.rel_meishuju);
		listView_quznzi.setOnScrollListener(this);
		listView_quznzi.addFooterView(moreView);
		listView_quznzi.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row's position equals info.size(), so tapping "load more" opens no
				// detail screen.
				if (position!=info.size()) {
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
		                        0X3F, 0X25)));
		                // set item width
		                deleteItem.setWidth(dp2px(90));
		                // set a icon
		                deleteItem.setIcon(R.drawable.ic_delete);
		                // add to menu
		                menu.addMenuItem(deleteItem);
		            }
		        };
		        // set creator
		        listView_quznzi.setMenuCreator(creator);

		        // listener item click event
		        listView_quznzi.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
		            @Override
		            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		                // The item is read before removal so its pcode is still at hand for the
		                // server call.
		                Tianzi_Info item = info.get(position);
		                item.getId();

		                switch (index) {
		                case 0:
		                    // delete
		                	info.remove(position);
		                	date_adapter.notifyDataSetChanged();
		                	delTiezi(item.getPcode());
		                    break;
		                default:
		                    break;
		                }
		            }
		        });
		    }
	
	 /**
	  * For example, 90 dp on a screen with density 2.0 gives 180 px; the cast drops any fraction.
	  */
	 private int dp2px(int dp) {
	        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
	                getResources().getDisplayMetrics());
	    }
	
	 private void delTiezi(String pcode){
			HttpUtils httpuitils=new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("pcode", pcode);
			httpuitils.send(HttpRequest.HttpMethod.POST, "http://bbs-host.example/td_muying/?m=appface&c=bbs&a=del", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.d("delTiezi----->"+arg0.result);
				try {
					JSONObject jobj=new JSONObject(arg0.result);
					jobj.optInt("rcode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.d("网络异常");
			}
				});
		}
	
	  @Override
	    public void onScroll(AbsListView view, int firstVisibleItem,
	            int visibleItemCount, int totalItemCount) {
	        // For example, first visible 5 with 8 rows on screen gives lastItem 12.
	        lastItem = firstVisibleItem + visibleItemCount - 1;
	    }

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	        // 停在底部加载视图时加载下一页
	        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItem >= info.size() && !loading) {
	            loadMoreData();

	        }
	    }
	    
	    private void loadMoreData() {
	        // Set on the main thread before the worker starts, so a second idle event cannot queue
	        // a duplicate request.
	        loading = true;
	        new Thread() {
	            @Override
	            public void run() {
	            	  getMoreDate();

	            }
	        }.start();
	    }
	
	private void getlist_date() {
		View view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The custom view is applied after show(); the dialog is dismissed on success, failure and
		// cancel.
		dialog.show();
		dialog.getWindow().setContentView(view);
		HttpUtils httpuitils=new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("searchfor[uid]", Dapplication.userId);
		// No "num" is sent here, unlike getMoreDate, which asks for 10 per page.
		params.addBodyParameter("page", "1");
		httpuitils.send(HttpRequest.HttpMethod.POST, "http://bbs-host.example/td_muying/?m=appface&c=bbs&a=plist",
				params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(arg0.result);
					int rcode = jobj.optInt("rcode");
					if (rcode==0) {
						JSONArray data = jobj.optJSONArray("data");
						List<Tianzi_Info> new_list = new Gson().fromJson(
								data.toString(), new TypeToken<List<Tianzi_Info>>() {
								}.getType());
						// Replaces the list object; the adapter reads the field, not a copy, so it
						// sees the new list.
						info = new_list;
						// An empty first page shows the rel_meishuju view and hides the footer's
						// text and spinner.
						if (info.size()>0) {
							page=2;
							rel_meishuju.setVisibility(View.GONE);
						}else {
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
							rel_meishuju.setVisibility(View.VISIBLE);
						}
						 // With fewer than 10 posts on the first page, the footer stays hidden,
						 // since 10 is the page size getMoreDate requests.
						 if (info.size() < 10) {
					            tv_load_more.setVisibility(View.GONE);
					            pb_load_progress.setVisibility(View.GONE);
					        } else {
					        	tv_load_more.setVisibility(View.VISIBLE);
					            pb_load_progress.setVisibility(View.VISIBLE);
					        }
					      
						// A fresh adapter is set on each load, after the footer was added in
						// initView.
						date_adapter = new List_dateAdapter();
						listView_quznzi.setAdapter(date_adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both a good parse and a JSON error, so the dialog never stays up on a
				// bad reply.
				dialog.dismiss();
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.d("网络异常");
				dialog.dismiss();
			}
			
			@Override
			public void onCancelled() {
				dialog.dismiss();

			}
		});
	}
	
	private void getMoreDate() {
		HttpUtils httpuitils=new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("searchfor[uid]", Dapplication.userId);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", String.valueOf(page));
		httpuitils.send(HttpRequest.HttpMethod.POST, "http://bbs-host.example/td_muying/?m=appface&c=bbs&a=plist",
				params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Cleared first, so a later scroll can retry even if parsing below fails.
				loading = false;
				JSONObject jobj;
				try {
					jobj = new JSONObject(arg0.result);
					int rcode = jobj.optInt("rcode");
					if (rcode==0) {
						JSONArray data = jobj.optJSONArray("data");
						List<Tianzi_Info> new_list = new Gson().fromJson(
								data.toString(), new TypeToken<List<Tianzi_Info>>() {
								}.getType());
						// Footer is shown again before the result is checked; an empty page then
						// swaps it to the no-more-data text.
						tv_load_more.setVisibility(View.VISIBLE);
						pb_load_progress.setVisibility(View.VISIBLE);
						if (new_list.size() > 0) {
							if(new_list != null && new_list.size() > 0){
								Log.e("00", info.size()+"");
								info.addAll(new_list);
							}
							// Advanced only when rows arrived; after an empty page the same page
							// number is requested on the next scroll.
							page++;
						}else {
							tv_load_more.setText("没有更多数据");
							pb_load_progress.setVisibility(View.GONE);
						}
						// requestLayout follows so the list measures the appended rows.
						date_adapter.notifyDataSetChanged();
						listView_quznzi.requestLayout();
					}
					
					} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Failure only clears the flag; scrolling back onto the footer retries the same
				// page.
				loading = false;
			}

			@Override
			public void onCancelled() {
			
			}

		});
	}
	
	/**
	 * Adapter over the outer info list; item ids are plain positions.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in the view tag so recycled rows skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.list_item_ask_info, null);
				 holder = new ViewHolder();
				holder.tv_desc=(TextView) convertView.findViewById(R.id.tv_desc);
				holder.tv_ask_type = (TextView) convertView.findViewById(R.id.tv_ask_type);
				holder.tv_ask_time=(TextView) convertView.findViewById(R.id.tv_ask_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Tianzi_Info item = (Tianzi_Info) getItem(position);
			if (!item.getTitle().isEmpty()) {
				 holder.tv_desc.setText(item.getTitle());
			}
			holder.tv_ask_type.setText(item.getQuanzi());
			// regtime is seconds since the epoch; times 1000 gives Date milliseconds, e.g. 60
			// becomes 60000 ms, formatted as month-day hour:minute in the device's time zone.
			// Long.valueOf throws NumberFormatException on a non-numeric value.
			long lcc_time = Long.valueOf(item.getRegtime());
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
			Date reg_time = new Date(1000L * lcc_time);
			String re_StrTime = sdf.format(reg_time);
			LogUtils.d(re_StrTime+"tttttttt");
			holder.tv_ask_time.setText(re_StrTime);
			
			new BitmapUtils(getApplicationContext());
			BitmapDisplayConfig config=new BitmapDisplayConfig();
			config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
			config.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
			return convertView;
		}
		
		/**
		 * Holds the three text views of list_item_ask_info so getView can fill a recycled row
		 * directly.
		 */
		class ViewHolder {
			TextView tv_ask_type,tv_ask_time,tv_desc;

		}
		
	}
}
