/*
 * Sends the account requests: login, logout and password change. Each one builds a ReqParam XML
 * document with its own BusiCode and fields, lets MyApplication add its basic elements,
 * DES-encrypts the XML and posts it as the form field "xml" to its own endpoint. The XML reply is
 * then parsed into a new UserInfo through app.setBasicResponse. login and chgPassword catch every
 * failure and return a blank UserInfo carrying the raw reply text, while logout passes exceptions
 * on to its caller.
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

public class LoginService {
	/**
	 * Supplies the shared request elements, the response parsing and the installed version that
	 * every request here depends on.
	 */
	private MyApplication app;

	public LoginService(MyApplication myapp) {
		this.app = myapp;
	}

	/**
	 * Sends BusiCode 1 with the name and password. If any of the seven reply elements read below
	 * is missing, dom4j's element() returns null and getText throws, so the whole result becomes
	 * the blank fallback.
	 */
	public UserInfo login(String loginName, String passWord) {
		String requestresult = "";
		UserInfo userInfo;
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL
					+ "/ajax/pda_login.jsp");
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
			reqDocument.setRootElement(rootElement);
			rootElement.addElement("BusiCode").setText("1");
			rootElement.addElement("UserLogin").setText(loginName);
			rootElement.addElement("Password").setText(passWord);
			app.setBasicRootElement(rootElement);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(reqDocument.asXML()))));
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(httpentity);

			// The reply is saved before parsing so that, if parsing fails, the fallback's
			// ResultMsg still shows what the server sent.
			requestresult = HttpUtil.queryStringForPost(httpPost);
			Document doc = DocumentHelper.parseText(requestresult);
			userInfo = new UserInfo();
			userInfo.setUserName(doc.getRootElement().element("UserName")
					.getText());
			userInfo.setPermission(doc.getRootElement().element("Permission")
					.getText());
			userInfo
					.setUsercompany(doc.getRootElement().element("UserCompany")
							.getText());
			userInfo.setDeptName(doc.getRootElement().element("DeptName")
					.getText());
			userInfo.setDeptCode(doc.getRootElement().element("DeptCode")
					.getText());
			userInfo.setLoadRole(doc.getRootElement().element("LoadRole").getText());
			userInfo.setUnloadRole(doc.getRootElement().element("UnloadRole").getText());
			// setBasicResponse runs after the login-specific fields are filled, so it completes
			// the same object.
			app.setBasicResponse(userInfo, doc);
		} catch (Exception e) {
			e.printStackTrace();
			userInfo = new UserInfo();
			userInfo.setUserId("");
			userInfo.setUserName("");
			userInfo.setPermission("");
			userInfo.setResultCode("");
			// ResultMsg is "" when the failure came before a reply arrived, and the raw reply text
			// otherwise.
			userInfo.setResultMsg(requestresult);
		}
		return userInfo;
	}

	/**
	 * Sends BusiCode 2 along with the installed version from app.getMyVersion(). Network,
	 * encryption or parse errors are thrown to the caller rather than turned into a fallback.
	 */
	public UserInfo logout(String loginName) throws Exception {
		HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL
				+ "/ajax/pda_logout.jsp");
		Document reqDocument = DocumentHelper.createDocument();
		Element rootElement = reqDocument.addElement("ReqParam");
		reqDocument.setRootElement(rootElement);
		rootElement.addElement("BusiCode").setText("2");
		rootElement.addElement("UserLogin").setText(loginName);
		rootElement.addElement("MsgVersion").setText(app.getMyVersion());
		app.setBasicRootElement(rootElement);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil
				.formatXml(reqDocument.asXML()))));
		HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
		httpPost.setEntity(httpentity);

		String requestresult = HttpUtil.queryStringForPost(httpPost);
		Document doc = DocumentHelper.parseText(requestresult);
		UserInfo userInfo = new UserInfo();
		app.setBasicResponse(userInfo, doc);
		return userInfo;
	}

	/**
	 * Sends BusiCode 6 with the old and new password. getHttpPost is called outside the try, so an
	 * exception there reaches the caller.
	 */
	public UserInfo chgPassword(String loginName, String passWord,
				String newpass) {
		HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL
				+ "/ajax/pda_modifypw.jsp");
		String requestresult = "";
		UserInfo userInfo;
		try {
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
			reqDocument.setRootElement(rootElement);
			rootElement.addElement("BusiCode").setText("6");
			rootElement.addElement("UserLogin").setText(loginName);
			rootElement.addElement("OldPw").setText(passWord);
			rootElement.addElement("NewPw").setText(newpass);
			app.setBasicRootElement(rootElement);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The XML is encrypted exactly as asXML produces it, without going through
			// XmlUtil.formatXml.
			params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument
					.asXML())));
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(httpentity);

			requestresult = HttpUtil.queryStringForPost(httpPost);
			Document doc = DocumentHelper.parseText(requestresult);
			userInfo = new UserInfo();
			app.setBasicResponse(userInfo, doc);
		} catch (Exception e) {
			e.printStackTrace();
			userInfo = new UserInfo();
			userInfo.setUserId("");
			userInfo.setUserName("");
			userInfo.setPermission("");
			userInfo.setResultCode("");
			userInfo.setResultMsg(requestresult);
		}
		return userInfo;
	}
}
