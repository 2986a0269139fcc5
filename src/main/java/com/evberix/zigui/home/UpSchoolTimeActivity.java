/*
 * Lets a teacher change a class's dismissal time and give a reason. It reads the class ID, teacher
 * ID, current time and earlier reason from the launching intent, and presets a 24-hour TimePicker
 * and the text field. upload formats the picked time, checks the reason, and sends it through
 * HttpRequestAsyncTask with this activity as listener. On success, or on the back button, it opens
 * the attendance list in a web view and closes.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import com.evberix.zigui.R;
import com.evberix.zigui.asynctask.HttpRequestAsyncTask;
import com.evberix.zigui.bean.BaseBean;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.BaseWebviewActivity;
import com.evberix.zigui.listener.HttpRequestAsyncTaskListener;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpSchoolTimeActivity extends BaseActivity implements HttpRequestAsyncTaskListener 
{
	private EditText et;
	private Button back;
	private TimePicker tp1;
	private String schoolTime;
	private String schoolTimeReason;
	private String classid;
	private String teacherid;
	private String et_text;
	private String time;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_retime);
		initView();
		initDatas();
		tp1.setIs24HourView(true);
		// Expects "H:MM" with numbers on both sides of the colon, so "17:30" gives hour 17 and
		// minute 30; without a colon or the extra, substring or parseInt throws here.
		String webhourText=schoolTime.substring(0, schoolTime.indexOf(":"));
		String webminText=schoolTime.substring(schoolTime.indexOf(":")+1,schoolTime.length());
		int webhour=Integer.parseInt(webhourText);
		int webmin=Integer.parseInt(webminText);
		tp1.setCurrentHour(webhour);	
		tp1.setCurrentMinute(webmin);
		if(!"".equals(schoolTimeReason))
			et.setText(schoolTimeReason);
		
	}
	private void initView() 
	{
		et = (EditText)findViewById(R.id.et);
		tp1=(TimePicker)findViewById(R.id.tp1);
		back=(Button)findViewById(R.id.back_btn);
		back.setOnClickListener(new myOnClickListener());
	}
	private void initDatas() 
	{
		classid=getIntent().getStringExtra("classid");
		teacherid=getIntent().getStringExtra("teacherid");
		schoolTime=getIntent().getStringExtra("schoolTime");
		schoolTimeReason=getIntent().getStringExtra("updSchoolTimeReason");
	}
	public void upload(View v) 
	{
		int hour= tp1.getCurrentHour();
		int min= tp1.getCurrentMinute();
		
		String hours;
		String mins;
		// Pads to two digits, so 7:5 becomes "07:05" and 17:30 stays "17:30".
		if(hour<=9){
		    hours="0"+hour;
		}
		else
		{
			hours=""+hour;	
		}
		if(min<=9){
		    mins="0"+min;
		}
		else
		{
			mins=""+min;
		}
		time=hours+":"+mins;//发送时间给服务器
		et_text = et.getText().toString();
		// Counts UTF-16 chars, so 251 characters are rejected and exactly 250 pass.
		int munber= et_text.length();
		if("".equals(et_text))
		{
			DataUtil.getToast("请输入修改理由");
		}
		else if(munber>250)
		{
			DataUtil.getToast("您输入的内容过长，请控制在250字以内。");	
		}
		else
		{
			preFinish();
		}
	}
	private void preFinish() 
	{
		JSONObject json = new JSONObject();
		try 
		{
			json.put("schoolTimeReason", et_text);
			json.put("classId", classid);
			json.put("date", time);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		// onRequstComplete reads the reply: only resultCode 200 counts as saved.
		new HttpRequestAsyncTask(json, this, this).execute("/attenRecordService/saveSchoolTimeReason/");
	}
	/**
	 * Left empty because replies come through onRequstComplete instead of the base class.
	 */
	@Override
	protected void getMessage(String data) 
	{
		
	}

	@Override
	public void onRequstComplete(String result) 
	{
		// On any code other than 200 the error is shown and the screen stays open, so the user can
		// retry.
		BaseBean ret = JsonUtils.fromJson(result, BaseBean.class);
		if (ret.getResultCode() != 200)
		{
			DataUtil.getToast(ret.getErrorInfo());
			return;
		}
		// Opens the attendance list before finishing, just as the back button does.
		backUrl();
		DataUtil.getToast("修改放学时间成功");
		finish();
	}
	@Override
	public void onRequstCancelled() 
	{
		DataUtil.getToast("修改放学时间失败");
	}
	
	/**返回考勤列表网页*/
	protected void backUrl() 
	{
		Bundle bundle=new Bundle();
		// The list page gets the user, teacher and class IDs plus the app version as query
		// parameters.
		String url="http://manager.school-app.example:8093/studentAttenRecord.do?method=appteacherlist&userid="+
				getUserID()+"&teacherid="+teacherid+"&classid="+classid+"&chooseType=free&version="+getCurVersion();
		bundle.putString("url", url);
		newActivity(BaseWebviewActivity.class, bundle);	
	}
	/**
	 * Back returns to the same list page without sending anything.
	 */
	class myOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			backUrl();
			finish();
		}
	}
}
