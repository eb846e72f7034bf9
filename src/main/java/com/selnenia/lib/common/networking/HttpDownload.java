/*
 * Runs one HTTP GET or POST through Apache HttpClient and hands back the status, the body bytes
 * and a cookie store. HttpDownloadRequest holds the URL, method, timeout, parameters and cookies;
 * executeHttpRequest turns it into a call, startSync wraps that so every exception becomes a
 * failed result, and startAsync runs startSync on a new thread and reports to a
 * HttpDownloadListener. Each instance keeps one client and one context, so timeouts and cookies
 * set for one request stay on them for the next call on the same instance.
 */
package com.selnenia.lib.common.networking;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

public class HttpDownload{
	
	HttpDownloadRequest request;
	/**
	 * Shared by every call on this instance; executeHttpRequest writes timeouts into its params
	 * each time.
	 */
	DefaultHttpClient client = new DefaultHttpClient();
	/**
	 * Carries the request's cookie store into each execute call.
	 */
	BasicHttpContext mHttpContext = new BasicHttpContext();
	
	public static interface HttpDownloadListener{
		public void OnDownloadCompleted(HttpDownload sender, HttpDownloadResult result);
	}
		
	public static class HttpDownloadRequest{
		public static final short METHOD_GET = 1;
		public static final short METHOD_POST = 2;
		
		private String url;
		private short method;
		
		/**
		 * Milliseconds, used alike for the connect, socket read and connection-manager waits; the
		 * default is 30 seconds.
		 */
		private int timeout = 30000;
		
		private ArrayList<BasicNameValuePair> getParams;
		private ArrayList<BasicNameValuePair> postParams;
		private CookieStore cookies;
		
		public HttpDownloadRequest(String url, short method){
			this.url = url;
			this.method = method;
		}
		
		public void setCookieStore(CookieStore cookies){
			this.cookies = cookies;
		}
		
		public void setPostParams(ArrayList<BasicNameValuePair> postParams){
			this.postParams = postParams;
		}
		
		public void addPostParam(String name, String value){
			if(postParams == null)
				postParams = new ArrayList<BasicNameValuePair>();
			postParams.add(new BasicNameValuePair(name, value));
		}
		
		public void setGetParams(ArrayList<BasicNameValuePair> getParams){
			this.getParams = getParams;
		}
		
		public void addGetParam(String name, String value){
			if(getParams == null)
				this.getParams = new ArrayList<BasicNameValuePair>();
			getParams.add(new BasicNameValuePair(name, value));
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public short getMethod() {
			return method;
		}

		public void setMethod(short method) {
			this.method = method;
		}

		public int getTimeout() {
			return timeout;
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}
		
		/**
		 * When no list exists this returns a fresh empty one, so adding to it does not change the
		 * request; addGetParam does.
		 */
		public ArrayList<BasicNameValuePair> getGetParams(){
			return getParams != null ? getParams : new ArrayList<BasicNameValuePair>();
		}

		public CookieStore getCookieStore() {
			return cookies;
		}
		
		public ArrayList<BasicNameValuePair> getPostParams(){
			return postParams != null ? postParams : new ArrayList<BasicNameValuePair>();
		}
		
		/**
		 * Overloads rather than overrides Object.equals, so it is only chosen when the argument's
		 * static type is HttpDownloadRequest. Cookies are compared only when this request has
		 * some, and each parameter here must appear by name and value in the other but not the
		 * reverse: with this a=1 and the other a=1 and b=2 the result is true, swapped it is
		 * false.
		 */
		public boolean equals(HttpDownloadRequest object){
			if(this.method != object.method){
				return false;
			}
			if(this.url == null || object.url == null){
				return false;
			}
			if(!this.url.equals(object.url)){
				return false;
			}
			if(this.cookies != null){
				if(!this.cookies.equals(object.cookies)){
					return false;
				}
			}
			if(this.getParams != null && object.getParams != null){
				for(int i = 0; i < this.getParams.size(); i++){
					boolean match = false;
					for(int j = 0; j < object.getParams.size(); j++){
						if(this.getParams.get(i).getName().equals(object.getParams.get(j).getName())){
							if(this.getParams.get(i).getValue().equals(object.getParams.get(j).getValue())){
								match = true;
								break;
							}
						}
					}
					if(!match){
						return false;
					}
				}
			}else{
				// Reached when at least one list is null: two null lists match, but null against
				// an empty list does not.
				if(this.getParams != object.getParams){
					return false;
				}
			}
			if(this.postParams != null && object.postParams != null){
				for(int i = 0; i < this.postParams.size(); i++){
					boolean match = false;
					for(int j = 0; j < object.postParams.size(); j++){
						if(this.postParams.get(i).getName().equals(object.postParams.get(j).getName())){
							if(this.postParams.get(i).getValue().equals(object.postParams.get(j).getValue())){
								match = true;
								break;
							}
						}
					}
					if(!match){
						return false;
					}
				}
			}else{
				if(this.postParams != object.postParams){
					return false;
				}
			}							
			return true;
		}
		
	}
	
	public static class HttpDownloadResult{
		private boolean success;
		private int resultCode;
		private byte[] data;
		private CookieStore cookies;	
		
		protected HttpDownloadResult(){
			
		}
		
		protected HttpDownloadResult(boolean success, int resultCode, byte[] data) {
			super();
			this.success = success;
			this.resultCode = resultCode;
			this.data = data;
		}
		
		public int getResultCode() {
			return resultCode;
		}
		protected void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}
		public boolean getSuccess() {
			return success;
		}
		protected void setSuccess(boolean success) {
			this.success = success;
		}
		public byte[] getData() {
			return data;
		}
		public String getStringData(){
			// Returns ERROR when data is null, as after a non-200 status or an exception, or when
			// decoding throws.
			String ret = "ERROR";
			try {
				ret = new String(data,"UTF-8");
			} catch (Exception e) {
			}
			return ret;
		}
		protected void setData(byte[] data) {
			this.data = data;
		}
		public void setCookieStore(CookieStore cookies){
			this.cookies = cookies;
		}		
		public CookieStore getCookieStore(){
			return this.cookies;
		}
	}	
	
	public HttpDownload(HttpDownloadRequest request){
		this.request = request; 
	}
	
	public HttpDownload(String url){
		this.request = new HttpDownloadRequest(url, HttpDownloadRequest.METHOD_GET);
	}
	
	/**
	 * The listener runs on the new thread rather than the caller's; nothing here joins or cancels
	 * that thread.
	 */
	public void startAsync(final HttpDownloadListener listener){
		Runnable r = new Runnable(){
			@Override
			public void run() {
				listener.OnDownloadCompleted(HttpDownload.this, startSync());
			}			
		};
		Thread t = new Thread(r);
		t.start();
	}
	
	public HttpDownloadResult startSync(){
		HttpDownloadResult ret;
		try {
			ret = executeHttpRequest(request);
		} catch (Exception e) {
			// Any exception, such as a bad URI, a timeout or a network error, becomes success
			// false with code -1 and no data.
			ret = new HttpDownloadResult(false, -1, null);
		}
		return ret;
	}
	
	public HttpDownloadResult executeHttpRequest(HttpDownloadRequest requestData) throws Exception{
		final int ONE_KB = 1024;
		ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
		byte[] mBuf = new byte[ONE_KB];
        HttpResponse resp;
        int len;
        HttpDownloadResult result = null;
        
        // Set before each execute so the request's own cookie store is the one sent and filled for
        // this call.
        mHttpContext.setAttribute(ClientContext.COOKIE_STORE, requestData.getCookieStore());
        HttpParams params = client.getParams();
        // The timeout is written into the client's params, which later calls on this instance
        // reuse until they overwrite it.
        HttpConnectionParams.setConnectionTimeout(params, requestData.getTimeout());
        HttpConnectionParams.setSoTimeout(params, requestData.getTimeout());
        ConnManagerParams.setTimeout(params, requestData.getTimeout());
        
        // Any method value other than METHOD_POST, not just METHOD_GET, is sent as a GET.
        if(requestData.getMethod() != HttpDownloadRequest.METHOD_POST){
			HttpGet method = new HttpGet();
			String query = requestData.getUrl() + "?";
			// Pairs are appended form-encoded, e.g. base with a=1 and b=x y gives "base?a=1&b=x+y&"
			// before the trim.
			for(int i = 0; i < requestData.getGetParams().size(); i++){
				query += URLEncoder.encode(requestData.getGetParams().get(i).getName(), "UTF-8") + "=" + URLEncoder.encode(requestData.getGetParams().get(i).getValue(), "UTF-8") + "&";
			}
			// drop the trailing '&' (or the '?' when there are no parameters)
			query = query.substring(0, query.length() - 1);
			method.setURI(new URI(query));
			resp = client.execute(method, mHttpContext);
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = resp.getEntity().getContent();
				// The body is copied in 1 KB chunks into memory, so the whole response ends up
				// held as one array.
				while ((len = is.read(mBuf)) != -1) {
					mBuffer.write(mBuf, 0, len);
				}
				result = new HttpDownloadResult(true, HttpStatus.SC_OK, mBuffer.toByteArray());
				// The result carries the client's own cookie store rather than the one set on the
				// request.
				result.setCookieStore(client.getCookieStore());
				if (is != null) {
					is.close();
				}
			}else{
				// Any status other than 200, e.g. 404 or 201, gives success false with that code
				// and null data.
				result = new HttpDownloadResult(false, resp.getStatusLine().getStatusCode(), null);
			}			
		}else{
			HttpPost method = new HttpPost();
			method.setURI(new URI(requestData.getUrl()));
			// Post pairs go in a form-encoded body; GET pairs are not used on this path and the
			// URL is sent unchanged.
			UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(requestData.getPostParams());
			method.setEntity(postEntity);
			resp = client.execute(method, mHttpContext);
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = resp.getEntity().getContent();
				while ((len = is.read(mBuf)) != -1) {
					mBuffer.write(mBuf, 0, len);
				}
				result = new HttpDownloadResult(true, HttpStatus.SC_OK, mBuffer.toByteArray());
				result.setCookieStore(client.getCookieStore());
				if (is != null) {
					is.close();
				}
			}else{
				result = new HttpDownloadResult(false, resp.getStatusLine().getStatusCode(), null);
			}			
		}
        
		return result;        
	}

	public HttpDownloadRequest getRequest(){
		return request;
	}	
}
