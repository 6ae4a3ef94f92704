/*
 * Shows a grid of six image tiles and opens a section screen for the tile tapped. onCreate stores
 * this instance in the static guangchang field, builds the grid adapter from imgs, and installs a
 * click listener that maps the tile position to a target activity.
 */
package com.tortevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class PlazaActivity extends Activitys {
	/**
	 * This static reference is set on every onCreate. It points to the most recently created
	 * instance until it is replaced.
	 */
	public static PlazaActivity guangchang = null;
	GridView menu_view;
	/**
	 * Index i here is grid position i, and the switch in onCreate turns that position into a
	 * target screen. Reordering these entries changes which image opens which screen.
	 */
	private int[] imgs = new int[] { 
			R.drawable.gc1,R.drawable.gc2,R.drawable.gc3,R.drawable.gc4,R.drawable.gc5,R.drawable.gc6};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guangchang = this;
		setContentView(R.layout.plaza);
		GridView gv = (GridView) findViewById(R.id.menu_view);
		gv.setAdapter(getMenuAdapter(imgs));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent();
				// A position outside 0 to 5 matches no case, and nothing starts. REORDER_TO_FRONT
				// brings an already running instance of the target forward instead of stacking a
				// new one.
				switch(position){
				case 0:
					intent.setClass(PlazaActivity.this, MallsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					PlazaActivity.this.startActivity(intent);
					break;
				case 1:
					intent.setClass(PlazaActivity.this, ShangjisActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					PlazaActivity.this.startActivity(intent);
					break;
				case 2:
					intent.setClass(PlazaActivity.this, CompanysActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					PlazaActivity.this.startActivity(intent);
					break;
				case 3:
					intent.setClass(PlazaActivity.this, InfosActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					PlazaActivity.this.startActivity(intent);
					break;
				case 4:
					intent.setClass(PlazaActivity.this, ExhibitsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					PlazaActivity.this.startActivity(intent);
					break;
				case 5:
					intent.setClass(PlazaActivity.this, ZixunActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					PlazaActivity.this.startActivity(intent);
					break;
				}
			}
		});
		
	}
	
	/*
	 * 得到菜单按钮的显示图片数据 将图片组装成一个简单适配对象返回
	 */
	private SimpleAdapter getMenuAdapter(int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < imageResourceArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// SimpleAdapter sees an Integer value and binds it to the ImageView pl_lv_iv as an
			// image resource id.
			map.put("itemImage", imageResourceArray[i]);// 添加图像资源的ID
			data.add(map);
		}
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter menuAdapter = new SimpleAdapter(this, data,
				R.layout.plzaz_lv, // Item的XML布局实现文件
				new String[] { "itemImage"}, // 图像资源名称
				new int[] {R.id.pl_lv_iv});
		return menuAdapter;
	}
}
