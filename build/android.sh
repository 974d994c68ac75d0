#!/usr/bin/env bash
# Android part of the Maven build (called by maven-antrun-plugin in generate-sources):
# puts the AARs' classes on the class path, merges resources with Debian's aapt into R.java and
# target/resources.ap_ (which Robolectric loads), and compiles the native-lib stand-in.
set -euo pipefail
T=$1; JAVA_HOME_DIR=$2
[ -d "$JAVA_HOME_DIR/include" ] || JAVA_HOME_DIR=$(dirname "$JAVA_HOME_DIR")
mkdir -p "$T/aars" "$T/generated-sources/r" "$T/classes" "$T/test-aar-classes" "$T/native" "$T/tmp"
unpack() { # aar, classes dir
  local d="$T/aars/$(basename "$1" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ]
  done
}
res=(); pkgs=()
for a in "$T"/aar/main/*.aar; do
  unpack "$a" "$T/classes"
  d="$T/aars/$(basename "$a" .aar)"
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for a in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" "$T/test-aar-classes"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
gcc -shared -fPIC -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" \
  -o "$T/native/libnative-lib.so" stubs/native/native-lib.c
