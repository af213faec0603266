/*
 * A plain holder that ActivityResDao fills from a row and turns back into columns. The fields map
 * one to one to entity_name, save_path and version; version is 0 until it is set.
 */
package com.lanveria.engineddz.activity;

/**
 * One cached resource of the activity web view: its sub path under the CDN (the entity name), the
 * local file that holds it and the version that the page asked for.
 */
public class ActivityResEntity {
	private String entityName;
	private String savePath;
	private int version;

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
