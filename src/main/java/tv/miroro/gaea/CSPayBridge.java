/*
 * Declares the payment operations the pay code calls: submitting a payment, notifying a result,
 * and get and post requests answered through an HttpHandler.
 */
package tv.miroro.gaea;

import tv.miroro.gaea.http.HttpHandler;

public interface CSPayBridge {

    /**
     * Accepts every call and does nothing, so no handler passed to it is ever called back.
     */
    CSPayBridge NO_OP = new CSPayBridge() {
        @Override
        public void get(String url, HttpHandler handler, Object... obj) {

        }

        @Override
        public void post(String url, HttpHandler handler, Object... obj) {

        }

        @Override
        public void submitPayment(String sn, String password, int paymentPort, String imei, String deviceInfo) {

        }

        @Override
        public void notify(String result) {

        }
    };

    void submitPayment(String sn, String password, int paymentPort, String imei, String deviceInfo);

    void notify(String result);

    void get(String url, HttpHandler handler, Object... obj);

    void post(String url, HttpHandler handler, Object... obj);
}
