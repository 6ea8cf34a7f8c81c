/*
 * Holds one download's byte counters, its received data and its HTTP request handle and response
 * handler; resetStatus zeroes the counters and drops the data but keeps the handle and handler.
 */
package com.mitatix.classes.download;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

class DownloadTask {
	
	long bytesReceived;
	long totalBytesReceived;
	long totalBytesExpected;
	byte[] data;
	RequestHandle handle = null;
    AsyncHttpResponseHandler handler = null;
   

    
    DownloadTask()
    {
    	resetStatus();
    }
    
    void resetStatus()
    {
    	bytesReceived = 0;
    	totalBytesReceived = 0;
    	totalBytesExpected = 0;
    	data = null;
    }
    
    
}
