/*
 * Holds the reward-tip settings as plain strings with getters only; nothing here converts or
 * checks them, so a key absent from the JSON leaves its getter returning null.
 */
package com.example.strategy.ad.data;

/**
 * Reward tip settings that Dart sends as JSON through "initAdpop"; parsed with Gson by field name.
 */
public class AdConfig {
    private String tipSwitch;
    private String firstTip;
    private String secondTip;
    private String thirdTip;
    private String tipDelay;

    public String getTipSwitch() {
        return tipSwitch;
    }

    public String getFirstTip() {
        return firstTip;
    }

    public String getSecondTip() {
        return secondTip;
    }

    public String getThirdTip() {
        return thirdTip;
    }

    public String getTipDelay() {
        return tipDelay;
    }
}
