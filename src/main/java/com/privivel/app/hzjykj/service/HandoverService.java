/*
 * Offers two calls against dispatch records. handover submits a handover state and memo for a
 * dispatch code, and search fetches that dispatch's line, vehicle, driver, bill count and total.
 * Both build a ReqParam XML document, let the application add its shared root fields, format it
 * with XmlUtil, DES-encrypt it and post it as the form field xml. Each then turns the XML reply
 * into a UserInfo. On any exception both return a UserInfo with blank identity fields whose
 * message is the raw reply text, or an empty string if no reply arrived.
 */
package com.privivel.app.hzjykj.service;

import com.privivel.app.hzjykj.MyApplication;
import com.privivel.app.hzjykj.domain.UserInfo;
import com.privivel.app.hzjykj.tools.XmlUtil;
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
 * 交接单处理Service类
 */
public class HandoverService {

	private MyApplication app;

	public HandoverService(MyApplication myapp) {
		this.app = myapp;
	}

	/**
	 * 交接单
	 * 
	 * @param userLogin
	 * @param dispcode
	 * @param fillcarstate
	 * @param memo
	 * @return
	 */
	public UserInfo handover(String userLogin, String dispcode,
			String fillcarstate, String memo) {

		// Assigned on both the success path and the catch path, so the method never returns null.
		UserInfo userInfo;
		String result = "";
		try {

			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL
					+ "/ajax/pda_handover.jsp");
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");

			reqDocument.setRootElement(rootElement);
			rootElement.addElement("UserLogin").setText(userLogin);
			rootElement.addElement("BusiCode").setText("10");
			rootElement.addElement("DispatchCode")
					.setText(dispcode);
			rootElement.addElement("HandoverState").setText(fillcarstate);
			rootElement.addElement("Memo").setText(memo);
			// Runs after all local children are added and before asXML serializes the document, so
			// the shared fields are part of the encrypted text.
			app.setBasicRootElement(rootElement);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 将加密后的请求内容放入参数列表
			params.add(new BasicNameValuePair("xml", DES
					.encryptDES(XmlUtil.formatXml(reqDocument.asXML()))));
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(httpentity);

			// 发送并获取返回信息
			result = HttpUtil.queryStringForPost(httpPost);
			Document doc = DocumentHelper.parseText(result);

			userInfo = new UserInfo();
			app.setBasicResponse(userInfo, doc);

		} catch (Exception e) {
			e.printStackTrace();
			userInfo = new UserInfo();
			userInfo.setUserId("");
			userInfo.setUserName("");
			userInfo.setPermission("");
			// An empty result code means checks such as "1".equals on it treat this outcome as
			// unsuccessful.
			userInfo.setResultCode("");
			userInfo.setResultMsg(result);
		}
		return userInfo;
	}

	/**
	 * 调度查询信息
	 * 
	 * @param userLogin
	 * @param dispcode
	 * @return
	 */
	public UserInfo search(String userLogin, String dispcode) {

		UserInfo userInfo;
		String result = "";
		try {

			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL
					+ "/ajax/pda_dispatchsearch.jsp");
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");

			reqDocument.setRootElement(rootElement);
			rootElement.addElement("UserLogin").setText(userLogin);
			rootElement.addElement("BusiCode").setText("11");
			rootElement.addElement("DispatchCode")
					.setText(dispcode);

			app.setBasicRootElement(rootElement);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 将加密后的请求内容放入参数列表
			params.add(new BasicNameValuePair("xml", DES
					.encryptDES(XmlUtil.formatXml(reqDocument.asXML()))));
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(httpentity);

			// 发送并获取返回信息
			result = HttpUtil.queryStringForPost(httpPost);
			Document doc = DocumentHelper.parseText(result);

			userInfo = new UserInfo();
			// All seven dispatch elements are read before setBasicResponse. If the reply lacks any
			// of them, the call throws and the method returns the local error UserInfo instead of
			// the server's own message.
			userInfo.setIsCanhandover(doc.getRootElement()
					.element("IsCanhandover").getText());
			userInfo.setLine(doc.getRootElement().element("Line").getText());
			userInfo.setVancert(doc.getRootElement().element("VanCert").getText());
			userInfo.setDriver(doc.getRootElement().element("Driver").getText());
			userInfo.setPhone(doc.getRootElement().element("Phone").getText());
			userInfo.setBillnumber(doc.getRootElement()
					.element("BillNumber").getText());
			userInfo.setTotalamount(doc.getRootElement()
					.element("TotalAmount").getText());

			// Runs last, so the common fields are set only after every dispatch field has been
			// read.
			app.setBasicResponse(userInfo, doc);

		} catch (Exception e) {
			// Unlike handover, this error path does not print the stack trace, so failures here
			// leave no output.
			userInfo = new UserInfo();
			userInfo.setUserId("");
			userInfo.setUserName("");
			userInfo.setPermission("");
			userInfo.setResultCode("");
			userInfo.setResultMsg(result);
		}
		return userInfo;
	}
}
