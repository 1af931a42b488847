/*
 * Requests the product's translations from the tuya.m.i18n.get API (version 2.0) within a
 * logged-in session. The raw String response is handed to the caller's listener asynchronously.
 */
package com.tuya.smart.androiddefaultpanelbase.business;

import com.tuya.smart.android.base.ApiParams;
import com.tuya.smart.android.network.Business;

public class I18nBusiness extends Business {
    public static final String API_NAME = "tuya.m.i18n.get";

    public void fetchTranslations(String productId, ResultListener<String> listener) {
        ApiParams apiParams = new ApiParams(API_NAME, "2.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("productId", productId);
        apiParams.putPostData("moduleName", "h5");
        apiParams.putPostData("endId", 2);
        apiParams.putPostData("osId", 0);
        asyncRequest(apiParams, String.class, listener);
    }
}
