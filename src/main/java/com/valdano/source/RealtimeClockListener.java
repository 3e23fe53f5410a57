package com.valdano.source;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Vector;

import org.json.JSONObject;

public class RealtimeClockListener extends Service {
    private Thread _timerThread;
    private Thread _pendOwnSimranService;
    private Thread _groupSimranService;

    public void onCreate() {
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        startTimer();
        return START_STICKY;
    }

    public void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean isTimerRunning() {
        try {

            if (_timerThread != null) {
                if (_timerThread.isAlive()) {
                    return true;
                }
            }
        } catch (Exception e) {}
        return false;
    }

    private void stopTimer(){
        try {

            if (_timerThread != null) {
                if (_timerThread.isAlive()) {
                    _timerThread.interrupt();
                }
            }
        } catch (Exception e) {}
        _timerThread = null;
    }

    private void startTimer(){
        if (!isTimerRunning()) {
            _timerThread = new Thread() {
                public void run() {
                    try {
                        for (;;) {
                            clockUpdated();
                            Thread.sleep(15000L);
                        }
                    } catch (Exception e) {}
                }
            };
            _timerThread.start();
        }
    }

    private void clockUpdated() {
        try {

            Context _applicationContext = getApplicationContext();
            startPendingIndividualSimranCountService(_applicationContext);
            startUpdateSimranInGroupService(_applicationContext);

        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::RealtimeClockListener::clockUpdated");
        }

    }

    private void startPendingIndividualSimranCountService(final Context mContext) {
        try {

            if (_pendOwnSimranService == null || !_pendOwnSimranService.isAlive()) {
                _pendOwnSimranService = new Thread() {

                    public void run() {

                        if(!Utilties.haveNetworkConnection(mContext)) {
                            return;
                        }

                        Context _applicationContext = getApplicationContext();
                        Utilties.createDirInternalMemory(_applicationContext);

                        String filePath = Constants.APP_INTERNAL_FOLDER
                                + Constants.ADD_INDIVDUAL_SIMARN_COUNTS;
                        Vector<String> _queue = Utilties.getOffLineFileResponse(filePath);
                        int count = _queue.size();

                        if (count > 0) {
                            String _pushStr;
                            Vector<String> _deleteIds = new Vector<String>();
                            for (int i = 0; i < count; i++) {
                                _pushStr = _queue.elementAt(i);
                                updateIndividualSimranCount(mContext, _pushStr, _deleteIds);
                                try {
                                    Thread.sleep(5L);
                                } catch (Exception e) {
                                }
                            }

                            // Update off line storage
                            _queue = Utilties.getOffLineFileResponse(filePath);
                            String _uniqueId;
                            for (int i = 0; i < _deleteIds.size(); i++) {
                                _uniqueId = _deleteIds.elementAt(i);
                                for (int j = 0; j < _queue.size(); j++) {
                                    _pushStr = _queue.elementAt(j);
                                    if (_pushStr.indexOf(_uniqueId) >= 0) {
                                        _queue.removeElementAt(j);
                                        break;
                                    }
                                }
                            }
                            Utilties.saveContents(filePath, _queue);
                        }
                    }
                };
                _pendOwnSimranService.start();
            }

        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::RealtimeClockListener::startPendingIndividualSimranCountService");
        }
    }

    private void updateIndividualSimranCount(Context context, String _data, Vector<String> _deleteIds) {
        try {

            JSONObject jsonObject = new JSONObject(_data);
            String _timeCode = "";
            if (jsonObject.has("time_code")) {
                _timeCode = jsonObject.getString("time_code");
            }

            String url = Constants.URL_ALONE_SIMARAN_COUNT
                    + "&user_id=" + jsonObject.getString("user_id")
                    + "&counts=" + jsonObject.getString("counts")
                    + "&time_code=" + _timeCode;

            byte[] result = HTTPClient.getViaHttpConnection(url, null);

            if (result != null) {
                String response = new String(result);
                if (response.indexOf("success") >= 0) {
                    _deleteIds.addElement(jsonObject.getString("request_id"));
                    Utilties.saveTodaySimran(context, Integer.parseInt(jsonObject.getString("counts")));
                }
            }

        } catch (Exception ex) { }

    }

    private void startUpdateSimranInGroupService(final Context mContext) {
        try {

            if (_groupSimranService == null || !_groupSimranService.isAlive()) {
                _groupSimranService = new Thread() {

                    public void run() {

                        if(!Utilties.haveNetworkConnection(mContext)) {
                            return;
                        }

                        String filePath = Constants.APP_INTERNAL_FOLDER
                                + Constants.ADD_SIMRAN_IN_GROUP;
                        Vector<String> _queue = Utilties.getOffLineFileResponse(filePath);
                        int count = _queue.size();

                        if (count > 0) {

                            String _pushStr;
                            Vector<String> _deleteIds = new Vector<String>();
                            for (int i = 0; i < count; i++) {
                                _pushStr = _queue.elementAt(i);
                                createUpdateSimranInGroup(_pushStr, _deleteIds);
                                try {
                                    Thread.sleep(5L);
                                } catch (Exception e) {}
                            }

                            // Update off line storage
                            _queue = Utilties.getOffLineFileResponse(filePath);
                            String _uniqueId;
                            for (int i = 0; i < _deleteIds.size(); i++) {
                                _uniqueId = _deleteIds.elementAt(i);
                                for (int j = 0; j < _queue.size(); j++) {
                                    _pushStr = _queue.elementAt(j);
                                    if (_pushStr.indexOf(_uniqueId) >= 0) {
                                        _queue.removeElementAt(j);
                                        break;
                                    }
                                }
                            }
                            Utilties.saveContents(filePath, _queue);

                        }

                    }
                };

                _groupSimranService.start();
            }

        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::RealtimeClockListener::startUpdateSimranInGroupService");
        }
    }

    private void createUpdateSimranInGroup(String _data, Vector<String> _deleteIds) {
        try {

            JSONObject jsonObject = new JSONObject(_data);
            String _timeCode = "";
            if (jsonObject.has("time_code")) {
                _timeCode = jsonObject.getString("time_code");
            }
            String url = Constants.URL_UPDATE_GROUP_SIMRAN_COUNT
                    + "&user_id=" + jsonObject.getString("user_id")
                    + "&group_id=" + jsonObject.getString("group_id")
                    + "&counts=" + jsonObject.getString("counts")
                    + "&time_code=" + _timeCode;

            byte[] result = HTTPClient.getViaHttpConnection(url, null);
            if (result != null) {
                String response = new String(result);
                if (response.indexOf("success") >= 0) {
                    _deleteIds.addElement(jsonObject.getString("request_id"));
                }
            }
        } catch (Exception ex) {}
    }
}
