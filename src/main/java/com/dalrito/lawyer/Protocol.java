package com.dalrito.lawyer;

/**
 * Every endpoint is built once from the framework's CLIENT_HOST_URL when this class is
 * initialised, so pointing the app at another server means changing that one value. Paths under
 * "/l/" are the lawyer-side calls, and paths under "/pub/" are shared lookups such as the
 * bank-by-card query and document addresses. Each constant holds only host plus path. Callers add
 * their own query string. For example, BootPageActivity requests HOMEPAGE + "?lawyerId=" + id, so
 * for a host H and id 42 the request goes to H + "/l/homepage?lawyerId=42". Path spellings are sent
 * exactly as written and must match the server, including case.
 */
public class Protocol {
    // 服务器地址
    public static final String CLIENT_HOST_URL = com.dalrito.lawyerframe.Protocol.CLIENT_HOST_URL;
    // 获得验证码
    public static final String SMSCODE = CLIENT_HOST_URL + "/l/SMSCode";
    // 注册
    public static final String REGIST = CLIENT_HOST_URL + "/l/regist";
    // 重置密码
    public static final String RESETPWD = CLIENT_HOST_URL + "/l/resetpwd";
    // 登录
    public static final String LOGIN = CLIENT_HOST_URL + "/l/login";
    // 首页
    public static final String HOMEPAGE = CLIENT_HOST_URL + "/l/homepage";
    // 去认证
    public static final String GOTOVERIFY = CLIENT_HOST_URL + "/l/gotoVerify";
    // 认证信息
    public static final String VERIFY = CLIENT_HOST_URL + "/l/verify";

    // 个人完结单
    public static final String FINSHEDORDER = CLIENT_HOST_URL + "/l/order/finshedOrder";
    // 退单
    public static final String CANCELORDER = CLIENT_HOST_URL + "/l/order/cancelOrder";

    // 修改密码
    public static final String CHANGEPWD = CLIENT_HOST_URL + "/l/changePwd";
    // 修改昵称
    public static final String CHANGENAME = CLIENT_HOST_URL + "/l/my/changeName";

    // 获取提现金额
    public static final String GET_MY_MONEY = CLIENT_HOST_URL + "/l/wallet/myMoney";
    // 根据卡号获取银行
    public static final String GET_BANK = CLIENT_HOST_URL + "/pub/bankByCard";
    // 申请提现
    public static final String APPLY_GET_CASH = CLIENT_HOST_URL + "/l/wallet/applyTX";
    // 律师介绍
    public static final String LAWYER_INTRODUCT = CLIENT_HOST_URL + "/l/saveIntroduce";
    // 合同订单
    public static final String CONTRACTORDERLIST = CLIENT_HOST_URL + "/l/order/contractOrderList";
    // 领取红包
    public static final String GETRED = CLIENT_HOST_URL + "/l/getRed";
    // 免费咨询列表
    public static final String FREEASKLIST = CLIENT_HOST_URL + "/l/freeask/list";
    // 获取推送配置
    public static final String GET_MESSAGE_SWITCH = CLIENT_HOST_URL + "/l/message/getswitch";
    // 保存推送配置
    public static final String SAVE_MESSAGE_SWITCH = CLIENT_HOST_URL + "/l/message/saveswitch";
    // 个人咨询
    public static final String PERSONALLAWYERORDERLIST = CLIENT_HOST_URL + "/l/order/personalLawyerOrderList";

    // 诉讼单
    public static final String LAWSUITINORDERLIST = CLIENT_HOST_URL + "/l/order/lawsuitInOrderList";

    // 电话咨询
    public static final String TELORDERLIST = CLIENT_HOST_URL + "/l/order/telOrderList";

    // 诉讼单详情
    public static final String LAWSUITINORDERDETAIL = CLIENT_HOST_URL + "/l/order/lawsuitInOrderDetail";

    // 保存诉讼出价
    public static final String SAVELAWSUITINPRICE = CLIENT_HOST_URL + "/l/order/savelawsuitInprice";

    // 律师擅长
    public static final String LAWYER_KILLS = CLIENT_HOST_URL + "/l/service/getSpecialInfoList";

    // 获得邀请码
    public static final String GET_INVITECODE = CLIENT_HOST_URL + "/l/getInviteCode";
    // 获取邀请码列表
    public static final String GET_INVITE_LIST = CLIENT_HOST_URL + "/l/myInviteList";

    // 使用邀请码
    public static final String USEINVITECODE = CLIENT_HOST_URL + "/l/useInviteCode";
    // 获取文档地址
    public static final String GET_CASH_DOC = CLIENT_HOST_URL + "/pub/getDoc";
    // 获取广告列表
    public static final String GET_ADLIST = CLIENT_HOST_URL + "/l/advertisementList";

    // 擅长列表
    public static final String GET_GOOD_LIST = CLIENT_HOST_URL + "/l/myGoodAtCity";
    // 保存擅长列表
    public static final String SAVE_GOOD_AREA = CLIENT_HOST_URL + "/l/modifyGoodAtCity";
    // 进入接单设置
    public static final String INTOSETTING = Protocol.CLIENT_HOST_URL + "/l/service/intoSetting";
    // 保存是否接单开关状态
    public static final String SAVESWITCH = Protocol.CLIENT_HOST_URL + "/l/service/saveswitch";
    // 保存接单合同的类型
    public static final String SAVECONTRACTTYPE = Protocol.CLIENT_HOST_URL + "/l/service/saveContractType";
    // 保存律师报价和咨询时长
    public static final String SAVEFEE = Protocol.CLIENT_HOST_URL + "/l/service/savefee";
    // 获取可接单的合同类型列表
    public static final String CONTRACTINFOLIST = Protocol.CLIENT_HOST_URL + "/l/service/getContractInfoList";
    // 直接法律服务订单详情
    public static final String INCOME_DETAIL = Protocol.CLIENT_HOST_URL + "/l/order/orderCheck";
    // 申请法律援助
    public static final String LAW_HELP_APPLY = Protocol.CLIENT_HOST_URL + "/l/legalaid/apply";
    // 法律援助详情
    public static final String LAW_HELP_DETAIL = Protocol.CLIENT_HOST_URL + "/l/legalaid/detail";
    // 法律援助订单列表
    public static final String LAW_HELP = Protocol.CLIENT_HOST_URL + "/l/legalaid/list";
    // 保存地理经纬度
    public static final String SAVEPOSITION = Protocol.CLIENT_HOST_URL + "/l/service/savePosition";
    // 实时咨询订单列表和实时咨询订单详情
    public static final String LIVESUPPORTINORDERLIST = Protocol.CLIENT_HOST_URL
            + "/l/order/liveSupportInOrderList";
    /**
     * The list and detail calls for live support orders share the comment above. The detail call
     * is a separate path, not a query on the list URL.
     */
    public static final String LIVESUPPORTINORDERDETAIL = Protocol.CLIENT_HOST_URL
            + "/l/order/liveSupportInOrderDetail";
    // 获取用户位置的经纬度数据
    public static final String GETUERPOSITION = Protocol.CLIENT_HOST_URL + "/l/getUserPosition";
    // 获取咨询单个数
    public static final String SERVICECOUNT = Protocol.CLIENT_HOST_URL + "/l/order/serviceCount";

    // 头像
    public static final String PIC_HEAD = Protocol.CLIENT_HOST_URL + "/l/pic/head";

    // 退出登录
    public static final String LOGOUT = Protocol.CLIENT_HOST_URL + "/l/logout";
    // 修改性别
    public static final String CHANGESEX = Protocol.CLIENT_HOST_URL + "/l/my/changeSex";
    // 修改手机号
    public static final String CHANGEPHONENO = Protocol.CLIENT_HOST_URL + "/l/changePhoneNo";
    // 查看认证信息界面返回律师类型及状态
    public static final String GOTOMODIREVIEWINFO = Protocol.CLIENT_HOST_URL + "/l/gotoModiReviewInfo";
    // 上传工作证
    public static final String WORKPLACEADDPIC = Protocol.CLIENT_HOST_URL + "/l/space/add";
    // 获取工作证列表
    public static final String GETWORKPLACELIST = Protocol.CLIENT_HOST_URL + "/l/space/list";
    // 删除工作证图片
    public static final String DELETESPACEPIC = Protocol.CLIENT_HOST_URL + "/l/space/delete";
    // 修改认证信息
    public static final String MODIREVIEWINFO = Protocol.CLIENT_HOST_URL + "/l/modiReviewInfo";
    // 获取律师介绍
    public static final String GETLAWYERINTRODUCTION = Protocol.CLIENT_HOST_URL + "/l/getIntroduce";

}
