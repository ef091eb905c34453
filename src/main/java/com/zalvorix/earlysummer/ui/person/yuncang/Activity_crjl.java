/*
 * Shows the in/out record screen with two tabs, each backed by its own fragment in R.id.content.
 * findId builds both fragments, adds the first and leaves mIndex at 0; the two radio buttons then
 * call setIndexSelected, which hides the current fragment and shows the chosen one, adding it the
 * first time. Fragments are only hidden, never removed, so switching back finds them as they were
 * left.
 */
package com.zalvorix.earlysummer.ui.person.yuncang;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.uitls.BaseActivity;

/**
 *@description 出入库记录
 */
public class Activity_crjl extends BaseActivity {
    /**
     * Index 0 belongs to the rbMan tab and index 1 to rbWman; setIndexSelected and the click
     * handlers rely on this order.
     */
    private Fragment[] mFragments;
    private RadioButton rbMan,rbWman;
    /**
     * Starts at 0, matching the fragment added in findId.
     */
    private int mIndex;
    private Toolbar toolbar;
    private TextView tv_title;
    private RelativeLayout relat_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are made anew in findId(), so the fragment manager gets no saved state: it would
        // bring back the old tab fragments under the new ones.
        super.onCreate(null);
        setContentView(R.layout.activity_crjl);
        findId();
        btn();
    }

    private void findId(){
        tv_title = findViewById(R.id.tv_title);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);

        rbMan = findViewById(R.id.rbMan);
        rbWman = findViewById(R.id.rbWman);
        relat_back = findViewById(R.id.relat_back);


        Fragment_Maijin fragment_maijin = new Fragment_Maijin();
        Fragment_Tichu fragment_tichu = new Fragment_Tichu();

        mFragments = new Fragment[]{
                fragment_maijin,
                fragment_tichu,

        };

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content,fragment_maijin).commit();
        // mIndex is already 0, so this call returns at once; the add above is what shows the first
        // tab.
        setIndexSelected(0);

        tv_title.setText("出入记录");

    }

    private void btn(){
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rbMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbMan.setChecked(true);
                rbWman.setChecked(false);

                rbMan.setBackgroundResource(R.drawable.btn_maijin_sure);
                rbWman.setBackgroundResource(R.drawable.btn_tichu_no);
                setIndexSelected(0);

            }
        });

        rbWman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbMan.setChecked(false);
                rbWman.setChecked(true);

                rbMan.setBackgroundResource(R.drawable.btn_maijin_no);
                rbWman.setBackgroundResource(R.drawable.btn_tichu_sure);
                setIndexSelected(1);
            }
        });
    }





    private void setIndexSelected(int index) {
        // Choosing the tab already showing does nothing.
        if (mIndex == index) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Hide last fragment
        ft.hide(mFragments[mIndex]);

        // Show  current fragment
        if (!mFragments[index].isAdded()) {
            ft.add(R.id.content, mFragments[index]).show(mFragments[index]);
        }else {
            ft.show(mFragments[index]);
        }
        ft.commit();
        // Update mIndex
        mIndex = index;


    }

}
