#!/bin/bash
# Generate-sources step of the Maven build: puts the classes of the unpacked aar libraries on the class path
# (test-only ones on the test class path), then compiles the Android resources with Debian's aapt into
# target/resources.ap_ and the R classes (the manifest's package, the aar libraries' packages and the project's own
# packages that use a bare R) under target/generated-sources/r.
set -e
cd "$(dirname "$0")/.."
fw=${1:-/usr/share/android-framework-res/framework-res.apk}
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" src/main/assets
res=() pkgs="com.briroto.android.coreui:com.briroto.android.controls.map.glympsemap:com.briroto.android.controls.map.google:com.briroto.android.controls.map.here:com.briroto.android.api"
for a in "$t"/aar/*.aar; do
  name=$(basename "$a" .aar); d=$t/aar/$name
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && unzip -qo "$a")
  dest=$t/classes; case $name in monitor*|espresso*) dest=$t/test-classes;; esac
  [ -f "$d/classes.jar" ] && (cd "$dest" && unzip -qo "$d/classes.jar")
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -J "$t/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets -I "$fw" -F "$t/resources.ap_"
