/*
 * Keeps the MyApplication passed to its constructor and offers no operations.
 */
package com.privivel.app.hzjykj.service;

import com.privivel.app.hzjykj.MyApplication;

public class RoleService {
private MyApplication app;
	
	public RoleService(MyApplication app) {
		this.app = app;
	};

}
