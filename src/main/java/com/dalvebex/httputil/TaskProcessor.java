/*
 * Receives HttpTask's response body together with the caller's request flag.
 */
package com.dalvebex.httputil;

public interface TaskProcessor {
	void getResult(String result, int flag);
}
