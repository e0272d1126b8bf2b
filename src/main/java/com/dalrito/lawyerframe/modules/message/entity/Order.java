package com.dalrito.lawyerframe.modules.message.entity;

/**
 * The order behind a chat ("order" in the chat reply); its status drives the chat footer.
 */
public class Order {
    private long orderId;
    private int status;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
