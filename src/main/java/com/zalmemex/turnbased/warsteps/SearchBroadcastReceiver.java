/*
 * Handles Bluetooth discovery broadcasts. Each found device is registered with AndroidLauncher and
 * handed to the listener given at construction, as a BluetoothModel with id 0, its address and its
 * name. The end of discovery tells ScreenManager that the search has stopped.
 */
package com.zalmemex.turnbased.warsteps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.BluetoothModel;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

public class SearchBroadcastReceiver  extends BroadcastReceiver {

    private static final String TAG = "SearchBroadcastReceiver";
    SearchBluetoothListener searchBluetoothListener;

    public SearchBroadcastReceiver(SearchBluetoothListener listener){this.searchBluetoothListener = listener;}
    @Override
    public void onReceive(Context context, Intent intent) {
        String action =  intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)){
            BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Android may report a null name for a device; it is passed on unchanged.
            String deviceName = device.getName();
            String macAddress = device.getAddress();
            Log.d(TAG, "------------> found device: deviceName = " + deviceName + " | macAddress = " + macAddress);
            AndroidLauncher.addBluetoothDevice(device);
            BluetoothModel model = new BluetoothModel(0, macAddress, deviceName);
            searchBluetoothListener.foundBluetoothDevice(model); // список всех найденных блютуз девайсов

        }
        else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
            Log.d(TAG, "------------> SCANNING FOR DEVICES FINISHED #2");
            ScreenManager.getInstance().setSearchStopped();
        }
    }

    /**
     * Callback receiving each device as discovery reports it, so repeats are possible.
     */
    public interface SearchBluetoothListener{
        void foundBluetoothDevice(BluetoothModel model);
    }
}
