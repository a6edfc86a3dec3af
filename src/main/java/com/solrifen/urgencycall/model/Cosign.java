/*
 * Carries a uid, a type code t and a url, all set through the constructor, plus a bkt field. The
 * inner Sign holds a sign string and an integer p, which getTtl returns.
 */
package com.solrifen.urgencycall.model;

import com.google.gson.annotations.Expose;
import com.solrifen.model.Model;

public class Cosign extends Model{

    @Expose
    private String uid;

    @Expose
    private int t;

    @Expose
    private String url;

    @Expose
    private String bkt;

    public Cosign(String uid, int type, String url){
        this.uid = uid;
        this.t = type;
        this.url = url;
    }

    public class Sign extends Model{

        @Expose
        private int p;

        @Expose
        private String sign;

        public int getTtl(){
            return p;
        }

        public String getSign(){
            return sign;
        }
    }
}
