/*
 * Checks PayResult's parsing of a payment answer of the form key={value} joined by semicolons: the
 * status and result come from their braces whatever the field order, braces inside the result are
 * kept, and an empty result reads as "".
 */
package com.zalvorix.earlysummer.uitls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PayResultTest {

    @Test
    public void readsTheStatusAndTheResultOfAlipaysAnswer() {
        PayResult paid = new PayResult("resultStatus={9000};memo={处理成功};result={{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}", paid.getResult());
        assertEquals("{\"a\":1}", new PayResult("resultStatus={8000};result={{\"a\":1}};memo={处理中}").getResult());
        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户取消};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("", cancelled.getResult());
    }

    @Test
    public void aMissingAnswerHasNoStatus() {
        assertNull(new PayResult(null).getResultStatus());
        assertNull(new PayResult("").getResultStatus());
        // A null or empty answer has no status, and an answer without a result field has a null
        // result rather than "".
        assertNull(new PayResult("memo={网络异常}").getResult());
    }
}
