/*
 * Integer and fixed-point helpers: approximate sine, cosine and arctangent, a bit-by-bit square
 * root, and a smoothstep curve built on cubic, where 65536 stands for 1.0.
 */
package com.zenradex.tonga;

public class TongaMath implements Constants {
	
	// Approximate sine calculation for integers
	public static int sin(int angle )
	{
		int y;
		angle *= SINE_MUL_OPT;
		y = - (angle >>> 31);
		angle = angle + angle >>> 16;
		angle = angle * (angle ^ 0xFFFF);
		return (angle + angle ^ y) >> 15;
	}


	// Approximate cosine calculation for integers
	public static int cos( int angle )
	{
		return sin( angle + FP_HALF_PI );
	}


	// Approximate arctangent of y/x in 16.16 fixed-point
	public static int atan2( int y, int x )
	{
		int neg = (y >>> 31);
		int absY = (y^(y>>31))+neg | 1;
		int theta;

		if (x >= 0)
		{
			theta = 51471 - (int) (51471L*(((long)(x-absY)<<16)/
										 (x+absY)) >> 16);
		}
		else
		{
			theta = 154415 - (int) (51471L*(((long)(x+absY)<<16)/
										   (absY-x)) >> 16);
		}

		if (y<0)
		{
			return -theta;
		}
		else
		{
			return theta;
		}
	}

	// Fixed-point square root computed bit by bit
	public static int sqrt( int value )
	{
		// The 24 rounds take two bits each, going past the 16 rounds a 32-bit input needs, so the
		// result is sqrt(value << 16). For example, 262144 (4.0) gives 131072 (2.0).
		int shift = 24;
		int root = 0;
		int rem = 0;
		int test;
		int c = value; // copy the original value down onto c

		do
		{
			rem = ( rem << 2 ) | ( c >>> 30 );
			c <<= 2;
			root <<= 1;

			test = ( root << 1 ) + 1;
			if ( rem >= test )
			{
				rem = rem - test;
				root++;
			}
		}
		while ( --shift != 0 );

		return root;
	}


	static int cubic( int t )
	{
		// Computes t*t*(3 - 2t) in 16.16, with 196608 - 2t being 3.0 - 2t.
		return (int)((((long)t*t>>16)*(196608-(t<<1)))>>16);
	}

	static int smoothStep( int edge0, int edge1, int value )
	{
		if (value <= edge0)
		{
			return 0;
		}
		else if (value >= edge1)
		{
			return FP_ONE;
		}

		// Normalizes the value to t in 16.16. With edge0 0, edge1 100 and value 50, t is 32768 and
		// the result is 32768 (0.5).
		return cubic( (int)(((long)(value-edge0)<<16)/(edge1-edge0)) );
	}

}
