/*
 * Extracts two fields from a text of the form key={value};key={value}. Each value is read once in
 * the constructor and kept unchanged.
 */
package com.zalvorix.earlysummer.uitls;

/** The answer of Alipay's PayTask.pay, read from its form: resultStatus={9000};memo={...};result={...}. */
public class PayResult {

    private final String resultStatus;
    private final String result;

    public PayResult(String rawResult) {
        resultStatus = value(rawResult, "resultStatus");
        result = value(rawResult, "result");
    }

    /**
     * For "resultStatus={9000};memo={};result={abc}" and key "result", the search for "result={"
     * skips "resultStatus" because "S" follows there, and finds the last field. No "};" follows
     * that field, so the last '}' ends it, giving "abc". A missing key or null text gives null.
     */
    private static String value(String raw, String key) {
        int start = raw == null ? -1 : raw.indexOf(key + "={");
        if (start < 0) {
            return null;
        }
        start += key.length() + 2;
        int end = raw.indexOf("};", start);
        return raw.substring(start, end < 0 ? raw.lastIndexOf('}') : end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
