/*
 * Serves both as a checked exception that wraps a cause with a message and as a thread
 * uncaught-exception handler. When installed, uncaughtException first calls handleException, which
 * shows a toast and a non-cancelable exit dialog over AppInstance's current activity. The error is
 * passed to the previously installed default handler only when that attempt declines.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Toast;

public class AppException extends Exception implements Thread.UncaughtExceptionHandler {
	
	private static final long serialVersionUID = -6262909398048670705L;

	/**
	 * 系统默认的UncaughtException处理类
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	
	/**ERROR MESSAGE**/
    private String message;
	
	
	private AppException(){
	}
	
	public AppException(String message,Exception excp){
		super(message,excp);
	}
	
	@Override
	public String getMessage() {
		// Returns only the value given to setMessage. The message passed to the two-argument
		// constructor goes to the superclass and is not returned here.
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 获取APP异常崩溃处理对象 
	 * @return 返回ExceptionHandler实例
	 */
	public static AppException getAppExceptionHandler(){
		return new AppException();
	}

	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		    if (!handleException(ex) && mDefaultHandler != null) {
		        //如果用户没有处理则让系统默认的异常处理器来处理
		        mDefaultHandler.uncaughtException(thread, ex);
	    }
	}
	
	/**
	 * 自定义异常处理:弹出提示并可退出程序
	 * @param ex
	 * @return true:处理了该异常信息;否则返回false
	 */
	private boolean handleException(Throwable ex){
		if(ex == null) return false;
		final Activity activity = AppInstance.getInstance().currentActivity();
		if(activity == null) return false;
		
		// The UI work runs on a new thread that prepares its own Looper, because Toast and
		// AlertDialog need a Looper on the calling thread. Looper.loop() then keeps that thread
		// alive to service the dialog until the user exits.
		new Thread(){
			public void run() {
				Looper.prepare();
				Toast.makeText(activity, "程序出现异常", Toast.LENGTH_SHORT).show();
				new AlertDialog.Builder(activity).setTitle("提示").setCancelable(false).setMessage("亲，程序出现异常...").setNeutralButton("点击退出", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppInstance.getInstance().exitApp(activity);
					}
				}).create().show();
				Looper.loop();
			};
		}.start();
		
		// Reports the exception as handled as soon as the thread starts, so the default handler
		// runs only when ex is null or there is no current activity.
		return true;
	}

}
