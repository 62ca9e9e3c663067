package app.adfree;

/**
 * Listener for three notifications: a subscription handle, a success result or a failure.
 */
public interface ResultCallback {
	void onSubscribe(SubscriptionHandle subscription);

	void onSuccess(Object result);

	void onError(Throwable error);
}
