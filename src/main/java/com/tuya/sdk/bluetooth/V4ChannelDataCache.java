/*
 * Reassembles one bulk of a large transfer from numbered packets in memory, checks it against the
 * bulk summary's CRC16, and persists completed bulks, the last finished bulk index and
 * per-sequence flags in an MMKV store. devId must be set before any store call, since every key is
 * devId followed by a fixed suffix or a number. bulkSummary and bigDataSummary are supplied by the
 * caller and drive receiveBulkData and getProgress.
 */
package com.tuya.sdk.bluetooth;

import android.text.TextUtils;

import com.tuya.sdk.ble.core.bean.DataParseBean;
import com.tuya.sdk.ble.core.packet.bean.BigDataSummaryRep;
import com.tuya.sdk.ble.core.packet.bean.BulkDataSummaryRep;
import com.tuya.smart.android.base.mmkv.manager.MMKVManager;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.sdk.TuyaBaseSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class V4ChannelDataCache {
    public final String TAG = "tyble_V4ChannelDataCache";

    public String mac;
    public String devId;
    //当前bulk的偏移量
    public int currentBulkOffset = 0;
    public byte[] bulkBuffer;
    public BulkDataSummaryRep bulkSummary;
    //kv存储
    public MMKVManager kvStore;
    //当前bulk的最后一个包索引
    public int lastBulkIndex = 0;

    public final String KEY_BIG_DATA_SUMMARY_CRC32 = "big_data_summary_crc32";
    public final String KEY_RETRANS_BULK_INDEX = "retrans_bulk_index";
    public final String KEY_BULK_DATA = "bulk_data";

    //用于计算整体大包进度
    public BigDataSummaryRep bigDataSummary;

    public V4ChannelDataCache(){
        kvStore = new MMKVManager(TuyaBaseSdk.getApplication(), "ble_channel_cache_data_V4");
    }
    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setBulkSummary(BulkDataSummaryRep bulkSummaryRep) {
        this.bulkSummary = bulkSummaryRep;
    }

    public BulkDataSummaryRep getBulkSummary() {
        return bulkSummary;
    }

    public BigDataSummaryRep getBigDataSummary() {
        return bigDataSummary;
    }
    public void setBigDataSummary(BigDataSummaryRep bigDataSummary) {
        this.bigDataSummary = bigDataSummary;
    }

    public void saveRetransBulkIndex(int bulkIndex){
        kvStore.putInt(devId + KEY_RETRANS_BULK_INDEX , bulkIndex);
    }
    public int getRetransBulkIndex(){
        // Returns -1 when no bulk index has been saved for this devId.
        return kvStore.getInt(devId + KEY_RETRANS_BULK_INDEX , -1);
    }
    public byte[] loadBulkData(){
        String bulkData = kvStore.getString(devId + KEY_BULK_DATA , "");
        if(!TextUtils.isEmpty(bulkData)){
            return ByteUtils.hexToBytes(bulkData);
        }
        return new byte[0];
    }
    /**
     * Stored as one hex string: append reads the existing string and adds the new hex after it,
     * while replace removes the key first. Null input changes nothing.
     */
    public void saveBulkData(byte[] bulkData , boolean isAppend){
        if(bulkData == null ){
            return;
        }
        String  currentSaveBulkData = "";
        if(isAppend) {
            currentSaveBulkData = kvStore.getString(devId + KEY_BULK_DATA, "");
        }else{
            kvStore.remove(devId + KEY_BULK_DATA);
        }
        currentSaveBulkData += ByteUtils.bytesToHex(bulkData);
        kvStore.putString(devId + KEY_BULK_DATA , currentSaveBulkData);
    }

    public int getBigDataCrc32(){
        return kvStore.getInt(devId + KEY_BIG_DATA_SUMMARY_CRC32 , 0);
    }
    public void saveBigDataCrc32(int bigDataCrc32){
        kvStore.putInt(devId + KEY_BIG_DATA_SUMMARY_CRC32 , bigDataCrc32);
    }

    public boolean isBigDataCrcMatch(int crc){
        return kvStore.getInt(devId + KEY_BIG_DATA_SUMMARY_CRC32 , 0) == crc;
    }

    /**
     * Counts whole finished bulks plus the share of the current bulk. Example: bulkNum 4, saved
     * bulk index 1, lastBulkIndex 4 and pkgNum 10 give 1/4 + (1/4)(5/10) = 0.375, returned as 37.
     * Without both summaries it returns 0.
     */
    public int getProgress() {
        double progress = 0.0;

        if (bigDataSummary != null && bulkSummary != null) {
            int bulkFinishedIndex = Math.max(getRetransBulkIndex(), 0);//当前bulk包
            double progrss1 = bulkFinishedIndex / (double) bigDataSummary.bulkNum;
            int receivedPackageCount = lastBulkIndex + 1;//当前bulk里的包
            double progress2 = receivedPackageCount / (double) bulkSummary.pkgNum;

            progress = progrss1 + (1.0 / bigDataSummary.bulkNum) * progress2;
        }
        return (int) (progress * 100);
    }

    /**
     * Returns null for a packet of another bulk or while the bulk is incomplete, true when it
     * completes with a matching CRC16, false on a mismatch. Index 0 or a missing buffer starts a
     * fresh buffer of bulkLen bytes, and a packet that would overflow bulkLen is not copied.
     * Example: bulkLen 300 with 100-byte packets completes on the third. After a mismatch the
     * offset stays at bulkLen, so every later packet returns false until an index 0 packet
     * restarts the bulk.
     */
    public Boolean receiveBulkData(int bulkIndex, int index, byte[] bulkData) {
        Boolean result = null;//收的包不对
        if (bulkSummary != null && bulkIndex == bulkSummary.bulkIndex) {
            if (bulkBuffer == null || index == 0) {
                bulkBuffer = new byte[bulkSummary.bulkLen];
                currentBulkOffset = 0;
                L.d(TAG, "initial bulk");
            }
            lastBulkIndex = index;
            if (currentBulkOffset + bulkData.length <= bulkSummary.bulkLen) {
                System.arraycopy(bulkData, 0, bulkBuffer, currentBulkOffset, bulkData.length);
                currentBulkOffset += bulkData.length;

            }
            L.d(TAG, "bulkIndex:" + bulkIndex + ",mCurrentBulkDataIndex:" + currentBulkOffset + ",data.len:" + bulkData.length);
            if (currentBulkOffset == bulkSummary.bulkLen) {
                L.d(TAG, "bulkIndex:" + bulkSummary.bulkIndex + ",bulkData:" + ByteUtils.bytesToHex(bulkBuffer));
                L.e(TAG, "bulk data crc16:" + ByteUtils.toHexString(Crc16Utils.compute(bulkBuffer))+ ",bulk summary crc16:" + ByteUtils.toHexString(bulkSummary.crc16));
                if (Arrays.equals(Crc16Utils.compute(bulkBuffer), bulkSummary.crc16)) {//大包本身的完整
                    // Bulk 0 replaces any stored data and later bulks append, so the stored string
                    // holds the bulks in order; the saved index then marks where a resumed
                    // transfer continues.
                    saveBulkData(bulkBuffer , bulkSummary.bulkIndex != 0);
                    saveRetransBulkIndex(bulkSummary.bulkIndex);
                    bulkBuffer = null;
                    currentBulkOffset = 0;
                    lastBulkIndex = 0;
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Removes the stored CRC, bulk index and data plus the sequence flag for maxKeepSeq, whose key
     * has the devId-plus-number form used by setPackageReceived; flags for other sequences stay,
     * and bigDataSummary is kept.
     */
    public void clearCache(int maxKeepSeq) {
        kvStore.remove(devId + KEY_BIG_DATA_SUMMARY_CRC32);
        kvStore.remove(devId + KEY_RETRANS_BULK_INDEX);
        kvStore.remove(devId + KEY_BULK_DATA);
        kvStore.remove(devId + maxKeepSeq);
        bulkSummary = null;
        bulkBuffer = null;
    }

    //每次最多取出100条
    public List<DataParseBean.BatchDps> pollBatch(List<DataParseBean.BatchDps> resultList) {
        // Moves up to 100 items from the head of resultList into a new list, so the caller's list
        // shrinks. Example: 250 items yields 100 and leaves 150. Null or empty input gives a new
        // empty list.
        if (resultList == null || resultList.size() == 0) {
            return new ArrayList<>();
        }
        int maxSendSize = 100;
        int length = resultList.size() > maxSendSize ? maxSendSize : resultList.size();
        List<DataParseBean.BatchDps> list = new ArrayList<DataParseBean.BatchDps>(length);
        int pos = 0;
        while (pos < length) {
            DataParseBean.BatchDps item = resultList.remove(0);
            list.add(item);
            pos++;
        }
        return list;
    }

    /**
     * Flags are keyed by devId plus the sequence number and default to false.
     */
    public boolean isPackageReceived(int seqFist){
        return kvStore.getBoolean(devId + seqFist , false);
    }

    public void setPackageReceived(int seqFist , boolean isReceived){
        kvStore.putBoolean(devId + seqFist , isReceived);
    }


}
