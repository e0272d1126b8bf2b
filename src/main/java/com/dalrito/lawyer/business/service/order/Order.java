/*
 * Holds one order parsed from a server JSON object, including nested lawyer and user objects.
 * Values are read once in the constructor. Setters let other code adjust them later, for example
 * OrderDataManager updating the status in place.
 */
package com.dalrito.lawyer.business.service.order;

import org.json.JSONObject;

/**
 * 订单实体对象
 */
public class Order {

    /**
     订单状态
     */
    private int status;
    /**
     剩余时间
     */
    private int remainingTime;
    /**
     订单个数
     */
    private int number;
    private long orderId;
    /**
     订单号
     */
    private String orderNo;
    private OrderLawyer lawyer;

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    private String contractName;

    public OrderUser getUser() {
        return user;
    }

    public void setUser(OrderUser user) {
        this.user = user;
    }

    private OrderUser user;

    /**
     * A null object leaves every field at its Java default: zero for numbers and null for strings
     * and nested objects.
     */
    public Order(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Missing keys read as 0 for numbers and "" for strings, because the opt getters do
            // not throw.
            status = jsonObject.optInt("status");
            remainingTime = jsonObject.optInt("remainingTime");
            number = jsonObject.optInt("number");
            orderId = jsonObject.optLong("orderId");
            orderNo = jsonObject.optString("orderNo");
            JSONObject lawyerObject = jsonObject.optJSONObject("lawyer");
            // The lawyer and user objects are always created, even when the key is missing and
            // optJSONObject returns null; OrderLawyer then keeps its defaults.
            lawyer = new OrderLawyer(lawyerObject);
            JSONObject userObject = jsonObject.optJSONObject("user");
            user = new OrderUser(userObject);
            // The explicit "" default means a missing contract name reads as empty and not null.
            contractName = jsonObject.optString("contractName", "");
        }
    }


    public int getRemainingTime() {
        return remainingTime;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public OrderLawyer getLawyer() {
        return lawyer;
    }


    public int getStatus() {
        return status;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setLawyer(OrderLawyer lawyer) {
        this.lawyer = lawyer;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
