/*
 * Callback that receives one result as a list of key-value maps.
 */
package com.example.strategy.image;

import java.util.List;
import java.util.Map;

public interface ListCallback {
    void onResult(List<Map<String, Object>> data);
}
