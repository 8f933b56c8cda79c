/*
 * Lists the teachers of the current user's class. The base list activity fetches getUrl with
 * getParams_2 and binds each Teacher through convert into the getItemView layout, showing a round
 * avatar, the name and the phone. Tapping a row opens the dialer with that phone number.
 */
package com.sytetor.smart.classroom.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sytetor.smart.classroom.BaseOtherListActivity;
import com.sytetor.smart.classroom.MainApplication;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Teacher;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.like.rapidui.ui.picasso.transformation.CircleTransformation;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class TeacherListActivity extends BaseOtherListActivity<Teacher> {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("教师列表");
        load();
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_CLAZZ_TEACHERS;
    }

    @Override
    public void convert(BaseViewHolder helper, Teacher item) {
        // A missing avatar is replaced on the item itself with the domain URL, so Picasso always
        // gets a non-empty path; if that load fails, the error image shows.
        if (TextUtils.isEmpty(item.getAvatar())) {
            item.setAvatar(ApiUrl.DOMAIN);
        }

        Picasso.get().load(item.getAvatar())
                .error(R.mipmap.logo)
                .transform(new CircleTransformation())
                .into((ImageView) helper.getView(R.id.avatar));
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_phone, item.getPhone());

        helper.itemView.setOnClickListener(view -> {
            // ACTION_DIAL only fills the number into the dialer; the user still has to place the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", item.getPhone())));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }


    @Override
    public Map<String, String> getParams_2() {
        Map<String, String> map = new HashMap<>();
        // Concatenating with an empty string turns the class id into the String the params map
        // needs.
        map.put("clazzId", "" + MainApplication.getApp().getUser_2().getClazzId());
        return map;
    }

    @Override
    public int getItemView() {
        return R.layout.item_user;
    }
}
