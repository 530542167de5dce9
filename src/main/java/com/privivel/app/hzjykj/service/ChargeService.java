/*
 * Sends a payment-approval request and reports whether it succeeded. It builds a ReqParam XML
 * document, DES-encrypts its text and posts it as the form field xml, then reads ResultMsg from
 * the XML reply. Any failure along the way, including a reply with no ResultMsg element, is
 * printed and yields false.
 */
package com.privivel.app.hzjykj.service;

import com.privivel.app.hzjykj.MyApplication;
import com.privivel.app.hzjykj.util.DES;
import com.privivel.app.hzjykj.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 费用审批服务类
 */
public class ChargeService {

	private MyApplication app;

	public ChargeService(MyApplication myapp) {
		this.app = myapp;
	}

	/* 付款审批 */
	public boolean approval(String userContext, String payID) {

		boolean resultFlag = false;
		try {

			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL
					+ "/ajax/pda_pay_approval.jsp");
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");

			reqDocument.setRootElement(rootElement);
			rootElement.addElement("BusiCode").setText("8");// 业务操作编码
			rootElement.addElement("UserLogin").setText(
					userContext);
			rootElement.addElement("PayID").setText(payID);

			// 将加密后的请求内容放入参数列表
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The XML text is encrypted as asXML produces it, without XmlUtil.formatXml and
			// without the application's shared root fields that the other services add.
			params.add(new BasicNameValuePair("xml", DES
					.encryptDES(reqDocument.asXML())));
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(httpentity);

			// 发送并获取返回信息
			Document doc = DocumentHelper.parseText(HttpUtil
					.queryStringForPost(httpPost));

			// Success is decided by exact text: only the message 更新成功 returns true, and any other
			// wording, even one that looks like success, returns false.
			String resultMsg = doc.getRootElement()
					.element("ResultMsg").getText();
			// 结果
			if ("更新成功".equals(resultMsg)) {
				resultFlag = true;
			} else {
				resultFlag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultFlag;

	}

	public boolean approvalJob(String userContext, String jobID) {

		return false;

	}
}
