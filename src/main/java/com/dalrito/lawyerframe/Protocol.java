/*
 * Central list of server endpoint URLs for the app's network requests. Each one is built once, by
 * string concatenation onto a shared base address, when the class is first loaded. The base comes
 * from a system property with a built-in default, so the property must be set before any code
 * touches this class. A later change to the property leaves the constants already built untouched.
 * Paths under /c/ serve the user side and paths under /l/ the lawyer side, and most features have
 * one constant for each. Callers append their own query string, as the skill screen does with
 * lawyerId, specialId and isSelected.
 */
package com.dalrito.lawyerframe;

/**
 * Holds only static constants, which do not change after class initialization. Some names share
 * one path: ORDEREVALUATE and ORDER_EVALUATE_USER both end in /c/order/orderEvaluate, and each
 * clear-messages constant equals the matching delete-message constant, so editing one path does
 * not update its twin.
 */
public class Protocol {
    // The server address is a setting (system property "dalrito.host"); the given URL is its default.
    public static final String CLIENT_HOST_URL = System.getProperty("dalrito.host", "http://api.legalapp.example/dalrito");
    /**
     * User-side endpoint for submitting suggestions; its lawyer-side counterpart follows.
     */
    public static final String C_SUGGESTIONS = CLIENT_HOST_URL + "/c/advise/submit";
    /**
     * Same path as the line above, but under /l/ for the lawyer role.
     */
    public static final String L_SUGGESTIONS = CLIENT_HOST_URL + "/l/advise/submit";

    //用户消息模块-会话列表
    public static final String MESSAGE_MODULE_LIST = CLIENT_HOST_URL + "/c/conversation/chatList";
    //律师消息模块-会话列表
    public static final String MESSAGE_MODULE_LIST_LAWYER = CLIENT_HOST_URL + "/l/conversation/chatList";

    //用户消息信息列表
    public static final String CONVERSATION_LIST = CLIENT_HOST_URL + "/c/conversation/getList";
    //律师消息信息列表
    public static final String CONVERSATION_LIST_LAWYER = CLIENT_HOST_URL + "/l/conversation/getList";

    //用户消息信息发送
    public static final String CONVERSATION_SEND = CLIENT_HOST_URL + "/c/conversation/send";
    //律师消息信息发送
    public static final String CONVERSATION_SEND_LAWYER = CLIENT_HOST_URL + "/l/conversation/send";

    //用户我的评价的评论列表
    public static final String GET_COMMENT_LIST = CLIENT_HOST_URL + "/c/getCommentList";
    //用户评价律师
    public static final String COMMENT_LAWYER = CLIENT_HOST_URL + "/c/commentLawyer";
    //用户评价详情
    public static final String COMMENT_DETAIL = CLIENT_HOST_URL + "/c/getCommentDetail";

    //律师对订单的评价
    public static final String ORDER_EVALUATE = CLIENT_HOST_URL + "/l/order/orderEvaluate";
    //用户对订单的评价
    public static final String ORDER_EVALUATE_USER = CLIENT_HOST_URL + "/c/order/orderEvaluate";

    //律师结束会话
    public static final String FINISHCONVERSATION = CLIENT_HOST_URL + "/l/conversation/finishConversation";
    //用户订单评价
    public static final String ORDEREVALUATE = CLIENT_HOST_URL + "/c/order/orderEvaluate";

    //用户私信列表
    public static final String PRIVATE_MESSAGE_C = CLIENT_HOST_URL + "/c/message/list";
    //律师私信列表
    public static final String PRIVATE_MESSAGE_L = CLIENT_HOST_URL + "/l/message/list";

    //用户私信详情
    public static final String PRIVATE_MESSAGE_DETAIL_C = CLIENT_HOST_URL + "/c/message/detail";
    //律师私信详情
    public static final String PRIVATE_MESSAGE_DETAIL_L = CLIENT_HOST_URL + "/l/message/detail";

    //律师抢单页
    public static final String FREE_ASK_DETAIL_L = CLIENT_HOST_URL + "/l/freeask/detail";
    //用户抢单提问详情
    public static final String FREE_ASK_DETAIL_C = CLIENT_HOST_URL + "/c/freeaskDetail";
    //律师抢单
    public static final String FREE_ASK_ORDER = CLIENT_HOST_URL + "/l/freeask/order";

    //律师擅长领域
    public static final String LAWYER_KILLS = CLIENT_HOST_URL + "/l/service/getSpecialInfoList";
    //保存律师擅长领域
    public static final String SAVE_LAWYER_SKILL = CLIENT_HOST_URL + "/l/service/saveSpecialService";

    //删除用户私信
    public static final String DELETE_PRIVATE_MSG_C = CLIENT_HOST_URL + "/c/message/delete";
    //删除律师私信
    public static final String DELETE_PRIVATE_MSG_L = CLIENT_HOST_URL + "/l/message/delete";

    //获取我的余额信息
    public static final String BALANCE_INFO = CLIENT_HOST_URL + "/c/my/balanceInfo";

    //律师获取验证码
    public static final String L_OTPCODE = CLIENT_HOST_URL + "/l/otpcode";
    //用户获取验证码
    public static final String C_OTPCODE = CLIENT_HOST_URL + "/c/otpcode";

    //用户清空私信
    public static final String C_CLEAR_PRIVATE_MSG = CLIENT_HOST_URL + "/c/message/delete";
    //律师清空私信
    public static final String L_CLEAR_PRIVATE_MSG = CLIENT_HOST_URL + "/l/message/delete";
}
