/*
 * Callback contract that receives an RxJava Disposable on subscription, then either a single
 * result or an error.
 */
package app.adfree;

import io.reactivex.rxjava3.disposables.Disposable;

public interface ResultCallback {
	void onSubscribe(Disposable subscription);

	void onSuccess(Object result);

	void onError(Throwable error);
}
