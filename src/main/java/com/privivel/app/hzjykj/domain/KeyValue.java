/*
 * Holds a dropdown option whose toString returns the label, while getKey gives the job ID.
 */
package com.privivel.app.hzjykj.domain;

/**
 * 下拉框选项：key为作业ID，显示label
 */
public class KeyValue {

	private String key;
	private String label;

	public KeyValue(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return label;
	}
}
