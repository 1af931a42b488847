/*
 * Static gateway to a native security library: the static initializer loads the libraries on first
 * use and most methods forward to SecureNativeApi. doCommandNative stores the first Context it
 * gets in mContext, which readAsset reads back through getContext, so readAsset needs an earlier
 * doCommandNative call or context.getAssets() throws NullPointerException. checkStatus passes a
 * status code to every callback added by addCheckCallback, in the order they were added.
 */
package com.tuya.smart.security.jni;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;

import com.tuya.smart.security.callback.ICheckCallback;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class JNICLibrary {

    public static Context mContext = null;
    public static AtomicBoolean load = new AtomicBoolean(false);


    /**
     * A plain list: a callback added twice is notified twice, and removeCheckCallback drops only
     * its first entry.
     */
    public static ArrayList<ICheckCallback> checkCallbacks = new ArrayList<>();

    public static void addCheckCallback(ICheckCallback callback) {
        checkCallbacks.add(callback);
    }

    public static void removeCheckCallback(ICheckCallback callback) {
        checkCallbacks.remove(callback);
    }

    public static void checkStatus(int status) {
        for (ICheckCallback callback : checkCallbacks) {
            callback.onCheck(ICheckCallback.CheckStatus.getCheckStatus(status));
        }
    }

    /**
     * Returns the whole asset, or null on any IOException; openFd only opens assets stored
     * uncompressed, so a compressed one also yields null.
     */
    public static byte[] readAsset(String fileName) {
        Context context = getContext();
        byte[] buffer= null;
        AssetManager am = context.getAssets();
        BufferedInputStream bis = null;
        AssetFileDescriptor assetFileDescriptor = null;
        InputStream is = null;
        try {
            assetFileDescriptor = am.openFd(fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                is = assetFileDescriptor.createInputStream();
            }
            //获取文件的字节数
            buffer = new byte[(int) assetFileDescriptor.getLength()];
            //创建输入流

            bis = new BufferedInputStream(is);
            //读取文件中的内容到buffer[]中
            int off = 0;
            int n;
            // read may return fewer bytes than asked, hence the loop until the buffer is full or
            // the stream ends.
            while (off < buffer.length && (n = bis.read(buffer, off, buffer.length - off)) != -1) {
                off += n;
            }
            // A short stream becomes an IOException so the caller gets null, not a partly filled
            // buffer.
            if (off < buffer.length) {
                throw new IOException("Unexpected end of asset " + fileName);
            }
        } catch (IOException e) {
            buffer = null;
            e.printStackTrace();
        } finally {
            try {
                //关闭相应的流
                if (null != assetFileDescriptor) {
                    assetFileDescriptor.close();
                }
                if (null != is) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return buffer;
    }

    static {
        // c++_shared is loaded first so the C++ runtime is present when jnimain loads; a missing
        // library raises UnsatisfiedLinkError when the class initializes.
        System.loadLibrary("c++_shared");
        System.loadLibrary("jnimain");
    }

    public static String getChKey(Context context,byte[] df) {
        return SecureNativeApi.getChKey(context,df);
    }

    public static byte[] encryptPostData(String devId, byte[] data){
        return SecureNativeApi.encryptPostData(devId, data);
    }

    public static Object doCommandNative(Context context, int command, byte[] data1, byte[] data, boolean isCreateNewKeyPairIfAlreadyExist, boolean isCreateNewClientIdIfAlreadyExist) {
        // The null check and the first-context store share the class lock, so concurrent first
        // calls store one context; the native call runs outside the lock.
        synchronized (JNICLibrary.class) {
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
            if (mContext == null) {
                mContext = context;
            }
        }
        return SecureNativeApi.doCommandNative(context, command, data1, data, isCreateNewKeyPairIfAlreadyExist, isCreateNewClientIdIfAlreadyExist);

    }

    public static Context getContext() {
        return mContext;
    }

    public static byte[] getEncryptoKey(String s, String s1) {
        return SecureNativeApi.getEncryptoKey(s, s1);
    }
}
