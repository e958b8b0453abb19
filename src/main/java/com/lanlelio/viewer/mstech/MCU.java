package com.lanlelio.viewer.mstech;

/////////////////////////////////////////////////////////////////

// CLASS - MCU
// Current and previous row buffers used in the decoding process.
class MCU {
    int CurRowBuf[][];
    int PrevRowBuf[][];
};
