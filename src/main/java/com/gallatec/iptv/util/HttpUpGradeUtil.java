package com.gallatec.iptv.util;

import android.content.Context;

import com.ixrotro.ott.xx.R;
import com.gallatec.iptv.view.Logger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

//http客户端
public class HttpUpGradeUtil {
	 String appCode;
	 String appId;
	 Context mContext;
	public HttpUpGradeUtil() {

	}
	 public HttpUpGradeUtil(Context mContext,String appCode,String appId){
		 this.appCode=appCode;
		 this.mContext=mContext;
		 this.appId=appId;
			 
				 
	 }
	//用于http连接，获取json串数据的方法
		public String getUpgradeJson()
		{
			String result="";
			//http get请求地址
			String url=mContext.getResources().getString(R.string.upgrade_url)+"appCode="+appCode+"&macAddr="+IxroTroUtil.getMacAddress()+"&appId="+appId;
			Logger.e(url);		
			//客户端请求http实例化
			HttpGet httpRequest=new HttpGet(url);
			
			try 
			{
				//客户端连接
				HttpClient httpclient=new DefaultHttpClient();
				//获取请求响应
				HttpResponse httpResponse=httpclient.execute(httpRequest);
				//取响应状态码，200为成功响应
				if(httpResponse.getStatusLine().getStatusCode()==200)
				{
					//获取http响应内容
					result=EntityUtils.toString(httpResponse.getEntity());
				}else
				{
					result="";
				}
			} catch (ClientProtocolException e)
			{
				e.printStackTrace();
				result="";
				return result;
			} catch (IOException e) 
			{
				e.printStackTrace();
				result="";
				return result;
			}
			return result;
		}
}
