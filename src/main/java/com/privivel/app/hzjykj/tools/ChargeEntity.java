/*
 * Holds one user's charge data: the user record, a list of charge rows as maps, a string array of
 * details and pricing rows. The plain accessors set and return the same references, with no checks
 * or copies.
 */
package com.privivel.app.hzjykj.tools;

import com.privivel.app.hzjykj.domain.UserInfo;

import java.util.List;
import java.util.Map;

//收费数据
public class ChargeEntity {
	private UserInfo userInfo;
	/**
	 * Each map is one charge row and its values are Objects, unlike pricingData, whose map values
	 * are Strings.
	 */
	private List<Map<String, Object>> chargeList;
	private String[] chargeDetail;
	private List<Map<String, String>> pricingData;

	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public List<Map<String, Object>> getChargeList() {
		return chargeList;
	}
	public void setChargeList(List<Map<String, Object>> chargeList) {
		this.chargeList = chargeList;
	}
	public String[] getChargeDetail() {
		return chargeDetail;
	}
	public void setChargeDetail(String[] chargeDetail) {
		this.chargeDetail = chargeDetail;
	}
	public List<Map<String, String>> getPricingData() {
		return pricingData;
	}
	public void setPricingData(List<Map<String, String>> pricingData) {
		this.pricingData = pricingData;
	}
}
