package com.dalrito.lawyer.business.service.order;

import org.json.JSONObject;

/**
 * 用户
 */
public class OrderUser {

    /**
     手机号
     */
    private String phoneNo;
    /**
     姓名
     */
    private String name;
    /**
     头像
     */
    private String headURL;
    /**
     用户id
     */
    private long userId;
    /**
     * The position fields are not in the order JSON. SideLawyerIngActivity fills them from the
     * user position reply.
     */
    private double latitude;
    private double longitude;
    private String city;
    private String district;

    /**
     * Same rules as OrderLawyer: a null object leaves the defaults, missing keys give "" and 0.
     */
    public OrderUser(JSONObject jsonObject) {
        if (jsonObject != null) {
            name = jsonObject.optString("name");
            headURL = jsonObject.optString("headURL");
            userId = jsonObject.optLong("userId");
            phoneNo = jsonObject.optString("phoneNo");
        }
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getName() {
        return name;
    }

    public String getHeadURL() {
        return headURL;
    }

    public long getUserId() {
        return userId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
