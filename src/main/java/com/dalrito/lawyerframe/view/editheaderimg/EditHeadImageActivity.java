/*
 * Lets the user crop a square avatar from an image whose URI arrives as the "bitmapUri" extra. The
 * image sits under a FrontImageView with a clear square 4/5 of its width. On first focus the image
 * is fitted to that overlay; after that, one finger drags and two fingers pinch-zoom by editing a
 * single Matrix. Save takes a screenshot of the window and crops where the square and the image
 * overlap. It compresses that crop at quality 30 and leaves the bytes and a timestamped .jpg path
 * in HeaderImgStore with result 200; Back sets 400.
 */
package com.dalrito.lawyerframe.view.editheaderimg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.utils.image.ImageUtil;
import com.dalrito.lawyerframe.utils.image.ManageImgUri;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 此Activity为编辑Bitmap的
 * 
 * */
public class EditHeadImageActivity extends BaseActivity implements View.OnTouchListener{
	private MyTitle mTitleBarView;
	private TextView mDescTextView;
	private ImageView mEditImage;
	private FrontImageView mFrontImage;
	private Bitmap bitmap;//编辑图像
	
	/**
	 * matrix is the live image transform; savedMatrix snapshots it when a gesture starts, so each
	 * move is applied from that snapshot instead of piling up.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;
	
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	
	private List<Bitmap> tempBitmaps=new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_head_image);
		
		Intent intent=this.getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			Uri uri=Uri.parse(bundle.getString("bitmapUri"));
			bitmap=ManageImgUri.getBitmapFromUri(uri, getApplicationContext(), false,null);
			tempBitmaps.add(bitmap);
			init();
		}else{
			showToast("无图编辑", Toast.LENGTH_SHORT);
		}
	}
	
	private void init(){
		mTitleBarView = (MyTitle)findViewById(R.id.titleView);
		mDescTextView = (TextView)findViewById(R.id.descTextView);
		mEditImage = (ImageView) findViewById(R.id.editImage);		
		mFrontImage = (FrontImageView) findViewById(R.id.frontImage);
		
		mEditImage.setImageBitmap(bitmap);//添加图片
		mEditImage.setOnTouchListener(this);
		
		setTitleBarView();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// View sizes are only reliable once the window has focus, so the initial fit to the
		// overlay is done here, once: a later focus (after the shade or another app) finds the
		// matrix placed already and keeps the user's pan and zoom.
		if(hasFocus && matrix.isIdentity()){
			getStatusBarHeight();
			
			int screenWidth;
			int screenHeight;

			// Without extras the views were never bound and there is no bitmap.
			if (null != bitmap) {
				screenWidth = mFrontImage.getWidth();
				screenHeight = mFrontImage.getHeight();
				int beforeWidth, afterWidth, beforeHeight, afterHeight;
				float scale, transX, transY;
				
				// Square images are scaled to exactly the overlay's square and centred on it.
				// Example: on a 1000x1600 overlay, a 500x500 bitmap gives afterWidth 800, scale
				// 1.6, transX 100 and transY (1600-800)/2 = 400, matching the square
				// FrontImageView draws.
				if (bitmap.getWidth() == bitmap.getHeight()) {
					beforeWidth = bitmap.getWidth();
					afterWidth = screenWidth * 4 / 5;
					scale = (float)afterWidth / beforeWidth;
					// postTranslate is applied after the scale, so transX and transY are view
					// pixels, not bitmap pixels.
					matrix.postScale(scale, scale);
					mEditImage.setImageMatrix(matrix);
					
					transX = (float) (screenWidth / 10);
					transY = (float) ((screenHeight - screenWidth * 4 / 5) / 2);
					matrix.postTranslate(transX, transY);					
					mEditImage.setImageMatrix(matrix);
				}
				else if ((bitmap.getWidth() > bitmap.getHeight())) {
					beforeWidth = bitmap.getWidth();
					afterWidth = screenWidth;
					scale = (float) afterWidth / beforeWidth;
					matrix.postScale(scale, scale);
					mEditImage.setImageMatrix(matrix);
					
					transX = 0;
					transY = (float) ((screenHeight - (bitmap.getHeight() * scale)) / 2);
					matrix.postTranslate(transX, transY);	
					mEditImage.setImageMatrix(matrix);
				}
				else if ((bitmap.getWidth() < bitmap.getHeight())) {
					beforeHeight = bitmap.getHeight();
					afterHeight = screenHeight;
					scale = (float) afterHeight / beforeHeight;
					matrix.postScale(scale, scale);
					mEditImage.setImageMatrix(matrix);
					
					transX = (float) ((screenWidth - (bitmap.getWidth() * scale)) / 2);
					transY = 0;
					matrix.postTranslate(transX, transY);	
					mEditImage.setImageMatrix(matrix);
				}
			}else{
				finish();
			}
		}
	}
	
	private void setTitleBarView() {
		mTitleBarView.setTitleName("编辑头像");
		mTitleBarView.setBackButton(-1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(400);
				closeActivity(EditHeadImageActivity.this.getClass().getName());
			}
		});
		mTitleBarView.setRightButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(200);
				Bitmap bitmap=getBitmap();
				// Only these bytes outlive the save, because every tracked bitmap is recycled
				// below.
				byte[] bitmapByte=ImageUtil.compressImage(bitmap, 30);
				tempBitmaps.add(bitmap); //提交去回收bitmap
				
				Calendar cal = Calendar.getInstance();
				// The current time in milliseconds names the file, so each save gets a new path in
				// the app folder.
				String fileName = cal.getTimeInMillis() + ".jpg";
				String folderPath = MyUtils.getAppPath();
				
				String picFileAbsPath = folderPath + "/" + fileName;
				
				Bitmap bitmapFile=ManageImgUri.getBitmapFromByteArray(bitmapByte, getApplicationContext(), true,picFileAbsPath);
				tempBitmaps.add(bitmapFile);
				
				HeaderImgStore.getInstance().setHeadBitmapBytes(bitmapByte);
				HeaderImgStore.getInstance().setPicPath(picFileAbsPath);
				
				clearBitmaps();//回收bitmap
				
				closeActivity(EditHeadImageActivity.this.getClass().getName());
			}
		});
	}
	
	private void clearBitmaps(){
		if(tempBitmaps!=null && tempBitmaps.size()>0){
			for(int i=0; i<tempBitmaps.size(); i++){
				tempBitmaps.get(i).recycle();
			}
		}
		System.gc();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// Masking removes the pointer index bits, so a second finger is seen as
		// ACTION_POINTER_DOWN.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Each move is measured from this point against the matrix saved here, so the offset
			// is replaced each time instead of added.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = NONE;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Zoom starts only when the fingers are more than 10 px apart, so the later newDist /
			// oldDist ratio never rests on a tiny base.
			if (oldDist > 10f) {
				savedMatrix.set(view.getImageMatrix());
				mid = midPoint(event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY()- start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					// Example: fingers 200 px apart at the start and 300 px now give scale 1.5
					// around the first midpoint, applied to the saved matrix.
					float scale = newDist / oldDist;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;

		}
		view.setImageMatrix(matrix);
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private PointF midPoint(MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		return new PointF(x / 2, y / 2);
	}
	
	/**
	 * Edges of a rectangle in pixels: x without the view's screen offset, y including it.
	 */
	private class ImagePoint {
		public float left;
		public float right;
		public float top;
		public float bottom;		
	}
	
	private Bitmap getBitmap() {
		//截图
		Bitmap full = takeScreenShot();
		
		//向四个方向剪裁
		ImagePoint front = getClipImagePoint();
		ImagePoint image = getEditImagePoint();		
		// The crop is the overlap of the square and the image's drawn bounds. Example: a square
		// spanning 100..900 and an image spanning 150..950 give left 150, right 900 and w 750, so
		// any part of the square the image does not cover is left out.
		float left = Math.max(front.left, image.left);
		float top = Math.max(front.top, image.top);
		float right = Math.min(front.right, image.right);
		float bottom = Math.min(front.bottom, image.bottom);
		
		int w = (int)(right - left);
		int h = (int)(bottom - top);
		MyUtils.log(EditHeadImageActivity.class,"w=" + w + "   h=" + h);
		Bitmap bitmap = Bitmap.createBitmap(full, (int)left, (int)top, w, h);
		if (null != this.bitmap) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		return bitmap;
	}

	private Bitmap takeScreenShot() {
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();

		return view.getDrawingCache();
	}
	

	private ImagePoint getClipImagePoint() {
		ImagePoint point = new ImagePoint();

		int width = mFrontImage.getWidth();
		int height = mFrontImage.getHeight();
		int[] location = new int[2];
		mFrontImage.getLocationOnScreen(location); 
		
		// Uses the same 1/10 margin and 4/5 side as FrontImageView.onDraw and the square fit;
		// changing one alone misaligns the crop. Example: a 1000x1600 overlay at screen y 200
		// gives left 100, right 900, top 600 and bottom 1400.
		point.left = width / 10;
		point.right = point.left + width * 4 / 5;
		point.top = (height - width * 4 / 5) / 2 + location[1];
		point.bottom = point.top + width * 4 / 5;

		return point;
	}

	private ImagePoint getEditImagePoint() {
		ImagePoint point = new ImagePoint();
		int[] location = new int[2];
		mEditImage.getLocationOnScreen(location);
		
		Matrix m = mEditImage.getImageMatrix();
		Rect r = mEditImage.getDrawable().getBounds();
		float[] values = new float[9];	
		m.getValues(values);
		
		// The translation gives the top-left corner and the drawable size times the scale gives
		// the extent. MSCALE_X serves both axes because every scale applied here is uniform.
		point.left = values[Matrix.MTRANS_X];
		point.right = point.left + r.width() * values[Matrix.MSCALE_X];
		point.top = values[Matrix.MTRANS_Y] + location[1];
		point.bottom = point.top + r.height() * values[Matrix.MSCALE_X];
		
		return point;
	}
	
	private int getStatusBarHeight() {
		int mStatusBarHeight = 0;
		try {
			// The status bar dimension id is read by reflection from the platform's internal
			// resource class; any failure leaves 0.
			Class<?> cl = Class.forName("com.android.internal.R$dimen");
			Object obj = cl.newInstance();
			Field field = cl.getField("status_bar_height");
			int statusBarHeightId = Integer.parseInt(field.get(obj).toString());
			mStatusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
		} catch (Exception e) {
		}
		return mStatusBarHeight;
	}
}
