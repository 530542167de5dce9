/*
 * Shows the new-version prompt, either optional or forced, and routes the user's choice into the
 * app object. Both show methods store the offered version in the static NewAppVersion and the
 * built dialog in the static updateDialog, so the latest call from any instance wins. Confirming
 * in either prompt opens NotificationUpdateActivity and sets the app's download flag. Cancelling
 * records the skipped version in the optional prompt and exits the app in the forced one.
 */
package com.privivel.app.hzjykj.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.privivel.app.hzjykj.AppInstance;
import com.privivel.app.hzjykj.MyApplication;
import com.privivel.app.hzjykj.NotificationUpdateActivity;

public class UpdateManager {
	/**
	 * This is static, so getNewAppVersion returns the version from the latest prompt or setter
	 * call, whichever instance made it.
	 */
	private static String NewAppVersion;
	private MyApplication app;
	private Context mContext;
	public static Dialog updateDialog;
	
	public UpdateManager(Context context, MyApplication myapp){
		this.mContext = context;
		this.app = myapp;
	}
	/**
	 * Leaves mContext and app null. The show methods build their dialog from mContext, so they
	 * need the two-argument constructor.
	 */
	public UpdateManager(){
	}
	/**
	 * 显示更新提示
	 */
	public void showUpdateDialog(String newAppVersion){
		NewAppVersion=newAppVersion;
		AlertDialog.Builder builer = new AlertDialog.Builder(mContext);				
		builer.setTitle("检测到新版本");
		builer.setMessage("是否下载更新?"+"最新版本："+NewAppVersion+"；当前版本："+(app!=null?app.getMyVersion():""));
		builer.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it=new Intent(mContext,NotificationUpdateActivity.class);
				mContext.startActivity(it);
				System.out.println(app.isDownload());
				app.setDownload(true);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores the declined version in the app object, and the dialog then closes
				// without starting any download.
				app.setUpdateVersion(NewAppVersion);
			}
		});
		updateDialog = builer.create();
		updateDialog.show();
	}	
	
	/**
	 * 强制升级
	 */
	public void showMustUpdateDialog(String newAppVersion){
		NewAppVersion=newAppVersion;
		AlertDialog.Builder builer = new AlertDialog.Builder(mContext);				
		builer.setTitle("检测到新版本");
		builer.setMessage("请点击“确定”更新应用，否则程序将无法正确运行！"+"最新版本："+NewAppVersion+"；当前版本："+(app!=null?app.getMyVersion():""));
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it=new Intent(mContext,NotificationUpdateActivity.class);
				mContext.startActivity(it);
				System.out.println(app.isDownload());
				app.setDownload(true);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining the forced update ends the app through the shared AppInstance, instead
				// of recording the version as the optional prompt does.
				AppInstance.getInstance().exit();// 应用退出
			}
		});
		updateDialog = builer.create();
		updateDialog.show();
	}
	public static String getNewAppVersion() {
		return NewAppVersion;
	}
	public static void setNewAppVersion(String newAppVersion) {
		NewAppVersion = newAppVersion;
	}
	
}
