#!/usr/bin/env bash
# Unpack the AARs that maven-dependency-plugin copied, collect their classes,
# and run Debian's aapt (aapt1) over app res + AAR res to produce R.java files
# and a resource APK that Robolectric loads (binary resources mode).
# Usage: android-res.sh <project.basedir> <app package>
set -euo pipefail
BASEDIR=${1:?basedir}
APP_PKG=${2:?app package}
cd "$BASEDIR"
T=target
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
APP_RES=src/main/res
STUB_RES=stubs/res
ASSETS=src/main/assets
# Resource precedence for aapt (first -S wins): app, then dependents before
# their dependencies.  AARs with res/ not named here are appended (warned).
RES_ORDER="design appcompat-v7 recyclerview-v7 cardview-v7 coordinatorlayout transition support-media-compat support-compat"

command -v "$AAPT" >/dev/null || { echo "aapt not found (apt-get install aapt)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf $T/aar $T/aar-classes $T/aar-test-classes $T/generated-sources/r $T/robolectric-config
mkdir -p $T/aar $T/aar-classes $T/aar-test-classes $T/generated-sources/r $T/robolectric-config/com/android/tools

# name of an AAR file as copied with prependGroupId: group.artifact-version.aar
unpack() { # <aar file> <classes dir>
  local aar=$1 dir
  dir=$T/aar/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    # (support-v4's classes.jar holds nothing but META-INF)
    unzip -qq -o "$j" -d "$2"
  done
}

declare -A main_aar=()
for aar in $T/aar-files/main/*.aar; do
  main_aar[$(basename "$aar")]=1
  unpack "$aar" $T/aar-classes
done
for aar in $T/aar-files/all/*.aar; do
  [ -n "${main_aar[$(basename "$aar")]:-}" ] && continue
  unpack "$aar" $T/aar-test-classes        # test-scoped AARs (androidx.test:monitor, ...)
done

# res dirs and R packages of the main (compile/runtime scope) AARs
res_args=(-S "$APP_RES" -S "$STUB_RES")
declare -A seen=()
for want in $RES_ORDER; do
  for d in $T/aar/*."$want"-[0-9]*; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && { res_args+=(-S "$d/res"); seen[$d]=1; }
  done
done
pkgs=()
for aar in "${!main_aar[@]}"; do
  d=$T/aar/${aar%.aar}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [ -z "${seen[$d]:-}" ]; then
    echo "android-res.sh: WARNING: $d has res/ but is not in RES_ORDER; appended last" >&2
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf "%s\n" "${pkgs[@]}" com.like.rapidui | sort -u | paste -sd: -)

asset_args=()
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}" \
  -J $T/generated-sources/r --custom-package "$APP_PKG" --extra-packages "$extra" \
  -F $T/resources.ap_
set +x

abs=$(pwd)
cat > $T/robolectric-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$abs/$MANIFEST
android_resource_apk=$abs/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
