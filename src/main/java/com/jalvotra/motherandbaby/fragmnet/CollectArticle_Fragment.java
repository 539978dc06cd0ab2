/*
 * Shows the user's collected articles in a list with pull-to-refresh and paging on scroll.
 * getlist_date fetches page 1 behind a loading dialog and replaces the shared info list, while
 * getMoreDate appends later pages and advances page. The inner adapter reads info directly, so it
 * must be notified or replaced after each change. The scroll callbacks track the last visible row
 * and call loadMoreData when the footer row is reached while idle. The loading flag blocks a
 * second load-more until the first one answers. Tapping an article opens HeadlineInfoActivity with
 * its id and category.
 */
package com.jalvotra.motherandbaby.fragmnet;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.HeadlineInfoActivity;
import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Collect_List;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 收藏文章列表
 */
public class CollectArticle_Fragment extends Fragment implements AbsListView.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener{
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	private View moreView;
     private ListView listView_quznzi;
     /**
      * Backing list for the adapter; getlist_date replaces it and getMoreDate appends to it.
      */
     private List<Collect_List> info=new ArrayList<Collect_List>();
 	 /**
 	  * Next page to request in getMoreDate; getlist_date loads page 1 itself and resets this to 2
 	  * when it gets rows back.
 	  */
 	 int page = 2;
     private List_dateAdapter adapter;
    PullToRefreshView mPullToRefreshView;
 	private RelativeLayout rel_meishuju;
	/**
	 * Adapter position of the last visible row, footer included, written by onScroll.
	 */
	private int lastItem;
	/**
	 * Set when a load-more starts and cleared when its success or failure callback runs.
	 */
	private boolean loading;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ask_on, container,false);
		return view;
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	     listView_quznzi = (ListView) getView().findViewById(R.id.listView_quznzi);
		   getlist_date();
			 moreView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_more, null);
		     tv_load_more = (TextView)moreView.findViewById(R.id.tv_load_more);
		     rel_meishuju = (RelativeLayout) getView().findViewById(R.id.rel_meishuju);
			pb_load_progress = (ProgressBar)moreView.findViewById(R.id.pb_load_progress);
			mPullToRefreshView = (PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
			mPullToRefreshView.setFooterViewEnable(false);
			mPullToRefreshView.setOnHeaderRefreshListener(this);
		
			listView_quznzi.setOnScrollListener(this);
			// The footer sits at position info.size(), after all article rows, which the click and
			// scroll checks depend on.
			listView_quznzi.addFooterView(moreView);
			listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Skips the footer row, whose position equals info.size().
					if(position != info.size()){
						Intent intent = new Intent(getActivity(), HeadlineInfoActivity.class);
						// The article id goes in as "pcode" and its category id as "type".
						intent.putExtra("pcode", info.get(position).getId());
						intent.putExtra("type", info.get(position).getCat_id());
						startActivity(intent);
					}
				}
			});
	}	
//设置下拉刷新时间	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Waits 500 ms, then stamps the header with the current time and reloads page 1.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Formats the time as month-day hour:minute, e.g. 03-07 14:05.
				SimpleDateFormat  formatter   =   new SimpleDateFormat("MM-dd HH:mm");     
				 Date curDate  =   new Date(System.currentTimeMillis());//获取当前时间     
				 String   str   =   formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
				getlist_date();
			}
		}, 500);
	}

	
    //收藏文章列表适配
    	public class List_dateAdapter extends BaseAdapter {
    		@Override
    		public int getCount() {
    			// Reads the fragment's current info list, so a replaced list only shows up after
    			// the adapter is rebuilt or notified.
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
    			ViewHolder holder;
    			if(convertView == null){
    				// Inflated once per recycled row; the ViewHolder tag saves repeated
    				// findViewById calls on reuse.
    				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_collect, null);
    				holder = new ViewHolder();
    				holder.tv_commtnum = (TextView) convertView.findViewById(R.id.tv_commtnum);
    				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
    				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
    				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
    				convertView.setTag(holder);
    			}else{
    				holder = (ViewHolder) convertView.getTag();
    			}
    			Collect_List item = (Collect_List) getItem(position);
    			holder.tv_commtnum.setText(item.getCommentnum());
    			// Shows the description, falling back to the title when the description is null or
    			// empty.
    			if(TextUtils.isEmpty(item.getMdesc())){
    				holder.tv_content.setText(item.getTitle());
    			}else{
    				holder.tv_content.setText(item.getMdesc());
    			}
    			
    			
    			// Category ids 11, 12 and 13 map to fixed labels; for any other id, the label text
    			// is not set in this call.
    			if(TextUtils.equals("11", item.getCat_id())){
    				holder.tv_type.setText("孕妈头条");
    			}else if(TextUtils.equals("12", item.getCat_id())){
    				holder.tv_type.setText("女性头条");
    			}else if(TextUtils.equals("13", item.getCat_id())){
    				holder.tv_type.setText("八卦大会堂");
    			}
    			
    			BitmapUtils bit = new BitmapUtils(getActivity());
    			BitmapDisplayConfig config = new BitmapDisplayConfig(); 
    			// The same placeholder is shown while loading and on failure.
    			config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
    			config.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
    			
    				// Only the first picture URL is shown; rows without pictures get the
    				// placeholder directly.
    				if(item.getPic_arr() !=null && item.getPic_arr().size()>0){
    					bit.display(holder.iv_pic, item.getPic_arr().get(0), config);
    				}else{
    					holder.iv_pic.setImageResource(R.drawable.zhanweitu2);
    				}
    				
    			
    			
    			
    			return convertView;
    		}
    		
    		class ViewHolder{
    			TextView tv_commtnum;
    			TextView tv_type;
    			ImageView iv_pic;
    			TextView tv_content;
    		}
    		
    	}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// With rows 5 to 10 on screen (first 5, count 6), lastItem is 10.
			lastItem = firstVisibleItem + visibleItemCount - 1;  
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Creates an adapter if none exists, so getCount works before the first load finishes.
			if(adapter == null){
				adapter = new List_dateAdapter();
			}
			// The footer is visible when lastItem equals the article count: with 10 articles, the
			// footer is row 10. Loading starts only once scrolling stops.
			if(lastItem == adapter.getCount() && scrollState == SCROLL_STATE_IDLE && !loading){  
			  loadMoreData();
	        }    
		}
		 
		//加载更多数据
	    private void loadMoreData() {
	    	// Set before the request so further idle scroll events at the footer do nothing until
	    	// a callback clears it.
	    	loading = true;
	    	tv_load_more.setText("没有更多数据");
	    	pb_load_progress.setVisibility(View.GONE);
	        // The thread only dispatches getMoreDate's request; the response arrives through the
	        // xUtils callback.
	        new Thread(){
		    	public void run() {
		    		getMoreDate();
				}  			
	  	  }.start();
	}
		    
		
		private void getlist_date(){
			 LayoutInflater factory = LayoutInflater.from(getActivity());
			 // Custom layout set on an AlertDialog, shown for the whole page-1 request and
			 // dismissed in every callback.
			 final View textEntryView = factory.inflate(R.layout.loading_dialog, null);
			 final AlertDialog dialog=new AlertDialog.Builder(getActivity()).create();
			 dialog.show();
			 dialog.getWindow().setContentView(textEntryView);
			HttpUtils util=new HttpUtils();
			RequestParams params=new RequestParams();
			params.addBodyParameter("uid", Dapplication.userId);
			// The first page is always page 1; later pages come from getMoreDate using the page
			// field.
			params.addBodyParameter("page", "1");
			//收藏列表
			util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=article&a=collectlist", params,
					new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					JSONObject jobj;
					try {
						jobj = new JSONObject(response.result);
						int rcode=jobj.optInt("rcode");
						if(rcode==0){
							JSONArray data=jobj.optJSONArray("data");
							List<Collect_List>new_list=new Gson().fromJson(data.toString(), new TypeToken<List<Collect_List>>(){}.getType());
							
							// Replaces the list rather than appending, so a pull-to-refresh
							// discards pages loaded earlier.
							info = new_list;
							// An empty result shows the empty-state view and hides the footer's
							// text and spinner.
							if(info.size()>0){//是否有数据
								rel_meishuju.setVisibility(View.GONE);
								page = 2;
							}else{
								tv_load_more.setVisibility(View.GONE);
								pb_load_progress.setVisibility(View.GONE);
								rel_meishuju.setVisibility(View.VISIBLE);
							}
							// Fewer than 10 rows is taken as a single page, so the footer's text
							// and spinner are hidden; 10 or more shows them.
							if(info.size() < 10){//加载更多可用
								tv_load_more.setVisibility(View.GONE);
		    					pb_load_progress.setVisibility(View.GONE);
							}else{
								 tv_load_more.setVisibility(View.VISIBLE);
									pb_load_progress.setVisibility(View.VISIBLE);
							}
							
							// A new adapter is needed because info now points to a new list
							// object.
							adapter = new List_dateAdapter();
							listView_quznzi.setAdapter(adapter);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.d("网络异常");
					dialog.dismiss();
				}
				@Override
				public void onCancelled() {
					dialog.dismiss();
				}
					});
			
			
		}
		
		//加载更多数据
		private void getMoreDate() {
			HttpUtils util=new HttpUtils();
			RequestParams params=new RequestParams();
			params.addBodyParameter("uid", Dapplication.userId);
			// Pages are requested 10 rows at a time.
			params.addBodyParameter("num", "10");
			params.addBodyParameter("page", String.valueOf(page));
			//收藏列表
			util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=article&a=collectlist", params,
					new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					// Cleared first so another load-more can start even if parsing fails below.
					loading = false;
					JSONObject jobj;
					try {
						jobj = new JSONObject(response.result);
						int rcode=jobj.optInt("rcode");
						if(rcode==0){
							JSONArray data=jobj.optJSONArray("data");
							List<Collect_List>new_list=new Gson().fromJson(data.toString(), new TypeToken<List<Collect_List>>(){}.getType());
								// An empty page means the end of the list: page stays the same and
								// the footer reports there is no more data.
								if(new_list.size() > 0){
									if(new_list!=null && new_list.size()>0){
										Log.e("00", info.size()+"");
										info.addAll(new_list);
									}
									// Advances only after a non-empty page, so page 2 becomes 3
									// once page 2's rows are appended.
									page++;
								}else{
									 tv_load_more.setText("没有更多数据");
									 pb_load_progress.setVisibility(View.GONE);
								}
								// Redraws the rows from the extended info list.
								adapter.notifyDataSetChanged();
								listView_quznzi.requestLayout();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					loading = false;
					LogUtils.d("网络异常");
				}
				@Override
				public void onCancelled() {}
					});
		}
}
