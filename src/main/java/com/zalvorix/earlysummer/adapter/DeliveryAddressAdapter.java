/*
 * Feeds delivery addresses to a list view through BaseAdapter, reusing row views by storing a
 * ViewHolder in each view's tag. Each row shows a default or ordinary label, the recipient name,
 * the phone and the address parts joined together. Tapping linner_xz reports the address id as a
 * string to an optional OnMyCheckChangedListener. The edit text opens AddressManageActivity with
 * "modify" and every field of the address. The list starts empty and is replaced through
 * setObjects.
 */
package com.zalvorix.earlysummer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.DeliveryAddressInfoBean;
import com.zalvorix.earlysummer.ui.person.AddressManageActivity;

import java.util.ArrayList;
import java.util.List;

public class DeliveryAddressAdapter extends BaseAdapter {

    /**
     * Starts empty so that getCount returns 0 before any data is set.
     */
    private List<DeliveryAddressInfoBean> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public DeliveryAddressAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the reference without notifying. The caller has to call notifyDataSetChanged for the
     * visible rows to change, and must not pass null, since getCount calls size on the list.
     */
    public void setObjects(List<DeliveryAddressInfoBean> objects) {
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public DeliveryAddressInfoBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a newly inflated view gets a holder. A recycled convertView already carries one in
        // its tag, which is read back below.
        if (convertView == null) {
            // Inflates against the parent with attachToRoot false, so the row gets the parent's
            // layout params while the list view attaches the row itself.
            convertView = layoutInflater.inflate(R.layout.item_delivery_address, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        final DeliveryAddressInfoBean object = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        initializeViews(object, holder, position);

        return convertView;
    }

    @SuppressLint("ResourceAsColor")
    private void initializeViews(final DeliveryAddressInfoBean object, ViewHolder holder, int position) {

        // Both branches set text and color, so a reused row never shows the previous address's
        // default styling.
        if (object.isIs_default()) {
            holder.tvAddress.setText("默认地址");
            holder.tvAddress.setTextColor(Color.parseColor("#68B833"));
        } else {
            holder.tvAddress.setText("收货地址");
            holder.tvAddress.setTextColor(Color.parseColor("#FFFFFF"));
        }

        holder.tvDeliveryUser.setText(object.getConsignee_name());
        // The parts are joined with no separator after the placeholder resource string, so
        // province, city and area names run straight into the street address.
        holder.tvDeliveryAddress.setText(context.getResources().getString(R.string.placeholder) + object.getPro_name() + object.getCity_name() + object.getArea_name() + object.getAdress());
        holder.tvDeliveryPhone.setText(object.getConsignee_phone());

        // The listener is read when the tap happens. If none has been set, the tap has no effect.
        holder.linner_xz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckChange != null) {
                    mCheckChange.setSelectID(object.getId() + "");
                }
            }
        });

        holder.tvAddressEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressManageActivity.class);
                Bundle bundle = new Bundle();
                // The extras carry every address field under fixed keys, including the province,
                // city and area ids as strings and the default flag as a boolean. The receiving
                // screen has to read these exact keys and types.
                bundle.putString("type", "modify");
                bundle.putString("ID", object.getId() + "");
                bundle.putString("Phone", object.getConsignee_phone());
                bundle.putString("Consignee", object.getConsignee_name());
                bundle.putString("SelectProvince", object.getPro_name());
                bundle.putString("SelectCity", object.getCity_name());
                bundle.putString("SelectArea", object.getArea_name());
                bundle.putString("DetailAddress", object.getAdress());
                bundle.putString("pro_code_tow", object.getPro_id());
                bundle.putString("city_code_tow", object.getCity_id());
                bundle.putString("area_code_tow", object.getArea_id());
                bundle.putBoolean("defaultS", object.isIs_default());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });


    }

    //设置单击的监听
    public void setOncheckChanged(OnMyCheckChangedListener mCheckChange) {
        // Keeps one listener only, and a later call replaces it.
        this.mCheckChange = mCheckChange;
    }

    private OnMyCheckChangedListener mCheckChange;

    /**
     * Implemented by the caller to receive the id of the tapped address as a string.
     */
    public interface OnMyCheckChangedListener {
        public void setSelectID(String id);
    }

    /**
     * A plain holder kept in each row view's tag, because BaseAdapter has no holder type of its
     * own.
     */
    protected class ViewHolder {

        private TextView tvDeliveryUser;
        private TextView tvDeliveryPhone;
        private TextView tvAddress;
        private TextView tvDeliveryAddress;
        private TextView tvAddressEdit;
        private LinearLayout linner_xz;


        public ViewHolder(View view) {
            tvDeliveryUser = view.findViewById(R.id.tv_delivery_user);
            tvDeliveryPhone = view.findViewById(R.id.tv_delivery_phone);
            tvAddress = view.findViewById(R.id.tv_address);
            tvDeliveryAddress = view.findViewById(R.id.tv_delivery_address);
            tvAddressEdit = view.findViewById(R.id.tv_address_edit);
            linner_xz = view.findViewById(R.id.linner_xz);

        }
    }
}
