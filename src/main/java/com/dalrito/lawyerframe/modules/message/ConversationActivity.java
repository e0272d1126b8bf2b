/*
 * Runs one chat screen between a client and a lawyer: it loads pages of messages from the server,
 * sends text or picture messages, and polls for newer messages every five seconds while the screen
 * is resumed. The same class serves two apps; initData picks the role from the package name, which
 * sets the id parameter and endpoints of each request. Each list reply goes through
 * onConversationRequestResult, which updates mData, the order and free-question state and
 * chatStatus, then posts to mHandler to redraw the list. Pull-down asks for messages older than
 * getOldConversationId, the timer asks for ones newer than getNewConversationId, and chatStatus
 * drives updateEditField, which swaps the input bar for the evaluation area.
 */
package com.dalrito.lawyerframe.modules.message;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.modules.estimate.EstimateActivity;
import com.dalrito.lawyerframe.modules.estimate.LawyerViewEstimateActivity;
import com.dalrito.lawyerframe.modules.estimate.OrderEvaluateDataManage;
import com.dalrito.lawyerframe.modules.estimate.UserEstimateViewActivity;
import com.dalrito.lawyerframe.modules.message.adapter.AdapterConversationList;
import com.dalrito.lawyerframe.modules.message.entity.Conversation;
import com.dalrito.lawyerframe.modules.message.entity.Freeask;
import com.dalrito.lawyerframe.modules.message.entity.Order;
import com.dalrito.lawyerframe.modules.message.view.MyResizeListenerLayout;
import com.dalrito.lawyerframe.modules.question.QuestionDetailActivity;
import com.dalrito.lawyerframe.mydialog.dialog.ComfirDialog;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.utils.imagepicker.ImagePicker;
import com.dalrito.lawyerframe.view.pullview.OnRefreshListener;
import com.dalrito.lawyerframe.view.pullview.PullListView;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends BaseActivity implements OnClickListener {
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static final int SHOW_TIME_INTERVAL = 5 * 60 * 1000;

    private PullListView mListView;
    private Button send;
    private Button image;
    private EditText inputField;
    private MyTitle title;
    private MyResizeListenerLayout main;
    private TextView id_estimate_view, tv_free_content, tv_check_qustion;
    private TextView id_info_text;

    private RelativeLayout comment_submit_layout, estimate_layout;
    private TextView estimateBtn;
    /**
     * Rows shown by the adapter, oldest first: history pages are inserted at index 0 and newer
     * messages appended at the end, so the first and last entries give the paging ids.
     */
    private List<Conversation> mData;
    private AdapterConversationList mAdapter;

    private ViewGroup go_to_freeask_layout;

    private String[] ImgList = new String[]
            {"http://ww4.sinaimg.cn/bmiddle/62ca611cgw1erfpzsvkzlj20c80bzdha.jpg",
                    "http://ww2.sinaimg.cn/bmiddle/62ca611cgw1erfpzsu7ckj20c80c8glw.jpg",
                    "http://ww4.sinaimg.cn/bmiddle/62ca611cgw1erfpzt87rbj20c80c8aap.jpg"};
    private String myHeader = "http://ww4.sinaimg.cn/bmiddle/62ca611cgw1erfpzsvkzlj20c80bzdha.jpg";

    private String chatId;
    /**
     * Order status as a string ("1", "2", "3", "10", "11" are handled by updateEditField); it is
     * read from preferences in initData and later rebuilt from each reply's order status.
     */
    private String chatStatus = "";
    /**
     * Last non-empty chatStatus seen before a list request, kept so updateEditField can spot the
     * switch from "1" to a closed state and toast only once.
     */
    private String preChatStatus = "";
    private String userId;
    private String titleString = "对话";
    /**
     * Shared between the timer thread, pull-down and send; each request passes its own copy to its
     * callback, so a later change here does not alter how an earlier reply is placed.
     */
    private int direction; // 0: load older messages, 1: load newer messages
    /**
     * Zero is what initData sends for the first full load; later requests use the paging ids below
     * instead.
     */
    private long conversationId = 0;// 默认为0
    /**
     * Id of the newest row in mData; the poll asks for messages after it, and a successful send
     * moves it to the message just sent.
     */
    private long getNewConversationId;
    /**
     * Id of the oldest row in mData; pull-down asks for messages before it.
     */
    private long getOldConversationId;
    /**
     * Page size sent as the size parameter of every list request.
     */
    private int size = 20;
    private boolean isUserApp;
    // true: user app; false: lawyer app
    private String packageName = "";
    /**
     * Replaced by a new object whenever a reply carries a freeask block; its id is also written to
     * preferences.
     */
    private Freeask freeask = new Freeask();
    /**
     * Replaced when a reply carries an order block; its status becomes chatStatus and its id is
     * used by requestOrderEvaluate.
     */
    private Order order = new Order();
    // 正在加载中
    private static final int STATE_REFRESH = 0;
    // 加载历史内容
    private static final int STATE_MORE_HISTORY = 1;
    //加载最新内容
    private static final int STATE_MORE_NEW = 2;
    /**
     * Number of rows just inserted at the top; selecting that index keeps the previously first row
     * in view, e.g. 20 older rows inserted makes index 20 the old top row.
     */
    private int position_on_load_history = 0;

    /**
     * Set from the intent; when true, close() goes back to the home activity and a server error
     * code in a list reply closes the screen.
     */
    private boolean isFromPay;

    /**
     * Plays the sent and received sounds; the two ints below are the sound ids returned by load.
     */
    private SoundPool sp;// 声明一个SoundPool
    private int sendMusic;// 定义一个声音
    private int receiveMusic;// 定义一个声音

    /**
     * From the list reply: 2 shows the free-question banner, 1 hides it, any other value leaves
     * the banner as it was.
     */
    private int fromType;
    /**
     * Id of the free question shown in the banner, passed on when the check-question text is
     * tapped.
     */
    private long freeaskId;
    private int isPic;
    /**
     * Absolute path set by the image picker callback; sendConversation reads it when isPic is 1.
     */
    private String picFileAbsPath;

    /**
     * Stores the chosen path and posts it as a picture with null content, so only the ids and the
     * file are sent.
     */
    private ImagePicker.OnImageSelected onImageSelected = new ImagePicker.OnImageSelected() {

        @Override
        public void onImageSelected(String filePath) {
            picFileAbsPath = filePath;
            sendConversation(userId, chatId, null, 1);
        }
    };

    /**
     * Only the check-question text uses this listener; it opens the question detail for the
     * freeaskId from the latest reply.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_check_qustion) {
            getFreeAskDetail(freeaskId, userId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        // Order matters: the intent sets titleString before setTitleNaviView reads it, and the
        // title, banner and input views must exist before initData, whose updateEditField calls
        // title.setRightButtonVisible and changes layout visibility.
        getDataFromIntent();
        setTitleNaviView();
        initViews();
        initData();
        setListener();
        hideWaitDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled TimerTask or Timer cannot be scheduled again, so onResume creates a fresh
        // task and Timer every time; cancelling the Timer ends its thread.
        timerTask.cancel();
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task and Timer each time; the first poll runs QUERY_TIME (5000 ms) after resume
        // and then every 5000 ms on the Timer's own thread, not the main thread.
        timerTask = new MyTimerTask();
        timer = new Timer();
        timer.schedule(timerTask, QUERY_TIME, QUERY_TIME);
    }

    private void initViews() {
        main = (MyResizeListenerLayout) findViewById(R.id.main);
        mListView = (PullListView) findViewById(R.id.list);
        mListView.setHeaderLabelVisibility(View.GONE);
        mListView.setLastRefreshTime(null);
        send = (Button) findViewById(R.id.send);
        image = (Button) findViewById(R.id.image);
        estimateBtn = (TextView) findViewById(R.id.id_estimate_btn);
        id_estimate_view = (TextView) findViewById(R.id.id_estimate_view);
        id_info_text = (TextView) findViewById(R.id.id_info_text);
        tv_free_content = (TextView) this.findViewById(R.id.tv_free_content);
        tv_check_qustion = (TextView) this.findViewById(R.id.tv_check_qustion);
        tv_check_qustion.setOnClickListener(this);
        inputField = (EditText) findViewById(R.id.input);
        comment_submit_layout = (RelativeLayout) findViewById(R.id.comment_submit_layout);
        estimate_layout = (RelativeLayout) findViewById(R.id.estimate_layout);

        // Up to 10 streams at once on the system stream; load returns an id at once while the
        // sound itself loads asynchronously.
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        sendMusic = sp.load(this, R.raw.messagesent, 1); // 把你的声音素材放到res/raw里，第2个参数即为资源文件名
        receiveMusic = sp.load(this, R.raw.messagereceived, 1); // 把你的声音素材放到res/raw里，第2个参数即为资源文件名
    }

    // doget请求对话列表
    // direction,0 向上, 1,向下 size,获取多少条 chatId,跳转入口的id
    private synchronized void getConversationList(
            String userId, String chatId, long conversationId, int size,
            int direction, boolean refresh, boolean isBackGroundThread, boolean isGetOrderStatus) {
        // Both branches send the same value, named userId in the user app and lawyerId in the
        // lawyer app; e.g. chatId 7, size 20, conversationId 0, direction 0 gives
        // "?chatId=7&size=20&userId=…&conversationId=0&direction=0".
        String doGetURL;
        if (isUserApp) {
            doGetURL = Protocol.CONVERSATION_LIST + "?chatId=" + chatId + "&size=" + size + "&userId=" + userId + "&conversationId=" + conversationId + "&direction=" + direction;
        } else {
            doGetURL = Protocol.CONVERSATION_LIST_LAWYER + "?chatId=" + chatId + "&size=" + size + "&lawyerId=" + userId + "&conversationId=" + conversationId + "&direction=" + direction;
        }

        // Saves the current status before the reply can overwrite chatStatus; an empty status
        // leaves the earlier saved value in place.
        if (!chatStatus.equals("")) {
            preChatStatus = chatStatus;
        }
        // refresh, isGetOrderStatus and direction are captured in the callback so the reply is
        // handled with this request's values.
        doRequestJson(doGetURL, getConversationRequestResult(refresh, isGetOrderStatus, direction));

    }

    /**
     * Builds the post fields for the current role and leaves content out when it is null, as for a
     * picture; isPic 0 posts a plain form and isPic 1 posts a multipart request carrying the file
     * under the field name "picture".
     */
    private void sendConversation(String userId, String chatId, String sendContent, int isPic) {
        String sendURL;
        Map<String, String> postParam = new HashMap<String, String>();
        if (isUserApp) {
            sendURL = Protocol.CONVERSATION_SEND;
            postParam.put("userId", "" + userId);
            postParam.put("chatId", "" + chatId);
            if (sendContent != null) {
                postParam.put("content", sendContent);
            }
        } else {
            sendURL = Protocol.CONVERSATION_SEND_LAWYER;
            postParam.put("lawyerId", "" + userId);
            postParam.put("chatId", "" + chatId);
            if (sendContent != null) {
                postParam.put("content", sendContent);
            }
        }
        showWaitDialog();
        if (isPic == 0) {
            doRequestString(sendURL, postParam, getSendConversationResult());
        }
        if (isPic == 1) {
            File postFile = null;
            String postFileName = "picture";

            postFile = new File(picFileAbsPath);
            // File.length() is 0 for a missing or empty file, so in that case the wait dialog is
            // closed and nothing is sent.
            if (postFile.length() == 0) {
                hideWaitDialog();
            } else {
                doMultipartRequest(sendURL, postFileName, postFile, postParam, getSendConversationResult());
            }
        }
    }


    /**
     * Parses the send reply; on code 0 the returned message is appended locally, so the sender
     * sees it without waiting for the next poll.
     */
    private void onSendConversationResult(String str) {
        hideWaitDialog();
        try {
            JSONObject jObject = new JSONObject(str);
            JSONObject errOJ = jObject.optJSONObject("err");
            int code = errOJ.optInt("code");
            String msg = errOJ.optString("msg");
            String eventId = errOJ.optString("eventid");
            if (code == 0) {
                JSONObject convJOJ;
                convJOJ = jObject.optJSONObject("conversation");
                Conversation conversation = new Conversation();
                conversation.setConversationId(convJOJ.optLong("conversationId"));
                conversation.setFrom(convJOJ.optInt("from"));
                conversation.setUserId(convJOJ.optLong("userId"));
                conversation.setName(convJOJ.optString("name"));
                conversation.setHeadURL(convJOJ.optString("headURL"));
                conversation.setContent(convJOJ.optString("content"));
                conversation.setIsPicture(convJOJ.optBoolean("isPicture"));
                conversation.setTime(convJOJ.optString("time"));
                if (conversation != null) {
                    mData.add(conversation);
                    mAdapter.notifyDataSetChanged();
                    // Moving the newest id to this message makes the next poll ask only for
                    // messages after it, so the sent message is not fetched again.
                    getNewConversationId = conversation.getConversationId();
                    direction = 1;
                }

                inputField.setText(""); // clear the input text

                scrollListToBottom();
                sp.play(sendMusic, 1, 1, 0, 0, 1);

            } else {
                // On a non-zero code the message is not added and the input keeps its text.
                scrollListToBottom();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An error that still carries a body is parsed like a normal reply, so server codes in that
     * body are handled the same way; with no body only the dialog is closed.
     */
    private BaseFunctionActivity.RequestResult getSendConversationResult() {
        return new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String str) {
                onSendConversationResult(str);
            }

            @Override
            public void onErrResponse(VolleyError error, String str) {
                if (MyUtils.isEmpty(str)) {
                    hideWaitDialog();
                    scrollListToBottom();
                } else {
                    onSendConversationResult(str);
                }
            }
        };
    }

    /**
     * Hides the soft keyboard of the input field.
     */
    private void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);

    }

    private boolean isInputMethodOpen() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // True if this is the active input method client (this will return true even if the monitored view is not currently focused)
        if (imm.isActive()) {
            return true;// 打开
        }

        return false;
    }

    private BaseFunctionActivity.RequestResult getConversationRequestResult(final boolean refresh, final boolean isGetOrderStatus,
                                                                          final int direction) {
        return new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String str) {
                onConversationRequestResult(str, refresh, isGetOrderStatus, direction);
            }

            @Override
            public void onErrResponse(VolleyError error, String str) {
                // With no body only the pull indicators are stopped; a body is handled as a normal
                // reply.
                if (MyUtils.isEmpty(str)) {
                    mListView.refreshCompleted();
                    mListView.loadMoreCompleted(true);
                } else {
                    onConversationRequestResult(str, refresh, isGetOrderStatus, direction);
                }
            }
        };
    }

    /**
     * Routes a list reply by its flags: isGetOrderStatus updates only the order and status,
     * refresh replaces all rows, and otherwise rows are added at the top or the bottom according
     * to direction.
     */
    public void onConversationRequestResult(String str, boolean refresh, boolean isGetOrderStatus, int direction) {
        // Stopped first so the pull indicators end even if parsing fails below.
        mListView.refreshCompleted();
        mListView.loadMoreCompleted(true);
        Freeask tempFreeask = new Freeask();
        Order tempOrder = new Order();
        try {
            Gson gson = new Gson();
            JSONObject jObject = new JSONObject(str);
            JSONObject errOJ = new JSONObject();
            JSONObject freeaskJOJ = new JSONObject();
            JSONObject orderJOJ = new JSONObject();
            errOJ = jObject.optJSONObject("err");
            int code = errOJ.optInt("code");
            String msg = errOJ.getString("msg");
            if (code == 0) {
                fromType = jObject.optInt("fromType");
                if (fromType == 2) {
                    go_to_freeask_layout.setVisibility(View.VISIBLE);
                    freeaskJOJ = jObject.optJSONObject("freeask");
                    freeaskId = freeaskJOJ.optLong("freeaskId");
                    String free_content = freeaskJOJ.optString("content");
                    tv_free_content.setText(free_content);
                } else if (fromType == 1) {
                    // 正常对话
                    go_to_freeask_layout.setVisibility(View.GONE);
                }

                // Used after requestComplate: no message list is read, only the order status that
                // decides the layout.
                if (isGetOrderStatus) {
                    orderJOJ = jObject.optJSONObject("order");

                    if (orderJOJ != null) {
                        tempOrder.setOrderId(orderJOJ.optLong("orderId"));
                        tempOrder.setStatus(orderJOJ.optInt("status"));
                        order = tempOrder;
                        Mysharedperferences.getIinstance().setOrderId(getApplicationContext(), "" + order.getOrderId());
                        chatStatus = "" + order.getStatus();
                        updateEditField();
                    }
                } else {
                    freeaskJOJ = jObject.optJSONObject("freeask");
                    orderJOJ = jObject.optJSONObject("order");
                    // getString throws when conversationList is missing, which jumps to the catch
                    // and skips every update below.
                    String chatList = jObject.getString("conversationList");
                    List<Conversation> data = gson.fromJson(chatList, new TypeToken<List<Conversation>>() {
                    }.getType());


                    if (freeaskJOJ != null) {
                        tempFreeask.setContent(freeaskJOJ.optString("content"));
                        tempFreeask.setFreeaskId(freeaskJOJ.optLong("freeaskId"));
                        tempFreeask.setStatus(freeaskJOJ.optInt("status"));
                        freeask = tempFreeask;
                        Mysharedperferences.getIinstance().setFreeAskId(getApplicationContext(), "" + freeask.getFreeaskId());
                    }
                    if (orderJOJ != null) {
                        tempOrder.setOrderId(orderJOJ.optLong("orderId"));
                        tempOrder.setStatus(orderJOJ.optInt("status"));
                        order = tempOrder;
                        Mysharedperferences.getIinstance().setOrderId(getApplicationContext(), "" + order.getOrderId());
                    }

                    // A full load clears the list and adds the page; mData is created in initData,
                    // so it is not null here.
                    if (refresh) {
                        if (mData != null) {
                            mData.clear();
                        }
                        mData.addAll(data);
                        // STATE_REFRESH builds a new adapter; the history and new-message cases
                        // notify the one that initData made.
                        mHandler.sendEmptyMessage(STATE_REFRESH);
                    } else {
                        // direction is the one the request was sent with, not the shared field
                        // that the timer sets to 1 while a history reply is on its way.
                        if (direction == 0) {
                            mData.addAll(0, data);
                            // E.g. a page of 20 older rows makes index 20 the row that was first
                            // before the load.
                            position_on_load_history = data.size();
                            mHandler.sendEmptyMessage(STATE_MORE_HISTORY);
                        }
                        // Empty polls are skipped, so a quiet chat neither scrolls nor plays the
                        // received sound every five seconds.
                        if (direction == 1 && data.size() > 0) {
                            mData.addAll(data);
                            mHandler.sendEmptyMessage(STATE_MORE_NEW);
                        }
                    }

                    // With an empty list both ids keep their previous values, so the next poll or
                    // pull-down uses the same bounds.
                    if (mData.size() > 0) {
                        getNewConversationId = mData.get(mData.size() - 1).getConversationId();
                        getOldConversationId = mData.get(0).getConversationId();
                    }

                    // 数据存持久Class
                    Mysharedperferences.getIinstance().setOrderId(getApplicationContext(), "" + order.getOrderId());
                    // Status comes from the order held now, which is the previous one when this
                    // reply had no order block.
                    chatStatus = "" + order.getStatus();
                    updateEditField();
                    // Saves the whole list plus the current freeask and order in the JSON format
                    // written by EntityList2Json.
                    MessageDataManager.getInstance().setConversationListData(getApplicationContext(), EntityList2Json(mData, freeask, order));
                }
            } else {
                // Shows the server message; a screen reached from payment then closes.
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                if(isFromPay) {
                    close();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the current user's id under the "lawyerId" extra together with the question id and a
     * free-ask flag.
     */
    private void getFreeAskDetail(long freeaskId, String lawyerId) {
        Intent intent = new Intent(this, QuestionDetailActivity.class);
        intent.putExtra("lawyerId", lawyerId);
        intent.putExtra("freeaskId", freeaskId);
        intent.putExtra("isFreeAsk", true);
        startActivity(intent);
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        isFromPay = intent.getBooleanExtra("isFromPay", false);
        String name = intent.getStringExtra("name");
        // Only a non-empty name replaces the default title; setTitleNaviView still prefers a
        // non-empty userName extra.
        if (name != null && !name.equals("")) {
            titleString = name;
        }
    }

    /**
     * Picks the role from the package name: the user package reads the user id, the lawyer package
     * the lawyer id; any other package leaves isUserApp false and userId null.
     */
    private void initData() {
        packageName = getPackageName();
        if (packageName.equals("com.dalrito.dalrito")) {
            userId = Mysharedperferences.getIinstance().getUserId(getApplicationContext());
            isUserApp = true;
        }

        if (packageName.equals("com.dalrito.lawyer")) {
            userId = Mysharedperferences.getIinstance().getLawyerId(getApplicationContext());
            isUserApp = false;
        }
        chatId = Mysharedperferences.getIinstance().getChatId(getApplicationContext());
        // Stored status lets updateEditField set the layout before the first reply arrives.
        chatStatus = Mysharedperferences.getIinstance().getChatStatus(getApplicationContext());
        updateEditField();
        if (mData == null) {
            mData = new ArrayList<Conversation>();
        }
        // An adapter over the still-empty list, so polls and pull-downs show even when the first
        // full request fails.
        mAdapter = new AdapterConversationList(this, mData, this);
        mListView.setAdapter(mAdapter);
        showWaitDialog();
        // First full load: conversationId 0, direction still at its default 0, refresh true.
        getConversationList(userId, chatId, conversationId, size,
                direction, true, false, false);
    }

    /**
     * Shows the input bar for status "1" and the evaluation area for closed states; the lawyer app
     * also handles "10" and "11" and hides the complete button. A toast shows only when status
     * moves from "1" to "2" or "3", e.g. preChatStatus "1" and a reply status of 2. Any other
     * status leaves the layout unchanged.
     */
    private void updateEditField() {
        // show the state and input field
        if (preChatStatus.equals("1") && (chatStatus.equals("2") || chatStatus.equals("3"))) {
            //刚刚关闭订单时才提示
            showToast("订单已关闭！");
        }

        if (isUserApp) {
            // User app: "2" shows the evaluate button, "3" shows the view-evaluation text instead.
            if (chatStatus.equals("2")) {
                comment_submit_layout.setVisibility(View.GONE);
                estimate_layout.setVisibility(View.VISIBLE);
                estimateBtn.setVisibility(View.VISIBLE);
                estimateBtn.setTextColor(getResources().getColor(R.color.c_fcaa02));
                id_estimate_view.setVisibility(View.GONE);
            } else if (chatStatus.equals("1")) {
                comment_submit_layout.setVisibility(View.VISIBLE);
                estimate_layout.setVisibility(View.GONE);
            } else if (chatStatus.equals("3")) {// 用户评价后
                comment_submit_layout.setVisibility(View.GONE);
                estimate_layout.setVisibility(View.VISIBLE);
                estimateBtn.setVisibility(View.GONE);
                id_estimate_view.setVisibility(View.VISIBLE);
            }
        }
        // app律师端
        if (!isUserApp) {
            // Lawyer app: every closed state hides the complete button in the title bar; "10" and
            // "11" also grey out the evaluation text and make it unclickable.
            if (chatStatus.equals("2")) {
                comment_submit_layout.setVisibility(View.GONE);
                estimate_layout.setVisibility(View.VISIBLE);
                estimateBtn.setVisibility(View.GONE);
                id_estimate_view.setVisibility(View.GONE);
                title.setRightButtonVisible(false);
                id_info_text.setText("您的问题已关闭,请等待评价");
            } else if (chatStatus.equals("1")) {
                comment_submit_layout.setVisibility(View.VISIBLE);
                estimate_layout.setVisibility(View.GONE);
            } else if (chatStatus.equals("3")) {// 评价订单后
                comment_submit_layout.setVisibility(View.GONE);
                estimate_layout.setVisibility(View.VISIBLE);
                estimateBtn.setVisibility(View.GONE);
                id_estimate_view.setVisibility(View.VISIBLE);
                title.setRightButtonVisible(false);
                id_info_text.setText("您的问题已关闭");
            } else if (chatStatus.equals("10")) {// 退款
                comment_submit_layout.setVisibility(View.GONE);
                estimate_layout.setVisibility(View.VISIBLE);
                estimateBtn.setVisibility(View.GONE);
                id_estimate_view.setVisibility(View.VISIBLE);
                id_estimate_view.setTextColor(getResources().getColor(R.color.c_666666));
                id_estimate_view.setBackgroundResource(R.drawable.bg_estimate_btn_gray);
                id_estimate_view.setPadding(31, 15, 31, 15);
                id_estimate_view.setText("已退款");
                title.setRightButtonVisible(false);
                id_estimate_view.setClickable(false);
            } else if (chatStatus.equals("11")) {
                comment_submit_layout.setVisibility(View.GONE);
                estimate_layout.setVisibility(View.VISIBLE);
                estimateBtn.setVisibility(View.GONE);
                id_estimate_view.setVisibility(View.VISIBLE);
                id_estimate_view.setText("其他");
                title.setRightButtonVisible(false);
                id_estimate_view.setTextColor(getResources().getColor(R.color.c_666666));
                id_estimate_view.setBackgroundResource(R.drawable.bg_estimate_btn_gray);
                id_estimate_view.setClickable(false);
            }
        }
    }


    /**
     * Sets the title from the intent and, only in the lawyer package, adds a complete button that
     * asks for confirmation before requestComplate runs.
     */
    private void setTitleNaviView() {
        title = (MyTitle) findViewById(R.id.title);
        String userName = getIntent().getStringExtra("userName");
        if (!TextUtils.isEmpty(userName)) {
            title.setTitleName(userName);
        } else {
            title.setTitleName(titleString);
        }

        title.setBackButton(-1, new OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });

        go_to_freeask_layout = (ViewGroup) this.findViewById(R.id.go_to_freeask_layout);
        go_to_freeask_layout.setVisibility(View.GONE);
        if ("com.dalrito.lawyer".equals(getPackageName())) {
            title.setRightButton(getString(R.string.consultation_complate), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calling the lifecycle methods directly stops polling while the confirm
                    // dialog is open. Either button restarts it through onResume.
                    onPause();
                    ComfirDialog dialog = new ComfirDialog(ConversationActivity.this, "确认完成本次服务", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Both dialog buttons call onResume, restarting the polling Timer that
                            // onPause cancelled above.
                            hideDialog();
                            onResume();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 律师点击完成、取消等按钮
                            onResume();
                            showWaitDialog();
                            requestComplate();
                        }
                    });
                    showDialog(dialog);
                }
            });
        }

    }

    /**
     * Asks the server to finish the chat; on success it reloads with isGetOrderStatus true, so
     * only the order status is refreshed and updateEditField switches to the closed layout.
     */
    private void requestComplate() {
        String lawyerId = Mysharedperferences.getIinstance().getLawyerId(this);
        String url = Protocol.FINISHCONVERSATION + "?chatId=" + chatId + "&lawyerId=" + lawyerId;
        showWaitDialog();
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String str) {
                hideWaitDialog();
                getConversationList(userId, chatId, 0, size,
                        0, true, false, true);
            }

            @Override
            public void onErrResponse(VolleyError error, String str) {
                hideWaitDialog();
            }
        });

    }

    /**
     * Back runs close() so the payment-flow rule applies; the event is still passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                close();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * From payment, passes the home activity's class name to closeActivityExcept; otherwise sets
     * RESULT_OK for the caller and closes this class by name.
     */
    private void close() {
        if(isFromPay) {
            closeActivityExcept("com.dalrito.dalrito.home.MainActivity");
        } else {
            setResult(RESULT_OK);
            closeActivity(ConversationActivity.this.getClass().getName());
        }
    }

    /**
     * Poll period in milliseconds, used as both the first delay and the interval.
     */
    private static final int QUERY_TIME = 5000;

    /**
     * Replaced in each onResume, because a cancelled Timer cannot schedule tasks again.
     */
    private Timer timer;

    /**
     * Posted with a 100 ms delay so it runs after work already queued on the list, such as the
     * redraw after a new row or a keyboard resize.
     */
    private void scrollListToBottom() {
        mListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // setSelection(count) points one past the last row, which brings the end of the
                // list into view.
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    mListView.setSelection(mAdapter.getCount());
                }
            }
        }, 100);
    }

    private void setListener() {
        main.setOnSoftKeyboardListener(new MyResizeListenerLayout.OnSoftKeyboardListener() {
            @Override
            public void onSoftKeyboardOpen() {
                scrollListToBottom();
            }

            @Override
            public void onSoftKeyboardClose() {

            }
        });

        send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String s = inputField.getText().toString();
                // Only spaces are stripped before the empty check, so "   " is refused with a
                // toast while tabs or newlines alone are sent.
                if (!s.replace(" ", "").equals("")) {
                    sendTheTextMsg(s);
                } else{
                    showToast("说点什么吧!");
                }
            }
        });

        image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker result arrives in onImageSelected, which sends the picture.
                showDialog(getMenuDialog(onImageSelected));
            }
        });

        mListView.loadMoreCompleted(true);
        mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                direction = 0;// 向上滑动,下拉刷新
                // Pull-down loads the page before the oldest row, with refresh false so rows are
                // inserted at the top.
                getConversationList(userId, chatId, getOldConversationId, size,
                        direction, false, false, false);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int vi, int i1, int t) {
            }
        });

        estimateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 3 is matched in onActivityResult.
                startActivityForResult(new Intent(ConversationActivity.this, EstimateActivity.class), 3);
            }
        });

        id_estimate_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user app first fetches the evaluation from the server; the lawyer app opens
                // its view screen directly.
                if (isUserApp) {
                    requestOrderEvaluate();
                } else {
                    Intent intent = new Intent(ConversationActivity.this, LawyerViewEstimateActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fetches the evaluation of the current order and stores the raw reply string before starting
     * UserEstimateViewActivity; an error only closes the wait dialog.
     */
    private void requestOrderEvaluate() {
        long orderId = order.getOrderId();
        String userId = Mysharedperferences.getIinstance().getUserId(getApplicationContext());
        String url = Protocol.ORDEREVALUATE + "?orderId=" + orderId + "&userId=" + userId;
        showWaitDialog();
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {

            @Override
            public void onResponse(String str) {
                // 数据存持久Class
                OrderEvaluateDataManage.getInstance().saveData(getApplicationContext(), str);
                Intent intent = new Intent();
                intent.setClass(ConversationActivity.this, UserEstimateViewActivity.class);
                startActivity(intent);
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String str) {
                hideWaitDialog();
            }

        });
    }

    /**
     * Only the vertical position counts: with the field's top at y 1000 in the window, a touch at
     * y 900 returns true and one at y 1100 returns false.
     */
    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getY() > top) {
                // 保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as isShouldHideInput: true only for an EditText when the touch is not below its
     * top edge.
     */
    private boolean isShouldHideKeyboard(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] coordinate = {
                    0, 0
            };
            view.getLocationInWindow(coordinate);
            int left = coordinate[0];
            int top = coordinate[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !(event.getY() > top);
        }
        return false;
    }

    private void sendTheTextMsg(String s) {
        sendConversation(userId, chatId, s, 0);
    }


    /**
     * Created on the main thread while the activity is built, so each case runs on the main thread
     * even when a reply arrives elsewhere.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_REFRESH:
                    // A full reload gets a new adapter over the same mData and selects the last
                    // row, e.g. 20 rows select index 19.
                    mAdapter = new AdapterConversationList(ConversationActivity.this, mData, ConversationActivity.this);
                    mListView.setAdapter(mAdapter);
                    mListView.setSelection(mAdapter.getCount() - 1);
                    break;
                // 向上刷新，返回刷新的长度，return handle of view
                case STATE_MORE_HISTORY:
                    // Keeps the view at the old top row by selecting the count of inserted rows.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(position_on_load_history);
                    }
                    break;
                // 向下刷新，返回最新的一条回话，最新一条的View刷新就可以
                case STATE_MORE_NEW:
                    // New messages scroll to the last row and play the received sound.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mAdapter.getCount() - 1);
                        sp.play(receiveMusic, 1, 1, 0, 0, 1);
                    }
                    break;
            }
        }

    };

    /**
     * Each run asks for messages newer than getNewConversationId with refresh false, so the
     * reply's rows are appended.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // Sets the shared field; the request still passes this value explicitly, so replies
            // use it as sent.
            direction = 1;// 向下滑动,更新新聊聊记录
            getConversationList(userId, chatId, getNewConversationId, size, direction, false, true, false);
        }

    }

    /**
     * Created in onResume and cancelled in onPause and onDestroy.
     */
    private MyTimerTask timerTask;


    /**
     * Stops the poll task and frees the SoundPool, after which neither sound can play.
     */
    @Override
    protected void onDestroy() {
        timerTask.cancel();
        sp.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                // Status 3 is set locally without asking the server again.
                if (resultCode == RESULT_OK) {
                    // Set only when the evaluation screen returns RESULT_OK.
                    chatStatus = "3";
                    updateEditField();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the format EntityList2Json writes and fills the passed list, freeask and order in
     * place rather than returning new objects.
     */
    private void json2EntityList(List<Conversation> entityList, Freeask freeask, Order order, String dataJsonStr) {
        JSONObject jObject;
        try {
            jObject = new JSONObject(dataJsonStr);
            JSONArray chatJA = jObject.optJSONArray("conversationList");
            JSONObject freeaskJsonOJ = jObject.optJSONObject("freeask");
            JSONObject orderJsonOJ = jObject.optJSONObject("order");


            freeask.setContent(freeaskJsonOJ.optString("content"));
            freeask.setFreeaskId(freeaskJsonOJ.optLong("freeaskId"));
            freeask.setStatus(freeaskJsonOJ.optInt("status"));


            order.setOrderId(orderJsonOJ.optLong("orderId"));
            order.setStatus(orderJsonOJ.optInt("status"));
            // Each array element becomes one Conversation appended in array order, so the list
            // keeps the saved oldest-first order.
            for (int i = 0; i < chatJA.length(); ++i) {
                JSONObject chatJson = (JSONObject) chatJA.get(i);
                Conversation conversationBean = new Conversation();
                conversationBean.setFrom(chatJson.optInt("from"));
                conversationBean.setConversationId(chatJson.optLong("conversationId"));
                conversationBean.setUserId(chatJson.optLong("userId"));
                conversationBean.setLawyerId(chatJson.optLong("lawyerId"));
                conversationBean.setName(chatJson.optString("name"));
                conversationBean.setHeadURL(chatJson.optString("headURL"));
                conversationBean.setContent(chatJson.optString("content"));
                conversationBean.setIsPicture(chatJson.optBoolean("isPicture"));
                conversationBean.setTime(chatJson.optString("time"));
                entityList.add(conversationBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the list, freeask and order as {"conversationList":[…],"freeask":{…},"order":{…}},
     * the shape json2EntityList reads back.
     */
    public String EntityList2Json(List<Conversation> ConversationList, Freeask freeask, Order order) {
        JSONObject jsonO = new JSONObject();
        JSONArray chatJA = new JSONArray();
        JSONObject freeaskJO = new JSONObject();
        JSONObject orderJO = new JSONObject();
        // Stays empty when a put fails, so the caller then gets an empty string.
        String dataJsonStr = "";
        try {
            freeaskJO.put("content", freeask.getContent());
            freeaskJO.put("status", freeask.getStatus());
            freeaskJO.put("freeaskId", freeask.getFreeaskId());


            orderJO.put("orderId", order.getOrderId());
            orderJO.put("status", order.getStatus());
            for (int i = 0; i < ConversationList.size(); ++i) {
                JSONObject conversationJO = new JSONObject();
                conversationJO.put("conversationId", ConversationList.get(i).getConversationId());
                conversationJO.put("from", ConversationList.get(i).getFrom());
                conversationJO.put("userId", ConversationList.get(i).getUserId());
                conversationJO.put("lawyerId", ConversationList.get(i).getLawyerId());
                conversationJO.put("name", ConversationList.get(i).getName());
                conversationJO.put("headURL", ConversationList.get(i).getHeadURL());
                conversationJO.put("content", ConversationList.get(i).getContent());
                conversationJO.put("isPicture", ConversationList.get(i).isPicture());
                conversationJO.put("time", ConversationList.get(i).getTime());

                chatJA.put(conversationJO);
            }
            jsonO.put("conversationList", chatJA);
            jsonO.put("freeask", freeaskJO);
            jsonO.put("order", orderJO);
            dataJsonStr = jsonO.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataJsonStr;
    }
}
