/*
 * Response callback that reads only the "hotTopic" array of a topic reply into one flat list of
 * Topic objects, which is delivered as the data of an ApiResponseInfo carrying the server code and
 * message. Network failures and error replies are passed to the owner's notifyNetworkError and
 * parseResponse.
 */
package tv.miroro.record.network;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.datastruct.ApiResponseInfo;
import tv.miroro.record.datastruct.Topic;

class HotTopicCallback implements Callback
{
    ApiActionHandler handler;

    /**
     * Both owner and handler are plain fields with no constructor. They must be assigned before
     * the request is sent, because each callback uses owner.
     */
    ApiActionImpl owner;
    
    public void onFailure(Call call, IOException e)
    {
        owner.notifyNetworkError(handler);
    }

    public void onResponse(Call call, Response response) throws IOException
    {
    	JSONObject jObject = owner.parseResponse(handler, response, null);

        if (jObject != null)
        {
            ApiResponseInfo result = new ApiResponseInfo();
            result.message = jObject.optString("message");
            result.code = jObject.optInt("code");
            ArrayList<Topic> hotTopicList = new ArrayList<Topic>();
            result.data = hotTopicList;

            JSONObject data = jObject.optJSONObject("data");
            if (data != null) {
                JSONArray hotTopics = data.optJSONArray("hotTopic");
                if (hotTopics != null)
                {
                    final int length = hotTopics.length();
                    for (int i = 0; i < length; ++i)
                    {
                        JSONObject topicObj = hotTopics.optJSONObject(i);
                        if (topicObj != null)
                        {
                            Topic topicInfo = new Topic(topicObj.optInt("id")
                                    , topicObj.optString("icon")
                                    , topicObj.optString("title")
                                    , topicObj.optString("content")
                                    , topicObj.optInt("count"));
                            
                            hotTopicList.add(topicInfo);
                        }
                    }
                }
            }
            owner.deliverResult(handler, result);
        }
    }
}
