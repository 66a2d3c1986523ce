#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aars on the class path and makes R.java and
# target/resources.ap_ from src/main/res and the AARs' resources with aapt (see README).
set -euo pipefail
t=target
res=()
for aar in $(find $t/aars -name '*.aar' | sort); do
  dir=$t/aar/$(echo "${aar#$t/aars/}" | tr / _)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  case "$aar" in */androidx/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout \
  -J $t/generated-sources/r -F $t/resources.ap_
