/*
 * A Robolectric test opens Person_fwxy with a title and a "mark" extra for each page. It checks
 * that the title is shown and that the WebView's HTML holds that page's heading.
 */
package com.zalvorix.earlysummer.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Person_fwxyTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * The mark is passed through unchanged and selects which page content is loaded. The returned
     * HTML is whatever the activity last passed to loadDataWithBaseURL.
     */
    private String page(String title, String mark) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Person_fwxy.class);
        intent.putExtra("title", title);
        intent.putExtra("mark", mark);
        Person_fwxy activity = Robolectric.buildActivity(Person_fwxy.class, intent).setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_introduction));
        // The content arrives asynchronously, so the test polls until the shadow WebView has
        // recorded a loadDataWithBaseURL call.
        Backend.waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void readsTheServiceAgreementAndThePrivacyPolicy() throws Exception {
        assertTrue(page("服务协议", "serviceAgreemen").contains("<h3>服务协议</h3>"));
        assertTrue(page("隐私政策", "privacyPolicy").contains("<h3>隐私政策</h3>"));
    }
}
