/*
 * Custom LinearLayout holding three chained NumberPickers. setListData supplies the first-level
 * list plus two maps from a parent ID to its child list. Changing the first picker rebuilds the
 * second and third, changing the second rebuilds the third, and every rebuild resets that picker
 * to its first entry. An empty level shows one blank entry and gives empty strings in the result.
 * setOnSelectingListener must be called before the confirm button is tapped.
 */
package com.evberix.zigui.three;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.evberix.zigui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 三级联动选择（考勤类别/时段/类型）
 * 第一级显示 setListData 的列表，第二级显示第二个 map 中第一级所选 id 对应的列表，
 * 第三级显示第三个 map 中第二级所选 id 对应的列表；
 * 确定后回调 "id1#id2#id3-name1#name2#name3"
 */
public class CityPicker extends LinearLayout {

	private NumberPicker provincePicker, cityPicker, counyPicker;
	private Button confirmBtn;
	/**
	 * The lists start empty, so getSelected returns null and no map is read before setListData is
	 * called.
	 */
	private List<Cityinfo> provinceList = new ArrayList<Cityinfo>();
	private List<Cityinfo> cityList = new ArrayList<Cityinfo>();
	private List<Cityinfo> counyList = new ArrayList<Cityinfo>();
	private Map<String, List<Cityinfo>> cityMap;
	private Map<String, List<Cityinfo>> counyMap;
	private OnSelectingListener onSelectingListener;

	/**
	 * Only the attribute constructor exists, so the view is built from a layout.
	 */
	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.city_picker, this);
		provincePicker = (NumberPicker) findViewById(R.id.province);
		cityPicker = (NumberPicker) findViewById(R.id.city);
		counyPicker = (NumberPicker) findViewById(R.id.couny);
		confirmBtn = (Button) findViewById(R.id.but);
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateCity();
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateCouny();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Cityinfo p = getSelected(provinceList, provincePicker);
				Cityinfo c = getSelected(cityList, cityPicker);
				Cityinfo t = getSelected(counyList, counyPicker);
				// When a level is empty its item is null, and idOf and nameOf put empty strings in
				// its slots.
				onSelectingListener.selectedData(idOf(p) + "#" + idOf(c) + "#" + idOf(t)
						+ "-" + nameOf(p) + "#" + nameOf(c) + "#" + nameOf(t));
			}
		});
	}

	public void setListData(List<Cityinfo> provinces, Map<String, List<Cityinfo>> cityMap,
			Map<String, List<Cityinfo>> counyMap) {
		// The given list and maps are stored as references and read on every later rebuild.
		this.provinceList = provinces;
		this.cityMap = cityMap;
		this.counyMap = counyMap;
		fillPicker(provincePicker, provinceList);
		updateCity();
	}

	public void setOnSelectingListener(OnSelectingListener listener) {
		this.onSelectingListener = listener;
	}

	/** 第一级改变后刷新第二级（及第三级） */
	private void updateCity() {
		cityList = getChildList(cityMap, getSelected(provinceList, provincePicker));
		fillPicker(cityPicker, cityList);
		updateCouny();
	}

	/** 第二级改变后刷新第三级 */
	private void updateCouny() {
		counyList = getChildList(counyMap, getSelected(cityList, cityPicker));
		fillPicker(counyPicker, counyList);
	}

	private List<Cityinfo> getChildList(Map<String, List<Cityinfo>> map, Cityinfo parent) {
		// A null parent or a missing key gives a new empty list, which fillPicker shows as one
		// blank entry.
		List<Cityinfo> list = parent == null ? null : map.get(parent.getId());
		return list == null ? new ArrayList<Cityinfo>() : list;
	}

	/** 列表为空时只显示一个空白项 */
	private void fillPicker(NumberPicker picker, List<Cityinfo> list) {
		// At least one slot is needed, so an empty list still gets range 0 to 0 rather than a max
		// below the min.
		String[] names = new String[Math.max(list.size(), 1)];
		// Only kept when the list is empty; otherwise the loop overwrites it.
		names[0] = "";
		for (int i = 0; i < list.size(); i++) {
			names[i] = list.get(i).getName();
		}
		// Cleared first so the old names are never paired with the new range; the new array is set
		// only after min and max match its length.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		picker.setValue(0);
	}

	private Cityinfo getSelected(List<Cityinfo> list, NumberPicker picker) {
		// Safe to index, because fillPicker sets the max value to size minus 1 for a non-empty
		// list.
		return list.isEmpty() ? null : list.get(picker.getValue());
	}

	private String idOf(Cityinfo info) {
		return info == null ? "" : info.getId();
	}

	private String nameOf(Cityinfo info) {
		return info == null ? "" : info.getName();
	}

	public interface OnSelectingListener {
		void selectedData(String str);
	}
}
