/*
 * Receives a request's outcome: decoded result on success, ApiError otherwise.
 */
package tv.v51.android.api;

import unnamed.ApiError;

public interface ApiCallback<T> {

	/**
	 * 请求成功
	 */
	void onSuccess(T result);

	/**
	 * 请求失败
	 */
	void onFailure(ApiError error);
}
