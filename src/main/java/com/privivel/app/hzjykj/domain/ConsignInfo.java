/*
 * Holds one consignment record as a mutable bean. It carries the user and response status, route
 * and cargo data, vehicle and driver details, seals, unloading times, weights and charge settings,
 * each with a plain getter and setter. Apart from isWy, every field is null, or false for
 * unloadable, until a setter runs. No method validates, converts or derives a value, so weights
 * and prices stay as the text they were given. Because the class is Serializable with no declared
 * serialVersionUID, the runtime computes one from the class shape, so adding, removing or retyping
 * a field makes earlier serialized copies unreadable.
 */
package com.privivel.app.hzjykj.domain;

import com.privivel.app.hzjykj.tools.SealEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 托运单信息
 */
@SuppressWarnings("serial")
public class ConsignInfo implements Serializable {

	/**
	 * The first fields carry the login and response status in the same object as the consignment
	 * data, so one instance holds both the request outcome and the record.
	 */
	private String userId;// 用户ID
	private String userName;// 用户名称
	private String deptName;// 机构名称
	private String resultCode;// 返回码
	private String resultMsg;// 结果信息
	private String msgVersion;// 软件版本
	private String needUpdate;// 是否需要更新
	private String busiCode;// 业务编码
	/**
	 * The field name starts with a capital letter, so setUnreadBulletin can assign it without
	 * this: its parameter differs in case.
	 */
	private String UnreadBulletin;// 未读公告
	private String jobCode;// 作业编码
	/**
	 * allowLack and the price fields below are strings, so any comparison or arithmetic must first
	 * parse them and handle null or non-numeric text.
	 */
	private String cargoShip;// 配载单号
	private String allowLack;// 是否允许货差
	private String lackPrice;// 货差标准
	private String wyPrice;// 微油标准
	private String gzPrice;// 硅藻土标准
	private String consignID;// 托运单ID
	private String consignCode;// 托运单号
	private String rcname; // 起运地名称
	private String rcsite; // 起运地所在网点
	private String sdname; // 目的地名称
	private String sdsite; // 目的地所在网点
	private String goodsInfo; // 货物信息
	/**
	 * The bill-number range and its weights are separate strings, and nothing here checks that the
	 * end values follow the start values.
	 */
	private String beginBillNo;// 起始票号
	private String beginWeight;// 起始重量
	private String endBillNo;// 终止票号
	private String endWeight;// 终止重量

	private String vanCert;// 车牌号
	private String truckCert;// 车架号
	private String driver;// 司机
	private String phone;// 司机联系方式
	private String state;// 车辆状态
	/**
	 * seal and sealList are independent: setting one never updates the other, so code that reads
	 * only one of them never sees what was written to the other.
	 */
	private String seal;// 托运单铅封
	/**
	 * When the object is serialized, a non-null list is written with its SealEntity elements, so
	 * those elements must themselves be serializable.
	 */
	private List<SealEntity> sealList;// 铅封信息列表（多铅封）
	/**
	 * This is a primitive flag, so it reads false until setUnloadable(true) is called, while the
	 * String fields read null.
	 */
	private boolean unloadable;// 是否可卸车
	private String beginTime;// 开始卸车时间
	private String endTime;// 收车时间
	/**
	 * Tare, gross and net weights are independent strings, and the class never computes net as
	 * gross minus tare. For example, setting gross to "50" and tare to "20" leaves netWeight null,
	 * so callers must set all three consistently.
	 */
	private String tareWeight;// 车皮重
	private String grossWeight;// 车、货总重量
	private String netWeight;// 货物总重量
	private String remindWeight;// 备用重量
	private String sumNetWeight;// 净重之和
	/**
	 * The accessors for these two keep the lowercase b of the field name: getbWeight1,
	 * setbWeight1, getbWeight2 and setbWeight2.
	 */
	private String bWeight1;// 宝山原发
	private String bWeight2;// 宝山到达
	private String carType;// 车型
	private String wareSeal;// 仓库铅封
	private String contractCode;// 合同编号

	private String chargePrice;// 稽查超重装卸费单价
	/**
	 * This is the only field with an initial value: a new instance reports "0" rather than null,
	 * and setIsWy can overwrite it with any string, including null.
	 */
	private String isWy = "0";// 是否可计微油超重费
	private String logisticsCode;// 物流新二维码
	private String testRemark;// 特殊情况说明
	/**
	 * Several codes are packed into one string here; this class neither fixes nor splits on a
	 * separator, so the code that writes it and the code that reads it must agree on one.
	 */
	private String splitStr;// 多个二维码以分隔符组成的字符串

	public String getSplitStr() {
		return splitStr;
	}

	public void setSplitStr(String splitStr) {
		this.splitStr = splitStr;
	}

	public String getTestRemark() {
		return testRemark;
	}

	public void setTestRemark(String testRemark) {
		this.testRemark = testRemark;
	}

	public String getLogisticsCode() {
		return logisticsCode;
	}

	public void setLogisticsCode(String logisticsCode) {
		this.logisticsCode = logisticsCode;
	}

	public String getIsWy() {
		return isWy;
	}

	public void setIsWy(String isWy) {
		this.isWy = isWy;
	}

	public String getChargePrice() {
		return chargePrice;
	}

	public void setChargePrice(String chargePrice) {
		this.chargePrice = chargePrice;
	}

	public String getConsignID() {
		return consignID;
	}

	public void setConsignID(String consignID) {
		this.consignID = consignID;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * The boolean getter uses the is prefix, so bean-style tools see the property as unloadable.
	 */
	public boolean isUnloadable() {
		return unloadable;
	}

	public void setUnloadable(boolean unloadable) {
		this.unloadable = unloadable;
	}

	public String getSeal() {
		return seal;
	}

	public void setSeal(String seal) {
		this.seal = seal;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it are visible through this
	 * object.
	 */
	public List<SealEntity> getSealList() {
		return sealList;
	}

	/**
	 * Stores the caller's list reference without copying, so later changes to that list show up
	 * here and in toString.
	 */
	public void setSealList(List<SealEntity> sealList) {
		this.sealList = sealList;
	}

	public String getJobCode() {
		return jobCode;
	}

	public void setJobCode(String jobCode) {
		this.jobCode = jobCode;
	}

	public String getCargoShip() {
		return cargoShip;
	}

	public void setCargoShip(String cargoShip) {
		this.cargoShip = cargoShip;
	}

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public String getAllowLack() {
		return allowLack;
	}

	public void setAllowLack(String allowLack) {
		this.allowLack = allowLack;
	}

	public String getLackPrice() {
		return lackPrice;
	}

	public void setLackPrice(String lackPrice) {
		this.lackPrice = lackPrice;
	}

	public String getWyPrice() {
		return wyPrice;
	}

	public void setWyPrice(String wyPrice) {
		this.wyPrice = wyPrice;
	}

	public String getGzPrice() {
		return gzPrice;
	}

	public void setGzPrice(String gzPrice) {
		this.gzPrice = gzPrice;
	}

	public String getConsignCode() {
		return consignCode;
	}

	public void setConsignCode(String consignCode) {
		this.consignCode = consignCode;
	}

	public String getRcsite() {
		return rcsite;
	}

	public void setRcsite(String rcsite) {
		this.rcsite = rcsite;
	}

	public String getSdname() {
		return sdname;
	}

	public void setSdname(String sdname) {
		this.sdname = sdname;
	}

	public String getSdsite() {
		return sdsite;
	}

	public void setSdsite(String sdsite) {
		this.sdsite = sdsite;
	}

	public String getBeginBillNo() {
		return beginBillNo;
	}

	public void setBeginBillNo(String beginBillNo) {
		this.beginBillNo = beginBillNo;
	}

	public String getBeginWeight() {
		return beginWeight;
	}

	public void setBeginWeight(String beginWeight) {
		this.beginWeight = beginWeight;
	}

	public String getEndBillNo() {
		return endBillNo;
	}

	public void setEndBillNo(String endBillNo) {
		this.endBillNo = endBillNo;
	}

	public String getEndWeight() {
		return endWeight;
	}

	public void setEndWeight(String endWeight) {
		this.endWeight = endWeight;
	}

	public String getVanCert() {
		return vanCert;
	}

	public void setVanCert(String vanCert) {
		this.vanCert = vanCert;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * getTruckCert and getTruckcert further down both return truckCert; setTruckCert is the only
	 * setter for it.
	 */
	public String getTruckCert() {
		return truckCert;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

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

	public String getBusiCode() {
		return busiCode;
	}

	public void setBusiCode(String busiCode) {
		this.busiCode = busiCode;
	}

	public String getUnreadBulletin() {
		return UnreadBulletin;
	}

	public void setUnreadBulletin(String unreadBulletin) {
		UnreadBulletin = unreadBulletin;
	}

	public String getRcname() {
		return rcname;
	}

	public void setRcname(String rcname) {
		this.rcname = rcname;
	}

	public String getGoodsInfo() {
		return goodsInfo;
	}

	public void setGoodsInfo(String goodsInfo) {
		this.goodsInfo = goodsInfo;
	}

	/**
	 * Returns the same value as getTruckCert.
	 */
	public String getTruckcert() {
		return truckCert;
	}

	public void setTruckCert(String truckCert) {
		this.truckCert = truckCert;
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

	public String getTareWeight() {
		return tareWeight;
	}

	public void setTareWeight(String tareWeight) {
		this.tareWeight = tareWeight;
	}

	public String getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(String grossWeight) {
		this.grossWeight = grossWeight;
	}

	public String getNetWeight() {
		return netWeight;
	}

	public void setNetWeight(String netWeight) {
		this.netWeight = netWeight;
	}

	public String getRemindWeight() {
		return remindWeight;
	}

	public void setRemindWeight(String remindWeight) {
		this.remindWeight = remindWeight;
	}

	public String getSumNetWeight() {
		return sumNetWeight;
	}

	public void setSumNetWeight(String sumNetWeight) {
		this.sumNetWeight = sumNetWeight;
	}

	public String getbWeight1() {
		return bWeight1;
	}

	public void setbWeight1(String bWeight1) {
		this.bWeight1 = bWeight1;
	}

	public String getbWeight2() {
		return bWeight2;
	}

	public void setbWeight2(String bWeight2) {
		this.bWeight2 = bWeight2;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getWareSeal() {
		return wareSeal;
	}

	public void setWareSeal(String wareSeal) {
		this.wareSeal = wareSeal;
	}

	/**
	 * Builds the text by plain concatenation, so unset fields print as null, and sealList prints
	 * through the list's toString, which calls each SealEntity's toString. carType, contractCode,
	 * chargePrice, isWy, logisticsCode, testRemark and splitStr are not included, so they never
	 * appear in this output.
	 */
	@Override
	public String toString() {
		return "ConsignInfo [userId=" + userId + ", userName=" + userName
				+ ", deptName=" + deptName + ", resultCode=" + resultCode
				+ ", resultMsg=" + resultMsg + ", msgVersion=" + msgVersion
				+ ", needUpdate=" + needUpdate + ", busiCode=" + busiCode
				+ ", UnreadBulletin=" + UnreadBulletin + ", jobCode=" + jobCode
				+ ", cargoShip=" + cargoShip + ", allowLack=" + allowLack
				+ ", lackPrice=" + lackPrice + ", wyPrice=" + wyPrice
				+ ", gzPrice=" + gzPrice + ", consignID=" + consignID
				+ ", consignCode=" + consignCode + ", rcname=" + rcname
				+ ", rcsite=" + rcsite + ", sdname=" + sdname + ", sdsite="
				+ sdsite + ", goodsInfo=" + goodsInfo + ", beginBillNo="
				+ beginBillNo + ", beginWeight=" + beginWeight
				+ ", endBillNo=" + endBillNo + ", endWeight=" + endWeight
				+ ", vanCert=" + vanCert + ", truckCert=" + truckCert
				+ ", driver=" + driver + ", phone=" + phone + ", state="
				+ state + ", seal=" + seal + ", sealList=" + sealList
				+ ", unloadable=" + unloadable + ", beginTime=" + beginTime
				+ ", endTime=" + endTime + ", tareWeight=" + tareWeight
				+ ", grossWeight=" + grossWeight + ", netWeight=" + netWeight
				+ ", remindWeight=" + remindWeight + ", sumNetWeight="
				+ sumNetWeight + ", bWeight1=" + bWeight1 + ", bWeight2="
				+ bWeight2 + ", wareSeal=" + wareSeal + "]";
	}
}
