/*
 * Receives ApiClient's response text, which is empty when a request failed.
 */
package com.gallarex.delifood.config;

public interface ResponseCallback {
    void onResponse(String jsonResponse);
}
