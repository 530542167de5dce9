/*
 * Requests the dispatch list for one dispatch code and returns it in a DispatchEntity, together
 * with a UserInfo describing the response. The application's setBasicResponse copies the reply's
 * common fields into that UserInfo, and the Dispatch rows are read only when its result code is
 * "1". Any exception replaces the UserInfo with one holding blank fields and the raw reply text as
 * its message.
 */
package com.privivel.app.hzjykj.service;

import android.app.Activity;

import com.privivel.app.hzjykj.MyApplication;
import com.privivel.app.hzjykj.domain.UserInfo;
import com.privivel.app.hzjykj.tools.DispatchEntity;
import com.privivel.app.hzjykj.util.DES;
import com.privivel.app.hzjykj.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 获取调度列表
 */
public class DispatchService {

	private MyApplication app;

	public DispatchService(MyApplication app) {
		this.app = app;
	}

	/**
	 * 获取调度列表
	 */
	public DispatchEntity getDispatchs(String userContext, Activity activity,
			String param) {

		// 返回信息实体
		UserInfo userInfo = new UserInfo();
		DispatchEntity result = new DispatchEntity();
		List<Map<String, Object>> dispatchList = new ArrayList<Map<String, Object>>();
		// Declared outside the try so the catch block can report the raw reply; it stays empty if
		// the failure happens before the reply arrives.
		String resultmsg = "";

		try {

			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL
					+ "/ajax/pda_dispatch_list.jsp");
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");

			reqDocument.setRootElement(rootElement);
			rootElement.addElement("BusiCode").setText("8");
			rootElement.addElement("UserLogin").setText(
					userContext);
			rootElement.addElement("DispatchCode")
					.setText(param);

			// 将加密后的请求内容放入参数列表
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("xml", DES
					.encryptDES(reqDocument.asXML())));
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(httpentity);

			// 发送并获取返回信息
			resultmsg = HttpUtil.queryStringForPost(httpPost);
			Document doc = DocumentHelper.parseText(resultmsg);

			// Fills userInfo from the reply before the result code is checked, so the check below
			// sees the server's code.
			app.setBasicResponse(userInfo, doc);

			// 把用户登录信息返回
			result.setUserInfo(userInfo);

			// 返回正确
			if ("1".equals(userInfo.getResultCode())) {

				@SuppressWarnings("unchecked")
				List<Element> dispatchLists = doc.getRootElement()
						.element("DispatchList").elements("Dispatch");

				// Each Dispatch must contain ID, DispatchCode, Driver and Phone. A single missing
				// child throws, and setDispatchList is then never reached, so no rows are returned
				// at all.
				for (Element ele : dispatchLists) {

					String id = ele.element("ID").getText();
					String dispatchCode = ele.element("DispatchCode").getText();
					String driver = ele.element("Driver").getText();
					String phone = ele.element("Phone").getText();

					Map<String, Object> map = new HashMap<String, Object>();
					// The id key is lowercase while the other keys match the XML element names, so
					// readers of these maps must use these exact keys.
					map.put("id", id);
					map.put("DispatchCode", dispatchCode);
					map.put("Driver", driver);
					map.put("Phone", phone);
					dispatchList.add(map);
				}
				result.setDispatchList(dispatchList);
			}

		} catch (Exception e) {
			e.printStackTrace();

			// errorInfo is attached to result before its last two setters run; because result
			// holds the same object, those later values still show through it.
			UserInfo errorInfo = new UserInfo();
			errorInfo.setUserId("");
			errorInfo.setUserName("");
			errorInfo.setPermission("");
			errorInfo.setResultCode("");
			errorInfo.setResultMsg(resultmsg);
			result.setUserInfo(errorInfo);

			errorInfo.setMsgVersion("");
			errorInfo.setNeedUpdate("");

		}

		return result;
	}
}
