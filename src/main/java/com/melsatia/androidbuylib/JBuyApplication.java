/*
 * Exposes the running Application and one shared BuyConfig through static getters; the config
 * exists from class load, but getInstance returns null until onCreate has run.
 */
package com.melsatia.androidbuylib;

import android.app.Application;

public class JBuyApplication extends Application {
    private static final String BUY_KEY = "Buy";

    private static final String NEEDRESTORE_KEY = "NeedRestore";

    private static final String VERSION_KEY = "VersionCode";

    private static JBuyApplication m_instance;

    protected static BuyConfig m_config = new BuyConfig();

    public static JBuyApplication getInstance() {
        return m_instance;
    }

    public static BuyConfig getConfig() {
        return m_config;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        m_instance = this;
    }
}
