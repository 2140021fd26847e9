/*
 * Holds an ad's id, scene and source. Each starts as an empty string, so the getters return null
 * only after a setter was given null.
 */
package com.example.strategy.ad.data;

public class AdInfo {
    private String adId = "";
    private String adScene = "";
    private String adSource = "";

    public String getAdId() {
        return adId;
    }

    public String getAdScene() {
        return adScene;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setTag(String tag) {
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdScene(String adScene) {
        this.adScene = adScene;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }
}
