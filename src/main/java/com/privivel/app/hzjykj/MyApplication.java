/*
 * Application-wide store for the user's rights, the screen size and update state, plus helpers for
 * the fields every server message shares. setBasicRootElement stamps outgoing XML with the app
 * version and pixel string. The two setBasicResponse overloads copy the common reply fields from a
 * parsed dom4j document into a UserInfo or a ConsignInfo. Values live only in memory and are
 * filled through the setters.
 */
package com.privivel.app.hzjykj;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.privivel.app.hzjykj.domain.ConsignInfo;
import com.privivel.app.hzjykj.domain.UserInfo;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 全局变量：权限、版本、升级状态，以及请求/返回报文的公共字段
 */
public class MyApplication extends Application {
	private String pixels;// 屏幕分辨率 "宽 * 高"
	private String permission;// 权限编码，逗号分隔
	private String usercompany;// 用户所在公司
	private String loadRole;// 装车权限,审批权限
	private String unloadRole;// 卸车权限
	private boolean download;// 正在下载新版本
	private String updateVersion;// 用户取消升级的版本
	private String aliveMaxBulletinId;// 最大公告ID

	// 启动时调用，无额外动作
	public void launchApp() {
	}

	public String getMyVersion() {
		try {
			// versionName of this package's manifest; "" only if the package lookup fails.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// 请求报文公共字段
	public void setBasicRootElement(Element root) {
		// Checked first so a root that already carries MsgVersion does not get a second one.
		if (root.element("MsgVersion") == null) {
			root.addElement("MsgVersion").setText(getMyVersion());
		}
		// Left out until setPixels has been called, for example with "720 * 1280".
		if (pixels != null) {
			root.addElement("Pixels").setText(pixels);
		}
	}

	// 返回报文公共字段，只设置报文中有的
	public void setBasicResponse(UserInfo userInfo, Document doc) {
		Element root = doc.getRootElement();
		String v;
		// elementText returns null for an absent child, so fields missing from the reply keep
		// their earlier values; an empty element still overwrites with "".
		if ((v = root.elementText("ResultCode")) != null) userInfo.setResultCode(v);
		if ((v = root.elementText("ResultMsg")) != null) userInfo.setResultMsg(v);
		if ((v = root.elementText("MsgVersion")) != null) userInfo.setMsgVersion(v);
		if ((v = root.elementText("NeedUpdate")) != null) userInfo.setNeedUpdate(v);
		if ((v = root.elementText("UnreadBulletin")) != null) userInfo.setUnreadBulletin(v);
		if ((v = root.elementText("UserId")) != null) userInfo.setUserId(v);
	}

	/**
	 * Same copy as the UserInfo overload, field for field.
	 */
	public void setBasicResponse(ConsignInfo consignInfo, Document doc) {
		Element root = doc.getRootElement();
		String v;
		if ((v = root.elementText("ResultCode")) != null) consignInfo.setResultCode(v);
		if ((v = root.elementText("ResultMsg")) != null) consignInfo.setResultMsg(v);
		if ((v = root.elementText("MsgVersion")) != null) consignInfo.setMsgVersion(v);
		if ((v = root.elementText("NeedUpdate")) != null) consignInfo.setNeedUpdate(v);
		if ((v = root.elementText("UnreadBulletin")) != null) consignInfo.setUnreadBulletin(v);
		if ((v = root.elementText("UserId")) != null) consignInfo.setUserId(v);
	}

	// 本机号码，读不到时为""
	public String getPhoneNumber() {
		try {
			// getLine1Number can throw SecurityException without phone permission and may return
			// null when the number is not known; both cases give "".
			String number = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}

	public void setPixels(String pixels) {
		this.pixels = pixels;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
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

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	public void setAliveMaxBulletinId(String aliveMaxBulletinId) {
		this.aliveMaxBulletinId = aliveMaxBulletinId;
	}
}
