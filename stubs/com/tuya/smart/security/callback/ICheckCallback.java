/* Stand-in for the Tuya SDK's security-check callback (not served): the status code the native side reports. */
package com.tuya.smart.security.callback;

public interface ICheckCallback {
    void onCheck(CheckStatus status);

    final class CheckStatus {
        public final int code;

        private CheckStatus(int code) {
            this.code = code;
        }

        public static CheckStatus getCheckStatus(int code) {
            return new CheckStatus(code);
        }
    }
}
