/*
 * Registers a new account. It posts BusiCode 0 with login name, password, real name and mobile
 * number as DES-encrypted formatted XML in the form field "xml", then fills a new UserInfo from
 * the reply through MyApplication.setBasicResponse.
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

public class RegistrationService {
	private MyApplication app;
	public RegistrationService(MyApplication myapp)
	{
		this.app = myapp;
	}
	/**
	 * Every exception, whether from the network, encryption or parsing, is caught, so callers
	 * always get a UserInfo back and have to inspect its result fields.
	 */
	public UserInfo register(String loginName,String password,String realName,String mobile){
		String requestresult="";
		UserInfo userInfo;
		try{
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL+"/ajax/pda_register.jsp");
			Document reqDocument = DocumentHelper.createDocument();    
			Element rootElement = reqDocument.addElement("ReqParam");
			reqDocument.setRootElement(rootElement);		
			rootElement.addElement("BusiCode").setText("0");
			rootElement.addElement("UserLogin").setText(loginName);
			rootElement.addElement("Password").setText(password);
			rootElement.addElement("Name").setText(realName);
			rootElement.addElement("Mobile").setText(mobile);
			app.setBasicRootElement(rootElement);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("xml",DES.encryptDES(XmlUtil.formatXml(reqDocument.asXML()))));
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(httpentity);
			
			// The reply is stored before parsing so that a non-XML reply still reaches the
			// fallback's ResultMsg.
			requestresult = HttpUtil.queryStringForPost(httpPost);
			Document doc = DocumentHelper.parseText(requestresult);
			userInfo = new UserInfo();
			app.setBasicResponse(userInfo, doc);			
		}catch(Exception e){
			e.printStackTrace();
			userInfo = new UserInfo();
			userInfo.setUserId("");
			userInfo.setUserName("");
			userInfo.setPermission("");
			userInfo.setResultCode("");
			// The fallback's ResultMsg is "" when no reply arrived, and the raw reply otherwise.
			userInfo.setResultMsg(requestresult);
		}
		return userInfo;
	}
}
