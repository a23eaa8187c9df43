package com.gallatec.iptv.util;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/** 以表单提交 setParams 收集的参数，响应作为字符串交回 */
public class CustomRequest extends StringRequest {
	private final Map<String, String> mParams = new HashMap<String, String>();

	public CustomRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public void setParams(String key, String value) {
		mParams.put(key, value);
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}
}
