/*
 * Inherits the removal behaviour of Await_Packet_Adapter2 unchanged, so its button sends the same
 * "del" request keyed by "id".
 */
package com.jalvotra.motherandbaby.adapter;

import android.content.Context;

import com.jalvotra.motherandbaby.bean.My_Awit_Packet_Info;

import java.util.List;

/**
 * 待产包宝宝：我已选的物品，与宝妈的一样可移除
 */
public class Await_Packet_Baby_Adapter2 extends Await_Packet_Adapter2 {

	public Await_Packet_Baby_Adapter2(Context context, List<My_Awit_Packet_Info> group, List<My_Awit_Packet_Info> child) {
		super(context, group, child);
	}
}
