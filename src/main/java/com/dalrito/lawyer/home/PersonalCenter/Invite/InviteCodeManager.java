/*
 * Process-wide store and JSON parser for the invite feature, reached through getInstance by all
 * three invite screens. setJson parses the summary response into an InviteCodeEntity,
 * setInviteList parses one page of invitees into a list, and setDoc extracts the bind-screen text.
 * The activities read each of these back through getters after the matching request succeeds.
 * Before any summary is parsed, the entity getters other than isUseInviteCode fall back to empty
 * text or zero. Parsing uses org.json opt lookups, so absent keys become defaults rather than
 * errors.
 */
package com.dalrito.lawyer.home.PersonalCenter.Invite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteCodeManager {

    /**
     * Created lazily on the first getInstance call; the second null check inside the lock stops
     * two threads that both saw null from each creating an instance.
     */
    private static InviteCodeManager manager;
    private InviteCodeEntity inviteCodeEntity;
    /**
     * Replaced, not appended to, by every analysis2List call, so it holds only the most recently
     * parsed page.
     */
    private List<InviteHistoryEntity.InviteeListEntity> list;
    private String doc;

    public static InviteCodeManager getInstance(){
        if(manager == null){
            synchronized(InviteCodeManager.class){
                if(manager ==null){
                    manager = new InviteCodeManager();
                }
            }
        }
        return manager;
    }
    //判断是都使用过邀请码
    public boolean isUseInviteCode(){
        // After a summary that failed to parse this reads false, since analysisJson creates the
        // entity before parsing.
        return inviteCodeEntity.isIsUseInviteCode();
    }
    public void setInviteList(String json){

        list = analysis2List(json);
    }
    //解析
    public List<InviteHistoryEntity.InviteeListEntity> analysis2List(String json){
        // Assigns the new list to the field as well as returning it, so a call from the list
        // screen also replaces what getFriendList returns.
        list = new ArrayList<InviteHistoryEntity.InviteeListEntity>();

        try {
            JSONObject root = new JSONObject(json);
            // getJSONArray throws when inviteeList is missing or is not an array; the catch then
            // returns the empty list, which InviteActivity treats as no invitees.
            JSONArray array = root.getJSONArray("inviteeList");
            for(int i=0;i<array.length();i++){
                JSONObject obj = array.optJSONObject(i);
                String name = obj.optString("name");
                String time =obj.optString("date");
                // type defaults to 0, and name and date default to empty text; money has no
                // default given, so an absent value parses as NaN.
                int type = obj.optInt("type", 0);
                double money = obj.optDouble("money");
                InviteHistoryEntity historyEntity = new InviteHistoryEntity();
                // InviteeListEntity is an inner class, so each row needs an enclosing
                // InviteHistoryEntity instance, made here only to host it.
                InviteHistoryEntity.InviteeListEntity histories = historyEntity.new InviteeListEntity();
                histories.setMoney(money);
                histories.setName(name);
                histories.setTime(time);
                histories.setType(type);
                if(histories!=null)
                    list.add(histories);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<InviteHistoryEntity.InviteeListEntity> getFriendList(){

        return list;
    }
    //列表是否还有更多
    public boolean hasMore(String json){
        boolean hasMore = false;
        try {
            JSONObject root = new JSONObject(json);
            hasMore = root.optBoolean("hasMore");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasMore;
    }

    public void setDoc(String json){
        doc = analyzeDoc(json);
    }

    public String getDoc(){
        return doc;
    }

    /**
     * Returns empty text if doc is absent or the response does not parse, so the bind screen then
     * shows an empty description.
     */
    public String analyzeDoc(String json){
        String doc = "";
        try {
            JSONObject obj = new JSONObject(json);
            doc = obj.optString("doc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return doc;
    }

    public void setJson(String json){
        analysisJson(json);
    }


    //解析获得InviteCodeEntity
    private void analysisJson(String json){
        try {
            // The new entity replaces the old one before parsing, so on a JSONException the
            // manager keeps an entity with default fields (null code, false used-flag, zero count
            // and money), not the previous summary.
            inviteCodeEntity = new InviteCodeEntity();
            JSONObject obj = new JSONObject(json);
            String inviteCode = obj.optString("inviteCode");
            boolean isUseInviteCode = obj.optBoolean("isUseInviteCode");
            String doc = obj.optString("doc");
            // Absent keys give 0 for inviteCount, false for isUseInviteCode, empty text for the
            // strings and NaN for inviteMoney.
            int inviteCount = obj.optInt("inviteCount");
            double inviteMoney = obj.optDouble("inviteMoney");
            inviteCodeEntity.setInviteCode(inviteCode);
            inviteCodeEntity.setDoc(doc);
            inviteCodeEntity.setInviteCount(inviteCount);
            inviteCodeEntity.setInviteMoney(inviteMoney);
            inviteCodeEntity.setIsUseInviteCode(isUseInviteCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //获取邀请的好友数量
    public int getInviteCount(){
        return inviteCodeEntity!=null?inviteCodeEntity.getInviteCount():0;
    }
    //获得 邀请好友的描述
    public String getDesc(){
        return inviteCodeEntity!=null?inviteCodeEntity.getDoc():"";
    }
    //获得邀请的现金金额
    public Double getInviteMoney(){
        // The int 0 in the conditional is widened to double and boxed, so with no entity this
        // returns 0.0, which shows as 0.0 when concatenated into text.
        return inviteCodeEntity!=null?inviteCodeEntity.getInviteMoney():0;
    }
    //获得邀请码
    public String getInviteCode(){
        return inviteCodeEntity!=null?inviteCodeEntity.getInviteCode():"";
    }

    /**
     * Non-static inner class holding the parsed summary; analysisJson fills every field except
     * err.
     */
    public class InviteCodeEntity {

        private String inviteCode;

        private boolean isUseInviteCode;

        private String doc;

        private int inviteCount;

        private double inviteMoney;

        private ErrEntity err;

        public void setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        public void setIsUseInviteCode(boolean isUseInviteCode) {
            this.isUseInviteCode = isUseInviteCode;
        }

        public void setDoc(String doc) {
            this.doc = doc;
        }

        public void setInviteCount(int inviteCount) {
            this.inviteCount = inviteCount;
        }

        public void setInviteMoney(double inviteMoney) {
            this.inviteMoney = inviteMoney;
        }

        public void setErr(ErrEntity err) {
            this.err = err;
        }

        public double getInviteMoney() {
            return inviteMoney;
        }

        public boolean isIsUseInviteCode() {
            return isUseInviteCode;
        }

        public int getInviteCount() {
            return inviteCount;
        }

        public String getDoc() {
            return doc;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public ErrEntity getErr() {
            return err;
        }

        public class ErrEntity {
            private String eventId;

            private int code;

            private String msg;

            public void setEventId(String eventId) {
                this.eventId = eventId;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public String getEventId() {
                return eventId;
            }

            public int getCode() {
                return code;
            }

            public String getMsg() {
                return msg;
            }
        }
    }



    /**
     * Holds a page of invitee rows; analysis2List uses it only to create InviteeListEntity
     * instances and leaves its own fields unset.
     */
    public class InviteHistoryEntity {
        private boolean hasMore;
        private List<InviteeListEntity> inviteeList;
        private ErrEntity err;
        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }
        public void setInviteeList(List<InviteeListEntity> inviteeList) {
            this.inviteeList = inviteeList;
        }
        public void setErr(ErrEntity err) {
            this.err = err;
        }
        public boolean isHasMore() {
            return hasMore;
        }
        public List<InviteeListEntity> getInviteeList() {
            return inviteeList;
        }
        public ErrEntity getErr() {
            return err;
        }

        /**
         * One invitee row. time comes from the date key and type from the type key, and the list
         * adapter shows name, time and money.
         */
        public class InviteeListEntity {
            private String time;
            private String name;
            private double money;
            private int type;
            public void setTime(String time) {
                this.time = time;
            }
            public void setName(String name) {
                this.name = name;
            }
            public void setMoney(double money) {
                this.money = money;
            }
            public void setType(int type) {
                this.type = type;
            }
            public String getTime() {
                return time;
            }
            public String getName() {
                return name;
            }
            public double getMoney() {
                return money;
            }
            public int getType() {
                return type;
            }
        }

        public class ErrEntity {
            private String eventId;
            private int code;
            private String msg;
            public void setEventId(String eventId) {
                this.eventId = eventId;
            }
            public void setCode(int code) {
                this.code = code;
            }
            public void setMsg(String msg) {
                this.msg = msg;
            }
            public String getEventId() {
                return eventId;
            }
            public int getCode() {
                return code;
            }
            public String getMsg() {
                return msg;
            }
        }

    }

}
