#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aar, puts their classes on the class path (target/classes),
# and runs Debian's aapt over src/main/res and the AARs' res to make every R class and the resource APK.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
aar=target/aar
mkdir -p target/classes target/generated-sources/r target/classes/com/android/tools
res_args=()
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
pkgs="com.quarador.android:com.quarador.android.bbt.modulebase:com.quarador.android.bbt.modulemedia"
pkgs="$pkgs:com.quarador.android.bbt.adplugin:com.quarador.android.splat.download:com.quarador.android.photowall"
pkgs="$pkgs:com.quarador.android.camera:com.quarador.android.clockin:com.quarador.longriseweexlibrary"
for f in "$aar"/*.aar; do
  [ -e "$f" ] || continue
  d="${f%.aar}"
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*' || [ $? = 11 ]
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f --auto-add-overlay -m -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F target/resources.ap_ --extra-packages "$pkgs"
cat > target/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=com.quarador.android.rf
PROPS
