/*
 * Stand-in for Google Mobile Ads' RewardItem (com.google.android.gms.ads.reward), which can't be had
 * here. The app only receives it, so it carries no members.
 */
package com.google.android.gms.ads.reward;

/**
 * The real RewardItem offers getType and getAmount; this one offers neither.
 */
public interface RewardItem {
}
