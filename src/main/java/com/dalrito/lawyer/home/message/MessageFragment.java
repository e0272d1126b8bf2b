/*
 * Shows the logged-in lawyer's chat list in a pull-to-refresh list, fetching pages from
 * Protocol.MESSAGE_MODULE_LIST_LAWYER through baseActivity.doRequestJson into mData, the list
 * handed to the adapter. onCreateView reads the "isOrder" extra before anything else, because
 * initData and every request depend on it. initData then seeds mData from locally saved JSON
 * (message-list mode only) and requests page 1. Each response goes through onRequestResult, which
 * replaces mData on refresh or appends on load-more, advances page, and in message-list mode saves
 * the list with EntityList2Json so json2EntityList can read it back next time. mHandler and the
 * registered MessageObserver redraw the adapter after changes.
 */
package com.dalrito.lawyer.home.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrito.lawyer.R;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.modules.mainpage.MyFragment;
import com.dalrito.lawyerframe.modules.message.MessageDataManager;
import com.dalrito.lawyerframe.modules.message.entity.MessageChat;
import com.dalrito.lawyerframe.modules.message.entity.MessageLawyer;
import com.dalrito.lawyerframe.modules.message.entity.MessageUser;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.push.MessageObserver;
import com.dalrito.lawyerframe.view.pullview.IPullView;
import com.dalrito.lawyerframe.view.pullview.OnLoadMoreListener;
import com.dalrito.lawyerframe.view.pullview.OnRefreshListener;
import com.dalrito.lawyerframe.view.pullview.PullListView;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends MyFragment {
    private View view;

    private PullListView mListView;
    private MyTitle mTitle;

    private ViewGroup empty_layout;

    private LawyerMsgMainListAdapter mAdapter;
    /**
     * Request codes matched in onActivityResult: TO_CONVERSATION reloads page 1, and TO_ESTIMATE
     * updates one row locally.
     */
    public static final int TO_ESTIMATE = 1;
    public static final int TO_CONVERSATION = 2;

    /**
     * Values for msg.what that onRequestResult sends to mHandler.
     */
    private static final int STATE_REFRESH = 0;// 下拉刷新
    private static final int STATE_MORE = 1;// 加载更多

    private String lawyerId;

    /**
     * Next page a load-more asks for. A non-empty refresh sets it to 2 and each non-empty
     * load-more adds 1, so a refresh followed by two successful load-mores leaves it at 4.
     */
    private int page = 1;// 页数
    /**
     * Page size sent with every request.
     */
    private int size = 20;

    /**
     * Lawyer id seen at the last onResume, compared with the current one to detect a different
     * login.
     */
    private String preLawyerId;
    /**
     * Server's hasMore from the last response, false when the key is absent, passed to
     * loadMoreCompleted.
     */
    private boolean hasMore;
    /**
     * Changed in place with clear and addAll and never reassigned once created, since it is the
     * list handed to the adapter.
     */
    private List<MessageChat> mData;
    private boolean isFromOrderDetail = false;// 区分从订单详情过来的，以及消息列表进入的(使两个界面的数据列表分开不相互影响)

    /**
     * The observer is registered here, before onCreateView has built any adapter.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerObserver();
    }

    private void registerObserver() {
        baseActivity.registerObserver(new MessageObserver() {
            @Override
            public void update() {
                // mAdapter is null until initData runs, so an update that arrives earlier is
                // ignored.
                if (mAdapter!=null)
                    mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The same extra decides order mode (type=1 in requests, no local save) and must be read
        // before initData.
        boolean isOrder = getActivity().getIntent().getBooleanExtra("isOrder", false);
        if (isOrder) {
            isFromOrderDetail = true;
        } else {
            isFromOrderDetail = false;
        }
        View view = inflater.inflate(R.layout.message_fragment, null);
        mTitle = (MyTitle) view.findViewById(R.id.title);
        mListView = (PullListView) view.findViewById(R.id.list_message);
        mListView.setLoadMode(IPullView.LoadMode.PULL_TO_LOAD);
        mListView.setHeaderLabelVisibility(View.GONE);
        // Seeds the header's last-refresh label with yesterday's date in the pull_view_date_format
        // pattern.
        mListView.setLastRefreshTime(MyUtils
                .getYesterdayDate(getString(R.string.pull_view_date_format)));
        mListView.setEnableOverScroll(true);
        empty_layout = (ViewGroup) view.findViewById(R.id.empty_layout);
        // Listeners are attached before initData starts the first request, so its completion calls
        // reach a fully set-up list.
        setMyListViewListener();
        initData();
        setTitleNaviView();
        return view;
    }

    /**
     * Returns a new fragment with no arguments on each call; MessagePage keeps the one it gets.
     */
    public static MyFragment getInstance() {
        return new MessageFragment();
    }

    /**
     * 标题栏布局
     */
    private void setTitleNaviView() {
        // Reads the same "isOrder" extra as onCreateView, so the title matches the mode.
        boolean isOrder = getActivity().getIntent().getBooleanExtra("isOrder", false);
        if (isOrder) {
            mTitle.setTitleName("图文咨询订单");
        } else {
            mTitle.setTitleName("消息");
        }
        // Only a MessageActivity host gets a back button here, and it finishes that activity.
        if (getActivity() instanceof MessageActivity) {
            mTitle.setBackButton(-1,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getActivity().finish();
                        }
                    });
        }
    }

    private void initData() {
        // Read from shared preferences on every call, so a new login is picked up.
        lawyerId = Mysharedperferences.getIinstance().getLawyerId(
                getActivity().getApplicationContext());
        // mData is kept while this fragment instance lives, so the saved rows are loaded only the
        // first time the view is built.
        if (mData == null) {
            mData = new ArrayList<MessageChat>();
            if (!isFromOrderDetail) {
                json2EntityList(mData, MessageDataManager.getInstance().getLaywerMessageListData(getActivity()));
            }
        }
        mAdapter = new LawyerMsgMainListAdapter(getActivity(), mData, baseActivity, this);
        mListView.setAdapter(mAdapter);
        // The wait dialog shows only when no saved rows are on screen; onRequestResult or
        // onErrResponse hides it.
        if (mData.size() == 0) {
            baseActivity.showWaitDialog();
        }
        // Always requested as a refresh of page 1, whose non-empty result replaces the saved rows
        // and sets page to 2.
        getMessageList(lawyerId, 1, size, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        lawyerId = Mysharedperferences.getIinstance().getLawyerId(
                getActivity().getApplicationContext());
        // If a different lawyer logged in between resumes, the previous lawyer's rows are dropped,
        // and the next refresh or load-more asks for the new lawyer's.
        // On the first resume preLawyerId is null, so nothing is cleared.
        if (preLawyerId != null && !preLawyerId.equals(lawyerId)) {
            if (mData != null && mAdapter != null) {
                mData.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
        preLawyerId = lawyerId;
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment. A refresh with no adapter yet builds one here, with the application
     * context.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case STATE_REFRESH:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter = new LawyerMsgMainListAdapter(getActivity()
                                .getApplicationContext(), mData, (BaseActivity) getActivity(), MessageFragment.this);
                        mListView.setAdapter(mAdapter);
                    }
                    break;
                case STATE_MORE:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 更新界面空视图显示
     */
    private void updateResultView() {
        // The list stays visible in both cases; only the empty layout toggles, shown when mData is
        // null or has no rows.
        if (mData == null || mData.size() == 0) {
            mListView.setVisibility(View.VISIBLE);
            empty_layout.setVisibility(View.VISIBLE);
        } else {

            mListView.setVisibility(View.VISIBLE);
            empty_layout.setVisibility(View.GONE);
        }
    }

    private void setMyListViewListener() {
        mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down resets page to 1 and replaces the list; load-more reuses page as
                // onRequestResult last advanced it.
                page = 1;
                getMessageList(lawyerId, page, size, true);
            }
        });
        mListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getMessageList(lawyerId, page, size, false);
            }
        });
    }

    /**
     * The parameters shadow the fields of the same names. Page 2 and size 20 give
     * "?page=2&size=20&lawyerId=" plus the id after the protocol URL, with "&type=1" added in
     * order mode. isUpdate is passed through to the callback to choose replace or append.
     */
    private void getMessageList(String lawyerId, int page, int size, boolean isUpdate) {
        String url = "";
        if (isFromOrderDetail) {
            url = Protocol.MESSAGE_MODULE_LIST_LAWYER + "?page=" + page + "&size="
                    + size + "&lawyerId=" + lawyerId + "&type=1";
        } else {
            url = Protocol.MESSAGE_MODULE_LIST_LAWYER + "?page=" + page + "&size="
                    + size + "&lawyerId=" + lawyerId;
        }
        baseActivity.doRequestJson(url, getRequestResult(isUpdate));
    }

    /**
     * Both spinners are stopped before parsing, so a failed parse still ends them;
     * loadMoreCompleted(true) here is repeated below with the server's hasMore once a non-empty
     * page arrives.
     */
    private void onRequestResult(String str, boolean isUpdate) {
        baseActivity.hideWaitDialog();
        mListView.refreshCompleted();
        mListView.loadMoreCompleted(true);
        try {
            Gson gson = new Gson();
            JSONObject myJsonObject = new JSONObject(str);
            // A response without "chatList" throws JSONException here, so mData is left untouched,
            // and the finally block still updates the empty view.
            String chatList = myJsonObject.getString("chatList");
            hasMore = myJsonObject.optBoolean("hasMore");
            final List<MessageChat> data = gson.fromJson(chatList,
                    new TypeToken<List<MessageChat>>() {
                    }.getType());// 获取消息列表数据
            if (data.size() > 0) {
                if (isUpdate) {
                    // A refresh loaded page 1, so the next load-more asks for page 2.
                    page = 2;// 刷新后页数变为2
                    mData.clear();
                    mData.addAll(data);
                    mHandler.sendEmptyMessage(STATE_REFRESH);
                } else {
                    page++;
                    mData.addAll(data);
                    mHandler.sendEmptyMessage(STATE_MORE);
                }
                mListView.loadMoreCompleted(hasMore);
                // getActivity() is null when the fragment is not attached, and the save is skipped
                // then; order-mode lists are never saved.
                if (getActivity() != null && !isFromOrderDetail)
                    MessageDataManager
                            .getInstance()
                            .setLawyerMessageListData(
                                    getActivity().getApplicationContext(),
                                    EntityList2Json(mData));
            } else if (data.size() == 0 && isUpdate) {
                // An empty load-more leaves the list as it is. An empty refresh clears it only
                // when err.code is 0, and a missing code or "err" also reads as 0.
                JSONObject jsonObject = new JSONObject(str);
                JSONObject errObj = jsonObject.optJSONObject("err");
                int code = errObj != null ? errObj.optInt("code") : 0;
                if (code == 0) {
                    if (getActivity() != null) {
                        mData.clear();
                        mData.addAll(data);
                        if (getActivity() != null && !isFromOrderDetail)
                            MessageDataManager
                                    .getInstance()
                                    .setLawyerMessageListData(
                                            getActivity().getApplicationContext(),
                                            EntityList2Json(mData));
                        mHandler.sendEmptyMessage(STATE_REFRESH);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs after every outcome, including a parse failure, so the empty layout matches
            // mData.
            updateResultView();
        }
    }

    /**
     * One callback per request, so replace or append follows the request that started it. An error
     * carrying a body is parsed like a success, and its chatList and err.code decide the outcome.
     */
    private BaseFunctionActivity.RequestResult getRequestResult(final boolean isUpdate) {
        return new BaseFunctionActivity.RequestResult() {

            @Override
            public void onResponse(String str) {
                onRequestResult(str, isUpdate);
            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
                // With no body, only the dialog and spinners are stopped; mData and page stay as
                // they were.
                if (MyUtils.isEmpty(json)) {
                    baseActivity.hideWaitDialog();
                    mListView.refreshCompleted();
                    mListView.loadMoreCompleted(true);
                    updateResultView();
                } else {
                    onRequestResult(json, isUpdate);
                }
            }
        };
    }

    /**
     * 将本地json数据转换为实体类
     *
     * @param data
     * @param jsonStr
     */
    private void json2EntityList(List<MessageChat> data, String jsonStr) {
        // This reads the format EntityList2Json writes. Missing fields become 0 or "", and a
        // missing user or lawyer an empty one. On a JSONException, the rows added before the
        // failure stay in data.
        JSONArray chatArray;
        try {
            JSONObject json = new JSONObject(jsonStr);
            chatArray = json.optJSONArray("chatList");
            for (int i = 0; i < chatArray.length(); i++) {
                MessageChat chat = new MessageChat();
                JSONObject messagejson = chatArray.optJSONObject(i);
                chat.setChatId(messagejson.optLong("chatId"));
                chat.setOrderId(messagejson.optLong("orderId"));
                chat.setOrderNo(messagejson.optString("orderNo"));
                chat.setStatus(messagejson.optInt("status"));
                chat.setLastWord(messagejson.optString("lastWord"));
                chat.setLastWordTime(messagejson.optString("lastWordTime"));
                chat.setFreeaskId(messagejson.optLong("freeaskId"));
                chat.setType(messagejson.optInt("type"));
                JSONObject userObj = new JSONObject();
                if (messagejson.optJSONObject("user") != null) userObj = messagejson.optJSONObject("user");//用户
                JSONObject lawyerObj = new JSONObject();// 咨询师
                if (messagejson.optJSONObject("lawyer") != null) lawyerObj = messagejson.optJSONObject("lawyer");
                MessageLawyer mLawyer = new MessageLawyer();// 咨询师
                MessageUser mUser = new MessageUser();
                mUser.setHeadURL(userObj.optString("headURL"));
                mUser.setUserId(userObj.optLong("userId"));
                mUser.setName(userObj.optString("name"));
                mLawyer.setHeadURL(lawyerObj.optString("headURL"));
                mLawyer.setLawyerId(lawyerObj.optLong("lawyerId"));
                mLawyer.setName(lawyerObj.optString("name"));
                chat.setLawyer(mLawyer);
                chat.setUser(mUser);
                if (chat != null) {
                    data.add(chat);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将实体类数据转换为json字符串
     *
     * @param mData
     * @return json字符串，出错时为空字符串
     */
    public String EntityList2Json(List<MessageChat> mData) {
        // Writes {"chatList":[...]} with the keys json2EntityList reads. user and lawyer are
        // written only when not null and read back as empty objects. org.json's put drops a key
        // whose value is null, so a null orderNo comes back as "".
        JSONArray jsonarray = null;
        JSONObject jsonObj = null;
        JSONObject object = null;
        String str = "";
        try {
            jsonarray = new JSONArray();
            object = new JSONObject();
            for (int i = 0; i < mData.size(); i++) {
                jsonObj = new JSONObject(); // jsonObj获取每一个item对象

                jsonObj.put("chatId", mData.get(i).getChatId());
                jsonObj.put("orderId", mData.get(i).getOrderId());
                jsonObj.put("orderNo", mData.get(i).getOrderNo());
                jsonObj.put("status", mData.get(i).getStatus());
                jsonObj.put("lastWord", mData.get(i).getLastWord());
                jsonObj.put("lastWordTime", mData.get(i).getLastWordTime());
                jsonObj.put("freeaskId", mData.get(i).getFreeaskId());
                jsonObj.put("type", mData.get(i).getType());
                if (mData.get(i).getUser() != null) {
                    JSONObject user = new JSONObject();//用户类
                    user.put("name", mData.get(i).getUser().getName());
                    user.put("userId", mData.get(i).getUser().getUserId());
                    user.put("headURL", mData.get(i).getUser().getHeadURL());
                    jsonObj.put("user", user);
                }
                if (mData.get(i).getLawyer() != null) {
                    JSONObject lawer = new JSONObject();// 咨询师类
                    lawer.put("name", mData.get(i).getLawyer().getName());
                    lawer.put("lawyerId", mData.get(i).getLawyer().getLawyerId());
                    lawer.put("headURL", mData.get(i).getLawyer().getHeadURL());
                    jsonObj.put("lawyer", lawer);
                }
                jsonarray.put(jsonObj); // 添加到整个json数组中
            }

            object.put("chatList", jsonarray); // 总json就创建好了
            str = object.toString(); // 转化为字符串
        } catch (JSONException e) {
            e.printStackTrace();
            str = "";
        }
        return str;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK change nothing here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MessageFragment.TO_CONVERSATION:
                    // Reloads page 1 like a pull-down but leaves the page field alone; a non-empty
                    // result sets it to 2 anyway.
                    getMessageList(lawyerId, 1, size, true);
                    break;
                case MessageFragment.TO_ESTIMATE:
                    // The row at the adapter's estimate position is set to status 3 and redrawn
                    // locally; no request is sent.
                    int estimatePos = mAdapter.getEstimatePosition();
                    MessageChat estimateItem = mAdapter.getItem(estimatePos);
                    estimateItem.setStatus(3);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

} // end of class
