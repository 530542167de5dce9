/*
 * Fetches the print-count data with a GET request and always returns a non-null JSON object, with
 * any failure reported through resultMsg.
 */
package com.privivel.app.hzjykj.service;

import com.privivel.app.hzjykj.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础数据服务类
 */
public class BaseDataService {

	public BaseDataService() {
	}

	/**
	 * 获取承运网点的打印次数
	 * 
	 * @return
	 */
	public JSONObject getPrintTimes() {
		// Starts with result false and a default message, so every error path returns this object
		// with only resultMsg changed.
		JSONObject json = new JSONObject();
		try {
			json.put("result", false);
			json.put("resultMsg", "未知错误");
			// 拼service路径
			String url = HttpUtil.BASE_URL + "/ajax/getDeptTimes.jsp";
			// 得到返回结果
			String result = HttpUtil.queryStringForGet(url);
			if (result == null || "".equals(result)) {
				json.put("resultMsg", "请求结果为空.");
				return json;
			}
			try {
				// On success the server's JSON replaces the defaults entirely, so result and
				// resultMsg then hold whatever the server sent, or are absent.
				json = new JSONObject(result);
			} catch (Exception ex) {
				json.put("resultMsg", "请求异常，请联系管理员处理depttimes");
			}
		} catch (Exception e) {
			try {
				json.put("resultMsg", "请求出错：" + e.getMessage());
			} catch (JSONException e2) { 
			}
		}
		return json;
	}
}
