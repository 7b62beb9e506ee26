package com.galnorex.media.view.video;

/**
 * Static helpers that turn NV21 camera frames into packed ARGB pixels and clamp each channel to
 * 0..255.
 */
public class RGBUtil {
	
	/** Converts YUV420 NV21 data to packed ARGB_8888 colours.
	 * @param nv21Data byte array in YUV420 NV21 format.
	 * @param w pixels width
	 * @param h pixels height
	 * @param out_argbColors output array receiving one ARGB colour per pixel
	 */
	public static void NV21_to_ARGB888(byte [] nv21Data, int w, int h, int[] out_argbColors) {
	    // nv21Data must hold at least w*h*3/2 bytes and out_argbColors at least w*h entries.
	    for (int j = 0; j < h; j++) {
	        for (int i = 0; i < w; i++) {
	            // linear index of the pixel
	            final int grey = (j*w) + i; 
	            
	            int Y = nv21Data[i + j * w] & 0xff;
	            // the chroma offsets depend on the parity of the linear pixel index
	            int vOffset = (grey % 2 == 0) ? 0 : -1;
	            int uOffset = (grey % 2 == 0) ? 1 : 0;
	            // The chroma plane starts after the w*h luma bytes, and two luma rows share one
	            // chroma row of V, U pairs. An even linear index reads V at i and U at i+1; an odd
	            // one reads V at i-1 and U at i. For w=4, pixel (1,1) has grey=5, so V is byte 8
	            // and U is byte 9.
	            int U = nv21Data[w * h + (j / 2) * w + i + uOffset] & 0xff;
	            int V = nv21Data[w * h + (j / 2) * w + i + vOffset] & 0xff;
	            
	            int B = RGBUtil.YUVtoB(Y, U);
	            int G = RGBUtil.YUVtoG(Y, U, V);
	            int R = RGBUtil.YUVtoR(Y, V);
	            
	            out_argbColors[grey] = B;								// b
	            out_argbColors[grey] |= (G << 8);						// g
	            out_argbColors[grey] |= (R << 16);						// r
	            // Alpha is always forced opaque, whatever the input.
	            out_argbColors[grey] |= (0xFF000000); 	// a
	        }
	    }
	}
	
	

	public static int YUVtoR(float Y,float V){
		final double Yi = 1.164;
		final double Vr = 1.596;
		double R = Yi*(Y-16) + Vr*(V-128);
		// The int cast truncates toward zero before clamping.
		int Ri = (int)R;
		//bound red
		if (Ri > 255) Ri = 255;
		if (Ri < 0) Ri = 0;
		return Ri;
	}
	
	public static int YUVtoG(float Y,float U, float V){
		final double Yi = 1.164;
		final double Vg = 0.813;
		final double Ug = 0.391;
		double G = Yi*(Y-16) - Vg*(V-128) - Ug*(U-128);
		int Gi = (int)G;
		//bound green
		if (Gi > 255) Gi = 255;
		if (Gi < 0) Gi = 0;
		return Gi;
	}


	public static int YUVtoB(float Y,float U){
		final double Yi = 1.164;
		final double Ub = 2.018;
		double B = Yi*(Y-16) + Ub*(U-128);
		int Bi = (int)B;
		//bound blue
		if (Bi > 255) Bi = 255;
		if (Bi < 0) Bi = 0;
		return Bi;
	}	
}
