/*
 * Lets the user pick the top-up payment method and shows the choice saved in the "Checkd"
 * preferences. Tapping either checkbox saves "1" (Alipay) or "2" (WeChat), returns the same code
 * in the "checkd" extra with RESULT_CODE, and closes the screen. The back button closes the screen
 * without setting a result.
 */
package com.zalvorix.earlysummer.ui.person;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.uitls.BaseActivity;

public class Person_cz_next extends BaseActivity {

    private LinearLayout relat_back;
    private CheckBox ck_chose_zfb,ck_chose_wechar;
    private SharedPreferences sharedPreferencesFirst;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perosn_cz_next);
        sharedPreferencesFirst= getSharedPreferences("Checkd", Context.MODE_PRIVATE);
        findId();
        btn();
    }

    private void findId() {
        ck_chose_zfb= findViewById(R.id.ck_chose_zfb);
        ck_chose_wechar= findViewById(R.id.ck_chose_wechar);
        relat_back= findViewById(R.id.relat_back);
        // For "0", both boxes are cleared. For any other unknown value, such as the empty default,
        // the layout's initial check states stay.
        if(sharedPreferencesFirst.getString("checkd", "").equals("0")){
            ck_chose_zfb.setChecked(false);
            ck_chose_wechar.setChecked(false);
        }else  if(sharedPreferencesFirst.getString("checkd", "").equals("1")){
            ck_chose_zfb.setChecked(true);
            ck_chose_wechar.setChecked(false);
        }else  if(sharedPreferencesFirst.getString("checkd", "").equals("2")){
            ck_chose_zfb.setChecked(false);
            ck_chose_wechar.setChecked(true);
        }
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
    }
    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //切换支付宝
        ck_chose_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the choice is on disk before finish, ready for
                // Person_cz to read from the same key on its next launch.
                SharedPreferences.Editor editor = sharedPreferencesFirst.edit();
                editor.putString("checkd","1");
                editor.commit();
                ck_chose_zfb.setChecked(true);
                ck_chose_wechar.setChecked(false);
                Intent intent=new Intent();
                intent.putExtra("checkd","1");
                // RESULT_CODE equals the value Person_cz checks, so the caller reads the extra
                // only on this path.
                setResult(RESULT_CODE,intent);
                finish();
            }
        });
        //切换微信
        ck_chose_wechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ck_chose_zfb.setChecked(false);
                ck_chose_wechar.setChecked(true);
                // Same steps as the Alipay branch, but with code "2". Here the checkbox states are
                // set before saving, and that order has no effect on the result.
                SharedPreferences.Editor editor = sharedPreferencesFirst.edit();
                editor.putString("checkd","2");
                editor.commit();
                Intent intent=new Intent();
                intent.putExtra("checkd","2");
                setResult(RESULT_CODE,intent);
                finish();
            }
        });
    }
    /**
     * Person_cz compares resultCode against this value, and because it is static and not final, a
     * reassignment would change that comparison.
     */
    public static int RESULT_CODE = 1;
}
