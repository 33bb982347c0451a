/*
 * A login reply that adds four strings to BaseResponse.
 */
package com.jalvator.express.serverenity;

/**
 * Reply to the WeChat login: the user's openId, nickname, avatar URL and VIP end date.
 */
public class WxLoginRes extends BaseResponse {
    private String nickname;
    private String avatar;
    /**
     * A String rather than epoch milliseconds like the car times, so callers receive it unparsed.
     */
    private String endDate;
    private String openId;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
