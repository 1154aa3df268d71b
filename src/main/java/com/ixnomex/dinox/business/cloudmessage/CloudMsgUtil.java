/*
 * Sends one HTTP request with a text body and returns its status code and response text in an
 * HttpRequestResult, catching any exception.
 */
package com.ixnomex.dinox.business.cloudmessage;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.StringUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CloudMsgUtil {

    private final static String TAG = "CloudMessageUtil";
    
    /**
     * Each row of propertyArray is a header name and value, and connect and read each time out
     * after 10 seconds. On an exception the stack trace is printed and the result keeps what was
     * already set: code -1 and null content if connecting failed, or the code with null content
     * when getInputStream throws, as HttpURLConnection does for error statuses.
     */
    public static HttpRequestResult httpRequest(String destinationUrl, String method, String[][] propertyArray, String strXml){
	
	HttpRequestResult result = new HttpRequestResult();
	HttpURLConnection conn = null;
	
	try {
	    
	    URL url = new URL(destinationUrl);
	    
	    conn = (HttpURLConnection) url.openConnection();
	    conn.setConnectTimeout(10000);
	    conn.setReadTimeout(10000);
	    conn.setDoOutput(true);
	    conn.setDoInput(true);
	    conn.setRequestMethod(method);
	    
	    for(int i=0; i<propertyArray.length; i++){
		conn.setRequestProperty(propertyArray[i][0], propertyArray[i][1]);
            }
	    
	    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
	    os.write(strXml.getBytes(), 0, strXml.getBytes().length);
	    os.flush();
	    os.close();
	    
	    int responseCode = conn.getResponseCode();
	    result.setResponseCode(responseCode);
	    
	    InputStream inputStream = new BufferedInputStream(conn.getInputStream());
	    String responseContent = StringUtil.inputStreamToString(inputStream);
	    result.setResponseContent(responseContent);
	    
	} catch (Exception e) {
	    e.printStackTrace();
	} finally{
	    // Logs the response code again before disconnecting; a failure of that call is caught so
	    // disconnect still runs.
	    if (null != conn){
		try {
		    CustomLog.i(TAG, "CloudMessageUtil conn: " + conn.getResponseCode());
		} catch (Exception e) {
		    e.printStackTrace();
		} 
		conn.disconnect();
	    }
	}
	
	return result;
    }
   
    
    public static class HttpRequestResult{
	private int mResponseCode = -1;
	private String mResponseContent = null;
	
	public int getResponseCode() {
	    return mResponseCode;
	}
	public void setResponseCode(int responseCode) {
	    this.mResponseCode = responseCode;
	}
	public String getResponseContent() {
	    return mResponseContent;
	}
	public void setResponseContent(String responseContent) {
	    this.mResponseContent = responseContent;
	}
	
    }
}
