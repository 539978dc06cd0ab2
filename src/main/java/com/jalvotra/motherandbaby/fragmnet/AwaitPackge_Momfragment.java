/*
 * Loads two item lists for the mother from the server, shows each in its own expandable list, and
 * shows a count of chosen items. onViewCreated binds the views, starts both POST requests and
 * registers a broadcast receiver that reruns both. onDestroyView unregisters that receiver, so the
 * two calls must stay paired. Each success callback stores its list in group1 or group2, installs
 * a new adapter and then calls showProgressBar, which waits until both lists exist. Both
 * expandable lists collapse the other groups whenever one group is expanded.
 */
package com.jalvotra.motherandbaby.fragmnet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.adapter.Await_Packet_Adapter;
import com.jalvotra.motherandbaby.adapter.Await_Packet_Adapter2;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Awit_Packet_Info;
import com.jalvotra.motherandbaby.bean.My_Awit_Packet_Info;
import com.jalvotra.motherandbaby.view.MyExpandableListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待产包宝妈
 * 
 *
 */
public class AwaitPackge_Momfragment extends Fragment {
private MyExpandableListView listView1; 
private MyExpandableListView listView2;
private Await_Packet_Adapter adapter1;
private Await_Packet_Adapter2 adapter2;
/**
 * Chosen items from getlist_My_Awit_Packet; null until that request succeeds.
 */
private List<My_Awit_Packet_Info>group2;
/**
 * Holds the progress bar and the chosen-count text; hidden until both lists are loaded and at
 * least one is non-empty.
 */
private LinearLayout ll_selected;
private List<List<String>>child;
/**
 * Item list from getlist_Awit_Packet; null until that request succeeds.
 */
private List<Awit_Packet_Info>group1;
private ProgressBar progressBar;
private TextView tv_selected;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mom, container,false);
		return view;
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		 listView1 = (MyExpandableListView) getView().findViewById(R.id.expandableListView);
		 listView2 = (MyExpandableListView) getView().findViewById(R.id.expandableListView1);
		 ll_selected = (LinearLayout) getView().findViewById(R.id.ll_selected);
		 progressBar = (ProgressBar) getView().findViewById(R.id.progressBar1);
		 tv_selected = (TextView) getView().findViewById(R.id.tv_selected);
		
		
		   // The two requests are asynchronous and can finish in either order, so neither callback
		   // assumes the other list is present.
		   getlist_Awit_Packet();
		   getlist_My_Awit_Packet();
		   IntentFilter filter=new IntentFilter();
		filter.addAction("com.cj.fresh_awitpacket_Broadcastreceiver");
		// The receiver is registered on the host activity, not the fragment, and is removed in
		// onDestroyView.
		getActivity().registerReceiver(refrsh_awit_packet, filter);
		   
		   
		  
		
	   
		
//------点击一个展开时，收起其他
		listView1.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every group except the one just opened: expanding group 2 of 4 closes
				// groups 0, 1 and 3.
				int count = listView1.getExpandableListAdapter().getGroupCount();
				for (int i = 0; i < count; i++) {
					if(groupPosition!=i){
						listView1.collapseGroup(i);
					}
				}
			}
		});
		
//------点击一个展开时，收起其他	妈妈
		listView2.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				
				int count = listView2.getExpandableListAdapter().getGroupCount();
				for (int i = 0; i < count; i++) {
					if(groupPosition!=i){
						listView2.collapseGroup(i);
					}
				}
			}
		});
		
		
	}
	/**
	 * On the refresh action it reloads both lists, and each reload rebuilds its adapter and
	 * recomputes the summary.
	 */
	private BroadcastReceiver refrsh_awit_packet = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			getlist_Awit_Packet();
			getlist_My_Awit_Packet();//妈妈
		}
	};
	
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(refrsh_awit_packet);
	}
	private void getlist_Awit_Packet() {
		HttpUtils util=new HttpUtils();
		RequestParams params=new RequestParams();
		// Asks for the list of type "0" for the current user id.
		params.addBodyParameter("searchfor[type]", "0");
		params.addBodyParameter("uid", Dapplication.userId);//userId
		//待产包
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=daichanbao&a=plist", params,
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(response.result);
					int rcode=jobj.optInt("rcode");
					// A non-zero rcode leaves the list, adapter and summary as they were.
					if(rcode==0){
						JSONArray data=jobj.optJSONArray("data");
						// Gson needs the TypeToken to keep the element type of the generic List.
						List<Awit_Packet_Info>group=new Gson().fromJson(data.toString(), new TypeToken<List<Awit_Packet_Info>>(){}.getType());
							group1 = group;
							adapter1 = new Await_Packet_Adapter(getActivity(),group1,group);
							listView1.setAdapter(adapter1);
							listView1.setGroupIndicator(null);
							
							showProgressBar();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request only logs the error; if no earlier load succeeded, group1 stays
				// null and the summary stays hidden.
				LogUtils.d("网络异常");
			}
			@Override
			public void onCancelled() {}
				});
		
	}
	private void getlist_My_Awit_Packet() {
		HttpUtils util=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("searchfor[uid]", Dapplication.userId);
		// Filters by the current user id and type "mama"; the response fills group2, the
		// chosen-items list.
		params.addBodyParameter("searchfor[type]", "mama");
		//待产包
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=wodedaichanbao&a=plist", params,
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(response.result);
					int rcode=jobj.optInt("rcode");
					if(rcode==0){
						JSONArray data=jobj.optJSONArray("data");
						List<My_Awit_Packet_Info>group=new Gson().fromJson(data.toString(), new TypeToken<List<My_Awit_Packet_Info>>(){}.getType());
						
						group2 = group;
						adapter2 = new Await_Packet_Adapter2(getActivity(),group2,group);
						listView2.setAdapter(adapter2);
						listView2.setGroupIndicator(null);
						
						showProgressBar();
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
	 * Progress is the number of chosen items out of both lists together.
	 */
	private void showProgressBar() {
		// Until both requests have succeeded at least once, the summary stays hidden.
		if(group1 != null && group2 != null){
			if(group2.size() == 0 && group1.size() == 0){
				ll_selected.setVisibility(View.GONE);
			}else{
				ll_selected.setVisibility(View.VISIBLE);
				// With 8 items in group1 and 2 in group2, max is 10, progress is 2, and the text
				// reports 2 items.
				int total = group2.size()+group1.size();
				int selected = group2.size();
				progressBar.setMax(total);
				progressBar.setProgress(selected);
				tv_selected.setText("您已选择" +selected+"种物品");
			}
		}else{
			ll_selected.setVisibility(View.GONE);
		}
	}

	
	
}
