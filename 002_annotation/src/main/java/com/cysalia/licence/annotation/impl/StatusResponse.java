/*
 * Holds the JSON reply from the licence service: a hex-encoded public key and a hex-encoded
 * encrypted status, both decoded by the interceptor's status lookup.
 */
package com.cysalia.licence.annotation.impl;

class StatusResponse {
    private String pubKey;
    private String status;

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubkey) {
        this.pubKey = pubkey;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
