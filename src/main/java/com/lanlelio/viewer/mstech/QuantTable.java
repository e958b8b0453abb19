/*
 * Holds one 64-entry quantisation table and the per-coefficient multipliers that Idct reads. load
 * fills rawValues in stream order and calls computeScales, which moves each value to its row-major
 * position through zigzagOrder and multiplies in aanScales, giving doubles for floatIdct and
 * 12-bit fixed point ints for intIdct.
 */
package com.lanlelio.viewer.mstech;

public class QuantTable {
	/**
	 * Set only by load; until scales are computed both scaled arrays stay zero, and a zero table
	 * makes Idct output 128 for every sample.
	 */
	boolean ready = false;
	int rawValues[] = null;
	double scaledDoubles[] = null;
	int scaledInts[] = null;

	/**
	 * Constructor, creates the quantisation table objects used to decode
	 * MCU's
	 */
	public QuantTable() {
		ready = false;
		rawValues = new int[64];
		scaledDoubles = new double[64];
		scaledInts = new int[64];
		for (int i = 0; i < 64; i++) {
			rawValues[i] = 0;
		}

	}
	/**
	 * Loads a new Quantisation table from the source JFIF
	 */
	public void load(BitReader reader, int loadTable) {
		int i;
		// Only loadTable 0 reads 64 one-byte values; any other value keeps the current raw values
		// and just recomputes the scales.
		if (loadTable == 0) {
			if (loadTable != 1) {
				for (i = 0; i < 64; i++) {
					rawValues[i] = reader.readByte() & 0xff;
				}
			}
		}

		// Compute the scales
		computeScales();
		ready = true;
	}
	/**
	 * Recomputes the scaled quantisation values from the raw table values
	 */
	public void computeScales() {
		int i;
		for (i = 0; i < 64; i++) {
			// Natural position i fetches rawValues[zigzag(i)]; for example i = 8, row 1 column 0,
			// reads rawValues[2].
			scaledDoubles[i] = rawValues[zigzag(i)] * aanScales[i];
		}
		// 4096 gives scaledInts 12 fractional bits, matching the >> 12 in intIdct; raw 16 at
		// position 0 gives (int)(4096 * 0.125 * 16) = 8192.
		int scaleBits = 0xfff + 1;
		for (i = 0; i < 64; i++) {
			scaledInts[i] = (int) (scaleBits * aanScales[i] * rawValues[zigzag(i)]);
		}
	}
	
	/**
	 * Reorders the quantisation table inputs to be correctly interpreted by the
	 * series of inputs sent by the MCU blocks
	 */
	public int zigzag(int input) {
		if (input < 0 || input > 64) {
			return -1;
		}
		return zigzagOrder[input];
	}

	static int zigzagOrder[] = {
		0, 
		1, 5, 6, 14, 15, 27, 28, 
		2, 4, 7, 13, 16, 26, 29, 42, 
		3, 8, 12, 17, 25, 30, 41, 43, 
		9, 11, 18, 24, 31, 40, 44, 53, 
		10, 19, 23, 32, 39, 45, 52, 54, 
		20, 22, 33, 38, 46, 51, 55, 60, 
		21, 34, 37, 47, 50, 56, 59, 61, 
		35, 36, 48, 49, 57, 58, 62, 
		63
	};

	static double aanScales[] = {
		0.125, 0.0901199777508685, 0.09567085809127245, 0.10630376184590706,
		0.125, 0.15909482257160423, 0.23096988312782168, 0.45306372317644383,

		0.0901199777508685, 0.06497288311853626, 0.06897484482073576, 0.07664074121909414,
		0.0901199777508685, 0.11470097496345076, 0.1665200058287999, 0.3266407412190941,

		0.09567085809127245, 0.06897484482073576, 0.07322330470336312, 0.08136137691302557,
		0.09567085809127245, 0.12176590554643293, 0.1767766952966369, 0.3467599613305368,

		0.10630376184590706, 0.07664074121909414, 0.08136137691302557, 0.0904039182607306,
		0.10630376184590706, 0.13529902503654925, 0.19642373959677556, 0.38529902503654917,

		0.125, 0.0901199777508685, 0.09567085809127245, 0.10630376184590706,
		0.125, 0.15909482257160423, 0.23096988312782168, 0.45306372317644383,

		0.15909482257160423, 0.11470097496345076, 0.12176590554643293, 0.13529902503654925,
		0.15909482257160423, 0.20248930055272185, 0.29396890060483966, 0.576640741219094,

		0.23096988312782168, 0.1665200058287999, 0.1767766952966369, 0.19642373959677556,
		0.23096988312782168, 0.29396890060483966, 0.42677669529663687, 0.8371526015321519,

		0.45306372317644383, 0.3266407412190941, 0.3467599613305368, 0.38529902503654917,
		0.45306372317644383, 0.576640741219094, 0.8371526015321519, 1.6421338980680107
	};
};
