/*
 * Pairs the reply's user and result fields with the dispatch rows, each row a map from field name
 * to value.
 */
package com.privivel.app.hzjykj.tools;

import com.privivel.app.hzjykj.domain.UserInfo;

import java.util.List;
import java.util.Map;

//派车数据
public class DispatchEntity {
	private UserInfo userInfo;
	private List<Map<String, Object>> dispatchList;

	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public List<Map<String, Object>> getDispatchList() {
		return dispatchList;
	}
	public void setDispatchList(List<Map<String, Object>> dispatchList) {
		this.dispatchList = dispatchList;
	}
}
