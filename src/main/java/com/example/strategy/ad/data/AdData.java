/*
 * Holds an ad source's name and id. The id getter never hands back null or an empty string.
 */
package com.example.strategy.ad.data;

import android.text.TextUtils;

public class AdData {
    private String sourceName;
    private String sourceId;

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceId() {
        // A null or empty id is replaced by "0" and stored back, so later calls also return "0".
        if (TextUtils.isEmpty(sourceId)) {
            sourceId = "0";
        }
        return sourceId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setTag(String tag) {
    }

    public void setHint(String hint) {
    }
}
