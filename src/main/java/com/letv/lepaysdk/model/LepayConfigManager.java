/*
 * Keeps one process-wide broadcast string in a lazily created singleton.
 */
package com.letv.lepaysdk.model;

public class LepayConfigManager {

	private static LepayConfigManager instance;
	private String broadcast;

	private LepayConfigManager(){

	}

	/**
	 * Locks the class on every call, so only one instance is created even when the first calls run
	 * concurrently.
	 */
	public static LepayConfigManager getInstance(){
		synchronized (LepayConfigManager.class) {
			if(instance == null){
				instance = new LepayConfigManager();
			}
		}

		return instance;
	}

	public String getBroadcast() {
		return broadcast;
	}

	public void setBroadcast(String broadcast) {
		this.broadcast = broadcast;
	}
}
