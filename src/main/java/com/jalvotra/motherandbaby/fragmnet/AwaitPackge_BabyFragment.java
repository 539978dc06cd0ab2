/*
 * Loads two lists over HTTP POST when the view is created and shows each in its own expandable
 * list, where only one group can be open at a time. Each load stores its parsed result in a field
 * and then calls showProgressBar, which reads both fields together. Because of that, progress
 * appears only after both responses have succeeded. A broadcast receiver, registered in
 * onViewCreated and removed in onDestroyView, reloads both lists and replaces their adapters
 * whenever the fresh_awitpacket action is sent.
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

public class AwaitPackge_BabyFragment extends Fragment {
    /**
     * Latest parsed result of getlist_Awit_Packet. It stays null until the first successful
     * response, and while it is null the progress area stays hidden.
     */
    private List<Awit_Packet_Info> group1;
    private List<List<String>> child;
    /**
     * Latest parsed result of getlist_My_Awit_Packet; its size is the selected count that
     * showProgressBar displays.
     */
    private List<My_Awit_Packet_Info> group2;
    /**
     * Each successful load creates a new adapter that replaces the previous one instead of
     * updating it.
     */
    private Await_Packet_Baby_Adapter adapter1;
    private Await_Packet_Baby_Adapter2 adapter2;
    private MyExpandableListView listView;
    private MyExpandableListView listView2;
    /**
     * Holds the progress bar and its label. It is hidden unless both lists are loaded and at least
     * one of them is non-empty.
     */
    private LinearLayout ll_selected;
    private ProgressBar progressBar;
    private TextView tv_selected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View view=inflater.inflate(R.layout.fragment_baby,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is already set at this point, because onViewCreated runs after onCreateView
        // has returned the view.
        listView= (MyExpandableListView) getView().findViewById(R.id.expandableListView);
        listView2= (MyExpandableListView) getView().findViewById(R.id.expandableListView1);
        ll_selected= (LinearLayout) getView().findViewById(R.id.ll_selected);
        progressBar= (ProgressBar) getView().findViewById(R.id.progressBar1);
        tv_selected= (TextView) getView().findViewById(R.id.tv_selected);

        // The two requests run asynchronously and can finish in either order. Each one calls
        // showProgressBar, and only the call from whichever finishes later sees both lists.
        getlist_Awit_Packet();
        getlist_My_Awit_Packet();

        //动态注册广播实现实时监听数据变化
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.cj.fresh_awitpacket_Broadcastreceiver");
        // The unregister call in onDestroyView undoes this registration. Each view creation
        // registers once, so the two calls stay balanced.
        getActivity().registerReceiver(refrsh_awit_packet,filter);

        // Expanding a group collapses every other group, so at most one group of this list is open
        // at a time.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The group count is read from the adapter when the group expands, so it always
                // matches the adapter installed by the latest load.
                int count=listView.getExpandableListAdapter().getGroupCount();
                for (int i=0;i<count;i++){
                    if(groupPosition != i ){
                        listView.collapseGroup(i);
                    }
                }
            }
        });


        // The same one-open-group rule, applied to the second list.
        listView2.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count=listView2.getExpandableListAdapter().getGroupCount();
                for (int i=0;i<count;i++){
                    if(groupPosition != i){
                        listView2.collapseGroup(i);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //取消监听
        getActivity().unregisterReceiver(refrsh_awit_packet);
    }

    /**
     * Held in a field so the same instance reaches both registerReceiver and unregisterReceiver.
     * Passing a receiver that was never registered to unregisterReceiver throws
     * IllegalArgumentException.
     */
    private BroadcastReceiver refrsh_awit_packet =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the registered action reloads both lists, not only the one that
            // changed.
            getlist_Awit_Packet();
            getlist_My_Awit_Packet();
        }
    };


    /**
     * 获取数据
     */
    private void getlist_Awit_Packet() {
        HttpUtils util=new HttpUtils();
        RequestParams params=new RequestParams();
        // Posts the user id from Dapplication.userId, with type 1, as form fields.
        params.addBodyParameter("uid", Dapplication.userId);
        params.addBodyParameter("searchfor[type]",1+"");
        util.send(HttpRequest.HttpMethod.POST, "http://shop.example/td_muying/?m=appface&c=daichanbao&a=plist",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jobj=new JSONObject(responseInfo.result);
                            // Only an rcode of 0 updates the list; any other code leaves group1
                            // and the adapter as they were.
                            if(jobj.optInt("rcode")==0){
                                JSONArray data=jobj.optJSONArray("data");
                                Gson gson=new Gson();
                                // Gson maps each element of data into an Awit_Packet_Info. The
                                // TypeToken keeps the List element type, which erasure would
                                // otherwise lose.
                                group1 = gson.fromJson(data.toString(), new TypeToken<List<Awit_Packet_Info>>() {
                                }.getType());

                                adapter1=new Await_Packet_Baby_Adapter(getActivity(),group1,group1);
                                listView.setAdapter(adapter1);
                                listView.setGroupIndicator(null);
                                // Refreshes the progress area after group1 changes. If group2 has
                                // not arrived yet, the area stays hidden.
                                showProgressBar();
                            }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed, and the list keeps whatever it showed
                        // before.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // On a network failure only a debug log is written; nothing on screen changes.
                    LogUtils.d("网络异常");
                }
            });
        }

    private void getlist_My_Awit_Packet() {
        HttpUtils util=new HttpUtils();
        RequestParams params=new RequestParams();
        // Unlike the first request, this endpoint takes the uid inside searchfor and sends the
        // type as the text baobao.
        params.addBodyParameter("searchfor[uid]", Dapplication.userId);
        params.addBodyParameter("searchfor[type]","baobao");
        util.send(HttpRequest.HttpMethod.POST, "http://shop.example/td_muying/?m=appface&c=wodedaichanbao&a=plist",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jobj=new JSONObject(responseInfo.result);
                            // The same rcode 0 check as the first load; any other code leaves
                            // group2 unchanged.
                            if(jobj.optInt("rcode")==0){
                                JSONArray data=jobj.optJSONArray("data");
                                Gson gson=new Gson();
                                group2 = gson.fromJson(data.toString(), new TypeToken<List<My_Awit_Packet_Info>>() {
                                }.getType());
                                adapter2=new Await_Packet_Baby_Adapter2(getActivity(),group2,group2);
                                listView2.setAdapter(adapter2);
                                listView2.setGroupIndicator(null);
                                // If this response arrives first, group1 is still null, so the
                                // progress area stays hidden until the other load finishes.
                                showProgressBar();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.d("网络异常");
                    }
                });
            }

    /**
     * 显示已选物品进度
     */
    private void showProgressBar() {
        // If either list is still null, one load has not succeeded yet, so no partial progress is
        // shown.
        if(group1==null||group2==null){
            ll_selected.setVisibility(View.GONE);
        }else {
            // When both lists are empty there is nothing to measure, so the area is hidden instead
            // of showing 0 of 0.
            if(group2.size()==0&&group1.size()==0){
                ll_selected.setVisibility(View.GONE);
            }else {
                ll_selected.setVisibility(View.VISIBLE);
                // For example, 5 items in group1 and 3 in group2 give a max of 8 and a progress of
                // 3, so the bar is three eighths full and the label reports 3.
                int total=group2.size()+group1.size();
                int selected=group2.size();
                progressBar.setMax(total);
                progressBar.setProgress(selected);
                tv_selected.setText("您已选择"+selected+"种物品");
            }
        }
    }
}
