/*
 * ClientInfoFetcher that builds a new ClientInfo on each call with fixed token, app key, source,
 * version and identify values.
 */
package tv.miroro.im.client.dummy;

import tv.miroro.im.client.ClientInfo;
import tv.miroro.im.client.ClientInfoFetcher;

public class DummyClientInfoFetcher implements ClientInfoFetcher {
    @Override
    public ClientInfo get() {
        ClientInfo clientInfo=new ClientInfo();
        clientInfo.setToken("YOUR_TOKEN");
        clientInfo.setAppKey("CSAndroid");
        clientInfo.setAppSource("测试渠道505");
        clientInfo.setAppVersion("测试版本6.0.1.2");
        clientInfo.setIdentify("1212");
        return clientInfo;
    }
}
