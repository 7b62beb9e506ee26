package com.galnorex.media.view.video;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RGBUtilTest {

	@Test
	public void eachPixelTakesTheVAndUPairOfItsColumnsAndRows() {
		// 4x2: luma, then one chroma row of V, U pairs: red for columns 0-1, blue for 2-3
		byte[] nv21 = { 82, 82, 41, 41, 82, 82, 41, 41, (byte) 240, 90, 110, (byte) 240 };
		int[] argb = new int[8];
		RGBUtil.NV21_to_ARGB888(nv21, 4, 2, argb);

		for (int row = 0; row < 2; row++) {
			for (int column = 0; column < 4; column++) {
				int pixel = argb[row * 4 + column];
				String rgb = (((pixel >> 16) & 0xFF) > 200 ? "R" : "") + (((pixel >> 8) & 0xFF) > 200 ? "G" : "")
						+ ((pixel & 0xFF) > 200 ? "B" : "");
				assertEquals("pixel " + column + "," + row, column < 2 ? "R" : "B", rgb);
			}
		}
	}

	@Test
	public void channelsAreClampedAndOpaque() {
		int[] argb = new int[2];
		RGBUtil.NV21_to_ARGB888(new byte[] { (byte) 255, (byte) 255, (byte) 255, (byte) 255 }, 2, 1, argb);
		// red and blue past 255 stop at 255
		assertEquals(0xFFFF7DFF, argb[0]);
		RGBUtil.NV21_to_ARGB888(new byte[4], 2, 1, argb);
		// red and blue below 0 stop at 0
		assertEquals(0xFF008700, argb[1]);
	}
}
