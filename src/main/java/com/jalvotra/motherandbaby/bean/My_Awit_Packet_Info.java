package com.jalvotra.motherandbaby.bean;

/**
 * 我的待产包里的一种物品；id 是这条待产包记录的编号
 */
public class My_Awit_Packet_Info extends Awit_Packet_Info {
}
