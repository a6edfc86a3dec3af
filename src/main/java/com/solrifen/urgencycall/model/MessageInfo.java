/*
 * Holds a text or voice message. Its fields are a duration, a message ID fid that can cover
 * several URLs, a file name, a thumbnail URL, a URL list and a count. The class exposes values
 * only through getters.
 */
package com.solrifen.urgencycall.model;

import com.solrifen.model.Model;

import java.util.List;

/**
 * 短信，语音留言
 */
public class MessageInfo extends Model{

    /**
     * 持续时间
     */
    private int duration;
    /**
     * 一次留言ID（语音留言中一个ID可以多个URL）
     */
    private String fid;
    /**
     * 文件名称
     */
    private String mname;
    /**
     * 图片缩略图URL
     */
    private String turl;

    private int count;

    /**
     * 短信url列表，可以包含文件
     */
    private List<String> urls;

    public int getDuration(){
        return duration;
    }

    public String getFid(){
        return fid;
    }

    public String getMname(){
        return mname;
    }

    public String getTurl(){
        return turl;
    }

    public List<String> getUrls(){
        return urls;
    }

}
