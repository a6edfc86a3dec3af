/*
 * One page of Call records, with the total count and a last-page flag. Expose(serialize=false)
 * lets Gson read these fields but not write them when Gson is set to honour Expose annotations.
 */
package com.solrifen.urgencycall.model;

import com.google.gson.annotations.Expose;
import com.solrifen.dao.Call;
import com.solrifen.model.Model;

import java.util.List;

/**
 * 报警数据
 */
public class CallModelList extends Model{

    //是否最后一页
    @Expose(serialize=false)
    private boolean lastpage;

    //报警数量
    @Expose(serialize=false)
    private int total;

    //报警数据列表
    @Expose(serialize=false)
    private List<Call> items;

    public List<Call> getItems(){
        return items;
    }

    public int getTotal(){
        return total;
    }

    public boolean isLastpage(){
        return lastpage;
    }
}
