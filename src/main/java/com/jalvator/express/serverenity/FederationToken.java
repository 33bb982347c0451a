/*
 * Plain holder for an expiry time, a token and a temporary secret key and id. It does no
 * validation and is not Serializable, and its getters return exactly what was set.
 */
package com.jalvator.express.serverenity;

public class FederationToken {
    /**
     * Boxed Long, so an unset expiry reads as null rather than zero.
     */
    private Long expiredTime;
    private String token;
    private String tmpSecretKey;
    private String tmpSecretId;

    public Long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(Long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public void setTmpSecretKey(String tmpSecretKey) {
        this.tmpSecretKey = tmpSecretKey;
    }

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public void setTmpSecretId(String tmpSecretId) {
        this.tmpSecretId = tmpSecretId;
    }
}
