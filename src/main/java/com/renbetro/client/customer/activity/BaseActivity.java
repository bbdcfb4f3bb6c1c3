/*
 * Base for the app's screens. It prepares the shared context and loading dialog, registers the
 * activity with ActivityManageUtil and then calls the subclass's initView, so subclasses build
 * their views inside super.onCreate. Resume and pause report page start and end to Umeng analytics
 * under the class's simple name. The setCommonTitle family fills a shared title bar, hiding the
 * left button, right image or right text when no listener, drawable or text is given; the shorter
 * overloads default the left button to finish.
 */
package com.renbetro.client.customer.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.util.ActivityManageUtil;
import com.renbetro.client.customer.util.StringUtil;
import com.renbetro.client.customer.widget.CustomeLoadingDialog;

import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected Context mContext;
	/**
	 * Both fields are set before initView so subclasses can use them there; mDialog is cleared in
	 * onDestroy, which is why callers check it for null.
	 */
	protected CustomeLoadingDialog mDialog;
	private LinearLayout ll_rightClick;
	private OnLeftClickListener onLeftClickListener;
	private OnRightClickListener rightClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mDialog=new CustomeLoadingDialog(mContext,R.string.is_sending_request);
		ActivityManageUtil.getInstance().addActivity(this);
		initView(savedInstanceState);
	}

	
	/**
	 * Called from onCreate once mContext and mDialog are ready; subclasses set their content view
	 * here.
	 */
	protected abstract void initView(Bundle savedInstanceState);

	/**
	 * Returns JSON with mac and device_id, where device_id falls back from the telephony id to the
	 * MAC address and then to ANDROID_ID whenever the previous one is empty. Any exception from
	 * the system services yields null instead.
	 */
	public static String getDeviceInfo(Context context) { 
		String result;
	    try { 
	    	JSONObject json = new JSONObject();
	        //获取手机唯一标识
	        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
	        String device_id = tm.getDeviceId();
	        //获取mac地址
	        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        String mac = wifi.getConnectionInfo().getMacAddress(); 
	        json.put("mac", mac); 
	        
	        if (TextUtils.isEmpty(device_id)) { 
	            device_id = mac; 
	        } 
	        
	        if (TextUtils.isEmpty(device_id)) { 
	        	//如果以上硬件标识数据均无法获得，则为了获得一个唯一的标识数据，则需使用ANDROID_ID来标识
	            device_id =  android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	        } 
	        
	        json.put("device_id", device_id);
	        
	        result = json.toString();
	        
	    } catch (Exception e) {
	    	result = null;
	        e.printStackTrace(); 
	    } 
	    return result; 
	} 

	@Override
	protected void onResume() {
		super.onResume();

		// The fade transition is applied on every resume, including returns from other screens.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		// The page name is the concrete class's simple name unless getTagName is overridden;
		// onPause uses the same name so that start and end pair up.
		String pageName = getTagName();
		MobclickAgent.onPageStart(pageName); // 手动统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		String pageName = getTagName();
		MobclickAgent.onPageEnd(pageName); // 手动统计页面
		MobclickAgent.onPause(this);
	}

	public String getuid() {
		String uid = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "");
		if (StringUtil.isEmpty(uid)) {
			uid = "";
		}
		return uid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that callbacks arriving after destruction find no dialog and skip dismissing
		// it.
		mDialog = null;
	}

	
	/**
	 * 设置公用标题
	 * 
	 * @param onLeftClickListener
	 * 左键事件接口,为空时隐藏左键
	 * @param titleContent
	 * 标题
	 * @param rightDrawable
	 * 右边图片drawable
	 * @param rightText
	 * 右边文字内容
	 * @param rightClickListener
	 * 右键事件接口,可空不做处理
	 */
	public void setCommonTitle(final OnLeftClickListener onLeftClickListener,
			String titleContent,Drawable rightDrawable,String rightText,final OnRightClickListener rightClickListener){
		RelativeLayout rl_title_left = (RelativeLayout) findViewById(R.id.rl_title_left);
		TextView title_tv_center = (TextView) findViewById(R.id.title_tv_center);
		TextView title_tv_right=(TextView) findViewById(R.id.title_tv_right);
		ImageView title_iv_right=(ImageView) findViewById(R.id.title_iv_right);
		
		// Without a listener the left area is made INVISIBLE rather than GONE, so it still takes
		// its space in the layout.
		if (onLeftClickListener != null) {
			rl_title_left.setVisibility(View.VISIBLE);
			rl_title_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLeftClickListener.onLeftClick();
				}
			});
		}else{
			rl_title_left.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(titleContent)) {
			title_tv_center.setText(titleContent);
		}else{
			title_tv_center.setText("");
		}
		// A non-null drawable is set, but visibility is not changed here, so the image shows only
		// if it is already visible.
		if (rightDrawable == null) {
			title_iv_right.setVisibility(View.GONE);
		}else{
			title_iv_right.setImageDrawable(rightDrawable);
		}
		if (!TextUtils.isEmpty(rightText)) {
			title_tv_right.setText(rightText);
			title_tv_right.setVisibility(View.VISIBLE);
		}else {
			title_tv_right.setText("");
			title_tv_right.setVisibility(View.GONE);
		}
		// Without a listener, the click area's visibility and any listener set earlier are left as
		// they were.
		if(rightClickListener != null){
			ll_rightClick = (LinearLayout) findViewById(R.id.ll_rightClick);
			ll_rightClick.setVisibility(View.VISIBLE);
			ll_rightClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rightClickListener.onRightClick();
				}
			});
		}
	}
	
	/**
	 * 设置仅有返回的公用标题
	 */
	public void setCommonTitle(){
		// Overloads that take no left listener make the left button finish this activity; the
		// overload that takes one passes it through, so a null listener hides the button.
		setCommonTitle(new OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				BaseActivity.this.finish();
			}
		}, null, null, null,null);
	}
	
	/**
	 * 设置仅有返回的公用标题
	 * @param onLeftClickListener
	 * 左键事件接口,为空时隐藏左键
	 */
	public void setCommonTitle(final OnLeftClickListener onLeftClickListener){
		setCommonTitle(onLeftClickListener, null, null, null,null);
	}
	
	/**
	 * 设置带返回和标题的公用标题
	 * @param titleContent
	 * 标题
	 */
	public void setCommonTitle(String titleContent){
		setCommonTitle(new OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				BaseActivity.this.finish();
			}
		}, titleContent, null, null,null);
	}
	
	/**
	 * 设置带返回和右键的公用标题
	 * @param rightDrawable
	 * 右边图片drawable
	 * @param rightText
	 * 右边文字内容
	 * @param rightClickListener
	 * 右键事件接口,可空不做处理
	 */
	public void setCommonTitle(Drawable rightDrawable,
			String rightText,OnRightClickListener rightClickListener){
		setCommonTitle(new OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				BaseActivity.this.finish();
			}
		}, null, rightDrawable, rightText,rightClickListener);
	}


	/**
	 * Overridable name under which this screen is reported to analytics.
	 */
	public String getTagName(){ return getClass().getSimpleName(); }

	/**
	 * 按钮点击事件回调
	 */
	public interface OnLeftClickListener{
		public void onLeftClick();
	}

	public interface OnRightClickListener{
		public void onRightClick();
	}

}
