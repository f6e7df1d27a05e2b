#!/bin/bash
# Unpacks the AAR and apklib dependencies, then makes R, BuildConfig and the resource table with aapt.
# $1: the build folder (target by default).
set -e
out=$(cd "${1:-target}" && pwd)
cd "$out/libs"
res=() pkgs=()
for f in *.aar *.apklib; do
  d=${f%.*}; rm -rf "$d"; mkdir "$d"; unzip -qo "$f" -d "$d"
  # an AAR's classes.jar and libs/*.jar; an apklib's bundled libs/ (an old support-v4) are left out
  if [ "${f##*.}" = aar ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d ../classes -x "META-INF/*" 2>/dev/null || true; done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$out/libs/$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
cd - > /dev/null
gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen/com/mibedex/pento"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" ${extra:+--extra-packages "$extra"} -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
# the project holds its own Manifest class
rm -f "$gen/com/mibedex/pento/Manifest.java"
cat > "$gen/com/mibedex/pento/BuildConfig.java" <<'JAVA'
package com.mibedex.pento;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.mibedex.pento";
}
JAVA
