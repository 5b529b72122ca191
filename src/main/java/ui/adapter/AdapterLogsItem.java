/*
 * Binds the titles of a RecordItem list to the rows of the log list. Each row shows one title and
 * a delete button. A click builds that log's path under external storage and passes the path, the
 * shared list, the row position and this adapter to
 * AlertFloatWindow.createDeleteTheLogFloatWindow.
 */
package ui.adapter;

import android.app.Activity;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import api.tcapi;

import com.ais.script.app.R;

import java.io.File;
import java.util.List;

import ui.bean.RecordItem;
import ui.util.AlertFloatWindow;
import ui.util.StringNamesUtil;

/**
 * 脚本日志列表的适配器
 */
public class AdapterLogsItem extends BaseAdapter {
    private Activity mActivity;
    /**
     * This is the caller's list itself, not a copy, so changes made through it change what
     * getCount and getItem report.
     */
    private List<RecordItem> mRecordItemDataList;

    public AdapterLogsItem(Activity activity, List<RecordItem> recordItemDataList) {
        mActivity = activity;
        mRecordItemDataList = recordItemDataList;
    }

    @Override
    public int getCount() {
        return mRecordItemDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecordItemDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when earlier items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; inflating with attachToRoot false leaves
        // attaching to the list view.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_logs_item, parent, false);
        }
        // Declared final so the click listener below captures this bind's title and position. A
        // recycled row gets a new listener on each bind, which replaces the old one.
        final String title = mRecordItemDataList.get(position).getTitle();
        ((TextView) convertView.findViewById(R.id.log_title_tv)).setText(title);
        convertView.findViewById(R.id.log_delete_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is external storage / AIS_SCRIPT / own package / title, so the title
                // must be the log file's name.
                String logLoc = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + StringNamesUtil.AIS_SCRIPT
                        + File.separator + tcapi.getMyPackName() + File.separator + title;
                AlertFloatWindow.createDeleteTheLogFloatWindow(mActivity, logLoc, mRecordItemDataList, position, AdapterLogsItem.this);
            }
        });
        return convertView;
    }
}
