/*
 * Pick-one dialog that shows a title and a list of Mapping names. When a row is tapped, it passes
 * that Mapping to OnItemSelectedListener and closes. The constructor fills an inner ArrayAdapter
 * subclass with the given list; the listener is read at tap time, so it may be set after
 * construction.
 */
package com.sytetor.smart.classroom.framework.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Mapping;
import com.sytetor.smart.classroom.framework.utils.ViewUtils;

import java.util.List;

public class MappingDialog extends Dialog implements AdapterView.OnItemClickListener {
    private OnItemSelectedListener onItemSelectedListener;
    private ListView mListView;
    private InnerAdapter mAdapter;

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public MappingDialog(Context context, String title, List<Mapping> datas) {
        super(context, R.style.RapidBaseDialog);
        setContentView(R.layout.dialog_mapping);
        mListView = findViewById(R.id.listView);
        TextView tvTitle = findViewById(R.id.tv_title);
        // 设置标题
        tvTitle.setText(title);

        mAdapter = new InnerAdapter(context);
        mListView.setAdapter(mAdapter);
        // ArrayAdapter copies the elements into its own list, so later changes to datas do not
        // show in the dialog.
        mAdapter.addAll(datas);
        mListView.setOnItemClickListener(this);

        // 设置布局
        Window window = getWindow();
        if (window != null) {
            window.getAttributes().width = ViewUtils.getWidth(0.8f);
            window.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses on every tap, with or without a listener.
        if (onItemSelectedListener != null) {
            Mapping mapping = mAdapter.getItem(position);
            onItemSelectedListener.onItemSelected(mapping);
        }
        dismiss();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(Mapping mapping);
    }

    private class InnerAdapter extends ArrayAdapter<Mapping> {
        private LayoutInflater inflater;

        InnerAdapter(Context context) {
            // Resource id 0 is never inflated, because getView is overridden and supplies its own
            // row layout.
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated without a parent, so layout params on the row's root element are not
                // applied.
                convertView = inflater.inflate(R.layout.spinner_text, null);
                viewHolder = new ViewHolder();
                viewHolder.text = convertView.findViewById(R.id.tv_spinner);
                convertView.setTag(viewHolder);
            } else {
                // Reused rows carry their ViewHolder as a tag, which skips the findViewById
                // lookup.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Mapping mapping = getItem(position);
            // A null item leaves the row's text as it was.
            if (mapping != null) {
                viewHolder.text.setText(mapping.getName());
            }
            return convertView;
        }

        class ViewHolder {
            TextView text;
        }

    }
}
