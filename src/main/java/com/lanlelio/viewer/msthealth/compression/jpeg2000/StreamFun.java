package com.lanlelio.viewer.msthealth.compression.jpeg2000;

public class StreamFun
{

	static int subRange[][][];

	public int [][][] findSubInResLvl(HeaderDecoder hd) {
		this.subRange=new int[hd.nComp][][];
		for(int c=0;c<hd.nComp;c++) {
			this.subRange[c]=new int[hd.mrl+1][2];
			for(int i=hd.mrl;i>0;i--) {
				this.subRange[c][i][0]=1;
				this.subRange[c][i][1]=3;
			}
			this.subRange[c][0][0]=0;
			this.subRange[c][0][1]=0;
		}

		return this.subRange;
	}
	/** Log in base 2 */
	public static int log2( int x )
	{
		if( x <= 0 )
		{
		 throw new IllegalArgumentException( x+" <= 0" );
		}
		int v = x;
		int y = -1;
		while( v > 0 )
		{
		 v >>= 1;
		 y++;
		}
		return y;
	}


	public static void intArraySet(
		int[] arr,
		int val)
	{
		int j; // counter
		int len = arr.length; // length/position

		// trivial case (small arrays)
		if (len<8)
		{
			// fill

			for (int i=len-1; i>=0; i--)
			{
				arr[i] = val;
			}

			// ready

			return;
		}

		// fill the first elements

		int len2 = len>>1;
		for (j=0; j<4; j++)
		{
			arr[j] = val;
		}

		// fill exponentially

		for (j=4; j<=len2; j<<=1)
		{
			System.arraycopy(arr,0,arr,j,j);
		}

		// copy remainder

		if (j<len)
		{
			System.arraycopy(arr,0,arr,j,len-j);
		}

	}

	/** Initial elements copying */
	public static final int INIT_EL_COPYING = 4;

	/** Maximum elements copying */
	public static final int MAX_EL_COPYING = 8;

}
