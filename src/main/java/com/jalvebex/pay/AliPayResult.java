package com.jalvebex.pay;

/** An Alipay result string, "resultStatus={..};memo={..};result={..}", split into its fields. */
public class AliPayResult {
    public String resultStatus;
    public String memo;
    public String result;

    public AliPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            int start = part.indexOf("={");
            if (start < 0 || !part.endsWith("}")) {
                continue;
            }
            String value = part.substring(start + 2, part.length() - 1);
            String key = part.substring(0, start);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("memo")) {
                memo = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }
}
