/*
 * Collects the parameters of one ad space request through chained calls, each returning this. List
 * values go into org.json JSONArrays that are created on the first add, so each list getter
 * returns null until something has been added. Later adds append to the same array and keep
 * duplicates. The getters hand back the stored arrays themselves, so a caller who edits one
 * changes this object.
 */
package com.ak.torch.shell.base;

import com.ak.torch.base.util.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorchAdSpace {
    public static int TYPE_1 = 1;

    public static int TYPE_2 = 2;

    public static int TYPE_3 = 3;

    public static int TYPE_4 = 4;

    private String mAdSpaceId;

    /**
     * -1 stays as the ad count when setAdNum is never called.
     */
    private int mAdNum = -1;

    private JSONArray mTestIds;

    private JSONArray mKeyWorkds;

    private String mPageChannel;

    private JSONArray mSizes;

    private JSONArray mAdInfoTypes;

    public TorchAdSpace(String adSpaceId){
        mAdSpaceId = TextUtil.normalize(adSpaceId);
    }

    public TorchAdSpace setAdNum(int adNum){
        this.mAdNum = adNum;
        return this;
    }

    /**
     * A null varargs array adds nothing and does not create the array. Repeated calls append, so
     * addTestIds(1) then addTestIds(1, 2) stores [1,1,2].
     */
    public TorchAdSpace addTestIds(int... testIds) {
        if (testIds != null) {
            if (mTestIds == null) {
                mTestIds = new JSONArray();
            }
            for (int id : testIds) {
                mTestIds.put(id);
            }

        }
        return this;
    }

    public TorchAdSpace addKeyWords(String... Words){
        if(Words != null){
            if(mKeyWorkds == null){
                mKeyWorkds = new JSONArray();
            }
            for (String word : Words){
                mKeyWorkds.put(word);
            }
        }
        return this;
    }

    public TorchAdSpace setPageChannel(String pageChannel){
        this.mPageChannel = pageChannel;
        return this;
    }

    /**
     * Each call appends one object, so addSize(640, 100) adds {"w":640,"h":100} and the array
     * keeps every size in call order. The sizes array is created before the puts, so it exists
     * even if a put throws and nothing is appended.
     */
    public TorchAdSpace addSize(int width,int height){
        if(mSizes == null){
            mSizes = new JSONArray();
        }
        JSONObject size = new JSONObject();
        try {
            size.put("w",width);
            size.put("h",height);
            mSizes.put(size);
        }catch (JSONException e){

        }
        return this;
    }

    public String getAdSpaceId(){
        return this.mAdSpaceId;
    }

    public int getAdNum(){
        return this.mAdNum;
    }

    public JSONArray getTestIds(){
        return this.mTestIds;
    }

    public JSONArray getKeyWords(){
        return this.mKeyWorkds;
    }

    public String getPageChannel(){
        return this.mPageChannel;
    }

    public JSONArray getSizes(){
        return this.mSizes;
    }

    public JSONArray getAdInfoTypes() {
        return mAdInfoTypes;
    }

    /**
     * Works like addTestIds: null adds nothing, and values are appended in order with duplicates
     * kept.
     */
    public TorchAdSpace addAdInfoTypes(int... types) {
        if (types != null) {
            if (mAdInfoTypes == null) {
                mAdInfoTypes = new JSONArray();
            }
            for (int type : types) {
                mAdInfoTypes.put(type);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return "TorchAdSpace{" +
                "mAdSpaceId='" + mAdSpaceId + '\'' +
                ", mAdNum=" + mAdNum +
                ", mTestIds=" + mTestIds +
                ", mKeyWorkds=" + mKeyWorkds +
                ", mPageChannel='" + mPageChannel + '\'' +
                ", mSizes=" + mSizes +
                ", mAdInfoTypes=" + mAdInfoTypes +
                '}';
    }
}
