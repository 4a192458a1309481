package tv.v51.android.pay.alipay;

/**
 * The result string of Alipay's PayTask.pay, of the form
 * resultStatus={9000};memo={...};result={...}.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        for (String field : rawResult.split(";")) {
            if (field.startsWith("resultStatus=")) {
                resultStatus = valueOf(field.substring("resultStatus=".length()));
            }
        }
    }

    /** The value between the braces. */
    private static String valueOf(String value) {
        int start = value.indexOf("{");
        int end = value.lastIndexOf("}");
        return start >= 0 && end > start ? value.substring(start + 1, end) : value;
    }

    /** 9000 paid, 8000 waiting for confirmation, 6001 cancelled, 6002 network error, 4000 failed. */
    public String getResultStatus() {
        return resultStatus;
    }
}
