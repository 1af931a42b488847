/*
 * Declares two empty nested constant holders named IntentKey and ShareKey.
 */
package com.tuya.smart.androiddefaultpanelbase.constant;

public class Key {

    public static final class IntentKey {

    }

    public static final class ShareKey {

    }

}
