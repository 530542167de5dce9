/*
 * Bundles one job query reply: the common user and result fields, the job, charge and price rows
 * as field maps, the pricing data and the loading totals. The totals stay strings as received.
 */
package com.privivel.app.hzjykj.tools;

import com.privivel.app.hzjykj.domain.UserInfo;

import java.util.List;
import java.util.Map;

//作业数据
public class JobEntity {
	private UserInfo userInfo;
	private List<Map<String, Object>> jobList;
	private List<Map<String, Object>> chargeList;
	private List<Map<String, Object>> priceList;
	/**
	 * String-valued maps, unlike the Object-valued lists above; it can be set but is never read
	 * through this class.
	 */
	private List<Map<String, String>> pricingData;
	/**
	 * Count of loaded vehicles, kept as text.
	 */
	private String loadNum;// 装车数
	private String sumVanWeight;// 皮重合计
	private String sumBeginWeight;// 发重合计

	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public List<Map<String, Object>> getJobList() {
		return jobList;
	}
	public void setJobList(List<Map<String, Object>> jobList) {
		this.jobList = jobList;
	}
	public List<Map<String, Object>> getChargeList() {
		return chargeList;
	}
	public void setChargeList(List<Map<String, Object>> chargeList) {
		this.chargeList = chargeList;
	}
	public List<Map<String, Object>> getPriceList() {
		return priceList;
	}
	public void setPriceList(List<Map<String, Object>> priceList) {
		this.priceList = priceList;
	}
	public void setPricingData(List<Map<String, String>> pricingData) {
		this.pricingData = pricingData;
	}
	public String getLoadNum() {
		return loadNum;
	}
	public void setLoadNum(String loadNum) {
		this.loadNum = loadNum;
	}
	public String getSumVanWeight() {
		return sumVanWeight;
	}
	public void setSumVanWeight(String sumVanWeight) {
		this.sumVanWeight = sumVanWeight;
	}
	public String getSumBeginWeight() {
		return sumBeginWeight;
	}
	public void setSumBeginWeight(String sumBeginWeight) {
		this.sumBeginWeight = sumBeginWeight;
	}
}
