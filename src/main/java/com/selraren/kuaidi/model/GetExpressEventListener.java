package com.selraren.kuaidi.model;

/**
 * Callbacks from ExpressEntry's task: OnStart before the fetch, OnReturnExpress with its result
 * code.
 */
public interface GetExpressEventListener {
	
	void OnStart();
	
	void OnReturnExpress(int result);
	
	

}
