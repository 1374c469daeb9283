/*
 * Animates a scan effect. Each frame draws the unscanned image, then the scanned image over it,
 * then repaints the strip from the top down to the middle of the scan line with the unscanned
 * image. The area below the line therefore looks scanned. The line moves 2 px per frame and
 * bounces between the top and the image height. Every onDraw schedules the next frame with
 * postInvalidateDelayed(10).
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cc.eyiadkillercc.R;

public class ScanView extends View {

	private Bitmap scan_unscan;// 未扫描图

	private Bitmap scan_scaned;// 已扫描图

	private Bitmap scan_scanline;// 扫描线

	private int bottom;// 扫描线当前位置

	private Rect rect;

	private Context context;

	

	public ScanView(Context context) {
		super(context);
		this.context = context;
		init();
		System.out.println("START============>ScanView1");
	}

	public ScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	void init() {
		// 初始化三张图片
		scan_unscan = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.scan_unscan);
		scan_scaned = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.scan_scaned);
		scan_scanline = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.scan_scanline);

		// The line starts at the top and moves down, since dir starts as dirDown.
		bottom = 0;
		// 设置显示的范围
		rect = new Rect(0, 0, scan_unscan.getWidth(), 0);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 先绘制一张未扫描状态的图片填充整个控件
		canvas.drawBitmap(scan_unscan, 0, 0, null);
		// 然后绘制一张已扫描状态的图片
		canvas.drawBitmap(scan_scaned, 0, 0, null);
		// 矩形底部跟随扫描线
		rect.bottom = bottom+scan_scanline.getHeight()/2;
		// 在矩形区域内重新绘制未扫描状态
		canvas.drawBitmap(scan_unscan, rect, rect, null);
		// 绘制扫描线
		canvas.drawBitmap(scan_scanline, 0, bottom, null);
		// Bounce example: with an unscanned height of 300 and a line height of 20, the limit is
		// 290. Moving down from 288 reaches 290, which meets the limit, so the position steps back
		// to 288 and the line turns up. Moving up from 2 reaches 0, which steps back to 2 and
		// turns down.
		switch(dir){
		case dirUp:
			
			bottom-=2;
			if(bottom<=0){
				bottom+=2;
				dir=dirDown;
			}
			break;
		case dirDown:
			
			bottom+=2;
			if(bottom>=(scan_unscan.getHeight()-scan_scanline.getHeight()/2)){
				bottom-=2;
				dir=dirUp;
			}
			break;
		}
		
		System.out.println("bottom==》"+bottom);
		// 每10毫秒发送一次更新
		postInvalidateDelayed(10);

	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The two directions use distinct bit values. Only equality against dir is checked.
	 */
	static final int dirUp = 1;
	static final int dirDown = 1 << 1;
	int dir = dirDown;
	Thread refresh = new Thread() {
		@Override
		public void run() {
			try {
				
					postInvalidate();
					Thread.sleep(10);
					
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
}
