package com.jalvotra.motherandbaby;

/**
 * 宝宝已出生：宝宝资料之后进入首页
 */
public class IntBabyActivity extends SelectType2Activity {
}
