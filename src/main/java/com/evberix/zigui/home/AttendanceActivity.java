/*
 * Builds an attendance form for the children passed in the intent and posts it to the server.
 * onCreate reads the class name, teacher id and child list from the extras and binds the children
 * to an AttendanceAdapter. It then starts a background load of a three-level category tree into
 * province_list, city_map and couny_map, the same objects handed to the adapter and to the picker
 * dialog. A slip switch chooses the mode: per-child entries kept in AttendanceAdapter's static
 * maps, or one whole-class choice made in the picker and copied into three_map for every child.
 * upData checks the chosen mode, adds teacher id and content to each child's entry and posts it.
 * getMessage handles the reply, clearing the shared maps and closing on success.
 */
package com.evberix.zigui.home;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evberix.zigui.R;
import com.evberix.zigui.adapter.AttendanceAdapter;
import com.evberix.zigui.contactselect.ClassChild;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.listener.HttpRequestAsyncTaskListener;
import com.evberix.zigui.three.CityPicker;
import com.evberix.zigui.three.Cityinfo;
import com.evberix.zigui.utils.HttpHelper;
import com.evberix.zigui.utils.JsonUtils;
import com.evberix.zigui.utils.SlipButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 考勤多选页面
 */
public class AttendanceActivity extends BaseActivity implements HttpRequestAsyncTaskListener,View.OnClickListener {
	/**
	 * Public and static, so it is shared by every instance; set by the switch and re-synced in
	 * onResume. True makes upData submit three_map, false makes it submit the adapter's per-child
	 * map.
	 */
	public static boolean WHOLE_CLASS = false;
	private TextView class_number, first1, second1, three1, time_week;// 获取班级名称/类别/类型/具体内容
	private TextView tx_atten;
	private ListView student_list;
	private Button title_btn, upweb;
	public ArrayList<ClassChild> list;//班级孩子对象
	private ImageView mian_att_iv;
	private RelativeLayout three_level1;
	private SlipButton checkBox;
	/**
	 * First category level as id/name pairs; city_map and couny_map hold the second and third
	 * levels, each keyed by the map keys the server sends.
	 */
	private List<Cityinfo> province_list = new ArrayList<Cityinfo>();
	private HashMap<String, List<Cityinfo>> city_map = new HashMap<String, List<Cityinfo>>();
	private HashMap<String, List<Cityinfo>> couny_map = new HashMap<String, List<Cityinfo>>();
	private String teacherid,classname;
	private String path = "/attenRecordService/saveKqInfoByAndr";//上传到服务器的地址
	/**
	 * Keyed by child id; every value is a separate map so per-child fields added in upData stay
	 * with that child.
	 */
	private HashMap<String, Map<String, String>> three_map = new HashMap<String, Map<String, String>>();//勾选考勤按钮保存孩子选择的三级考勤信息
	AttendanceAdapter mAttendanceAdapter;
	public int min = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_main);
		initView();
		initData();
		initEvents();
		// loadData only starts a background task, so the category lists fill in after onCreate
		// returns.
		loadData();
		threelel();
		
	}

	private void initEvents() {		
		list.toString();
		// The adapter gets the same list and map objects that loadData fills later, not copies
		// made here.
		mAttendanceAdapter = new AttendanceAdapter(this,list,province_list,city_map,couny_map);
		student_list.setAdapter(mAttendanceAdapter);
		checkBox.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				// Switching off hides the whole-class picker row and the chosen names, then
				// redraws the rows for per-child entry.
				if (!CheckState) {
					tx_atten.setVisibility(View.GONE);
					WHOLE_CLASS = false;
					first1.setVisibility(View.GONE);
					second1.setVisibility(View.GONE);
					three1.setVisibility(View.GONE);
					mian_att_iv.setVisibility(View.GONE);
					three_level1.setVisibility(View.GONE);
					mAttendanceAdapter.notifyDataSetChanged();
				} else if (CheckState == true) {
					WHOLE_CLASS = true;
					tx_atten.setVisibility(View.VISIBLE);
					first1.setVisibility(View.VISIBLE);
					second1.setVisibility(View.VISIBLE);
					three1.setVisibility(View.VISIBLE);
					mian_att_iv.setVisibility(View.VISIBLE);
					three_level1.setVisibility(View.VISIBLE);
					mAttendanceAdapter.notifyDataSetChanged();
				}
			}
		});		
	}

	private void initData() {
		title_btn.setText("考勤单填写");
		time_week.setText(StringData());
		class_number.setText(classname);
		upweb.setOnClickListener(this);
		title_btn.setOnClickListener(this);		
	}

	private void initView() {
		three_level1 = (RelativeLayout) findViewById(R.id.three_level1);
		class_number = (TextView) findViewById(R.id.class_number);
		mian_att_iv = (ImageView) findViewById(R.id.mian_att_iv);
		first1 = (TextView) findViewById(R.id.first1);
		second1 = (TextView) findViewById(R.id.second1);
		three1 = (TextView) findViewById(R.id.three1);
		time_week = (TextView) findViewById(R.id.time_week);
		tx_atten = (TextView) findViewById(R.id.tx_atten);
		student_list = (ListView) findViewById(R.id.student_list);
		title_btn = (Button) findViewById(R.id.title_btn);
		upweb = (Button) findViewById(R.id.upweb);
		checkBox = (SlipButton) findViewById(R.id.checkBox);
		// getExtras() must be non-null and choiceChild must be present, since list.size() below
		// dereferences the list.
		classname = this.getIntent().getExtras().getString("classname");
		teacherid = this.getIntent().getExtras().getString("teacherid");
		list = this.getIntent().getParcelableArrayListExtra("choiceChild");
		childNames = new ArrayList<String>();
		for(int i=0;i<list.size();i++){
			String name = list.get(i).getChildName();
			childNames.add(name);
		}	
		//清除缓存
		three_map.clear();
		AttendanceAdapter.map.clear();
		AttendanceAdapter.attet_map.clear();
	}

	ArrayList<String> childNames ;
	@Override
	public void onRequstComplete(String result) {
		 
	}
	@Override
	public void onRequstCancelled() {
	 
	}
	@Override
	protected void getMessage(String data) {
		try {
			// resultCode may arrive as a number or a string; toString lets both compare against
			// "200".
			String res = (new JSONObject(data)).get("resultCode")
					.toString();
			if ("200".equals(res)) {
				Toast.makeText(AttendanceActivity.this, "发布成功", Toast.LENGTH_LONG)
						.show();
				// 清除缓存
				three_map.clear();
				AttendanceAdapter.map.clear();
				AttendanceAdapter.attet_map.clear();
				// Only success closes the screen; on failure the form stays filled so it can be
				// sent again.
				finish();

			} else {
				Toast.makeText(AttendanceActivity.this, "发布失败", Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upweb:
			upData();
			break;
		case R.id.title_btn:
			finish();
			break;
		default:
			break;
		}
	}
	//获取日期和星期
	public static String StringData() {
		Calendar c = Calendar.getInstance();
		// The date is always computed in a fixed UTC+8 zone, whatever the device zone is.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
		// Calendar months are zero-based, so adding 1 gives 1 to 12.
		String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
		String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); 1 maps to "天", 2 to "一", and so on up to 7
		// mapping to "六".
		String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(mWay)) {
			mWay = "天";
		} else if ("2".equals(mWay)) {
			mWay = "一";
		} else if ("3".equals(mWay)) {
			mWay = "二";
		} else if ("4".equals(mWay)) {
			mWay = "三";
		} else if ("5".equals(mWay)) {
			mWay = "四";
		} else if ("6".equals(mWay)) {
			mWay = "五";
		} else if ("7".equals(mWay)) {
			mWay = "六";
		}
		return mYear + "年" + mMonth + "月" + mDay + "日" + " 星期" + mWay;
	}
	
	//从网络获取该老师班级对应所有考勤类别及一级.二级.三级考勤信息
	public void loadData() {
		new AsyncTask<Void, Void, Void>() { // 网络请求不能在主线程执行
			// Returns null and defines no onPostExecute, so nothing runs on the UI thread when
			// loading ends.
			@Override
			protected Void doInBackground(Void... params) {
				JSONObject json = new JSONObject();
				try {
					json.put("teacherId", teacherid);
					String url = "http://manager.school.example:8093/ws" + "/attenRecordService/getKqInfoByAndroid";
					String result = HttpHelper.httpPostJson(url, json);
					JSONObject obj = new JSONObject(result);
					// kqInfoAndrResult carries the array as a string, so it is read with getString
					// and parsed again.
					JSONArray kqInfoArray = new JSONArray(obj.getString("kqInfoAndrResult"));// 第一级考勤
					for (int i = 0; i < kqInfoArray.length(); i++) {
						JSONObject kqInfo = kqInfoArray.getJSONObject(i);
						JSONObject firstLevel = kqInfo.getJSONObject("kqAllAndrResult");
						province_list.add(new Cityinfo(firstLevel.getString("id"), firstLevel
								.getString("name")));
						JSONObject secondLevelJson = kqInfo.getJSONObject("kcMap");
						// Gson turns kcMap into a map whose values are lists of id/name objects;
						// the cast below relies on that shape.
						Map<String, Object> secondLevelMap = JsonUtils.parseData(secondLevelJson.toString(), new TypeToken<Map<String, Object>>() {
						}.getType());//第二级考勤map
						for (Iterator<String> iterator = secondLevelMap.keySet().iterator(); iterator.hasNext();) {
							String attenTime = iterator.next();
							List<Map<String, String>> attenType = (List<Map<String, String>>) secondLevelMap.get(attenTime);
							List<Cityinfo> secondLevelList = new ArrayList<Cityinfo>();
							for (Map<String, String> attenMap : attenType) {
								// A missing or empty name is shown as "无", while the id is kept as
								// given.
								String attenTypeName = "无";
								if (attenMap.get("name") != null
										&& !"".equals(attenMap.get("name"))) {
									attenTypeName = attenMap.get("name");
								}
								secondLevelList.add(new Cityinfo(attenMap.get("id"), attenTypeName));
							}
							// Keys are not scoped by first-level entry, so a key repeated by a
							// later entry replaces the earlier list.
							city_map.put(attenTime, secondLevelList);
						}//将二级考勤放入MAP
				
						Map<String, Object> thirdLevelMap = JsonUtils.parseData(kqInfo.getJSONObject("lbMap").toString(), new TypeToken<Map<String, Object>>() {
						}.getType());//第三级考勤map
						for (Iterator<String> iterator = thirdLevelMap.keySet().iterator(); iterator.hasNext();) {
							String attenTime = iterator.next();
							List<Map<String, String>> attenType = (List<Map<String, String>>) thirdLevelMap.get(attenTime);
							List<Cityinfo> thirdLevelList = new ArrayList<Cityinfo>();
							for (Map<String, String> attenMap : attenType) {
								String attenTypeName = "无";
								if (attenMap.get("name") != null
										&& !"".equals(attenMap.get("name"))) {
									attenTypeName = attenMap.get("name");
								}
								thirdLevelList.add(new Cityinfo(attenMap.get("id"), attenTypeName));
							}
							couny_map.put(attenTime, thirdLevelList);
						}//将三级考勤放入MAP
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Parses the array under key into Cityinfo objects with Gson; returns null if s is not JSON,
	 * the key is missing or conversion fails.
	 */
	public List<Cityinfo> gsoninfo(String s, String key) {
		List<Cityinfo> list = null;
		try {
			JSONArray ja = new JSONObject(s).getJSONArray(key);
			Gson gson = new Gson();
			Type t = new TypeToken<List<Cityinfo>>() {
			}.getType();
			list = gson.fromJson(ja.toString(), t);
		} catch (Exception e) {
		}
		return list;
	}
	//上传考勤信息到服务器
	public void upData() {
		Map<String, Map<String, String>> map ;
		if(WHOLE_CLASS){
			map = three_map;
			// Whole-class mode only needs the picker to have been used once, which fills three_map
			// for all children.
			if(map.size()==0){
				Toast.makeText(AttendanceActivity.this, "请选择考勤信息", Toast.LENGTH_SHORT).show();
				return;
			}	
		}else{
			map = AttendanceAdapter.map;
			// Per-child mode needs one entry per child, compared by count only: with 30 children
			// and 29 entries, nothing is sent.
			if(map.size()!=list.size()){
				Toast.makeText(AttendanceActivity.this, "请选择考勤信息", Toast.LENGTH_SHORT).show();
				return;
			}		
		}
		Iterator<String> i = map.keySet().iterator();
		// Matches strings made only of digits.
		Pattern p = Pattern.compile("^\\d+$");   //纯数字内容前加#
		while (i.hasNext()) {
			String studentId = i.next();
			Map<String, String> attenMap = map.get(studentId);
			String s = AttendanceAdapter.attet_map.get(studentId);
			// Content is taken from attet_map by child id: empty or absent becomes "无", "15"
			// becomes "#15", and "late" is left as it is.
			if(TextUtils.isEmpty(s)){
				s="无";
			}else{
				Matcher m = p.matcher(s);		
				if(m.matches()){
					s = "#"+s;
				}
			}
			attenMap.put("teacherid", "#"+teacherid);
			attenMap.put("content", s);
			// Re-putting an existing key only replaces its value, so the key iterator above stays
			// valid.
			map.put(studentId, attenMap);	
		}
		JSONObject json = new JSONObject();
		try {
			json.put("studentInfo", map);
		} catch (JSONException e) {
			e.printStackTrace();
		}				
		// Posts only when isLoading() returns false; otherwise the tap sends nothing.
		if(!isLoading()){
			model.queryPost(path, json);				
		}
	}
	//勾选时班级考勤按钮被点击
	public void threelel() {
		mian_att_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = getLayoutInflater();
				final View layout = inflater.inflate(R.layout.dialog, null);
				final AlertDialog ad = new AlertDialog.Builder(AttendanceActivity.this).setTitle("请选择").setView(layout).show();
				CityPicker c = (CityPicker) layout.findViewById(R.id.citypicker);
				// The picker gets whatever loadData has added by the time the dialog opens.
				c.setListData(province_list, city_map, couny_map);
				c.setOnSelectingListener(new CityPicker.OnSelectingListener() {
					public void selectedData(String str) {
						// str has the form given above attenInfos; its three names are shown in
						// the whole-class row.
						Map<String, String> attenInfosMap = attenInfos(str);
						first1.setText(attenInfosMap.get("firstName"));
						second1.setText(attenInfosMap.get("secondName"));
						three1.setText(attenInfosMap.get("thirdName"));
						// 将选择的孩子和考勤类别对应保存起来
						for (int i = 0; i < list.size(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.putAll(attenInfosMap);
							String childId = list.get(i).getChildID();
							three_map.put(childId, map);
						}
						ad.dismiss();
						// Hides the prompt once a whole-class choice exists.
						tx_atten.setVisibility(View.GONE);
					}
				});
			}
		});
	}
	/** 选择的三级考勤信息 "id1#id2#id3-name1#name2#name3"，按提交时读取的键保存 */
	public static Map<String, String> attenInfos(String str) {
		// The -1 limit keeps empty parts, so "1##3-A##C" gives an empty second id and name; a
		// string without "-" or with fewer than three parts throws ArrayIndexOutOfBoundsException.
		String[] chooseAttenInfos = str.split("-", -1);/*ID和name*/
		String[] attenInfoIds = chooseAttenInfos[0].split("#", -1);/*分开ID放入数组*/
		String[] attenInfoNames = chooseAttenInfos[1].split("#", -1);/*分开name放入数组*/
		Map<String, String> attenInfosMap = new HashMap<String, String>();
		attenInfosMap.put("firsrId", attenInfoIds[0]);
		attenInfosMap.put("firstName", attenInfoNames[0]);
		// Of the three ids, only the second is stored with a "#" prefix; for "1#2#3-A#B#C" it
		// becomes "#2".
		attenInfosMap.put("secondId","#"+ attenInfoIds[1]);
		attenInfosMap.put("secondName", attenInfoNames[1]);
		attenInfosMap.put("thirdId", attenInfoIds[2]);
		attenInfosMap.put("thirdName", attenInfoNames[2]);
		return attenInfosMap;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The static flag may have been changed by another instance while this one was paused, so
		// it is reset from this screen's switch.
		WHOLE_CLASS=checkBox.isChecked();
		mAttendanceAdapter.notifyDataSetChanged();
	}

}
