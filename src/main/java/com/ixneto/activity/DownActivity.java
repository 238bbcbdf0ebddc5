/*
 * Lists the entries of Common.app through DownloadAdapter, one row each with its title,
 * description, icon id and download url.
 */
package com.ixneto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.ixneto.common.Common;
import com.ixneto.view.DownloadAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownActivity extends Activity {

	ListView downloadlist;
	DownloadAdapter downadapter;
	List<Map<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.download);

		downloadlist = (ListView) findViewById(R.id.download_list);

		list = new ArrayList<Map<String, Object>>();
		// Rows keep the order of Common.app; an empty array gives an empty list.
		for (int i = 0; i < Common.app.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", Common.app[i].getApp_title());
			map.put("des", Common.app[i].getApp_des());
			map.put("id", Common.app[i].getIcon_id());
			map.put("url", Common.app[i].getApp_url());
			list.add(map);
		}
		downadapter = new DownloadAdapter(this, list);
		downloadlist.setAdapter(downadapter);
	}
}
