/*
 * Price picker shown inside AbstractServiceActivity. updataView loads the options from
 * ServiceDataManager and preselects the saved price. It then binds the adapter and listeners. A
 * row tap moves the check mark. Complete either just hides the dialog, when nothing changed, or
 * saves through the activity, sending the "关闭" entry as "0".
 */
package com.dalrito.lawyer.business.service.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.AbstractServiceActivity;
import com.dalrito.lawyer.business.service.ServiceDataManager;
import com.dalrito.lawyer.business.service.ServiceEntity;
import com.dalrito.lawyerframe.MyUtils;

import java.util.ArrayList;

public class ServicePreceDialogView extends LinearLayout{
	
	private AbstractServiceActivity abstractServiceActivity;
	
	/**
	 * Index of the checked row; MyListAdapter compares each position against it to show the tick.
	 */
	private int selcetPostion = 0;

	private Context context;
	
	private View view;
	private ListView myListView;
	private MyListAdapter myListAdapter;
	private TextView cancelTv , completeTv;
	private ArrayList<String> data;
	/**
	 * selectPrice tracks the current choice and oldSelectPrice the choice when the dialog was
	 * filled, so Complete can detect an unchanged selection.
	 */
	private String selectPrice = "";
	private String oldSelectPrice = "";
	
	public ServicePreceDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ServicePreceDialogView(Context context) {
		super(context);
		init(context);
	}

	private void init( Context context ){
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.service_prece_dialog_view, this);
		completeTv = (TextView)view.findViewById(R.id.completeTv);
		myListView = (ListView)view.findViewById(R.id.priceList);
		cancelTv = (TextView)view.findViewById(R.id.cancelTv);
	}
	
	/**
	 * Called from every updataView; the listeners are replaced each time and refer to the most
	 * recently passed activity.
	 */
	private void setListener(){
		completeTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the choice is unchanged, the dialog is just hidden and no save request is
				// sent.
				if( MyUtils.strIsEqual( oldSelectPrice , selectPrice ) ){
					abstractServiceActivity.hidePriceDialog();
				}else{
					savePreceDataRequest();
				}
			}
		});
		
		cancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				abstractServiceActivity.hidePriceDialog();
			}
		});
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the position and re-renders so only the tapped row shows the tick.
				selcetPostion = position;
				selectPrice = data.get(position);
				myListAdapter.notifyDataSetChanged();
			}
		});
	}
	
	
	private void savePreceDataRequest(){
		// The wait dialog is shown before the save call.
		abstractServiceActivity.showWaitDialog();
		// The off entry is not numeric, so it is sent as the price "0".
		if( "关闭".equals( selectPrice ) ){
			abstractServiceActivity.sevePriceData( "0" );
		}else{
			abstractServiceActivity.sevePriceData( selectPrice );
		}
	}
	
	/**
	 * 刷新数据
	 * @param abstractServiceActivity
	 */
	public void updataView(AbstractServiceActivity abstractServiceActivity){
		this.abstractServiceActivity = abstractServiceActivity;
		data = ServiceDataManager.getInstance().getDefaultPriceData();
		// Both the current and original choice start at the preselected entry, so pressing
		// Complete without tapping a row only closes the dialog.
		selcetPostion = getDefaultSelectPostion();
		selectPrice = data.get(selcetPostion);
		oldSelectPrice = data.get(selcetPostion);
		// The adapter is created once and reused; later calls only refresh it with the new data.
		if( myListAdapter == null ){
			myListAdapter = new MyListAdapter();
			myListView.setAdapter(myListAdapter);
		}
		myListAdapter.notifyDataSetChanged();
		setListener();
	}
	
	/**
	 * 获取默认选择的位置
	 * @return
	 */
	private int getDefaultSelectPostion(){
		// Without a saved price or with no options, the first entry (index 0) is preselected.
		ServiceEntity.Price price = ServiceDataManager.getInstance().getSelectPrice();
		if( price == null || data == null || data.size() == 0){
			return 0;
		}
		// The scan starts at 1, skipping the first entry, which for the telephone list is "关闭" and
		// would not parse as a number. Example: saved price 70 in ["关闭","50","60","70",…] matches
		// "70" and returns 3. No match falls back to 0.
		for (int i = 1; i < data.size(); i++) {
			String priceStr = data.get(i);
			double priceDb = Double.parseDouble(priceStr);
			if( priceDb == price.getPrice().doubleValue() ){
				return i;
			}
		}
		return 0;
	}
	
	
	
	private class MyListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			if(convertView == null){
				holderView = new HolderView();
				convertView = LayoutInflater.from(context).inflate(R.layout.service_prece_dialog_view_item, null);
				holderView.nameTv = (TextView)convertView.findViewById(R.id.nameTv);
				holderView.duigouIv = (ImageView)convertView.findViewById(R.id.duigouIv);
				convertView.setTag(holderView);
			}else{
				holderView = (HolderView)convertView.getTag();
			}
			String dataStr = data.get(position);
			try {
				// Integer entries are shown with the price_unit format; a non-integer such as "关闭"
				// throws and is shown as the raw text.
				int price = Integer.parseInt(dataStr);
				String str = String.format(context.getString(R.string.price_unit) , ""+price);
				holderView.nameTv.setText(str);
			} catch (Exception e) {
				holderView.nameTv.setText(dataStr);
			}
			if( position == selcetPostion ){
				holderView.duigouIv.setVisibility(View.VISIBLE);
			}else{
				holderView.duigouIv.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		private class HolderView{
			public TextView nameTv;
			public ImageView duigouIv;
		}
	}
}
