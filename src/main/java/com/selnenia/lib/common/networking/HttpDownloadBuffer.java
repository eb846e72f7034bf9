/*
 * Queues HTTP download requests and starts them while fewer than `concurrent` are in progress,
 * passing each result to every listener registered for an equal request. addTask starts a polling
 * worker thread on first use, pushes a new request into a FIFO or LIFO container and records its
 * listeners. The worker pops requests and starts them asynchronously with this object as their
 * listener. OnDownloadCompleted notifies the listeners and clears the request's bookkeeping; with
 * caching on, it keeps successful results, oldest first, up to max_cached. waitForTask wraps
 * addTask in a polling wait for callers that need a blocking call.
 */
package com.selnenia.lib.common.networking;

import com.selnenia.lib.common.networking.HttpDownload.HttpDownloadListener;
import com.selnenia.lib.common.networking.HttpDownload.HttpDownloadRequest;
import com.selnenia.lib.common.networking.HttpDownload.HttpDownloadResult;
import com.selnenia.lib.common.utils.GenericContainer;

import java.util.ArrayList;
import java.util.Hashtable;

public class HttpDownloadBuffer implements HttpDownloadListener {
	
	/**
	 * These are bits of the constructor's mode_mask: FIFO is the absence of bit 0, and
	 * CACHE_DISABLE is the absence of bit 1.
	 */
	public static final int ORDER_FIFO=0;
	public static final int ORDER_LIFO=1;
	public static final int CACHE_DISABLE = 0;
	public static final int CACHE_ENABLE = 2;
	
	private boolean mode_fifo = false;
	private boolean cache_enable = false;
	private int max_cached;
	
	private GenericContainer<HttpDownloadRequest> buffer;
	
	private ArrayList<HttpDownloadRequest> complete;
	private ArrayList<HttpDownloadRequest> inProgress;
	private Hashtable<HttpDownloadRequest, ArrayList<HttpDownloadListener>> listeners;
	
	private Hashtable<HttpDownloadRequest,HttpDownloadResult> cache;
	private int concurrent = 1;
	
	private Thread th;
	private volatile boolean running = false;
	
	/**
	 * Worker loop: it fills free download slots from the buffer under the buffer's lock, then
	 * sleeps one second before checking again; destroy clears running, which ends both loops.
	 */
	Runnable r = new Runnable() {
		
		@Override
		public void run() {
			while(running){
				while(inProgress.size()<concurrent && running){
					synchronized(HttpDownloadBuffer.this){
						if(buffer.size()>0){
							HttpDownloadRequest request = buffer.pop();
							HttpDownload hd = new HttpDownload(request);
							hd.startAsync(HttpDownloadBuffer.this);
							inProgress.add(request);
						}	
					}
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e ) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public HttpDownloadBuffer(int mode_mask, int concurrent){
		this.concurrent = concurrent;
		// bit 0 selects LIFO order, bit 1 enables the result cache
		this.mode_fifo = ((mode_mask & ORDER_LIFO)==0);
		// Example: ORDER_LIFO | CACHE_ENABLE = 3 gives mode_fifo false and cache_enable true; 0
		// gives FIFO order with no cache.
		this.cache_enable = ((mode_mask & CACHE_ENABLE)==CACHE_ENABLE);
		
		this.buffer = new GenericContainer<HttpDownloadRequest>(this.mode_fifo?GenericContainer.MODE_FIFO:GenericContainer.MODE_LIFO);
		this.complete = new ArrayList<HttpDownloadRequest>();
		this.inProgress = new ArrayList<HttpDownloadRequest>();
		this.listeners = new Hashtable<HttpDownloadRequest, ArrayList<HttpDownloadListener>>();

		if(this.cache_enable){
			// The cache map exists only when caching is on, and every use of it sits behind
			// cache_enable.
			cache = new Hashtable<HttpDownloadRequest, HttpDownloadResult>();
		}
		this.max_cached = 100;
	}

	public void setMaxCached(int max_cached){
		this.max_cached = max_cached;
	}
	

	/**
	 * Linear search by equals that returns the stored instance rather than the argument, so the
	 * result can serve as a key into cache or listeners; null when nothing matches.
	 */
	private HttpDownloadRequest getEquivalent(ArrayList<HttpDownloadRequest> container, HttpDownloadRequest object){
		HttpDownloadRequest r = null;
		
		synchronized(this){
			for(int i=0; i<container.size();i++){
				r = container.get(i);
				if(r.equals(object)){
					return r;
				}
			}
			r = null;
		}
		
		return r;
	}
	
	/**
	 * Hands results from the completion callback to waitForTask, keyed by request.
	 */
	Hashtable<HttpDownloadRequest,HttpDownloadResult> blocking = new Hashtable<HttpDownloadRequest, HttpDownloadResult>();
	
	/**
	 * Blocks the caller, polling every 500 ms until the listener stores the result, then removes
	 * the entry. A cached hit calls the listener inside addTask, so the loop ends at once.
	 */
	public HttpDownloadResult waitForTask(final HttpDownloadRequest request){
		
		
		this.addTask(request,new HttpDownloadListener() {
			
			@Override
			public void OnDownloadCompleted(HttpDownload sender,HttpDownloadResult result) {
				blocking.put(request, result);
			}
		});
		
		while(!blocking.containsKey(request)){
			try{
				Thread.sleep(500);
			}catch (InterruptedException e) {
				
			}
		}
		
		HttpDownloadResult result = blocking.get(request);
		blocking.remove(request);
		
		return result;
	}
	
	/**
	 * Synchronized, like the worker's pop block and OnDownloadCompleted, so queue and listener
	 * updates don't interleave. The worker is started again after destroy, because running is
	 * false then.
	 */
	public synchronized void addTask(HttpDownloadRequest request, HttpDownloadListener listener){
		
		if(!running){
			running = true;
			th = new Thread(r);
			th.start();
		}
		
		if(!this.cache_enable){
			// The same request still pending gets this listener too: the table holds one list
			// for it.
			ArrayList<HttpDownloadListener> list = listeners.get(request);
			if(list == null){
				this.buffer.push(request);
				list = new ArrayList<HttpDownloadListener>();
				listeners.put(request, list);
			}
			list.add(listener);
		}else{
			// With caching, an equal completed request is answered at once from the cache. An
			// equal pending request, queued or in flight, gets this listener added instead of a
			// second download.
			HttpDownloadRequest r = getEquivalent(this.complete, request);
			if(r!=null){
				HttpDownloadResult result = cache.get(r);
				// Cached answers pass a null sender, so listeners must not rely on it.
				listener.OnDownloadCompleted(null, result);
			}else{
				// The search runs over a snapshot copy of the pending keys.
				r = getEquivalent(new ArrayList<HttpDownloadRequest>(listeners.keySet()), request);
				if(r!=null){
					ArrayList<HttpDownloadListener> list =  listeners.get(r);
					list.add(listener);
				}else{
					this.buffer.push(request);
					ArrayList<HttpDownloadListener> list = new ArrayList<HttpDownloadListener>();
					list.add(listener);
					listeners.put(request, list);
				}
			}
		}
	}
	
	@Override
	public synchronized void OnDownloadCompleted(HttpDownload sender, HttpDownloadResult result) {
		// Listeners run while this object's lock is held.
		HttpDownloadRequest r = sender.getRequest(); 
		ArrayList<HttpDownloadListener> list = listeners.get(r);
		for(int i=0;i<list.size();i++){
			HttpDownloadListener l = list.get(i);
			l.OnDownloadCompleted(sender, result);	
		}
		listeners.remove(r);
		
		inProgress.remove(r);
		
		// Failed results are never cached, so the next equal request downloads again.
		if(result.getSuccess()){
			if(cache_enable){
				// Completed requests are kept only for the cache.
				complete.add(r);
				cache.put(r, result);
				// Eviction drops the oldest entry: with max_cached 100, adding the 100th result
				// removes the first, leaving 99.
				if(complete.size()>=max_cached){
					synchronized(this){
						cache.remove(complete.get(0));
						complete.remove(0);
					}
				}
			}
		}
	}

	/**
	 * The worker exits after its current sleep; downloads already started still report back.
	 */
	public void destroy(){
		running = false;
	}
}
