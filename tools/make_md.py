#!/usr/bin/env python3
# Writes src/main/assets/md.ogg, the mesh data that AnimationData and MeshLoader read: 13 frames, each a
# placeholder square, and each fruit (frames 0-9 and 12; not the bomb 10 nor the helmet 11) with its left and
# right halves. Header byte 3 is 1, so every number is big-endian.
import struct

R = 10.0  # half the square's side; also each frame's depth


def mesh(x0, x1):
	# two triangles over x0..x1 by -R..R in z = 0; u follows x, v runs down the image
	pts = [(x0, -R), (x1, -R), (x1, R), (x0, -R), (x1, R), (x0, R)]
	xyz = [c for x, y in pts for c in (x, y, 0.0)]
	uv = [c for x, y in pts for c in ((x + R) / (2 * R), (R - y) / (2 * R))]
	n = len(pts)
	return (struct.pack('>ii%dh' % n, 1, n, *range(n))  # visible flag, vertex count, its shorts
		+ struct.pack('>i%df' % len(xyz), len(xyz), *xyz)  # positions
		+ struct.pack('>i%df' % len(uv), len(uv), *uv)  # texture coordinates
		+ struct.pack('>i', 0))  # no normals


out = bytes([0, 0, 0, 1, 13 ^ 0x49])
for j in range(13):
	halves = [] if j in (10, 11) else [mesh(-R, 0), mesh(0, R)]
	out += struct.pack('>f', R) + b'\0' + mesh(-R, R) + bytes([len(halves)]) + b''.join(halves)
open('src/main/assets/md.ogg', 'wb').write(out)
