/*
 * Checks that the launch screen's ScanView animates between draws. It draws the view twice into
 * 120×120 bitmaps and compares the pixel colours at row 0 and row 5.
 */
package com.cc.eyiadkillercc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.view.ScanView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes drawing write real pixels into the bitmaps, which the colour checks
 * below need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ADOneKeyKillerActivityTest {
	@Test
	public void scanLineMovesFromOneDrawingToTheNext() {
		ADOneKeyKillerActivity activity = Robolectric.buildActivity(ADOneKeyKillerActivity.class).setup().get();
		// The ScanView is expected to be the first child of the content view.
		ScanView view = (ScanView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap first = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(first));
		Bitmap second = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(second));
		// The yellow line (4 high) starts at the top and moves down 2 each drawing.
		int line = first.getPixel(60, 0);
		// The first draw covers rows 0–3, so row 5 differs from it. The second draw, two rows
		// lower, covers rows 2–5, so row 5 now matches and row 0 no longer does.
		assertNotEquals(line, first.getPixel(60, 5));
		assertEquals(line, second.getPixel(60, 5));
		assertNotEquals(line, second.getPixel(60, 0));
	}
}
