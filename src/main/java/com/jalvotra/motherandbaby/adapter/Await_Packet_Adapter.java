/*
 * Feeds an ExpandableListView of 待产包 items. Each group row shows an item's name with an action
 * button and has exactly one child row, which shows the entry at the same index of the child list.
 * Tapping the button calls change. Subclasses override change together with actionText to switch
 * between adding and removing. change passes a request name, a parameter key and the item id to
 * send, which posts them with the user id. When the server answers rcode 0, send broadcasts a
 * refresh.
 */
package com.jalvotra.motherandbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Awit_Packet_Info;
import com.jalvotra.motherandbaby.bean.T;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待产包宝妈：可选物品，每组是一种物品，展开是它的数量和说明；点“添加”放进我的待产包
 */
public class Await_Packet_Adapter extends BaseExpandableListAdapter {
	protected Context context;
	/**
	 * group and child are read at the same index, so child needs at least as many entries as
	 * group.
	 */
	private List<? extends Awit_Packet_Info> group;
	private List<? extends Awit_Packet_Info> child;

	public Await_Packet_Adapter(Context context, List<? extends Awit_Packet_Info> group, List<? extends Awit_Packet_Info> child) {
		this.context = context;
		this.group = group;
		this.child = child;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, which holds the item's count and description.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored; the only child of group n is child.get(n).
		return child.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they shift whenever the lists change.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_await_group, parent, false);
		}
		final Awit_Packet_Info item = group.get(groupPosition);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
		TextView tv_action = (TextView) convertView.findViewById(R.id.tv_action);
		tv_action.setText(actionText());
		// The listener is replaced on every bind, so a recycled row always acts on the item it
		// shows now; item is final so the listener can capture it.
		tv_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change(item);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_await_child, parent, false);
		}
		Awit_Packet_Info item = child.get(groupPosition);
		((TextView) convertView.findViewById(R.id.tv_content)).setText("数量：" + item.getNum() + "  " + item.getContent());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows only show text; the group's button is the only action.
		return false;
	}

	protected String actionText() {
		return "添加";
	}

	/** 加入我的待产包 */
	protected void change(Awit_Packet_Info item) {
		send("pub", "did", item.getId());
	}

	/** 改动我的待产包，成功后通知两个标签页刷新 */
	protected void send(String a, String key, String value) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter(key, value);
		// The request name a is added to the end of the endpoint: "pub" for adding here, "del" in
		// the removing subclass.
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=wodedaichanbao&a=" + a, params,
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject jobj = new JSONObject(response.result);
					// The server's msg is shown for every reply that parses, whether or not it
					// succeeded.
					T.showShort(context, jobj.optString("msg"));
					if (jobj.optInt("rcode") == 0) {
						// Only rcode 0 sends the refresh broadcast; the adapter never changes its
						// own lists.
						context.sendBroadcast(new Intent("com.cj.fresh_awitpacket_Broadcastreceiver"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only shows a toast, and nothing is refreshed.
				T.showShort(context, "网络异常");
			}
		});
	}
}
