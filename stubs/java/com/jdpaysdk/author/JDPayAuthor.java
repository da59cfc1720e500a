// Stand-in for JD Pay's SDK (com.jdpaysdk.author), a billing service no registry serves.
// There is no JD Pay here: nothing opens and nothing is paid.
package com.jdpaysdk.author;

import android.app.Activity;

public class JDPayAuthor {
    /** Would open JD Pay for the order; pays nothing. */
    public void author(Activity activity, String orderId, String merchant, String appId, String signData) {
    }
}
