package com.lanlelio.viewer.msthealth.compression.jpeg2000;

public class StreamFun
{

	public static void intArraySet(
		int[] arr,
		int val)
	{
		int j; // counter
		int len = arr.length; // length/position

		// trivial case (small arrays)
		if (len<MAX_EL_COPYING)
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
		for (j=0; j<INIT_EL_COPYING; j++)
		{
			arr[j] = val;
		}

		// fill exponentially

		for (j=INIT_EL_COPYING; j<=len2; j<<=1)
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
