/*
 * Lets the user create, edit or delete a shipping address and sends the result as a multipart form
 * to the shop API. onCreate loads the login token and uid, wires views and listeners, parses the
 * bundled area.json on a worker thread into parallel name and code lists, and, when the extra
 * "type" is "modify", fills the form from extras and sets AddType to "2". The three pickers update
 * the chosen indexes and the province, city and area codes, which dizhi posts with the form fields
 * and AddType. A reply code of "1" sends a local "add_address" broadcast and closes the screen.
 */
package com.zalvorix.earlysummer.ui.person;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.ProvinceBean;
import com.zalvorix.earlysummer.uitls.Btn_Utils;
import com.zalvorix.earlysummer.uitls.GetJsonDataUtil;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.ToastUtils;
import com.zalvorix.earlysummer.uitls.VolleyUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市三级联动菜单，需要去检测是否选择了市区，如果点击确认的时候，没有选择，则提醒请选择
 */
public class AddressManageActivity extends AppCompatActivity implements VolleyUtils.DoJsonObjectResult {
    /**
     * Confirm-save dialog built in showMyDialog; dialogListener dismisses it, so it is assigned
     * before either of its buttons can be clicked.
     */
    Dialog dialog;
    /**
     * One ProvinceBean per element of the "data" array in area.json, in file order; parseData
     * walks it to build the string lists below.
     */
    private List<ProvinceBean> provinceList = new ArrayList<>();

    TextView tvSelectProvince;
    TextView tvSelectCity;
    TextView tvSelectArea;
    /**
     * Index-aligned tables: provinces.get(i) is a province name, cities.get(i).get(j) is a city in
     * it, and area.get(i).get(j).get(k) is an area in that city. The id lists below have the same
     * shape, so one picker index selects both the label and the code sent to the server.
     */
    private List<String> provinces=new ArrayList<>();
    private List<List<String>> cities=new ArrayList<>();
    private List<List<List<String>>> area=new ArrayList<>();
    private List<String> provinces_id=new ArrayList<>();//省的id
    private List<List<String>> cities_id=new ArrayList<>();//市的id
    private List<List<List<String>>> qu_id=new ArrayList<>();//区的id

    /**
     * Index of the chosen province in provinces, -1 until one is picked; the city picker will not
     * open while it is -1. In edit mode it stays -1 even though the labels are filled from extras.
     */
    private int firstSelect = -1;
    /**
     * Index of the chosen city within cities.get(firstSelect); it is reset to 0 whenever a
     * province is picked.
     */
    private int secondSelect = -1;
    private LocalBroadcastManager localBroadcastManager;//本地广播

    Button btnAddressSave;
    Switch isDefault;
    EditText etDetailAddress;
    EditText etPhone;//获取的电话
    EditText etConsignee;
    RelativeLayout relat_back;
    TextView tv_title_address;
    private SharedPreferences sharedPreferences, sharedPreferences_id;
    private String token,uid;//用户令牌
    /**
     * The _tow values hold the codes passed in for an address being edited. pro_code, city_code
     * and area_code are the ones posted: they are first copied from the _tow values and then
     * overwritten by picker choices.
     */
    private String pro_code,pro_code_tow,city_code,city_code_tow,area_code,area_code_tow;//省市区
    private String addressId;//地址ID
    /**
     * Set from the "type" extra; only the value "modify" switches the screen to edit mode.
     */
    private String type="";//成功拿到数据后进行一次判断上个页面传过来的字符串是新建或者是修改
    String name;
    private boolean xzdz;//默认地址
    /**
     * Sent as the form field "type". It starts as "1", onCreate sets "2" in edit mode, and the
     * delete confirmation sets "3" just before calling dizhi.
     */
    private String AddType="1";//1为新增，2为修改，3为删除
    LinearLayout llAddressDelete;
    /**
     * Copies of the extras for an address being edited, used only to fill the form fields.
     */
    private String Phone, Consignee, SelectProvince, SelectCity, SelectArea,DetailAddress;//获取传递过来的收货人信息
    private Boolean defaultS;
    private RelativeLayout relat_sure,relat_qx;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(AddressManageActivity.this, toolbar);
        // Token and uid come from the "isloading" preferences with "" as default, and are sent
        // with every save or delete.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // findId runs before btn because btn attaches listeners to the views that findId looks up.
        findId();
        btn();

        // Parsing runs in the background, so the picker lists stay empty until the worker thread
        // finishes.
        loadProvinceData();


        // getExtras is dereferenced directly, so the starting Intent is expected to carry a
        // bundle.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getString("type");
        // Defaults the id to "" so that a new address posts an empty "id" field instead of the
        // text "null" that addressId + "" would give.
        if (addressId==null){
            addressId="";
        }
        //判断他是否为修改还是新建地址
        if (type!=null&&type.equals("modify")) {//有数据传递
            AddType="2";
            addressId = bundle.getString("ID");//地址ID
            Phone = bundle.getString("Phone");//传递过来的手机号码
            Consignee = bundle.getString("Consignee");//收货人姓名
            SelectProvince = bundle.getString("SelectProvince");//选择的省
            SelectCity = bundle.getString("SelectCity");//选择的市
            SelectArea = bundle.getString("SelectArea");//选择的区
            DetailAddress = bundle.getString("DetailAddress");//选择的详细地址
            pro_code_tow = bundle.getString("pro_code_tow");//选择的省ID
            city_code_tow = bundle.getString("city_code_tow");//选择的市ID
            area_code_tow = bundle.getString("area_code_tow");//选择的区ID
            defaultS = bundle.getBoolean("defaultS");//是否是默认的地址
            /**拿到所有的地址信息给页面赋值*/
            etPhone.setText(Phone);
            etConsignee.setText(Consignee);
            tvSelectProvince.setText(SelectProvince);
            tvSelectCity.setText(SelectCity);
            tvSelectArea.setText(SelectArea);
            etDetailAddress.setText(DetailAddress);
            /**将所有的数值传递进行上传给服务器*/
            pro_code=pro_code_tow;
            city_code=city_code_tow;
            area_code=area_code_tow;
            tv_title_address.setText("编辑收货地址");
            // getBoolean returns false when "defaultS" is absent, so in that case the switch
            // starts off.
            if (defaultS){
                xzdz=true;
            }else {
                xzdz=false;
            }
            isDefault.setChecked(xzdz);
            // The delete row shows only in edit mode; INVISIBLE keeps its space in the layout for
            // new addresses.
            llAddressDelete.setVisibility(View.VISIBLE);
            Log.e("AAA","运行显示");
        } else {
            Log.e("AAA","运行隐藏");
            llAddressDelete.setVisibility(View.INVISIBLE);
        }
    }

    private void findId() {
        tvSelectProvince = findViewById(R.id.tv_select_province);
        btnAddressSave = findViewById(R.id.btn_address_save);
        isDefault = findViewById(R.id.is_default);
        etDetailAddress = findViewById(R.id.et_detail_address);
        etPhone = findViewById(R.id.et_phone);
        etConsignee = findViewById(R.id.et_consignee);
        tv_title_address = findViewById(R.id.tv_title_address);
        relat_back = findViewById(R.id.relat_back);
        tvSelectCity = findViewById(R.id.tv_select_city);
        tvSelectArea = findViewById(R.id.tv_select_area);
        llAddressDelete = findViewById(R.id.ll_address_delete);
    }

    //初始化数据
    private void loadProvinceData() {
        // Reads and parses the JSON off the main thread; the lists it fills are later read on the
        // UI thread by showPicker. A malformed file or a missing "data" array is only logged,
        // which leaves the lists empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //在子线程获取 JSON
                String JsonData = GetJsonDataUtil.getJson(AddressManageActivity.this,"area.json");//获取json文件数据
                try {
                    JSONObject jsonObject = new JSONObject(JsonData);
                    JSONArray data = jsonObject.getJSONArray("data");
                    parseData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //解析省市区数据
    private void parseData(JSONArray data) {
        // First pass: each array element is turned into a ProvinceBean by Gson, one bean per
        // element.
        for (int i = 0; i < data.length(); i++) {
            ProvinceBean provinceBean = null;
            try {
                provinceBean = new Gson().fromJson(String.valueOf(data.get(i)), ProvinceBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            provinceList.add(provinceBean);
        }
        // Second pass: for province i it builds one city-name list and one city-code list, plus an
        // area-name list and an area-code list for each city. It then appends them at index i of
        // the shared tables, so all six tables stay aligned.
        for (int i = 0; i < provinceList.size(); i++) {
            List<String> city = new ArrayList<>();

            List<String> city_ID = new ArrayList<>();

            List<List<String>> currentArea = new ArrayList<>();//当前省所有的市的区

            List<List<String>> currentAreaId = new ArrayList<>();//当前省所有的市的区ID
            for (int j = 0; j < provinceList.get(i).getCity().size(); j++) {
                String cityName = provinceList.get(i).getCity().get(j).getCity_name();
               // Codes are turned into strings with + "" because they are posted as form text.
               String cityId = provinceList.get(i).getCity().get(j).getCity_code()+"";
                city_ID.add(cityId);

                city.add(cityName);
                try {
                    // The city's area collection is round-tripped through toString into a
                    // JSONArray and read with the keys "area_name" and "area_code". If that parse
                    // fails, no area entry is added for this city.
                    JSONArray array = new JSONArray(provinceList.get(i).getCity().get(j).getArea().toString());
                    List<String> areaName = new ArrayList<>();
                    List<String> AreaId=new ArrayList<>();
                    for (int k = 0; k < array.length(); k++) {
                         JSONObject json = array.getJSONObject(k);
                        name = json.getString("area_name");
                        String areaCode = json.getString("area_code");
                        areaName.add(name);
                        AreaId.add(areaCode);
                    }

                    // A copy of the name list is stored, while the code list is stored as is.
                    List<String> areaName2 = new ArrayList<>();
                    areaName2.addAll(areaName);
                    currentArea.add(areaName2);

                    currentAreaId.add(AreaId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            qu_id.add(currentAreaId);
            cities_id.add(city_ID);
            cities.add(city);
            area.add(currentArea);
            provinces.add(provinceList.get(i).getProvincer_name());
            provinces_id.add(provinceList.get(i).getProvincer_code()+"");//获取省级id
        }
    }

    /**
     * Wires all click handlers. The city and area labels show a toast instead of their picker
     * until the levels above have a selection.
     */
    public void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSelectProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSHowKeyboard returns true only when the keyboard was up. This branch then
                // hides it for the focused view so the picker is not covered.
                if (isSHowKeyboard(AddressManageActivity.this, v)) {//隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                showPicker(0);
            }
        });

        tvSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstSelect == -1) {
                    ToastUtils.showToast(AddressManageActivity.this, "请先选择省份");
                    return;
                }
                showPicker(1);
            }
        });

        tvSelectArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstSelect == -1 || secondSelect == -1) {

                    ToastUtils.showToast(AddressManageActivity.this, "请先选择省份和城市");
                    return;

                }
                showPicker(2);
            }
        });

        //保存按钮点击事件
        btnAddressSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyDialog();

            }
        });
        llAddressDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete asks for confirmation in a custom dialog. Confirming sets AddType to "3"
                // and reuses dizhi, so the delete goes to the same endpoint as a save and carries
                // all the other form fields.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddressManageActivity.this);
                View view = View.inflate(AddressManageActivity.this, R.layout.dialog_shop_delat, null);
                builder.setView(view);
                builder.setCancelable(true);

                RelativeLayout relatCancel = view.findViewById(R.id.relat_qx);
                RelativeLayout relatConfirm = view.findViewById(R.id.relat_sure);
                TextView txvip=view.findViewById(R.id.txvip);
                txvip.setText("确定删除该地址？");
                final AlertDialog dialog = builder.create();
                dialog.show();

                //dialog点击取消
                relatCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                //dialog点击删除
                relatConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // AddType is set before dizhi because dizhi reads it when building the
                        // form.
                        AddType="3";
                        dialog.dismiss();
                        dizhi();

                    }
                });
            }
        });

    }


    /**
     * Posts only the address id to a separate delete endpoint; on code "1" it broadcasts
     * "add_address" and finishes, like dizhi, but it shows no loading dialog.
     */
    private void deleteAddress() {
        boolean isDefaultS = isDefault.isChecked();
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("id", addressId + "");

        MultipartBody body = builder.build();
        Request request = new Request.Builder()
                .url(" https://shop.example/api.php/User/address_delete")
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AddressManageActivity.this, "网络加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so the body is read here and all view work goes
                // through runOnUiThread. A reply without "code" or "msg" is only logged.
                final String str = response.body().string();
                try {
                    JSONObject object = new JSONObject(str);
                    final String code = object.getString("code");
                    final String msg = object.getString("msg");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code.equals("1")) {
                                Intent intent = new Intent("add_address");
                                intent.putExtra("add", "yes");
                                LocalBroadcastManager.getInstance(AddressManageActivity.this).sendBroadcast(intent);
                                finish();
                            } else {
                                ToastUtils.showToast(AddressManageActivity.this, msg);
                            }
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Opens a one-column picker over a single level: 0 lists the provinces, 1 the cities of
     * firstSelect, and 2 the areas of firstSelect and secondSelect. The callback's options1 is the
     * row index in that list; type is final so the callback can read it.
     */
    private void showPicker(final int type) {
        List<String> items = new ArrayList<>();
        switch (type) {
            case 0:
                items = provinces;
                break;
            case 1:
                items = cities.get(firstSelect);
                break;
            case 2:
                items = area.get(firstSelect).get(secondSelect);
                Log.e("AAA", "items: " + items);
                break;
        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                switch (type) {
                    // Choosing a province also selects its first city and first area, so labels
                    // and codes stay consistent. Example: picking row 3 sets firstSelect=3,
                    // secondSelect=0, city_code=cities_id.get(3).get(0) and
                    // area_code=qu_id.get(3).get(0).get(0).
                    case 0:
                        firstSelect = options1;
                        secondSelect = 0;
                        tvSelectProvince.setText(provinces.get(options1));
                        tvSelectCity.setText(cities.get(options1).get(0));//默认选中第一个城市
                        tvSelectArea.setText(area.get(options1).get(0).get(0));//默认选中第一个区域
                        pro_code=provinces_id.get(options1);
                        city_code=cities_id.get(options1).get(0);
                        area_code=qu_id.get(options1).get(0).get(0);
                        break;
                    case 1:
                        // Choosing a city keeps the province and resets the area to that city's
                        // first entry; firstSelect stays the outer index.
                        secondSelect = options1;
                        tvSelectCity.setText(cities.get(firstSelect).get(options1));//返回的省、市一级是 int ,使用方便直接设置了数据
                        tvSelectArea.setText(area.get(firstSelect).get(options1).get(0));//默认选中第一个区域
                        city_code=cities_id.get(firstSelect).get(secondSelect);
                        area_code=qu_id.get(firstSelect).get(secondSelect).get(0);
                        break;
                    case 2:
                        // Example: with firstSelect=2 and secondSelect=1, picking row 4 sets
                        // area_code to qu_id.get(2).get(1).get(4).
                        tvSelectArea.setText(area.get(firstSelect).get(secondSelect).get(options1));
                        area_code=qu_id.get(firstSelect).get(secondSelect).get(options1);
                        break;
                }

            }
        }).build();
        pvOptions.setPicker(items);
        pvOptions.show();
    }


    private void showMyDialog() {
        /**
         * 确认保存的dialog，确认后完成地址的上传，dialog消失
         */
        dialog = new AlertDialog.Builder(AddressManageActivity.this).create();
        View mView = LayoutInflater.from(AddressManageActivity.this).inflate(R.layout.dialog_address_save, null);
        initDialogView(mView);
        dialog.show();
        // setContentView comes after show() because an AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog.setContentView(mView);
    }

    private void initDialogView(View mView) {
        relat_qx = mView.findViewById(R.id.relat_qx);
        relat_sure = mView.findViewById(R.id.relat_sure);

        relat_qx.setOnClickListener(dialogListener);
        relat_sure.setOnClickListener(dialogListener);
    }
    /**
     * Shared handler for both buttons of the save dialog, told apart by view id.
     */
    View.OnClickListener dialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.relat_qx:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();

                    }
                    break;
                case R.id.relat_sure:
                    // The save goes ahead only when Btn_Utils.isFastClick() returns true.
                    if (Btn_Utils.isFastClick()) {
                        // Checks run in the order province, city, area and stop at the first label
                        // that still equals its prompt string, so only one toast is shown.
                        if (tvSelectProvince.getText().toString().equals("选择省")){
                            ToastUtils.showToast(AddressManageActivity.this,"请选择省");
                        }else if (tvSelectCity.getText().toString().equals("选择市")){
                            ToastUtils.showToast(AddressManageActivity.this,"请选择市");
                        }else if (tvSelectArea.getText().toString().equals("选择区")){
                            ToastUtils.showToast(AddressManageActivity.this,"请选择区");
                        }else {
                            // dizhi reads the form fields and codes itself, then the confirm
                            // dialog closes and the loading dialog from dizhi takes over.
                            dizhi();
                            dialog.dismiss();
                        }

                    }
                    break;

            }
        }
    };

    //改变地址
    private void dizhi() {

        // This local dialog is the loading view and is separate from the confirm-dialog field.
        AlertDialog.Builder builder = new AlertDialog.Builder(AddressManageActivity.this, R.style.TransparentDialog);
        View view = View.inflate(AddressManageActivity.this, R.layout.dialog_loding, null);
        builder.setView(view);
        // Not cancelable, so back cannot close the loading view. It is dismissed on failure and
        // when any response arrives, one that cannot be parsed included.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        boolean isDefaultS = isDefault.isChecked();


        // The switch state becomes 1 or 0 for the is_default field.
        int is = 0;
        if (isDefaultS) {
            is = 1;
        } else {
            is = 0;
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder builder1 = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // For a new address, id is "". The "type" field carries AddType, which marks the operation
        // as 1, 2 or 3.
        builder1.addFormDataPart("id", addressId + "");
        builder1.addFormDataPart("consignee_name", etConsignee.getText().toString());
        builder1.addFormDataPart("consignee_phone", etPhone.getText().toString());
        builder1.addFormDataPart("pro_name", tvSelectProvince.getText().toString());
        builder1.addFormDataPart("city_name", tvSelectCity.getText().toString());
        builder1.addFormDataPart("area_name", tvSelectArea.getText().toString());
        builder1.addFormDataPart("address", etDetailAddress.getText().toString());
        // pro_id, city_id and area_id come from the codes set by onCreate or the pickers, not from
        // the label text.
        builder1.addFormDataPart("pro_id", pro_code);
        builder1.addFormDataPart("city_id", city_code);
        builder1.addFormDataPart("area_id", area_code);
        builder1.addFormDataPart("is_default", is + "");
        builder1.addFormDataPart("token", token);
        builder1.addFormDataPart("uid", uid);
        builder1.addFormDataPart("type", AddType);
        LogUtil.e("AAA","上传AddType=="+AddType+"addressId="+addressId+"省="+pro_code+"市="+city_code+"区="+area_code);
        MultipartBody body = builder1.build();
        Request request1 = new Request.Builder()
                .url(" https://shop.example/api.php/User/shippingAddressOperate")
                .post(body)
                .build();
        okHttpClient.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AddressManageActivity.this, "网络加载失败", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread; code and msg are read here, and the dialog and
                // views are touched only inside runOnUiThread.
                final String str = response.body().string();
                Log.e("AAA", "str: " + str);
                try {
                    JSONObject object = new JSONObject(str);
                    final String code = object.getString("code");
                    final String msg = object.getString("msg");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // Only the string "1" counts as success: listeners on "add_address"
                            // get "add"="yes" and the screen closes. Any other code shows the
                            // server's msg and keeps the form open for another try.
                            if (code.equals("1")) {
                                Intent intent = new Intent("add_address");
                                intent.putExtra("add", "yes");
                                LocalBroadcastManager.getInstance(AddressManageActivity.this).sendBroadcast(intent);
                                finish();
                            } else {
                                ToastUtils.showToast(AddressManageActivity.this, msg);
                            }
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AddressManageActivity.this, "网络加载失败", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onSuccess(final JSONObject result) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    ToastUtils.showToast(AddressManageActivity.this, result.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        return true;
    }

    @Override
    public void onFailed(String s) {

    }

    /**
     * 是否显示软键盘
     */
    public static boolean isSHowKeyboard(Context context, View view) {
        // Tests for a visible keyboard by trying to hide it. hideSoftInputFromWindow returns true
        // only when it changed the input state, and in that case the keyboard is shown again so
        // the call leaves it as it found it.
        boolean isShow = false;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏键盘
        if (imm.hideSoftInputFromWindow(view.getWindowToken(), 0)) {

            //显示键盘
            imm.showSoftInput(view, 0);
            isShow = true;
        }
        return isShow;
    }
}
