#!/bin/sh
# Makes the JPEG 2000 samples of Jpeg2000DecoderTest (run in this folder).
# Needs python3 and opj_compress (Debian package libopenjp2-tools).
set -e
picture() { # picture WIDTH HEIGHT COMPONENTS MAXVAL FILE: a gradient, a disc, a checkered corner, a little noise
python3 - "$@" <<'PY'
import sys
w, h, nc, maxv, out = int(sys.argv[1]), int(sys.argv[2]), int(sys.argv[3]), int(sys.argv[4]), sys.argv[5]
seed = 12345
data = bytearray()
for y in range(h):
    for x in range(w):
        for c in range(nc):
            v = (x * 3 + y * 2 + c * 40) / (3 * w + 2 * h + 80)
            if (x - w // 2) ** 2 + (y - h // 2) ** 2 < (min(w, h) // 3) ** 2:
                v = 1.0 - v
            if (x // 8 + y // 8) % 2 == 0 and x > w // 2:
                v = v * 0.5
            seed = (seed * 1103515245 + 12345) & 0x7fffffff
            s = max(0, min(maxv, int(v * maxv) + (seed >> 16) % 3 - 1))
            data += bytes([s >> 8, s & 255]) if maxv > 255 else bytes([s])
with open(out, 'wb') as f:
    f.write(b'P%d\n%d %d\n%d\n' % (5 if nc == 1 else 6, w, h, maxv) + bytes(data))
PY
}
j2k() { out=$1; shift; opj_compress "$@" -o "$out" >/dev/null; }

picture 32 24 1 255 gray8.pgm
picture 32 24 1 65535 gray16.pgm
picture 32 24 3 255 rgb8.ppm
picture 20 16 3 65535 rgb16.ppm

# lossless (5/3, RCT for three components): pixel-exact
j2k gray8_lossless.j2k -i gray8.pgm -n 3
j2k gray16_lossless.j2k -i gray16.pgm -n 3
j2k rgb8_lossless.j2k -i rgb8.ppm -n 3
j2k rgb16_lossless.j2k -i rgb16.ppm -n 2
j2k gray8_tiles.j2k -i gray8.pgm -n 2 -t 12,10 -d 3,5 -T 1,2
j2k rgb8_tileparts.j2k -i rgb8.ppm -n 2 -t 16,16 -TP R -p RLCP
j2k gray8_modes.j2k -i gray8.pgm -n 3 -b 8,8 -M 63 -r 10,1
j2k gray8_sop_eph.j2k -i gray8.pgm -n 3 -SOP -EPH -r 10,1
j2k gray8.jp2 -i gray8.pgm -n 3
for p in LRCP RLCP RPCL PCRL CPRL; do
  j2k rgb8_$(echo $p | tr A-Z a-z).j2k -i rgb8.ppm -p $p -n 3 -b 8,8 -c [16,16],[16,16],[8,8] -r 20,5,1 -t 24,24 -d 1,0
done
# three planes, the second and third subsampled 2x2 (as YCbCr 4:2:0), no component transform
python3 - <<'PY'
w, h = 32, 24
y = bytes((x * 5 + r * 3) & 255 for r in range(h) for x in range(w))
cb = bytes((x * 20 + r) & 255 for r in range(h // 2) for x in range(w // 2))
cr = bytes((255 - x * 9 - r * 7) & 255 for r in range(h // 2) for x in range(w // 2))
open('ycc420.raw', 'wb').write(y + cb + cr)
PY
j2k ycc420_lossless.j2k -i ycc420.raw -F 32,24,3,8,u@1x1:2x2:2x2 -mct 0 -n 3
# signed 16-bit samples, big-endian (as CT images have them)
python3 - <<'PY'
import struct
w, h = 32, 24
open('signed16.raw', 'wb').write(b''.join(struct.pack('>h', x * 300 - y * 250 + (x * y) % 97 - 3000)
                                          for y in range(h) for x in range(w)))
PY
j2k signed16_lossless.j2k -i signed16.raw -F 32,24,1,16,s@1x1 -n 3

# lossy (9/7, ICT for three components): close to the reference decoder
j2k gray8_lossy.j2k -i gray8.pgm -n 3 -I -r 8
j2k gray16_lossy.j2k -i gray16.pgm -n 3 -I -r 6
j2k rgb8_lossy.j2k -i rgb8.ppm -n 3 -I -r 12
j2k rgb8_lossy_pcrl.j2k -i rgb8.ppm -n 3 -I -p PCRL -b 8,8 -c [16,16],[8,8] -r 30,10
