/*
 * Runs the Cocos2d-x game activity and acts as the Java side of its Lua bridge. Static bridge
 * methods take a Lua function handle, do their work, then post a call with a string result to the
 * GL thread and release the handle. onCreate must run first, because most bridge methods reach the
 * activity through s_instance and several read the deviceId computed there. A purchase flows from
 * buy to xiaomi_buy, which picks product fields by id, then to doPay, which builds a signed
 * product string and hands it to YSDK. The payment result later reaches buyed through
 * YSDKCallback, using the handle that buy stored.
 */
package com.velmeza.lasthero;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.tencent.tmgp.hjswz.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayApi;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.umeng.analytics.game.UMGameAgent;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Lasthero extends Cocos2dxActivity{
	/**
	 * Set in onCreate. Most static bridge methods, and buyed, act on this instance, so they must
	 * not be called before the activity is created.
	 */
	public static Lasthero s_instance;
	
    static {
        // Runs when the class is initialised, so the native game code is loaded before onCreate or
        // any bridge call.
        System.loadLibrary("game");
    }

    /**
     * Holds this text until onCreate stores the UUID from readDeviceId. getUUID, isLogin and
     * getLocalIpAddress return whatever is here at the moment they run.
     */
    static String deviceId = "0.0.0.0";
    URL url_Get;
    /**
     * Lua handle of the purchase in progress. buy stores it, and buyed reads it when the payment
     * result arrives, so a second buy before the first result replaces it.
     */
    int luaCallbackFunction = 0;
    int luaCallbackFunc_Login = 0;
    int luaCallbackFunc_Conn = 0;
    int luaCallbackFunc_Ver = 0;
    String userid = "";
    /**
     * Price for the selected product. doPay multiplies it by ten, so 25 becomes an item price of
     * 250.
     */
    int unitPrice = 60;
    String payName = "";
    String paycode = "";
	int typeGood =0;
    String billno = "";
    Boolean isLogin = false;
    int ischaoshi = 0;
   
    
    /**
     * s_instance is set before anything else so that bridge calls find the activity.
     * YSDKApi.onCreate comes before handleIntent, the listeners and the guest login. The login
     * result is delivered to YSDKCallback.OnLoginNotify.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置全局变量
        s_instance = this;
        // 读取设备唯一ID
        deviceId = readDeviceId();
        // 保持不锁屏
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // 设置true的时候，在android程序运行的过程中，会有logcat打印
    	UMGameAgent.setDebugMode(false);
    	UMGameAgent.init(this);
		
		// 设置ysdk环境
		YSDKApi.onCreate(this);
		YSDKApi.handleIntent(getIntent());
		// 设置用户登录状态回调
		YSDKApi.setUserListener(new YSDKCallback(this));
		// 设置Bugly错误信息回调
		YSDKApi.setBuglyListener(new YSDKCallback(this));
		// 自动登录
		YSDKApi.login(ePlatform.Guest);
    }

    /**
     * Replies to Lua with a fixed version string on the GL thread, then releases the handle, so
     * each handle is used for a single reply.
     */
    public static void getVer(final int callback)
    {
        s_instance.luaCallbackFunc_Ver = callback;
        s_instance.runOnGLThread(new Runnable()
        {
            public void run()
            {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "1.0.3");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            }
        });
    }

    /**
     * Checks connectivity on the caller's thread, then replies "1" or "0" on the GL thread and
     * releases the handle.
     */
    public static void isNetworkConn(final int callback)
    {
        s_instance.luaCallbackFunc_Conn = callback;
        if(isConnectingToInternet(s_instance)){
            s_instance.runOnGLThread(new Runnable()
            {
                public void run()
                {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "1");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                }
            });
        }
        else{
            s_instance.runOnGLThread(new Runnable()
            {
                public void run()
                {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "0");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                }
            });
        }
    }

    /**
     * Returns true only when the connectivity service exists, an active network exists and that
     * network reports itself available. A missing service or no active network gives false.
     */
    public static boolean isConnectingToInternet(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo currentNetworkInfo = connectivity.getActiveNetworkInfo();
            if (currentNetworkInfo != null)
            {
                if (!currentNetworkInfo.isAvailable())
                {
                    return false;
                }
                else{
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The reply depends only on connectivity. channel is 1102 when a network is available and -1
     * otherwise, and returnvalue carries deviceId, for example
     * {"channel":1102,"returnvalue":"<uuid>"}.
     */
    public static void isLogin(final int callback)
    {
        s_instance.luaCallbackFunc_Login = callback;
        if(isConnectingToInternet(s_instance)){
            s_instance.runOnGLThread(new Runnable()
            {
                public void run()
                {
                    JSONObject tempResult = new JSONObject();
                    try
                    {
                    	// 1102 是联网成功，-1 是联网失败
                        tempResult.put("channel", 1102);
                        tempResult.put("returnvalue", deviceId);
                        System.out.println(tempResult);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback,
                        		tempResult.toString());
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                    }
                    catch (JSONException e)
                    {
                        // If building the JSON fails, the callback is neither called nor released.
                        e.printStackTrace();
                    }
                }
            });
        }
        else{
            s_instance.runOnGLThread(new Runnable()
            {
                public void run()
                {
                    JSONObject tempResult = new JSONObject();
                    try
                    {
                        tempResult.put("channel",-1);
                        tempResult.put("returnvalue", deviceId);
                        System.out.println(tempResult);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback,
                        tempResult.toString());
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * Hands Lua the deviceId string produced by readDeviceId in onCreate.
     */
    public static void getUUID(final int callback) {
         s_instance.runOnGLThread(new Runnable() {
              @Override
              public void run() {
                  Cocos2dxLuaJavaBridge
                           .callLuaFunctionWithString(callback, deviceId);
                  Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
              }
         });
   }



    public static void getTime(final int callback) {
        s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Integer division turns milliseconds into whole seconds since the epoch, so
                // 1234567 ms gives "1234".
                String time =""+System.currentTimeMillis()/1000L;
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, time);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            }
        });
    }

    /**
     * Stores the handle, product id and uid, and clears billno. Then, on the UI thread, it either
     * starts the payment or, with no network, reports failure at once through buyed.
     */
    public static void buy(final int jdjf, final int callback, final int uid)
    {
        s_instance.luaCallbackFunction = callback;
        s_instance.typeGood = jdjf;

        s_instance.billno = "";
        s_instance.uuid=uid;
        
        s_instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(isConnectingToInternet(s_instance)){
                
                	s_instance.xiaomi_buy(jdjf);
                }
                else{
                    s_instance.buyed(false);
                }
            }
        });
    }
    
    int uuid = 0;
    /**
     * Sets paycode, payName and unitPrice from the product id, then calls doPay, which reads those
     * fields. Ids 1 to 8 and 10 to 19 are mapped. Any other id, such as 9, keeps the values from
     * the previous purchase, or unitPrice 60 with empty names if there was none. An exception
     * thrown by doPay is printed, and the purchase stops there.
     */
    public void xiaomi_buy(int i){
        if (i == 1) {
            paycode = "3000000金币";
            payName = "3000000coin";
            unitPrice = 25;
        }
        else if (i == 2) {
            paycode = "19200000金币";
            payName = "19200000coin";
            unitPrice = 128;
        }
        else if (i == 3) {
            paycode = "65600000金币";
            payName = "65600000coin";
            unitPrice = 328;
        }else if (i == 4) {
            paycode = "500钻石";
            payName = "500diamond";
            unitPrice = 25;
        } else if (i == 5) {
            paycode = "3840钻石";
            payName = "3840diamond";
            unitPrice = 128;
        }else if (i == 6) {
            paycode = "13120钻石";
            payName = "13120diamond";
            unitPrice = 328;
        }
        else if (i == 7) {
            paycode = "普通钻石卡";
            payName = "putong";
            unitPrice = 30;
        }
        else if (i == 8) {
            paycode = "至尊钻石卡";
            payName = "zhizun";
            unitPrice = 128;
        }
        else if (i == 10) {
            paycode = "首充礼包";
            payName = "shouchong";
            unitPrice = 6;
        }
        else if (i == 11) {
            paycode = "畅玩礼包";
            payName = "changwan";
            unitPrice = 8;
        }
        else if (i == 12) {
            paycode = "豪华签到";
            payName = "haohua";
            unitPrice = 18;
        }
        else if (i == 13) {
            paycode = "神装礼包";
            payName = "shenzhuang";
            unitPrice = 18;
        }
        else if (i == 14) {
            paycode = "普通半价礼包";
            payName = "banjia";
            unitPrice = 6;
        }
        else if (i == 15) {
            paycode = "会员半价礼包";
            payName = "putonghuiyan";
            unitPrice = 18;
        }
        else if (i == 16) {
            paycode = "超级会员半价礼包";
            payName = "chaojihuiyuan";
            unitPrice = 68;
        }
        else if (i == 17) {
            paycode = "普通会员基金礼包";
            payName = "putongjijin";
            unitPrice = 68;
        }
        else if (i == 18) {
            paycode = "超级会员基金礼包";
            payName = "chaojijijin";
            unitPrice = 328;
        }
        else if (i == 19) {
            paycode = "元旦礼包";
            payName = "yuandan";
            unitPrice = 68;
        }
    
    	try {
    		 doPay();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Replies "1" for success and "0" otherwise, on the GL thread. The handle is read from
     * luaCallbackFunction when the task runs, not when buyed is called, and it is released after
     * this single use.
     */
    public void buyed(boolean iscg)
    {
        if(iscg) {
            s_instance.runOnGLThread(new Runnable() {
                public void run() {

                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunction, "1");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunction);
                }
            });
        }
        else
        {
            s_instance.runOnGLThread(new Runnable()
            {
                public void run()
                {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunction, "0");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunction);
                }
            });
        }
    }

    /**
     * levelState 0 starts the named level in UMGameAgent and 1 finishes it. Any other value, such
     * as 2 or -1, records a failure. The activity comes from getContext rather than s_instance.
     */
    public static void statisticLevel(final String level, final int levelState){
    	Lasthero instance = (Lasthero)getContext();
    	instance.runOnUiThread(new Runnable() {
		
			public void run() {
				if(levelState==0)
				{
				    //开始
					UMGameAgent.startLevel(level);
				}
				else if(levelState==1)
				{
				    //完成
					UMGameAgent.finishLevel(level);
				}
				else 
				{
				    //失败
					UMGameAgent.failLevel(level);
				}
				
				
			}
		});
    	
    }
    
    
    public static void moregame(){
    	s_instance.runOnUiThread(new Runnable() {
    		@Override
			public void run() {
			
			}
		});
    	
    }
    
    
    /**
     * Records one unit of the named item used at the given price, on the UI thread.
     */
    public static void useNum(final String name,final int price){
    	Lasthero instance = (Lasthero)getContext();
    	instance.runOnUiThread(new Runnable() {
		
			public void run() {
				UMGameAgent.use(name,1, price);
			}
		});
    	
    }
    
   /**
    * Passes the town level to UMGameAgent as the player level.
    */
   public static void townLevel(final int townLevel){
    	Lasthero instance = (Lasthero)getContext();
    	instance.runOnUiThread(new Runnable() {
		
			public void run() {
				UMGameAgent.setPlayerLevel(townLevel);
			}
		});
    	
    }
    
    
    // 获取设备唯一ID
    public String readDeviceId(){
        // Concatenating with "" turns a null id into the text "null", so hashCode is never called
        // on null.
        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + ((TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        tmSerial = "" + ((TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // The Android ID hash forms the high 64 bits. The low 64 bits are the device id hash
        // shifted left 32 bits, combined by bitwise OR with the SIM serial hash. The same inputs
        // always give the same UUID string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    public static String getLocalIpAddress() {
        return deviceId;
    }

    /**
     * Forwards resume to UMGameAgent and YSDK after the superclass call; onPause below does the
     * same for pause.
     */
    public void onResume() {
        super.onResume();
		UMGameAgent.onResume(this);
		// ysdk
		YSDKApi.onResume(this);
    }
 
    public void onPause() {
        super.onPause();
		UMGameAgent.onPause(this);
		// ysdk
		YSDKApi.onPause(this);
    }   
    /**
     * Returns 1 for SIM operator codes 46000, 46002 and 46007, 2 for 46001 and 3 for 46003. It
     * returns 0 for any other code or a null one.
     */
    public int GetOperator(String selectedIccid)   //获取是移动还是联通
    {
        int op = 0 ;
        //Mobile Network Code     2个字节
        //Mobile Country Code     3个字节(国家)
        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        
        String operator = telManager.getSimOperator();
        if (operator != null)
        {
            if (operator.equals("46000") || operator.equals("46002")|| operator.equals("46007")) 
            {
                //中国移动
                 op =  1;
            } 
            else if (operator.equals("46001")) 
            {
                //中国联通
                op = 2;
            } 
            else if (operator.equals("46003")) 
            {
            //中国电信
                op = 3;
            }
        }
        
        return op ;
    }
    
	/**
	 * Shows a confirm dialog on the UI thread. Confirming ends the whole process through
	 * System.exit(0), while cancelling only dismisses the dialog.
	 */
	public void exitGameNormal(){
    	s_instance.runOnUiThread(new Runnable() {
			@Override
		    public void run() {
		        AlertDialog.Builder b = new AlertDialog.Builder(s_instance);
		        b.setMessage("你确定要退出游戏么？");
		        b.setTitle("退出游戏!");
		        b.setPositiveButton("退出", new AlertDialog.OnClickListener() {
		            @Override
		   	        public void onClick(DialogInterface dialog, int which) {
		   		        dialog.dismiss();
		   		        System.exit(0);
		           }
		        });
		
		        b.setNegativeButton("取消",new DialogInterface.OnClickListener(){
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		   	            dialog.dismiss();
		            }
		        });
		                
		        b.create().show();
		    }
		});
    }
 
     @Override
     public boolean onKeyUp(int keyCode, KeyEvent event) {    	
        // The back key is consumed here and opens the exit dialog instead of reaching the default
        // handling. All other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	exitGameNormal();
        	return true;   
		}
        else {
        	return super.onKeyUp(keyCode, event);    
		}
    }
     
	public void showMessage(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
    
	
	
	// ---------------------------------ysdk circle
    @Override
    protected void onRestart() {
        super.onRestart();
        // Each YSDK lifecycle hook runs after the matching superclass call.
        YSDKApi.onRestart(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        YSDKApi.onStop(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        YSDKApi.onDestroy(this);
    }
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to YSDK as well as to the superclass.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents that arrive while the activity exists go to YSDK, just as the launch intent does
        // in onCreate.
        YSDKApi.handleIntent(intent);
    }

	/**
	 * Decodes the sample_yuanbao drawable and encodes it as PNG bytes for the payment's resData.
	 * PNG is lossless, so the quality value 100 has no effect.
	 */
	public byte[] getResData(String payName2) {
		byte[] appResData  = null;
		Bitmap bmp = BitmapFactory.decodeResource(s_instance.getResources(),
				R.drawable.sample_yuanbao);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		appResData = baos.toByteArray(); // 此字段必须
		
		return appResData;
	}

	/**
	 * Shows the text as a long toast and also logs it under the tag info2.
	 */
	public void sendResult(String result) {
		Toast.makeText(s_instance, result, Toast.LENGTH_LONG).show();
		Log.v("info2",result);
	}

	/**
	 * Builds the YSDK product string from the fields set by xiaomi_buy. For id 1 (payName
	 * 3000000coin, unitPrice 25), payItem is 3000000coin*250*1. producId then reads payitem=...,
	 * followed by &goodsmeta=, &app_metadata=midasExt and &sig=. The payment result arrives later,
	 * asynchronously.
	 */
	public void doPay() {
		String zoneId = "1";//大区id
		String appTransferData = "midasExt";//透传信息
		// 所需支付的钱
		int itemPrice = unitPrice * 10;
		String itemid = payName;
		String goodsName =paycode;//商品名称
		String goodsDes = paycode;//商品详细描述
		String unit ="";//道具单位
		String saveNum = "1"; //道具数
		String appKey ="YOUR_MIDAS_APP_KEY";
		boolean isCanChangae = false;// 道具数是否可以可编辑（true 可编辑； false 不能编辑）
		byte[] appResData  = getResData(payName);// 此字段必须
		String ysdkExt = "ysdkExt";
		int moneyType = 3;
		
		String[] arr = new String[4];
		String payItem = itemid + "*" + itemPrice + "*" + saveNum;
		String producId = "payitem=" + payItem;
		arr[0] = payItem;
		String goodsMeta = goodsName + "*" + goodsDes;
		arr[1] = goodsMeta;
		producId += "&goodsmeta=" + goodsMeta;
		arr[2] = appTransferData;
		producId += "&app_metadata=" + appTransferData;
		arr[3] = appKey;
		// 签名原文为排序后的四个字段依次拼接
		Arrays.sort(arr);
		// strEncode stays "fail" if hashing throws, and becomes "" if the SHA digest cannot be
		// obtained. The sort before it follows String order by UTF-16 code unit. For id 1 the
		// order is payItem, then goodsMeta, since they match up to the seven-digit count and 'c'
		// sorts before a CJK character. Next comes appKey, with its uppercase first letter, and
		// last midasExt.
		String strEncode = "fail";
        try {
        	strEncode = shaEncode(arr[0] + arr[1] + arr[2] + arr[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}
        Log.d("info1","sig:"+strEncode);
        producId += "&sig="+strEncode;
        Log.d("info1","producId:"+producId);
        // tokenType takes moneyType, resData takes the PNG bytes, and prodcutId takes the signed
        // string built above.
        PayBuyGoodsPara payBuyGoodsPara = new PayBuyGoodsPara();
        payBuyGoodsPara.zoneId = zoneId;
        payBuyGoodsPara.resData = appResData;
		payBuyGoodsPara.ysdkExt = ysdkExt;
		payBuyGoodsPara.tokenType = moneyType;
		payBuyGoodsPara.prodcutId = producId;
		payBuyGoodsPara.isCanChange = isCanChangae;
		payBuyGoodsPara.unit = unit;
		
		
        
		// Creating a new YSDKCallback also replaces the static YSDKCallback.context with
		// s_instance. OnPayNotify then calls buyed on that activity.
		PayApi.getInstance().buyGoods(payBuyGoodsPara, new YSDKCallback(s_instance));//支付结果由OnPayNotify返回

	}
	
	/**
	 * Returns the lowercase hex form of the SHA digest of the UTF-8 bytes. "SHA" names SHA-1 in
	 * the standard providers, so the result has 40 hex digits. It returns "" if the algorithm
	 * cannot be obtained.
	 */
	public String shaEncode(String inStr) throws Exception {
           MessageDigest sha = null;
           try {
               sha = MessageDigest.getInstance("SHA");
           } catch (Exception e) {
               System.out.println(e.toString());
               e.printStackTrace();
               return "";
           }

           byte[] byteArray = inStr.getBytes("UTF-8");
           byte[] md5Bytes = sha.digest(byteArray);
           StringBuffer hexValue = new StringBuffer();
           for (int i = 0; i < md5Bytes.length; i++) {
               // The mask removes sign extension, so the byte -1 becomes 255 and is written as
               // "ff".
               int val = ((int) md5Bytes[i]) & 0xff;
               // Pads values below 16 so that each byte takes two characters; 0x0a gives "0a"
               // rather than "a".
               if (val < 16) {
                   hexValue.append("0");
               }
               hexValue.append(Integer.toHexString(val));
           }
           return hexValue.toString();
           
       }
   
    
}
