/*
 * Shows the banks that accept a given card type, fetching the list once through CardPayHelper and
 * caching it per card type. showSupportBank either renders from the cache or starts a fetch. That
 * fetch's success callback stores the list and calls showSupportBank again, which then takes the
 * cache path.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;

import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.CardPayHelper.BankInfo;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuportBankHelper {
    private Context context;
    /**
     * Static, so cached lists are shared by every instance and live for the whole process; keyed
     * by the card type string.
     */
    private static Map<String, List<BankInfo>> bankInfosMaps = new HashMap<String, List<BankInfo>>();// 缓存起来的银行卡列表
    private CardPayHelper cardPayHelper;

    public SuportBankHelper(Context context, String merchantApiKey) {
        super();
        this.context = context;
        this.cardPayHelper = new CardPayHelper(context, merchantApiKey);
    }


    /**
     * 显示对应银行卡的列表
     * @param cardType 银行卡类型
     */
    public void showSupportBank(final String cardType) {
        if (bankInfosMaps.containsKey(cardType)) {
            // Card types "1" and "2" get their own titles; any other cached type falls back to the
            // generic label.
            int bankTypeStrRes = ResourceUtil.getStringResource(context,
                    "label_supportbanks_type");
            if ("1".equals(cardType)) {
                bankTypeStrRes = ResourceUtil.getStringResource(context,
                        "lepay_creditCards_layer_bank");
            } else if ("2".equals(cardType)) {
                bankTypeStrRes = ResourceUtil.getStringResource(context,
                        "lepay_debitCard_layer_bank");
            }
            cardPayHelper.createSupportBanks(bankTypeStrRes, bankInfosMaps.get(cardType));
        } else {
            cardPayHelper.getSupportBanklist(cardType,
                    new TaskListener<List<BankInfo>>() {
                        @Override
                        public void onPreExcuete() {
                        }

                        @Override
                        public void onFinish(TaskResult<List<BankInfo>> result) {
                            // A failed result caches nothing and shows nothing, so the next call
                            // fetches again.
                            if (result.isOk()) {
                                List<BankInfo> bankInfos = result.getResult();
                                if (bankInfos.size() >= 0) {
                                    // Any successful list is cached, even an empty one, so the
                                    // recursive call below always finds the key.
                                    bankInfosMaps.put(cardType, bankInfos);
                                    showSupportBank(cardType);
                                }
                            }
                        }
                    });
        }
    }
}
