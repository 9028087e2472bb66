package app.geo.core;

import java.io.InputStream;
import java.net.URL;

public abstract class Request {
   /**
    * Base for a download whose body is handed to onDataReceived. It tracks completion, expected
    * length and retries.
    */
   private ResponseCallback listener;
   /**
    * Volatile because completion is set and polled from different threads.
    */
   private volatile boolean finished = false;
   private byte[] data;
   private URL endpoint;
   private int contentLength;
   private int retryCount = 0;
   private String url = null;
   public Request(URL endpoint, String url) {
      this.endpoint = endpoint;
   }

   public void setFinished(boolean finished) {
      this.finished = finished;
   }

   public void setContentLength(int contentLength) {
      this.contentLength = contentLength;
   }

   public ResponseCallback getListener() {
      return listener;
   }

   public byte[] getData() {
      // Callers get a copy, so they cannot change the stored bytes.
      return data != null ? data.clone() : null;
   }

   public int getContentLength() {
      return contentLength;
   }

   public URL getUrl() {
      return this.endpoint;
   }

   public boolean isFinished() {
      return finished;
   }

   public void setListener(ResponseCallback listener) {
      this.listener = listener;
   }
   public String getErrorMessage() {
      return url;
   }
   public boolean isSuccessful() {
      // Success means an HTTP 200 answer and no error message; the dispatcher records failures as
      // status codes.
      return url == null && responseCode == 200;
   }

   public int getRetryCount() {
      return retryCount;
   }

   public void setRetryCount(int retryCount) {
      this.retryCount = retryCount;
   }

   /**
    * Optional hooks; the default is to do nothing.
    */
   public void onProgress(long size) {
   }

   public void onSizeKnown(long size) {
   }

   public abstract void onDataReceived(InputStream is);

   private volatile boolean cancelled = false;
   private volatile int responseCode = -1;
   private long startTime;
   private long endTime;
   private byte[] postData;
   private String contentType;

   /**
    * A cancelled request is not sent, and an answer arriving after the cancel is dropped.
    */
   public void cancel() {
      cancelled = true;
   }

   public boolean isCancelled() {
      return cancelled;
   }

   /**
    * The HTTP status of the last attempt; -1 before any answer, 404 or 500 for local failures.
    */
   public void setResponseCode(int responseCode) {
      this.responseCode = responseCode;
   }

   public int getStatusCode() {
      return responseCode;
   }

   public void setStartTime(long startTime) {
      this.startTime = startTime;
   }

   public long getStartTime() {
      return startTime;
   }

   public void setEndTime(long endTime) {
      this.endTime = endTime;
   }

   public long getEndTime() {
      return endTime;
   }

   /**
    * A request with post data is sent as a POST with that body.
    */
   public byte[] getPostData() {
      return postData;
   }

   public void setPostData(byte[] postData, String contentType) {
      this.postData = postData;
      this.contentType = contentType;
   }

   public String getContentType() {
      return contentType;
   }

   public boolean hasEmptyContentType() {
      return contentType == null || contentType.isEmpty();
   }

}
