/*
 * Relays the outcome of a user-relation HTTP request to a GetUserRelationCallback. A success body
 * is parsed as an object envelope, and its data becomes a UserRelation only when the envelope
 * reports success. Every other outcome becomes an ErrorResponse.
 */
package tv.miroro.im.client.http.category;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.http.HttpErrorResponse;
import tv.miroro.im.client.http.HttpResultListener;
import tv.miroro.im.client.http.Response;
import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.category.relation.GetUserRelationCallback;
import tv.miroro.im.client.message.category.relation.UserRelation;
import tv.miroro.im.client.message.json.util.ResponseDeserializer;
import tv.miroro.im.client.message.json.util.UserRelationDeserializer;

final class HttpUserRelationExecutor$1 implements HttpResultListener {
    /**
     * Must be assigned before either listener method runs, because neither method checks it for
     * null.
     */
    GetUserRelationCallback callback;

    @Override
    public void onSuccessResponse(String str) {
        Response<SimpleJSONObject> response = ResponseDeserializer.deserializeObject(str);
        if (response.isSuccess()) {
            UserRelation userRelation = UserRelationDeserializer.deserialize(response.getData());
            this.callback.onSuccess(userRelation);
            return;
        }
        // A well-formed body whose envelope is not a success still ends in onError, carrying the
        // server's code and message.
        this.callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
    }

    @Override
    public void onErrorResponse(String str) {
        // A null error body yields the generic HTTP error instead of being parsed.
        if (str == null) {
            this.callback.onError(HttpErrorResponse.create());
            return;
        }
        // Error bodies are read as array envelopes, but only code and message are used, so the
        // shape of the data is irrelevant here.
        Response<SimpleJSONArray> response = ResponseDeserializer.deserializeArray(str);
        this.callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
    }
}
