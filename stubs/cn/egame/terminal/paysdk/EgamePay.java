// Stand-in for the Egame pay SDK (a billing service, not rebuilt here). Payments answer
// unpaid unless a test itself calls setPaid(true); nothing is ever charged.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class EgamePay {

    private static final String TAG = "EgamePay";
    private static boolean paid = false;

    /** For tests only: whether payments answer paySuccess. */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public static void init(Activity activity) {
        Log.d(TAG, "init " + activity);
    }

    /** Answers later on the main looper, as the SDK's own pay screen would. */
    public static void pay(Activity activity, final Map<String, String> params,
            final EgamePayListener listener) {
        Log.d(TAG, "pay " + params.get("toolsAlias"));
        final boolean answerPaid = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answerPaid) {
                    listener.paySuccess(params);
                } else {
                    listener.payFailed(params, -1);
                }
            }
        });
    }

    public static void exit(Activity activity, final EgameExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> listener.exit())
                .setNegativeButton("Cancel", (dialog, which) -> listener.cancel())
                .show();
    }

    public static void moreGame(Activity activity) {
        Log.d(TAG, "moreGame " + activity);
    }
}
