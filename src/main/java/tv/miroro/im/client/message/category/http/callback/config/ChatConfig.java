package tv.miroro.im.client.message.category.http.callback.config;

/**
 * One chat setting: its type (ChatConfigConstant) and its value as text.
 */
public class ChatConfig {

    private int type = 0;
    private String value = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ChatConfig{type=" + type + ", value='" + value + "'}";
    }
}
