/*
 * Holds one seal entry: its text, whether it has been checked, the slot 0..5 where it is shown,
 * and who checked it and when. It is Serializable so entries can travel in an Intent, and
 * checkName and checkTime are write-only here.
 */
package com.privivel.app.hzjykj.tools;

import java.io.Serializable;

//铅封
@SuppressWarnings("serial")
public class SealEntity implements Serializable {
	private String seal;// 托运单号-铅封号
	/**
	 * A plain int, not a boolean, so any value other than 0 or 1 is stored unchanged.
	 */
	private int state;// 0未检查 1已检查
	private int orderNo;// 显示位置 0..5
	private String checkName;// 检查人
	private String checkTime;// 检查时间

	public String getSeal() {
		return seal;
	}
	public void setSeal(String seal) {
		this.seal = seal;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}
	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}
}
