/*
 * Sends GET, POST, DELETE and PATCH requests off the main thread and reports each outcome through
 * a callback. A public method builds a new task for one verb and starts it. The task's
 * doInBackground does the blocking HTTP call on a worker thread and returns the response body, or
 * null on any failure. Its onPostExecute then calls onCallCompleted with the body, or onError with
 * the stored status code. Before a request is sent, addAuthToHttpRequest may add device and key
 * headers, which it reads from the app's preferences.
 */
package com.calrotor.android.services;

import android.content.Context;
import org.apache.http.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.utils.CalroTorPreferencesHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Each call gets its own task and its own DefaultHttpClient, so the client keeps no connection or
 * request state between calls, and calls run independently of each other.
 */
public class CalroTorRestClient 
{
	//------------------------------------------------------------
	// Inner Classes
	//------------------------------------------------------------
	public interface ApiCallListener
	{
		/**
		 * Called only for an HTTP 200 whose body was read into a non-null string; the argument is
		 * that body decoded as UTF-8.
		 */
		void onCallCompleted(String response);
		/**
		 * Receives the last non-200 status the task saw, or 0 when the failure came from the
		 * network, body reading or an exception. For example, a refused connection gives
		 * onError(0) and a 404 gives onError(404).
		 */
		void onError(int httpStatusCode);
	}
	
	/**
	 * Runs a GET. doInBackground returns the body or null, and onPostExecute turns that into
	 * exactly one listener callback when the listener is non-null.
	 */
	private class GetAsyncTask extends AsyncTask<Void, Void, String>
	{
		//------------------------------------------------------------
		// Private Members
		//------------------------------------------------------------
		ApiCallListener mListener;
		String mUrl;
		boolean mAuth;
		/**
		 * Written on the worker thread in doInBackground and read later in onPostExecute on the
		 * main thread; AsyncTask orders those two steps, so no locking is used.
		 */
		int errCode;
		
		//------------------------------------------------------------
		// Constructors
		//------------------------------------------------------------
		public GetAsyncTask(ApiCallListener listener, String url, boolean auth)
		{
			super();
			mListener = listener;
			mUrl = url;
			mAuth = auth;
			errCode = 0;
		}
		
		//------------------------------------------------------------
		// Protected Methods
		//------------------------------------------------------------
		protected String doInBackground(Void... params) 
		{
			// Stays null on every failure path; a null result is the only signal onPostExecute
			// uses to choose onError.
			String result = null;
			
			// A fresh client per request, so nothing is pooled or reused across tasks.
			HttpClient client = new DefaultHttpClient();
			
			try
			{
				HttpGet req = new HttpGet(mUrl);
				// Auth headers must be added before client.execute, because the request is sent as
				// it stands at that point.
				if(mAuth)
					CalroTorRestClient.this.addAuthToHttpRequest(req);
				HttpResponse response = null;
				
				try
				{
					Log.d("WBRC - SENT", "GET to " + mUrl);
					response = client.execute(req);
				}
				catch(ClientProtocolException e)
				{
					Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
					// A transport failure returns before any status is known, so errCode is still
					// 0 and the listener gets onError(0).
					return result;
				}
				catch(IOException e)
				{
					Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
					return result;
				}
				
				StatusLine status = response.getStatusLine();
				// Only exactly 200 counts as success. A 201 or 204 from the server goes down the
				// error branch and reaches the listener as onError(201) or onError(204).
				if(status.getStatusCode() != HttpStatus.SC_OK)
				{
					// The code is recorded before the body is read, so the status still reaches
					// onError even if reading the error body then fails.
					errCode = status.getStatusCode();
					
					String error = null;
					try 
					{
						error = EntityUtils.toString(response.getEntity());
					} 
					catch (ParseException e) 
					{
						Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
						return result;
					}
					catch (IOException e) 
					{
						Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
						return result;
					}
					// The error body is only logged and never passed to the listener, so callers
					// see just the numeric status.
					Log.e(WOLLEYBUYRESTCLIENT, error);
					
				}
				else
				{
					try
					{
						// If this read fails on a 200, result stays null and errCode stays 0, so
						// the listener gets onError(0) despite the server's success.
						result = EntityUtils.toString(response.getEntity(), "UTF-8"); 
					}
					catch(ParseException e)
					{
						Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
					}
					catch (IOException e)
					{
						Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
					}
				}
			}
			catch(Exception e)
			{
				// A catch-all for anything thrown above, such as a malformed URL given to the
				// HttpGet constructor; the method then returns null.
				Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
			}
			
			return result;
		}
		
		protected void onPostExecute(String result) 
		{
			// A null listener is allowed, and then the outcome is only logged.
			if(result != null)
			{
				Log.d("WBRC - RECEIVED", "GET " + result);
				if(mListener != null)
					mListener.onCallCompleted(result);
			}
			else
			{
				if(mListener != null)
					mListener.onError(errCode);
			}
		}
	}
	
	/**
	 * Runs a POST with a JSON body. Apart from building the body, its status and error rules match
	 * the GET task.
	 */
	private class PostAsyncTask extends AsyncTask<Void, Void, String>
	{
		//------------------------------------------------------------
		// Private Members
		//------------------------------------------------------------
		ApiCallListener mListener;
		String mUrl;
		boolean mAuth;
		/**
		 * Sent without a null check; if building the entity from it throws, the outer catch
		 * returns null and the listener gets onError(0).
		 */
		String mJsonData;
		int errCode;
		
		//------------------------------------------------------------
		// Constructors
		//------------------------------------------------------------
		public PostAsyncTask(ApiCallListener listener, String url, String jsonData, boolean auth)
		{
			super();
			mListener = listener;
			mUrl = url;
			mAuth = auth;
			mJsonData = jsonData;
			errCode = 0;
		}
		
		//------------------------------------------------------------
		// Protected Methods
		//------------------------------------------------------------
		protected String doInBackground(Void... params) 
		{
			String result = null;
			
			HttpClient client = new DefaultHttpClient();
			
			try
			{
				HttpPost req = new HttpPost(mUrl);
				req.addHeader("Content-Type", "application/json"); // <----- ** **IMPORTANT** **
				
				if(mAuth)
					CalroTorRestClient.this.addAuthToHttpRequest(req);
				HttpResponse response = null;
				
				StringEntity jsonString;
				try 
				{
					// The body is encoded as UTF-8 and typed as JSON on the entity, which is in
					// addition to the header already added to the request.
					jsonString = new StringEntity(mJsonData, HTTP.UTF_8);
					jsonString.setContentType("application/json");
				} 
				catch (UnsupportedEncodingException e1) 
				{
					Log.e(WOLLEYBUYRESTCLIENT, e1.getMessage());
					// An encoding failure ends the task before anything is sent, with errCode
					// still 0.
					return null;
				}
				req.setEntity(jsonString);
				
				try
				{
					Log.d("WBRC - SENT", "POST to " + mUrl + " WITH " + mJsonData);
					response = client.execute(req);
				}
				catch(ClientProtocolException e)
				{
					Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
					return null;
				}
				catch(IOException e)
				{
					Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
					return null;
				}

				int responseCode = response.getStatusLine().getStatusCode();
				// As with GET, any status other than 200 is recorded in errCode and leaves result
				// null.
				if(responseCode != HttpStatus.SC_OK)
				{
					errCode = responseCode;
					
					String error = null;
					try 
					{
						error = EntityUtils.toString(response.getEntity());
					} 
					catch (ParseException e) 
					{
						Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
						return null;
					}
					catch (IOException e) 
					{
						Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
						return null;
					}
					Log.e(WOLLEYBUYRESTCLIENT, error);
					
				}
				else
				{
					try
					{
						result = EntityUtils.toString(response.getEntity(), "UTF-8"); 
						// The success body is logged a second time in onPostExecute under a
						// different tag.
						if(result != null) 
							Log.d(WOLLEYBUYRESTCLIENT, "Post result': " + result + "'");
					}
					catch(ParseException e)
					{
						Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
					}
					catch (IOException e)
					{
						Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
					}
				}
			}
			catch(Exception e)
			{
				Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
				// Keeps the method's contract that a failure never returns a partly set result.
				result = null;
			}
			
			return result;
		}
		
		protected void onPostExecute(String result) 
		{
			// The same dispatch as GET; only the log label differs.
			if(result != null)
			{	
				Log.d("WBRC - RECEIVED", "POST " + result);
				if(mListener != null)
					mListener.onCallCompleted(result);
			}
			else
			{
				if(mListener != null)
					mListener.onError(errCode);
			}
		}
	}
	
	/**
	 * Runs a DELETE with no body. It uses the GET task's status and error handling unchanged.
	 */
	private class DeleteAsyncTask extends AsyncTask<Void, Void, String>
	{
		//------------------------------------------------------------
		// Private Members
		//------------------------------------------------------------
		ApiCallListener mListener;
		String mUrl;
		boolean mAuth;
		int errCode;
		
		//------------------------------------------------------------
		// Constructors
		//------------------------------------------------------------
		public DeleteAsyncTask(ApiCallListener listener, String url, boolean auth)
		{
			super();
			mListener = listener;
			mUrl = url;
			mAuth = auth;
			errCode = 0;
		}
		
		//------------------------------------------------------------
		// Protected Methods
		//------------------------------------------------------------
		protected String doInBackground(Void... params) 
		{
			String result = null;
			
			HttpClient client = new DefaultHttpClient();
			
			try
			{
				HttpDelete req = new HttpDelete(mUrl);
				if(mAuth)
					CalroTorRestClient.this.addAuthToHttpRequest(req);
				HttpResponse response = null;
				
				try
				{
					Log.d("WBRC - SENT", "DELETE to " + mUrl);
					response = client.execute(req);
				}
				catch(ClientProtocolException e)
				{
					Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
					return result;
				}
				catch(IOException e)
				{
					Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
					return result;
				}
				
				StatusLine status = response.getStatusLine();
				// A server that answers a delete with 204 No Content lands here and is reported as
				// onError(204).
				if(status.getStatusCode() != HttpStatus.SC_OK)
				{
					errCode = status.getStatusCode();
					
					String error = null;
					try 
					{
						error = EntityUtils.toString(response.getEntity());
					} 
					catch (ParseException e) 
					{
						Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
						return result;
					}
					catch (IOException e) 
					{
						Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
						return result;
					}
					Log.e(WOLLEYBUYRESTCLIENT, error);
					
				}
				else
				{
					try
					{
						result = EntityUtils.toString(response.getEntity(), "UTF-8"); 
					}
					catch(ParseException e)
					{
						Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
					}
					catch (IOException e)
					{
						Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
					}
				}
			}
			catch(Exception e)
			{
				Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
			}
			
			return result;
		}
		
		protected void onPostExecute(String result) 
		{
			if(result != null)
			{	
				Log.d("WBRC - RECEIVED", "DELETE " + result);
				if(mListener != null)
					mListener.onCallCompleted(result);
			}
			else
			{
				if(mListener != null)
					mListener.onError(errCode);
			}
		}
	}
	
	/**
	 * PATCH task. It sends the caller's JSON body and follows the same success and error rules as GET.
	 */
	private class PatchAsyncTask extends AsyncTask<Void, Void, String>
	{
		//------------------------------------------------------------
				// Private Members
				//------------------------------------------------------------
				ApiCallListener mListener;
				String mUrl;
				boolean mAuth;
				/**
				 * May be null, in which case the PATCH is sent with no body at all.
				 */
				String mJsonData;
				int errCode;
				
				//------------------------------------------------------------
				// Constructors
				//------------------------------------------------------------
				public PatchAsyncTask(ApiCallListener listener, String url, String jsonData, boolean auth)
				{
					super();
					mListener = listener;
					mUrl = url;
					mJsonData = jsonData;
					mAuth = auth;
					errCode = 0;
				}
				
				//------------------------------------------------------------
				// Protected Methods
				//------------------------------------------------------------
				protected String doInBackground(Void... params) 
				{
					String result = null;
					
					HttpClient client = new DefaultHttpClient();
					
					try
					{
						HttpPatch req = new HttpPatch(mUrl);
						// Unlike POST, a null body is skipped rather than encoded, and no separate
						// Content-Type header is added to the request.
						if(mJsonData != null)
						{
							StringEntity jsonString;
							try
							{
								jsonString = new StringEntity(mJsonData, HTTP.UTF_8);
								jsonString.setContentType("application/json");
							}
							catch (UnsupportedEncodingException e1)
							{
								Log.e(WOLLEYBUYRESTCLIENT, e1.getMessage());
								return null;
							}
							req.setEntity(jsonString);
						}
						// Auth is added after the entity is set; both must happen before
						// client.execute.
						if(mAuth)
							CalroTorRestClient.this.addAuthToHttpRequest(req);
						HttpResponse response = null;
						
						try
						{
							Log.d("WBRC - SENT", "PATCH to " + mUrl);
							response = client.execute(req);
						}
						catch(ClientProtocolException e)
						{
							Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
							return result;
						}
						catch(IOException e)
						{
							Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
							return result;
						}
						
						StatusLine status = response.getStatusLine();
						// The same 200-only success rule as the other three tasks.
						if(status.getStatusCode() != HttpStatus.SC_OK)
						{
							errCode = status.getStatusCode();
							
							String error = null;
							try 
							{
								error = EntityUtils.toString(response.getEntity());
							} 
							catch (ParseException e) 
							{
								Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
								return result;
							}
							catch (IOException e) 
							{
								Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
								return result;
							}
							Log.e(WOLLEYBUYRESTCLIENT, error);
							
						}
						else
						{
							try
							{
								result = EntityUtils.toString(response.getEntity(), "UTF-8"); 
							}
							catch(ParseException e)
							{
								Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
							}
							catch (IOException e)
							{
								Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
							}
						}
					}
					catch(Exception e)
					{
						Log.e(WOLLEYBUYRESTCLIENT, e.getMessage());
					}
					
					return result;
				}
				
				protected void onPostExecute(String result) 
				{
					if(result != null)
					{
						Log.d("WBRC - RECEIVED", "PATCH " + result);
						if(mListener != null)
							mListener.onCallCompleted(result);
					}
					else
					{
						if(mListener != null)
							mListener.onError(errCode);
					}
				}
			}

	//------------------------------------------------------------
	// Private Members
	//------------------------------------------------------------
	private static final String WOLLEYBUYRESTCLIENT = "CalroTorRestClient";
	private Context mContext;
	
	//------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------
	public CalroTorRestClient(Context ctx)
	{
		super();
		
		mContext = ctx;
	}
	
	//------------------------------------------------------------
	// Public Methods
	//------------------------------------------------------------
	public void doGetRequest(ApiCallListener listener, String url)
	{
		// Each public method chooses only the verb and the auth flag, then passes the work to a
		// private overload that creates and starts the task.
		this.doGetRequest(listener, url, false);
	}
	
	public void doGetRequestAuth(ApiCallListener listener, String url)
	{
		this.doGetRequest(listener, url, true);
	}
	
	public void doPostRequest(ApiCallListener listener, String url, String jsonData)
	{
		this.doPostRequest(listener, url, jsonData, false);
	}
	
	public void doPostRequestAuth(ApiCallListener listener, String url, String jsonData)
	{
		this.doPostRequest(listener, url, jsonData, true);
	}
	
	public void doDeleteRequest(ApiCallListener listener, String url)
	{
		this.doDeleteRequest(listener, url, false);
	}
	
	public void doDeleteRequestAuth(ApiCallListener listener, String url)
	{
		this.doDeleteRequest(listener, url, true);
	}
	
	public void doPatchRequest(ApiCallListener listener, String url, String jsonData)
	{
		this.doPatchRequest(listener, url, jsonData, false);
	}
	
	public void doPatchRequestAuth(ApiCallListener listener, String url, String jsonData)
	{
		this.doPatchRequest(listener, url, jsonData, true);
	}
	
	//------------------------------------------------------------
	// Private Methods
	//------------------------------------------------------------
	private void doGetRequest(ApiCallListener listener, String url, boolean auth)
	{
		// A task object can run only once, so a new one is built on every call; execute returns at
		// once and the result arrives later through the listener.
		GetAsyncTask gAsyncTask = new GetAsyncTask(listener, url, auth);
		gAsyncTask.execute();
	}
	
	private void doPostRequest(ApiCallListener listener, String url, String jsonData, boolean auth)
	{
		PostAsyncTask postAsyncTask = new PostAsyncTask(listener, url, jsonData, auth);
		postAsyncTask.execute();
	}
	
	private void doDeleteRequest(ApiCallListener listener, String url, boolean auth)
	{
		DeleteAsyncTask gAsyncTask = new DeleteAsyncTask(listener, url, auth);
		gAsyncTask.execute();
	}
	
	private void doPatchRequest(ApiCallListener listener, String url, String jsonData, boolean auth)
	{
		PatchAsyncTask pAsyncTask = new PatchAsyncTask(listener, url, jsonData, auth);
		// Starts the PATCH task with the listener, URL, JSON data and auth flag.
		pAsyncTask.execute();
	}
	
	/**
	 * Adds the device id and API key headers only when the application reports that the user is
	 * logged in and activated. Otherwise the request is sent without them and with no error.
	 */
	private void addAuthToHttpRequest(HttpRequestBase req)
	{
		try
		{
			// A null request or a logged-out user adds nothing; the caller is not told that auth
			// was skipped.
			if(req != null && WolleyApplication.getInstance().isLoggedInAndActivated())
			{
				req.addHeader("x-wb-deviceid", CalroTorPreferencesHelper.getXAPIID());
				req.addHeader("x-wb-apikey", CalroTorPreferencesHelper.getXAPIKEY());
				Log.d("x-wb-deviceid", CalroTorPreferencesHelper.getXAPIID());
			}
		}
		catch(Exception e)
		{
				// Any exception while reading the credentials is logged and swallowed, so the
				// request still proceeds, possibly with only some of the headers added.
				Log.e("ActivationFragment", e.getMessage());
		}
	}
}
