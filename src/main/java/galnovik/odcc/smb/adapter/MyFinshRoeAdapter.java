/*
 * Binds a list of coin account records to list rows, each showing content, date, remaining balance
 * and a signed amount. getCount reports one item more than the list holds; that extra trailing
 * position is drawn as a zero-height TextView. updateData swaps the list and asks the list view to
 * redraw.
 */
package galnovik.odcc.smb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.mode.SMBAPPCloud;

/**
 * ClassName:MyFinshRoeAdapter
 * Function:米块查询适配器
 *
 */
@SuppressLint({ "SimpleDateFormat", "InflateParams" }) public class MyFinshRoeAdapter extends
        BaseAdapter {
    // May be null, which makes getCount return 0.
    List<SMBAPPCloud.CoinAccountInfos> coinInfos;
    Context mContext;
    // Hold only the views of the row built most recently by getView.
    TextView my_fish_content, my_fish_time, my_fish_coinCount, my_fish_coin;

    public MyFinshRoeAdapter(Context context,
        List<SMBAPPCloud.CoinAccountInfos> coinInfos) {
        LayoutInflater.from(context);
        mContext = context;
        this.coinInfos = coinInfos;
    }

    /**
     *
     * updateData:更新米块信息
     *
     * @param coinInfos
     */
    public void updateData(List<SMBAPPCloud.CoinAccountInfos> coinInfos) {
        this.coinInfos = coinInfos;
        notifyDataSetChanged();
    }

    /*
     * 在尾部添加一个额外的空项
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override public int getCount() {
        // For example 3 records give a count of 4, with position 3 as the empty tail.
        return coinInfos == null ? 0 : coinInfos.size() + 1;
    }

    @Override public Object getItem(int position) {
        // The tail position returns its own index instead of a record.
        return position >= coinInfos.size() ? position : coinInfos.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /*
     * 尾部项返回高度为0的空视图，其余项显示米块记录
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // 尾部处置
        Log.i("getView", " " + position + "   " + coinInfos.size());

        // Matches the extra position added by getCount.
        if (position == coinInfos.size()) {
            convertView = new TextView(mContext);
            ((TextView) convertView).setHeight(0);
        } else {

            // Each record row is inflated anew on every call.
            convertView =
                LayoutInflater.from(mContext).inflate(R.layout.my_fish_roe_item, null);
            my_fish_content = (TextView) convertView.findViewById(R.id.my_fish_content);
            my_fish_time = (TextView) convertView.findViewById(R.id.my_fish_time);
            my_fish_coinCount = (TextView) convertView.findViewById(R.id.my_fish_coinCount);
            my_fish_coin = (TextView) convertView.findViewById(R.id.my_fish_coin);
            SMBAPPCloud.CoinAccountInfos info = coinInfos.get(position);
            my_fish_content.setText(info.getContent());
            // 获取米块产生的时间。
            long time = info.getCoinTime();
            // coinTime is epoch milliseconds, shown as a date in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = new Date(time);
            String dateTime = sdf.format(dt);
            my_fish_time.setText(dateTime);
            my_fish_coinCount.setText("" + info.getRemaining());
            // Flag 0 shows the value with a plus sign, for example "+5".
            if (info.getUpLowFlag() == 0) {
                my_fish_coin.setText("+" + info.getValue());
                my_fish_coin.setTextColor(Color.parseColor("#FF00FF00"));
            }
            // Flag 1 shows "-5" in another color; any other flag leaves the amount text as the
            // layout set it.
            if (info.getUpLowFlag() == 1) {
                my_fish_coin.setText("-" + info.getValue());
                my_fish_coin.setTextColor(Color.parseColor("#FF960E"));
            }
        }
        return convertView;
    }
}
