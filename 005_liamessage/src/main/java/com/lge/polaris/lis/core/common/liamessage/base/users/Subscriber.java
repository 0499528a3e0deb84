package com.lge.polaris.lis.core.common.liamessage.base.users;

/**
 * The member who subscribes to push services. The JSON converter writes these four fields by
 * name, so they are the only fields.
 */
public class Subscriber {

    private String memberID;
    private String country;
    private String userToken;
    private boolean status;

    public Subscriber() {
    }

    public String getMemberID() {
        return memberID;
    }

    public void setSubscriberID(String memberID) {
        this.memberID = memberID;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
