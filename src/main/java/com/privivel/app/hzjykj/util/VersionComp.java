package com.privivel.app.hzjykj.util;

/**
 * 版本比较
 */
public class VersionComp {
	
	/**
	 * 比较版本
	 * @param appVersion 手机客户端版本
	 * @param newVersion 后台传过来的版本
	 * @return true：两个版本段数相同，且从第一段起逐段比较(比较到的段都是数字)，后台版本不高于客户端版本；否则false
	 */
	public static boolean compareVersion(String appVersion,String newVersion){
		boolean flag=false;
		newVersion=newVersion==null?"":newVersion;
		appVersion=appVersion==null?"":appVersion;
		// split takes a regex, so the dot is escaped. "1.2" against "1.2.0" gives different
		// segment counts and returns false.
		String[] appVersionByCharts =appVersion.split("\\.");
		String[] newVersionByCharts = newVersion.split("\\.");
		if(appVersionByCharts!=null&&newVersionByCharts!=null&&appVersionByCharts.length==newVersionByCharts.length){
			for(int i=0;i<appVersionByCharts.length;i++){
				String appEvery=appVersionByCharts[i];
				String appNew=newVersionByCharts[i];
				if(StringUtil.isNum(appEvery)&&StringUtil.isNum(appNew)){
					// The first segment that differs decides: app 2.0 against new 1.5 returns true.
					if(Integer.parseInt(appNew)>Integer.parseInt(appEvery)){
						return flag;
					}
					if(Integer.parseInt(appNew)<Integer.parseInt(appEvery)){
						break;
					}
				}else{//如果其中一个不是数字则返回false
					return flag;
				}
			}
			flag=true;
		}
		return flag;
	}
}
