/*
 * Detects whether the phone can join the mesh as a peripheral and records the answer as the join
 * method. joinMeshMethodDetectStart begins a run of up to JOIN_CHECKRETRY_MAX_TIMES attempts,
 * driven by Runnables posted on one Handler. In each attempt, runableJoinStart asks MeshService to
 * join, and connectionChange moves a connected attempt into a ping-wait phase. pingReceived marks
 * success, and runableCheckTimeout or a disconnect settles the attempt through checkResult.
 * Between failures checkRetry leaves the mesh and reschedules the join; checkFinish stops
 * everything and save_result stores the outcome in join_method and SharedPreferences.
 */
package com.ralrirex.connectedmesh.lib;

import android.content.SharedPreferences;
import android.os.Handler;

import com.ralrirex.connectedmesh.lib.util.PlLog;

public class MeshJoinMethod {

    private static MeshJoinMethod ourInstance = new MeshJoinMethod();
    public static final int JOIN_METHOD_INIT = 0;
    public static final int JOIN_METHOD_PERIPHERAL = 1;
    public static final int JOIN_METHOD_CENTRAL = 2;

    /**
     * This field is public and static so other code can read the chosen method directly. It stays
     * JOIN_METHOD_INIT until init loads a saved value or save_result stores a new one.
     */
    public static int join_method = JOIN_METHOD_INIT;
    SharedPreferences.Editor mEditor;
    SharedPreferences mPreferences;

    public static MeshJoinMethod getInstance() {
        return ourInstance;
    }

    private static final String TAG = "MeshJoinMethod";
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the eager singleton,
     * which is the thread that first loads this class. That thread must have a Looper, and every
     * posted Runnable and timeout runs on it.
     */
    Handler mHandler = new Handler();

    public void init(SharedPreferences mPreferences) {
        this.mEditor = mPreferences.edit();
        this.mPreferences = mPreferences;

        // This restores the value saved under mesh_join_method and falls back to JOIN_METHOD_INIT
        // when nothing has been stored yet.
        join_method = mPreferences.getInt("mesh_join_method", JOIN_METHOD_INIT);
        PlLog.e(TAG, "MeshJoinMethod init  join_method " + join_method);

        //check when app init
        g_join_check_type = JOIN_CHECK_TYPE_INIT;
        is_checking = false;
    }

    Runnable runableJoinStart = new Runnable() {
        @Override
        public void run() {
            // connectionChange ignores every event while is_checking is false, so it must be set
            // before the join request goes out.
            is_checking = true;

            g_join_check_type = JOIN_CHECK_TYPE_CONNECTION;

            // This replaces any earlier timeout with one of 8000 ms, so the attempt fails in
            // checkResult if no connection arrives in time.
            mHandler.removeCallbacks(runableCheckTimeout);
            mHandler.postDelayed(runableCheckTimeout, 8000);
            MeshService.peripheral_stop_adv_after_welcome = true;
            PlLog.e(TAG, "runableJoinStart  " +g_join_check_type);
            MeshService.getInstance().API_peripheral_join_mesh();
        }
    };
    Runnable runableCheckTimeout = new Runnable() {
        @Override
        public void run() {
            // Only the two active phases settle an attempt here; a timeout that fires while the
            // type is JOIN_CHECK_TYPE_INIT does nothing.
            if(JOIN_CHECK_TYPE_CONNECTION == g_join_check_type) {
                checkResult(false);
            } else if(JOIN_CHECK_TYPE_NO_ADV == g_join_check_type) {
                //check ping recived
                if(pingRecived) {
                    checkResult(true);
                } else {
                    PlLog.e(TAG, "noPing received fail");
                    checkResult(false);
                }
            }
        }
    };

    public static final int JOIN_DETECT_ASK = 0;
    public static final int JOIN_DETECT_PROGRESS = 1;
    public static final int JOIN_DETECT_OK = 2;
    public static final int JOIN_DETECT_FAIL = 3;

    /**
     * This caps the attempts in one run: checkResult finishes once successes plus failures reach
     * 3, and otherwise it retries.
     */
    public static final int JOIN_CHECKRETRY_MAX_TIMES = 3;
    private int g_join_check_type = JOIN_CHECK_TYPE_INIT;
    private int check_ok_counter = 0;
    private int check_fail_counter = 0;
    private int check_connection_fail_counter = 0;
    private boolean is_checking = false;
    /**
     * pingReceived sets this flag, and it is cleared only when an attempt enters the ping-wait
     * phase. A ping that arrived before the connection therefore does not count.
     */
    private boolean pingRecived = false;

    public void joinMeshMethodDetectStart(int init_delay) {
        // All counters restart and any pending start is cancelled before a new first attempt is
        // scheduled init_delay ms later.
        check_ok_counter = 0;
        check_fail_counter = 0;
        check_connection_fail_counter = 0;
        mHandler.removeCallbacks(runableJoinStart);
        mHandler.postDelayed(runableJoinStart, init_delay);
        if(MeshService.getInstance().mCallback != null) {
            MeshService.getInstance().mCallback.onJoinMethodAutoSelect(JOIN_DETECT_PROGRESS, 5);
        }

    }

    public static final int JOIN_CHECK_TYPE_INIT = 0;
    public static final int JOIN_CHECK_TYPE_CONNECTION = 1;

    public static final int JOIN_CHECK_TYPE_NO_ADV = 2; //check no adv mode


    public int getJoinCheckType() {
        return g_join_check_type;
    }

    public void pingReceived() {
        PlLog.d(TAG, "pingReceived");
        pingRecived = true;
    }

    public void connectionChange(boolean isConnected) {

        if(! is_checking) {
            PlLog.e(TAG, "connection_change no_checking ret");
            //not checking
            return;
        }
        // A connection while the attempt waits for one starts the ping-wait phase. The 8000 ms
        // timeout is swapped for a 5000 ms window in which pingReceived must be called.
        if(isConnected && JOIN_CHECK_TYPE_CONNECTION == g_join_check_type) {
            PlLog.e(TAG, "check noadv");
            pingRecived = false;
            g_join_check_type = JOIN_CHECK_TYPE_NO_ADV;
            mHandler.removeCallbacks(runableCheckTimeout);
            mHandler.postDelayed(runableCheckTimeout, 5000);

        } else if(!isConnected && JOIN_CHECK_TYPE_NO_ADV == g_join_check_type){
            // Losing the connection during the ping-wait phase fails the attempt at once instead
            // of waiting for the timeout.
            PlLog.e(TAG, "check noadv fail");
            checkResult(false);
        } else {
            // Other combinations, such as a disconnect while still waiting to connect, are left to
            // the pending timeout.
            PlLog.e(TAG, "connection_change ignore, " + isConnected+", "+g_join_check_type);
        }
    }

    public void checkResult(boolean isOK) {
        PlLog.e(TAG, isOK+", checkResult,  "+getJoinCheckType());

        if(isOK) {
            //if one ok, then mark as 'ok'
            check_ok_counter ++;
        } else {
            if(g_join_check_type == JOIN_CHECK_TYPE_CONNECTION ) {
                //count the 'connection' fail
                check_connection_fail_counter ++;
            }
            check_fail_counter ++;
        }

        // A single success ends the run at once. For example, a failure followed by a success
        // finishes on the second attempt with ok=1 and fail=1.
        if(check_ok_counter > 0) {
            //set result
            checkFinish();
            return;
        }

        // Three failures reach the cap; after one or two failures, checkRetry schedules another
        // attempt.
        if((check_ok_counter + check_fail_counter) >= JOIN_CHECKRETRY_MAX_TIMES) {
            checkFinish();
        } else {
            checkRetry(isOK);
        }
    }

    public void checkRetry(boolean isOK) {
        PlLog.e(TAG, g_join_check_type+", stop adv checkRetry, ok:"+check_ok_counter+", fail:"+check_fail_counter);

        if(MeshService.getInstance().mCallback != null) {
            // Progress grows by 30 for each completed attempt, giving 35 after the first and 65
            // after the second.
            MeshService.getInstance().mCallback.onJoinMethodAutoSelect(JOIN_DETECT_PROGRESS, (check_ok_counter + check_fail_counter)*30+5);
        }

        mHandler.removeCallbacks(runableCheckTimeout);
        mHandler.removeCallbacks(runableJoinStart);
        // Clearing is_checking before libExitMesh makes connectionChange ignore any call that
        // arrives before the next start, which runs 3000 ms later.
        is_checking = false;
        MeshService.getInstance().libExitMesh();

        mHandler.postDelayed(runableJoinStart, 3000);

    }



    public void checkFinish() {
        mHandler.removeCallbacks(runableCheckTimeout);
        mHandler.removeCallbacks(runableJoinStart);
        is_checking = false;
        if(MeshService.getInstance().mCallback != null) {
            MeshService.getInstance().mCallback.onJoinMethodAutoSelect(JOIN_DETECT_PROGRESS, 100);
        }
        PlLog.e(TAG, g_join_check_type+", stop adv checkFinish, ok:"+check_ok_counter+", fail:"+check_fail_counter);
        // only all 3 fail, then set fail
        if(check_ok_counter > 0) {
            save_result(true);
            if(MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onJoinMethodAutoSelect(JOIN_DETECT_OK, 0);
            }
        } else if((check_ok_counter + check_fail_counter) == JOIN_CHECKRETRY_MAX_TIMES) {
            if(check_ok_counter == JOIN_CHECKRETRY_MAX_TIMES ) {
                PlLog.e(TAG, "adv check finish success "+check_ok_counter+", "+check_fail_counter+", "+check_connection_fail_counter);

                save_result(true);
                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onJoinMethodAutoSelect(JOIN_DETECT_OK, 0);
                }

            } else {
                PlLog.e(TAG, "adv check finish fail "+check_ok_counter+", "+check_fail_counter+", "+check_connection_fail_counter);

                if(JOIN_CHECKRETRY_MAX_TIMES == check_fail_counter) { //all fail
                    save_result(false);
                    if(MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onJoinMethodAutoSelect(JOIN_DETECT_FAIL, check_fail_counter);
                    }

                } else { //mix
                    save_result(true);
                    if(MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onJoinMethodAutoSelect(JOIN_DETECT_OK, 0);
                    }

                }
            }
        }

        // The phase goes back to INIT so that getJoinCheckType reports no check in progress.
        g_join_check_type = JOIN_CHECK_TYPE_INIT;
        is_checking = false;

    }

    public void save_result(boolean isOK) {

        if(isOK) {
            join_method = JOIN_METHOD_PERIPHERAL;
        } else {
            join_method = JOIN_METHOD_CENTRAL;
        }

        // Without a prior init the editor is null, so the result lives only in the static field
        // for the life of the process.
        if(mEditor != null) {
            mEditor.putInt("mesh_join_method", join_method);
            mEditor.commit();
        }

    }


}
