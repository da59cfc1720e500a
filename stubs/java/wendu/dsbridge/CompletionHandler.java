// Stand-in for DSBridge 3 (wendu.dsbridge.CompletionHandler), not served by any registry: the way an
// asynchronous JS API method hands its result back to the page.
package wendu.dsbridge;

public interface CompletionHandler<T> {

    /** Sends the result to the page's callback and ends the call. */
    void complete(T retValue);
}
