/*
 * Shows two lists of groups loaded from the same server: a recommended list from the relist action
 * and a full list from the alllist action. Each list has its own field and its own adapter, and
 * each adapter reads that field on every call. onViewCreated wires the views, click listeners and
 * a broadcast receiver, then loads the first page of both lists. A pull-down reloads both first
 * pages, and a pull-up asks for the next page of each through separate page counters. A join or
 * leave tap posts to the pub action, and on success broadcasts an action that this fragment's own
 * receiver catches to reload both lists.
 */
package com.jalvotra.motherandbaby.fragmnet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.Tianzi_listActivity;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Quanzi_List;
import com.jalvotra.motherandbaby.view.MultipleStatusView;
import com.jalvotra.motherandbaby.view.MyListView;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
import com.jalvotra.motherandbaby.view.PullToRefreshView.OnFooterRefreshListener;
import com.jalvotra.motherandbaby.view.PullToRefreshView.OnHeaderRefreshListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quanzi_All_newFragment extends Fragment implements OnHeaderRefreshListener, OnFooterRefreshListener{
	
	
	private TextView tv_meishuju1,tv_meishuju2;
	private LinearLayout ll_tuijian,ll_data_view;
	private LinearLayout ll_gengduo;
	private MyListView listView_quznzi,listView_tuijian;
	private ProductAdapter_Tuijian adapter_info;
	private ProductAdapter_Tuijian1 adapter_info1;
	
	/**
	 * Each flag becomes true after the first successful load of its list and is never reset. Each
	 * loader checks the other list's flag, so the whole-page empty panel appears only when both
	 * requests have finished and both lists came back empty.
	 */
	private boolean  isFinish_gengduo,isFinish_tuijian;
	
	/**
	 * Switches between loading, content and error states for the full list only. Its retry button
	 * reloads that list.
	 */
	MultipleStatusView mMultipleStatusView;


	private Context mContext;
	private View moreView;
	
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	
	PullToRefreshView mPullToRefreshView;
	/**
	 * Recommended groups shown by ProductAdapter_Tuijian1. The field is reassigned on each full
	 * load, which works because the adapter reads the field itself rather than keeping its own
	 * reference.
	 */
	private List<Quanzi_List> quanzi_list1 = new ArrayList<Quanzi_List>();
	/**
	 * All groups shown by ProductAdapter_Tuijian. It is reassigned on each full load and appended
	 * to by getMoreDate.
	 */
	private List<Quanzi_List> quanzi_list0 = new ArrayList<Quanzi_List>();
	
	private RelativeLayout rel_meishuju;

	/**
	 * Next page to request for the recommended list (page1) and the full list (page). A first load
	 * sends no page parameter, so the next page to ask for is 2. Both counters are reset to 2 on
	 * every full load.
	 */
	int page1 =2;
	int page =2;
	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.fragment_all_new_quanzi, container, false);
	        
	        return view;
		}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getView() here returns the view that onCreateView just inflated, so these lookups find
		// views in fragment_all_new_quanzi.
		mMultipleStatusView = (MultipleStatusView) getView().findViewById(R.id.simple2_multiple_status_view);
		mMultipleStatusView.setOnRetryClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reloads only the full list, with isRefresh true.
				getlist_Quanzi(true);
			}
		});
		
		rel_meishuju = (RelativeLayout) getView().findViewById(R.id.rel_meishuju);
		ll_data_view = (LinearLayout) getView().findViewById(R.id.ll_data_view);
		
		tv_meishuju1 = (TextView) getView().findViewById(R.id.tv_meishuju1);
		tv_meishuju2 = (TextView) getView().findViewById(R.id.tv_meishuju2);
		ll_tuijian = (LinearLayout) getView().findViewById(R.id.ll_tuijian);
		ll_gengduo = (LinearLayout) getView().findViewById(R.id.ll_gengduo);
		listView_tuijian = (MyListView) getView().findViewById(R.id.listView_tuijian);
		
		listView_quznzi = (MyListView) getView().findViewById(R.id.listView_quznzi);
		
		// The footer view is inflated with no parent, so its layout params come only from the
		// footer layout itself.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		mContext = getActivity();
		moreView = inflater.inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		
		mPullToRefreshView = (PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		listView_quznzi.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// A position equal to the list size would be a row past the data, such as an added
				// footer, so it is skipped before get() would throw. The extras passed on are the
				// group's id, picture, name and description.
				if(position != quanzi_list0.size()){
					Intent intent = new Intent(getActivity(),Tianzi_listActivity.class);
					intent.putExtra("cat_id", quanzi_list0.get(position).getId());
					intent.putExtra("iv_face", quanzi_list0.get(position).getPics());
					intent.putExtra("title", quanzi_list0.get(position).getName());
					intent.putExtra("content", quanzi_list0.get(position).getDesc());
					startActivity(intent);
				}
				
			}
		});
		// Unlike the full list, there is no position guard here, so each position must index into
		// quanzi_list1.
		listView_tuijian.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Intent intent = new Intent(getActivity(),Tianzi_listActivity.class);
				intent.putExtra("cat_id", quanzi_list1.get(position).getId());
				intent.putExtra("iv_face", quanzi_list1.get(position).getPics());
				intent.putExtra("title", quanzi_list1.get(position).getName());
				intent.putExtra("content", quanzi_list1.get(position).getDesc());
				startActivity(intent);
				
			}
		});
		
		// Listens for the action that setSelect broadcasts after a successful join or leave. The
		// receiver is unregistered in onDestroyView, so one registration covers each created view.
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.cj.add_quanzi_Broadcastreceiver");
        getActivity().registerReceiver(refrsh, filter);
		
		sendRequest();
	}

	
	/**
	 * First load of both sections with isRefresh false. The two requests run independently and may
	 * complete in either order, which is why each callback checks the other's finish flag.
	 */
	private void sendRequest() {
		getlist_Quanzi_tuijian(false);
		getlist_Quanzi(false);
	}

	//推荐
	private void getlist_Quanzi_tuijian(final boolean isRefresh) {
			
		
			// Asks for 10 recommended groups for the current user, with no page parameter.
			HttpUtils util = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("num","10");
			params.addBodyParameter("uid",Dapplication.userId);
			util.send(HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=wodequanzi&a=relist", params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					
					// An rcode of 0 means success. Any other code leaves the list, the counter and
					// the views unchanged.
					if(jobj.optInt("rcode") == 0){
						
						if(isRefresh)
							quanzi_list1.clear();
						
						JSONArray data = jobj.optJSONArray("data");
					    // Gson turns the data array into a new list. The new list then replaces
					    // quanzi_list1, so earlier items are dropped whether or not isRefresh
					    // cleared them first.
					    List<Quanzi_List> new_list = new Gson().fromJson(data.toString(),new TypeToken<List<Quanzi_List>>() {}.getType());
						 isFinish_tuijian = true;
						 quanzi_list1 = new_list;
						 page1 = 2;
						 
						 // Example: this list is empty, and the full list has already loaded with
						 // 0 items; the empty panel is shown and the data area hidden. If the full
						 // list has not finished or has items, the data area stays visible, and
						 // only the section hint tv_meishuju1 appears.
						 if(quanzi_list1.size() == 0){
							if( isFinish_gengduo && quanzi_list0.size() == 0){
								rel_meishuju.setVisibility(View.VISIBLE);
								ll_data_view.setVisibility(View.GONE);
							}else {
								rel_meishuju.setVisibility(View.GONE);
								ll_data_view.setVisibility(View.VISIBLE);
							}
							 tv_meishuju1.setVisibility(View.VISIBLE);
						 }else{
							 rel_meishuju.setVisibility(View.GONE);
							 ll_data_view.setVisibility(View.VISIBLE);
							 tv_meishuju1.setVisibility(View.GONE);
						 }
						 // The adapter is created on the first successful load. Later loads only
						 // notify it, because it reads quanzi_list1 directly.
						 if(adapter_info1 == null){
							 adapter_info1 = new ProductAdapter_Tuijian1();
							 listView_tuijian.setFocusable(false);
							 listView_tuijian.setAdapter(adapter_info1);
						 }else{
							 adapter_info1.notifyDataSetChanged();
						 }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("网络异常");
			}
		});
	}
	/**
	 * Loads the next recommended page, numbered by page1, and appends it.
	 */
	private void getMoreDate1() {
		
			HttpUtils util = new HttpUtils();
			RequestParams params = new RequestParams();
			
			params.addBodyParameter("uid",Dapplication.userId);
			params.addBodyParameter("num","10");
			params.addBodyParameter("page",String.valueOf(page1));
			util.send(HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=wodequanzi&a=relist", params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					
					if(jobj.optInt("rcode") == 0){
						JSONArray data = jobj.optJSONArray("data");
					    List<Quanzi_List> new_list = new Gson().fromJson(data.toString(),new TypeToken<List<Quanzi_List>>() {}.getType());
						 
					    // page1 advances only when the page had items. Example: after a first load
					    // page1 is 2; a non-empty page 2 is appended and page1 becomes 3, while an
					    // empty page leaves it at 2, so the same page is asked for next time.
					    if(new_list.size()>0){
					    	
					    	if(new_list != null && new_list.size()>0){
								 quanzi_list1.addAll(new_list);
							}
							 
							page1++;
					    }
					    // Covers a page that arrives before any first load has created the
					    // adapter.
					    if(adapter_info1 == null){
					    	adapter_info1 = new ProductAdapter_Tuijian1();
					    	listView_tuijian.setAdapter(adapter_info1);
					    }
					    adapter_info1.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
	/**
	 * Loads the first page of all groups. With isRefresh true the old items are cleared before the
	 * parsed list replaces them.
	 */
	private void getlist_Quanzi(final boolean isRefresh){
		
		// The loading state is shown before the request; a non-zero rcode or a network failure
		// switches to the error state, whose retry calls this method again.
		mMultipleStatusView.showLoading();
		
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("num","10");
		params.addBodyParameter("uid",Dapplication.userId);
		util.send(HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=wodequanzi&a=alllist", params,new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			
			try {
				JSONObject jobj = new JSONObject(responseInfo.result);
				
				if(jobj.optInt("rcode") == 0){
					if(isRefresh)
						quanzi_list0.clear();
					
					mMultipleStatusView.showContent();
					
					JSONArray data = jobj.optJSONArray("data");
				    // The parsed list replaces quanzi_list0, and the page counter is reset so that
				    // the next footer load asks for page 2.
				    quanzi_list0 = new Gson().fromJson(data.toString(),new TypeToken<List<Quanzi_List>>() {}.getType());
					 page = 2;
					 
					 isFinish_gengduo = true;
					 
					 // Mirror of the recommended branch: the whole-page empty panel needs both
					 // lists empty and the recommended load finished; otherwise only the section
					 // hint tv_meishuju2 shows.
					 if(quanzi_list0.size() == 0){
						 
						 if(isFinish_tuijian && quanzi_list1.size() == 0){
							 
								rel_meishuju.setVisibility(View.VISIBLE);
								ll_data_view.setVisibility(View.GONE);
						 }else{
								rel_meishuju.setVisibility(View.GONE);
								ll_data_view.setVisibility(View.VISIBLE);
								
						 }
						 
						 tv_meishuju2.setVisibility(View.VISIBLE);
					 }else{
						 rel_meishuju.setVisibility(View.GONE);
						 ll_data_view.setVisibility(View.VISIBLE);
						 tv_meishuju2.setVisibility(View.GONE);
					 }
					 if(adapter_info == null){
						 adapter_info = new ProductAdapter_Tuijian();
						 listView_quznzi.setFocusable(false);
						 listView_quznzi.setAdapter(adapter_info);
					 }else{
						 adapter_info.notifyDataSetChanged();
					 }
					
				}else{
					mMultipleStatusView.showError();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.d("网络异常");
			mMultipleStatusView.showError();
		}
		});
	
	}
	
	/**
	 * Loads the next page of all groups, numbered by page, and appends it to quanzi_list0.
	 */
	private void getMoreDate() {
		
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("uid",Dapplication.userId);
		params.addBodyParameter("num","10");
		params.addBodyParameter("page",String.valueOf(page));
		util.send(HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=wodequanzi&a=alllist", params,new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			
			try {
				JSONObject jobj = new JSONObject(responseInfo.result);
				
				if(jobj.optInt("rcode") == 0){
					JSONArray data = jobj.optJSONArray("data");
				    List<Quanzi_List> new_list = new Gson().fromJson(data.toString(),new TypeToken<List<Quanzi_List>>() {}.getType());
					 
				    // As with page1, page is incremented only after a non-empty page, so an empty
				    // reply does not skip ahead.
				    if(new_list.size()>0){
				    	
				    	if(new_list != null && new_list.size()>0){
							 quanzi_list0.addAll(new_list);
						}
						page++;
						
				    }
				    if(adapter_info == null){
				    	adapter_info = new ProductAdapter_Tuijian();
				    	listView_quznzi.setAdapter(adapter_info);
				    }
				    adapter_info.notifyDataSetChanged();
				    // Asks for a new layout pass after rows are added, so the list can be measured
				    // again at its new row count.
				    listView_quznzi.requestLayout();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			
		}
	});

}
	
	/**
	 * Binds quanzi_list0 into rows of fragment_quanzi_list_item1, each showing the group's
	 * address, name, description and picture, plus a two-state join toggle.
	 */
	public class ProductAdapter_Tuijian extends BaseAdapter {
		
		@Override
		public int getCount() {
			return quanzi_list0.size();
		}

		@Override
		public Object getItem(int position) {
			return quanzi_list0.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view's tag, so the findViewById lookups
			// run only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_quanzi_list_item1, null);
				holder = new ViewHolder();
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_name =  (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.rel_add =(RelativeLayout) convertView.findViewById(R.id.rel_add);
				holder.rel_add1 =(RelativeLayout) convertView.findViewById(R.id.rel_add1);
				holder.tv_add =(TextView) convertView.findViewById(R.id.tv_add);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final Quanzi_List item = (Quanzi_List) getItem(position);
			
			holder.tv_address.setText(item.getAddress());
			holder.tv_name.setText(item.getName());
			holder.tv_desc.setText(item.getDesc());
			// Each bind makes a new BitmapUtils and loads the picture, showing the zhanweitu2
			// drawable while it loads and if it fails.
			BitmapUtils bit = new BitmapUtils(mContext);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(mContext.getResources().getDrawable(R.drawable.zhanweitu2));
			
			config.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.zhanweitu2));
			bit.display(holder.iv_pic,item.getPics(),config);
			
			
			// Every bind resets the toggle to the rel_add state, so a row's toggle state is not
			// kept once it is bound again.
			holder.rel_add.setVisibility(View.VISIBLE);
			holder.rel_add1.setVisibility(View.GONE);
			final ViewHolder holder1= holder;
			// The tap posts the group's id and type at once and flips the toggle to rel_add1
			// straight away, without waiting for the server's reply.
			holder.rel_add.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setSelect(item.getId(), item.getType());
					holder1.rel_add1.setVisibility(View.VISIBLE);
					holder1.rel_add.setVisibility(View.GONE);
					
				}
			});
			// The reverse tap sends the same id and type to the same endpoint, so which action the
			// server takes is decided from its own state.
			holder.rel_add1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setSelect(item.getId(), item.getType());
					
					holder1.rel_add.setVisibility(View.VISIBLE);
					holder1.rel_add1.setVisibility(View.GONE);
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			TextView tv_name,tv_desc,tv_address,tv_add;
			ImageView iv_pic;
			RelativeLayout rel_add;
			RelativeLayout rel_add1;
		}
	}
	
	/**
	 * Same row binding and toggle behaviour as ProductAdapter_Tuijian, but backed by quanzi_list1.
	 */
	public class ProductAdapter_Tuijian1 extends BaseAdapter {
		
		@Override
		public int getCount() {
			return quanzi_list1.size();
		}

		@Override
		public Object getItem(int position) {
			return quanzi_list1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_quanzi_list_item1, null);
				holder = new ViewHolder();
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_name =  (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.rel_add =(RelativeLayout) convertView.findViewById(R.id.rel_add);
				holder.rel_add1 =(RelativeLayout) convertView.findViewById(R.id.rel_add1);
				holder.tv_add =(TextView) convertView.findViewById(R.id.tv_add);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final Quanzi_List item = (Quanzi_List) getItem(position);
			
			holder.tv_address.setText(item.getAddress());
			holder.tv_name.setText(item.getName());
			holder.tv_desc.setText(item.getDesc());
			BitmapUtils bit = new BitmapUtils(mContext);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(mContext.getResources().getDrawable(R.drawable.zhanweitu2));
			
			config.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.zhanweitu2));
			bit.display(holder.iv_pic,item.getPics(),config);
			
			
			holder.rel_add.setVisibility(View.VISIBLE);
			holder.rel_add1.setVisibility(View.GONE);
			final ViewHolder holder1= holder;
			holder.rel_add.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setSelect(item.getId(), item.getType());
					holder1.rel_add1.setVisibility(View.VISIBLE);
					holder1.rel_add.setVisibility(View.GONE);
				}
			});
			holder.rel_add1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setSelect(item.getId(), item.getType());
					
					holder1.rel_add.setVisibility(View.VISIBLE);
					holder1.rel_add1.setVisibility(View.GONE);
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			TextView tv_name,tv_desc,tv_address,tv_add;
			ImageView iv_pic;
			RelativeLayout rel_add;
			RelativeLayout rel_add1;
		}
	}
	
	/**
	 * Posts the user id, the group id as pid, and the type to the pub action. On success it
	 * broadcasts the refresh action; failures are ignored.
	 */
	private void setSelect(String pid,String type) {
		
			HttpUtils util = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid",Dapplication.userId);
			params.addBodyParameter("pid",pid);
			params.addBodyParameter("type",type);
			util.send(HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=wodequanzi&a=pub", params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The reply can arrive after the fragment is detached, when getActivity() is null
				// and there is no context to broadcast from.
				if(getActivity() == null)
					return;
				try {
					LogUtils.d(responseInfo.result);
					JSONObject jobj = new JSONObject(responseInfo.result);
					
					if(jobj.optInt("rcode") == 0){
						//成功后广播通知刷新圈子列表
						jobj.optJSONObject("data");
						
						// This action is what refrsh listens for, so a successful toggle reloads
						// both lists. That reload rebinds every row and so resets each toggle to
						// the rel_add state.
						Intent intent = new Intent("com.cj.add_quanzi_Broadcastreceiver");
				    	getActivity().sendBroadcast(intent);
				    	
				    	System.out.println("可以发送"+jobj.toString());
					}else{
						LogUtils.d("请求错误");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	/**
	 * Reloads both sections with isRefresh true whenever the join or leave broadcast arrives.
	 */
	private BroadcastReceiver refrsh = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getlist_Quanzi_tuijian(true);
			getlist_Quanzi(true);
		}
	};
	/**
	 * Pairs with the registration in onViewCreated, so the receiver's life matches the fragment's
	 * view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		 getActivity().unregisterReceiver(refrsh);
	}
	/**
	 * After a 500 ms delay, marks the pull-down finished with the current time, formatted
	 * month-day then hour:minute in the default locale, and then reloads both first pages. The
	 * header is marked done before the new data arrives.
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

	
			@Override
			public void run() {
				SimpleDateFormat formatter= new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				Date curDate =   new Date(System.currentTimeMillis());//获取当前时间
				String   str   =   formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:"+ str);
				getlist_Quanzi_tuijian(false);
				getlist_Quanzi(false);
			}
		}, 500);
	}
	/**
	 * After a 500 ms delay, ends the pull-up spinner and asks for the next page of both lists.
	 * Each list's page counter advances on its own, depending only on whether its reply had items.
	 */
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			

			
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				
				getMoreDate();// 全部圈子的更多
				getMoreDate1();//推荐的更多
			}
		}, 500);
	}
	

}
