#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AndroidX AARs that Maven copied to
# target/aars, puts their classes on the class path and runs Debian's aapt once to make R (the
# app's and each library package's) and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes"
res=() pkgs=()
for scope in main test; do
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for aar in "$t/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$scope" = main ]; then
      [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
      [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
  done
done
rm -rf "$t/aars"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
