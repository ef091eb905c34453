/*
 * Robolectric tests for the withdrawal screen: choosing WeChat, Alipay or bank card, uploading a
 * payee QR code, entering an amount and confirming. Results are checked both on screen and in the
 * stub server's store. Each test starts the user with a balance of 1000.00, rank 2 and empty bank
 * details, then opens the screen through open, which waits until the arrival amount for the typed
 * sum appears. The worked fees fall with rank: 5% at rank 0, 3% at rank 2 and 1% at rank 4, while
 * the second account pays 2%. The helpers pick, pickUnreadable and gallery are package-visible.
 */
package com.zalvorix.earlysummer.ui.person;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvorix.earlysummer.Backend;
import com.zalvorix.earlysummer.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Activity_xj_txTest {

    private static final String PHONE = "13800000001";
    /**
     * Fixture image used both as the gallery result and as the expected upload bytes;
     * pickUnreadable points at a missing sibling file in the same folder.
     */
    private static final File QR = new File("stubs/data/img/qr.png").getAbsoluteFile();
    /**
     * The logged-in user's record. Tests change its balance, rank and bank info, and later
     * assertions read the server's effects from the same object.
     */
    private JsonObject user;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void logIn() {
        Backend.logIn(RuntimeEnvironment.getApplication(), PHONE);
        user = Backend.user(PHONE);
        user.addProperty("rank", 2);
        user.addProperty("balance", "1000.00");
        // Blanks all four bank fields, so no card counts as added unless a test fills one in.
        for (String key : new String[]{"bank_name", "bank_number", "bank_account", "bank_address"}) {
            user.getAsJsonObject("bank_info").addProperty(key, "");
        }
        // Clears the latest-dialog record, so the null check in the last test sees only dialogs
        // opened by that test.
        ShadowDialog.reset();
    }

    /** Opens the screen as the wallet does, and types the amount once the fee rate has come. */
    private Activity_xj_tx open(String amount, String arrives) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_xj_tx.class);
        intent.putExtra("All", user.get("balance").getAsString());
        Activity_xj_tx activity = Robolectric.buildActivity(Activity_xj_tx.class, intent).setup().get();
        EditText edit = activity.findViewById(R.id.edit_tx);
        TextView arrival = activity.findViewById(R.id.tv_dzxj);
        // The amount is typed again on every check, so the arrival recomputes each time and the
        // condition turns true once the rate is in. For example, 100 at rank 2 gives 97.0.
        Backend.waitUntil(() -> {
            edit.setText(amount);
            return arrival.getText().toString().equals(arrives);
        });
        return activity;
    }

    /** Taps the QR image, then the popup's button, and hands back what the system screen gives. */
    static Intent pick(Activity activity, int image, int button, Intent picked) throws Exception {
        // Remembers the upload count so exactly one new upload can be asserted afterwards.
        int uploads = StubServer.store.uploads.size();
        activity.findViewById(image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Feeds the result back as if the picker or camera returned OK; the screen then shows a
        // loading dialog while it uploads.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        Dialog loading = ShadowDialog.getLatestDialog();
        // That dialog closing marks the end of the upload.
        Backend.waitUntil(() -> !loading.isShowing());
        assertEquals(uploads + 1, StubServer.store.uploads.size());
        // Returns the launched intent with its request code added as an extra, so callers can
        // check the action, type and code together.
        return asked.intent.putExtra("requestCode", asked.requestCode);
    }

    /** Picks from the gallery an image whose file cannot be read: the user is told, nothing is uploaded. */
    static void pickUnreadable(Activity activity, int image) {
        int uploads = StubServer.store.uploads.size();
        activity.findViewById(image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_photo).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // A file URI that does not exist, so the read fails before any upload is attempted.
        Intent missing = new Intent().setData(Uri.fromFile(new File(QR.getParentFile(), "missing.png")));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, missing);
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        assertEquals(uploads, StubServer.store.uploads.size());
    }

    static Intent gallery() {
        return new Intent().setData(Uri.fromFile(QR));
    }

    private static void confirm(Activity activity) {
        activity.findViewById(R.id.btn_sure).performClick();
        // The screen and the dialog both use the btn_sure id. Tapping the dialog's button is what
        // sends the withdrawal request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要提现吗？", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_sure).performClick();
    }

    /**
     * Wallet entries stored under this user's uid; the newest is last.
     */
    private JsonObject lastEntry() {
        JsonArray entries = StubServer.store.data.getAsJsonObject("wallet")
                .getAsJsonArray(user.get("uid").getAsString());
        return entries.get(entries.size() - 1).getAsJsonObject();
    }

    @Test
    public void withdrawToWechatWithAnUploadedQrCode() throws Exception {
        Activity_xj_tx activity = open("100", "97.0");
        assertEquals("可提金额：1000.00", ((TextView) activity.findViewById(R.id.tv_all)).getText().toString());
        activity.findViewById(R.id.relat_wx).performClick();
        // A failed read comes first, to show it leaves no upload and does not block the next pick.
        pickUnreadable(activity, R.id.img_sc_wx);
        Intent asked = pick(activity, R.id.img_sc_wx, R.id.btn_photo, gallery());
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());
        // Uploads are named by count, so the new file is upload/N.png, where N is the count after
        // the pick.
        String upload = "upload/" + StubServer.store.uploads.size() + ".png";
        assertArrayEquals(Files.readAllBytes(QR.toPath()), StubServer.store.uploads.get(upload));

        confirm(activity);
        Backend.waitUntil(activity::isFinishing);
        assertEquals("✓ 提现申请已提交", ShadowToast.getTextOfLatestToast());
        // 1000.00 minus the 100 requested leaves 900.00; the fee of 3.00 is 3% of 100, matching
        // the 97.0 arrival shown.
        assertEquals("900.00", user.get("balance").getAsString());
        JsonObject entry = lastEntry();
        assertEquals("提现到微信", entry.get("explain").getAsString());
        assertEquals("3.00", entry.get("fee").getAsString());
        // The saved account info is the image URL under the stub server's img path.
        assertEquals("https://backend.example/img/" + upload, entry.get("account_info").getAsString());
    }

    @Test
    public void rankThreeAndAboveWithdrawToTheBankCardOnly() throws Exception {
        Backend.logIn(RuntimeEnvironment.getApplication(), "13800000005");
        user = Backend.user("13800000005");
        user.addProperty("balance", "1000.00");
        user.getAsJsonObject("bank_info").addProperty("bank_name", "中国银行");
        user.getAsJsonObject("bank_info").addProperty("bank_number", "6217000011112222");
        // For this account the fee on 100 is 2.00, so 98.0 arrives. The WeChat option is hidden
        // and the stored card number is filled in.
        Activity_xj_tx activity = open("100", "98.0");
        assertEquals(View.GONE, activity.findViewById(R.id.relat_wx).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linner_add_card).getVisibility());
        assertEquals("6217000011112222",
                ((TextView) activity.findViewById(R.id.edit_card_number)).getText().toString());

        confirm(activity);
        Backend.waitUntil(activity::isFinishing);
        assertEquals("900.00", user.get("balance").getAsString());
        assertEquals("提现到银行卡", lastEntry().get("explain").getAsString());
        assertEquals("2.00", lastEntry().get("fee").getAsString());
    }

    @Test
    public void anAmountOverTheBalanceIsRefusedByTheServer() throws Exception {
        Activity_xj_tx activity = open("100", "97.0");
        activity.findViewById(R.id.relat_zfb).performClick();
        // A camera result carries a small bitmap in the data extra instead of a URI.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Intent asked = pick(activity, R.id.img_sc, R.id.btn_camera, photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        // The camera request is launched with code 188.
        assertEquals(188, asked.getIntExtra("requestCode", 0));
        // Lowering the balance after the screen has read 1000.00 lets the client check pass, so
        // the refusal has to come back from the request. The balance stays 50.00 and the screen
        // stays open.
        user.addProperty("balance", "50.00");

        confirm(activity);
        Backend.waitUntil(() -> "! 余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("50.00", user.get("balance").getAsString());
    }

    @Test
    public void theFeeFollowsTheRank() throws Exception {
        user.getAsJsonObject("bank_info").addProperty("bank_name", "中国银行");
        user.addProperty("rank", 0);
        // At rank 0 the fee on 33.33 is 5%, which is 1.6665, stored as 1.67; 33.33 − 1.67 = 31.66
        // arrives.
        Activity_xj_tx activity = open("33.33", "31.66");
        activity.findViewById(R.id.relat_yhk).performClick();
        confirm(activity);
        Backend.waitUntil(activity::isFinishing);
        assertEquals("1.67", lastEntry().get("fee").getAsString());
        assertEquals("31.66", lastEntry().get("arrival").getAsString());

        user.addProperty("rank", 4);
        // At rank 4 the fee on 100 is 1.00. After both withdrawals the balance is 1000.00 − 33.33
        // − 100 = 866.67.
        activity = open("100", "99.0");
        confirm(activity);
        Backend.waitUntil(activity::isFinishing);
        assertEquals("1.00", lastEntry().get("fee").getAsString());
        assertEquals("866.67", user.get("balance").getAsString());
    }

    @Test
    public void aWithdrawalNeedsAQrCodeAnAmountWithinTheBalanceAndACard() throws Exception {
        // An amount above the balance is clamped to 1000.00, whose arrival at 3% is 970.0.
        Activity_xj_tx activity = open("2000.456", "970.0");
        EditText edit = activity.findViewById(R.id.edit_tx);
        assertEquals("1000.00", edit.getText().toString());
        // Digits past the second decimal are cut, not rounded: 12.345 becomes 12.34.
        edit.setText("12.345");
        assertEquals("12.34", edit.getText().toString());

        // With no code uploaded, the tap only toasts for the selected method, WeChat first and
        // then Alipay, and no confirm dialog appears.
        activity.findViewById(R.id.btn_sure).performClick();
        assertEquals("请上传微信收款码", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.relat_zfb).performClick();
        activity.findViewById(R.id.btn_sure).performClick();
        assertEquals("请上传支付宝收款码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        pick(activity, R.id.img_sc, R.id.btn_photo, gallery());
        // An empty amount still gets the confirm dialog and is refused after it with a toast.
        edit.setText("");
        confirm(activity);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());

        edit.setText("10");
        // Bank card with no card added: the refusal arrives asynchronously, nothing is deducted,
        // and the screen stays open.
        activity.findViewById(R.id.relat_yhk).performClick();
        confirm(activity);
        Backend.waitUntil(() -> "! 请先添加银行卡".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1000.00", user.get("balance").getAsString());
        assertFalse(activity.isFinishing());
    }
}
