/*
 * Five countries: mainland China, Hong Kong, US, India and Russia.
 */
package com.letv.lepaysdk;

/**
 * The country a payment is made in (LePayConfig.eLePayCountry): it picks the cashier (CN, or the
 * HK/abroad ones) and the LePay host (Constants.NetWorkURl.chooseHost).
 */
public enum ELePayCountry {
    CN, HK, US, IN, RU
}
