/*
 * Maps a context key to its loaded TradeInfo, with every access synchronized on the single
 * instance.
 */
package com.letv.lepaysdk;

import com.letv.lepaysdk.model.TradeInfo;

import java.util.HashMap;
import java.util.Map;

/** The trades a cashier loaded, by payment context. */
public class TradeManager {
    private static final TradeManager INSTANCE = new TradeManager();
    private final Map<String, TradeInfo> trades = new HashMap<>();

    /** The one that holds every context's trade (LePayManager hands it out for each context). */
    public static TradeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void putTradeInfo(String contextKey, TradeInfo tradeInfo) {
        // A later trade for the same key replaces the earlier one.
        trades.put(contextKey, tradeInfo);
    }

    public synchronized TradeInfo getTradeInfo(String contextKey) {
        // Returns null when no trade was stored for the key.
        return trades.get(contextKey);
    }
}
