/*
 * Shows two expandable lists for the baby category: a general list of waiting-packet items and the
 * user's own selected list, each loaded by a POST request to its own endpoint. Both requests run
 * when the view is created and again whenever the refresh broadcast arrives. Each success callback
 * parses the "data" array with Gson, installs a fresh adapter and then calls showProgressBar,
 * which does nothing visible until both lists have loaded and then shows how many items are
 * selected. The receiver is registered in onViewCreated and unregistered in onDestroyView, so the
 * two calls must stay paired.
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
import com.jalvotra.motherandbaby.adapter.Await_Packet_Baby_Adapter;
import com.jalvotra.motherandbaby.adapter.Await_Packet_Baby_Adapter2;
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

public class BabyFragment extends Fragment {

	/**
	 * Parsed from the general list response; it stays null until that request succeeds, which
	 * keeps the progress row hidden.
	 */
	private List<Awit_Packet_Info> group1;
	private Await_Packet_Baby_Adapter adapter1;
	/**
	 * Parsed from the user's own list; its size is the selected count shown in the progress row.
	 */
	private List<My_Awit_Packet_Info> group2;
	private Await_Packet_Baby_Adapter2 adapter2;
	private List<List<String>> child;
	private MyExpandableListView listView;
	private LinearLayout ll_selected;
	private ProgressBar progressBar;
	private TextView tv_selected;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_baby, container, false);
		return view;
	}
	private MyExpandableListView listView2;
	
	
	
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (MyExpandableListView) getView().findViewById(R.id.expandableListView);
		listView2 = (MyExpandableListView) getView().findViewById(R.id.expandableListView1);
		ll_selected = (LinearLayout) getView().findViewById(R.id.ll_selected);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar1);
		tv_selected = (TextView) getView().findViewById(R.id.tv_selected);
		
		// The two requests are independent and may finish in either order; showProgressBar handles
		// either list still being null.
		getlist_Awit_Packet();
		getlist_My_Awit_Packet();
		// Any broadcast with this action reloads both lists, so another screen can trigger a
		// refresh after the user's selection changes.
		IntentFilter mFilter3 = new IntentFilter();
		mFilter3.addAction("com.cj.fresh_awitpacket_Broadcastreceiver");
		getActivity().registerReceiver(refrsh_awit_packet, mFilter3);
		
		// Collapsing every other group when one expands keeps at most one group open in this list.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {//只需设置一个组展开

			@Override
			public void onGroupExpand(int groupPosition) {
				int groupCount = listView.getExpandableListAdapter()
						.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					if (groupPosition != i) {
						listView.collapseGroup(i);
					}
				}
			}
		});
		listView2.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {//只需设置一个组展开

			@Override
			public void onGroupExpand(int groupPosition) {
				int groupCount = listView2.getExpandableListAdapter()
						.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					if (groupPosition != i) {
						listView2.collapseGroup(i);
					}
				}
			}
		});
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated; because the receiver is a field, the same
		// instance that was registered is unregistered.
		getActivity().unregisterReceiver(refrsh_awit_packet);
	}
	
	
	private BroadcastReceiver refrsh_awit_packet = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			getlist_Awit_Packet();
			getlist_My_Awit_Packet();
		}
	};
	
	/**
	 * 得到待产包列表
	 */
	private void getlist_Awit_Packet() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		// The user id comes from the application-wide field and is sent even when it is empty.
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("searchfor[type]", "1");
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=daichanbao&a=plist",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						JSONObject jobj;
						try {
							jobj = new JSONObject(response.result);
							// Only rcode 0 counts as success; any other code leaves the list and
							// adapter unchanged and shows no message.
							if (jobj.optInt("rcode")==0) {
								JSONArray data = jobj.optJSONArray("data");
							    // The TypeToken keeps the generic element type, so Gson builds
							    // Awit_Packet_Info objects rather than maps.
							    group1= new Gson().fromJson(data.toString(),new TypeToken<List<Awit_Packet_Info>>(){}.getType());
							     adapter1 = new Await_Packet_Baby_Adapter(getActivity(), group1, group1);
								listView.setAdapter(adapter1);
								listView.setGroupIndicator(null);
								showProgressBar();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure is only logged; the list keeps whatever it showed before.
						LogUtils.d("网络异常");
					}

					@Override
					public void onCancelled() {
					}
				});
	}
	
	/**
	 * 得到我的待产包列表
	 */
	private void getlist_My_Awit_Packet() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		// This endpoint nests its filter keys under searchfor and takes "baobao" as the type,
		// unlike the numeric type sent for the general list.
		params.addBodyParameter("searchfor[uid]", Dapplication.userId);
		params.addBodyParameter("searchfor[type]", "baobao");
		
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=wodedaichanbao&a=plist",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						JSONObject jobj;
						try {
							jobj = new JSONObject(response.result);
							if (jobj.optInt("rcode")==0) {
								JSONArray data = jobj.optJSONArray("data");
								 group2 = new Gson().fromJson(data.toString(), new TypeToken<List<My_Awit_Packet_Info>>(){}.getType());
								 adapter2 = new Await_Packet_Baby_Adapter2(getActivity(), group2, group2);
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

					@Override
					public void onCancelled() {
					}
				});
	}
	
	/**
	 * 显示已选物品数量的进度
	 */
	private void showProgressBar(){
		// Until both lists have loaded, the row stays hidden, so whichever callback finishes first
		// has no visible effect here.
		if (group1 != null && group2!= null) {
			if (group2.size() ==0 && group1.size()==0) {
				ll_selected.setVisibility(View.GONE);
			}else{
				ll_selected.setVisibility(View.VISIBLE);
				// The bar's maximum is the sum of both list sizes. For example, 8 general items
				// and 3 selected give a maximum of 11 and a progress of 3, and the label reports 3
				// items chosen.
				int max = group2.size()+group1.size();
				int progrss = group2.size();
				progressBar.setMax(max);
				progressBar.setProgress(progrss);
				tv_selected.setText("您已选择"+progrss+"种物品");
			}
		}else{
			ll_selected.setVisibility(View.GONE);
		}
	}
}
