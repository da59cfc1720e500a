// Stand-in for the UnionPay payment plugin (com.unionpay.UPPayAssistEx), a billing service no
// registry serves. There is no UnionPay plugin here: nothing opens and nothing is paid.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    /** Would open UnionPay's pay screen for the order (mode "00" live, "01" test); answers -1, no plugin, and pays nothing. */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return -1;
    }
}
