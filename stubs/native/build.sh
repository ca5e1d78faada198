#!/bin/bash
# Builds the stand-ins for the JCAPI and jnicert native libraries (see forward.h) into the folder
# $2 (libJCAPI.so, libjnicert.so), with the JNI headers of the JDK at $1.
set -e
JDK="$1"
OUT="$2"
HERE="$(dirname "$0")"
mkdir -p "$OUT"
for lib in JCAPI:jcapi jnicert:jnicert; do
	gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" -o "$OUT/lib${lib%%:*}.so" "$HERE/${lib##*:}.c"
done
