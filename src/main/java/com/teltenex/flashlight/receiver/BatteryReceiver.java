/*
 * Turns battery-changed broadcasts into UI updates. It computes a charge percentage from the level
 * and scale extras and shows it in the given TextView. The icon and text colour depend on the
 * charge band. It also posts the battery temperature to the Handler as message 14. Broadcasts with
 * any other action are ignored.
 */
package com.teltenex.flashlight.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.primor.amtzeco.R;

public class BatteryReceiver extends BroadcastReceiver {
    private Handler mHandler;
    private Context mContext;
    private TextView phoneBatteryPercent;

    /**
     * The stored context, not the one passed to onReceive, is the one used to load the icons.
     */
    public BatteryReceiver(Context context, Handler handler, TextView phoneBatteryPercent) {
        this.phoneBatteryPercent = phoneBatteryPercent;
        mHandler = handler;
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int batteryLevel = intent.getExtras().getInt("level", 50);
            int totalBattery = intent.getExtras().getInt("scale", 100);
            // Truncating integer percentage: level 45 of scale 50 gives 45*100/50 = 90. If both
            // extras are absent, the defaults 50 and 100 give 50.
            final int battery = batteryLevel * 100 / totalBattery;

            // Bands: above 20 gets the normal icon and colour, 11 to 20 (20 included) gets orange,
            // and 10 or below gets red.
            if (battery > 20) {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.battery_icon);
                // setCompoundDrawables draws with the drawable's existing bounds, so without this
                // setBounds call the icon would have zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                phoneBatteryPercent.setCompoundDrawables(drawable, null, null, null);
                phoneBatteryPercent.setTextColor(0xaa50ede3);
            } else if (battery > 10) {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.battery_icon_orange);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                phoneBatteryPercent.setCompoundDrawables(drawable, null, null, null);
                phoneBatteryPercent.setTextColor(0xffbe5d07);
            } else {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.battery_icon_red);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                phoneBatteryPercent.setCompoundDrawables(drawable, null, null, null);
                phoneBatteryPercent.setTextColor(0xffda0606);
            }

            // The leading spaces keep the number apart from the icon on its left.
            phoneBatteryPercent.setText("   " + battery + "%");
            // Message.obtain binds what=14 to mHandler, which is the target that sendMessage
            // delivers to.
            Message temperatureMessage = Message.obtain(mHandler, 14);
            int temperature = intent.getIntExtra("temperature", 30);
            // The temperature extra is in tenths of a degree Celsius, so 312 becomes 31 with the
            // fraction dropped. The default of 30 would become 3.
            temperatureMessage.arg1 = temperature / 10;
            mHandler.sendMessage(temperatureMessage);
        }
    }
}
