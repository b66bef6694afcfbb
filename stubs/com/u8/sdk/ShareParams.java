package com.u8.sdk;

/** Stand-in for the U8 aggregation SDK's ShareParams, written from this project's callers. */
public class ShareParams {
    private String title;
    private String titleUrl;
    private String sourceName;
    private String sourceUrl;
    private String content;
    private String url;
    private String imgUrl;
    private boolean dialogMode;
    private int notifyIcon;
    private String notifyIconText;
    private String comment;
    private int shareType;
    private int sceneType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }

    public void setNotifyIcon(int notifyIcon) {
        this.notifyIcon = notifyIcon;
    }

    public void setNotifyIconText(String notifyIconText) {
        this.notifyIconText = notifyIconText;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    @Override
    public String toString() {
        return "title=" + title + ", titleUrl=" + titleUrl + ", sourceName=" + sourceName
                + ", sourceUrl=" + sourceUrl + ", content=" + content + ", url=" + url + ", imgUrl=" + imgUrl
                + ", dialogMode=" + dialogMode + ", notifyIcon=" + notifyIcon + ", notifyIconText=" + notifyIconText
                + ", comment=" + comment + ", shareType=" + shareType + ", sceneType=" + sceneType;
    }
}
