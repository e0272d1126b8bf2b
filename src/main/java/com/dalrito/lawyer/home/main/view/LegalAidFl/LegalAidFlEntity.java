package com.dalrito.lawyer.home.main.view.LegalAidFl;

/**
 * One entry of the cached ad list ("adList"), shown by LegalAidFlView.
 */
public class LegalAidFlEntity {
    private String adId;
    private String content;
    private String picURL;
    private String innerPicUrl;

    public LegalAidFlEntity(String adId, String content, String picURL, String innerPicUrl) {
        this.adId = adId;
        this.content = content;
        this.picURL = picURL;
        this.innerPicUrl = innerPicUrl;
    }

    public String getContent() {
        return content;
    }

    public String getPicURL() {
        return picURL;
    }
}
