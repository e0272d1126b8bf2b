/*
 * Free-entry price dialog. updataView stores the owning activity and wires the buttons. OK reads
 * the typed price, rejects an empty or non-positive value with a toast, and otherwise passes the
 * text unchanged to the activity's save call. Cancel hides the dialog.
 */
package com.dalrito.lawyer.business.service.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.AbstractServiceActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.view.priceEdtiText.PriceEditText;

public class ServicePriceInputDialogView extends LinearLayout {
	private AbstractServiceActivity abstractServiceActivity;
	
	private Context context;
	
	private View view;
	private TextView cancelTv , okTv;
	private PriceEditText inputEt;
	/**
	 * Holds the text read on the last OK press; it is not cleared between presses.
	 */
	private String selectPrice;

	public ServicePriceInputDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ServicePriceInputDialogView(Context context) {
		super(context);
		init(context);
	}

	private void init( Context context ){
		this.context = context;
		view = LayoutInflater.from(context).inflate( R.layout.service_prece_input_dialog_view, this);
		inputEt = (PriceEditText)view.findViewById(R.id.inputEt);
		cancelTv = (TextView)view.findViewById(R.id.cancelTv);
		okTv = (TextView)view.findViewById(R.id.okTv);
	}
	
	private void setListener(){
		cancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				abstractServiceActivity.hidePriceDialog();
			}
		});
		
		okTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The raw input text is what gets saved, so "50.5" is sent as typed rather than
				// reformatted.
				selectPrice = inputEt.getText().toString();
				// Empty input and values of zero or below get the same toast and no save.
				if( MyUtils.isEmpty(selectPrice) ){
					abstractServiceActivity.showToast( "请输入费用起始价格" );
				}else if( Double.parseDouble(selectPrice) <= 0 ){
					abstractServiceActivity.showToast( "请输入费用起始价格" );
				}else{
					abstractServiceActivity.sevePriceData(selectPrice);
				}
			}
		});
	}
	
	
	/**
	 * 刷新数据
	 * @param abstractServiceActivity
	 */
	public void updataView( AbstractServiceActivity abstractServiceActivity ){
		// Listeners are attached only here, so the buttons do nothing until updataView has been
		// called with the owning activity.
		this.abstractServiceActivity = abstractServiceActivity;
		setListener();
	}
	
	public void setHint( String hintText ){
		inputEt.setHint(hintText);
	}
}
