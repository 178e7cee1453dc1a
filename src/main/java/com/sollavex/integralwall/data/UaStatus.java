/*
 * Holds a task's daily record: package, day, download limit, times used and award. setUsedNum is
 * the only setter, so after parsing only the used count can change.
 */
package com.sollavex.integralwall.data;

/**
 * A task's progress as the server keeps it, sent as a JSON string in "uaStatus".
 */
public class UaStatus {
    private String packageName;
    private String dayTime;
    private int downloadLimit;
    private int usedNum;
    private int awardAmount;

    public String getPackageName() {
        return packageName;
    }

    public String getDayTime() {
        return dayTime;
    }

    public int getDownloadLimit() {
        return downloadLimit;
    }

    public int getUsedNum() {
        return usedNum;
    }

    public void setUsedNum(int usedNum) {
        this.usedNum = usedNum;
    }

    public int getAwardAmount() {
        return awardAmount;
    }
}
