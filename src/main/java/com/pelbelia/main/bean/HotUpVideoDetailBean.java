package com.pelbelia.main.bean;

/**
 * 上热门订单-短视频：字段同直播订单（花费、下单时间，status 0 未完成 1 已完成）
 */
public class HotUpVideoDetailBean extends HotUpLiveDetailBean {
}
