/*
 * Shows the user's chosen items with the parent's layout and one-child structure. Its button reads
 * "移除" and sends the "del" request, keyed by "id", with the entry's id, so the parent's refresh
 * broadcast follows a removal.
 */
package com.jalvotra.motherandbaby.adapter;

import android.content.Context;

import com.jalvotra.motherandbaby.bean.Awit_Packet_Info;
import com.jalvotra.motherandbaby.bean.My_Awit_Packet_Info;

import java.util.List;

/**
 * 待产包宝妈：我已选的物品；点“移除”从我的待产包拿出
 */
public class Await_Packet_Adapter2 extends Await_Packet_Adapter {

	public Await_Packet_Adapter2(Context context, List<My_Awit_Packet_Info> group, List<My_Awit_Packet_Info> child) {
		super(context, group, child);
	}

	@Override
	protected String actionText() {
		return "移除";
	}

	@Override
	protected void change(Awit_Packet_Info item) {
		send("del", "id", item.getId());
	}
}
