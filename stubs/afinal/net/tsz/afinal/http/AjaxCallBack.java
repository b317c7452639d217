// Stand-in for afinal's AjaxCallBack: the answer to a FinalHttp request, delivered on the main thread.
// onSuccess gets the response body; onFailure gets the error, the HTTP status (0 when the
// request itself failed) and a message.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
