package com.dalrito.lawyer.home.main.view.LegalAidFl;

/**
 * One entry of the cached ad list ("adList"), shown by LegalAidFlView.
 */
public class LegalAidFlEntity {
    private String content;
    private String picURL;

    /** Only the content and the picture are shown. */
    public LegalAidFlEntity(String adId, String content, String picURL, String innerPicUrl) {
        this.content = content;
        this.picURL = picURL;
    }

    public String getContent() {
        return content;
    }

    public String getPicURL() {
        return picURL;
    }
}
