/*
 * Carries the logged-in user's identity and rights together with the common result fields of a
 * server reply, plus one vehicle's loading summary (line, plate, driver, ticket count, total).
 * Every value is the string as received, flags such as needUpdate and isCanhandover included, so
 * callers compare text, not booleans. It is Serializable, so an instance can travel as an Intent
 * extra.
 */
package com.privivel.app.hzjykj.domain;

import java.io.Serializable;

/**
 * 用户信息及通用返回信息
 */
@SuppressWarnings("serial")
public class UserInfo implements Serializable {

	private String userName;// 用户名称
	private String deptName;// 机构名称
	private String deptCode;// 机构编码
	/**
	 * Filled by MyApplication.setBasicResponse only when the reply has a ResultCode element;
	 * otherwise it keeps its last value.
	 */
	private String resultCode;// 返回码
	private String resultMsg;// 结果信息
	/**
	 * Also refreshed from the reply's UserId element by setBasicResponse.
	 */
	private String userId;// 用户ID(会话)
	private String permission;// 权限
	private String usercompany;// 所在公司
	private String loadRole;// 装车权限
	private String unloadRole;// 卸车权限
	/**
	 * Overwritten from MsgVersion in each reply that carries one.
	 */
	private String msgVersion;// 软件版本
	private String needUpdate;// 是否需要更新
	private String unreadBulletin;// 未读公告
	private String line;// 线路
	private String vancert;// 车牌
	private String driver;// 司机
	private String phone;// 电话
	private String billnumber;// 票数
	private String totalamount;// 总量
	private String isCanhandover;// 是否可交接

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getUsercompany() {
		return usercompany;
	}

	public void setUsercompany(String usercompany) {
		this.usercompany = usercompany;
	}

	public String getLoadRole() {
		return loadRole;
	}

	public void setLoadRole(String loadRole) {
		this.loadRole = loadRole;
	}

	public String getUnloadRole() {
		return unloadRole;
	}

	public void setUnloadRole(String unloadRole) {
		this.unloadRole = unloadRole;
	}

	public String getMsgVersion() {
		return msgVersion;
	}

	public void setMsgVersion(String msgVersion) {
		this.msgVersion = msgVersion;
	}

	public String getNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(String needUpdate) {
		this.needUpdate = needUpdate;
	}

	public String getUnreadBulletin() {
		return unreadBulletin;
	}

	public void setUnreadBulletin(String unreadBulletin) {
		this.unreadBulletin = unreadBulletin;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getVancert() {
		return vancert;
	}

	public void setVancert(String vancert) {
		this.vancert = vancert;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBillnumber() {
		return billnumber;
	}

	public void setBillnumber(String billnumber) {
		this.billnumber = billnumber;
	}

	public String getTotalamount() {
		return totalamount;
	}

	public void setTotalamount(String totalamount) {
		this.totalamount = totalamount;
	}

	public String getIsCanhandover() {
		return isCanhandover;
	}

	public void setIsCanhandover(String isCanhandover) {
		this.isCanhandover = isCanhandover;
	}
}
