/*
 * Holds the lawyer attached to an order, read once from a JSON object, with setters for later
 * changes. Its lawyerId feeds the evaluation request URL.
 */
package com.dalrito.lawyer.business.service.order;

import org.json.JSONObject;

/**
 * 律师
 */
public class OrderLawyer {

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
     律师id
     */
    private long lawyerId;

    public OrderLawyer(JSONObject jsonObject) {
        // A null object leaves the strings null and lawyerId 0; missing keys give "" and 0
        // instead.
        if (jsonObject != null) {
            name = jsonObject.optString("name");
            headURL = jsonObject.optString("headURL");
            lawyerId = jsonObject.optLong("lawyerId");
            phoneNo = jsonObject.optString("phoneNo");

        }
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeadURL(String headURL) {
        this.headURL = headURL;
    }

    public void setLawyerId(long lawyerId) {
        this.lawyerId = lawyerId;
    }

    public String getName() {
        return name;
    }

    public String getHeadURL() {
        return headURL;
    }

    /**
     * This is 0 when the JSON lacked the id or was null.
     */
    public long getLawyerId() {
        return lawyerId;
    }
}
