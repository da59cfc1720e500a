// Stand-in for DSBridge 3 (wendu.dsbridge.OnReturnValue): receives what a page's JS handler returned
// to DWebView.callHandler.
package wendu.dsbridge;

public interface OnReturnValue<T> {

    void onValue(T retValue);
}
