/*
 * Carries one empty-vehicle registration: the job, plate, phone and tare the user entered, plus
 * the server's result code and message after submission. The four-argument constructor fills only
 * the input fields and leaves the result fields null. id can be set here but is never read through
 * this class.
 */
package com.privivel.app.hzjykj.domain;

/**
 * 空车登记车辆
 */
public class RegCar {

	private int id;
	private String jobCode;// 作业(订单价格)ID
	private String cert;// 车牌
	private String mobile;// 电话
	private String tare;// 皮重
	private String resultCode;// 返回码
	private String resultMsg;// 结果信息

	public RegCar() {
	}

	public RegCar(String jobCode, String cert, String mobile, String tare) {
		this.jobCode = jobCode;
		this.cert = cert;
		this.mobile = mobile;
		this.tare = tare;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getJobCode() {
		return jobCode;
	}

	public void setJobCode(String jobCode) {
		this.jobCode = jobCode;
	}

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTare() {
		return tare;
	}

	public void setTare(String tare) {
		this.tare = tare;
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
}
