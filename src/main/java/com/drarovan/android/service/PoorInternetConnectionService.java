/*
 * Checks connection quality every 30 seconds while it runs and announces a status of 0 (none), 1
 * (weak) or 2 (good). A PhoneStateListener keeps signalLevel current for mobile data, and
 * NetworkUtils answers the connected, Wi-Fi and strength questions. Each check sends both an app
 * broadcast and a code-99 MessageEvent, which FloatingViewService turns into its poor-connection
 * marker. The first check runs 5 seconds after onCreate. onDestroy stops the loop and detaches the
 * listener.
 */
package com.drarovan.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.utilities.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public class PoorInternetConnectionService extends Service {
    private int signalDbm = 0;
    /**
     * Starting at 4 counts mobile data as good until the first signal callback arrives.
     */
    private int signalLevel = 4;
    public static boolean isRunning = false;
    private PhoneStateListener phoneStateListener;
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void listenSignalStrength() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // The listener is kept in a field so onDestroy can detach it with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                signalDbm = signalStrength.getGsmSignalStrength();
                // GSM ASU becomes dBm as 2 × ASU − 113; for example, ASU 31 gives −51 dBm.
                signalDbm = (2 * signalDbm) - 113;
                // An empty operator name gives level 0, which a mobile connection turns into
                // status 0. From M, getLevel gives 0 to 4; below M the level stays at 4, which
                // counts as good.
                if (telephonyManager.getNetworkOperator().equals(""))
                    signalLevel = 0;
                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    signalLevel = signalStrength.getLevel();
                else
                    signalLevel = 4;
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        listenSignalStrength();

        // The Handler uses the looper of the thread running onCreate, so every check and every
        // EventBus post runs there.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroy removes the pending runnable, so the loop stops with the service.
                if (isRunning) {
                    // 0 = no or very poor connection, 1 = weak connection, 2 = good connection
                    int poorStatus;
                    // Order of checks: no connection gives 0; Wi-Fi gives 2 when strong and 1
                    // otherwise; mobile maps level 0 to 0, level 1 to 1 and levels 2 to 4 to 2;
                    // any other connected type counts as 2.
                    if (NetworkUtils.isConnected(PoorInternetConnectionService.this)) {
                        if (NetworkUtils.isWifiConnected(PoorInternetConnectionService.this)) {
                            if (NetworkUtils.hasStrongWifiSignal(PoorInternetConnectionService.this)) {
                                poorStatus = 2;
                            } else {
                                poorStatus = 1;
                            }
                        } else if (NetworkUtils.isMobileConnected(PoorInternetConnectionService.this)) {
                            if (signalLevel == 0) {
                                poorStatus = 0;
                            } else if (signalLevel <= 1) {
                                poorStatus = 1;
                            } else {
                                poorStatus = 2;
                            }
                        } else  {
                            poorStatus = 2;
                        }
                    } else {
                        poorStatus = 0;
                    }
                    Log.d(PoorInternetConnectionService.class.getSimpleName(), poorStatus + "");

                    // Receivers get the same status in the "poorStatus" int extra.
                    Intent intent = new Intent("com.drarovan.intentfilter.poorconnectionchanged");
                    intent.putExtra("poorStatus", poorStatus);
                    sendBroadcast(intent);
                    EventBus.getDefault().post(new MessageEvent(99, poorStatus, ""));
                    // The runnable schedules itself again, so checks repeat every 30 seconds after
                    // the first one at 5000 ms.
                    handler.postDelayed(this, 30000L);
                }
            }
        }, 5000);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Passing null removes every pending callback, so no further check is scheduled.
        handler.removeCallbacksAndMessages(null);
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
    }
}
