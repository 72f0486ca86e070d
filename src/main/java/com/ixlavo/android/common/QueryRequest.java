package com.ixlavo.android.common;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A query data structure to retrieve data from server
 */
public class QueryRequest {
    private String dir;
    private String groupBy;
    private String groupDir;
    private int limit = -1;
    private int start = -1;
    private String sort;
    private String search;
    private long parentId = 0;

    private Map<String, Object> params;

    /**
     * The direction of the query
     * (Possible values: ASC, DESC.)
     */
    public void setDir(String dir) {
        this.dir = dir;
    }

    /**
     * The group field of the data to be queried.
     * (Optional value)
     */
    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    /**
     * The direction of the group query
     * (Possible values: ASC, DESC.)
     */
    public void setGroupDir(String groupDir) {
        this.groupDir = groupDir;
    }

    /**
     * Queried records limit.<br>
     * (Optional value, The default is -1, and it means that there is no limit)
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * The number of the first record to be queried.<br>
     * (Optional value, The default is -1, and it means query from first of the records)
     */
    public void setStart(int start) {
        this.start = start;
    }

    /**
     * The sort field of the data to be queried.<br>
     * (Optional value)
     */
    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * The key word used to search from database.<br>
     * (Optional value)
     */
    public void setSearch(String search) {
        this.search = search;
    }

    /**
     * The id of data where we will to retrieve data from it<br>
     * (Optional value, default is 0)
     */
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Custom parameters<br>
     * (Optional value)
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String toJSON(){
        JSONObject jsonObject = new JSONObject();
        try {
            if(start != -1){
                jsonObject.put("start", start);
            }
            if(limit != -1){
                jsonObject.put("limit", limit);
            }
            if(dir != null){
                jsonObject.put("dir", dir);
            }
            if(groupBy != null){
                jsonObject.put("groupBy", groupBy);
            }
            if(groupDir != null){
                jsonObject.put("groupDir", groupDir);
            }
            if(sort != null){
                jsonObject.put("sort", sort);
            }
            if(search != null){
                jsonObject.put("search", search);
            }
            if(parentId != 0){
                jsonObject.put("parentId", parentId);
            }
            if(params != null){
                JSONObject jsonParam = new JSONObject();
                for(Map.Entry<String , Object> param : this.params.entrySet()){
                    jsonParam.put(param.getKey(), param.getValue());
                }
                jsonObject.put("params", jsonParam);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String toString() {
        return "{" +
                "dir:\"" + dir + '\"' +
                ", groupBy='" + groupBy + '\'' +
                ", groupDir='" + groupDir + '\'' +
                ", limit=" + limit +
                ", start=" + start +
                ", sort='" + sort + '\'' +
                ", search='" + search + '\'' +
                ", parentId=" + parentId +
                ", params=" + params +
                '}';
    }
}
