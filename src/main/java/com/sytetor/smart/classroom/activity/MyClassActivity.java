/*
 * Shows the current user's class: a header with class name, head teacher and student count, above
 * a list of classmates. Each onResume chains requests. User info comes first; its reply replaces
 * the application's User, refreshes the menu and requests class info for that user's clazzId. The
 * class-info reply fills the header and then calls load() for the student list. If class info
 * fails, the header is hidden and the empty view says no class has been joined.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sytetor.smart.classroom.BaseOtherListActivity;
import com.sytetor.smart.classroom.MainApplication;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.PersonalClazzDto;
import com.sytetor.smart.classroom.entity.User;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.like.rapidui.base.Request;
import com.like.rapidui.ui.picasso.transformation.CircleTransformation;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class MyClassActivity extends BaseOtherListActivity<User> {
    private View mHeadView;
    //header
    private TextView mTvClazzName;
    private TextView mTvHeadTeacher;
    private TextView mTvStudentNumber;

    @Override
    public View getHeadView() {
        // The header views are kept in fields because onResponse and onError fill or hide them
        // later.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.layout_class_header, null);
        mTvClazzName = (TextView) mHeadView.findViewById(R.id.tv_clazz_name);
        mTvHeadTeacher = (TextView) mHeadView.findViewById(R.id.tv_head_teacher);
        mTvStudentNumber = (TextView) mHeadView.findViewById(R.id.tv_student_number);
        mHeadView.findViewById(R.id.ifw_teacher).setOnClickListener(v -> jumpTo(TeacherListActivity.class));
        return mHeadView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("我的班级");
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUserInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_text, menu);
        // Reads the stored user, so the title reflects the last user-info reply;
        // supportInvalidateOptionsMenu in onResponse re-runs this. A clazzId of 0 or less shows
        // 加入班级; both titles open ClazzApplyListActivity.
        if (MainApplication.getApp().getUser_2().getClazzId() > 0) {
            menu.findItem(R.id.item_right_text).setTitle("更换班级");
        } else {
            menu.findItem(R.id.item_right_text).setTitle("加入班级");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_right_text) {
            jumpTo(ClazzApplyListActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_CLAZZ_STUDENTS;
    }

    @Override
    public Map<String, String> getParams_2() {
        Map<String, String> params = new HashMap<>();
        // Reads the stored user's clazzId, which onResponse updates before it calls load(), so the
        // list follows the fresh class.
        params.put("clazzId", MainApplication.getApp().getUser_2().getClazzId() + "");
        return params;
    }

    @Override
    public int getItemView() {
        return R.layout.item_user;
    }

    @Override
    public void convert(BaseViewHolder helper, User item) {
        // An empty avatar is replaced by ApiUrl.DOMAIN and written back into the item. The logo
        // shows while loading and if the load fails.
        if (TextUtils.isEmpty(item.getAvatar())) {
            item.setAvatar(ApiUrl.DOMAIN);
        }
        Picasso.get().load(item.getAvatar()).error(R.mipmap.logo).placeholder(R.mipmap.logo).transform(new CircleTransformation()).into((ImageView) helper.getView(R.id.avatar));
        // A missing name is stored back as 无名, so later binds of the same item see that value.
        if (TextUtils.isEmpty(item.getName())) {
            item.setName("无名");
        }
        helper.setText(R.id.tv_name, item.getName());
    }

    private void updateUserInfo() {
        load(ApiUrl.API_USER_INFO, null, null, "加载中..");
    }

    @Override
    public void onResponse(Request request, CharSequence response) {
        super.onResponse(request, response);

        if (ApiUrl.API_USER_INFO.equals(request.getUrl())) {
            // The raw response string is parsed with mJson here, separate from the list's own item
            // type.
            User data = mJson.fromJson((String) response, User.class);
            MainApplication.getApp().setUser(data);
            supportInvalidateOptionsMenu();
            Map<String, String> params = new HashMap<>(16);
            params.put("clazzId", data.getClazzId() + "");
            // Uses the clazzId from this fresh reply rather than the previously stored user.
            load(ApiUrl.API_CLAZZ_INFO, params, null, "加载中...");
        }
        if (ApiUrl.API_CLAZZ_INFO.equals(request.getUrl())) {
            PersonalClazzDto data = mJson.fromJson((String) response, PersonalClazzDto.class);
            mHeadView.setVisibility(View.VISIBLE);
            mTvClazzName.setText(data.getClazz().getName());
            mTvStudentNumber.setText(String.format("学生人数：%d", data.getStudentNumber()));
            // A null master yields 班主任： with an empty name.
            mTvHeadTeacher.setText(String.format("班主任：%s", data.getMaster() != null ? data.getMaster().getName() : ""));
            // The student list loads only after class info arrives; onError does not call load.
            load();
        }
    }

    @Override
    public void onError(Request request, int code, String errMessage) {
        super.onError(request, code, errMessage);

        // Only a class-info failure changes the header; a failed user-info request leaves the
        // screen as it was.
        if (ApiUrl.API_CLAZZ_INFO.equals(request.getUrl())) {
            mHeadView.setVisibility(View.GONE);
            mEmptyView.setMessage("您尚未加入班级！");
        }
    }
}
