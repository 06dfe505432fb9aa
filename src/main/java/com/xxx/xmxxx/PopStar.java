/*
 * Hosts a Cocos2d-x game screen and connects it to a payment SDK and to Android device queries.
 * Native code reaches the static helpers, or the JSONObject methods through the NDK helper
 * registered in onCreate. Purchase and quit requests become Messages for one static Handler, which
 * runs the SDK exit dialog or Aiyouxipay. Payment callbacks report back to native code as
 * purchaseSuccess or purchaseFailed. The static itemCode and price fields carry the current
 * purchase between these steps.
 */
package com.xxx.xmxxx;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.easyndk.classes.AndroidNDKHelper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class PopStar extends Cocos2dxActivity {

    /**
     * Set in onCreate. The handler, moreGame and getContext all use it, so they need the activity
     * to exist first.
     */
    public static PopStar STATIC_REF = null;
	/* 第三方渠道号 */
	public static String changel_Id = "12_zhiyifu_30";

	private static JSONObject jo = null;
	private static String version = "test";
	private static String phoneNumber = "test";
	private static String crop = "test";

	/**
	 * Hold the purchase in progress. The handler writes them, Aiyouxipay reads price from them,
	 * and both result reports echo them back.
	 */
	static String itemCode = "test";
	static String price = "100";

	public static final String APP_ID = "YOUR_APP_ID"; // 应用的ID
	public static final String APP_KEY = "YOUR_APP_KEY"; // 应用的KEY
	private static final String TAG = "lemi";

	
	
	static {
		// Loaded when the class is initialized, before onCreate runs.
		System.loadLibrary("cocos2dcpp");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		STATIC_REF = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 初始化easyndk
		AndroidNDKHelper.SetNDKReciever(this);
		// The payment SDK must be initialized before any pay, exit or more-games call reaches it.
		// m_isPay starts cleared, so the first purchase is allowed.
		EgamePay.init(this);
		m_isPay = false;
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests RGB565 color with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	private static Handler handler = null;
	static {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0: // 退出游戏
					EgamePay.exit(STATIC_REF, new EgameExitListener() {
						@Override
						public void exit() {

							// Confirming finishes the activity and then ends the whole process;
							// cancelling leaves the game running.
							STATIC_REF.finish();
							System.exit(0);
						}

						@Override
						public void cancel() {

						}
					});
					break;
				case 1: { // 计费接口
					Bundle item = msg.getData();
					// Overwrites the shared fields before paying, since Aiyouxipay and the result
					// reports read them. pointNum is null when the static purchase sent the
					// message.
					itemCode = item.getString("itemCode");
					price = item.getString("price");
					String pointNum = item.getString("pointNum");

					Log.d(TAG, "itemCode = " + itemCode);
					Log.d(TAG, "price = " + price);
					Log.d(TAG, "pointNum = " + pointNum);

					STATIC_REF.Aiyouxipay(itemCode);
				}
					break;

				} // end switch

			}
		};
	}

	/**
	 * Posts code 0 rather than calling the SDK directly, so the exit dialog runs on the handler's
	 * looper thread.
	 */
	public static void quitGame() {
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}


	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Returns today's date as eight digits: year, then month, then day.
	 */
	public static String getSystemDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		return df.format(new Date());
	}

	public static String getSystemVersion() {
		return Build.VERSION.SDK;
	}

	public static String getDeviceInf() {
		return Build.MODEL;
	}

	public static String getUserId_2() {
		return "3";
	}

	/**
	 * Both coordinates are fixed at -1, so this always returns "-1.0,-1.0", longitude first.
	 */
	public static String getLocation() {
		double lng = -1;
		double lat = -1;

		String strLongitude = String.valueOf(lng);
		String strLatitude = String.valueOf(lat);
		String str = strLongitude + "," + strLatitude;
		Log.d("runCool", strLongitude);
		Log.d("runCool", strLatitude);
		return str;
	}

	private static String[] eventName = { "新增用户", "进入关卡", "关卡死亡", "成功使用撤销",
			"成功使用炸弹", "成功使用换颜色", "成功使用刷新", "成功购买15钻石", "成功购买30钻石",
			"成功购买50钻石", "成功购买100钻石", "成功购买200钻石", "点击push", "regid值" };
	private boolean m_isPay;

	/**
	 * Packs only itemCode and price, so the handler reads pointNum as null.
	 */
	public static void purchase(String itemCode, String price) {
		Message msg = new Message();
		msg.what = 1;
		// Bundle类用作携带数据。
		Bundle bun = new Bundle();
		bun.putString("itemCode", itemCode);
		bun.putString("price", price);
		// Bundle存储数据，提供给handler
		msg.setData(bun);
		// 执行发送消息。
		handler.sendMessage(msg);
	}

	/**
	 * Reads three required keys, throwing JSONException if any is missing, and forwards them to
	 * the handler as a code 1 message.
	 */
	public void purchase(JSONObject prms) throws JSONException {
		String itemCode = prms.getString("itemCode");
		String price = prms.getString("price");
		String pointNum = prms.getString("pointNum");
		final int TEST_DEBUG = 1;
		if (TEST_DEBUG == 1) {
			Message msg = new Message();
			msg.what = 1;
			// Bundle类用作携带数据。
			Bundle bun = new Bundle();
			bun.putString("itemCode", itemCode);
			bun.putString("price", price);
			bun.putString("pointNum", pointNum);
			// Bundle存储数据，提供给handler
			msg.setData(bun);
			// 执行发送消息。
			if (handler != null) {
				handler.sendMessage(msg);
			}
		} else {
			Log.d(TAG, "itemCode = " + itemCode);
			Log.d(TAG, "price = " + price);
			Log.d(TAG, "pointNum = " + pointNum);
			jo = new JSONObject();
			jo.put("itemCode", itemCode);
			jo.put("price", price);
			AndroidNDKHelper.SendMessageWithParameters("purchaseSuccess", jo);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static Context getContext() {
		return STATIC_REF;
	}

	public native static void nativeCloseApp();

	/**
	 * Sends the shared itemCode and price to native code under purchaseSuccess. On a JSONException
	 * the stack trace is printed and no report is sent.
	 */
	public static void purchaseSuccess() {
		jo = new JSONObject();
		try {
			jo.put("itemCode", itemCode);
			jo.put("price", price);
			AndroidNDKHelper.SendMessageWithParameters("purchaseSuccess", jo);
			Log.d(TAG, "itemCode = " + itemCode + "    sPrice = " + price);
			Log.d(TAG, "handleMessage +purchaseSuccess");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the same payload as purchaseSuccess under purchaseFailed; both the failure and cancel
	 * callbacks use it.
	 */
	public static void purchaseFailed() {
		jo = new JSONObject();
		try {
			jo.put("itemCode", itemCode);
			jo.put("price", price);
			AndroidNDKHelper.SendMessageWithParameters("purchaseFailed", jo);
			Log.d(TAG, "handleMessage +purchaseFailed");
			Log.d(TAG, "itemCode = " + itemCode + "    sPrice = " + price);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns true only when a running process has this pid and a name equal to the package name,
	 * meaning this is the main process. Otherwise it returns false.
	 */
	private boolean shouldInit() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = am
				.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid
					&& mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Persists a non-empty userid in the private kxbb preferences, replacing any earlier value;
	 * commit writes synchronously.
	 */
	public void getUserId(JSONObject prms) throws JSONException {
		String userId = prms.getString("userid");
		if (userId != null && userId.length() > 0) {
			Log.d(TAG, "getUserId  userid = " + userId);
			SharedPreferences appInfo = this.getApplicationContext()
					.getSharedPreferences("kxbb",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor myeditor = appInfo.edit();
			myeditor.putString("userid", userId);
			myeditor.commit();

		}
	}

	

	/**
	 * Reads the asset in one call sized by available() and decodes it as UTF-8. On any exception
	 * the stack trace is printed and the initial result is returned.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getChannelId() {
		return changel_Id;
	}
	
	public static void moreGame() {
		EgamePay.moreGame(STATIC_REF);
	}
	
	
	/**
	 * Allows one payment at a time: m_isPay blocks new requests until a callback clears it. Both
	 * price and toolsCode must be decimal integer strings.
	 */
	public void Aiyouxipay(String toolsCode) {
		if (m_isPay)
			return;

		Log.d("zanglengyu", "request" + toolsCode);

		final String[] toolsAiyouxi = new String[] { "TOOL1", "TOOL2", "TOOL3",
				"TOOL4", "TOOL5", "TOOL6", "TOOL7", "TOOL8", "TOOL9", "TOOL10",
				"TOOL11", "TOOL12", "TOOL13", "TOOL14"};
		int priceValue = Integer.valueOf(price);
		int toolsNumber = Integer.valueOf(toolsCode);

		// Maps 1-based codes to array slots, falling back to the first tool when out of range. For
		// example, "3" becomes index 2 and alias TOOL3, while "0" or "15" becomes TOOL1.
		if (toolsNumber < 1 || toolsNumber > toolsAiyouxi.length) {
			toolsNumber = 1;
		}

		int toolsId = toolsNumber - 1;
		m_isPay = true;

		HashMap<String, String> payParams = new HashMap<String, String>();
		payParams.put("toolsAlias", toolsAiyouxi[toolsId]);
		// Each outcome reports to native code first, then clears the flag so another purchase can
		// start.
		EgamePay.pay(this, payParams, new EgamePayListener() {
			@Override
			public void paySuccess(Map<String, String> params) {
				PopStar.purchaseSuccess();
				m_isPay = false;
			}

			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				PopStar.purchaseFailed();
				m_isPay = false;
			}

			@Override
			public void payCancel(Map<String, String> params) {
				PopStar.purchaseFailed();
				m_isPay = false;
			}

		});
	}

}
