/*
 * Two maps keyed the same way: initManager fills both for a new key, the getters look them up, and
 * destroy removes both. Every method is synchronized on the single instance.
 */
package com.letv.lepaysdk;

import android.content.Context;

import com.letv.lepaysdk.network.NetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, for each payment context (its key is the trade's merchant_no), the NetworkManager that
 * carries the order's sign and the TradeManager that holds the loaded trade, until destroy.
 */
public class LePayManager {
    private static final LePayManager INSTANCE = new LePayManager();

    private final Map<String, NetworkManager> networkManagers = new HashMap<>();
    private final Map<String, TradeManager> tradeManagers = new HashMap<>();

    public static LePayManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initManager(Context context, String contextKey) {
        // Repeat calls for a key already present keep the existing managers.
        if (!networkManagers.containsKey(contextKey)) {
            networkManagers.put(contextKey, new NetworkManager(context));
            // Every context receives the same TradeManager; trades are kept apart by the key
            // passed to it.
            tradeManagers.put(contextKey, TradeManager.getInstance());
        }
    }

    public synchronized NetworkManager getmNetworkManager(String contextKey) {
        // Returns null before initManager or after destroy for that key.
        return networkManagers.get(contextKey);
    }

    public synchronized TradeManager getmTradeManager(String contextKey) {
        return tradeManagers.get(contextKey);
    }

    public synchronized void destroy(String contextKey) {
        // Only these maps are cleared; a TradeInfo stored in TradeManager under the key remains.
        networkManagers.remove(contextKey);
        tradeManagers.remove(contextKey);
    }
}
