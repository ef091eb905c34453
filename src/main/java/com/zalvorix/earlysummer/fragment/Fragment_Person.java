/*
 * Builds the user's personal center page. It reads token and uid from the "isloading" preferences
 * and wires each tappable row either to a login prompt (btn_no) or to its target screen (btn). It
 * then fills the header, order badges, footer text and game icon from four HTTP calls.
 * Pull-to-refresh and a local broadcast receiver are the two triggers that rerun those calls. The
 * receiver also rereads the stored credentials on login and logout broadcasts. Each network
 * callback hops to the main thread with runOnUiThread after checking that the fragment still has
 * an activity.
 */
package com.zalvorix.earlysummer.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.YouXi_Web;
import com.zalvorix.earlysummer.bean.UserBean;
import com.zalvorix.earlysummer.ui.Activity_xtxx;
import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;
import com.zalvorix.earlysummer.ui.Person_shezhi;
import com.zalvorix.earlysummer.ui.order.Activity_Myorder;
import com.zalvorix.earlysummer.ui.person.Activity_Smrz;
import com.zalvorix.earlysummer.ui.person.Activity_fenxiang;
import com.zalvorix.earlysummer.ui.person.Activity_wdht;
import com.zalvorix.earlysummer.ui.person.Activity_yjcx;
import com.zalvorix.earlysummer.ui.person.MyDeliveryAddressActivity;
import com.zalvorix.earlysummer.ui.person.Person_Grxx;
import com.zalvorix.earlysummer.ui.person.Person_wdqb;
import com.zalvorix.earlysummer.ui.person.wdkh.Activity_wdkh;
import com.zalvorix.earlysummer.ui.person.wdzs.Activity_Sqzs;
import com.zalvorix.earlysummer.ui.person.yuncang.Activity_YunCang;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LoadingDialog;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;
import com.zalvorix.earlysummer.uitls.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 个人中心
 *
 * */
public class Fragment_Person extends Fragment {
    /**
     * Kept as a field so onDestroy can unregister the same receiver that registerReceiver added.
     */
    private LocalBroadcastManager localBroadcastManager;
    private RelativeLayout relat_scyyzz,relat_shezhi,relat_grxx,relat_xtxx,relat_dfk,relat_dfh,relat_dsh,relat_ywc,relat_wdkh,relat_shdz,relat_sqzs,relat_yjcx,relat_lxwm;
    private RelativeLayout relat_yqzc,relat_wddd,relat_wdht,relat_smrz;
    private LinearLayout linenr_wdyc,linner_wdqb;
    /**
     * sharedPreferences is the "isloading" store holding token and uid. sharedPreferences_Ts is
     * the "Tishi" store; it is only assigned inside User's success branch and is then used by
     * dialog_Ts, so dialog_Ts needs User to have run first.
     */
    private SharedPreferences sharedPreferences,sharedPreferences_Ts;
    /**
     * Cached copies of the stored credentials, where an empty string means logged out. They change
     * only in onCreateView and in the login or logout branches of mReceiver, not when the store is
     * cleared elsewhere.
     */
    private String token,uid;
    private ImageView img_tx,img_vip,img_youxi;
    private TextView                              tv_dfk_number,tv_dfh_number,tv_dsh_number,tv_xtxx_number,tv_name,tv_brisday,tv_smrz,tv_wqs,tv_bah;
    /**
     * Copied from the User response and read by dialog_Ts to pick the tv_shiming text and color.
     * It is 0 until a response sets it.
     */
    private int auth_status;
    /**
     * Saved from the User response and passed to dialog_Ts, which uses rank to decide whether the
     * relat_smrz row is shown.
     */
    private int rank,is_sign;
    /**
     * Value read from the "Tishi" store. Empty means the prompt from dialog_Ts should still
     * appear; "1" suppresses it.
     */
    private String Tishi;
    /**
     * tv_wdl and linner_ydl are shown in opposition: btn_no shows tv_wdl and hides linner_ydl, and
     * btn does the reverse.
     */
    private TextView tv_wdl;
    private LinearLayout                                         linner_ydl;
    private SmartRefreshLayout                                   refreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout params from XML are not resolved against a
        // container; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_person, null, false);
        // Credentials are read once here. Later changes reach the fragment only through the login
        // or logout broadcasts, which reread them.
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid=sharedPreferences.getString("uid", "");
        LogUtil.e("AAA","uid==="+uid);
        // Must follow the credential reads, because findId branches on token and uid to choose the
        // row wiring.
        findId(view);
        // The receiver registered here stays active until onDestroy unregisters it.
        registerReceiver();
        return view;
    }

    /**
     * Binds every view field, starts an automatic refresh that issues the network calls, and then
     * installs the listener set that matches the current login state.
     */
    private void findId(View view) {
        tv_smrz = view.findViewById(R.id.tv_smrz);
        relat_scyyzz = view.findViewById(R.id.relat_scyyzz);
        relat_smrz = view.findViewById(R.id.relat_smrz);
        relat_lxwm = view.findViewById(R.id.relat_lxwm);
        img_youxi = view.findViewById(R.id.img_youxi);
        tv_bah = view.findViewById(R.id.tv_bah);
        relat_yjcx = view.findViewById(R.id.relat_yjcx);
        tv_dfk_number = view.findViewById(R.id.tv_dfk_number);
        tv_dfh_number = view.findViewById(R.id.tv_dfh_number);
        tv_dsh_number = view.findViewById(R.id.tv_dsh_number);
        tv_wqs = view.findViewById(R.id.tv_wqs);
        tv_xtxx_number = view.findViewById(R.id.tv_xtxx_number);
        tv_brisday = view.findViewById(R.id.tv_brisday);
        tv_name = view.findViewById(R.id.tv_name);
        img_tx = view.findViewById(R.id.img_tx);
        img_vip = view.findViewById(R.id.img_vip);
        tv_wdl = view.findViewById(R.id.tv_wdl);
        linner_ydl = view.findViewById(R.id.linner_ydl);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        relat_wddd = view.findViewById(R.id.relat_wddd);
        relat_grxx = view.findViewById(R.id.relat_grxx);
        relat_shezhi = view.findViewById(R.id.relat_shezhi);
        linner_wdqb = view.findViewById(R.id.linner_wdqb);
        linenr_wdyc = view.findViewById(R.id.linenr_wdyc);
        relat_wdkh = view.findViewById(R.id.relat_wdkh);
        relat_yqzc = view.findViewById(R.id.relat_yqzc);
        relat_wdht = view.findViewById(R.id.relat_wdht);
        relat_xtxx = view.findViewById(R.id.relat_xtxx);
        relat_shdz = view.findViewById(R.id.relat_shdz);
        relat_sqzs = view.findViewById(R.id.relat_sqzs);
        relat_dfk = view.findViewById(R.id.relat_dfk);
        relat_dfh = view.findViewById(R.id.relat_dfh);
        relat_dsh = view.findViewById(R.id.relat_dsh);
        relat_ywc = view.findViewById(R.id.relat_ywc);
        // autoRefresh runs the refresh animation and the onRefresh listener. Load-more is switched
        // off so only pull-down refresh is active on this page.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Each of the four calls issues its own request with its own callback. The spinner
                // is closed on a fixed 2000 ms delay rather than when those responses arrive.
                Lxfs();
                User();
                customerDemandParameter();
                getGameLink();
                refreshLayout.finishRefresh(2000);
            }
        });
        // An empty token selects btn_no, so every bound row opens the login prompt; any other
        // token selects btn.
        if (token.equals("")){
            btn_no();
        }else {
            btn();
        }
        // Hides the game icon up front when there is no uid; getGameLink checks uid again before
        // showing it.
        if (uid.equals("")){
            img_youxi.setVisibility(View.GONE);
        }

    }

    /**
     * Logged-out state: shows tv_wdl, sets a fixed img_vip image, and points each row it binds to
     * dialog(). That includes relat_grxx, relat_wdht, relat_yqzc and relat_lxwm, which btn does
     * not touch.
     */
    private void btn_no() {
        tv_wdl.setVisibility(View.VISIBLE);
        linner_ydl.setVisibility(View.GONE);
        // User later replaces this image according to rank when a response succeeds.
        img_vip.setImageResource(R.mipmap.zwdl);
        // relat_grxx is otherwise set only by a successful User response, where it captures a
        // UserBean. Rebinding it here replaces that listener, so the row cannot reopen the
        // previous user's data after logout.
        relat_grxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog();
            }
        });
        linner_wdqb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        linenr_wdyc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        relat_wddd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        relat_dfk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        relat_dfh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog();
            }
        });
        relat_dsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        relat_ywc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        relat_wdkh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        // relat_yqzc and relat_wdht are otherwise set only in User, so this overwrites listeners
        // that captured the last response.
        relat_yqzc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        relat_wdht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog();
            }
        });
        relat_shdz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        relat_xtxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        relat_sqzs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        relat_yjcx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        relat_shezhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog();
            }
        });
        relat_scyyzz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog();
            }
        });
        relat_smrz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        // Lxfs rebinds relat_lxwm on any successful response, whatever the login state. If Lxfs
        // answers after this runs, the row opens the contact dialog instead of the login prompt.
        relat_lxwm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });

    }

    /**
     * Logged-in state: shows linner_ydl and points rows to their screens. relat_grxx, relat_wdht,
     * relat_yqzc and relat_lxwm are not bound here, so they keep their previous listener (possibly
     * the login prompt) until User or Lxfs succeeds.
     */
    private void btn() {
        tv_wdl.setVisibility(View.GONE);
        linner_ydl.setVisibility(View.VISIBLE);
        // The empty body replaces the login prompt that btn_no may have set, so a tap on
        // relat_scyyzz does nothing while logged in.
        relat_scyyzz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        relat_smrz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_Smrz.class);
                startActivity(intent);
            }
        });
        relat_shezhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Person_shezhi.class);
                startActivity(intent);
            }
        });
        linner_wdqb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Person_wdqb.class);
                startActivity(intent);
            }
        });
        linenr_wdyc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_YunCang.class);
                startActivity(intent);
            }
        });
        relat_wddd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five order rows open the same screen and differ only in "index": relat_wddd
                // 0, relat_dfk 1, relat_dfh 2, relat_dsh 3, relat_ywc 4.
                Intent intent = new Intent(getContext(), Activity_Myorder.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        relat_dfk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_Myorder.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        relat_dfh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_Myorder.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", 2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        relat_dsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_Myorder.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", 3);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        relat_ywc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_Myorder.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", 4);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        relat_wdkh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_wdkh.class);
                startActivity(intent);
            }
        });
        relat_shdz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyDeliveryAddressActivity.class);

                Bundle bundle = new Bundle();
                // "Type" set to "Person" is the only extra this row sends to the address screen.
                bundle.putString("Type", "Person");
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
        relat_xtxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_xtxx.class);
                startActivity(intent);
            }
        });
        relat_sqzs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_Sqzs.class);
                startActivity(intent);
            }
        });
        relat_yjcx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_yjcx.class);
                startActivity(intent);
            }
        });

    }


    /**
     *
     * 用户信息
     *
     * */
    private void User() {
        // A loading dialog is shown for the request. The failure path and the UI part of the
        // success path both dismiss it.
        LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.show();

        // Posts the cached token and uid. When logged out, both values are empty strings.
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("uid", uid);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/index", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // A null activity means the fragment is detached; there is then no activity to
                // post the toast to.
                if (getActivity() == null) {
                    return;
                }
                // UI work is posted to the main thread with runOnUiThread because view updates
                // must happen there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(getActivity(), "网络加载失败");
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "个人中心====" + response);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        try {
                            // The body is parsed twice: once as a JSONObject to read code and msg,
                            // and once by Gson into a UserBean for the fields.
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when "msg" is absent, so such a response goes to
                            // the catch block before code is checked.
                            String msg = jsonObject.getString("msg");
                            // org.json's getString turns a numeric code into text, so both 1 and
                            // "1" match here.
                            if (jsonObject.getString("code").equals("1")) {
                                UserBean userBean = new Gson().fromJson(response, UserBean.class);
                                // The listener captures this response's UserBean and passes it
                                // whole as a Serializable. Each later successful response replaces
                                // it with a newer bean.
                                relat_grxx.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getContext(), Person_Grxx.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("User", userBean);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                });
                                // Circle-cropped avatar; the person_tx image shows while loading
                                // and if the load fails.
                                RequestOptions requestOptions = new RequestOptions()
                                        .placeholder(R.mipmap.person_tx)
                                        .error(R.mipmap.person_tx).apply(RequestOptions.bitmapTransform(new CircleCrop()));
                                Glide.with(getContext())
                                        .load(userBean.getData().getPic())
                                        .apply(requestOptions)
                                        .into(img_tx);
                                // tv_wqs is visible only when is_sign is 0; any other value hides
                                // it.
                                if (userBean.getData().getIs_sign() == 0) {
                                    tv_wqs.setVisibility(View.VISIBLE);
                                } else {
                                    tv_wqs.setVisibility(View.GONE);
                                }
                                rank = userBean.getData().getRank();
                                is_sign = userBean.getData().getIs_sign();

                                // Assigning the "Tishi" store here is what makes dialog_Ts usable,
                                // since dialog_Ts builds its editor from this field.
                                sharedPreferences_Ts = getActivity().getSharedPreferences("Tishi", Context.MODE_PRIVATE);
                                Tishi = sharedPreferences_Ts.getString("Tishi", "");
                                // The prompt reappears on every successful User response,
                                // including refreshes and broadcast-triggered reloads. It stops
                                // only after a dialog_Ts exit with the box checked stores "1".
                                if (Tishi.equals("")) {
                                    dialog_Ts(rank, is_sign);
                                }
                                relat_wdht.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getContext(),Activity_wdht.class);
                                        Bundle bundle = new Bundle();
                                        // The value is read from the captured bean at click time,
                                        // so it reflects the response that installed this
                                        // listener.
                                        bundle.putInt("Is_sign",userBean.getData().getIs_sign());
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                });
                                relat_yqzc.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getContext(), Activity_fenxiang.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("Rank",userBean.getData().getRank());
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                });

                                // Badge rule: 0 hides the badge, values up to 98 show the number,
                                // and 99 or more show "99+". For example, 5 shows "5", 99 shows
                                // "99+" and 150 shows "99+". Any other nonzero value, including a
                                // negative one, shows its number.
                                if (userBean.getData().getOrder_status0_number() == 0) {
                                    tv_dfk_number.setVisibility(View.GONE);
                                } else {
                                    tv_dfk_number.setVisibility(View.VISIBLE);
                                    if (userBean.getData().getOrder_status0_number() >= 99) {
                                        tv_dfk_number.setText("99+");
                                    } else {
                                        tv_dfk_number.setText(userBean.getData().getOrder_status0_number() + "");
                                    }
                                }
                                if (userBean.getData().getOrder_status1_number() == 0) {
                                    tv_dfh_number.setVisibility(View.GONE);
                                } else {
                                    tv_dfh_number.setVisibility(View.VISIBLE);
                                    if (userBean.getData().getOrder_status1_number() >= 99) {
                                        tv_dfh_number.setText("99+");
                                    } else {
                                        tv_dfh_number.setText(userBean.getData().getOrder_status1_number() + "");
                                    }
                                }
                                if (userBean.getData().getOrder_status2_number() == 0) {
                                    tv_dsh_number.setVisibility(View.GONE);
                                } else {
                                    tv_dsh_number.setVisibility(View.VISIBLE);
                                    if (userBean.getData().getOrder_status2_number() >= 99) {
                                        tv_dsh_number.setText("99+");
                                    } else {
                                        tv_dsh_number.setText(userBean.getData().getOrder_status2_number() + "");
                                    }
                                }
                                // The message badge follows the same rule. No badge is updated for
                                // relat_ywc.
                                if (userBean.getData().getMessage_number() == 0) {
                                    tv_xtxx_number.setVisibility(View.GONE);
                                } else {
                                    tv_xtxx_number.setVisibility(View.VISIBLE);
                                    if (userBean.getData().getMessage_number() >= 99) {
                                        tv_xtxx_number.setText("99+");
                                    } else {
                                        tv_xtxx_number.setText(userBean.getData().getMessage_number() + "");
                                    }
                                }
                                // Ranks 0 through 4 each select an image; any other value falls
                                // back to the rank 0 image.
                                if (userBean.getData().getRank() == 0) {
                                    img_vip.setImageResource(R.mipmap.zw);
                                } else if (userBean.getData().getRank() == 1) {
                                    img_vip.setImageResource(R.mipmap.by);
                                } else if (userBean.getData().getRank() == 2) {
                                    img_vip.setImageResource(R.mipmap.hj);
                                } else if (userBean.getData().getRank() == 3) {
                                    img_vip.setImageResource(R.mipmap.zs);
                                } else if (userBean.getData().getRank() == 4) {
                                    img_vip.setImageResource(R.mipmap.xy);
                                } else {
                                    img_vip.setImageResource(R.mipmap.zw);
                                }

                                tv_name.setText(userBean.getData().getNickname());
                                tv_brisday.setText(userBean.getData().getBirthday_time());


                                // Stored for dialog_Ts, which reads the field rather than the
                                // bean.
                                auth_status = userBean.getData().getAuth_status();

                                // Status 2 hides tv_smrz, while 0, 1 and 3 show it with a status
                                // text. Any other value leaves the label's text and visibility as
                                // they were.
                                if (userBean.getData().getAuth_status() == 1) {
                                    tv_smrz.setText("审核中");
                                    tv_smrz.setVisibility(View.VISIBLE);

                                } else if (userBean.getData().getAuth_status() == 2) {
                                    tv_smrz.setVisibility(View.GONE);
                                } else if (userBean.getData().getAuth_status() == 3) {
                                    tv_smrz.setText("未通过");
                                    tv_smrz.setVisibility(View.VISIBLE);
                                } else if (userBean.getData().getAuth_status() == 0) {
                                    tv_smrz.setVisibility(View.VISIBLE);
                                    tv_smrz.setText("未实名");
                                }
                            } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                // commit writes synchronously and removes every key in
                                // "isloading", not just token and uid. The token and uid fields
                                // keep their old values until a broadcast rereads them.
                                sharedPreferences.edit().clear().commit();
                                btn_no();
                                tv_dfk_number.setVisibility(View.GONE);
                                tv_dfh_number.setVisibility(View.GONE);
                                tv_dsh_number.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed; the page keeps whatever it showed
                            // before.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     *
     * 联系方式
     *
     *
     * */
    private void Lxfs(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("", "");
        // On success, relat_lxwm is rebound to open dialog_lxfs with the tel, weixin and
        // weixin_ewm values captured from this response.
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Public/getCustomerService", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // The failure path posts an empty task, so relat_lxwm keeps its previous listener
                // and no message is shown.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("AAA", "联系方式-------====== " + response);
                            if (jsonObject.getString("code").equals("1")) {

                                // "data" is read as text and reparsed. org.json renders a nested
                                // object as its JSON text, so this works when data is an object.
                                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                                // Any of the three keys missing throws JSONException, and then the
                                // row is not rebound.
                                String tel = jsonObject1.getString("tel");
                                String weixin = jsonObject1.getString("weixin");
                                String weixin_ewm=jsonObject1.getString("weixin_ewm");
                                relat_lxwm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog_lxfs(tel, weixin,weixin_ewm);
                                    }
                                });

                            } else {
                                // For any code other than 1, the server's msg text is shown as a
                                // toast.
                                ToastUtils.showToast(getContext(), jsonObject.getString("msg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a cancelable contact dialog. Both of its buttons only dismiss it, and the back key
     * also closes it.
     */
    private void dialog_lxfs(String tel, String weixin,String weixin_ewm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.TransparentDialog);
        View view = View.inflate(getContext(), R.layout.dialog_lxwm, null);
        builder.setView(view);
        builder.setCancelable(true);
        RelativeLayout btn_sure = view.findViewById(R.id.btn_sure);
        RelativeLayout relat_shanchu = view.findViewById(R.id.relat_shanchu);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_tel = view.findViewById(R.id.tv_tel);
        TextView tv_wechar = view.findViewById(R.id.tv_wechar);
        ImageView img_wechar = view.findViewById(R.id.img_wechar);
        tv_tel.setText(tel);
        tv_wechar.setText(weixin);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);
        // The QR image uses the zhanweitu placeholder both while loading and on error.
        Glide.with(getActivity())
                .load(weixin_ewm)
                .apply(requestOptions)
                .into(img_wechar);
        // The dialog is created and shown before the listeners are attached; that is fine here
        // because they only need the created instance.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        relat_shanchu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
    }

    /**
     *
     *
     * 弹出提示
     *
     * */
    private void dialog_Ts(int rank, int is_sign) {
        // Builds the prompt that shows the contract status and, for higher ranks, the status
        // stored in auth_status. Each of its three exits saves the checkbox state to "Tishi".
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.TransparentDialog);
        View view = View.inflate(getContext(), R.layout.dialog_ts, null);
        builder.setView(view);
        builder.setCancelable(true);
        TextView tv_quxiao = view.findViewById(R.id.tv_quxiao);
        TextView  tv_wanshan = view.findViewById(R.id.tv_wanshan);
        // Cast to Checkable, so any checkable widget with this id in the layout will work.
        Checkable   check_box = (Checkable) view.findViewById(R.id.check_box);
        RelativeLayout   relat_shanchu = view.findViewById(R.id.relat_shanchu);
        TextView tv_hetong = view.findViewById(R.id.tv_hetong);
        TextView tv_shiming = view.findViewById(R.id.tv_shiming);
        RelativeLayout                 relat_smrz = view.findViewById(R.id.relat_smrz);
        final AlertDialog alertDialog = builder.create();
        // Needs sharedPreferences_Ts to have been assigned by User; that is the only caller in
        // this class.
        SharedPreferences.Editor edit = sharedPreferences_Ts.edit();
        alertDialog.show();
        LogUtil.e("AAA","弹出rank====="+rank);
        // Rank 2 or lower hides the relat_smrz row, and rank 3 or higher shows it. For example,
        // rank 2 hides it and rank 3 shows it. In both branches is_sign 1 gives grey text and any
        // other value the theme color.
        if (rank<=2){
           relat_smrz.setVisibility(View.GONE);
           if (is_sign==1){
               tv_hetong.setTextColor(getResources().getColor(R.color.tv_666));
               tv_hetong.setText("已签署");
           }else {
               tv_hetong.setTextColor(getResources().getColor(R.color.zhuti));
               tv_hetong.setText("未签署");
           }
        }else {
            LogUtil.e("AAA","运行大雨");
            relat_smrz.setVisibility(View.VISIBLE);
            if (is_sign==1){
                tv_hetong.setTextColor(getResources().getColor(R.color.tv_666));
                tv_hetong.setText("已签署");
            }else {
                tv_hetong.setTextColor(getResources().getColor(R.color.zhuti));
                tv_hetong.setText("未签署");
            }
            // The relat_smrz row shows the auth status: only 2 uses the grey of a done state; 0, 1
            // and 3 use the theme color.
            if (auth_status==1){
                tv_shiming.setText("审核中");
                tv_shiming.setTextColor(getResources().getColor(R.color.zhuti));
            }else if (auth_status==2){
                tv_shiming.setText("已认证");
                tv_shiming.setTextColor(getResources().getColor(R.color.tv_666));
            }else if (auth_status==3){
                tv_shiming.setText("未通过");
                tv_shiming.setTextColor(getResources().getColor(R.color.zhuti));
            }else if (auth_status==0){
                tv_shiming.setText("未认证");
                tv_shiming.setTextColor(getResources().getColor(R.color.zhuti));
            }
        }

        tv_wanshan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked box stores "1", which suppresses the prompt on later User responses.
                // An unchecked box writes "", so the prompt returns next time.
                if (check_box.isChecked()) {
                    edit.putString("Tishi", "1");
                    edit.commit();
                }else {
                    edit.putString("Tishi", "");
                    edit.commit();
                }
                // The dialog is dismissed before Activity_Smrz opens. This is the only exit that
                // navigates.
                alertDialog.dismiss();
                Intent intent = new Intent(getContext(), Activity_Smrz.class);
                startActivity(intent);

            }
        });
        // Same save rule as tv_wanshan, but it only closes the dialog.
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check_box.isChecked()) {
                    edit.putString("Tishi", "1");
                    edit.commit();
                }else {
                    edit.putString("Tishi", "");
                    edit.commit();
                }
                alertDialog.dismiss();
            }
        });
        // The close icon uses the same save rule as the other two exits, so every exit records the
        // checkbox.
        relat_shanchu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check_box.isChecked()) {
                    edit.putString("Tishi", "1");
                    edit.commit();
                }else {
                    edit.putString("Tishi", "");
                    edit.commit();
                }
                alertDialog.dismiss();
            }
        });
    }

   /**
    * Login prompt used by every row while logged out. Cancel only dismisses it; confirm clears the
    * session and opens Loging_Mian.
    */
   private void  dialog(){
       AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.TransparentDialog);
       View view = View.inflate(getContext(), R.layout.dialog_tcdl, null);
       builder.setView(view);
       builder.setCancelable(true);
       RelativeLayout btn_qx = view.findViewById(R.id.btn_qx);
       RelativeLayout btn_sure = view.findViewById(R.id.btn_sure) ;
       TextView tv_title = view.findViewById(R.id.tv_title);
       tv_title.setText("您还没有登录，确定去登录？");
       final AlertDialog alertDialog = builder.create();
       alertDialog.show();

       btn_qx.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               alertDialog.dismiss();
           }
       });

       btn_sure.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Clears every key in "isloading" with a synchronous commit before opening the
               // login screen with an empty "msg" extra. The token and uid fields are not reset
               // here.
               sharedPreferences.edit().clear().commit();
               Intent intent = new Intent(getContext(), Loging_Mian.class);
               Bundle bundle = new Bundle();
               bundle.putString("msg", "");
               intent.putExtras(bundle);
               startActivity(intent);
               alertDialog.dismiss();

           }
       });
   }

    /**
     *
     * 刷新数据广播
     *
     * */
    private  void registerReceiver(){
        // Uses an in-process broadcast bus, so only senders inside this app reach mReceiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        IntentFilter intentFilter = new IntentFilter();
        // The receiver never reads the action; it only checks string extras. A matching extra on
        // any of these eight actions triggers a reload.
        intentFilter.addAction("XGZl");
        intentFilter.addAction("Loging_DL");
        intentFilter.addAction("Loging_TC");
        intentFilter.addAction("Xtxx");
        intentFilter.addAction("sucss");
        intentFilter.addAction("Order_Sx");
        intentFilter.addAction("Pay");
        intentFilter.addAction("Zf_Fail");
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);

    }
    /**
     * The checks are independent ifs. One intent carrying several "yes" extras runs each matching
     * block, so User can be called more than once. Comparisons are case-sensitive, and missing or
     * other values are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action_Dl = intent.getStringExtra("Dl");
            String action_xg = intent.getStringExtra("Xg");
            String action_tc = intent.getStringExtra("Tc");
            String action_refulash=intent.getStringExtra("Refulash");
            String action_wechar = intent.getStringExtra("wechar");
            String sucss=intent.getStringExtra("Sucsse");
            String zf_fail=intent.getStringExtra("ZF");
            if (sucss!=null&&sucss.equals("yes")){
                User();
                customerDemandParameter();
            }
            if (action_xg != null && action_xg.equals("yes")) {
                User();
                customerDemandParameter();
            }
            if (action_refulash != null && action_refulash.equals("yes")) {
                User();
                customerDemandParameter();
            }
            // On login, token and uid are reread from the store and the rows are rewired, then
            // contact, user and footer data are refetched. getGameLink is not called here, so the
            // game icon changes only on the next refresh.
            if (action_Dl != null && action_Dl.equals("yes")) {

                sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
                token = sharedPreferences.getString("token", "");
                uid=sharedPreferences.getString("uid", "");
                if (token.equals("")){
                    btn_no();
                }else {
                    btn();
                }
                Lxfs();
                User();
                customerDemandParameter();
            }
            if (action_tc != null && action_tc.equals("yes")) {

                // On logout, the credentials are reread and the rows are switched to btn_no
                // regardless of the stored token. getGameLink then runs, and it hides the game
                // icon when uid is empty.
                sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
                token = sharedPreferences.getString("token", "");
                uid=sharedPreferences.getString("uid", "");
                btn_no();
                User();
                customerDemandParameter();
                getGameLink();
            }
            if (action_wechar != null && action_wechar.equals("yes")) {
                User();
                customerDemandParameter();
            }
            if (zf_fail!=null&&zf_fail.equals("yes")){
                User();
                customerDemandParameter();
            }
        }
    };

    /**
     * Pairs with registerReceiver in onCreateView; without it the receiver would stay registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(mReceiver);

    }

    /**
     *
     * 备案号
     *
     * */
    private void customerDemandParameter() {

        // Fetches the "icp" value from data and shows it in tv_bah. Other codes, a missing msg and
        // malformed JSON all leave tv_bah unchanged.
        HashMap<String, Object> map = new HashMap<>();
        map.put("", "");
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Public/customerDemandParameter", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike Lxfs, a failure here shows a network error toast.
                        IOSToast.showFail(getActivity(), "网络加载失败");
                    }
                });

            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "个人中心====" + response);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            if (jsonObject.getString("code").equals("1")) {
                           String beian = jsonObject.getString("data");
                                JSONObject jsonObject1 = new JSONObject(beian);
                                String icp =jsonObject1.getString("icp");
                                tv_bah.setText(icp);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

        });
    }

    /**
     *
     * 游戏
     *
     *
     * */
    private void  getGameLink() {

        // Asks a separate host whether the game entry is enabled. On success it shows or hides
        // img_youxi and binds its click to YouXi_Web.
        HashMap<String, Object> map = new HashMap<>();
        map.put("", "");
        OkHttpUtils.sendRequest("https://game.example/index/Pro/is_game", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(getActivity(), "网络加载失败");
                    }
                });

            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "游戏====" + response);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            if (jsonObject.getString("code").equals("1")) {
                                String data = jsonObject.getString("data");
                                JSONObject jsonObject1 = new JSONObject(data);
                                // game1 is read before is_game is checked, so if game1 is missing
                                // the call throws and img_youxi keeps its previous visibility.
                                final String Game_uel = jsonObject1.getString("game1");
                                // Hidden when is_game is 0 or uid is empty. For example, is_game 1
                                // with uid "" stays hidden, and is_game 1 with uid "42" shows the
                                // icon.
                                if (jsonObject1.getInt("is_game")== 0||uid.equals("")){
                                    img_youxi.setVisibility(View.GONE);
                                }else {
                                    img_youxi.setVisibility(View.VISIBLE);
                                    img_youxi.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent2=new Intent(getContext(),YouXi_Web.class);
                                            Bundle bundle2=new Bundle();
                                            // The URL is formed by appending a query directly to
                                            // game1, which assumes game1 has no query of its own.
                                            // With game1 as G and uid "42" the result is
                                            // G?id=1&token=xiaduo_42. The uid field is read at
                                            // click time.
                                            bundle2.putString("url",Game_uel+"?id=1&token=xiaduo_"+uid);
                                            intent2.putExtras(bundle2);
                                            startActivity(intent2);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
    }


}
