/*
 * Turns one 8x8 block of quantised coefficients into 8x8 pixel samples, either in double precision
 * or in 12-bit fixed point integers. Both methods multiply each coefficient by the matching entry
 * of a QuantTable's precomputed scale array, run a butterfly transform along each row into a work
 * array, then run the same butterfly down each column and write level-shifted, rounded, clamped
 * samples into outputBlock. The QuantTable must have had its scales computed first, and
 * outputBlock is overwritten on every call, so it must be consumed before the next block.
 */
package com.lanlelio.viewer.mstech;

import java.util.Arrays;

public class Idct {
	/**
	 * The single output buffer is allocated once and reused by both methods; it is indexed as
	 * outputBlock[row][column].
	 */
	public Idct()
	{
		outputBlock = new byte[8][8];
	}	
	/**
	 * Arithmetic shift, so negative values round toward negative infinity: shiftRight(-1, 6) is
	 * -1, not 0.
	 */
	public int shiftRight(int i, int j)
	{
		return i >> j;
	}
	
	/**
	 * Limits a sample to 0..255, so 300 becomes 255 and -5 becomes 0; callers cast the result to
	 * byte, so values above 127 read back negative unless masked with 0xFF.
	 */
	public int clamp(int i)
	{
		return i >= 256 ? 255 : i >= 0 ? i : 0;
	};
	
	/**
	 * Expects 64 coefficients in natural row-major order, matching scaledDoubles. Example: only
	 * ai[0] = 10 with a raw quantiser of 16 gives scaledDoubles[0] = 2, so row 0 becomes eight
	 * values of 20, every column then yields 20, and each sample is (int)(20 + 128.5) = 148.
	 */
	public Idct floatIdct(short ai[], QuantTable qt) {
		double workCoeffs[] = new double[8 * 8];
		Arrays.fill(workCoeffs, 0);
		double tmpX0, tmpX1, tmpX2, tmpX3, tmpX4, tmpX5, tmpX6, tmpX7;
		double tmpX10, tmpX11, tmpX12, tmpX13;
		double z5, z10, z11, z12, z13;

		// Process rows
		for (int workPos = 0; workPos < (8 * 8); workPos += 8) {
			// Compute values
			tmpX0 = ai[workPos] * qt.scaledDoubles[workPos];
			tmpX1 = ai[workPos + 4] * qt.scaledDoubles[workPos + 4];
			tmpX2 = ai[workPos + 2] * qt.scaledDoubles[workPos + 2];
			tmpX3 = ai[workPos + 6] * qt.scaledDoubles[workPos + 6];
			tmpX4 = ai[workPos + 1] * qt.scaledDoubles[workPos + 1];
			tmpX5 = ai[workPos + 5] * qt.scaledDoubles[workPos + 5];
			tmpX6 = ai[workPos + 3] * qt.scaledDoubles[workPos + 3];
			tmpX7 = ai[workPos + 7] * qt.scaledDoubles[workPos + 7];
			
			// Even part
			tmpX10 = tmpX0 + tmpX1;
			tmpX11 = tmpX0 - tmpX1;
			tmpX12 = (tmpX2 - tmpX3) * 0.7071067811865476;
			tmpX13 = tmpX12 + (tmpX2 + tmpX3);
			
			// Odd part
			z10 = tmpX4 - tmpX7;
			z11 = tmpX5 + tmpX6;
			z12 = tmpX5 - tmpX6;
			z13 = tmpX4 + tmpX7;
			z5 = 0.541196100146197 * z10;
			z10 = 1.3065629648763764 * z12;
			tmpX4 = (z5 + z10) * 0.7071067811865476;
			tmpX5 = (z13 - z11) * 0.7071067811865476;
			tmpX6 = tmpX4 + (z5 - z10);
			tmpX7 = tmpX6 + (z11 + z13);
			tmpX6 = tmpX5 + tmpX6;
			tmpX5 = tmpX4 + tmpX5;
			
			// Combine even part
			tmpX0 = tmpX10 + tmpX13;
			tmpX3 = tmpX10 - tmpX13;
			tmpX1 = tmpX11 + tmpX12;
			tmpX2 = tmpX11 - tmpX12;
			
			// Set the values
			workCoeffs[workPos] = tmpX0 + tmpX7;
			workCoeffs[workPos + 1] = tmpX1 + tmpX6;
			workCoeffs[workPos + 2] = tmpX2 + tmpX5;
			workCoeffs[workPos + 3] = tmpX3 + tmpX4;
			workCoeffs[workPos + 4] = tmpX3 - tmpX4;
			workCoeffs[workPos + 5] = tmpX2 - tmpX5;
			workCoeffs[workPos + 6] = tmpX1 - tmpX6;
			workCoeffs[workPos + 7] = tmpX0 - tmpX7;
		}

		// Process columns
		for (int ij = 0; ij < 8; ij++) {
			// Compute values
			tmpX0 = workCoeffs[ij];
			// Row k of the work array starts at k << 3, that is k * 8, so ij selects the column.
			tmpX1 = workCoeffs[ij + (4 << 3)];
			tmpX2 = workCoeffs[ij + (2 << 3)];
			tmpX3 = workCoeffs[ij + (6 << 3)];
			tmpX4 = workCoeffs[ij + (1 << 3)];
			tmpX5 = workCoeffs[ij + (5 << 3)];
			tmpX6 = workCoeffs[ij + (3 << 3)];
			tmpX7 = workCoeffs[ij + (7 << 3)];
			
			// Even part
			tmpX10 = tmpX0 + tmpX1;
			tmpX11 = tmpX0 - tmpX1;
			tmpX12 = (tmpX2 - tmpX3) * 0.7071067811865476;
			tmpX13 = tmpX12 + (tmpX2 + tmpX3);
			
			// Odd part
			z10 = tmpX4 - tmpX7;
			z11 = tmpX5 + tmpX6;
			z12 = tmpX5 - tmpX6;
			z13 = tmpX4 + tmpX7;
			z5 = 0.541196100146197 * z10;
			z10 = 1.3065629648763764 * z12;
			tmpX4 = (z5 + z10) * 0.7071067811865476;
			tmpX5 = (z13 - z11) * 0.7071067811865476;
			tmpX6 = tmpX4 + (z5 - z10);
			tmpX7 = tmpX6 + (z11 + z13);
			tmpX6 = tmpX5 + tmpX6;
			tmpX5 = tmpX4 + tmpX5;
			
			// Combine even part
			tmpX0 = tmpX10 + tmpX13;
			tmpX3 = tmpX10 - tmpX13;
			tmpX1 = tmpX11 + tmpX12;
			tmpX2 = tmpX11 - tmpX12;
			
			// Set the values, level shifted by 128 and rounded
			outputBlock[0][ij] = (byte) clamp((int) (tmpX0 + tmpX7 + 128.5));
			// The cast truncates toward zero, so the extra 0.5 rounds non-negative results to
			// nearest; anything below zero is clamped to 0 anyway.
			outputBlock[1][ij] = (byte) clamp((int) (tmpX1 + tmpX6 + 128.5));
			outputBlock[2][ij] = (byte) clamp((int) (tmpX2 + tmpX5 + 128.5));
			outputBlock[3][ij] = (byte) clamp((int) (tmpX3 + tmpX4 + 128.5));
			outputBlock[4][ij] = (byte) clamp((int) (tmpX3 - tmpX4 + 128.5));
			outputBlock[5][ij] = (byte) clamp((int) (tmpX2 - tmpX5 + 128.5));
			outputBlock[6][ij] = (byte) clamp((int) (tmpX1 - tmpX6 + 128.5));
			outputBlock[7][ij] = (byte) clamp((int) (tmpX0 - tmpX7 + 128.5));
		}

		workCoeffs = null; // lets the gc reclaim the array
		return this;
	}
	/**
	 * Integer counterpart of floatIdct using qt.scaledInts, which carry 12 fractional bits. Same
	 * example: ai[0] = 10 with raw quantiser 16 gives scaledInts[0] = 8192, every work entry
	 * becomes 81920, and (81920 + 0x80800) >> 12 = 148, matching the double path.
	 */
	public Idct intIdct(short ai[], QuantTable qt) {
		int workCoeffs[] = new int[8 * 8];
		Arrays.fill(workCoeffs, 0);
		int tmpX0, tmpX1, tmpX2, tmpX3, tmpX4, tmpX5, tmpX6, tmpX7;
		int tmpX10, tmpX11, tmpX12, tmpX13;
		int z5, z10, z11, z12, z13;

		int i = 0;

		// Process rows 
		for (int workPos = 0; workPos < (8 * 8); workPos += 8) {
			// Check for ac coeff all zero, and reduce operations
			// if so.
			if ((ai[workPos + 1] | ai[workPos + 2] | ai[workPos + 3]
					| ai[workPos + 4] | ai[workPos + 5] | ai[workPos + 6]
					| ai[workPos + 7]) == 0
					) {
				// With all seven AC inputs zero the butterfly would output the scaled DC value in
				// all eight places, so it is written directly and the multiplications are skipped.
				tmpX0 = ai[workPos] * qt.scaledInts[workPos];
				workCoeffs[workPos] = tmpX0;
				workCoeffs[workPos + 1] = tmpX0;
				workCoeffs[workPos + 2] = tmpX0;
				workCoeffs[workPos + 3] = tmpX0;
				workCoeffs[workPos + 4] = tmpX0;
				workCoeffs[workPos + 5] = tmpX0;
				workCoeffs[workPos + 6] = tmpX0;
				workCoeffs[workPos + 7] = tmpX0;
			} else {
				// Compute values
				tmpX0 = ai[workPos + 0] * qt.scaledInts[workPos + 0];
				tmpX1 = ai[workPos + 4] * qt.scaledInts[workPos + 4];
				tmpX2 = ai[workPos + 2] * qt.scaledInts[workPos + 2];
				tmpX3 = ai[workPos + 6] * qt.scaledInts[workPos + 6];
				tmpX4 = ai[workPos + 1] * qt.scaledInts[workPos + 1];
				tmpX5 = ai[workPos + 5] * qt.scaledInts[workPos + 5];
				tmpX6 = ai[workPos + 3] * qt.scaledInts[workPos + 3];
				tmpX7 = ai[workPos + 7] * qt.scaledInts[workPos + 7];
				
				// Even part
				tmpX10 = tmpX0 + tmpX1;
				tmpX11 = tmpX0 - tmpX1;
				// 45/64 = 0.703 is the fixed point form of the 0.7071 factor in floatIdct;
				// shifting each product right by 6 keeps the values on the same 12-bit scale.
				tmpX12 = shiftRight((tmpX2 - tmpX3) * 45, 6);
				tmpX13 = tmpX12 + (tmpX2 + tmpX3);
				
				// Odd part, fixed point multipliers scaled by 64
				z10 = tmpX4 - tmpX7;
				z11 = tmpX5 + tmpX6;
				z12 = tmpX5 - tmpX6;
				z13 = tmpX4 + tmpX7;
				// 34/64 and 83/64 likewise approximate the 0.5412 and 1.3066 factors in floatIdct.
				z5 = shiftRight(34 * z10, 6);
				z10 = shiftRight(83 * z12, 6);
				tmpX4 = shiftRight((z5 + z10) * 45, 6);
				tmpX5 = shiftRight((z13 - z11) * 45, 6);
				tmpX6 = tmpX4 + (z5 - z10);
				tmpX7 = tmpX6 + (z11 + z13);
				tmpX6 = tmpX5 + tmpX6;
				tmpX5 = tmpX4 + tmpX5;
				
				// Combine even part
				tmpX0 = tmpX10 + tmpX13;
				tmpX3 = tmpX10 - tmpX13;
				tmpX1 = tmpX11 + tmpX12;
				tmpX2 = tmpX11 - tmpX12;
			
				// Set the values
				workCoeffs[workPos] = (tmpX0 + tmpX7);
				workCoeffs[workPos + 1] = (tmpX1 + tmpX6);
				workCoeffs[workPos + 2] = (tmpX2 + tmpX5);
				workCoeffs[workPos + 3] = (tmpX3 + tmpX4);
				workCoeffs[workPos + 4] = (tmpX3 - tmpX4);
				workCoeffs[workPos + 5] = (tmpX2 - tmpX5);
				workCoeffs[workPos + 6] = (tmpX1 - tmpX6);
				workCoeffs[workPos + 7] = (tmpX0 - tmpX7);
			}
		}

		// Process columns 
		for (i = 0; i < 8; i++) {
			// Compute values
			tmpX0 = workCoeffs[i];
			tmpX1 = workCoeffs[i + (4 << 3)];
			tmpX2 = workCoeffs[i + (2 << 3)];
			tmpX3 = workCoeffs[i + (6 << 3)];
			tmpX4 = workCoeffs[i + (1 << 3)];
			tmpX5 = workCoeffs[i + (5 << 3)];
			tmpX6 = workCoeffs[i + (3 << 3)];
			tmpX7 = workCoeffs[i + (7 << 3)];
			
			// Even part, with the 128 level shift and rounding in 12 bit fixed point
			tmpX10 = tmpX0 + tmpX1 + 0x80800;
			// 0x80800 is 128 << 12 plus 1 << 11, the level shift plus one half; it goes into both
			// tmpX10 and tmpX11 because each output below contains exactly one of them with a plus
			// sign, so every sample gets the bias once.
			tmpX11 = tmpX0 - tmpX1 + 0x80800;
			tmpX12 = shiftRight((tmpX2 - tmpX3) * 45, 6);
			tmpX13 = tmpX12 + (tmpX2 + tmpX3);
			
			// Odd part, fixed point multipliers scaled by 64
			z10 = tmpX4 - tmpX7;
			z11 = tmpX5 + tmpX6;
			z12 = tmpX5 - tmpX6;
			z13 = tmpX4 + tmpX7;
			z5 = shiftRight(34 * z10, 6);
			z10 = shiftRight(83 * z12, 6);
			tmpX4 = shiftRight((z5 + z10) * 45, 6);
			tmpX5 = shiftRight((z13 - z11) * 45, 6);
			tmpX6 = tmpX4 + (z5 - z10);
			tmpX7 = tmpX6 + (z11 + z13);
			tmpX6 = tmpX5 + tmpX6;
			tmpX5 = tmpX4 + tmpX5;
			
			// Combine even part
			tmpX0 = tmpX10 + tmpX13;
			tmpX3 = tmpX10 - tmpX13;
			tmpX1 = tmpX11 + tmpX12;
			tmpX2 = tmpX11 - tmpX12;
			
			// Set the values
			outputBlock[0][i] = (byte) clamp(shiftRight((tmpX0 + tmpX7), 12));
			outputBlock[1][i] = (byte) clamp(shiftRight((tmpX1 + tmpX6), 12));
			outputBlock[2][i] = (byte) clamp(shiftRight((tmpX2 + tmpX5), 12));
			outputBlock[3][i] = (byte) clamp(shiftRight((tmpX3 + tmpX4), 12));
			outputBlock[4][i] = (byte) clamp(shiftRight((tmpX3 - tmpX4), 12));
			outputBlock[5][i] = (byte) clamp(shiftRight((tmpX2 - tmpX5), 12));
			outputBlock[6][i] = (byte) clamp(shiftRight((tmpX1 - tmpX6), 12));
			outputBlock[7][i] = (byte) clamp(shiftRight((tmpX0 - tmpX7), 12));
		}

		workCoeffs = null; // lets the gc reclaim the array
		return this;
	}

	/**
	 * Holds only the most recent call's result from either method.
	 */
	byte outputBlock[][] = null;
}
