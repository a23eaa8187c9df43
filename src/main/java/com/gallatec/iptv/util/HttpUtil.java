package com.gallatec.iptv.util;

import com.gallatec.iptv.view.Logger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

//http客户端
public class HttpUtil {

	//用于http连接，获取json串数据的方法
		public  String get(String baseUrl,String path)
		{
			String result="";
			//http get请求地址
			String url=baseUrl+path;
			Logger.e("getUrl设置什么乱七八糟:"+url);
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
					return result;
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
