/*
 * Reuses the parent adapter unchanged and only narrows the lists to Awit_Packet_Info, so its rows
 * add items through the same "pub" request.
 */
package com.jalvotra.motherandbaby.adapter;

import android.content.Context;

import com.jalvotra.motherandbaby.bean.Awit_Packet_Info;

import java.util.List;

/**
 * 待产包宝宝：可选物品，与宝妈的一样可添加
 */
public class Await_Packet_Baby_Adapter extends Await_Packet_Adapter {

	public Await_Packet_Baby_Adapter(Context context, List<Awit_Packet_Info> group, List<Awit_Packet_Info> child) {
		super(context, group, child);
	}
}
