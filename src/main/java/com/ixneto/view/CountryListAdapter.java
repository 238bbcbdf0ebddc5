/*
 * Drives a checkbox list of countries and keeps the chosen set in step everywhere it is stored.
 * Each row shows a name, a flag resource id and a check state read from its map. Row and checkbox
 * clicks flip a per-row flag in isselected and the map's "ischecked" entry. After every change
 * refreshCountryid rebuilds Common.countryId from the flags, saves it through usermsg under
 * "country" and posts a message to the handler. selectcountry seeds the flags from saved ids.
 */
package com.ixneto.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneto.activity.R;
import com.ixneto.common.Common;
import com.ixneto.utils.ChangeTheme;
import com.ixneto.utils.SaveUserMsg;

import java.util.List;
import java.util.Map;

public class CountryListAdapter extends BaseAdapter{
	Context context;//上下文
	private LayoutInflater inflater;//LayoutInflater对象
	List<Map<String, Object>>list;
	/**
	 * One flag per row, 1 when selected and 0 when not; index i stands for country id i + 1. Its
	 * length is fixed to the list size when the adapter is built.
	 */
	int isselected[];
	View v;
	/**
	 * Holds the row most recently bound, and getView reassigns it on every call, so the click
	 * listeners work on the view passed to them rather than on this field.
	 */
	Listitem listitem = null;
	Handler handler;
    SaveUserMsg usermsg;
	public CountryListAdapter(Context context,List<Map<String, Object>>list,Handler handler,SaveUserMsg usermsg) {
		this.context =context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		isselected = new int[list.size()];
		for(int i=0 ;i < isselected.length ;i++){
			isselected[i] = 0;
		}
		this.handler = handler;
		this.usermsg = usermsg;
	}
	//选中指定国家
	public void selectcountry(String[] country){
		// Ids are 1-based: {"2","5"} sets isselected[1] and isselected[4], and the refresh then
		// yields "2,5". A non-numeric id clears every flag, including ones set earlier in this
		// loop, so the refresh stores "".
		try{
			for(int i=0 ;i < country.length ;i++){
				isselected[Integer.parseInt(country[i]) - 1] = 1;
			}
		}catch(NumberFormatException e){
			for(int i=0 ;i < isselected.length ;i++){
				isselected[i] = 0;
			}
		}
		// Runs after a parse failure as well, so the cleared set is saved and reported to the
		// handler too.
		refreshCountryid();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			listitem = new Listitem();
			convertView = inflater.inflate(R.layout.country_list, parent, false);
			this.v = convertView;
			listitem.country_buju =(RelativeLayout) convertView.findViewById(R.id.country_buju);
			listitem.country_flag =(ImageView) convertView.findViewById(R.id.country_flag);
			listitem.country_name =(TextView) convertView.findViewById(R.id.country_name);
			listitem.country_right=(CheckBox) convertView.findViewById(R.id.countyr_chk);
			convertView.setTag(listitem);
		} else {
			listitem = (Listitem) convertView.getTag();
		}
		//更换主题
		ChangeTheme.layoutDrawable(listitem.country_buju, Common.isYejian);
		ChangeTheme.TextViewStyle(listitem.country_name, Common.isYejian);
		listitem.country_name.setText(this.list.get(position).get("name").toString());
		listitem.country_flag.setBackgroundResource(Integer.parseInt(this.list.get(position).get("flag").toString()));
		// Boolean.parseBoolean gives true only for the text "true" in any case, so a value such as
		// "1" leaves the box unchecked.
		listitem.country_right.setChecked(Boolean.parseBoolean(this.list.get(position).get("ischecked").toString()));
		listitem.country_buju.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the row inverts the checkbox from its current state. It then records
				// the new state in both isselected and the map, so a rebound row shows it again.
				if(((Listitem)v.getTag()).country_right.isChecked()){
					((Listitem)v.getTag()).country_right.setChecked(false);
					isselected[position] = 0;
					list.get(position).put("ischecked", false);
					refreshCountryid();
				}else{
					((Listitem)v.getTag()).country_right.setChecked(true);
					isselected[position] = 1;
					list.get(position).put("ischecked", true);
					refreshCountryid();
				}
			}
		});
		listitem.country_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox has already toggled itself when this runs, so its new state is
				// copied as is.
				if(((CheckBox) v).isChecked()){
						isselected[position] = 1;
						list.get(position).put("ischecked", true);
						refreshCountryid();
				}else{
					isselected[position] = 0;
					list.get(position).put("ischecked", false);
					refreshCountryid();
				}
			}
		});
		return convertView;
	}
	private void refreshCountryid(){
		Common.countryId = "";
		// Example: flags {1,0,1} build "1,3," and the trim below leaves "1,3". With no flag set
		// the string stays "" and the trim is skipped.
		for(int i=0 ;i < isselected.length ;i++){
			if(isselected[i] == 1){
				Common.countryId += (i + 1) + ",";
			}
		}
		if(Common.countryId.contains(",")){
			Common.countryId = Common.countryId.substring(0,Common.countryId.lastIndexOf(","));
		}
		usermsg.save("country", Common.countryId);
		// One of two message codes goes out on every change, picked by Common.isSelectCountry.
		if(Common.isSelectCountry){
			handler.sendEmptyMessage(Common.UPLOAD_CHANGEUSERINFO);
		}else{
			handler.sendEmptyMessage(Common.UPLOAD_USERINFO);
		}
	}
	class Listitem{
		RelativeLayout country_buju;
		ImageView country_flag;
		TextView country_name;
		CheckBox country_right;
	}

}
