#!/bin/sh
# Run by Maven from target/: unpacks the library AARs and makes R and the resource apk with Debian's aapt.
set -eu
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
SRC=$1/src/main
main=${2:-} test=${3:-} pkgs='tv.v51.android:tv.v51.android.lib.cutaudio'
unpack() { mkdir -p "$2" && (cd "$2" && jar xf "$1"); }
classes() {
  for j in "$1"/classes.jar "$1"/libs/*.jar; do [ ! -f "$j" ] || unpack "$PWD/$j" "$2"; done
}
set --
IFS=:
aardir() { echo "aar/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)"; }
for f in $main; do
  d=$(aardir "$f")
  [ -d "$d" ] || { unpack "$f" "$d"; classes "$d" classes; }
  [ ! -d "$d/res" ] || set -- "$@" -S "$d/res"
  [ ! -d "$d/assets" ] || set -- "$@" -A "$d/assets"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
for f in $test; do
  d=$(aardir "$f"); [ -d "$d" ] || { unpack "$f" "$d"; classes "$d" test-classes; }
done
unset IFS
[ ! -d "$SRC/assets" ] || set -- "$@" -A "$SRC/assets"
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M "$SRC/AndroidManifest.xml" -I "$FRAMEWORK_RES" -S "$SRC/res" "$@" \
  -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$SRC/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
END
