/*
 * Asks the server to check the seal loading of one consignment code and returns the server's
 * ResultMsg text unchanged. The request is a ReqParam XML document with business code 22,
 * completed by the application's shared root fields. It is formatted through XmlUtil,
 * DES-encrypted and posted as the form field xml. On any exception the stack trace is printed and
 * an empty string is returned, so a failed request can't be told apart from an empty reply
 * message.
 */
package com.privivel.app.hzjykj.service;

import com.privivel.app.hzjykj.MyApplication;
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
 * 铅封检稽类
 */
public class ConsignDkService {

	private MyApplication app;

	public ConsignDkService(MyApplication myapp) {
		this.app = myapp;
	}

	/**
	 * 稽查装车配锁
	 * 
	 * @param userLogin
	 * @param consignCode
	 * @return
	 */
	public String sealLoadCheck(String userLogin, String consignCode) {
		String resultMsg = "";

		try {

			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL
					+ "/ajax/pda_sealLoadDkCheck.jsp");
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");

			reqDocument.setRootElement(rootElement);
			rootElement.addElement("UserLogin").setText(userLogin);
			rootElement.addElement("BusiCode").setText("22");
			rootElement.addElement("ConsignCode").setText(consignCode);

			// Runs after the local children are added and before asXML, so whatever the
			// application adds is part of the encrypted text.
			app.setBasicRootElement(rootElement);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 将加密后的请求内容放入参数列表
			params.add(new BasicNameValuePair("xml", DES
					.encryptDES(XmlUtil.formatXml(reqDocument.asXML()))));
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(httpentity);

			// 发送并获取返回信息
			Document doc = DocumentHelper.parseText(HttpUtil
					.queryStringForPost(httpPost));

			// A reply without a ResultMsg element throws here and ends in the empty-string return.
			resultMsg = doc.getRootElement().element("ResultMsg").getText();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMsg;
	}
}
