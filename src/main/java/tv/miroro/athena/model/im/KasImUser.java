package tv.miroro.athena.model.im;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat party: id, name, avatar and gender. toBaseJson is what the message table stores in
 * mfrom/mto; KasImContact.fromJson reads it back.
 */
public class KasImUser implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mId;
    public String mName = "";
    public String mImage = "";
    public String mGender = "";

    public KasImUser(String id) {
        this.mId = id;
    }

    public JSONObject toBaseJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", mId);
        json.put("name", mName);
        json.put("image", mImage);
        json.put("gender", mGender);
        return json;
    }
}
