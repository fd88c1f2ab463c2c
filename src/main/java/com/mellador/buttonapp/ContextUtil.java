package com.mellador.buttonapp;

import android.app.Application;

/**
 * The application; getInstance gives code without a Context of its own (toasts, Wi-Fi lookups)
 * the running one.
 */
public class ContextUtil extends Application {
	private static ContextUtil instance = null;

	public static ContextUtil getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
