/*
 * Mutable holder that pairs a product id with an i18n timestamp; the panel utilities use both to
 * build the cached i18n file path and the per-language download flag key.
 */
package com.tuya.smart.androiddefaultpanelbase.model;

public class DeviceDO {
  private long i18nTime;
  private String productId;
  public DeviceDO(String productId, long i18nTime){
    this.productId = productId;
    this.i18nTime = i18nTime;
  }

  public long getI18nTime() {
    return i18nTime;
  }

  public String getProductId() {
    return productId;
  }

  public void setI18nTime(long i18nTime) {
    this.i18nTime = i18nTime;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }
}
