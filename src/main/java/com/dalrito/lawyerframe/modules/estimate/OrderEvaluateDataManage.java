/*
 * Keeps the last order evaluation read from a reply. saveData hands the reply to parserJson, which
 * resets the text, user and scores and then fills them from orderEvaluate. The getters return the
 * objects of the last parse. Each parse puts new objects in place, so a reference taken before a
 * later saveData still shows the older evaluation.
 */
package com.dalrito.lawyerframe.modules.estimate;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the order evaluation last fetched (the orderEvaluate reply), for UserEstimateViewActivity
 * to show.
 */
public class OrderEvaluateDataManage {
    private String commentStr = "";
    private User user = new User();
    private ArrayList<Comment> comments = new ArrayList<Comment>();

    private static OrderEvaluateDataManage ourInstance;

    public static OrderEvaluateDataManage getInstance() {
        if (ourInstance == null) {
            synchronized (OrderEvaluateDataManage.class) {
                if (ourInstance == null) {
                    ourInstance = new OrderEvaluateDataManage();
                }
            }
        }
        return ourInstance;
    }

    private OrderEvaluateDataManage() {
    }

    /**
     * The context is not used and nothing is written to storage, so the data lasts only while the
     * process runs.
     */
    public void saveData(Context context, String result) {
        parserJson(result);
    }

    /**
     * A reply that cannot be read leaves an empty evaluation: no text, an empty user, no scores.
     */
    private void parserJson(String result) {
        // Reset before parsing, so nothing from an earlier reply survives a reply that lacks a
        // part or fails to parse.
        commentStr = "";
        user = new User();
        comments = new ArrayList<Comment>();
        try {
            JSONObject orderEvaluate = new JSONObject(result).optJSONObject("orderEvaluate");
            if (orderEvaluate == null) {
                // Returning here keeps the empty values just set.
                return;
            }
            commentStr = orderEvaluate.optString("commentStr");
            JSONObject userObj = orderEvaluate.optJSONObject("user");
            if (userObj != null) {
                // Absent fields become empty strings, which match the defaults in User.
                user.name = userObj.optString("name");
                user.phoneNo = userObj.optString("phoneNo");
                user.headURL = userObj.optString("headURL");
            }
            JSONArray commentList = orderEvaluate.optJSONArray("commentList");
            if (commentList != null) {
                for (int i = 0; i < commentList.length(); i++) {
                    // A non-object element throws and ends the loop, and the scores read before it
                    // are kept. For example, [{"commentType":1,"score":4}] gives one Comment with
                    // type 1 and score 4. Missing values give 0.
                    JSONObject ob = commentList.getJSONObject(i);
                    Comment comment = new Comment();
                    comment.commentType = ob.optInt("commentType");
                    comment.score = ob.optInt("score");
                    comments.add(comment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCommentStr() {
        return commentStr;
    }

    public User getUser() {
        return user;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    /**
     * One score: commentType 1 total, 2 capability, 3 service; score 0..5.
     */
    public static class Comment {
        private int commentType;
        private int score;

        public int getCommentType() {
            return commentType;
        }

        public int getScore() {
            return score;
        }
    }

    /**
     * The user who evaluated the order.
     */
    public static class User {
        /**
         * Empty rather than null, so every field can be shown without a null check even when the
         * reply has no user.
         */
        private String name = "";
        private String phoneNo = "";
        private String headURL = "";

        public String getName() {
            return name;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public String getHeadURL() {
            return headURL;
        }
    }
}
